/*
 * Settings screen that shows and edits Wi-Fi preferences kept in a shared PreferenceStore.
 * onCreate fills every label and checkbox from stored values and hands each row and checkbox to a
 * listener object, which reaches this activity's private state through the static accessors.
 * Editor screens report back through onActivityResult, keyed by request code. Those branches save
 * values, refresh labels and cancel or restart the scan and notification alarms. Request 101
 * starts a mobile-number update whose reply, like a location sync reply, arrives in
 * onServerResponse, while onPolicyResponse stores and applies a policy and writes its connection
 * and profile to the database.
 */
package zw.co.econet.wifizone.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnolio.easyconnect.EliteConnect;
import com.welnolio.easyconnect.database.pojo.PojoLocation;
import com.welnolio.easyconnect.database.pojo.PojoProfile;
import com.welnolio.easyconnect.database.pojo.PojoServiceResponseLocation;
import com.welnolio.easyconnect.database.pojo.PojoServiceResponseVerifyOTP;
import com.welnolio.easyconnect.task.impl.StartupTaskWifiScan;
import com.welnolio.easyconnect.task.receiver.NotificationReceiver;
import com.welnolio.wifi.pojo.PojoConnection;
import com.elitecorelib.core.EliteSession;

import java.io.IOException;

import org.json.JSONObject;

import zw.co.econet.wifizone.R;

import unnamed.AppDatabase;
import unnamed.NotificationCanceller;
import unnamed.WifiScanCanceller;
import unnamed.WifiProfileManager;
import unnamed.AppUtils;
import unnamed.PolicyCallback;
import unnamed.PolicyManager;
import unnamed.PolicyConnection;
import unnamed.PolicySet;
import unnamed.PolicyProfile;
import unnamed.PolicyResponse;
import unnamed.PolicyStatus;
import unnamed.AppConfig;
import unnamed.RegistrationCallback;
import unnamed.ServerRequestTask;
import unnamed.JsonSerializer;
import unnamed.PreferenceStore;
import unnamed.JsonMapper;
import unnamed.WifiCheckListener;
import unnamed.DataUsageTimeoutLauncher;
import unnamed.NotificationLauncher;
import unnamed.NotificationCheckListener;
import unnamed.ActionButtonListener;
import unnamed.PreferencesLocationSyncListener;
import unnamed.DialogCancelListener;
import unnamed.AutostartCheckListener;
import unnamed.WifiScanIntervalLauncher;
import unnamed.WifiScanCheckListener;
import unnamed.SignalAssistanceCheckListener;
import unnamed.SignalAssistanceLauncher;
import unnamed.BatteryThresholdCheckListener;
import unnamed.BatteryThresholdLauncher;
import unnamed.DataUsageTimeoutCheckListener;

public class Preferences extends BaseActivity implements PolicyCallback, RegistrationCallback {

	/**
	 * The WifiManager is taken from the app singleton when the activity is constructed. The wifi
	 * checkbox mirrors its current state, and listeners reach it through getWifiManager.
	 */
	private WifiManager sharedWifiManager = EliteConnect.getInstance().getWifiManager();


	/**
	 * Returns true whenever getActiveNetworkInfo yields a non-null NetworkInfo; it does not call
	 * isConnected on that info. Listeners read it through isNetworkConnected.
	 */
	private boolean hasActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = false;
		isConnected = activeNetwork != null;
		if (isConnected) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Acts only when a Profile_name setting exists: it resets the profile manager and applies the
	 * stored Authentication_Method. With no profile name it changes nothing.
	 */
	private void applyActiveProfile() {
		if (AppUtils.getSetting("Profile_name") != null) {
			WifiProfileManager.getInstance().resetProfile();
			WifiProfileManager.getInstance().setAuthenticationMethod(AppUtils.getSetting("Authentication_Method"));
		}
	}

	/**
	 * Shows the generic error toast through the application context, then hides the progress
	 * dialog if one was created. The location sync path uses it for a failed response code and for
	 * any exception.
	 */
	private void showErrorAndDismiss() {
		String message = getResources().getString(R.string.general_error);
		Toast toast = Toast.makeText(EliteConnect.getInstance().getContext(), message, Toast.LENGTH_SHORT);
		toast.show();

		if (progressDialog != null) {
			AppUtils.hideProgressDialog(progressDialog);
		}
	}

	/**
	 * The dialog is hidden before anything else, so it closes on every reply, even a null one.
	 * Request type 2 carries a full PolicyResponse that is stored and applied; type 1 carries a
	 * PolicyStatus that is only logged.
	 */
	@Override
	public void onPolicyResponse(Object response, int requestType) {
		if (progressDialog != null) {
			AppUtils.hideProgressDialog(progressDialog);
		}

		if (response != null && requestType == 2) {
			// The cast relies on request type 2 always delivering a PolicyResponse; any other
			// object would throw ClassCastException here.
			PolicyResponse policyResponse = (PolicyResponse) response;
			// The serialized reply is kept under ANDSF_SERVER_ALLPOLICY. A serialize failure is
			// only logged, and the policy is still applied below.
			try {
				String allPolicy = JsonSerializer.serialize(policyResponse);
				settings.putString("ANDSF_SERVER_ALLPOLICY", allPolicy);
			} catch (IOException e) {
				e.printStackTrace();
				EliteSession.eLog.error("Preferences", "Error while serialize PolicyResponse");
			}

			// setPolicy has to run before applyPolicy, so that the active policy and policy set
			// read on the next lines come from this reply.
			PolicyManager.setPolicy(policyResponse);
			PolicyManager.applyPolicy();
			PolicyProfile currentPolicy = PolicyManager.getActivePolicy();
			PolicySet currentset = PolicyManager.getPolicySet();

			if (currentPolicy != null) {
				EliteSession.eLog.debug("Preferences", "Current Valid Policy is " + currentPolicy.toString());
			}

			if (currentset != null) {

				PolicyConnection connection = currentset.connection;
				if (connection != null) {
					// The connection row is always written as active and WPA/WPA2 PSK, with the
					// ssid and password taken from the policy's connection.
					PojoConnection pojoConnection = new PojoConnection();
					pojoConnection.setActive(true);
					pojoConnection.setSecurity("WPA/WPA2 PSK");
					pojoConnection.setSsid(connection.ssid);
					pojoConnection.setPassword(connection.password);

					db = AppDatabase.getInstance();

					// Each table change runs in its own begin/commit pair: the connection first,
					// then the profile, and setActiveProfile only after both inserts, linking the
					// profile name to the ssid.
					db.beginTransaction();
					if (null != db.findConnection(connection.ssid)) {
						db.updateRow("connection", new String[] { "ssid" },
								new String[] { connection.ssid });
					}
					db.insertConnection(pojoConnection);
					db.commitTransaction();

					PojoProfile pojoProfile = new PojoProfile();
					pojoProfile.setName(currentPolicy.name);
					pojoProfile.setDefault(false);
					pojoProfile.setActive(true);

					db.beginTransaction();
					if (null != db.findProfile(currentPolicy.name)) {
						db.updateRow("profile", new String[] { "name" },
								new String[] { currentPolicy.name });
					}
					db.insertProfile(pojoProfile);
					db.commitTransaction();

					db.beginTransaction();
					db.setActiveProfile(currentPolicy.name, connection.ssid);
					db.commitTransaction();

					// The same ssid and profile name are mirrored into settings, so readers of
					// ACTIVECONNECTION and ACTIVEPROFILE need not query the database.
					settings.putString("ACTIVECONNECTION", connection.ssid);
					settings.putString("ACTIVEPROFILE", currentPolicy.name);

				}
			}
			EliteSession.eLog.debug("Preferences", policyResponse.toString());
		}

		if (response != null && requestType == 1) {
			PolicyStatus policyStatus = (PolicyStatus) response;
			EliteSession.eLog.debug("Preferences", policyStatus.toString());
		}
	}

	/**
	 * The page id tells the replies apart: 16 is the mobile-number update sent from the
	 * request-code 101 branch of onActivityResult, and 3 is a location sync reply.
	 */
	@Override
	public void onServerResponse(String result, int pageId) {

		if (pageId == 16) {

			// The dialog is dismissed before parsing, so it closes whatever the outcome below.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// The number picked by the user is saved to settings on every reply; on an empty reply,
			// a parse failure or a response code other than 1 the user also sees an error message.
			if (result.compareTo("") != 0) {
				JsonMapper jsonMapper = new JsonMapper();

				try {
					PojoServiceResponseVerifyOTP response = jsonMapper.fromJson(result, PojoServiceResponseVerifyOTP.class);
					if (response.getResponseCode() == 1) {
						// userIdentity is overwritten only when the reply carries one; otherwise
						// the earlier stored value remains.
						if (response.getResponseData() != null && response.getResponseData().getUserIdentity() != null) {
							settings.putString("userIdentity", response.getResponseData().getUserIdentity());

						}
						settings.putString("msisdn", msisdn);
						Toast.makeText(Preferences.this, getString(R.string.mobile_number_updated), Toast.LENGTH_LONG).show();
					} else {
						settings.putString("msisdn", msisdn);
						Toast.makeText(Preferences.this, getString(R.string.mobile_number_not_updated), Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception e) {
					settings.putString("msisdn", msisdn);
					Toast.makeText(Preferences.this, getResources().getString(R.string.general_error), Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}

			} else {
				settings.putString("msisdn", msisdn);
				Toast.makeText(Preferences.this, getResources().getString(R.string.general_error), Toast.LENGTH_LONG)
						.show();
			}

		} else if (result != null && pageId == 3) {
			try {
				// An empty result skips all parsing and shows no toast, but the dialog is still
				// hidden at the end of the try.
				if (result.compareTo("") != 0) {
					JsonMapper jsonMapper = new JsonMapper();

					PojoServiceResponseLocation response = jsonMapper
							.fromJson(result, PojoServiceResponseLocation.class);

					// With null responseData nothing is stored and no toast appears, whatever the
					// response code.
					if (response.getResponseData() != null) {

						String message = "BroadcastReceiver  onReceive SyncLocation Data Number of location found="
								+ response.getResponseData().size();
						EliteSession.eLog.debug("Preferences", message);

						if (response.getResponseCode() == 1) {
							// Deleting and refilling the location table happen in one transaction.
							// With response code 1 but an empty list, the stored locations are
							// left as they were and only the success toast shows. For example, a
							// reply with 12 locations gives deleteAll, twelve insertLocation
							// calls, refreshLocations, then commit.
							if (response.getResponseData() != null && response.getResponseData().size() > 0) {

								// First delete the stored locations
								AppDatabase.getInstance().beginTransaction();
								AppDatabase.getInstance().deleteAll("location");
								for (int Counter = 0; Counter < response.getResponseData().size(); Counter++) {
									PojoLocation pojoLocation = response.getResponseData().get(Counter);
									AppDatabase.getInstance().insertLocation(pojoLocation.getLocationId(),
											pojoLocation.getLocationName(), pojoLocation.getLatitude(),
											pojoLocation.getLongitude(), pojoLocation.getRadius(),
											pojoLocation.getCategory(), pojoLocation.getLocationDescription(),
											pojoLocation.getZoneId(), pojoLocation.getParam1(),
											pojoLocation.getParam2());

								}
								// refreshLocations runs before the commit, while the transaction
								// is still open.
								AppUtils.refreshLocations();
								AppDatabase.getInstance().commitTransaction();
								EliteSession.eLog.debug("Preferences",
										"BroadcastReceiver  onReceive Location  inserted successfully..");
								EliteSession.eLog.info("Preferences", "Location updated from Monetization server...");

							}
							String toastMessage = getResources().getString(R.string.location_sync_done);
							Toast toast = Toast.makeText(EliteConnect.getInstance().getContext(), toastMessage, Toast.LENGTH_LONG);
							toast.show();

						} else {
							// On a response code other than 1 the user sees the sync-failed toast,
							// followed by the generic error toast from showErrorAndDismiss.
							String toastMessage = getResources().getString(R.string.location_sync_failed);
							Toast toast = Toast.makeText(EliteConnect.getInstance().getContext(), toastMessage, Toast.LENGTH_LONG);
							toast.show();
							showErrorAndDismiss();
						}
					}
				}
				// Reached on every path through page 3 that does not throw, including an empty
				// result, so the dialog never stays open after a normal reply.
				AppUtils.hideProgressDialog(progressDialog);

			} catch (Exception e) {
				// Any parse or database exception on the sync path ends in the generic error toast
				// and a hidden dialog.
				showErrorAndDismiss();
			}
		}
	}

	/**
	 * Here we are getting data from activity been call for result to populate
	 * the application perferences
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results that carry data are handled. Each request code belongs to one
		// editor: 20 scan interval, 30 signal level, 40 battery threshold, 50 data usage timeout,
		// 60 notifications, 101 mobile number.
		if (resultCode == Activity.RESULT_OK && data != null) {

			if (requestCode == 20) {
				String result = EliteConnect.getInstance().getContext().getResources().getString(R.string.scan_interval_saved);

				// The timeout defaults to 0 when the extra is missing, and it is stored under
				// WIFISCANINTERVAL unchanged, so 0 is saved like any other value.
				Integer timeOut = data.getIntExtra("timeout", 0);
				wifiScanIntervalText.setText(String.format(getResources().getString(R.string.preferences_scan_interval_result),
						timeOut));

				settings.putInt("WIFISCANINTERVAL",
						timeOut);

				//if wifiscan is checked then it really do action

				if (wifiScanCheckBox != null && wifiScanCheckBox.isChecked()) {
					// Any existing scan is cancelled before a new one starts. A non-positive
					// interval only cancels, and with the checkbox unchecked the schedule is not
					// touched at all.
					if (timeOut > 0) {
						Log.e("Preferences", "wifiscan interval is checked and timeOut is > 0 so executing wifi scan");
						new WifiScanCanceller().cancel();
						new StartupTaskWifiScan().start();
					} else {
						Log.e("Preferences", "wifiscan interval is checked but Scan interval is <= 0 so canceling wifi scan");
						new WifiScanCanceller().cancel();
					}
				}

				Toast toast = Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG);
				toast.show();
				EliteSession.eLog.debug("Preferences", "Wifi scan  will be applicable only if value is > 0 &  checkbox is checked");

			}

			if (requestCode == 30) {
				// This branch does not read data; it rebuilds the label from REQUIREDSIGNALLEVEL
				// in settings. A stored 0 shows the fixed "-30dbm ." text instead of a number.
				int value = settings.getInt("REQUIREDSIGNALLEVEL");
				if (value == 0) {
					signalLevelText.setText(String.format(getResources().getString(R.string.preferences_signal_label), "-30dbm .") + getResources().getString(R.string.preferences_tap_to_change));
				} else {
					signalLevelText.setText(String.format(getResources().getString(R.string.preferences_signal_label), value) + getResources().getString(R.string.preferences_tap_to_change));
				}
			}

			if (requestCode == 40) {
				// As with the signal level, the label comes from PROGRESS_BATTERY in settings. A
				// stored 0 shows " 30% .", and for example 40 shows "40 % .".
				int value = settings.getInt("PROGRESS_BATTERY");
				if (value == 0) {
					batteryText.setText(String.format(getResources().getString(R.string.preferences_battery_label), " 30% .") + getResources().getString(R.string.preferences_tap_to_change));
				} else {
					batteryText.setText(String.format(getResources().getString(R.string.preferences_battery_label), value + " % .") + getResources().getString(R.string.preferences_tap_to_change));
				}
			}

			if (requestCode == 50) {
				Integer timeOut = data.getIntExtra("timeout", 0);
				// A timeout of 0 only resets the label to the default text: DATAUSAGETIMEOUT keeps
				// its earlier value and no dialog opens. For 45, the label shows 45, the setting
				// becomes 45 and the confirmation dialog appears.
				if (timeOut == 0) {
					dataUsageText.setText(String.format(getResources().getString(R.string.preferences_data_usage_label), " 30miniute .") + getResources().getString(R.string.preferences_tap_to_change));
				} else {
					dataUsageText.setText(String.format(getResources().getString(R.string.preferences_data_usage_label), timeOut)
							+ getResources().getString(R.string.preferences_tap_to_change));


					settings.putInt(
							"DATAUSAGETIMEOUT", timeOut);

					// The dialog cannot be cancelled and its cancel button is hidden, so the OK
					// button, through DialogCancelListener, is the only way to close it.
					Dialog toggleConfirmation = new Dialog(this);
					toggleConfirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
					toggleConfirmation.setContentView(R.layout.dialog_confirm);
					toggleConfirmation.setCancelable(false);

					TextView viewMessage = toggleConfirmation.findViewById(R.id.confirm_dialog_message);
					viewMessage.setText(getResources().getString(R.string.data_usage_timeout_saved));
					Button buttonOk = toggleConfirmation.findViewById(R.id.confirm_dialog_ok_button);
					Button buttonCancel = toggleConfirmation.findViewById(R.id.confirm_dialog_cancel_button);
					buttonCancel.setVisibility(View.GONE);

					buttonOk.setOnClickListener(new DialogCancelListener(this,
							toggleConfirmation));
					toggleConfirmation.show();
				}
			}

			if (requestCode == 60) {
				Integer timeOut = data.getIntExtra("timeout", 0);
				// Both extras default to 0. They are saved before the checkbox test, so the test
				// below reads the values just returned.
				Integer numberOfNotification = data.getIntExtra("NumberOfNotification", 0);
				notificationText.setText(String.format(getResources().getString(R.string.preferences_notification_interval_label), timeOut) +
						String.format(getResources().getString(R.string.preferences_notification_count_label), numberOfNotification)
						+ getResources().getString(R.string.preferences_tap_to_change));

				settings.putInt(
						"NOTIFICATIONINTERVAL",
						timeOut);
				settings.putInt("NumberOfNotification",
						numberOfNotification);


				//if notification is checked then it really do action


				if (notificationCheckBox != null && notificationCheckBox.isChecked()) {
					// Both the interval and the count must be positive to restart the alarm. For
					// example, interval 15 with count 0 only cancels it.
					if (settings.getInt("NOTIFICATIONINTERVAL") > 0 &&
							settings.getInt("NumberOfNotification") > 0) {

						Log.e("Preferences", "NOTIFICATION INTERVAL is checked so executing NotificationReceiver");

						new NotificationCanceller().cancel();
						new NotificationReceiver().startAlarm();

					} else {
						Log.e("Preferences", "NOTIFICATION INTERVAL is checked but <= 0 so  canceling NotificationReceiver");
						new NotificationCanceller().cancel();
					}
				}


				String result = EliteConnect.getInstance().getContext().getResources().getString(R.string.notification_settings_saved);
				Toast toast = Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG);
				toast.show();
				EliteSession.eLog.debug("Preferences", "Notification will be applicable only if value is > 0 &  checkbox is checked");


			}
			if (requestCode == 101) {

				// The picked number is kept in the field so onServerResponse can save it.
				msisdn = data.getStringExtra("msisdn");

				// The request body combines the stored SecretKey, a fixed operating system, the
				// picked number, and the stored imei, imsi and userIdentity. It is posted to the
				// monetization host's updateSubscriberMobileNumber with page id 16, so the reply
				// lands in onServerResponse.
				try {

					AppUtils.showProgressDialog(this, progressDialog, getResources().getString(R.string.alert_header_loading),
							getResources().getString(R.string.general_msg_wait));

					JSONObject jsonObject = new JSONObject();

					jsonObject.put("SecretKey", AppConfig.getInstance().getPreferenceStore().getString("SecretKey"));
					jsonObject.put("operatingSystem", "ANDROID");
					jsonObject.put("msisdn", msisdn);
					jsonObject.put("imei", settings.getString("imei"));
					jsonObject.put("imsi", settings.getString("imsi"));
					jsonObject.put("userIdentity", settings.getString("userIdentity"));

					new ServerRequestTask(Preferences.this, 16)
							.execute(new String[]{jsonObject.toString(), AppConfig.getServerConfig().getSERVERHOSTMONETIZATION() + "updateSubscriberMobileNumber"});

				} catch (Exception e) {
					// If building or starting the request fails, the number is still saved and the
					// generic error is shown, matching the reply-side failures.
					settings.putString("msisdn", msisdn);
					Toast.makeText(Preferences.this, getResources().getString(R.string.general_error), Toast.LENGTH_LONG)
							.show();
					e.printStackTrace();
				}
			}

		}
	}

	private CheckBox wifiCheckBox;
	private TextView statusText;
	private CheckBox autoStartCheckBox;
	private TextView wifiScanIntervalText;
	/**
	 * Starts as null until onCreate binds it; onActivityResult tests for null before reading it.
	 */
	private CheckBox wifiScanCheckBox = null;

	//Signal Assistance
	private CheckBox signalAssistanceCheckBox;
	private RelativeLayout layoutContainer;
	private TextView signalLevelText;

	//better threshold
	private CheckBox betterThresholdCheckBox;
	private TextView batteryText;

	//Data usage timeout
	private CheckBox dataUsageTimeoutCheckBox;
	private TextView dataUsageText;

	//wifi notification
	private TextView notificationText;
	private CheckBox notificationCheckBox = null;

	private Button actionButton;
	private Button sendButton;
	/**
	 * Created in onCreate and shared by both server callbacks and by listeners through
	 * getProgressDialog.
	 */
	private ProgressDialog progressDialog;
	private AppDatabase db;
	/**
	 * Set by the request-code 101 branch and read when the page-16 reply arrives, so it links
	 * request and reply.
	 */
	private String msisdn;

	/**
	 * Taken from the AppConfig singleton at construction; every key read or written on this screen
	 * goes through it.
	 */
	private PreferenceStore settings = AppConfig.getInstance().getPreferenceStore();


	/**
	 * Nothing shown ever sets it to true, so onStop finishes the activity each time.
	 */
	private boolean keepOpen = false;

	/**
	 * Static accessors for the listeners of this screen.
	 */
	public static PreferenceStore getSettings(Preferences preferences) {
		return preferences.settings;
	}

	public static boolean isNetworkConnected(Preferences preferences) {
		return preferences.hasActiveNetwork();
	}

	public static ProgressDialog getProgressDialog(Preferences preferences) {
		return preferences.progressDialog;
	}

	public static WifiManager getWifiManager(Preferences preferences) {
		return preferences.sharedWifiManager;
	}

	public static TextView getStatusText(Preferences preferences) {
		return preferences.statusText;
	}

	/**
	 * Hands a newly entered mobile number to the request-code 101 path of onActivityResult.
	 */
	public static void submitMsisdn(Preferences preferences, String msisdn) {
		// Builds an Intent carrying only the msisdn extra and passes it through onActivityResult
		// as a successful request 101, so the full update request runs as if an editor had
		// returned it.
		preferences.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("msisdn", msisdn));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_preferences);
		super.onCreate(savedInstanceState);

		// One dialog per created activity, reused by every show and hide call below.
		progressDialog = new ProgressDialog(Preferences.this);


		TextView header = findViewById(R.id.titlebar_title_label);
		header.setText(getResources().getString(R.string.preferences_title));

		wifiCheckBox = findViewById(R.id.preferences_wifi_checkbox);
		// The checkbox reflects the real radio state rather than a stored setting, and the status
		// text follows it.
		wifiCheckBox.setChecked(sharedWifiManager.isWifiEnabled());

		statusText = findViewById(R.id.preferences_wifi_status);
		if (wifiCheckBox.isChecked()) {
			statusText.setText(getResources().getString(R.string.preferences_wifi_on));
		} else {
			statusText.setText(getResources().getString(R.string.preferences_wifi_off));

		}

		// Each listener receives this activity and works through the static accessors above
		// instead of holding its own state.
		WifiCheckListener wifiCheckListener = new WifiCheckListener(this);
		wifiCheckBox.setOnClickListener(wifiCheckListener);

		autoStartCheckBox = findViewById(R.id.preferences_autostart_checkbox);
		autoStartCheckBox.setChecked(settings
				.getBoolean("AUTOSTART"));

		AutostartCheckListener autostartCheckListener = new AutostartCheckListener(this);
		autoStartCheckBox.setOnClickListener(autostartCheckListener);

		RelativeLayout wifiScanIntervalContainer = findViewById(R.id.preferences_scan_row);
		WifiScanIntervalLauncher wifiScanIntervalLauncher = new WifiScanIntervalLauncher(this);

		wifiScanIntervalContainer.setOnClickListener(wifiScanIntervalLauncher);

		wifiScanIntervalText = findViewById(R.id.preferences_scan_label);
		// The label reads WIFISCANINTERVAL, the same key the request-code 20 branch writes, so a
		// reopened screen shows the last saved interval.
		wifiScanIntervalText.setText(String.format(getResources().getString(R.string.preferences_scan_interval_label),
				settings.getInt("WIFISCANINTERVAL")) + " " + getResources().getString(R.string.preferences_tap_to_change));


		wifiScanCheckBox = findViewById(R.id.preferences_scan_checkbox);

		// The checked state comes from isCheckedWifiScanInterval, a key separate from the interval
		// value itself.
		if (settings.getBoolean("isCheckedWifiScanInterval")) {
			wifiScanCheckBox.setChecked(true);
		} else {
			wifiScanCheckBox.setChecked(false);
		}

		WifiScanCheckListener wifiScanCheckListener = new WifiScanCheckListener(this);
		wifiScanCheckBox.setOnClickListener(wifiScanCheckListener);

		//Signal assistance

		signalAssistanceCheckBox = findViewById(R.id.preferences_signal_checkbox);
		signalAssistanceCheckBox.setChecked(settings.getBoolean("ISSIGNALASSISTANCE"));

		SignalAssistanceCheckListener signalAssistanceCheckListener = new SignalAssistanceCheckListener(this);
		signalAssistanceCheckBox.setOnClickListener(signalAssistanceCheckListener);

		layoutContainer = findViewById(R.id.preferences_signal_row);

		SignalAssistanceLauncher signalAssistanceLauncher = new SignalAssistanceLauncher(this);
		layoutContainer.setOnClickListener(signalAssistanceLauncher);

		signalLevelText = findViewById(R.id.preferences_signal_label);
		signalLevelText.setText(String.format(getResources().getString(R.string.preferences_signal_label),
				settings.getInt("REQUIREDSIGNALLEVEL")) + " " + getResources().getString(R.string.preferences_tap_to_change));

		//Better Threshold
		betterThresholdCheckBox = findViewById(R.id.preferences_battery_checkbox);
		betterThresholdCheckBox.setChecked(settings.getBoolean("ISBETTERYTHRESHOLDENABLE"));

		BatteryThresholdCheckListener betteryThresholdCheckListener = new BatteryThresholdCheckListener(this);
		betterThresholdCheckBox.setOnClickListener(betteryThresholdCheckListener);

		RelativeLayout batteryLayout = findViewById(R.id.preferences_battery_row);
		BatteryThresholdLauncher batteryThresholdLauncher = new BatteryThresholdLauncher(this);
		batteryLayout.setOnClickListener(batteryThresholdLauncher);

		batteryText = findViewById(R.id.preferences_battery_label);
		batteryText.setText(String.format(getResources().getString(R.string.preferences_battery_label),
				settings.getInt("PROGRESS_BATTERY")) + " %. " + getResources().getString(R.string.preferences_tap_to_change));

		//Data usage timeout
		dataUsageTimeoutCheckBox = findViewById(R.id.preferences_data_usage_checkbox);
		dataUsageTimeoutCheckBox.setChecked(settings
				.getBoolean("ISDATAUSAGETIMEOUT"));

		DataUsageTimeoutCheckListener dataUsageTimeoutCheckListener = new DataUsageTimeoutCheckListener(this);
		dataUsageTimeoutCheckBox.setOnClickListener(dataUsageTimeoutCheckListener);

		RelativeLayout dataUsageLayout = findViewById(R.id.preferences_data_usage_row);
		DataUsageTimeoutLauncher dataUsageTimeoutLauncher = new DataUsageTimeoutLauncher(this);
		dataUsageLayout.setOnClickListener(dataUsageTimeoutLauncher);

		dataUsageText = findViewById(R.id.preferences_data_usage_label);
		dataUsageText.setText(String.format(getResources().getString(R.string.preferences_data_usage_label),
				settings.getInt("DATAUSAGETIMEOUT")) + " " + getResources().getString(R.string.preferences_tap_to_change));


		// Notification INTERVAL
		RelativeLayout notificationContainer = findViewById(R.id.preferences_notification_row);
		NotificationLauncher notificationLauncher = new NotificationLauncher(this);

		notificationContainer.setOnClickListener(notificationLauncher);

		notificationText = findViewById(R.id.preferences_notification_label);
		// The label joins the interval and the count from the two keys that the request-code 60
		// branch writes.
		notificationText.setText(String.format(getResources().getString(R.string.preferences_notification_interval_label),
				settings.getInt("NOTIFICATIONINTERVAL"))
				+ String.format(getResources().getString(R.string.preferences_notification_count_label), settings.getInt("NumberOfNotification"))
				+ " " + getResources().getString(R.string.preferences_tap_to_change));


		notificationCheckBox = findViewById(R.id.preferences_notification_checkbox);

		if (settings.getBoolean("isCheckedWifiNotification")) {
			notificationCheckBox.setChecked(true);
		} else {
			notificationCheckBox.setChecked(false);
		}

		NotificationCheckListener notificationCheckListener = new NotificationCheckListener(this);
		notificationCheckBox.setOnClickListener(notificationCheckListener);


		actionButton = findViewById(R.id.preferences_mobile_number_button);

		// This button leads toward the mobile-number update, whose result comes back through
		// request 101 or submitMsisdn.
		actionButton.setOnClickListener(new ActionButtonListener(Preferences.this));

		sendButton = findViewById(R.id.preferences_sync_button);

		sendButton.setOnClickListener(new PreferencesLocationSyncListener(Preferences.this));

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Because the activity finishes each time it stops, the next visit runs onCreate again and
		// reloads every label from settings.
		if (!keepOpen)
			finish();
	}


}
