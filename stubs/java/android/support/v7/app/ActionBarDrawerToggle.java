// Stand-in for the appcompat ActionBarDrawerToggle (not in support-v4 r7): ties the activity's
// framework ActionBar home item to a DrawerLayout's left drawer. It shows the indicator given to
// setHomeAsUpIndicator (it has no animated arrow) and keeps the open/close description in step.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;
    private int homeAsUpIndicator;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes,
            int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
    }

    public void syncState() {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar == null) return;
        if (homeAsUpIndicator != 0) actionBar.setHomeAsUpIndicator(homeAsUpIndicator);
        actionBar.setHomeActionContentDescription(isDrawerOpen() ? closeDrawerContentDescRes : openDrawerContentDescRes);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    public void setHomeAsUpIndicator(int resId) {
        homeAsUpIndicator = resId;
        syncState();
    }

    /** The home item opens the left drawer, or closes it when it shows. */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles the LEFT drawer even when it is locked or the drawer indicator is off, while
        // appcompat acts on the START edge and respects both.
        if (item == null || item.getItemId() != android.R.id.home) return false;
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
        return true;
    }

    private boolean isDrawerOpen() {
        View drawer = drawerLayout.findDrawerWithGravity(Gravity.LEFT);
        return drawer != null && drawerLayout.getDrawerViewOffset(drawer) > 0f;
    }

    /**
     * Empty here, where appcompat's toggle moves its arrow with the slide offset.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
