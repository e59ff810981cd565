/*
 * Keeps one lazily opened SQLiteDatabase per application context, rebuilding the helper and
 * dropping the old connection when EliteConnect reports a different context. Every query runs
 * through with(), which either reuses the calling thread's transaction database or holds a
 * reference for the length of the work, so a concurrent close() cannot close the connection under
 * it. open()/close() and beginTransaction()/endTransaction() feed two counters, and the file is
 * closed only when both reach zero. Rows read back as objects keep their whole JSON in a data
 * column, written and read by JsonMapper, while the other columns serve WHERE clauses.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elitecorelib.core.EliteSession;
import com.welnolio.easyconnect.EliteConnect;
import com.welnolio.easyconnect.database.pojo.PojoLocation;
import com.welnolio.easyconnect.database.pojo.PojoProfile;
import com.welnolio.easyconnect.database.pojo.PojoSubscriberData;
import com.welnolio.wifi.pojo.PojoConnection;

import java.util.ArrayList;

/**
 * The app's SQLite store: the subscriber registered from this device (registration), hotspot
 * locations (location), Wi-Fi profiles and their connections (profile, connection) and the
 * per-session usage report (report). One object per process; open() and close() are counted,
 * and every query opens the database itself when no one has.
 */
public class AppDatabase
{
	private static final String TAG = "AppDatabase";
	public static final String DATABASE_NAME = "eliteconnect.db";
	public static final int DATABASE_VERSION = 1;

	public static final String TABLE_REGISTRATION = "registration";
	public static final String TABLE_LOCATION = "location";
	public static final String TABLE_PROFILE = "profile";
	public static final String TABLE_CONNECTION = "connection";
	public static final String TABLE_REPORT = "report";
	/**
	 * Allowed table names; table() checks against this list because table names are spliced into
	 * SQL and cannot be bound as ? parameters.
	 */
	private static final java.util.List<String> TABLES = java.util.Arrays.asList(TABLE_REGISTRATION, TABLE_LOCATION, TABLE_PROFILE,
			TABLE_CONNECTION, TABLE_REPORT);

	/**
	 * Run once by Helper.onCreate when the file does not exist yet; with DATABASE_VERSION staying
	 * 1, changing these statements does not alter tables already created on a device.
	 */
	private static final String[] SCHEMA = {
			"CREATE TABLE registration (_id INTEGER PRIMARY KEY AUTOINCREMENT, device_id TEXT NOT NULL, "
					+ "user_name TEXT, first_name TEXT, last_name TEXT, registered_at INTEGER, data TEXT)",
			"CREATE INDEX registration_device ON registration (device_id)",
			"CREATE TABLE location (_id INTEGER PRIMARY KEY AUTOINCREMENT, locationId INTEGER, locationName TEXT, "
					+ "latitude REAL, longitude REAL, radius REAL, category TEXT, locationDescription TEXT, zoneId TEXT, "
					+ "param1 TEXT, param2 TEXT)",
			"CREATE TABLE profile (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, device_id TEXT, "
					+ "is_default INTEGER DEFAULT 0, active INTEGER DEFAULT 0, data TEXT)",
			"CREATE TABLE connection (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT NOT NULL, profile TEXT, "
					+ "security TEXT, active INTEGER DEFAULT 0, data TEXT)",
			"CREATE TABLE report (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, start_time TEXT, end_time TEXT, "
					+ "upload TEXT, download TEXT, total TEXT)" };

	private static AppDatabase instance;
	private final JsonMapper json = new JsonMapper();
	private Helper helper;
	/**
	 * Remembers which context helper was built from, so database() can notice a new one.
	 */
	private Context helperContext;
	private SQLiteDatabase db;
	/**
	 * open() calls not yet matched by close(); reset to 0 when the context changes.
	 */
	private int openCount;
	/**
	 * Transactions still running on any thread; while nonzero, closeIfUnused leaves the file open.
	 */
	private int transactions;
	/**
	 * This thread's transaction database, set by beginTransaction and removed by endTransaction;
	 * with() uses it instead of taking a new reference.
	 */
	private final ThreadLocal<SQLiteDatabase> transaction = new ThreadLocal<SQLiteDatabase>();

	private static class Helper extends SQLiteOpenHelper
	{
		Helper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			for (String sql : SCHEMA)
				db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}

	public static synchronized AppDatabase getInstance()
	{
		if (instance == null)
			instance = new AppDatabase();
		return instance;
	}

	/** The open database, opened (and the helper made for the current context) when needed. */
	private synchronized SQLiteDatabase database()
	{
		Context context = EliteConnect.getInstance().getContext();
		// Throws before any helper exists when EliteConnect has no context yet, so every query
		// fails until the application has set one.
		if (context == null)
			throw new IllegalStateException("No application context yet");
		// Compared by identity: a different Context object closes the old connection, forgets the
		// open() count and builds a new Helper.
		if (helper == null || helperContext != context)
		{
			if (db != null && db.isOpen())
				db.close();
			db = null;
			openCount = 0;
			helper = new Helper(context);
			helperContext = context;
		}
		// Reopens after closeIfUnused set db to null; on the very first run getWritableDatabase
		// creates the tables through Helper.onCreate.
		if (db == null || !db.isOpen())
			db = helper.getWritableDatabase();
		return db;
	}

	/** The database with a reference held for the caller, so a close() elsewhere cannot end it mid-use. */
	private synchronized SQLiteDatabase acquire()
	{
		SQLiteDatabase d = database();
		// With the extra reference, a db.close() elsewhere only drops its own reference; the
		// connection really closes after the caller's releaseReference.
		d.acquireReference();
		return d;
	}

	private interface Work<T>
	{
		T run(SQLiteDatabase d);
	}

	/** Runs the work on the calling thread's transaction, if it has one, else on the open database. */
	private <T> T with(Work<T> work)
	{
		// Inside a transaction the work must use the same database object; the transaction already
		// holds a reference, so none is taken here.
		SQLiteDatabase d = transaction.get();
		if (d != null)
			return work.run(d);
		d = acquire();
		try
		{
			return work.run(d);
		}
		finally
		{
			// Released in finally so a throwing query does not leave the reference count raised.
			d.releaseReference();
		}
	}

	public synchronized void open()
	{
		database();
		// Each open() needs a matching close(); the AppUtils callers pair them with try/finally.
		openCount++;
	}

	/** Opens the database, as open() does. */
	public void clear()
	{
		open();
	}

	/** Closes the database once every open() has been matched and no transaction runs. */
	public synchronized void close()
	{
		// Surplus close() calls stop at 0 instead of driving the count negative.
		if (openCount > 0)
			openCount--;
		closeIfUnused();
	}

	private synchronized void closeIfUnused()
	{
		// With open() calls outstanding or a transaction running on any thread, the file stays
		// open.
		if (openCount == 0 && transactions == 0 && db != null && db.isOpen())
		{
			db.close();
			db = null;
		}
	}

	/** Starts a transaction on the calling thread; the database needs no open() for it. */
	public void beginTransaction()
	{
		// A second begin on the same thread is ignored rather than nested, so the first
		// endTransaction commits everything written since the outer begin.
		if (transaction.get() != null)
			return;
		SQLiteDatabase d;
		// The reference and the counter are taken together under the lock, so closeIfUnused on
		// another thread cannot close the file between them.
		synchronized (this)
		{
			d = acquire();
			transactions++;
		}
		try
		{
			d.beginTransaction();
		}
		catch (RuntimeException e)
		{
			// If starting the transaction fails, the counter and reference are undone before
			// rethrowing, and the thread-local is never set.
			finishTransaction(d);
			throw e;
		}
		transaction.set(d);
	}

	/** Commits what the calling thread wrote since beginTransaction. */
	public void endTransaction()
	{
		SQLiteDatabase d = transaction.get();
		if (d == null)
			return;
		// Removed before committing so that, even if setTransactionSuccessful or endTransaction
		// throws, later calls on this thread do not reuse a finished transaction.
		transaction.remove();
		try
		{
			// Every end commits: this code has no way to end a transaction without marking it
			// successful.
			d.setTransactionSuccessful();
			d.endTransaction();
		}
		finally
		{
			finishTransaction(d);
		}
	}

	private synchronized void finishTransaction(SQLiteDatabase d)
	{
		// Undoes the increment and the reference from beginTransaction, then closes the file if
		// this was the last user.
		transactions--;
		d.releaseReference();
		closeIfUnused();
	}

	public void commitTransaction()
	{
		endTransaction();
	}

	private static String table(String name)
	{
		// A null or unlisted name throws IllegalArgumentException before any SQL is built.
		if (name == null || !TABLES.contains(name))
			throw new IllegalArgumentException("Unknown table " + name);
		return name;
	}

	public void deleteTable(final String table)
	{
		table(table);
		// With a null WHERE and no arguments every row of the table is removed.
		with(d -> d.delete(table, null, null));
	}

	public void deleteAll(String table)
	{
		deleteTable(table);
	}

	public void clearTable(String table)
	{
		deleteTable(table);
	}

	/**
	 * Removes the rows whose columns equal the values given, so that the insert the caller makes
	 * next replaces them.
	 */
	public void updateRow(final String table, String[] columns, final String[] values)
	{
		table(table);
		// Example: columns {"ssid", "profile"} build "ssid = ? AND profile = ?", bound to the two
		// values in order.
		final StringBuilder where = new StringBuilder();
		for (int i = 0; i < columns.length; i++)
		{
			// Column names are spliced into the WHERE text, so only letters and underscores pass;
			// the values stay bound as ? arguments.
			if (!columns[i].matches("[A-Za-z_]+"))
				throw new IllegalArgumentException("Bad column " + columns[i]);
			where.append(i == 0 ? "" : " AND ").append(columns[i]).append(" = ?");
		}
		with(d -> d.delete(table, where.toString(), values));
	}

	private int count(final String sql, final String... args)
	{
		return with(d -> {
			Cursor c = d.rawQuery(sql, args);
			try
			{
				// COUNT(*) always yields one row; the 0 covers only an empty cursor.
				return c.moveToFirst() ? c.getInt(0) : 0;
			}
			finally
			{
				c.close();
			}
		});
	}

	/** The first row's data column read as the type, or null. */
	private <T> T first(final Class<T> type, final String table, final String where, final String arg)
	{
		return with(d -> {
			// The newest matching row wins through "_id DESC" with limit 1; String.valueOf turns a
			// null argument into the text "null" rather than a null bind.
			Cursor c = d.query(table, new String[] { "data" }, where, new String[] { String.valueOf(arg) }, null, null,
					"_id DESC", "1");
			try
			{
				return c.moveToFirst() ? json.fromJson(c.getString(0), type) : null;
			}
			finally
			{
				c.close();
			}
		});
	}

	// ---- registration ----

	/** Stores the subscriber under its IMEI (or, without one, the IMEI Splash saved), replacing an earlier row. */
	public void saveSubscriber(PojoSubscriberData subscriber)
	{
		if (subscriber == null)
			return;
		// An empty IMEI counts as missing, so the saved "imei" setting is used instead.
		final String deviceId = subscriber.getImei() != null && subscriber.getImei().length() > 0 ? subscriber.getImei()
				: AppConfig.getInstance().getPreferences().getString("imei");
		final ContentValues values = new ContentValues();
		values.put("device_id", deviceId);
		values.put("user_name", subscriber.getUserName());
		values.put("first_name", subscriber.getFirstName());
		values.put("last_name", subscriber.getLastName());
		// Wall-clock milliseconds at the moment of saving.
		values.put("registered_at", System.currentTimeMillis());
		values.put("data", json.toJson(subscriber));
		with(d -> {
			// Deleting the device's earlier rows first leaves one registration per device id after
			// this call, which countByDevice then reports as 1.
			d.delete(TABLE_REGISTRATION, "device_id = ?", new String[] { deviceId });
			return d.insert(TABLE_REGISTRATION, null, values);
		});
	}

	public void insertSubscriber(PojoSubscriberData subscriber)
	{
		saveSubscriber(subscriber);
	}

	/** The subscriber registered from the device, or null. */
	public PojoSubscriberData getSubscriber(String deviceId)
	{
		return first(PojoSubscriberData.class, TABLE_REGISTRATION, "device_id = ?", deviceId);
	}

	/** Number of subscribers registered from the device; 0 means not registered. */
	public int countByDevice(String deviceId)
	{
		// A null id returns 0 instead of being bound into the query.
		if (deviceId == null)
			return 0;
		return count("SELECT COUNT(*) FROM registration WHERE device_id = ?", deviceId);
	}

	public int getRegistrationStatus(String deviceId)
	{
		return countByDevice(deviceId);
	}

	public int checkRegistration(String deviceId)
	{
		return countByDevice(deviceId);
	}

	public int getUserCount(String deviceId)
	{
		return countByDevice(deviceId);
	}

	public int countDevices(String deviceId)
	{
		return countByDevice(deviceId);
	}

	// ---- location ----

	public void insertLocation(int locationId, String locationName, double latitude, double longitude, double radius,
			String category, String locationDescription, String zoneId, String param1, String param2)
	{
		final ContentValues values = new ContentValues();
		values.put("locationId", locationId);
		values.put("locationName", locationName);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("radius", radius);
		values.put("category", category);
		values.put("locationDescription", locationDescription);
		values.put("zoneId", zoneId);
		values.put("param1", param1);
		values.put("param2", param2);
		with(d -> d.insert(TABLE_LOCATION, null, values));
	}

	private ArrayList<PojoLocation> locations(final String where, final String[] args)
	{
		return with(d -> {
			ArrayList<PojoLocation> list = new ArrayList<PojoLocation>();
			// Ordered by _id, which is insertion order; a null where returns every row.
			Cursor c = d.query(TABLE_LOCATION, null, where, args, null, null, "_id");
			try
			{
				while (c.moveToNext())
				{
					PojoLocation location = new PojoLocation();
					// Columns are looked up by name, so their order in SCHEMA does not matter
					// here; a missing column throws IllegalArgumentException.
					location.setLocationId(c.getInt(c.getColumnIndexOrThrow("locationId")));
					location.setLocationName(c.getString(c.getColumnIndexOrThrow("locationName")));
					location.setLatitude(c.getDouble(c.getColumnIndexOrThrow("latitude")));
					location.setLongitude(c.getDouble(c.getColumnIndexOrThrow("longitude")));
					location.setRadius(c.getDouble(c.getColumnIndexOrThrow("radius")));
					location.setCategory(c.getString(c.getColumnIndexOrThrow("category")));
					location.setLocationDescription(c.getString(c.getColumnIndexOrThrow("locationDescription")));
					location.setZoneId(c.getString(c.getColumnIndexOrThrow("zoneId")));
					location.setParam1(c.getString(c.getColumnIndexOrThrow("param1")));
					location.setParam2(c.getString(c.getColumnIndexOrThrow("param2")));
					list.add(location);
				}
			}
			finally
			{
				c.close();
			}
			return list;
		});
	}

	public ArrayList<PojoLocation> getLocations()
	{
		return locations(null, null);
	}

	/** Locations whose name, description or category contains the text (case-insensitive). */
	public ArrayList<PojoLocation> searchLocations(String text)
	{
		// Example: " cafe " becomes "%cafe%"; null becomes "%%", which matches any non-null value.
		// % and _ in the text act as wildcards, and SQLite's LIKE ignores case only for ASCII
		// letters.
		String like = "%" + (text == null ? "" : text.trim()) + "%";
		return locations("locationName LIKE ? OR locationDescription LIKE ? OR category LIKE ?",
				new String[] { like, like, like });
	}

	// ---- Wi-Fi profiles and connections ----

	/** Stores the profile for this device (the IMEI Splash saved). */
	public void insertProfile(PojoProfile profile)
	{
		final ContentValues values = new ContentValues();
		values.put("name", profile.getName());
		// The row is tied to the saved IMEI, not to an argument, so countProfiles finds it only
		// under that id.
		values.put("device_id", AppConfig.getInstance().getPreferences().getString("imei"));
		values.put("is_default", profile.isDefault() ? 1 : 0);
		values.put("active", profile.isActive() ? 1 : 0);
		values.put("data", json.toJson(profile));
		with(d -> d.insert(TABLE_PROFILE, null, values));
	}

	public PojoProfile findProfile(String name)
	{
		// Several rows may share a name; the newest one's data JSON is read.
		return first(PojoProfile.class, TABLE_PROFILE, "name = ?", name);
	}

	/** Number of Wi-Fi profiles stored for the device. */
	public int countProfiles(String deviceId)
	{
		if (deviceId == null)
			return 0;
		return count("SELECT COUNT(*) FROM profile WHERE device_id = ?", deviceId);
	}

	/** Stores a connection in a profile (null: in none yet). */
	public void insertConnection(PojoConnection connection, String profile)
	{
		final ContentValues values = new ContentValues();
		values.put("ssid", connection.getSsid());
		// Null leaves the connection outside every profile until setActiveProfile links it.
		values.put("profile", profile);
		values.put("security", connection.getSecurity());
		values.put("active", connection.isActive() ? 1 : 0);
		values.put("data", json.toJson(connection));
		with(d -> d.insert(TABLE_CONNECTION, null, values));
	}

	public void insertConnection(PojoConnection connection)
	{
		insertConnection(connection, null);
	}

	/** The stored connection for the SSID, or null. */
	public PojoConnection getConnection(String ssid)
	{
		return first(PojoConnection.class, TABLE_CONNECTION, "ssid = ?", ssid);
	}

	public PojoConnection findConnection(String ssid)
	{
		return getConnection(ssid);
	}

	/** The connections of the profile; empty, never null, when there are none. */
	public ArrayList<PojoConnection> getProfiles(final String profileName)
	{
		return with(d -> {
			ArrayList<PojoConnection> list = new ArrayList<PojoConnection>();
			// Reads connection rows whose profile column equals the name, decoded from their data
			// JSON, in insertion order.
			Cursor c = d.query(TABLE_CONNECTION, new String[] { "data" }, "profile = ?",
					new String[] { String.valueOf(profileName) }, null, null, "_id");
			try
			{
				while (c.moveToNext())
					list.add(json.fromJson(c.getString(0), PojoConnection.class));
			}
			finally
			{
				c.close();
			}
			return list;
		});
	}

	/** Makes the profile the only active one and puts the SSID's connection in it. */
	public void setActiveProfile(final String profile, final String ssid)
	{
		with(d -> {
			ContentValues off = new ContentValues();
			off.put("active", 0);
			// Clears every profile first, so afterwards only rows with the given name are active;
			// if none has that name, no profile is active.
			d.update(TABLE_PROFILE, off, null, null);
			ContentValues on = new ContentValues();
			on.put("active", 1);
			d.update(TABLE_PROFILE, on, "name = ?", new String[] { String.valueOf(profile) });
			ContentValues link = new ContentValues();
			link.put("profile", profile);
			// Every stored connection with that SSID moves to the profile, whatever profile it was
			// in before.
			return d.update(TABLE_CONNECTION, link, "ssid = ?", new String[] { String.valueOf(ssid) });
		});
	}

	// ---- usage report ----

	public void saveReport(String ssid, String startTime, String endTime, String upload, String download, String total)
	{
		final ContentValues values = new ContentValues();
		values.put("ssid", ssid);
		values.put("start_time", startTime);
		values.put("end_time", endTime);
		values.put("upload", upload);
		values.put("download", download);
		values.put("total", total);
		// The figures are stored as the text the caller passes, without conversion.
		with(d -> d.insert(TABLE_REPORT, null, values));
		EliteSession.eLog.debug(TAG, "Report saved for " + ssid);
	}
}
