/*
 * Scales the whole view through scaleX and scaleY rather than any text size, applied once in the
 * constructor. The factor is 10% per step of text_size_index away from 4 and multiplies the scale
 * present after inflation. For example, index 6 gives 1.2, index 2 gives 0.8, and a missing
 * preference means 4 and leaves the scale unchanged.
 */
package com.dralavo.dominoes;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Image/Button that scales its content in proportion to the current "text_size_index" setting.
 */
public class ScaledImageButton extends AppCompatImageButton {

    private final float baseScaleX;
    private final float baseScaleY;

    public ScaledImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaledImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        baseScaleX = getScaleX();
        baseScaleY = getScaleY();
        applyScale();
    }

    private void applyScale() {
        float scale = computeScale(getContext());
        setScaleX(baseScaleX * scale);
        setScaleY(baseScaleY * scale);
    }

    private float computeScale(Context context) {
        int textSizeIndex = context.getSharedPreferences("dominoesblockdrawoptions", Context.MODE_PRIVATE)
                .getInt("text_size_index", 4);

        // 10% per step
        return 1.0f + (textSizeIndex - 4) * 0.1f;
    }
}
