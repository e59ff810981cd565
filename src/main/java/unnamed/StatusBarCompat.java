/*
 * Window-inset helpers for a drawer container: setupFullscreenInsets installs a
 * ChildInsetsListener so applied insets reach the view's setChildInsets, and the other methods
 * read, trim or apply those insets. Insets travel as Object and are cast to WindowInsets inside
 * each method, so every non-null value passed in must be a WindowInsets. In dispatchInsetsToView
 * and applyInsetsMargins, a LEFT drawer has its right inset zeroed and a RIGHT drawer its left
 * inset; any other gravity keeps all four sides.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

public class StatusBarCompat {
  /**
   * Holds one theme attribute, so index 0 in the TypedArray read by getThemeStatusBarBackground
   * refers to it.
   */
  private static final int[] themeAttrs = new int[] {
      android.R.attr.colorPrimaryDark
  };

  public static int getStatusBarHeight(Object insets) {
    // Null means no insets have arrived yet, so the height is 0.
    return insets != null ? ((WindowInsets)insets).getSystemWindowInsetTop() : 0;
  }

  public static Drawable getThemeStatusBarBackground(Context context) {
    final TypedArray a = context.obtainStyledAttributes(themeAttrs);
    try {
      return a.getDrawable(0);
    } finally {
      // Recycled in finally so the TypedArray is released even if getDrawable throws.
      a.recycle();
    }
  }

  public static void setupFullscreenInsets(View drawerLayout) {
    // The guard is needed because ChildInsetsListener casts the view to ChildInsetsHandler.
    if (drawerLayout instanceof ChildInsetsHandler) {
      drawerLayout.setOnApplyWindowInsetsListener(new ChildInsetsListener());
      drawerLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
  }

  public static void dispatchInsetsToView(View view, Object insets, int gravity) {

    WindowInsets modifiedInsets = (WindowInsets) insets;
    // Example: insets left 10, top 24, right 20, bottom 0 become 10, 24, 0, 0 for LEFT and 0, 24,
    // 20, 0 for RIGHT.
    if (gravity == Gravity.LEFT) {
      // Drop the right inset for a left drawer
      modifiedInsets = modifiedInsets.replaceSystemWindowInsets(
          modifiedInsets.getSystemWindowInsetLeft(),
          modifiedInsets.getSystemWindowInsetTop(),
          0, // right
          modifiedInsets.getSystemWindowInsetBottom()
      );
    }
    else if (gravity == Gravity.RIGHT) {
      // Drop the left inset for a right drawer
      modifiedInsets = modifiedInsets.replaceSystemWindowInsets(
          0,
          modifiedInsets.getSystemWindowInsetTop(),
          modifiedInsets.getSystemWindowInsetRight(),
          modifiedInsets.getSystemWindowInsetBottom()
      );
    }
    view.dispatchApplyWindowInsets(modifiedInsets);
  }

  public static void applyInsetsMargins(ViewGroup.MarginLayoutParams p,
      Object inset, int gravity) {
    WindowInsets modifiedInsets = (WindowInsets) inset;
    if (gravity == Gravity.LEFT) {
      modifiedInsets = modifiedInsets.replaceSystemWindowInsets(
          modifiedInsets.getSystemWindowInsetLeft(),
          modifiedInsets.getSystemWindowInsetTop(),
          0, // right
          modifiedInsets.getSystemWindowInsetBottom()
      );
    } else if (gravity == Gravity.RIGHT) {
      modifiedInsets = modifiedInsets.replaceSystemWindowInsets(
          0,
          modifiedInsets.getSystemWindowInsetTop(),
          modifiedInsets.getSystemWindowInsetRight(),
          modifiedInsets.getSystemWindowInsetBottom()
      );
    }
    // The margins copy the trimmed insets, so a LEFT child gets no right margin.
    p.leftMargin = modifiedInsets.getSystemWindowInsetLeft();
    p.topMargin = modifiedInsets.getSystemWindowInsetTop();
    p.rightMargin = modifiedInsets.getSystemWindowInsetRight();
    p.bottomMargin = modifiedInsets.getSystemWindowInsetBottom();
  }
}
