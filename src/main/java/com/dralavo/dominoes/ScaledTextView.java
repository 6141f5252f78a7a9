package com.dralavo.dominoes;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView que cambia de tamaño según "text_size_index" guardado en SharedPreferences.
 */
public class ScaledTextView extends AppCompatTextView {

    /**
     * Fixed at construction, so refresh always rescales from the inflated size.
     */
    private final float baseTextSize;

    public ScaledTextView(Context context) {
        this(context, null);
    }

    public ScaledTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaledTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        baseTextSize = getTextSize();
        applyTextScale();
    }

    private void applyTextScale() {
        float scale = computeTextScale(getContext());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * scale);
    }

    private float computeTextScale(Context context) {
        int textSizeIndex = context.getSharedPreferences("dominoesblockdrawoptions", Context.MODE_PRIVATE)
                .getInt("text_size_index", 4);

        float density = context.getResources().getDisplayMetrics().scaledDensity;

        // Aproximamos tamaño original en sp; cada paso del índice suma 2sp
        float currentScaledSp = density > 0 ? baseTextSize / density : 12f;
        float newScaledSp = currentScaledSp + (textSizeIndex - 4) * 2f;

        return currentScaledSp > 0 ? newScaledSp / currentScaledSp : 1f;
    }

    /**
     * Permite volver a aplicar el escalado después de cambiar el índice guardado.
     */
    public void refresh() {
        // Reads the index again from preferences at call time.
        applyTextScale();
    }
}
