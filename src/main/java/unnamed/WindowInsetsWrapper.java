package unnamed;

import android.view.WindowInsets;

/** Immutable holder of a platform {@link WindowInsets}. */
public class WindowInsetsWrapper {
    private final WindowInsets insets;

    public WindowInsetsWrapper(WindowInsets insets) {
        this.insets = insets;
    }

    public WindowInsets unwrap() {
        return insets;
    }

    /** The same insets with the system window insets consumed. */
    public WindowInsetsWrapper consume() {
        return new WindowInsetsWrapper(insets.consumeSystemWindowInsets());
    }
}
