// Stand-in for the design library's AppBarLayout (not in support-v4 r7): a vertical LinearLayout
// that takes the window insets through unnamed.AppBarInsetsListener and hands them on to its children.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import unnamed.AppBarInsetsListener;

public class AppBarLayout extends LinearLayout {
    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setOnApplyWindowInsetsListener(new AppBarInsetsListener(this));
    }

    /** Dispatches the insets to the children until consumed. */
    public static void setWindowInsets(AppBarLayout bar, WindowInsets insets) {
        WindowInsets remaining = insets;
        for (int i = 0; i < bar.getChildCount() && !remaining.isConsumed(); i++) {
            remaining = bar.getChildAt(i).dispatchApplyWindowInsets(remaining);
        }
    }
}
