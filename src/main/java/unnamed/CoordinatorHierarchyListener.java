package unnamed;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

public final class CoordinatorHierarchyListener
    implements ViewGroup.OnHierarchyChangeListener {

    final CoordinatorLayout layout;

    public CoordinatorHierarchyListener(CoordinatorLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Forwards the event only when the layout has a listener of its own.
        if (CoordinatorLayout.getOnHierarchyChangeListener(layout) != null) {
            CoordinatorLayout.getOnHierarchyChangeListener(layout).onChildViewAdded(parent, child);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Dependants hear of every removal, even with nothing to forward to.
        layout.dispatchDependentViewRemoved(child);
        if (CoordinatorLayout.getOnHierarchyChangeListener(layout) != null) {
            CoordinatorLayout.getOnHierarchyChangeListener(layout).onChildViewRemoved(parent, child);
        }
    }
}
