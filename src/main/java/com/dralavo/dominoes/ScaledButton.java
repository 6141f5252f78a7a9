package com.dralavo.dominoes;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button that automatically scales text according to the "text_size_index"
 * stored in SharedPreferences.
 */
public class ScaledButton extends AppCompatButton {

    /**
     * Captured once in the constructor. Each scaling starts from this value, so calling refresh
     * repeatedly does not compound.
     */
    private final float baseTextSize;

    public ScaledButton(Context context) {
        this(context, null);
    }

    public ScaledButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaledButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        baseTextSize = getTextSize();
        applyTextScale();
    }

    private void applyTextScale() {
        float scale = computeTextScale(getContext());
        // When setting text size programmatically we keep the same unit type (px)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * scale);
    }

    /**
     * Index 4 is neutral, and each step adds 2sp. Example: a base of 24px at scaledDensity 2 is
     * 12sp. Index 6 gives 16sp, so the scale is 16/12 ≈ 1.33 and the size is 32px.
     */
    private float computeTextScale(Context context) {
        int textSizeIndex = context.getSharedPreferences("dominoesblockdrawoptions", Context.MODE_PRIVATE)
                .getInt("text_size_index", 4);

        float density = context.getResources().getDisplayMetrics().scaledDensity;

        // Approximate the original SP size; each index step adds 2sp
        float currentScaledSp = density > 0 ? baseTextSize / density : 12f;
        float newScaledSp = currentScaledSp + (textSizeIndex - 4) * 2f;

        return currentScaledSp > 0 ? newScaledSp / currentScaledSp : 1f;
    }

    /**
     * Allows callers to reapply scaling after changing the preference programmatically.
     */
    public void refresh() {
        applyTextScale();
    }
}
