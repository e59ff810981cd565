/*
 * Before each draw pass, tells the CoordinatorLayout to notify its behaviors of dependent-view
 * changes; returning true lets the draw proceed.
 */
package unnamed;

import android.support.design.widget.CoordinatorLayout;
import android.view.ViewTreeObserver;

public class CoordinatorLayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
  final CoordinatorLayout layout;

  public CoordinatorLayoutPreDrawListener(final CoordinatorLayout layout) {
    this.layout = layout;
  }

  @Override
  public boolean onPreDraw() {
    this.layout.dispatchOnDependentViewChanged(false);
    return true;
  }
}
