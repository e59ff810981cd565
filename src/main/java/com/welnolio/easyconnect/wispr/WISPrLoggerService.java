/*
 * Logs the device into or out of a captive-portal Wi-Fi network, one intent at a time on the
 * service's worker thread. A login probes the network with WisprSession, then either opens the
 * client URL or authenticates with the intent's username and password. Every other intent, null
 * included, runs a logout. Results are read from the static WisprSession.replies map and stored in
 * WisprSession.authenticated, and messages are shown as toasts posted to the handler.
 */
package com.welnolio.easyconnect.wispr;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.welnolio.easyconnect.EliteConnect;
import com.elitecorelib.core.EliteSession;

import unnamed.AppUtils;
import unnamed.LoginPageProvider;
import unnamed.WisprProvider;
import unnamed.ProviderAuthenticator;
import unnamed.ProviderDetector;
import unnamed.ChapUamProvider;
import unnamed.PlainUamProvider;
import unnamed.ToastRunnable;
import unnamed.WisprSession;
import zw.co.econet.wifizone.R;

public class WISPrLoggerService extends IntentService {
	private static String LOG_TAG = "WISPrLoggerService";
	Handler handler = null;

	public WISPrLoggerService() {
		super(LOG_TAG);
		// Built in the constructor, so the handler uses the looper of the thread that creates the
		// service, normally the main thread, which outlives each intent.
		handler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ProviderAuthenticator provider = null;

		Log.v(LOG_TAG, "starting service, received intent:" + intent);
		// A missing "isLogin" extra defaults to false, so such an intent takes the logout path.
		if (intent != null
				&& intent.getBooleanExtra("isLogin", false)) {
			WisprSession session = new WisprSession();
			session.start(ProviderAuthenticator.PROVIDER_DETECT);
			// An empty reply map after the probe is taken to mean the device is already online, so
			// no credentials are sent.
			if (WisprSession.replies.isEmpty()) {
				String msg = EliteConnect.getInstance().getContext()
						.getResources().getString(R.string.logged_in_wifi);
				// Shown from the handler's thread, as the other toasts here: the worker thread's
				// looper ends with the intent, before the toast could show.
				handler.post(() -> Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
						.show());
				EliteSession.eLog.info("WISPrLoggerService",
						"You are logged into Wifi network.");

				// Open the client URL
				try {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(AppUtils
									.getValue("client_url")));
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					EliteConnect.getInstance().getContext()
							.startActivity(browserIntent);
				} catch (Exception e) {
					EliteSession.eLog.error("WISPrLoggerService", e.getMessage());
				}
			} else {
				// The checks run in a fixed order and the first match wins, so WISPr is chosen
				// over the other types; if none matches, nothing is sent and no toast appears.
				if (ProviderDetector.isWispr()) {
					provider = new WisprProvider();
				} else if (ProviderDetector.isChapUam()) {
					provider = new ChapUamProvider();
				} else if (ProviderDetector.isPlainUam()) {
					provider = new PlainUamProvider();
				} else if (ProviderDetector.isLoginPage()) {
					provider = new LoginPageProvider();
				}
				if (provider != null) {
					provider.authenticate(
							intent.getStringExtra("username"),
							intent.getStringExtra("password"));
					// Success needs the "reply" value to equal "Authentication Success" exactly,
					// case included.
					if (WisprSession.replies != null
							&& WisprSession.replies
									.containsKey("reply")
							&& WisprSession.replies.get("reply")
									.compareTo("Authentication Success") == 0) {
						handler.post(new ToastRunnable(WISPrLoggerService.this,
								getResources().getString(
										R.string.authsuccess)));
						WisprSession.authenticated = true;
					} else {
						handler.post(new ToastRunnable(WISPrLoggerService.this,
								getResources().getString(R.string.autherror)));
						WisprSession.authenticated = false;
					}
				}
			}
		} else {
			EliteSession.eLog.info("WISPrLoggerService",
					"Logout Method Need to be invoked.");
			if (ProviderDetector.isWispr()) {
				provider = new WisprProvider();
			} else if (ProviderDetector.isChapUam()) {
				provider = new ChapUamProvider();
			} else if (ProviderDetector.isPlainUam()) {
				provider = new PlainUamProvider();
			} else if (ProviderDetector.isLoginPage()) {
				provider = new LoginPageProvider();
			}
			if (provider != null) {

				// take action of logout user
				provider.logout(provider.getSessionId());
				// The match ignores case, so a "res" of "LogOff" also counts as success.
				if (WisprSession.replies != null
						&& WisprSession.replies.containsKey("res")
						&& WisprSession.replies.get("res").compareToIgnoreCase(
								"logoff") == 0) {

					handler.post(new ToastRunnable(WISPrLoggerService.this,
							getResources().getString(R.string.logoffsuccess)));
					WisprSession.authenticated = true;
				} else {
					handler.post(new ToastRunnable(WISPrLoggerService.this,
							getResources().getString(R.string.error)));
					WisprSession.authenticated = false;
				}
			}
			// Whatever a branch above set, the logout path ends with authenticated false, and
			// AppUtils.clear() runs even when no provider was found.
			WisprSession.authenticated = false;
			AppUtils.clear();
		}
	}
}
