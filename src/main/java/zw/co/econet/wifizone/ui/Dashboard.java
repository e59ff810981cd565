/*
 * Activity screen showing the current Wi-Fi session: the SSID or operator, online or offline
 * status, used time, upload and download speed, and data usage, all read from the shared
 * preference store. It registers with the UsageTracker singleton in onCreate and unregisters in
 * onDestroy. onStateChanged rewrites the username and status labels and stores the ISCONNECTED
 * flag, which onCreate reads to decide whether to show computed speeds. Between onStart and
 * onStop, a Timer runs a DashboardRefreshTask once a second. The static accessors let other
 * classes reach the activity's private views, preferences, handler and speed calculations.
 * onCreate may also show a notification popup from the intent extras and a version-upgrade dialog.
 */
package zw.co.econet.wifizone.ui;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnolio.easyconnect.EliteConnect;
import com.elitecorelib.core.EliteSession;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.DashboardCallback;
import unnamed.DashboardNearbyClickListener;
import unnamed.DashboardRefreshTask;
import unnamed.DialogCloseClickListener;
import unnamed.DialogDismissClickListener;
import unnamed.NetworkNameFormatter;
import unnamed.PreferenceStore;
import unnamed.UsageObserver;
import unnamed.UsageRefreshRunnable;
import unnamed.UsageSubject;
import unnamed.UsageTracker;
import unnamed.VersionUpdateClickListener;
import zw.co.econet.wifizone.R;

public class Dashboard extends BaseActivity implements UsageObserver, DashboardCallback {

	// preferences
	private PreferenceStore preferences = AppConfig.getInstance().getPreferences();
	// wifi manager
	private WifiManager sharedWifiManager = EliteConnect.getInstance().getWifiManager();
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity.
	 */
	private Handler handler = new Handler();
	RelativeLayout container;

	private TextView titleView;

	private TextView statusView;

	private TextView usedTimeView;

	private TextView uploadSpeedView;

	private TextView downloadSpeedView;

	private TextView dataUsageView;

	private TextView usernameView;

	private TextView operatorView;
	
	private String lastSsid = "";
	
	private TextView appDataUsageView;
	
	private DashboardRefreshTask usageTask;

	private Timer timer;
	
	public Runnable updateRunnable;
	private boolean pendingFlag = false;

	/**
	 * Each static accessor reads the field at call time, so the view accessors return null until
	 * onCreate has run findViewById.
	 */
	public static PreferenceStore getPreferences(Dashboard dashboard) {
		return dashboard.preferences;
	}

	public static WifiManager getWifiManager(Dashboard dashboard) {
		return dashboard.sharedWifiManager;
	}

	public static TextView getUsedTimeView(Dashboard dashboard) {
		return dashboard.usedTimeView;
	}

	/**
	 * Not cached: each call recomputes the average speed from the current preference values and
	 * clock.
	 */
	public static long computeDownloadSpeed(Dashboard dashboard) {
		return dashboard.getDownloadSpeed();
	}

	public static TextView getDownloadSpeedView(Dashboard dashboard) {
		return dashboard.downloadSpeedView;
	}

	public static long computeUploadSpeed(Dashboard dashboard) {
		return dashboard.getUploadSpeed();
	}

	public static TextView getUploadSpeedView(Dashboard dashboard) {
		return dashboard.uploadSpeedView;
	}

	public static TextView getDataUsageView(Dashboard dashboard) {
		return dashboard.dataUsageView;
	}

	public static TextView getAppDataUsageView(Dashboard dashboard) {
		return dashboard.appDataUsageView;
	}

	public static TextView getOperatorView(Dashboard dashboard) {
		return dashboard.operatorView;
	}

	public static Handler getHandler(Dashboard dashboard) {
		return dashboard.handler;
	}

	@Override
	public void onStateChanged(UsageSubject subject) {
		UsageTracker instance = UsageTracker.getInstance();
		// Notifications from any subject other than the UsageTracker singleton are ignored.
		if (subject == instance) {
			// With no network, only the status label is cleared; the username label keeps its
			// previous text.
			if (instance.getNetwork() != null) {
				// SIM networks with SIM_Support set to "true" get the label "SSID-siminfo" and a
				// stricter online test. The tracker's SSID must also match the system's SSID once
				// quotes are stripped, ignoring case. For example, "ZoneA" matches a system value
				// of "\"zonea\"".
				if (instance.isSimNetwork()) {
					if (AppUtils.getConfigValue("SIM_Support").equals("true")) {
						usernameView.setText(instance.getSsid() + "-"
								+ instance.getSimInfo());
						// the system reports the SSID wrapped in quotes
						if (instance.isConnected() && instance.getSsid().equalsIgnoreCase(getConnectedSsid().replace("\"", ""))) {
							statusView.setText(getString(R.string.status_onlline));
							preferences.putBoolean("ISCONNECTED", true);
						} else {
							statusView.setText(getString(R.string.status_offlline));
							preferences.putBoolean("ISCONNECTED", false);
						}
					} else {
						// Without SIM support, a SIM network is treated like any other network:
						// the tracker's connected flag alone decides the status.
						updateConnectionStatus(instance);
					}
				} else {
					updateConnectionStatus(instance);
				}
			} else {
				statusView.setText("");
			}
		}
	}
	
	/**
	 * Shows the tracker SSID and sets the status from isConnected only. It also persists
	 * ISCONNECTED, which onCreate later uses to choose between computed speeds and "0.0 kbps".
	 */
	private void updateConnectionStatus(UsageTracker instance) {
		usernameView.setText(instance.getSsid());

		if (instance.isConnected()) {
			statusView.setText(getString(R.string.status_onlline));
			preferences.putBoolean("ISCONNECTED", true);
		} else {
			statusView.setText(getString(R.string.status_offlline));
			preferences.putBoolean("ISCONNECTED", false);
		}
	}

	private void showNotificationPopup(Bundle extras) {
		// Show Notification Popup
		Bundle notificationBundle = getIntent().getExtras();
		if (notificationBundle != null) {
			if (notificationBundle.containsKey("notificationCount")) {
				try {
					Log.i("Notificatin Message ",notificationBundle.getString("notificationMessage"));
					final Dialog dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_custom_notification);
					// The popup cannot be dismissed by back or an outside touch, so the OK button
					// is the only way to close it.
					dialog.setCancelable(false);
					TextView dialogMessage = dialog.findViewById(R.id.notification_dialog_message);
					// The message is split by AppUtils.splitMessage, and each piece is followed by
					// a newline. Pieces "a" and "b" give "a\nb\n".
					List<String> contentList = AppUtils.splitMessage(notificationBundle.getString("notificationMessage"));
					StringBuffer buffer = new StringBuffer();
					for (String content : contentList) {
						buffer.append(content);
						buffer.append("\n");
					}
					dialogMessage.setText(buffer.toString());
					Button dialogOkbutton = dialog.findViewById(R.id.notification_dialog_ok_button);
					dialogOkbutton.setText(getString(R.string.dialog_button_ok));
					dialogOkbutton.setOnClickListener(new DialogCloseClickListener(this, dialog));
					
					Button dialogCancelbutton = dialog.findViewById(R.id.notification_dialog_cancel_button);
					dialogCancelbutton.setVisibility(View.GONE);
					dialog.show();
				} catch (Exception e) {
					EliteSession.eLog.error("Dashboard", "Notification Popup error " + e.getMessage());
				}

			}
		}
	}
	
	/**
	 * Each call makes a new Timer whose task runs at once and then every 1000 ms. onStop cancels
	 * that task and its timer.
	 */
	private void startRefreshTimer() {
		updateRunnable = new UsageRefreshRunnable(this);
		timer = new Timer();
		handler.removeCallbacks(updateRunnable);
		usageTask = new DashboardRefreshTask(this);
		timer.scheduleAtFixedRate(usageTask, 0, 1000);

	}

	/**
	 * Gives the average download rate since TIMEATSTARTUP: the kilobits of the stored download
	 * total divided by whole elapsed seconds, using integer division.
	 */
	private long getDownloadSpeed() {
		long currDownloadData = preferences.getLong("CURRENTWIFIDOWNLOADDATA");
		long startTime = preferences.getLong("TIMEATSTARTUP");
		long timePassed = System.currentTimeMillis() - startTime;
		long usedTime = TimeUnit.MILLISECONDS.toSeconds(timePassed);
		// Less than one second elapsed, or a start time in the future, would give zero or a
		// negative divisor; clamping to 1 avoids division by zero. For example, if toKilobits
		// gives 8000 and 40 s have passed, the result is 200.
		if (usedTime <= 0) {
			usedTime = 1;
		}
		long dSpeed = AppUtils.toKilobits(currDownloadData) / usedTime;
		return dSpeed;
	}

	/**
	 * Mirrors getDownloadSpeed using the stored upload total.
	 */
	private long getUploadSpeed() {
		long currUploadData = preferences.getLong("CURRENTWIFIUPLOADDATA");
		long startTime = preferences.getLong("TIMEATSTARTUP");
		long timePassed = System.currentTimeMillis() - startTime;
		long usedTime = TimeUnit.MILLISECONDS.toSeconds(timePassed);
		if (usedTime <= 0) {
			usedTime = 1;
		}
		long upSpeed = AppUtils.toKilobits(currUploadData) / usedTime;
		return upSpeed;
	}

	/**
	 * Returns the SSID exactly as the system reports it, often wrapped in quotes, so callers strip
	 * them. It returns "" when the manager or connection info is null, or when any exception
	 * occurs.
	 */
	private String getConnectedSsid() {
		try {
			WifiManager manager = (WifiManager) AppConfig.getInstance().getContext()
					.getSystemService(Context.WIFI_SERVICE);
			
			if(manager != null){
				if(manager.getConnectionInfo() != null){
					
					EliteSession.eLog.debug("Dashboard", " Connected with " + manager.getConnectionInfo().getSSID());
					EliteSession.eLog.info("Dashboard", " Connected with " + manager.getConnectionInfo().getSSID());
					return manager.getConnectionInfo().getSSID();
				}
			}
		} catch (Exception e) {
			EliteSession.eLog.error("Dashboard", e.getMessage());
		}
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The layout is set before the superclass onCreate runs, so that setup already sees this
		// layout.
		super.setContentView(R.layout.activity_dashboard);
		super.onCreate(savedInstanceState);
	
		// This registration is balanced by removeObserver in onDestroy.
		UsageTracker.getInstance().addObserver(this);

		titleView = findViewById(R.id.titlebar_title_label);
		titleView.setText(getString(R.string.app_title_nearby));

		container = findViewById(R.id.dashboard);

		container.setOnClickListener(new DashboardNearbyClickListener(this));

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getString("WIFILAUNCHED") != null) {
				// The progress dialog is hidden only when the WIFILAUNCHED extra equals
				// "WIFILAUNCHED" exactly.
				if (bundle.getString("WIFILAUNCHED").compareTo("WIFILAUNCHED") == 0) {
					hideProgressDialog();
				}
			}

			showNotificationPopup(bundle);
		}

		// Stop the progress dialog if Wi-Fi is already on
		if (preferences.getBoolean("ISON")) {
			hideProgressDialog();
		}

		int barHeight = 0;
		// Five percent of the display width: 1080 px gives 54.
		barHeight = (getWindowManager().getDefaultDisplay().getWidth() * 5 / 100);

		usernameView = findViewById(R.id.dashboard_username_label);
		statusView = findViewById(R.id.dashboard_status_label);

		usedTimeView = findViewById(R.id.dashboard_used_time_value);
		usedTimeView.setText(AppUtils.formatDuration(preferences.getLong("CURRENTUSEDTIME")));

		downloadSpeedView = findViewById(R.id.dashboard_downspeed_value);
		uploadSpeedView = findViewById(R.id.dashboard_upspeed_value);

		// Depends on the last stored ISCONNECTED value. When connected, the speeds print as whole
		// numbers; otherwise a fixed "0.0 kbps" is shown.
		if (preferences.getBoolean("ISCONNECTED")) {
			downloadSpeedView.setText(getDownloadSpeed() + " kbps");
			uploadSpeedView.setText(getUploadSpeed() + " kbps");
		} else {
			downloadSpeedView.setText("0.0" + " kbps");
			uploadSpeedView.setText("0.0" + " kbps");
		}

		operatorView = findViewById(R.id.dashboard_operator_value);
		// The operator label is filled only when the operator name is not "None" in any letter
		// case.
		if (!AppUtils.getOperatorName().equalsIgnoreCase("None")) {
			operatorView.setText(NetworkNameFormatter.format(AppUtils
					.getOperatorName()));
		}

		dataUsageView = findViewById(R.id.dashboard_data_usage_value);
		dataUsageView
				.setText(preferences.getLong("CURRENTDATAUSAGE") + " kb");
		
		appDataUsageView = findViewById(R.id.dashboard_app_data_usage_value);
		appDataUsageView
				.setText(preferences.getLong("TOTALAPPLICATIONDATAUSAGE") + " kb");
		

		// The dialog appears only when no update is recorded and the server version is non-empty
		// and differs from the installed version.
		if (preferences.getBoolean("VERSION_ALREADYUPDATED") == false) {
			EliteSession.eLog.debug("Dashboard", "Version Upgrade found");
			if ((preferences.getString("VERSION_NEW_FROM_SERVER").compareTo("") != 0)
					&& (preferences.getString("VERSION_NEW_FROM_SERVER").compareTo(
							AppUtils.getAppVersion(
									getApplicationContext())) != 0)) {

				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_custom_android_version);
				dialog.setCancelable(false);

				TextView dialogMessage = dialog
						.findViewById(R.id.dialog_message);
				dialogMessage.setText(getResources().getString(
						R.string.version_upgradeMessage));

				Button dialogOkbutton = dialog
						.findViewById(R.id.dialog_ok_button);
				dialogOkbutton.setText(getResources().getString(
						R.string.version_ok_button));
				dialogOkbutton
						.setOnClickListener(new VersionUpdateClickListener(this));

				Button dialogCancelbutton = dialog
						.findViewById(R.id.dialog_cancel_button);
				dialogCancelbutton
						.setOnClickListener(new DialogDismissClickListener(this, dialog));

				// A forced upgrade requires the value to be exactly "TRUE", case-sensitive. Hiding
				// cancel on a non-cancelable dialog leaves the upgrade button as the only choice.
				if ((preferences.getString("VERSION_FORCE_UPGRADE")
						.compareTo("") != 0)
						&& preferences.getString("VERSION_FORCE_UPGRADE")
								.compareTo("TRUE") == 0) {
					dialogMessage.setText(getResources().getString(
							R.string.version_upgradeForceMessage));
					EliteSession.eLog.debug("Dashboard", "Version to be upgraded forcefully.");
					dialogCancelbutton.setVisibility(View.GONE);
				}
				dialog.show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	
		updateWifiButtons();
		if (menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		}

		// When Wi-Fi is on, the username label shows the operator name, replacing the SSID set by
		// onStateChanged. Status needs both a connected tracker and a matching system SSID. Unlike
		// onStateChanged, this path does not update ISCONNECTED.
		if (AppUtils.isWifiEnabled()) {

			usernameView.setText(AppUtils.getOperatorName());

			UsageTracker instace = UsageTracker.getInstance();
			if (instace != null) {

				if (instace.getNetwork() != null) {
				

					if (instace.isConnected()
							&& instace.getSsid().equalsIgnoreCase(
									getConnectedSsid().replace("\"", ""))) {
						statusView
								.setText(getString(R.string.status_onlline));
					} else {
						statusView
								.setText(getString(R.string.status_offlline));
					}
				
				} else {
					statusView
							.setText(getString(R.string.status_offlline));
				}
			} else {
				statusView
						.setText(getString(R.string.status_offlline));
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new timer starts on every start. It pairs with the cancel in onStop, so at most one
		// refresh timer runs while the activity is visible.
		startRefreshTimer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling the task stops its runs, and cancelling the Timer also ends the timer's
		// background thread.
		usageTask.cancel();
		timer.cancel();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first ensures the singleton no longer holds or notifies this destroyed
		// activity.
		UsageTracker.getInstance().removeObserver(this);
		super.onDestroy();
	}
}
