// Stand-in for Material Components' SwitchMaterial, written from the project's calls: the platform Switch.
package com.google.android.material.switchmaterial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Inflated from the in-game options layout.
 */
public class SwitchMaterial extends Switch {

    public SwitchMaterial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
