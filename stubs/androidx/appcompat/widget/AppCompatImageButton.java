// Stand-in for androidx.appcompat's AppCompatImageButton, written from the project's calls: the platform ImageButton.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AppCompatImageButton extends ImageButton {

    /**
     * Only the three-argument constructor exists here, unlike androidx, which also offers the one-
     * and two-argument constructors.
     */
    public AppCompatImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
