// Stand-in for androidx.constraintlayout's ConstraintLayout (its resources can't be linked by Debian's aapt): it
// stacks its children top to bottom, as a vertical LinearLayout (layout_weight shares the rest of the height).
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ConstraintLayout extends LinearLayout {
    public ConstraintLayout(Context context) {
        this(context, null);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
