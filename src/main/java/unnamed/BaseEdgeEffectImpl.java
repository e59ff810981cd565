/*
 * Implements EdgeEffectImpl without holding any state, so code that drives an edge glow through
 * that interface runs unchanged while nothing is drawn. Every method ignores its arguments,
 * including the object newEdgeEffect returned, and none touches the canvas.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Fallback with no glow: every effect counts as finished, the effect object is null, and the other
 * calls do nothing and report false.
 */
class BaseEdgeEffectImpl implements EdgeEffectImpl {
  @Override
  public boolean isFinished(Object edgeEffect) {
    // Always true, so a caller waiting for the effect to end stops at once, even with the null
    // object.
    return true;
  }

  @Override
  public Object newEdgeEffect(Context context) {
    // Null state; the other methods here never read it.
    return null;
  }

  @Override
  public void setSize(Object edgeEffect, int width, int height) {
    // No-op
  }

  @Override
  public void finish(Object edgeEffect) {

  }

  @Override
  public boolean onAbsorb(Object edgeEffect, int velocity) {
    return false;
  }

  @Override
  public boolean onRelease(Object edgeEffect) {
    return false;
  }

  @Override
  public boolean onPull(Object edgeEffect, float deltaDistance, float displacement) {
    return false;
  }

  @Override
  public boolean onPull(Object edgeEffect, float deltaDistance) {
    return false;
  }

  /**
   * False means nothing was drawn here.
   */
  @Override
  public boolean draw(Object edgeEffect, Canvas canvas) {
    // Do not handle here
    return false;
  }
}
