/*
 * Holds application-wide state: the Android context, files directory, Wi-Fi manager, location,
 * user, config and the chosen UI language. On first creation the framework-made Application copies
 * its context, files path and Wi-Fi manager into the object returned by getInstance. It then
 * starts the session library, image loader and startup tasks, and reapplies any saved language.
 * Other classes read this state through getInstance, so setLocale needs setContext to have run
 * first, as onCreate does.
 */
package com.welnolio.easyconnect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import com.welnolio.easyconnect.database.pojo.PojoAdMapping;
import com.elitecorelib.core.EliteSession;
import com.google.android.gms.plus.model.people.Person;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.PreferenceStore;
import unnamed.StartupTaskRegistry;
import unnamed.TaskRunner;

public class EliteConnect extends Application
{
	private Person person;
	private String filesDir;
	private WifiManager wifiManager;
	private Activity activity;
	private Context context;
	private Location location;
	private String userName;
	private JSONObject config;
	/**
	 * Only getInstance assigns this field, and onCreate never stores itself here, so the
	 * framework-created object and this one are separate; onCreate copies its values across.
	 */
	private static EliteConnect instance;
	private boolean ready;
	private Locale locale;
	private final String logTag = "EliteConnect";
	private HashMap<String, PojoAdMapping> adMappings = new HashMap<String, PojoAdMapping>();
	private boolean configured = false;
	public boolean started = false;

	/**
	 * Sets up the process-wide image loader: one cached size per image in memory, a weak-reference
	 * memory cache the garbage collector can clear, a disk cache of 50 * 1024 * 1024 = 52,428,800
	 * bytes, and last-in-first-out loading so the newest requests are served first.
	 */
	public static void initImageLoader(Context context)
	{
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(3);
		config.denyCacheImageMultipleSizesInMemory();
		config.memoryCache(new WeakMemoryCache());
		config.diskCacheSize(50 * 1024 * 1024);
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();
		ImageLoader.getInstance().init(config.build());
	}

	public static EliteConnect getInstance()
	{
		// An object made here is plain Java that the framework never starts, so its context stays
		// null until setContext is called.
		if (instance == null)
			instance = new EliteConnect();

		return instance;
	}

	public Person getPerson()
	{
		return person;
	}

	public void setActivity(final Activity activity)
	{
		this.activity = activity;
	}

	public void setContext(final Context context)
	{
		this.context = context;
	}

	public void setLocation(final Location location)
	{
		this.location = location;
	}

	public void setWifiManager(final WifiManager wifiManager)
	{
		this.wifiManager = wifiManager;
	}

	public void setPerson(Person person)
	{
		this.person = person;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public void setAdMappings(HashMap<String, PojoAdMapping> adMappings)
	{
		this.adMappings = adMappings;
	}

	public void setConfig(JSONObject config)
	{
		this.config = config;
	}

	public void setReady(boolean isReady)
	{
		ready = isReady;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setFilesDir(String filesDir)
	{
		this.filesDir = filesDir;
	}

	public JSONObject getConfig()
	{
		return config;
	}

	/**
	 * Saves the name, maps "English" or "Arabic" to a locale and applies it to the stored
	 * context's resources. Any other name is still saved and applied, but keeps the previous
	 * locale, which is null if none was ever chosen. A null context makes the resource lookup
	 * throw.
	 */
	public void setLocale(String selectedLocale)
	{
		String languagePref = "LOCALE_KEY";
		PreferenceStore store = AppConfig.getInstance().getPreferences();
		store.putString(languagePref, selectedLocale);
		if (selectedLocale.compareTo("English") == 0)
		{
			locale = AppConstants.LOCALE_UK;
		}

		if (selectedLocale.compareTo("Arabic") == 0)
		{
			locale = AppConstants.LOCALE_ARABIC;
		}

		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		configuration.locale = locale;
		resources.updateConfiguration(configuration, displayMetrics);
	}

	public Location getLocation()
	{
		return location;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public Context getContext()
	{
		return context;
	}

	public WifiManager getWifiManager()
	{
		return wifiManager;
	}

	public boolean isReady()
	{
		return ready;
	}

	/**
	 * Re-derives the locale from the saved name on every call and updates the field as a side
	 * effect, so it follows the last setLocale even after a restart.
	 */
	public Locale getLocale()
	{
		String languagePref = "LOCALE_KEY";
		PreferenceStore store = AppConfig.getInstance().getPreferences();
		String savedLocale = store.getString(languagePref);
		// A language never saved reads as "" (PreferenceStore), which matches neither name and
		// keeps the current locale.
		if (savedLocale.compareTo("English") == 0)
		{
			locale = AppConstants.LOCALE_UK;
		}

		if (savedLocale.compareTo("Arabic") == 0)
		{
			locale = AppConstants.LOCALE_ARABIC;
		}
		return locale;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Guards the setup so it runs once per object; values go into getInstance() because other
		// classes, such as the GCM service, read them from there.
		if (context == null)
		{
			context = this;
			getInstance().setContext(context);
			filesDir = context.getFilesDir().getAbsolutePath();
			getInstance().setFilesDir(filesDir);
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			getInstance().setWifiManager(wifiManager);
			EliteSession.setELiteConnectSession(context);
			AppConfig.getInstance().getPreferences().putInt("PROCESSID", android.os.Process.myPid());
			initImageLoader(getApplicationContext());
			new TaskRunner(StartupTaskRegistry.getInstance()).start();
		}

		// Runs on every creation, even when setup was skipped; with nothing or an unknown name
		// saved, the system locale is left as it is.
		String localeSetting = "LOCALE_KEY";
		PreferenceStore pstore = AppConfig.getInstance().getPreferences();
		String savedLocale = pstore.getString(localeSetting);
		if ((savedLocale != null) && (savedLocale.compareTo("English") == 0))
		{
			getInstance().setLocale("English");
		}
		else if ((savedLocale != null) && (savedLocale.compareTo("Arabic") == 0))
		{
			getInstance().setLocale("Arabic");
		}
	}
}
