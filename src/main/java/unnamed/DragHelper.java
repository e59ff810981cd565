/*
 * A drag moves through three states. It is IDLE at rest. It becomes DRAGGING once a child is
 * captured, either with the callback's consent or through captureChildView. It is SETTLING while
 * an OverScroller animation, stepped by settleRunnable on each animation frame, carries the view
 * to a target. The callback decides which child may be captured, clamps every move and chooses on
 * release whether to settle. Every state change is reported to it, and going IDLE drops the
 * captured view. Per-gesture state (the pointer, the velocity tracker and the edge flags) lives
 * until cancel, which runs on every down, up and cancel.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * Drags one child of a parent view at a time with a single pointer: capture (directly or from an
 * edge), clamped moves, release with velocity, and settling to a position. The parent hands its
 * touches to {@link #shouldInterceptTouchEvent} and {@link #processTouchEvent}.
 */
public class DragHelper {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    /**
     * Bit flags, so both edges together are 3.
     */
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;

    private static final int EDGE_SIZE_DP = 20;
    private static final int MAX_SETTLE_DURATION = 600;
    private static final int INVALID_POINTER = -1;

    /**
     * Ease-out curve (t - 1)^5 + 1: it is 0 at the start, 1 at the end and already about 0.97 at
     * half time, so a settle starts fast and slows down.
     */
    private static final Interpolator QUINTIC = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    private final ViewGroup parent;
    private final ViewDragCallback callback;
    private final OverScroller scroller;
    private final int touchSlop;
    private final int edgeSize;
    private final float minVelocity;
    private final float maxVelocity;

    private int dragState = STATE_IDLE;
    private int trackingEdges;
    private int activePointerId = INVALID_POINTER;
    private float initialX, initialY, lastX, lastY;
    /**
     * Edge bit masks for the current gesture: the edges under the down point, the edge drags
     * already reported, and the edges the callback locked out.
     */
    private int initialEdgesTouched, edgeDragsInProgress, edgeDragsLocked;
    private VelocityTracker velocityTracker;
    private View capturedView;
    /**
     * True only while onViewReleased runs, which is what settleCapturedViewAt checks.
     */
    private boolean releaseInProgress;

    /**
     * Reposts itself every animation frame until continueSettling reports that the settle is over.
     */
    private final Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            if (continueSettling()) {
                parent.postOnAnimation(this);
            }
        }
    };

    private DragHelper(ViewGroup parent, ViewDragCallback callback) {
        this.parent = parent;
        this.callback = callback;
        ViewConfiguration vc = ViewConfiguration.get(parent.getContext());
        float density = parent.getResources().getDisplayMetrics().density;
        touchSlop = vc.getScaledTouchSlop();
        // Rounded to the nearest pixel: at density 2.0, 20 * 2 + 0.5 gives 40 px.
        edgeSize = (int) (EDGE_SIZE_DP * density + 0.5f);
        minVelocity = vc.getScaledMinimumFlingVelocity();
        maxVelocity = vc.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(parent.getContext(), QUINTIC);
    }

    public static DragHelper create(ViewGroup parent, ViewDragCallback callback) {
        return new DragHelper(parent, callback);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        trackingEdges = edgeFlags;
    }

    public int getEdgeSize() {
        return edgeSize;
    }

    public int getViewDragState() {
        return dragState;
    }

    public View getCapturedView() {
        return capturedView;
    }

    public void captureChildView(View childView, int pointerId) {
        // Only direct children may be captured, and the callback hears onViewCaptured before the
        // switch to DRAGGING.
        if (childView.getParent() != parent) {
            throw new IllegalArgumentException("captureChildView: " + childView + " is not a child of " + parent);
        }
        capturedView = childView;
        activePointerId = pointerId;
        callback.onViewCaptured(childView, pointerId);
        setDragState(STATE_DRAGGING);
    }

    /** Animates the child to (finalLeft, finalTop); false if it is already there. */
    public boolean smoothSlideTo(View child, int finalLeft, int finalTop) {
        capturedView = child;
        activePointerId = INVALID_POINTER;
        boolean started = forceSettle(finalLeft, finalTop);
        // When the view is already at the target and the helper was idle before, setDragState
        // changes nothing and so does not clear capturedView; this line does it.
        if (!started && dragState == STATE_IDLE) {
            capturedView = null;
        }
        return started;
    }

    /** Settles the captured view; only valid from {@link ViewDragCallback#onViewReleased}. */
    public boolean settleCapturedViewAt(int finalLeft, int finalTop) {
        if (!releaseInProgress) {
            throw new IllegalStateException("settleCapturedViewAt is only valid inside onViewReleased");
        }
        return forceSettle(finalLeft, finalTop);
    }

    private boolean forceSettle(int finalLeft, int finalTop) {
        int startLeft = capturedView.getLeft();
        int startTop = capturedView.getTop();
        int dx = finalLeft - startLeft;
        int dy = finalTop - startTop;
        // Drops any pending frame of an earlier settle, so only one chain of settleRunnable runs.
        parent.removeCallbacks(settleRunnable);
        if (dx == 0 && dy == 0) {
            scroller.abortAnimation();
            setDragState(STATE_IDLE);
            return false;
        }
        // Duration grows with horizontal distance only. With range 600, dx 300 gives 200 + 300 =
        // 500 ms, dx 900 gives 1100 capped to 600, and a purely vertical move takes 200 ms. The
        // max with 1 keeps a zero-width view and parent from dividing by zero.
        int range = Math.max(1, Math.max(capturedView.getWidth(), parent.getWidth()));
        int duration = Math.min(MAX_SETTLE_DURATION, 200 + MAX_SETTLE_DURATION * Math.abs(dx) / range);
        scroller.startScroll(startLeft, startTop, dx, dy, duration);
        setDragState(STATE_SETTLING);
        parent.postOnAnimation(settleRunnable);
        return true;
    }

    /** Moves the settling view one animation step; true while it is still settling. */
    public boolean continueSettling() {
        if (dragState != STATE_SETTLING) {
            return false;
        }
        boolean keepGoing = scroller.computeScrollOffset();
        int x = scroller.getCurrX();
        int y = scroller.getCurrY();
        // The view moves by the gap between the scroller position and its actual position, so the
        // frames add up to the target even if something else shifted the view.
        int dx = x - capturedView.getLeft();
        int dy = y - capturedView.getTop();
        if (dx != 0) capturedView.offsetLeftAndRight(dx);
        if (dy != 0) capturedView.offsetTopAndBottom(dy);
        if (dx != 0 || dy != 0) {
            callback.onViewPositionChanged(capturedView, x, y, dx, dy);
        }
        // The scroller may still report running after the final position is reached; stopping here
        // ends the settle on that frame.
        if (keepGoing && x == scroller.getFinalX() && y == scroller.getFinalY()) {
            scroller.abortAnimation();
            keepGoing = false;
        }
        if (!keepGoing) {
            setDragState(STATE_IDLE);
        }
        return dragState == STATE_SETTLING;
    }

    public void cancel() {
        // Resets only per-gesture data and leaves dragState and capturedView untouched; the up and
        // cancel paths release the drag before calling this.
        activePointerId = INVALID_POINTER;
        initialEdgesTouched = edgeDragsInProgress = edgeDragsLocked = 0;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void setDragState(int state) {
        // Only real changes reach the callback. Going IDLE also drops the captured view, so after
        // a drag or settle ends, getCapturedView returns null.
        if (dragState != state) {
            dragState = state;
            callback.onViewDragStateChanged(state);
            if (state == STATE_IDLE) {
                capturedView = null;
            }
        }
    }

    public boolean shouldInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A down starts a new gesture, so leftovers from the last one are cleared before
            // tracking.
            cancel();
        }
        track(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                down(ev);
                View toCapture = findTopChildUnder((int) initialX, (int) initialY);
                // Catch a settling view again.
                if (toCapture != null && toCapture == capturedView && dragState == STATE_SETTLING) {
                    tryCaptureViewForDrag(toCapture, activePointerId);
                }
                reportEdgeTouch();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (activePointerId == INVALID_POINTER) break;
                float x = ev.getX(), y = ev.getY();
                float dx = x - initialX, dy = y - initialY;
                // The capture targets the child under the down point, not the child under the
                // finger now. The slop is measured on x alone, and only for children with a
                // positive horizontal drag range.
                View toCapture = findTopChildUnder((int) initialX, (int) initialY);
                boolean pastSlop = toCapture != null && callback.getViewHorizontalDragRange(toCapture) > 0
                        && Math.abs(dx) > touchSlop;
                reportNewEdgeDrags(dx, dy);
                // An edge-drag callback may already have captured a view.
                if (dragState == STATE_DRAGGING) break;
                if (pastSlop && tryCaptureViewForDrag(toCapture, activePointerId)) break;
                // Kept up to date only while nothing is captured, so after a capture the first
                // drag step in processTouchEvent also covers the move that caused it.
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
        }
        return dragState == STATE_DRAGGING;
    }

    public void processTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            cancel();
        }
        track(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                down(ev);
                // The parent already has this touch, so a capture needs no slop.
                tryCaptureViewForDrag(findTopChildUnder((int) initialX, (int) initialY), activePointerId);
                reportEdgeTouch();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX(), y = ev.getY();
                if (dragState == STATE_DRAGGING) {
                    // Moves by the change since the last event. Fractions are cut and then lost
                    // because lastX takes the full value, so steps of 0.6 px never move the view.
                    dragTo(capturedView.getLeft() + (int) (x - lastX), capturedView.getTop() + (int) (y - lastY),
                            (int) (x - lastX), (int) (y - lastY));
                } else {
                    float dx = x - initialX, dy = y - initialY;
                    reportNewEdgeDrags(dx, dy);
                    // reportNewEdgeDrags may have led the callback to capture a view.
                    if (dragState != STATE_DRAGGING) {
                        View toCapture = findTopChildUnder((int) initialX, (int) initialY);
                        if (toCapture != null && callback.getViewHorizontalDragRange(toCapture) > 0
                                && Math.abs(dx) > touchSlop) {
                            tryCaptureViewForDrag(toCapture, activePointerId);
                        }
                    }
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (dragState == STATE_DRAGGING) {
                    velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                    dispatchViewReleased(clampVelocity(velocityTracker.getXVelocity()),
                            clampVelocity(velocityTracker.getYVelocity()));
                }
                cancel();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (dragState == STATE_DRAGGING) {
                    dispatchViewReleased(0, 0);
                }
                cancel();
                break;
            }
        }
    }

    private void track(MotionEvent ev) {
        // Created lazily and recycled by cancel, so each gesture gets a fresh tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void down(MotionEvent ev) {
        initialX = lastX = ev.getX();
        initialY = lastY = ev.getY();
        // Only pointer index 0 is followed, and every later read uses ev.getX() and ev.getY(),
        // which also read index 0.
        activePointerId = ev.getPointerId(0);
        initialEdgesTouched = edgesTouched((int) initialX);
    }

    private void reportEdgeTouch() {
        if ((initialEdgesTouched & trackingEdges) != 0) {
            callback.onEdgeTouched(initialEdgesTouched & trackingEdges, activePointerId);
        }
    }

    private int edgesTouched(int x) {
        // For example, with width 1080 and edge 40, x 10 is LEFT and x 1050 is RIGHT since 1050 >
        // 1040; a parent narrower than 80 px can report both.
        int result = 0;
        if (x < edgeSize) result |= EDGE_LEFT;
        if (x > parent.getWidth() - edgeSize) result |= EDGE_RIGHT;
        return result;
    }

    private void reportNewEdgeDrags(float dx, float dy) {
        int started = 0;
        if (checkNewEdgeDrag(dx, dy, EDGE_LEFT)) started |= EDGE_LEFT;
        if (checkNewEdgeDrag(-dx, dy, EDGE_RIGHT)) started |= EDGE_RIGHT;
        // Each edge drag is reported once per gesture, because edgeDragsInProgress then blocks it
        // in checkNewEdgeDrag.
        if (started != 0) {
            edgeDragsInProgress |= started;
            callback.onEdgeDragStarted(started, activePointerId);
        }
    }

    /** delta is the drag away from the edge, across the other axis. */
    private boolean checkNewEdgeDrag(float delta, float odelta, int edge) {
        float absDelta = Math.abs(delta);
        float absODelta = Math.abs(odelta);
        if ((initialEdgesTouched & edge) != edge || (trackingEdges & edge) == 0
                || (edgeDragsLocked & edge) == edge || (edgeDragsInProgress & edge) == edge
                || (absDelta <= touchSlop && absODelta <= touchSlop)) {
            return false;
        }
        // A drag mostly along the other axis asks the callback whether to lock the edge. With slop
        // 16, delta 5 and odelta 30 give 5 < 15, and a lock holds until cancel.
        if (absDelta < absODelta * 0.5f && callback.onEdgeLock(edge)) {
            edgeDragsLocked |= edge;
            return false;
        }
        // Passing the slop on the other axis alone is not enough; the edge drag starts only once
        // delta passes it.
        return absDelta > touchSlop;
    }

    private boolean tryCaptureViewForDrag(View toCapture, int pointerId) {
        if (toCapture == null) {
            return false;
        }
        if (toCapture == capturedView && activePointerId == pointerId && dragState == STATE_DRAGGING) {
            return true;
        }
        if (callback.tryCaptureView(toCapture, pointerId)) {
            captureChildView(toCapture, pointerId);
            return true;
        }
        return false;
    }

    private void dragTo(int left, int top, int dx, int dy) {
        int oldLeft = capturedView.getLeft();
        int oldTop = capturedView.getTop();
        // The callback gets the raw target and step and returns the allowed position, and the view
        // is offset from its old position to that one.
        int clampedX = callback.clampViewPositionHorizontal(capturedView, left, dx);
        int clampedY = callback.clampViewPositionVertical(capturedView, top, dy);
        capturedView.offsetLeftAndRight(clampedX - oldLeft);
        capturedView.offsetTopAndBottom(clampedY - oldTop);
        if (clampedX != oldLeft || clampedY != oldTop) {
            callback.onViewPositionChanged(capturedView, clampedX, clampedY, clampedX - oldLeft, clampedY - oldTop);
        }
    }

    private void dispatchViewReleased(float xvel, float yvel) {
        releaseInProgress = true;
        callback.onViewReleased(capturedView, xvel, yvel);
        releaseInProgress = false;
        if (dragState == STATE_DRAGGING) {
            // The callback settled nothing.
            setDragState(STATE_IDLE);
        }
    }

    private float clampVelocity(float value) {
        float abs = Math.abs(value);
        // For example, with a minimum of 50, 30 px/s counts as none; a value above the maximum
        // keeps its sign, so -9000 with a maximum of 8000 gives -8000.
        if (abs < minVelocity) return 0;
        return abs > maxVelocity ? Math.signum(value) * maxVelocity : value;
    }

    private View findTopChildUnder(int x, int y) {
        // Searched from the last child down, because later children draw on top; the bounds are
        // layout positions in the parent's coordinates.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }
}
