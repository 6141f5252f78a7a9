// Stand-in for androidx.appcompat's AppCompatEditText, written from the project's calls: the platform EditText.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class AppCompatEditText extends EditText {

    /**
     * Only the three-argument constructor exists here, unlike androidx, which also offers the one-
     * and two-argument constructors.
     */
    public AppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
