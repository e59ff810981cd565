package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * Passes applied window insets to the {@link ChildInsetsHandler} view and
 * consumes them.
 */
class ChildInsetsListener implements View.OnApplyWindowInsetsListener {

  @Override
  public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
    ((ChildInsetsHandler) view).setChildInsets(insets, insets.getSystemWindowInsetTop() > 0);
    // Consumed insets are not passed on to the view's children by default dispatch.
    return insets.consumeSystemWindowInsets();
  }
}
