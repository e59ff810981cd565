package unnamed;

import android.support.design.widget.AppBarLayout;
import android.view.View;

/**
 * Passes each window insets value to the app bar layout, then returns it consumed.
 */
public class AppBarInsetsListener implements WindowInsetsListener {

    final AppBarLayout appBarLayout;

    public AppBarInsetsListener(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
    }

    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets) {
        AppBarLayout.setWindowInsets(appBarLayout, insets);
        return insets.consume();
    }
}
