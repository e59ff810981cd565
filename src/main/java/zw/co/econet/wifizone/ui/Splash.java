/*
 * Shows the splash layout and, once it may run, seeds the shared preference store and the AppUtils
 * resource registry with fixed configuration, then starts SplashThread. Below API 23 that setup
 * runs straight from onCreate. From API 23 on, onResume checks four runtime permissions and either
 * runs initializeApp itself or asks for them, and the answer is handled in
 * onRequestPermissionsResult, which runs initializeApp on a full grant. The two flags
 * permissionsGranted and permissionsRequested keep the setup to one run and the prompt to one
 * request per instance. Static accessors that take the instance let code outside the class read
 * its private state.
 */
package zw.co.econet.wifizone.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.Toast;

import com.welnolio.easyconnect.EliteConnect;
import com.welnolio.easyconnect.location.BackgroundLocationService;
import com.welnolio.easyconnect.services.SyncDataService;
import com.elitecorelib.core.EliteSession;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppDatabase;
import unnamed.AppUtils;
import unnamed.AppConfig;
import unnamed.PreferenceStore;
import unnamed.SplashThread;
import unnamed.PermissionHelper;
import zw.co.econet.wifizone.R;

/**
 * Displays Splash screen of Application
 */
public class Splash extends Activity {

	private final String tag = "Splash";
	/**
	 * Specifies application setting store
	 */
	private PreferenceStore settings = AppConfig.getInstance().getPreferenceStore();

	/**
	 * Splash screen delay
	 */
	private int splashDelay = 3000;

	/**
	 * Written only by initializeApp when the telephony manager yields a device id, so it keeps the
	 * int default 0 in stand-alone mode, with no device id, or before setup has run.
	 */
	private int registrationStatus;

	/**
	 * Holds the isStandAloneApp config value; "true" in any letter case skips the telephony, sync
	 * and GCM steps.
	 */
	private String standAloneValue;
	/**
	 * Set before initializeApp on both permission paths, so onResume cannot run the setup a second
	 * time.
	 */
	private boolean permissionsGranted;
	/**
	 * Ensures the permission request is sent at most once for this activity instance.
	 */
	private boolean permissionsRequested;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		// Below API 23 permissions are granted at install, so setup runs here; from 23 on it waits
		// for onResume or the permission result.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			initializeApp();

		}
	}

	/**
	 * Preferences and resource ids are written first, device-dependent steps follow, and
	 * SplashThread is started last on every path.
	 */
	private void initializeApp() {
		EliteSession.eLog.debug(tag, "Splash screen loaded");
		// These keys are rewritten on each launch, replacing whatever values were stored before.
		settings.putString("RealmEapttls", "#wifi-realm.example");
		settings.putString("hotspot_search_Mechanisam", "Local");
		settings.putString("MENU_TITLE_PREF", getResources().getString(R.string.application_name));

		settings.putString("GOOGLE_SENDER_ID", getResources().getString(R.string.GoogleSenderId));
		settings.putString("GOOGLE_SENDER_ID", getResources().getString(R.string.GoogleSenderId));

		settings.putString("out_range_message", getResources().getString(R.string.out_of_Zone_message));
		settings.putString("DashboardActivityName", "zw.co.econet.wifizone.ui.Dashboard");
		settings.putString("SplashActivityName", "zw.co.econet.wifizone.ui.Splash");
		settings.putString("PopupAskForConnectionActivityName", "zw.co.econet.wifizone.ui.PopupAskForConnection");

		// AppUtils.putResource pairs a string key with a drawable or mipmap id.
		AppUtils.putResource("progressbg1", R.drawable.progressbg1);
		AppUtils.putResource("loader", R.drawable.loader);

		AppUtils.putResource("logo", R.mipmap.logo);
		// The logo id goes both into the AppUtils registry and into preferences as an int.
		settings.putInt("logo", R.mipmap.logo);
		settings.putInt("Notification_logo", R.mipmap.notification_logo);

		// Two sets of five drawables are registered, under the keys l0 to l4 and ul0 to ul4.
		AppUtils.putResource("l0", R.drawable.l0);
		AppUtils.putResource("l1", R.drawable.l1);
		AppUtils.putResource("l2", R.drawable.l2);
		AppUtils.putResource("l3", R.drawable.l3);
		AppUtils.putResource("l4", R.drawable.l4);

		AppUtils.putResource("ul0", R.drawable.ul0);
		AppUtils.putResource("ul1", R.drawable.ul1);
		AppUtils.putResource("ul2", R.drawable.ul2);
		AppUtils.putResource("ul3", R.drawable.ul3);
		AppUtils.putResource("ul4", R.drawable.ul4);
		settings.putString("loggerMode", "DEVELOPMENT_MODE");

		standAloneValue = AppUtils.getConfigValue("isStandAloneApp");
		// compareToIgnoreCase returning 0 means equal ignoring case, so "TRUE" also matches; null
		// or any other value takes the else branch.
		if (standAloneValue != null && standAloneValue.compareToIgnoreCase("true") == 0) {
			EliteSession.eLog.debug(tag, "Stand alone app");
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId needs READ_PHONE_STATE, which the API 23+ path confirms before setup
			// runs; with a null id, imei, imsi and registrationStatus are left untouched.
			if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
				EliteSession.eLog.debug(tag, "Chekcing user is registered or not");

				settings.putString("imei", telephonyManager.getDeviceId());

				if (telephonyManager.getSubscriberId() != null) {
					settings.putString("imsi", telephonyManager.getSubscriberId());
					settings.putString("ELITEIMSI", telephonyManager.getSubscriberId());

				}

				// The database is opened only for this lookup by device id and closed straight
				// after.
				AppDatabase.getInstance().open();
				registrationStatus = AppDatabase.getInstance().getRegistrationStatus(telephonyManager.getDeviceId());
				AppDatabase.getInstance().close();
			}

			// On a first-time sync VERSION_ALREADYUPDATED is set true before the local config
			// loads, so the GCM block below is skipped on this run.
			if (settings.getBoolean("is_firsttime_sync")) {
				EliteSession.eLog.debug(tag, " Loading configuration from local and starting service to sync data first time");
				settings.putBoolean("VERSION_ALREADYUPDATED", true);
				AppUtils.loadLocalConfiguration();
				startService(new Intent(this, SyncDataService.class));
			} else {
				try {
					// Integer minutes until the next sync, e.g. a stored time 600000 ms ahead
					// gives 600000 / 60000 = 10 min; an overdue time gives a negative number.
					EliteSession.eLog.debug(tag, " Next sync data call after " + (settings.getLong("next_syncIntervalTime") - System.currentTimeMillis()) / (1000 * 60) + " min");
					// The sync service starts only once the current time reaches the stored
					// next_syncIntervalTime; any exception here is logged and setup carries on to
					// SplashThread.
					if (System.currentTimeMillis() >= settings.getLong("next_syncIntervalTime")) {
						EliteSession.eLog.debug(tag, "Time interval exceed, Calling service to sync data");
						startService(new Intent(this, SyncDataService.class));
					}
				} catch (Exception e) {
					EliteSession.eLog.debug(tag, "Error while invoking Sync Data Service " + e.getMessage());
				}

			}

			// GCM registration needs both VERSION_ALREADYUPDATED false and need_deviceId_updated
			// true, and uses the sender id stored above.
			if (!settings.getBoolean("VERSION_ALREADYUPDATED")) {
				if (settings.getBoolean("need_deviceId_updated")) {
					GCMRegistrar.register(EliteConnect.getInstance().getContext(), settings.getString("GOOGLE_SENDER_ID"));
				}
			}

		}

		new SplashThread(this).start();
	}

	/**
	 * These static accessors return the current field values, so a read made before initializeApp
	 * sees the defaults.
	 */
	public static PreferenceStore getSettings(Splash splash) {
		return splash.settings;
	}

	public static int getSplashDelay(Splash splash) {
		return splash.splashDelay;
	}

	/**
	 * Clears the static BackgroundLocationService.stopRequested before the start request. The
	 * explicit component uses the EliteConnect context's package name. A null return from
	 * startService and any exception are only logged.
	 */
	private void startLocationService() {
		try {
			BackgroundLocationService.stopRequested = false;
			ComponentName comp = new ComponentName(EliteConnect.getInstance().getContext().getPackageName(), BackgroundLocationService.class.getName());
			ComponentName service = startService(new Intent().setComponent(comp));
			if (null == service) {
				EliteSession.eLog.debug(tag, "Could not start service " + comp.toString());
			}
		} catch (Exception e) {
			EliteSession.eLog.debug(tag, "Error while starting services");

		}
	}

	/**
	 * Static entry point to the private startLocationService.
	 */
	public static void startLocationServiceFor(Splash splash) {
		splash.startLocationService();
	}

	public static int getRegistrationStatus(Splash splash) {
		return splash.registrationStatus;
	}

	/**
	 * Back is consumed without calling super, so it does not close the splash.
	 */
	@Override
	public void onBackPressed() {
	}

	// Android M Permission check
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Code 1 is the request sent from onResume; any other code goes to the superclass.
		switch (requestCode) {
			case 1: {
				// The storage permissions are pre-seeded as granted, so they pass even when absent
				// from the result arrays. Location and phone state are pre-seeded as denied, so an
				// interrupted or cancelled request (empty arrays) counts as a denial.
				Map<String, Integer> perms = new HashMap<String, Integer>();
				perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_DENIED);
				perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
				// Each returned result overwrites its seed. E.g. with all granted except
				// ACCESS_COARSE_LOCATION, that entry becomes DENIED and the toast shows. A
				// GET_ACCOUNTS result also enters the map but is never checked.
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					permissionsGranted = true;
					EliteSession.eLog.debug(tag, "Permission Grandted");
					// The flag is already set, so the onResume that follows the prompt skips a
					// second setup.
					initializeApp();
				} else {
					// permission not granted show Toast
					Toast.makeText(this, "Wi-Fi Automation does not work, if you have denied this permission", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Hands this activity to EliteConnect on every resume.
		EliteConnect.getInstance().setActivity(this);
		// Permissions are rechecked on each resume. If all four are granted, the app initialises,
		// once: after a grant at the prompt it has already run.
		// If any is missing, request code 1 is sent once per screen, and its answer arrives in
		// onRequestPermissionsResult; the resume after a denial does not ask again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Each value from PermissionHelper.checkPermission is compared with
			// PackageManager.PERMISSION_GRANTED below.
			final int READ_EXTERNAL_STORAGE = PermissionHelper.checkPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
			final int WRITE_EXTERNAL_STORAGE = PermissionHelper.checkPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			final int ACCESS_COARSE_LOCATION = PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
			final int READ_PHONE_STATE = PermissionHelper.checkPermission(this, Manifest.permission.READ_PHONE_STATE);
			EliteSession.eLog.debug(tag, " Manifest.permission.READ_EXTERNAL_STORAGE " + READ_EXTERNAL_STORAGE);
			EliteSession.eLog.debug(tag, " Manifest.permission.WRITE_EXTERNAL_STORAGE " + WRITE_EXTERNAL_STORAGE);
			EliteSession.eLog.debug(tag, " Manifest.permission.ACCESS_COARSE_LOCATION " +

					ACCESS_COARSE_LOCATION);
			EliteSession.eLog.debug(tag, " Manifest.permission.READ_PHONE_STATE " + READ_PHONE_STATE);
			if (!permissionsGranted && READ_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED && WRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED
					&& ACCESS_COARSE_LOCATION == PackageManager.PERMISSION_GRANTED && READ_PHONE_STATE == PackageManager.PERMISSION_GRANTED) {

				permissionsGranted = true;
				initializeApp();
			}
			if (!permissionsRequested && (READ_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED || WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED
					|| ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED || READ_PHONE_STATE != PackageManager.PERMISSION_GRANTED)) {
				permissionsRequested = true;
				// GET_ACCOUNTS is requested too but is checked neither here nor in the result
				// handler, so denying it alone does not block setup.
				Splash.this.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS }, 1);
			}
		}
	}

}
