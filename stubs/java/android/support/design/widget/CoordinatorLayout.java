// Stand-in for the design library's CoordinatorLayout (not in support-v4 r7): a FrameLayout whose
// children may have a Behavior that depends on sibling views. It wraps the user's hierarchy
// listener in unnamed.CoordinatorHierarchyListener and, while attached, reports moved views to
// their dependants before each draw through unnamed.CoordinatorLayoutPreDrawListener.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import unnamed.CoordinatorHierarchyListener;
import unnamed.CoordinatorLayoutPreDrawListener;

public class CoordinatorLayout extends FrameLayout {

    /** What a child does when a sibling it depends on moves or goes away. */
    public static abstract class Behavior {
        public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            return false;
        }

        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            return false;
        }

        public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public Behavior behavior;

        /**
         * The design library's constructor builds the Behavior named by the layout_behavior
         * attribute; this stub reads no such attribute, so behavior stays null unless code sets
         * the field.
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener;
    private final CoordinatorLayoutPreDrawListener preDrawListener = new CoordinatorLayoutPreDrawListener(this);
    private final Map<View, Rect> lastChildRects = new HashMap<View, Rect>();

    public CoordinatorLayout(Context context) {
        this(context, null);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnHierarchyChangeListener(new CoordinatorHierarchyListener(this));
    }

    /** The listener the user set, which the installed hierarchy listener forwards to. */
    public static ViewGroup.OnHierarchyChangeListener getOnHierarchyChangeListener(CoordinatorLayout layout) {
        return layout.onHierarchyChangeListener;
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        onHierarchyChangeListener = listener;
    }

    public void dispatchDependentViewRemoved(View removed) {
        lastChildRects.remove(removed);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Behavior behavior = behaviorOf(child);
            if (behavior != null && behavior.layoutDependsOn(this, child, removed)) {
                behavior.onDependentViewRemoved(this, child, removed);
            }
        }
    }

    /** Tells the dependants of every child whose bounds changed since the last call. */
    public void dispatchOnDependentViewChanged(boolean fromNestedScroll) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Rect now = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            if (now.equals(lastChildRects.put(child, now))) continue;
            for (int j = 0; j < getChildCount(); j++) {
                View dependant = getChildAt(j);
                Behavior behavior = behaviorOf(dependant);
                // Every other child is asked here, in child order; the design library sorts
                // children by dependency and offers a changed view only to the children after it.
                if (j != i && behavior != null && behavior.layoutDependsOn(this, dependant, child)) {
                    behavior.onDependentViewChanged(this, dependant, child);
                }
            }
        }
    }

    private static Behavior behaviorOf(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof LayoutParams ? ((LayoutParams) lp).behavior : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the layout here; the design library's default is
        // WRAP_CONTENT in both directions.
        return new LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }
}
