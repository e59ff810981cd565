/*
 * Passes the window insets a view receives on to the held app bar layout, then returns the insets
 * with the system window insets consumed so they stop there.
 */
package unnamed;

import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.WindowInsets;

public class AppBarInsetsListener implements View.OnApplyWindowInsetsListener {

    final AppBarLayout appBarLayout;

    public AppBarInsetsListener(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        AppBarLayout.setWindowInsets(appBarLayout, insets);
        return insets.consumeSystemWindowInsets();
    }
}
