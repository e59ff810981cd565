// Stand-in for com.google.android.gcm.GCMRegistrar of the GCM client library (gcm.jar), which is
// not served. It also plays the device's push connection: registration ids and messages come from
// the push stand-in server whose URL the app's manifest names in the meta-data
// "com.google.android.gcm.SERVER_URL", and reach the app's GCMBaseIntentService subclass (the one
// its manifest declares) as the library's intents.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Lacks the library's isRegistered, onDestroy and registered-on-server methods.
 */
public final class GCMRegistrar
{
	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String EXTRA_SPECIAL_MESSAGE = "message_type";
	static final String VALUE_DELETED_MESSAGES = "deleted_messages";
	static final String EXTRA_TOTAL_DELETED = "total_deleted";
	static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	static final String SERVER_URL_META = "com.google.android.gcm.SERVER_URL";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_BACKOFF = "backoff_ms";
	private static final String PROPERTY_DEVICE = "device";
	private static final long DEFAULT_BACKOFF_MS = 3000;
	private static final long POLL_MS = 500;

	/** The push connection thread and the application it serves; a newer one makes older ones stop. */
	private static volatile Thread connection;
	private static volatile Context connected;

	private GCMRegistrar()
	{
	}

	public static void checkDevice(Context context)
	{
		// Checks only the API level, where the library also throws when the Google Services
		// Framework package is not installed.
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
	}

	/** Throws when the manifest lacks the INTERNET permission, the push server URL or a GCMBaseIntentService. */
	public static void checkManifest(Context context)
	{
		// The library instead requires the app's C2D_MESSAGE permission and a receiver guarded by
		// the c2dm SEND permission, and neither is checked here.
		if (!requests(context, android.Manifest.permission.INTERNET))
			throw new IllegalStateException("Application does not define permission " + android.Manifest.permission.INTERNET);
		if (serverUrl(context) == null)
			throw new IllegalStateException("No meta-data " + SERVER_URL_META + " in the manifest");
		if (serviceClassName(context) == null)
			throw new IllegalStateException("No service extending GCMBaseIntentService in the manifest");
	}

	public static void register(Context context, String... senderIds)
	{
		// Unlike the library, which resets the back-off before registering, this keeps it, so each
		// SERVICE_NOT_AVAILABLE doubles it until a registration id arrives or unregistering resets
		// it.
		if (senderIds == null || senderIds.length == 0)
			throw new IllegalArgumentException("No senderIds");
		final Context app = context.getApplicationContext();
		final String sender = flat(senderIds);
		new Thread(new Runnable()
		{
			public void run()
			{
				requestRegistration(app, sender);
			}
		}, "GCMRegistrar-register").start();
	}

	/** Does nothing when the device holds no registration, so no second onUnregistered follows. */
	public static void unregister(Context context)
	{
		final Context app = context.getApplicationContext();
		final String regId = getRegistrationId(app);
		if (regId.length() == 0)
			return;
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					String reply = post(app, "unregister", "registration_id=" + enc(regId));
					Intent intent = new Intent(INTENT_REGISTRATION);
					if (reply.startsWith("Error="))
						intent.putExtra(EXTRA_ERROR, reply.substring(6));
					else
						intent.putExtra(EXTRA_UNREGISTERED, app.getPackageName());
					deliver(app, intent);
				}
				catch (IOException e)
				{
					deliver(app, new Intent(INTENT_REGISTRATION).putExtra(EXTRA_ERROR, ERROR_SERVICE_NOT_AVAILABLE));
				}
			}
		}, "GCMRegistrar-unregister").start();
	}

	/** The stored registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context)
	{
		// Skips the library's check of the stored app version, which treats the id as absent after
		// an app update, and a stored id also starts the push connection here.
		String regId = prefs(context).getString(PROPERTY_REG_ID, "");
		if (regId.length() > 0)
			connect(context.getApplicationContext(), regId);
		return regId;
	}

	static String flat(String[] senderIds)
	{
		StringBuilder builder = new StringBuilder();
		for (int i = 0; senderIds != null && i < senderIds.length; i++)
		{
			if (i > 0)
				builder.append(',');
			if (senderIds[i] != null)
				builder.append(senderIds[i]);
		}
		return builder.toString();
	}

	static void setRegistrationId(Context context, String regId)
	{
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		connect(context.getApplicationContext(), regId);
	}

	static String clearRegistrationId(Context context)
	{
		String old = prefs(context).getString(PROPERTY_REG_ID, "");
		prefs(context).edit().remove(PROPERTY_REG_ID).commit();
		connection = null;
		return old;
	}

	static void resetBackoff(Context context)
	{
		prefs(context).edit().putLong(PROPERTY_BACKOFF, DEFAULT_BACKOFF_MS).commit();
	}

	/** Registers again after the current back-off, which doubles for the next failure. */
	static void retryLater(final Context context, final String[] senderIds)
	{
		long backoff = prefs(context).getLong(PROPERTY_BACKOFF, DEFAULT_BACKOFF_MS);
		prefs(context).edit().putLong(PROPERTY_BACKOFF, backoff * 2).commit();
		// The delay doubles with no upper limit and the retry is a main-thread post lost if the
		// process dies, where the library caps the back-off and schedules the retry with
		// AlarmManager.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			public void run()
			{
				register(context, senderIds);
			}
		}, backoff);
	}

	private static void requestRegistration(Context app, String sender)
	{
		Intent intent = new Intent(INTENT_REGISTRATION);
		try
		{
			String reply = post(app, "register", "sender=" + enc(sender) + "&device=" + enc(deviceId(app)) + "&app=" + enc(app.getPackageName()));
			if (reply.startsWith("token="))
				intent.putExtra(EXTRA_REGISTRATION_ID, reply.substring(6));
			else
				intent.putExtra(EXTRA_ERROR, reply.startsWith("Error=") ? reply.substring(6) : reply);
		}
		catch (IOException e)
		{
			intent.putExtra(EXTRA_ERROR, ERROR_SERVICE_NOT_AVAILABLE);
		}
		deliver(app, intent);
	}

	/** Keeps one connection to the push server that brings this registration's messages in. */
	private static synchronized void connect(final Context app, final String regId)
	{
		if (connection != null && connection.isAlive() && regId.equals(connection.getName()) && connected == app)
			return;
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				receive(app, regId);
			}
		}, regId);
		thread.setDaemon(true);
		connection = thread;
		connected = app;
		thread.start();
	}

	private static void receive(Context app, String regId)
	{
		while (connection == Thread.currentThread())
		{
			String reply;
			try
			{
				reply = post(app, "receive", "registration_id=" + enc(regId));
			}
			catch (IOException e)
			{
				break;
			}
			if (reply.startsWith("Error="))
				break;
			for (String line : reply.split("\n"))
			{
				if (line.trim().length() == 0)
					continue;
				Intent intent = new Intent(INTENT_MESSAGE);
				for (String pair : line.trim().split("&"))
				{
					int eq = pair.indexOf('=');
					if (eq > 0)
						intent.putExtra(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
				}
				deliver(app, intent);
			}
			try
			{
				Thread.sleep(POLL_MS);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
	}

	/** Starts the app's GCMBaseIntentService with the intent, from the main thread. */
	private static void deliver(final Context app, final Intent intent)
	{
		// Starts the service directly, so no receiver of the app sees these intents, where the
		// library's arrive as broadcasts through its GCMBroadcastReceiver.
		final String service = serviceClassName(app);
		if (service == null)
			return;
		intent.setClassName(app, service);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				app.startService(intent);
			}
		});
	}

	private static boolean requests(Context context, String permission)
	{
		try
		{
			String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			return requested != null && java.util.Arrays.asList(requested).contains(permission);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	private static String serviceClassName(Context context)
	{
		try
		{
			ServiceInfo[] services = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
			for (int i = 0; services != null && i < services.length; i++)
			{
				try
				{
					if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(services[i].name)))
						return services[i].name;
				}
				catch (ClassNotFoundException e)
				{
					// a declared service that is not built in: not ours
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
		return null;
	}

	private static String serverUrl(Context context)
	{
		try
		{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			String url = meta == null ? null : meta.getString(SERVER_URL_META);
			if (url == null)
				return null;
			return url.endsWith("/") ? url : url + "/";
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	/** The device's id toward the push server: ANDROID_ID, or one made once for this install. */
	private static String deviceId(Context context)
	{
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0)
			return id;
		id = prefs(context).getString(PROPERTY_DEVICE, "");
		if (id.length() == 0)
		{
			id = UUID.randomUUID().toString();
			prefs(context).edit().putString(PROPERTY_DEVICE, id).commit();
		}
		return id;
	}

	private static String post(Context context, String path, String form) throws IOException
	{
		String base = serverUrl(context);
		if (base == null)
			throw new IOException("No push server URL");
		HttpURLConnection http = (HttpURLConnection) new URL(base + path).openConnection();
		try
		{
			http.setConnectTimeout(5000);
			http.setReadTimeout(10000);
			http.setDoOutput(true);
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = http.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			int code = http.getResponseCode();
			if (code >= 500)
				throw new IOException("HTTP " + code);
			BufferedReader reader = new BufferedReader(new InputStreamReader(code >= 400 ? http.getErrorStream() : http.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			for (String line = reader.readLine(); line != null; line = reader.readLine())
				body.append(line).append('\n');
			reader.close();
			return body.toString().trim();
		}
		finally
		{
			http.disconnect();
		}
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static String enc(String s)
	{
		try
		{
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String dec(String s)
	{
		try
		{
			return URLDecoder.decode(s, "UTF-8");
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
