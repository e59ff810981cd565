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
        // Forwards the event only when a(layout) returns non-null.
        if (CoordinatorLayout.a(layout) != null) {
            CoordinatorLayout.a(layout).onChildViewAdded(view, view1);
        }
    }

    @Override
    public void onChildViewRemoved(View view, View view1) {
        // b(view1) runs on every removal, even with nothing to forward to.
        layout.b(view1);
        if (CoordinatorLayout.a(layout) != null) {
            CoordinatorLayout.a(layout).onChildViewRemoved(view, view1);
        }
    }
}
