package unnamed;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

public final class CoordinatorHierarchyListener
    implements ViewGroup.OnHierarchyChangeListener {

    final CoordinatorLayout layout;

    public CoordinatorHierarchyListener(CoordinatorLayout coordinatorlayout) {
        layout = coordinatorlayout;
    }

    @Override
    public void onChildViewAdded(View view, View view1) {
        // Forwards the event only when the layout has a listener of its own.
        if (CoordinatorLayout.getOnHierarchyChangeListener(layout) != null) {
            CoordinatorLayout.getOnHierarchyChangeListener(layout).onChildViewAdded(view, view1);
        }
    }

    @Override
    public void onChildViewRemoved(View view, View view1) {
        // Dependants hear of every removal, even with nothing to forward to.
        layout.dispatchDependentViewRemoved(view1);
        if (CoordinatorLayout.getOnHierarchyChangeListener(layout) != null) {
            CoordinatorLayout.getOnHierarchyChangeListener(layout).onChildViewRemoved(view, view1);
        }
    }
}
