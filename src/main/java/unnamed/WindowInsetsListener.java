package unnamed;

import android.view.View;

/** Listener for the window insets a view is given; returns the insets left for its children. */
public interface WindowInsetsListener {
    WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets);
}
