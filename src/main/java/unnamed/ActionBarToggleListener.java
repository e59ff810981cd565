/*
 * Keeps the action bar in step with the navigation drawer: when the drawer finishes opening or
 * closing, the title is reset from BaseActivity.getTitleText and the options menu is rebuilt.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.SpannableString;
import android.view.View;

import zw.co.econet.wifizone.ui.BaseActivity;

public class ActionBarToggleListener extends ActionBarDrawerToggle {

    final BaseActivity activity;

    /**
     * The Activity handed to the superclass drives the toggle, while baseActivity is the one whose
     * title and menu are updated; callers may pass the same object twice.
     */
    public ActionBarToggleListener(BaseActivity baseActivity, Activity activity, DrawerLayout layout, int open, int close) {
        super(activity, layout, open, close);
        this.activity = baseActivity;
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        SpannableString title = new SpannableString(BaseActivity.getTitleText(activity));
        activity.getActionBar().setTitle(title);
        // invalidateOptionsMenu makes the platform prepare the options menu again for the new
        // drawer state.
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        SpannableString title = new SpannableString(BaseActivity.getTitleText(activity));
        activity.getActionBar().setTitle(title);
        activity.invalidateOptionsMenu();
    }
}
