/*
 * Each write commits at once, and each read fetches the stored map and converts the raw value. So
 * a key saved as a string can be read as a number or a flag, and the reverse. Writers with
 * different names for the same type are plain aliases that end in the same put-and-commit.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnolio.easyconnect.EliteConnect;

/**
 * The app's key/value settings over one SharedPreferences file. Every name a caller uses for a
 * type (putX, setX, put(key, value); getX, isEnabled) reaches the same key, and each getter reads
 * whatever type the key was stored with. Missing keys answer "" (strings), 0, 0L or false.
 */
public class PreferenceStore
{
	public static final String FILE_NAME = "EliteConnectPreferences";

	/** The file is looked up on each use, so a store made before the Application starts works. */
	private SharedPreferences prefs()
	{
		Context context = EliteConnect.getInstance().getContext();
		// Without a context nothing can be read or written, so every call fails with
		// IllegalStateException until the application has started.
		if (context == null)
			throw new IllegalStateException("No application context yet");
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	private Object value(String key)
	{
		return prefs().getAll().get(key);
	}

	public boolean contains(String key)
	{
		return prefs().contains(key);
	}

	public void remove(String key)
	{
		// commit writes synchronously, so here and in every put the change is stored when the
		// method returns.
		prefs().edit().remove(key).commit();
	}

	public void putString(String key, String value)
	{
		prefs().edit().putString(key, value).commit();
	}

	public void putInt(String key, int value)
	{
		prefs().edit().putInt(key, value).commit();
	}

	public void putLong(String key, long value)
	{
		prefs().edit().putLong(key, value).commit();
	}

	public void putBoolean(String key, boolean value)
	{
		prefs().edit().putBoolean(key, value).commit();
	}

	public void put(String key, int value)
	{
		putInt(key, value);
	}

	public void put(String key, long value)
	{
		putLong(key, value);
	}

	public void put(String key, boolean value)
	{
		putBoolean(key, value);
	}

	public void setString(String key, String value)
	{
		putString(key, value);
	}

	public void setInt(String key, int value)
	{
		putInt(key, value);
	}

	public void setLong(String key, long value)
	{
		putLong(key, value);
	}

	public void setBoolean(String key, boolean value)
	{
		putBoolean(key, value);
	}

	/** "" for a key never set (most callers compare the result without a null check). */
	public String getString(String key)
	{
		Object v = value(key);
		// Any stored type becomes text; for example int 5 gives "5" and boolean true gives "true".
		return v == null ? "" : String.valueOf(v);
	}

	public int getInt(String key)
	{
		// Narrowed from the long, so a value outside int range wraps; for example 4294967297L
		// reads as 1.
		return (int) getLong(key);
	}

	public long getLong(String key)
	{
		Object v = value(key);
		if (v instanceof Number)
			return ((Number) v).longValue();
		if (v instanceof String)
		{
			try
			{
				// Numeric text is accepted after trimming, so " 42 " gives 42; text that does not
				// parse, such as "abc", gives 0.
				return Long.parseLong(((String) v).trim());
			}
			catch (NumberFormatException e)
			{
				return 0L;
			}
		}
		return 0L;
	}

	public boolean getBoolean(String key)
	{
		Object v = value(key);
		if (v instanceof Boolean)
			return (Boolean) v;
		if (v instanceof String)
			return Boolean.parseBoolean(((String) v).trim());
		return false;
	}

	public boolean isEnabled(String key)
	{
		return getBoolean(key);
	}
}
