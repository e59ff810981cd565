/*
 * On a screen unlock, if screen-lock handling is on, notifications remain and Wi-Fi notifications
 * are checked, it looks for networks of the active profile and opens a popup asking to connect.
 * onReceive skips the search when the device is already on a profile SSID, or turns Wi-Fi on first
 * when it is off. scanForNetworks then scans for each profile entry and calls promptConnection on
 * a match. A prompt uses up one NumberOfNotification and clears HANDLESCREENLOCK until
 * NotificationReceiver sets it again. The notified field stays true once set, across later
 * broadcasts to the same instance.
 */
package com.welnolio.easyconnect.task.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.welnolio.easyconnect.EliteConnect;
import com.welnolio.wifi.pojo.PojoConnection;
import com.elitecorelib.core.EliteSession;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.AppDatabase;
import unnamed.PreferenceStore;
import unnamed.WifiUtils;
import zw.co.econet.wifizone.R;

/**
 *  <code>ScreenUnlockReceiver</code> is a broadcast receiver which get fired after unlock the screen.
 *  It prompts questioning dialog to connect with access points if it matched with user's profile.   
 */
public class ScreenUnlockReceiver extends BroadcastReceiver {
	
	WifiManager wifiManager;
	private PreferenceStore settings;
	private AppDatabase profileDb;
	private boolean notified;
	/**
	 * Read from preferences on each onReceive; promptConnection stores one less than this value.
	 */
	private int notificationCount;
	
	public ScreenUnlockReceiver(){
		notified = false;
		wifiManager = EliteConnect.getInstance().getWifiManager();
		settings = AppConfig.getInstance().getPreferences();
	}
	
	/**
	 * For each network of the active profile, this scans and prompts for the first SSID in range,
	 * and turns Wi-Fi off when nothing has matched. The sleeps run on the receiver thread, adding at
	 * least 1.2 s per profile.
	 */
	private void scanForNetworks(Context context) {
		try {
			List<ScanResult> wifiScanResult;
			profileDb = AppDatabase.getInstance();
			// The profile list is read and the database closed before the slow scan loop starts.
			profileDb.open();
			ArrayList<PojoConnection> profileSettings = 
					profileDb.getProfiles(settings.getString("ACTIVEPROFILE"));
			profileDb.close();
			int numberOfProfiles = profileSettings.size();
			// Because notified is never reset here, an instance that has already prompted runs no
			// iterations on later calls and also leaves Wi-Fi on.
			for (int i = 0; i < numberOfProfiles && !notified; i++) {
				PojoConnection connection = profileSettings.get(i);
				wifiManager.startScan();
				try{
					// startScan returns before results arrive, so the thread sleeps before reading
					// them.
					Thread.sleep(1200);
				}	
				catch(final Exception e){
					EliteSession.eLog.error("ScreenUnlockReceiver", e.getMessage());
				}
		 		wifiScanResult = wifiManager.getScanResults();
		 		int numberOfWifiNetworks = 0;
		 		// An empty or null result gets one more scan and a 1 s wait before this profile
		 		// entry is given up.
		 		if(wifiScanResult != null) {
		 			numberOfWifiNetworks = wifiScanResult.size();
		 			if(numberOfWifiNetworks <= 0){
		 				EliteSession.eLog.debug("ScreenUnlockReceiver","ScreenUnlockReceiver ScanResult not found again scaning for result");
		 				wifiManager.startScan();
		 				try{
		 					Thread.sleep(1000);
		 				}	
		 				catch(final Exception e){
		 					EliteSession.eLog.error("ScreenUnlockReceiver", e.getMessage());
		 				}
		 				wifiScanResult = wifiManager.getScanResults();
		 				if(wifiScanResult != null)
		 					numberOfWifiNetworks = wifiScanResult.size();
		 			}
		 		}
		 		else{
		 			EliteSession.eLog.debug("ScreenUnlockReceiver","ScreenUnlockReceiver WiFi ScanResult is null so again scaning for result " );
		 			wifiManager.startScan();
		 			try{
		 				Thread.sleep(1000);
		 			}	
		 			catch(final Exception e){
		 				EliteSession.eLog.error("ScreenUnlockReceiver", e.getMessage());
		 			}
					wifiScanResult = wifiManager.getScanResults();
					if(wifiScanResult != null)
						numberOfWifiNetworks = wifiScanResult.size();
					else
						EliteSession.eLog.debug("ScreenUnlockReceiver","ScreenUnlockReceiver WiFi ScanResult is null");
		 		}
				if (numberOfWifiNetworks > 0) {
					// After a prompt, break ends this loop and notified ends the outer one.
					for (int wifiIndex = numberOfWifiNetworks - 1; wifiIndex >= 0; wifiIndex--) {
						ScanResult singleWifiNetwork = wifiScanResult.get(wifiIndex);
						if (singleWifiNetwork.SSID.equals(connection.getSsid())) {
							// With signal assistance off, any match is prompted regardless of its
							// strength.
							if (!settings.getBoolean("ISSIGNALASSISTANCE")) {
								settings.setString("NETWORKTONOTIFY", connection.getSsid());
								promptConnection(context);
								notified = true;
								break;
							}
							// Converts the setting to dBm: 30 gives -70, so a level of -65
							// prompts, while -75 shows the low-signal toast and the search
							// continues.
							int minSignalRequired = -(100-settings.getInt("REQUIREDSIGNALLEVEL")) ;
							if (singleWifiNetwork.level >= minSignalRequired) {
								settings.setString("NETWORKTONOTIFY", connection.getSsid());
								promptConnection(context);
								notified = true;
								break;
							}else{
								String signalLow = EliteConnect.getInstance().getContext().getResources().getString(R.string.signal_strength_low);
								String connectionNotEstablished = EliteConnect.getInstance().getContext().getResources().getString(R.string.could_not_connect);
								if((signalLow != null) && (connectionNotEstablished != null)){
									Toast.makeText(context, signalLow+connection.getSsid()+connectionNotEstablished, Toast.LENGTH_LONG).show();
									EliteSession.eLog.debug("ScreenUnlockReceiver",signalLow+connection.getSsid()+connectionNotEstablished);
								}
								
							}
						}
					}
	
				} else {
					EliteSession.eLog.debug("ScreenUnlockReceiver","ScreenUnlockReceiver wifiScanResult's numberOfWifiNetworks is 0");
				}
	
			}
			// Wi-Fi is turned off only once no network of the profile was found in range.
			if (!notified) {
				wifiManager.setWifiEnabled(false);
			}
		}catch (final Exception e) {
			EliteSession.eLog.error("ScreenUnlockReceiver", e.getMessage());
		}
	
	}
	
	private void promptConnection(Context context)
	{
		try {
			// NumberOfNotification counts down, for example from 3 to 2; onReceive stops prompting
			// once it reaches 0.
			settings.setInt("NumberOfNotification", notificationCount - 1);
			settings.setBoolean("HANDLESCREENLOCK", false);
			// The popup's class name comes from preferences. If the name is missing or wrong, the
			// error is logged and no popup shows, though the count and the flag have already been
			// changed.
			Intent intent = new Intent(context, Class.forName(settings.getString("PopupAskForConnectionActivityName")));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
		} catch (final Exception e) {
			EliteSession.eLog.error("ScreenUnlockReceiver", e.getMessage());
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			notificationCount = settings.getInt("NumberOfNotification");
			EliteSession.eLog.debug("ScreenUnlockReceiver","ScreenUnlockReceiver onReceive");
			EliteSession.eLog.debug("ScreenUnlockReceiver","spTask.getBooleanFirstFalse(HandleScreenLock) = "+settings.getBoolean("HANDLESCREENLOCK"));
			EliteSession.eLog.debug("ScreenUnlockReceiver","totalNotifications = "+notificationCount);
			EliteSession.eLog.debug("ScreenUnlockReceiver","ISCHECKED WIFINOTIFICATION = "+settings.getBoolean("isCheckedWifiNotification"));
					
			// All three conditions must hold; otherwise the broadcast does nothing.
			if (settings.getBoolean("HANDLESCREENLOCK") && 	notificationCount > 0 && settings.getBoolean("isCheckedWifiNotification")) {
				if (wifiManager.isWifiEnabled()) {
					String ssid = WifiUtils.getSsid(context);
					if (ssid != null) {
						profileDb = AppDatabase.getInstance();
						profileDb.open();
						ArrayList<PojoConnection> profileSettings = 
								profileDb.getProfiles(settings.getString("ACTIVEPROFILE"));
						profileDb.close();
						int numberOfProfiles = profileSettings.size();
						int count = 0;
						// Linear search for the connected SSID among the profile entries; count
						// equals the list size only when none matched.
						while ((count < numberOfProfiles)&&(!profileSettings.get(count).getSsid().equals(ssid))) {
							count++;
						}
						if (count == numberOfProfiles) {
							scanForNetworks(context);
						}else{
							EliteSession.eLog.debug("ScreenUnlockReceiver","ScreenUnlockReceiver not showing notification due to already connected to same SSID");
						}
					} else {
						scanForNetworks(context);
					}
				}else{
					// Marking the app ready before enabling Wi-Fi makes WifiStateReceiver take its
					// flag-clearing branch for this switch-on instead of its startup work.
					EliteConnect.getInstance().setReady(true);
					wifiManager.setWifiEnabled(true);
					// Spins until Wi-Fi reports enabled, so the scans below run on an active
					// radio.
					while(!wifiManager.isWifiEnabled()){ }
					scanForNetworks(context);
				}
			}
			
		}catch (final Exception e) {
			EliteSession.eLog.error("ScreenUnlockReceiver", e.getMessage());
		}	
	}
}
