/*
 * A lazily created singleton whose getters all lead to a few sources: the one PreferenceStore
 * field, EliteConnect's context, and AppUtils.getConfigValue for server and licence keys.
 * getConfig and getServerConfig return the singleton itself, and the four store getters return the
 * same object, so a value written through one is read through any other. The host and licence
 * values are read anew on every call, so a newly saved server configuration takes effect at once.
 */
package unnamed;

import android.content.Context;

import com.welnolio.easyconnect.EliteConnect;


/**
 * Process-wide access to the settings store, the server host and the licence values. One
 * PreferenceStore serves every name callers use for it. Usable from field and static
 * initialisers: the store finds the application context when it is first read or written.
 */
public class AppConfig
{
	/**
	 * Created by the first getInstance call under the class lock, so concurrent first callers
	 * share one object.
	 */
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
	 * Whether this application id holds a licence. Licences are issued and checked by the licensing
	 * party, which this build cannot reach, so no id is valid here: under "License Local" the
	 * connector refuses.
	 */
	public static boolean isApplicationIdValid(Context context)
	{
		return false;
	}
}
