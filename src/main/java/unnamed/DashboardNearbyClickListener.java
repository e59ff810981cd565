/*
 * On click, logs the tap, starts GoogelMapActivity from the dashboard's base context and closes
 * the dashboard's navigation drawer.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.elitecorelib.core.EliteSession;

import zw.co.econet.wifizone.ui.Dashboard;
import zw.co.econet.wifizone.ui.GoogelMapActivity;

public class DashboardNearbyClickListener implements View.OnClickListener {

    final Dashboard dashboard;

    public DashboardNearbyClickListener(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View view) {
        EliteSession.eLog.debug("Dashboard", "User click on Near by Wifi");
        Intent intent = new Intent(dashboard.getBaseContext(), GoogelMapActivity.class);
        dashboard.startActivity(intent);
        // Closed after the map starts, so the drawer is shut when the user returns to the
        // dashboard.
        dashboard.drawerLayout.closeDrawers();
    }
}
