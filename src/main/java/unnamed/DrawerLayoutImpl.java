package unnamed;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Edge-glow implementation behind a drawer layout: state object, size, pull/absorb/release and
 * drawing. {@link DrawerLayoutImplBase} is the fallback that has no glow.
 */
interface DrawerLayoutImpl {
    boolean isDrawerSupported(Object layoutState);

    Object createLayoutState(Context context);

    void setDrawerPadding(Object layoutState, int width, int height);

    void invalidateDrawer(Object layoutState);

    boolean isDrawerOpenAnimating(Object layoutState, int velocity);

    boolean isDrawerClosing(Object layoutState);

    boolean isTouchInDrawer(Object layoutState, float deltaDistance, float displacement);

    boolean setDrawerElevation(Object layoutState, float deltaDistance);

    boolean drawShadow(Object layoutState, Canvas canvas);
}
