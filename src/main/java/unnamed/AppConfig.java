package unnamed;

import android.content.Context;

import com.welnolio.easyconnect.EliteConnect;

import java.security.MessageDigest;

/**
 * Process-wide access to the settings store, the server host and the licence values. One
 * PreferenceStore serves every name callers use for it. Usable from field and static
 * initialisers: the store finds the application context when it is first read or written.
 */
public class AppConfig
{
	private static AppConfig instance;
	private final PreferenceStore preferences = new PreferenceStore();

	public static synchronized AppConfig getInstance()
	{
		if (instance == null)
			instance = new AppConfig();
		return instance;
	}

	/** The server configuration is this object. */
	public static AppConfig getConfig()
	{
		return getInstance();
	}

	public static AppConfig getServerConfig()
	{
		return getInstance();
	}

	public PreferenceStore getPreferences()
	{
		return preferences;
	}

	public PreferenceStore getPreferenceStore()
	{
		return getPreferences();
	}

	public PreferenceStore getPrefs()
	{
		return getPreferences();
	}

	public PreferenceStore getSettings()
	{
		return getPreferences();
	}

	public Context getContext()
	{
		return EliteConnect.getInstance().getContext();
	}

	/** Base URL of the operator's backend, from the app config; ends in "/" so endpoint names append. */
	public String getSERVERHOSTMONETIZATION()
	{
		String host = AppUtils.getConfigValue("SERVERHOSTMONETIZATION");
		if (host == null)
			return null;
		host = host.trim();
		return host.endsWith("/") ? host : host + "/";
	}

	/** The licence type from the config (server config or bundled), or null when none is set. */
	public String getLicenseType()
	{
		return AppUtils.getConfigValue("license_type");
	}

	/**
	 * True only when the configured licence key is the one issued for this application id (the
	 * package name): the hex SHA-256 of the id. No key ships with the app, so this is false
	 * until a real key is configured.
	 */
	public static boolean isApplicationIdValid(Context context)
	{
		if (context == null)
			return false;
		String key = AppUtils.getConfigValue("license_key");
		if (key == null || key.trim().length() == 0)
			return false;
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(context.getPackageName().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash)
				hex.append(String.format("%02x", b & 0xff));
			return MessageDigest.isEqual(hex.toString().getBytes("UTF-8"), key.trim().toLowerCase().getBytes("UTF-8"));
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
