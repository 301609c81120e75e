// Stand-in for the support library's AppCompatTextView under the obfuscated name the app extends;
// it is android.support.v7.widget.AppCompatTextView.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ab extends AppCompatTextView {
    public ab(Context context) {
        super(context);
    }

    public ab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
