// Stand-in for androidx.appcompat's AppCompatTextView, written from the project's calls: the platform TextView.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AppCompatTextView extends TextView {

    /**
     * Only the three-argument constructor exists here, unlike androidx, which also offers the one-
     * and two-argument constructors.
     */
    public AppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
