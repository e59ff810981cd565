package unnamed;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Fallback: every drawer counts as supported, layout state is null, and the other calls do nothing
 * and report false.
 */
class DrawerLayoutImplBase implements DrawerLayoutImpl {
  @Override
  public boolean isDrawerSupported(Object layoutState) {
    return true;
  }

  @Override
  public Object createLayoutState(Context context) {
    // Null state; the other methods here never read it.
    return null;
  }

  @Override
  public void setDrawerPadding(Object layoutState, int gravity, int stackIndex) {
    // No-op
  }

  @Override
  public void invalidateDrawer(Object layoutState) {

  }

  @Override
  public boolean isDrawerOpenAnimating(Object layoutState, int stackIndex) {
    return false;
  }

  @Override
  public boolean isDrawerClosing(Object layoutState) {
    return false;
  }

  @Override
  public boolean isTouchInDrawer(Object layoutState, float x, float y) {
    return false;
  }

  @Override
  public boolean setDrawerElevation(Object layoutState, float elevation) {
    return false;
  }

  /**
   * False means no shadow was drawn here.
   */
  @Override
  public boolean drawShadow(Object layoutState, Canvas c) {
    // Do not handle here
    return false;
  }
}
