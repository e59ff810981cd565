/*
 * Keeps one process-wide context for the library, set through setELiteConnectSession, and one
 * shared Logger, eLog, through which other classes log under their own tag.
 */
package com.elitecorelib.core;

import android.content.Context;
import android.util.Log;

/**
 * Library session: holds the application context the library works with and its logger.
 */
public class EliteSession
{
	public static final Logger eLog = new Logger();
	private static Context sessionContext;

	public static void setELiteConnectSession(Context context)
	{
		// A null context clears the session. Otherwise the application context is kept when one
		// exists, so this static field does not hold on to a screen.
		sessionContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Tagged logging through android.util.Log; never throws (callers log from catch blocks). */
	public static class Logger
	{
		private static String text(String msg)
		{
			// A null message is logged as the text "null", because android.util.Log rejects a null
			// message.
			return msg == null ? "null" : msg;
		}

		private static String tag(String tag)
		{
			return tag == null ? "EliteSession" : tag;
		}

		public void debug(String tag, String msg)
		{
			Log.d(tag(tag), text(msg));
		}

		public void info(String tag, String msg)
		{
			Log.i(tag(tag), text(msg));
		}

		public void error(String tag, String msg)
		{
			Log.e(tag(tag), text(msg));
		}
	}
}
