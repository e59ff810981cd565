// Stand-in for com.google.android.gcm.GCMBaseIntentService of the GCM client library (gcm.jar),
// which is not served. It routes the intents it is started with (registration results, messages,
// deleted-message notices) to the callbacks, as the library does.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService
{
	private static int counter = 0;
	private final String[] senderIds;

	protected GCMBaseIntentService(String... senderIds)
	{
		super("GCMIntentService-" + GCMRegistrar.flat(senderIds) + "-" + (++counter));
		this.senderIds = senderIds;
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected void onDeletedMessages(Context context, int total)
	{
	}

	/** True asks the library to retry the registration after a back-off. */
	protected boolean onRecoverableError(Context context, String errorId)
	{
		return true;
	}

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	/**
	 * Holds no wake lock here, where the library keeps the device awake until this handling ends.
	 */
	@Override
	protected final void onHandleIntent(Intent intent)
	{
		if (intent == null || intent.getAction() == null)
			return;
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (action.equals(GCMRegistrar.INTENT_REGISTRATION))
		{
			handleRegistration(context, intent);
		}
		else if (action.equals(GCMRegistrar.INTENT_MESSAGE))
		{
			String messageType = intent.getStringExtra(GCMRegistrar.EXTRA_SPECIAL_MESSAGE);
			if (messageType == null)
				onMessage(context, intent);
			else if (messageType.equals(GCMRegistrar.VALUE_DELETED_MESSAGES))
			{
				String total = intent.getStringExtra(GCMRegistrar.EXTRA_TOTAL_DELETED);
				if (total != null)
					onDeletedMessages(context, Integer.parseInt(total));
			}
		}
	}

	private void handleRegistration(Context context, Intent intent)
	{
		String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
		String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
		if (registrationId != null)
		{
			GCMRegistrar.resetBackoff(context);
			GCMRegistrar.setRegistrationId(context, registrationId);
			onRegistered(context, registrationId);
		}
		else if (unregistered != null)
		{
			GCMRegistrar.resetBackoff(context);
			onUnregistered(context, GCMRegistrar.clearRegistrationId(context));
		}
		else if (GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error))
		{
			if (onRecoverableError(context, error))
				GCMRegistrar.retryLater(context, senderIds);
		}
		else
		{
			onError(context, error);
		}
	}
}
