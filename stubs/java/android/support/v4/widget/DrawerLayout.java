// Stand-in for the support library's DrawerLayout (not in support-v4 r7). It has the members the
// app's files call (BaseActivity, the drawer listeners and DrawerPeekCallback) and really lays out,
// slides, shows and hides its drawers.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import unnamed.ChildInsetsHandler;
import unnamed.DragHelper;
import unnamed.DrawerPeekCallback;
import unnamed.StatusBarCompat;

public class DrawerLayout extends ViewGroup implements ChildInsetsHandler {

    public static final int LOCK_MODE_UNLOCKED = 0;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int gravity = Gravity.NO_GRAVITY;
        float onScreen;
        /** Peeking: the drawer was slid out a little by an edge touch. */
        public boolean isPeeking;
        boolean knownOpen;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.layout_gravity});
            gravity = a.getInt(0, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                gravity = ((LayoutParams) source).gravity;
            }
        }
    }

    private static final int MIN_DRAWER_MARGIN_DP = 64;

    private final DrawerPeekCallback leftCallback;
    /**
     * Only the left edge gets a drag helper; the support library also has one for the right edge,
     * so here a right drawer cannot be dragged and only jumps open or shut.
     */
    private final DragHelper leftDragger;
    private DrawerListener listener;
    private int drawerState = DragHelper.STATE_IDLE;
    private boolean firstLayout = true;
    private Object lastInsets;
    private boolean drawStatusBarBackground;
    private Drawable statusBarBackground;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        leftCallback = new DrawerPeekCallback(this, Gravity.LEFT);
        leftDragger = DragHelper.create(this, leftCallback);
        leftDragger.setEdgeTrackingEnabled(DragHelper.EDGE_LEFT);
        leftCallback.setDragHelper(leftDragger);
        if (getFitsSystemWindows()) {
            StatusBarCompat.setupFullscreenInsets(this);
            statusBarBackground = StatusBarCompat.getThemeStatusBarBackground(context);
        }
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChildInsets(Object insets, boolean draw) {
        lastInsets = insets;
        drawStatusBarBackground = draw;
        setWillNotDraw(!draw && getBackground() == null);
        requestLayout();
    }

    /** Drawer lock modes are never set by the app, so every drawer is unlocked. */
    public int getDrawerLockMode(View drawerView) {
        return LOCK_MODE_UNLOCKED;
    }

    public boolean checkDrawerViewAbsoluteGravity(View drawerView, int checkFor) {
        return (absoluteGravity(drawerView) & checkFor) == checkFor;
    }

    /** Reports opened/closed once the drag settles, and state changes. */
    public void updateDrawerState(int forGravity, int activeState, View activeDrawer) {
        // Only the left dragger's state is reported and forGravity is not read; the support
        // library merges the left and right draggers' states into one.
        int state = leftDragger.getViewDragState();
        if (activeDrawer != null && activeState == DragHelper.STATE_IDLE) {
            LayoutParams lp = (LayoutParams) activeDrawer.getLayoutParams();
            if (lp.onScreen == 0f && lp.knownOpen) {
                lp.knownOpen = false;
                if (listener != null) listener.onDrawerClosed(activeDrawer);
            } else if (lp.onScreen == 1f && !lp.knownOpen) {
                lp.knownOpen = true;
                if (listener != null) listener.onDrawerOpened(activeDrawer);
            }
        }
        if (state != drawerState) {
            drawerState = state;
            if (listener != null) listener.onDrawerStateChanged(state);
        }
    }

    public View findDrawerWithGravity(int gravity) {
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((absoluteGravity(child) & Gravity.HORIZONTAL_GRAVITY_MASK) == horizontal) {
                return child;
            }
        }
        return null;
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child)) {
                closeDrawer(child);
                ((LayoutParams) child.getLayoutParams()).isPeeking = false;
            }
        }
        leftCallback.cancelPeek();
    }

    public void setDrawerViewOffset(View drawerView, float slideOffset) {
        LayoutParams lp = (LayoutParams) drawerView.getLayoutParams();
        if (slideOffset == lp.onScreen) return;
        lp.onScreen = slideOffset;
        if (listener != null) listener.onDrawerSlide(drawerView, slideOffset);
    }

    /** Children stop handling the touch that started a peek. */
    public void cancelChildViewTouch() {
        // A cancel goes to the children on every call; the support library sends it only once
        // until the next touch down.
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).dispatchTouchEvent(cancel);
        }
        cancel.recycle();
    }

    public float getDrawerViewOffset(View drawerView) {
        return ((LayoutParams) drawerView.getLayoutParams()).onScreen;
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        if (drawer == null) throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        moveDrawer(drawer, true);
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        if (drawer == null) throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        closeDrawer(drawer);
    }

    public boolean isDrawerView(View child) {
        return (absoluteGravity(child) & (Gravity.LEFT | Gravity.RIGHT)) != 0;
    }

    public void closeDrawer(View drawerView) {
        moveDrawer(drawerView, false);
    }

    private void moveDrawer(View drawer, boolean open) {
        if (!isDrawerView(drawer)) throw new IllegalArgumentException("View " + drawer + " is not a sliding drawer");
        LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
        if (!firstLayout && checkDrawerViewAbsoluteGravity(drawer, Gravity.LEFT)) {
            leftDragger.smoothSlideTo(drawer, open ? 0 : -drawer.getWidth(), drawer.getTop());
        } else {
            // Not laid out yet, or a right drawer (no drag helper): jump to the end position.
            setDrawerViewOffset(drawer, open ? 1f : 0f);
            // Before the first layout the support library sets the offset without notifying
            // anyone; here onDrawerSlide and onDrawerOpened or onDrawerClosed fire at once. The
            // library also animates a right drawer, which jumps here.
            updateDrawerState(Gravity.LEFT, DragHelper.STATE_IDLE, drawer);
            requestLayout();
        }
        lp.isPeeking = false;
        invalidate();
    }

    private int absoluteGravity(View child) {
        return Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity, getLayoutDirection());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = leftDragger.shouldInterceptTouchEvent(ev);
        closePeekingDrawers(ev);
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A tap on the content beside an open drawer does not close it here, as it does in the
        // support library.
        leftDragger.processTouchEvent(ev);
        closePeekingDrawers(ev);
        return true;
    }

    /** A touch that ends drops a pending peek and closes each drawer still peeking; a dragged one settles. */
    private void closePeekingDrawers(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) return;
        leftCallback.cancelPeek();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && ((LayoutParams) child.getLayoutParams()).isPeeking) closeDrawer(child);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any measure mode is taken as the size here; outside edit mode the support library throws
        // unless both specs are EXACTLY.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int minMargin = (int) (MIN_DRAWER_MARGIN_DP * getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lastInsets != null && getFitsSystemWindows()) {
                int gravity = absoluteGravity(child);
                if (child.getFitsSystemWindows()) {
                    StatusBarCompat.dispatchInsetsToView(child, lastInsets, gravity);
                } else {
                    StatusBarCompat.applyInsetsMargins(lp, lastInsets, gravity);
                }
            }
            int horizontalMargins = lp.leftMargin + lp.rightMargin;
            int verticalMargins = lp.topMargin + lp.bottomMargin;
            int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height - verticalMargins), MeasureSpec.EXACTLY);
            int childWidthSpec = isDrawerView(child)
                    ? getChildMeasureSpec(widthMeasureSpec, minMargin + horizontalMargins, lp.width)
                    : MeasureSpec.makeMeasureSpec(Math.max(0, width - horizontalMargins), MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (!isDrawerView(child)) {
                child.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + w, lp.topMargin + h);
                continue;
            }
            int left = checkDrawerViewAbsoluteGravity(child, Gravity.LEFT) ? -w + (int) (w * lp.onScreen) : width - (int) (w * lp.onScreen);
            child.layout(left, lp.topMargin, left + w, lp.topMargin + h);
            int visibility = lp.onScreen > 0 ? VISIBLE : INVISIBLE;
            if (child.getVisibility() != visibility) child.setVisibility(visibility);
        }
        firstLayout = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        firstLayout = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // No scrim or drawer shadow is drawn here; the support library draws both over the content
        // while a drawer is out.
        super.onDraw(canvas);
        if (drawStatusBarBackground && statusBarBackground != null) {
            statusBarBackground.setBounds(0, 0, getWidth(), StatusBarCompat.getStatusBarHeight(lastInsets));
            statusBarBackground.draw(canvas);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }
}
