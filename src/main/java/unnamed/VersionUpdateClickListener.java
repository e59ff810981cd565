/*
 * Opens the URL stored under "VERSION_FORCE_URL" with an ACTION_VIEW intent, so the system picks
 * an app able to show it.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import zw.co.econet.wifizone.ui.Dashboard;

public class VersionUpdateClickListener implements View.OnClickListener {

    final Dashboard dashboard;

    public VersionUpdateClickListener(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View view) {
        Uri uri = Uri.parse(Dashboard.getPreferences(dashboard).getString("VERSION_FORCE_URL"));
        dashboard.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
