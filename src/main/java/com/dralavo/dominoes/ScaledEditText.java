/*
 * Scales the text once at construction, from the text_size_index preference, by 2sp per step away
 * from index 4, using the inflated size as the base. For example, a 32px base at scaledDensity 2
 * is 16sp. Index 6 gives 20sp, a scale of 1.25 and 40px text, while a missing preference means 4
 * and no change.
 */
package com.dralavo.dominoes;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

import com.dralavo.dominoes.free.R;

/**
 * EditText personalizado que escala el texto conforme al índice guardado en SharedPreferences.
 */
public class ScaledEditText extends AppCompatEditText {

    private final float baseTextSize;

    public ScaledEditText(Context context, AttributeSet attrs) {
        // Passes editTextStyle as the default style attribute, so inflated instances keep the
        // edit-text styling.
        this(context, attrs, R.attr.editTextStyle);
    }

    public ScaledEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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

        // If density is not positive, 12sp is assumed. The final ratio falls back to 1 when the
        // computed sp size is not positive.
        float currentScaledSp = density > 0 ? baseTextSize / density : 12f;
        float newScaledSp = currentScaledSp + (textSizeIndex - 4) * 2f;

        return currentScaledSp > 0 ? newScaledSp / currentScaledSp : 1f;
    }
}
