// Stand-in for Material Components' MaterialToolbar, written from the project's calls: the platform Toolbar.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toolbar;

/**
 * Inflated from the screen layouts and passed to setSupportActionBar.
 */
public class MaterialToolbar extends Toolbar {

    public MaterialToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
