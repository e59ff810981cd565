/*
 * On each timer run, posts the dashboard's updateRunnable through the dashboard's handler with no
 * delay, so the work runs on the handler's thread rather than the timer's.
 */
package unnamed;

import java.util.TimerTask;

import zw.co.econet.wifizone.ui.Dashboard;

public class DashboardRefreshTask extends TimerTask {

    final Dashboard dashboard;

    public DashboardRefreshTask(Dashboard dashboard) {
        super();
        this.dashboard = dashboard;
    }

    @Override
    public void run() {
        Dashboard.getHandler(dashboard).postDelayed(dashboard.updateRunnable, 0L);
    }
}
