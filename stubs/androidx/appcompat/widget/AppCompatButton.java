// Stand-in for androidx.appcompat's AppCompatButton, written from the project's calls: the platform Button.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AppCompatButton extends Button {

    /**
     * Only the three-argument constructor exists here, unlike androidx, which also offers the one-
     * and two-argument constructors.
     */
    public AppCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
