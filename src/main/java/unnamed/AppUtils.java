/*
 * Static helpers that lean on two shared sources: the PreferenceStore from AppConfig and
 * EliteConnect's application context. Config lookups check saved settings first and fall back to
 * config.properties in the assets, which is read once and cached. Database helpers bracket their
 * work with AppDatabase.open() and close() in try/finally, so the connection stays open across
 * each delete-then-insert pair. The public static fields hold process-wide state (position,
 * geocode replies, the running location service, the hotspot list) that screens and services read
 * and write directly.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.elitecorelib.core.EliteSession;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.plus.model.people.Person;
import com.welnolio.easyconnect.EliteConnect;
import com.welnolio.easyconnect.database.pojo.PojoLocation;
import com.welnolio.easyconnect.database.pojo.PojoProfile;
import com.welnolio.easyconnect.database.pojo.PojoSubscriberData;
import com.welnolio.easyconnect.database.pojo.PojoWiFiConnections;
import com.welnolio.easyconnect.database.pojo.PojoWiFiProfiles;
import com.welnolio.easyconnect.location.BackgroundLocationService;
import com.welnolio.easyconnect.task.receiver.ANDSFPullPolicyReceiver;
import com.welnolio.wifi.pojo.PojoConnection;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Static helpers shared by the screens, services and receivers: the app config, progress and
 * message dialogs, the running notification, the device's position, subscriber fill-ins, saving
 * server replies, push message text, and usage figures.
 */
public class AppUtils
{
	private static final String TAG = "AppUtils";
	/** The bundled app config (src/main/assets). */
	public static final String CONFIG_ASSET = "config.properties";
	/**
	 * Notification channel id that showNotification uses on Android 8 and later.
	 */
	private static final String CHANNEL_ID = "eliteconnect_running";
	/** Parts of one push message are separated by this. */
	public static final String MESSAGE_SEPARATOR = "|";
	/** A push payload that carries its text after this marker hands on only that text. */
	public static final String MESSAGE_MARKER = "message=";

	/**
	 * Cached after the first read that had a context; null until then.
	 */
	private static Properties bundledConfig;
	/**
	 * Guarded by its own lock in putResource, since HashMap is not thread-safe.
	 */
	private static final Map<String, Integer> resources = new HashMap<String, Integer>();

	/** The device's last known position (set through setCurrentLocation); null until one is known. */
	public static LatLng location;
	public static LatLng currentLocation;
	public static LatLng currentLatLng;
	/** The raw geocode reply for the position, as the registration screens fetch it. */
	public static String address;
	public static String currentAddress;
	/** The location service while it runs (it sets and clears this). */
	public static Service runningLocationService;
	/** When true, a lost connection is not waited for. */
	public static boolean ignoreLostConnection;
	/** The hotspot locations, as last loaded from the database. */
	public static ArrayList<PojoLocation> locations = new ArrayList<PojoLocation>();

	private static PreferenceStore prefs()
	{
		return AppConfig.getInstance().getPreferences();
	}

	private static Context context()
	{
		return EliteConnect.getInstance().getContext();
	}

	// ---- position ----

	public static void setCurrentLocation(LatLng position)
	{
		// Keeps location, currentLocation and currentLatLng equal, whichever one a reader uses.
		location = position;
		currentLocation = position;
		currentLatLng = position;
	}

	// ---- app config ----

	private static synchronized Properties bundled()
	{
		if (bundledConfig == null)
		{
			Properties p = new Properties();
			Context context = context();
			// Without a context the empty Properties is returned uncached, so a later call tries
			// the asset again.
			if (context != null)
			{
				try
				{
					InputStream in = context.getAssets().open(CONFIG_ASSET);
					try
					{
						p.load(in);
					}
					finally
					{
						in.close();
					}
				}
				catch (Exception e)
				{
					// A missing or unreadable asset is only logged; the possibly empty properties
					// are still cached, so the read is not retried.
					EliteSession.eLog.error(TAG, "App config not readable: " + e.getMessage());
				}
				bundledConfig = p;
			}
			else
			{
				return p;
			}
		}
		return bundledConfig;
	}

	/**
	 * A config value: the one saved from the server's configuration (saveConfig) or by
	 * loadLocalConfiguration, else the bundled one; null when neither has the key.
	 */
	public static String getConfigValue(String key)
	{
		if (key == null)
			return null;
		// Saved settings win over the bundled file, and the context check keeps the store
		// untouched before EliteConnect has one. Saved values come back as stored, bundled ones
		// trimmed.
		if (context() != null && prefs().contains(key))
			return prefs().getString(key);
		String value = bundled().getProperty(key);
		return value == null ? null : value.trim();
	}

	public static String getPreference(String key)
	{
		return getConfigValue(key);
	}

	public static String getConfig(String key)
	{
		return getConfigValue(key);
	}

	public static String getSetting(String key)
	{
		return getConfigValue(key);
	}

	public static String getString(String key)
	{
		return getConfigValue(key);
	}

	public static String getProperty(String key)
	{
		return getConfigValue(key);
	}

	public static String getStringSetting(String key)
	{
		return getConfigValue(key);
	}

	public static String getValue(String key)
	{
		return getConfigValue(key);
	}

	/** Copies the bundled config into the settings, keeping values already saved there. */
	public static void loadLocalConfiguration()
	{
		Properties p = bundled();
		PreferenceStore store = prefs();
		for (String key : p.stringPropertyNames())
		{
			// Existing keys are kept, so a value saved by saveConfig is never overwritten by the
			// bundled default.
			if (!store.contains(key))
				store.putString(key, p.getProperty(key).trim());
		}
	}

	/** Saves each configuration value of the server's reply where the settings and config readers see it. */
	public static void saveConfig(Map<String, ?> config)
	{
		if (config == null)
			return;
		PreferenceStore store = prefs();
		for (Map.Entry<String, ?> e : config.entrySet())
		{
			// Null keys and values are skipped; the rest overwrite any saved value as their
			// String.valueOf text, so 5 is saved as "5".
			if (e.getKey() != null && e.getValue() != null)
				store.putString(e.getKey(), String.valueOf(e.getValue()));
		}
	}

	public static void saveConfigParameters(Map<String, ?> config)
	{
		saveConfig(config);
	}

	/** The ANDSF policy server's address from the config, or null when it is missing or not a URL. */
	public static String getAndsfServerUrl(Context context)
	{
		String url = getConfigValue("andsf_server_url");
		if (url == null || url.length() == 0)
			return null;
		try
		{
			String protocol = new URL(url).getProtocol();
			return "http".equals(protocol) || "https".equals(protocol) ? url : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	// ---- resources ----

	/** Registers a named drawable id for the library. */
	public static void putResource(String name, int resourceId)
	{
		synchronized (resources)
		{
			resources.put(name, resourceId);
		}
	}

	public static void cacheDrawable(String name, int resourceId)
	{
		putResource(name, resourceId);
	}

	public static void putDrawable(String name, int resourceId)
	{
		putResource(name, resourceId);
	}

	// ---- dialogs ----

	public static void showProgressDialog(Context context, ProgressDialog dialog, String title, String message)
	{
		if (dialog == null)
			return;
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		// Not shown again while already showing, nor on a finishing activity, where adding a
		// window would fail.
		if (!dialog.isShowing() && !(context instanceof Activity && ((Activity) context).isFinishing()))
			dialog.show();
	}

	public static void showProgress(Activity activity, ProgressDialog dialog, String title, String message)
	{
		showProgressDialog(activity, dialog, title, message);
	}

	/** Shows the dialog with the message (the title is kept). */
	public static void showDialog(String message, ProgressDialog dialog)
	{
		if (dialog == null)
			return;
		dialog.setMessage(message);
		if (!dialog.isShowing())
			dialog.show();
	}

	public static void dismissDialog(ProgressDialog dialog)
	{
		try
		{
			// Exceptions, such as from a dialog whose window is already gone, are logged rather
			// than thrown.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		}
		catch (Exception e)
		{
			EliteSession.eLog.error(TAG, "dismiss: " + e.getMessage());
		}
	}

	public static void dismissProgress(ProgressDialog dialog)
	{
		dismissDialog(dialog);
	}

	public static void hideProgressDialog(ProgressDialog dialog)
	{
		dismissDialog(dialog);
	}

	/** Ends the progress dialog, if one shows, and shows the message with an OK button. */
	public static void showMessageDialog(Context context, ProgressDialog dialog, String message, String title)
	{
		dismissDialog(dialog);
		// A finishing activity gets no new dialog, though the progress dialog is still dismissed.
		if (context instanceof Activity && ((Activity) context).isFinishing())
			return;
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface d, int which)
					{
						d.dismiss();
					}
				}).show();
	}

	// ---- notifications ----

	/** An ongoing notification that opens the app when tapped. */
	public static void showNotification(Context context, String title, String text, int id)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A saved drawable id; 0, meaning none saved, falls back to the application icon.
		int icon = prefs().getInt("Notification_logo");
		if (icon == 0)
			icon = context.getApplicationInfo().icon;
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Creating a channel whose id already exists does not add a second one, so this runs
			// on every call.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		}
		else
		{
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(icon).setContentTitle(title).setContentText(text).setOngoing(true);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null)
			builder.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_IMMUTABLE));
		manager.notify(id, builder.build());
	}

	public static void cancelNotification(Context context, int id)
	{
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	// ---- registration ----

	/** Adds the device's fields (push id, IMEI, IMSI, number, OS) to the subscriber. */
	public static PojoSubscriberData prepareSubscriber(PojoSubscriberData subscriber)
	{
		if (subscriber == null)
			subscriber = new PojoSubscriberData();
		PreferenceStore store = prefs();
		subscriber.setDeviceId(store.getString("deviceId"));
		subscriber.setImei(store.getString("imei"));
		subscriber.setImsi(store.getString("imsi"));
		// Only a non-empty saved number replaces the subscriber's msisdn; the other device fields
		// are always overwritten.
		if (store.getString("msisdn").length() > 0)
			subscriber.setMsisdn(store.getString("msisdn"));
		subscriber.setOperatingSystem("ANDROID");
		return subscriber;
	}

	public static PojoSubscriberData prepareSubscriberData(PojoSubscriberData subscriber)
	{
		return prepareSubscriber(subscriber);
	}

	public static void saveSubscriberData(PojoSubscriberData subscriber)
	{
		prepareSubscriber(subscriber);
	}

	/** Fills the subscriber as prepareSubscriber does and answers its JSON. */
	public static String buildProfileData(PojoSubscriberData subscriber)
	{
		// The subscriber passed in is filled as well as serialised, with a fresh JsonMapper per
		// call.
		return new JsonMapper().toJson(prepareSubscriber(subscriber));
	}

	private static Timestamp date(String text, String pattern)
	{
		if (text == null || text.length() == 0)
			return null;
		try
		{
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			// Strict parsing: "2020-02-30" is rejected and gives null, as does any text not in the
			// pattern.
			format.setLenient(false);
			return new Timestamp(format.parse(text).getTime());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static String gender(String text)
	{
		if (text == null || text.length() == 0)
			return text;
		// Example: "MALE" or "male" becomes "Male"; null and "" are returned as they are.
		return text.substring(0, 1).toUpperCase(Locale.US) + text.substring(1).toLowerCase(Locale.US);
	}

	/** Fills the subscriber from the signed-in Google account (EliteConnect's person and user name). */
	public static PojoSubscriberData finalizeSubscriber(PojoSubscriberData subscriber)
	{
		if (subscriber == null)
			subscriber = new PojoSubscriberData();
		Person person = EliteConnect.getInstance().getPerson();
		String account = EliteConnect.getInstance().getUserName();
		if (person != null)
		{
			if (person.getName() != null)
			{
				subscriber.setFirstName(person.getName().getGivenName());
				subscriber.setLastName(person.getName().getFamilyName());
			}
			// Any other gender leaves the subscriber's gender unchanged.
			if (person.getGender() == Person.Gender.MALE)
				subscriber.setGender("Male");
			else if (person.getGender() == Person.Gender.FEMALE)
				subscriber.setGender("Female");
			subscriber.setBirthDate(date(person.getBirthday(), "yyyy-MM-dd"));
			// the drawer shows the profile's name and picture (BaseActivity)
			prefs().putString("fbgoogleName", person.getDisplayName());
			if (person.getImage() != null && person.getImage().getUrl() != null)
				prefs().putString("imageURL", person.getImage().getUrl());
		}
		if (account != null)
		{
			// The account name serves as both user name and email.
			subscriber.setUserName(account);
			subscriber.setEmail(account);
		}
		return subscriber;
	}

	/** Fills the subscriber from the Facebook profile JSON kept in EliteConnect's config. */
	public static PojoSubscriberData parseSubscriberData(PojoSubscriberData subscriber) throws JSONException
	{
		if (subscriber == null)
			subscriber = new PojoSubscriberData();
		JSONObject user = EliteConnect.getInstance().getConfig();
		if (user == null)
			return subscriber;
		String name = user.optString("name", "").trim();
		// Splits at the last space: "Ann Marie Smith" gives first "Ann Marie", last "Smith"; a
		// single word leaves the last name empty. After trimming, a space cannot sit at index 0.
		int space = name.lastIndexOf(' ');
		subscriber.setFirstName(space > 0 ? name.substring(0, space) : name);
		subscriber.setLastName(space > 0 ? name.substring(space + 1) : "");
		prefs().putString("fbgoogleName", name);
		String email = user.optString("email", null);
		subscriber.setEmail(email);
		// Without an email the id becomes the user name; getString throws JSONException when id is
		// missing too.
		subscriber.setUserName(email != null ? email : user.getString("id"));
		subscriber.setGender(gender(user.optString("gender", null)));
		subscriber.setBirthDate(date(user.optString("birthday", null), "MM/dd/yyyy"));
		return subscriber;
	}

	/** Ends the registration's session state: the geocode replies and the social profile JSON. */
	public static void resetSession()
	{
		address = null;
		currentAddress = null;
		EliteConnect.getInstance().setConfig(null);
	}

	public static void onRegistrationFinished()
	{
		resetSession();
	}

	/** Starts the location service unless it runs already. */
	public static void refreshRegistration(Context context)
	{
		// The service sets this field while it runs, so a second call does not start it twice.
		if (runningLocationService != null)
			return;
		// Cleared before starting so a stop request from an earlier run does not carry over to the
		// new one.
		BackgroundLocationService.stopRequested = false;
		context.startService(new Intent(context, BackgroundLocationService.class));
	}

	// ---- Wi-Fi profiles from the server ----

	/** Stores the server's Wi-Fi profile for this device and makes it the active profile. */
	public static void saveWifiProfile(PojoWiFiProfiles wifiProfile)
	{
		String name = wifiProfile.getAndroidSettingName();
		if (name == null)
			return;
		AppDatabase db = AppDatabase.getInstance();
		// open() keeps the database open across the delete and insert below; the finally close()
		// balances it even when one of them throws.
		db.open();
		try
		{
			// Removes earlier profile rows with this name so the insert replaces them; other
			// profiles keep their active flag.
			db.updateRow("profile", new String[] { "name" }, new String[] { name });
			PojoProfile profile = new PojoProfile();
			profile.setName(name);
			profile.setDefault(false);
			profile.setActive(true);
			db.insertProfile(profile);
		}
		finally
		{
			db.close();
		}
		// Saved only after the database work, so a failure there leaves the previous
		// ACTIVEPROFILE.
		prefs().putString("ACTIVEPROFILE", name);
	}

	/** Stores the profile's networks as its connections. */
	public static void saveWifiSetting(String profileName, List<PojoWiFiConnections> networks)
	{
		if (networks == null)
			return;
		AppDatabase db = AppDatabase.getInstance();
		db.open();
		try
		{
			for (PojoWiFiConnections network : networks)
			{
				// Entries without an SSID are skipped; each kept one replaces every stored
				// connection with that SSID, whatever profile it was in.
				if (network == null || network.getSsidName() == null)
					continue;
				db.updateRow("connection", new String[] { "ssid" }, new String[] { network.getSsidName() });
				PojoConnection connection = new PojoConnection();
				connection.setSsid(network.getSsidName());
				connection.setActive(true);
				db.insertConnection(connection, profileName);
			}
		}
		finally
		{
			db.close();
		}
	}

	public static void saveWifiConnections(String profileName, List<PojoWiFiConnections> networks)
	{
		saveWifiSetting(profileName, networks);
	}

	// ---- locations and policy ----

	/** Loads the hotspot locations from the database into locations. */
	public static void reloadLocations()
	{
		AppDatabase db = AppDatabase.getInstance();
		db.open();
		try
		{
			// Assigns a new list rather than filling the old one, so code holding the previous
			// list keeps its old contents.
			locations = db.getLocations();
		}
		finally
		{
			db.close();
		}
	}

	public static void refreshLocations()
	{
		reloadLocations();
	}

	/** Asks the ANDSF receiver to pull the network policy. */
	public static void pullPolicy(Context context)
	{
		// An explicit intent naming the receiver class, so only that receiver gets the broadcast.
		context.sendBroadcast(new Intent(context, ANDSFPullPolicyReceiver.class));
	}

	// ---- push message text ----

	/** The user text of a push payload: what follows MESSAGE_MARKER, or the whole payload. */
	public static String extractMessage(String payload)
	{
		if (payload == null)
			return null;
		int at = payload.indexOf(MESSAGE_MARKER);
		// Only the first marker counts: "id=7&message=Hi" gives "Hi", and a payload without the
		// marker is returned whole.
		return at >= 0 ? payload.substring(at + MESSAGE_MARKER.length()) : payload;
	}

	/** URL-decodes (UTF-8) the text; text that does not decode is answered as it is. */
	public static String decodeMessage(String text)
	{
		if (text == null)
			return null;
		try
		{
			// Example: "Hello%20there+all" becomes "Hello there all"; a broken escape such as "%2"
			// throws, and the text is then returned undecoded.
			return URLDecoder.decode(text, "UTF-8");
		}
		catch (Exception e)
		{
			return text;
		}
	}

	/** The parts of a message separated by MESSAGE_SEPARATOR, trimmed, without empty ones. */
	public static List<String> splitMessages(String text)
	{
		List<String> parts = new ArrayList<String>();
		if (text == null)
			return parts;
		// Quoted because | alone is regex alternation. Example: "a| |b|" gives ["a", "b"].
		for (String part : text.split(java.util.regex.Pattern.quote(MESSAGE_SEPARATOR)))
		{
			if (part.trim().length() > 0)
				parts.add(part.trim());
		}
		return parts;
	}

	public static List<String> splitMessage(String text)
	{
		return splitMessages(text);
	}

	// ---- hotspot session ----

	/** Forgets the hotspot login session's gateway replies. */
	public static void clear()
	{
		// replies is null-checked first; open is cleared directly.
		if (WisprSession.replies != null)
			WisprSession.replies.clear();
		WisprSession.open.clear();
	}

	public static void sleepSeconds(int seconds)
	{
		try
		{
			// The long factor 1000L keeps large second counts from overflowing int.
			Thread.sleep(seconds * 1000L);
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag so the caller can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}

	// ---- device and usage figures ----

	public static boolean isWifiEnabled()
	{
		WifiManager wifi = EliteConnect.getInstance().getWifiManager();
		// Gives false when EliteConnect has no WifiManager.
		return wifi != null && wifi.isWifiEnabled();
	}

	/** The mobile network operator's name, "None" when there is none. */
	public static String getOperatorName()
	{
		Context context = context();
		TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		// A null or blank name, or a missing context or telephony service, all give "None".
		return name == null || name.trim().length() == 0 ? "None" : name;
	}

	public static String getNetworkName()
	{
		return getOperatorName();
	}

	public static String getAppVersion(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			// Any failure to look up the package gives an empty string.
			return "";
		}
	}

	/** Bytes to kilobits. */
	public static long toKilobits(long bytes)
	{
		// Multiplies before dividing so less is lost to truncation: 1500 bytes gives 12000 / 1000
		// = 12, while 100 bytes gives 0.
		return bytes * 8 / 1000;
	}

	/** A used time in milliseconds as HH:MM:SS. */
	public static String formatDuration(long millis)
	{
		long seconds = Math.max(0, millis / 1000);
		// Example: 3725000 ms is 3725 s, shown as "01:02:05"; negative input shows "00:00:00", and
		// hours do not wrap, so 100 hours shows "100:00:00".
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	public static String formatTime(long millis)
	{
		return formatDuration(millis);
	}

	/** A data amount in kilobytes, as shown before " kb". */
	public static String formatData(long kilobytes)
	{
		return String.valueOf(kilobytes);
	}
}
