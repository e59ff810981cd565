/*
 * Holds only static helpers, so the class is final and its private constructor prevents instances.
 */
package com.welnolio.easyconnect.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Helpers shared by the push code.
 */
public final class CommonUtilities
{
	/** Action of the broadcast the registration screens listen to. */
	static final String DISPLAY_MESSAGE_ACTION = "com.welnolio.easyconnect.gcm.DISPLAY_MESSAGE";

	private CommonUtilities()
	{
	}

	/** Sends a push status or message to this app's receivers of DISPLAY_MESSAGE, under extraKey. */
	static void displayMessage(Context context, String extraKey, String message)
	{
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		// Limits delivery to receivers in this app's package. Without this line, any app
		// registered for the action would also get the message.
		intent.setPackage(context.getPackageName());
		intent.putExtra(extraKey, message);
		context.sendBroadcast(intent);
	}
}
