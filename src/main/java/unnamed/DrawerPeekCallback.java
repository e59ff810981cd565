package unnamed;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

/**
 * Drag callback that moves the drawer on one edge of a DrawerLayout.
 */
public class DrawerPeekCallback extends ViewDragCallback {

    /**
     * The drawer layout whose drawer on edgeGravity this callback moves, peeks and locks against.
     */
    final DrawerLayout drawerLayout;
    private final int edgeGravity;

    // Posted to peek the drawer after a delay.
    private final Runnable peekRunnable = new DrawerPeekRunnable(this);
    /**
     * Stays null until setDragHelper is called; peekDrawer, onViewDragStateChanged, onViewReleased
     * and onEdgeDragStarted all dereference it.
     */
    private DragHelper dragHelper;

    /**
     * @param gravity Gravity.LEFT or Gravity.RIGHT
     */
    public DrawerPeekCallback(DrawerLayout drawerLayout, int gravity) {
        super();
        this.drawerLayout = drawerLayout;
        this.edgeGravity = gravity;
    }

    /**
     * Any gravity other than LEFT is treated as the right edge, so its opposite is LEFT.
     */
    private void closeOppositeDrawer() {
        // Close the opposite drawer
        final int oppositeGravity = (edgeGravity == Gravity.LEFT) ? Gravity.RIGHT : Gravity.LEFT;
        final View oppositeDrawer = drawerLayout.findDrawerWithGravity(oppositeGravity);
        if (oppositeDrawer != null) {
            drawerLayout.closeDrawer(oppositeDrawer);
        }
    }

    /**
     * Peeks out the drawer on this callback's edge
     */
    void peekDrawer() {
        // The drawer peeks out by the helper's edge size.
        final int peekDistance = dragHelper.getEdgeSize();
        final boolean leftEdge = (edgeGravity == Gravity.LEFT);
        final View toCapture;
        final int childLeft;

        if (leftEdge) {
            toCapture = drawerLayout.findDrawerWithGravity(Gravity.LEFT);
            // Left drawer: hidden width plus the peek, e.g. width 300 and edge 20 give -280,
            // leaving 20 px on screen.
            childLeft = (toCapture != null ? -toCapture.getWidth() : 0) + peekDistance;
        }
        else {
            toCapture = drawerLayout.findDrawerWithGravity(Gravity.RIGHT);
            // Right drawer: e.g. layout width 1080 and edge 20 give 1060.
            childLeft = drawerLayout.getWidth() - peekDistance;
        }

        // Only peek if it would mean making the drawer more visible and the drawer isn't locked
        if (toCapture != null &&
                ((leftEdge && toCapture.getLeft() < childLeft) ||
                        (!leftEdge && toCapture.getLeft() > childLeft)) &&
                drawerLayout.getDrawerLockMode(toCapture) == DrawerLayout.LOCK_MODE_UNLOCKED) {
            final DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) toCapture.getLayoutParams();
            // isPeeking is set after the slide starts; onViewCaptured sets it back to false when a
            // drag takes over.
            dragHelper.smoothSlideTo(toCapture, childLeft, toCapture.getTop());
            lp.isPeeking = true;
            drawerLayout.invalidate();
            // A peeking drawer and the opposite drawer are never left open together.
            closeOppositeDrawer();
            drawerLayout.cancelChildViewTouch();
        }
    }

    @Override
    public boolean onEdgeLock(int edgeFlags) {
        // Returning false leaves edge locking off.
        return false;
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        // Only drawer views get a drag range; for all others it is 0.
        return drawerLayout.isDrawerView(child) ? child.getWidth() : 0;
    }


    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        // Left drawer stays between fully hidden (-width) and fully shown (0).
        if (drawerLayout.checkDrawerViewAbsoluteGravity(child, Gravity.LEFT)) {
            return Math.max(-child.getWidth(), Math.min(left, 0));
        }
        else {
            final int width = drawerLayout.getWidth();
            // Right drawer, e.g. layout 1080 and drawer 300, stays between 780 and 1080.
            return Math.max(width - child.getWidth(), Math.min(left, width));
        }
    }

    /**
     * Stop any peek that might have been requested
     */
    public void cancelPeek() {
        // Drops a peek posted by onEdgeTouched that has not run yet.
        drawerLayout.removeCallbacks(peekRunnable);
    }

    @Override
    public void onViewDragStateChanged(int state) {
        drawerLayout.updateDrawerState(edgeGravity, state, dragHelper.getCapturedView());
    }

    @Override
    public void onEdgeDragStarted(int edgeFlags, int pointerId) {
        final View toCapture;
        // The left drawer is picked when the lowest flag bit is set; any other flag picks the
        // right drawer.
        if ((edgeFlags & DragHelper.EDGE_LEFT) == DragHelper.EDGE_LEFT) 
            toCapture = drawerLayout.findDrawerWithGravity(Gravity.LEFT);
        else 
            toCapture = drawerLayout.findDrawerWithGravity(Gravity.RIGHT);
        

        if (toCapture != null &&
                drawerLayout.getDrawerLockMode(toCapture) == DrawerLayout.LOCK_MODE_UNLOCKED) {
            dragHelper.captureChildView(toCapture, pointerId);
        }
    }

    /**
     * Sets the DragHelper to be used for moving the drawer.
     */
    public void setDragHelper(DragHelper dragHelper) {
        this.dragHelper = dragHelper;
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        // && binds tighter than ||: a fling toward opening opens; with zero velocity, the drawer
        // opens only if more than half shows, and exactly 0.5 closes.
        final float offset = drawerLayout.getDrawerViewOffset(releasedChild);
        final int childWidth = releasedChild.getWidth();

        int left;
        if (drawerLayout.checkDrawerViewAbsoluteGravity(releasedChild, Gravity.LEFT)) {
            left = xvel > 0 || xvel == 0 && offset > .5f ? 0 : -childWidth;
        }
        else {
            final int width = drawerLayout.getWidth();
            left = xvel < 0 || xvel == 0 && offset > .5f ? width - childWidth : width;
        }

        dragHelper.settleCapturedViewAt(left, releasedChild.getTop());
        drawerLayout.invalidate();
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        final int childWidth = changedView.getWidth();

        float offset;
        if (drawerLayout.checkDrawerViewAbsoluteGravity(changedView, Gravity.LEFT)) {
            // Visible fraction: left 0 gives 1, left -width gives 0, e.g. width 300 and left -150
            // give 0.5. A zero-width child divides by zero as float and throws nothing.
            offset = (float) (childWidth + left) / childWidth;
        }
        else {
            final int width = drawerLayout.getWidth();
            // E.g. layout 1080, drawer 300 and left 930 give 0.5.
            offset = (float) (width - left) / childWidth;
        }
        drawerLayout.setDrawerViewOffset(changedView, offset);
        // Only a fully hidden drawer (offset exactly 0) becomes INVISIBLE.
        changedView.setVisibility(offset == 0 ? View.INVISIBLE : View.VISIBLE);
        drawerLayout.invalidate();
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        // Capture needs the view to be a drawer view, to sit on this callback's edge and the
        // drawer to be unlocked.
        return drawerLayout.isDrawerView(child) &&
                drawerLayout.checkDrawerViewAbsoluteGravity(child, edgeGravity) &&
                drawerLayout.getDrawerLockMode(child) == DrawerLayout.LOCK_MODE_UNLOCKED;
    }


    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        // Keeping the current top limits every drag to horizontal movement.
        return child.getTop();
    }

    @Override
    public void onEdgeTouched(int edgeFlags, int pointerId) {
        // Each call queues another run of the peek 160 ms later; cancelPeek removes any pending
        // ones.
        drawerLayout.postDelayed(peekRunnable, 160L);
    }

    @Override
    public void onViewCaptured(View capturedChild, int activePointerId) {
        ((DrawerLayout.LayoutParams) capturedChild.getLayoutParams()).isPeeking =
                false;
        // Grabbing one drawer closes the drawer on the opposite edge.
        closeOppositeDrawer();
    }
}
