/*
 * Refreshes the dashboard's usage views from stored preferences: used time, download and upload
 * speeds, session and total app data usage, and the operator name. Nothing changes unless "ISON"
 * is true and Wi-Fi is enabled.
 */
package unnamed;

import zw.co.econet.wifizone.ui.Dashboard;

public class UsageRefreshRunnable implements Runnable {

    final Dashboard dashboard;

    public UsageRefreshRunnable(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void run() {
        if (Dashboard.getPreferences(dashboard).getBoolean("ISON") &&
            Dashboard.getWifiManager(dashboard).isWifiEnabled()) {
            Dashboard.getUsedTimeView(dashboard).setText(AppUtils.formatTime(Dashboard.getPreferences(dashboard).getLong("CURRENTUSEDTIME")));
            // Speeds are computed only while "ISCONNECTED" is true; otherwise both speed views
            // read "0.0 kbps".
            if (Dashboard.getPreferences(dashboard).getBoolean("ISCONNECTED")) {
                Dashboard.getDownloadSpeedView(dashboard).setText(Dashboard.computeDownloadSpeed(dashboard) + " kbps");
                Dashboard.getUploadSpeedView(dashboard).setText(Dashboard.computeUploadSpeed(dashboard) + " kbps");
            } else {
                Dashboard.getDownloadSpeedView(dashboard).setText("0.0 kbps");
                Dashboard.getUploadSpeedView(dashboard).setText("0.0 kbps");
            }
            long dataUsage = Dashboard.getPreferences(dashboard).getLong("CURRENTDATAUSAGE");
            Dashboard.getDataUsageView(dashboard).setText(AppUtils.formatData(dataUsage) + " kb");
            // The app total adds this session's usage to the stored total, so a session of 100 and
            // a stored total of 400 are formatted as 500.
            Dashboard.getAppDataUsageView(dashboard).setText(AppUtils.formatData(
            dataUsage+Dashboard.getPreferences(dashboard).getLong("TOTALAPPLICATIONDATAUSAGE")) + " kb");
            // invalidate asks each updated view to redraw with its new text.
            Dashboard.getUsedTimeView(dashboard).invalidate();
            Dashboard.getUploadSpeedView(dashboard).invalidate();
            Dashboard.getDownloadSpeedView(dashboard).invalidate();
            Dashboard.getDataUsageView(dashboard).invalidate();
            Dashboard.getAppDataUsageView(dashboard).invalidate();
            // The operator view keeps its previous text when the network name is "None" in any
            // letter case.
            if (!AppUtils.getNetworkName().equalsIgnoreCase("None"))
                Dashboard.getOperatorView(dashboard).setText(NetworkNameFormatter.format(AppUtils.getNetworkName()));
        }
    }
}
