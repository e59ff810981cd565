/*
 * Base callback that a drag helper consults while a child view is dragged. Subclasses must decide
 * which child may be captured and may override the rest, which do nothing by default.
 */
package unnamed;

import android.view.View;

/**
 * Callback of a {@link DragHelper}: says which child may be dragged, clamps its position and
 * hears about captures, moves, releases, edge touches and state changes.
 */
public abstract class ViewDragCallback {

    public void onViewDragStateChanged(int state) {
    }

    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
    }

    public void onViewCaptured(View capturedChild, int activePointerId) {
    }

    public void onViewReleased(View releasedChild, float xvel, float yvel) {
    }

    public void onEdgeTouched(int edgeFlags, int pointerId) {
    }

    /** True stops tracking a drag that started on this edge but moves mostly across it. */
    public boolean onEdgeLock(int edgeFlags) {
        return false;
    }

    public void onEdgeDragStarted(int edgeFlags, int pointerId) {
    }

    public int getViewHorizontalDragRange(View child) {
        return 0;
    }

    /**
     * The only abstract member: return true to let the pointer with that id drag the child.
     */
    public abstract boolean tryCaptureView(View child, int pointerId);

    /**
     * Both clamp defaults ignore the proposed position and answer 0, so a subclass overrides the
     * axis a child should move along.
     */
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        return 0;
    }

    public int clampViewPositionVertical(View child, int top, int dy) {
        return 0;
    }
}
