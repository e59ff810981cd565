/*
 * Reacts to Wi-Fi state broadcasts, branching on the previous state they carry rather than the new
 * one. Coming from disabled, it may wait for Wi-Fi, clear the per-session counters and open the
 * dashboard when another app is on top. Coming from enabled, it schedules on the main looper a
 * data-usage report; if the app's process is running, it also adds the session to the totals,
 * starts the report task and removes the stored network. A true ready flag on EliteConnect, which
 * ScreenUnlockReceiver sets before turning Wi-Fi on, makes either branch clear the flag instead of
 * doing its work. Both branches record the active connection's state through UsageTracker.
 */
package com.welnolio.easyconnect.task.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.welnolio.easyconnect.EliteConnect;
import com.welnolio.wifi.pojo.PojoConnection;
import com.elitecorelib.core.EliteSession;

import java.util.Calendar;
import java.util.List;

import unnamed.AppConfig;
import unnamed.AppDatabase;
import unnamed.AppUtils;
import unnamed.CurrentConnection;
import unnamed.IntentFactory;
import unnamed.PreferenceStore;
import unnamed.ReportContext;
import unnamed.TaskRunner;
import unnamed.UsageTracker;
import unnamed.WifiUtils;

/**
 * <code>WifiStateReceiver</code> is a broadcast receiver which get fired whenever the Wi-Fi state is changed. 
 * For example, disabling the Wi-Fi or enabling the Wi-Fi.
 */
public class WifiStateReceiver extends BroadcastReceiver {

	private final String TAG = "WifiStateReceiver";
	/**
	 * Reassigned on each broadcast; the delayed task reads whatever value this field holds when it
	 * runs.
	 */
	private WifiManager wifiManager;
	/**
	 * Set only in the previous-enabled branch, before the task that calls isAppInForeground is
	 * posted.
	 */
	private ActivityManager activityManager;
	private PreferenceStore settings;
	
	public WifiStateReceiver() {
		settings = AppConfig.getInstance().getPreferences();
	}
	
	@SuppressWarnings("deprecation")
	private void saveConnectionState(boolean connected) {
		try {
			AppDatabase profileDb = AppDatabase.getInstance();
			profileDb.open();
			PojoConnection connection = profileDb.getConnection(settings.getString("ACTIVECONNECTION"));
			if(connection != null) {
				UsageTracker usageTracker = UsageTracker.getInstance();
				usageTracker.setConnection(connection);
				usageTracker.setConnected(connected);
				usageTracker.save();
			}
			if (profileDb != null) {
				profileDb.close();
			}
		}catch (final Exception e) {
			EliteSession.eLog.error(TAG,e.getMessage());
		}
	}
	
	@SuppressWarnings("deprecation")
	private boolean isAppInForeground(Context context){
		try {
			// Needs activityManager to be set already. Returns true when any running process is
			// named exactly like the package, and false on a null list or any error.
			List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			if(appProcesses == null){
				return false;
			}
			final String packageName = context.getPackageName();
			for (RunningAppProcessInfo appProcess : appProcesses) {
		         if (appProcess.processName.equals(packageName)) {
		             return true;
		         }
		    }
		}catch (final Exception e) {
			EliteSession.eLog.error(TAG,e.getMessage());
		}
		return false;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
				wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(intent.getAction() == WifiManager.WIFI_STATE_CHANGED_ACTION){ 
				// The default of DISABLING matches neither branch, so a broadcast without the
				// extra does nothing beyond fetching the manager.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
	    		if(wifiState == WifiManager.WIFI_STATE_DISABLED){
					EliteSession.eLog.debug(TAG, "Wifi Disabled::>> "+EliteConnect.getInstance().isReady());
	    			// ISON must be enabled and the app not yet marked ready; otherwise the ready
	    			// flag is cleared.
	    			if(settings.isEnabled("ISON") && !EliteConnect.getInstance().isReady()){
	    				EliteSession.eLog.debug(TAG, "Wifi Disabled after::>>");
	    				// Spins until Wi-Fi reports enabled before the session counters are reset.
	    				while(!wifiManager.isWifiEnabled()){ }
	    				
	    				settings.setLong("TIMEATSTARTUP",0);
	    				settings.setLong("DATAUSAGEATSTARTUP",0);
	    				settings.setLong("CURRENTUSEDTIME",0);
	    				settings.setLong("CURRENTDATAUSAGE",0);
	    				
	    				// The session start time is reset only when a nonzero data usage timeout
	    				// is configured.
	    				if(settings.getInt("DATAUSAGETIMEOUT") != 0){
	    					settings.setLong("SESSIONSTARTTIME",0);
	    				}
	    				ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    				// Only the top task is fetched; the dashboard launch below happens only
	    				// when that task's top activity belongs to another package.
	    				List< RunningTaskInfo > task = mActivityManager.getRunningTasks(1);
	    				EliteSession.eLog.debug(TAG, "CURRENT Activity ::" + task.get(0).topActivity.getClass().getSimpleName());
	    				boolean isActive = task.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName());
	    				EliteSession.eLog.debug(TAG," Application Running status : "+isActive);

	    				if(!isActive){
		    				TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			    			if (telManager != null && telManager.getDeviceId() != null){
			    				AppDatabase.getInstance().open();
			    				// Profiles are counted per device ID; the dashboard opens only
			    				// when at least one profile exists and AUTOSTART is on.
			    				int numberOfProfiles = AppDatabase.getInstance().countProfiles(telManager.getDeviceId());
			    				AppDatabase.getInstance().close();
			    				if (numberOfProfiles != 0){
			    					try {
			    						if(settings.isEnabled("AUTOSTART")){
			    							Intent newIntent = IntentFactory.create(context,Class.forName(settings.getString("DashboardActivityName")));
					    					EliteSession.eLog.debug(TAG,"WIFI_STATE_CHANGED_ACTION wifi get enabled");
											newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					    					newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    						newIntent.putExtra("WIFILAUNCHED", "WIFILAUNCHED");
				    						context.startActivity(newIntent);
			    						}
									} catch (final Exception e) {
										EliteSession.eLog.error(TAG, e.getMessage());
									}
			    				}
			    			}
	    				}
	    			}else{
	    				EliteConnect.getInstance().setReady(false);
	    			}
	    			// This previous-disabled branch records connected as true, while the
	    			// previous-enabled branch records false.
	    			saveConnectionState(true);
	    		}
	    		else if(wifiState == WifiManager.WIFI_STATE_ENABLED){
	    			saveConnectionState(false);
	    			EliteSession.eLog.debug(TAG, "Wifi Enabled::>> "+EliteConnect.getInstance().isReady());
	    			if(!EliteConnect.getInstance().isReady()){
		    			EliteSession.eLog.debug(TAG, "Wifi Enabled after >>::>>");
		    			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		    			EliteSession.eLog.debug(TAG, "CURRENTDATAUSAGE :"+settings.getLong("CURRENTDATAUSAGE"));
		    			EliteSession.eLog.debug(TAG, "CURRENTUSEDTIME :"+settings.getLong("CURRENTUSEDTIME"));
		    			
		    			EliteSession.eLog.debug(TAG, "CURRENTWIFIDOWNLOADDATA :"+settings.getLong("CURRENTWIFIDOWNLOADDATA"));
		    			EliteSession.eLog.debug(TAG, "CURRENTWIFIUPLOADDATA :"+settings.getLong("CURRENTWIFIUPLOADDATA"));
		    			
		    			EliteSession.eLog.debug(TAG, "DATAUSAGEATSTARTUP :"+settings.getLong("DATAUSAGEATSTARTUP"));
		    			
		    			EliteSession.eLog.debug(TAG, "DOWNLOADDATAATSTARTUP :"+settings.getLong("DOWNLOADDATAATSTARTUP"));
		    			EliteSession.eLog.debug(TAG, "TIMEATSTARTUP :"+settings.getLong("TIMEATSTARTUP"));
		    			EliteSession.eLog.debug(TAG, "TOTALAPPLICATIONDATAUSAGE :"+settings.getLong("TOTALAPPLICATIONDATAUSAGE"));
		    			EliteSession.eLog.debug(TAG, "TOTALUSEDTIME :"+settings.getLong("TOTALUSEDTIME"));
		    			EliteSession.eLog.debug(TAG, "UPLOADDATAATSTARTUP :"+settings.getLong("UPLOADDATAATSTARTUP"));
						EliteSession.eLog.debug(TAG, "Storing used data for report ");
						EliteSession.eLog.debug(TAG, "Last ssid connected with application is >> "+ CurrentConnection.current.getSsid());
						String ssid = WifiUtils.getSsid(EliteConnect.getInstance().getActivity());
						
						EliteSession.eLog.debug(TAG, "internet connection Lost, Last SSID is ::>> "+ssid);
						// With no current SSID, the report below waits 30 s when the saved last SSID
						// matches the tracker's; it waits on the main looper, not in this receiver.
						long delay = 0;
						// When ignoreLostConnection is set, the delay stays 0. The SSIDs are
						// compared ignoring case, so a saved "Home" and a tracked "home" still
						// give 30000 ms.
						if((ssid == null) && (!AppUtils.ignoreLostConnection))
						{						
							UsageTracker usageTracker = UsageTracker.getInstance();
							EliteSession.eLog.debug(TAG, "internet connection Lost, Last SSID is after ::>> "+
										usageTracker.getLastSsid() + " >> " + settings.getString("get_last_connection_ssid"));
							if((settings.getString("get_last_connection_ssid").
									equalsIgnoreCase(usageTracker.getLastSsid())))
							{				
								delay = 30000;
							}
						}
						new Handler(Looper.getMainLooper()).postDelayed(() -> {
							try
							{
								AppDatabase profileDB = AppDatabase.getInstance();
						    	profileDB.open();
						    	Calendar cal = Calendar.getInstance();

						    	// A report row is written only when CURRENTDATAUSAGE is positive.
						    	// It holds the saved FULLSTARTUPTIME text, the current time as
						    	// Date.toString, and the amounts as decimal strings.
						    	if(settings.getLong("CURRENTDATAUSAGE") > 0){
							    	profileDB.saveReport(
							    			CurrentConnection.current.getSsid(),
							    			settings.getString("FULLSTARTUPTIME"),
							    			cal.getTime().toString(),
							    			"" + settings.getLong("CURRENTWIFIUPLOADDATA"),
							    			"" + settings.getLong("CURRENTWIFIDOWNLOADDATA"),
							    			"" + settings.getLong("CURRENTDATAUSAGE")
							    	);
						    	}
						    	// The database is closed even when no report is written; an error
						    	// is logged without the exception's details.
						    	profileDB.close();
								EliteSession.eLog.debug(TAG, "Storing used data for report completed ");
							}
							catch(Exception e)
							{
								EliteSession.eLog.error(TAG, "Storing used data for report error ");
							}

							// Runs whether or not the report was saved; the totals grow by the
							// session values, so a TOTALUSEDTIME of 100 plus a CURRENTUSEDTIME of
							// 40 stores 140.
							if(isAppInForeground(context)){
								settings.setLong("TOTALUSEDTIME", (settings.getLong("TOTALUSEDTIME")+settings.getLong("CURRENTUSEDTIME")));
				    			settings.setLong("TOTALAPPLICATIONDATAUSAGE", (settings.getLong("TOTALAPPLICATIONDATAUSAGE")+settings.getLong("CURRENTDATAUSAGE")));															
								TaskRunner runner = new TaskRunner(ReportContext.getInstance());
								runner.start();
								// Removes the network whose ID is saved under NETWORKID.
								wifiManager.removeNetwork(settings.getInt("NETWORKID"));
							}
						}, delay);
	    			}else{
	    				// When the app is marked ready, the flag is cleared and no report is
	    				// scheduled.
	    				EliteConnect.getInstance().setReady(false);
	    			}
				}
	    	}
		}catch (final Exception e) {
			EliteSession.eLog.error(TAG, e.getMessage());
		}
	}
}
