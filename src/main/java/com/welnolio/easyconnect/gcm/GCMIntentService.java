/*
 * Handles Google Cloud Messaging callbacks: registration, unregistration, errors, deleted-message
 * notices and incoming push messages. onMessage routes each payload by substring. Some payloads
 * are only logged, a location update re-syncs the location table from the server, and a policy
 * update pulls policy. Anything else is decoded, split into messages and shown through
 * createNotification. Titles, icons and target activities come from the shared preference store,
 * and activity classes are loaded by name, so an unknown class name means no notification is
 * posted.
 */
package com.welnolio.easyconnect.gcm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.welnolio.easyconnect.EliteConnect;
import com.welnolio.easyconnect.database.pojo.PojoLocation;
import com.welnolio.easyconnect.database.pojo.PojoServiceResponseLocation;
import com.welnolio.easyconnect.services.DeviceIDUpdateService;
import com.elitecorelib.core.EliteSession;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppDatabase;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.JsonMapper;
import unnamed.PreferenceStore;
import unnamed.ServerRequestTask;
import zw.co.econet.wifizone.R;

public class GCMIntentService extends GCMBaseIntentService
{
	private static final String MODULE = "GCMIntentService";
	/**
	 * Set to the latest split-message count by createNotification or multiLineNotification;
	 * generateNotification compares its counter against it.
	 */
	public static int totalNotification = 0;
	Context			context				= this;
	private PreferenceStore	prefs				= AppConfig.getInstance().getPreferences();
	/**
	 * Field initialisers run in declaration order, before the constructor body, so prefs must stay
	 * above this line for logoID to be read from it.
	 */
	private int						notificationLogo_Id	= 0, logoID = prefs.getInt("logo");

	public static boolean	regIdFound					= false;

	public GCMIntentService()
	{
		// The sender id is read from preferences before any field here is initialised, because the
		// base constructor runs first.
		super(AppConfig.getInstance().getPreferences().getString("GOOGLE_SENDER_ID"));
		notificationLogo_Id = prefs.getInt("Notification_logo");		
		// Falls back to the app logo when no separate notification icon is stored (0) or the
		// device is older than Lollipop.
		if(notificationLogo_Id == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			notificationLogo_Id = logoID;
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void generate(Context context, String message)
	{
		EliteSession.eLog.info(MODULE, "generate with message: " + message);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), logoID);
		Notification.Builder builder = new Notification.Builder(GCMIntentService.this).setSmallIcon(logoID).setContentTitle(prefs.getString("MENU_TITLE_PREF")).setContentText(message).setLargeIcon(bitmap);
		try
		{
			Intent intent = new Intent(GCMIntentService.this, Class.forName(prefs.getString("SplashActivityName")));
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(GCMIntentService.this);
			stackBuilder.addNextIntent(intent);
			stackBuilder.addParentStack(Class.forName(prefs.getString("SplashActivityName")));
			builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(0, builder.build());
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * On a phone with a device id, the message is shown only if the local database lists that id;
	 * a count of 0 drops it silently. Devices without telephony or an id skip the check. The
	 * decoded text is split into messages. One message is shown as is; otherwise a count line is
	 * shown, so 3 messages give "3 " followed by the messagesforyou string. The full text and the
	 * count go as extras to the dashboard activity.
	 */
	public void createNotification(String message, Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyManager != null){
			if(telephonyManager.getDeviceId()!=null){
			AppDatabase.getInstance().open();
			int deviceCnt = AppDatabase.getInstance().countDevices(telephonyManager.getDeviceId());
			AppDatabase.getInstance().close();
			EliteSession.eLog.info(MODULE,"Message before decode "+message);
			if(deviceCnt == 0){
				return;
			}
			}
		}
		EliteSession.eLog.info(MODULE,"Message before decode "+message);
		String messageDecoded = AppUtils.decodeMessage(message);
		EliteSession.eLog.info(MODULE,"Message after decode "+messageDecoded);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), this.logoID);
		try
		{
			Intent intent = new Intent(context, Class.forName(prefs.getString("DashboardActivityName")));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("notificationMessage", messageDecoded);
			
			Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
			
			String notificationMessage = null;
			// A decode result of null posts nothing.
			if (messageDecoded != null)
			{
				totalNotification = AppUtils.splitMessages(messageDecoded).size();
				notificationMessage = totalNotification + " " + EliteConnect.getInstance().getContext().getResources().getString(R.string.messagesforyou);
				if (totalNotification == 1)
				{
					notificationMessage = messageDecoded;
				}
				intent.putExtra("notificationCount", totalNotification);
				
				for (String str : AppUtils.splitMessages(messageDecoded))
				{
					inboxStyle.addLine(str);
				}

				PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification.Builder builder = new Notification.Builder(context).setWhen(System.currentTimeMillis()).setContentText(notificationMessage)
						.setContentTitle(prefs.getString("MENU_TITLE_PREF")).setSmallIcon(this.notificationLogo_Id).setAutoCancel(true).setTicker(prefs.getString("MENU_TITLE_PREF")).setLargeIcon(bitmap).setPriority(Notification.PRIORITY_MAX).setContentIntent(pending);

				// The big-text style wraps the builder and produces the final notification, so the
				// expanded view shows the whole summary line.
				Notification.BigTextStyle style = new Notification.BigTextStyle(builder);
				style.bigText(notificationMessage);
				Notification notification = style.build();
				String status = prefs.getString("APPLICATION_NOTIFICATION");
				// An unset setting, read as empty, counts as enabled. Any value other than ENABLE
				// suppresses only the posting; everything above has already run.
				if (status.compareTo("") == 0 || status.compareTo("ENABLE") == 0)
				{
					// Id 1 is shared with multiLineNotification, so each new post replaces the
					// previous one instead of stacking.
					notificationManager.notify(1, notification);
					EliteSession.eLog.info(MODULE, "Application Notification set Enable.");
				}
				else
				{
					EliteSession.eLog.info(MODULE, "Application Notification set Disable.");
				}
			}
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Posts one notification per message, with the counter as its id, so different counters stack.
	 * Only the last of a batch attaches the count and inbox text: counter equals totalNotification
	 * - 1, for example counter 2 when the count is 3. Every call uses request code 0 with
	 * FLAG_UPDATE_CURRENT for the same activity, so the system keeps one PendingIntent and each
	 * call replaces its extras.
	 */
	public void generateNotification(Context context, String message, int counter, String inboxMessage)
	{
		EliteSession.eLog.info(MODULE, "generateNotification with message: " + message);
		int icon = this.logoID;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.application_name);
		try
		{
			Intent intent = new Intent(context, Class.forName(prefs.getString("DashboardActivityName")));
			if (counter == (totalNotification - 1))
			{
				intent.putExtra("notificationCount", totalNotification);
				intent.putExtra("notificationMessage", inboxMessage);
			}

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder = new Notification.Builder(context).setContentTitle("New mail from " + title).setContentText(message).setContentIntent(pendingIntent).setSmallIcon(icon);
			Notification notification = builder.build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(counter, notification);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Shows each split message as an inbox line under a fixed summary, with a view-detail action
	 * that opens the dashboard carrying the raw message. It also resets totalNotification to the
	 * line count and, like createNotification, uses id 1.
	 */
	public void multiLineNotification(String message, Context context)
	{
		
		try{
						
			Intent intent = new Intent(context, Class.forName(prefs.getString("DashboardActivityName")));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("notificationMessage", message);
			PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), this.logoID);
			Notification.Builder notificationBuilder = new Notification.Builder(GCMIntentService.this).setContentTitle(prefs.getString("MENU_TITLE_PREF")).
																		setContentText(EliteConnect.getInstance().getContext().getResources().getString(R.string.messagesforyou)).
																		setLargeIcon(bitmap).addAction(this.logoID, EliteConnect.getInstance().getContext().getResources().getString(R.string.viewdetail), pending);
			
			Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
			totalNotification = AppUtils.splitMessages(message).size();
			for(String str : AppUtils.splitMessages(message)){
				inboxStyle.addLine(str);
			}
			
			notificationBuilder.setStyle(inboxStyle);

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(1,notificationBuilder.build());
		} catch (ClassNotFoundException e){
			e.printStackTrace();
		}
	}

	/**
	 * Method called on device un registred
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		EliteSession.eLog.info(MODULE, "onUnregistered regId =" + registrationId);
		 CommonUtilities.displayMessage(context, "GCMMessage",
		 getString(R.string.gcm_unregistered));
		GCMRegistrar.unregister(context);
	}

	/**
	 * Method called on Receiving a new message from GCM server
	 * */
	@Override
	protected void onMessage(Context context, Intent intent)
	{
		EliteSession.eLog.info(MODULE, "Received message. Extras: =" + intent.getExtras());
			
		// A push without a message key gives null, and nothing after the display call acts on it.
		String message = intent.getExtras().getString("message");
		CommonUtilities.displayMessage(context, "GCMMessage", message);
		if (message != null)
		{
			
			// Order matters: a payload containing "From GCM" is only logged, even if it also names
			// a module update. A moduleUpdate payload that matches neither Location nor pullpolicy
			// is ignored.
			if(message.contains("From GCM"))
				EliteSession.eLog.info(MODULE , " Message recived from GCM is: "+message);
			else if(message.contains("moduleUpdate")) {
				if(message.contains("moduleUpdate:Location")) {
					try
					{
						String response = "";
						JSONObject params = new JSONObject();
						// Without both credentials no request is sent and response stays empty for
						// the parse below.
						if(prefs.getString("SecretKey") != null && prefs.getString("userIdentity") != null)
						{
							try
							{
								params.put("SecretKey",prefs.getString("SecretKey"));
								params.put("operatingSystem", "ANDROID");
								params.put("userIdentity",prefs.getString("userIdentity"));
								// get() blocks the calling thread until the request task returns,
								// which is why InterruptedException and ExecutionException are
								// caught below.
								response = new ServerRequestTask(null,3).execute(params.toString(),AppConfig.getServerConfig().getSERVERHOSTMONETIZATION()+"syncLocation").get();
							} catch (JSONException e){
								e.printStackTrace();
							}
						}
				     	PojoServiceResponseLocation serviceResponseLocation = new JsonMapper().fromJson(response, PojoServiceResponseLocation.class);
		    			// The table is cleared only for response code 1 with at least one row, so
		    			// a failed or empty sync keeps the stored locations.
		    			if(serviceResponseLocation != null && serviceResponseLocation.getResponseCode() == 1 && serviceResponseLocation.getResponseData() != null && serviceResponseLocation.getResponseData().size() > 0)
		    			{
		    				int size = serviceResponseLocation.getResponseData().size();
		    				AppDatabase.getInstance().open();
		    				AppDatabase.getInstance().clearTable("location");
		    				AppDatabase.getInstance().close();
		    				// Opens and closes the database around each insert, adding rows in
		    				// server order; locations are reloaded only after all rows are
		    				// written.
		    				for(int i =0; i< size; i++)
		    				{
		    					PojoLocation pojoLocation = serviceResponseLocation.getResponseData().get(i);
		    					AppDatabase.getInstance().open();
		    					AppDatabase.getInstance().insertLocation(pojoLocation.getLocationId(),pojoLocation.getLocationName(),pojoLocation.getLatitude(),pojoLocation.getLongitude(),pojoLocation.getRadius(),
		    										pojoLocation.getCategory(),pojoLocation.getLocationDescription(),pojoLocation.getZoneId(),pojoLocation.getParam1(),pojoLocation.getParam2());
		    					AppDatabase.getInstance().close();
		    				}
		    				EliteSession.eLog.info(MODULE, "onMessage Location  inserted successfully..");
		    				AppUtils.reloadLocations();
		    			}
				     								
					} catch(InterruptedException e1)
					{
						e1.printStackTrace();
					} catch(ExecutionException e1)
					{
						e1.printStackTrace();
					} catch(Exception e){
						EliteSession.eLog.error(MODULE, "onMessage Location  insert exception..");
						e.printStackTrace();
					}		
				} else if(message.contains("moduleUpdate:pullpolicy")) {
					AppUtils.pullPolicy(context);
				}
			} else {
				// Any other payload is a user message: its text is extracted and goes through the
				// device check and notification path in createNotification.
				String data = AppUtils.extractMessage(message);
				createNotification(data, context);
			}
			
		}

	}

	/**
	 * Method called on receiving a deleted message
	 * */
	@Override
	protected void onDeletedMessages(Context context, int total)
	{
		EliteSession.eLog.info(MODULE, "Received deleted messages notification");
		// The server-reported count of dropped messages fills the resource string, which is both
		// broadcast and posted as notification id 0.
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, "GCMMessage", message);
		generate(context, message);
	}

	/**
	 * Method called on Error
	 * */
	@Override
	public void onError(Context context, String errorId)
	{
		EliteSession.eLog.error(MODULE, "Received error: " + errorId);
		CommonUtilities.displayMessage(context, "GCMMessage", getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId)
	{
		// log message
		EliteSession.eLog.error(MODULE, "Received  recoverable error: " + errorId);
		CommonUtilities.displayMessage(context, "GCMMessage", getString(R.string.gcm_recoverable_error, errorId));
		// Returns the base class's answer, which decides whether the library retries.
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		EliteSession.eLog.info(MODULE, "onRegistered regId =" + registrationId);
		if (registrationId != null)
		{
			try
			{
				EliteSession.eLog.info(MODULE, "********" + prefs.getString("deviceId"));
				AppDatabase.getInstance().open();
				// The device is looked up by the stored imei, not by the new registration id.
				int deviceCnt = AppDatabase.getInstance().countDevices(prefs.getString("imei"));
				AppDatabase.getInstance().close();
				if (deviceCnt > 0)
				{
					// A known device with an existing id keeps it; the new id is stored under a
					// separate key and DeviceIDUpdateService is started to report it.
					if (prefs.getString("deviceId").length() > 0)
					{
						EliteSession.eLog.info(MODULE, "onRegistered regId Updated =" + registrationId);
						prefs.putString("deviceId_updated", registrationId);
						Intent intent = new Intent(context, DeviceIDUpdateService.class);
						startService(intent);
						
					}
					else
					{
						// A known device with no stored id just saves this one and clears the
						// pending-update flag.
						EliteSession.eLog.info(MODULE, "onRegistered regId Not updated or first time =" + registrationId);
						prefs.putBoolean("need_deviceId_updated", false);
						prefs.putString("deviceId", registrationId);
					}

				}
				else
				{
					// An unknown device saves the id and broadcasts it; setPackage limits delivery
					// to receivers in this app's own package.
					prefs.putString("deviceId", registrationId);
					Intent registrationIntent = new Intent("com.welnolio.easyconnect.gcm.DISPLAY_MESSAGE");
					registrationIntent.setPackage(context.getPackageName());
					registrationIntent.putExtra("GCMMessage", registrationId);
					context.sendBroadcast(registrationIntent);

				}
			}
			catch (Exception e)
			{
				// Any failure, such as a database error, is only logged; nothing here retries the
				// registration.
				EliteSession.eLog.error(MODULE, "ERROr while GCM registration " + e.getMessage());

			}

		}
	}
}
