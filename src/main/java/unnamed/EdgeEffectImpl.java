/*
 * Abstracts an edge glow so callers keep the effect as a plain Object. They create it with
 * newEdgeEffect and pass it back to every other method for sizing, pulls, fling absorption,
 * release, finishing and drawing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Edge-glow (EdgeEffect) implementation: effect object, size, pull/absorb/release and drawing.
 * {@link BaseEdgeEffectImpl} is the fallback that has no glow.
 */
interface EdgeEffectImpl {
    boolean isFinished(Object edgeEffect);

    Object newEdgeEffect(Context context);

    void setSize(Object edgeEffect, int width, int height);

    void finish(Object edgeEffect);

    boolean onAbsorb(Object edgeEffect, int velocity);

    boolean onRelease(Object edgeEffect);

    boolean onPull(Object edgeEffect, float deltaDistance, float displacement);

    boolean onPull(Object edgeEffect, float deltaDistance);

    boolean draw(Object edgeEffect, Canvas canvas);
}
