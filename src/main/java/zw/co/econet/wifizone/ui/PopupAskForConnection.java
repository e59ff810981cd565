/*
 * Shows a yes/no prompt for the network stored under NETWORKTONOTIFY, and serves as its own click
 * handler and Wi-Fi connection listener. The SSID is read from the shared preference store twice:
 * once to build the message and again when OK is pressed.
 */
package zw.co.econet.wifizone.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elitecorelib.core.EliteSession;
import com.welnolio.wifi.pojo.PojoConnection;

import unnamed.AppConfig;
import unnamed.AppDatabase;
import unnamed.PreferenceStore;
import unnamed.WiFiConnectionListener;
import unnamed.WiFiConnector;
import zw.co.econet.wifizone.R;

/**
 * The connection prompt ScreenUnlockReceiver opens (setting PopupAskForConnectionActivityName):
 * asks whether to connect to the profile network in range (NETWORKTONOTIFY). OK hands that SSID's
 * stored profile to WiFiConnector.connectToWiFi and closes; Cancel closes.
 */
public class PopupAskForConnection extends Activity implements View.OnClickListener, WiFiConnectionListener {

	/**
	 * Shared preference store; NETWORKTONOTIFY is expected to be set before this activity starts.
	 */
	private PreferenceStore settings = AppConfig.getInstance().getPreferenceStore();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custome_dialog_popup_layout);
		((TextView) findViewById(R.id.message)).setText(getString(R.string.connect_prompt, settings.getString("NETWORKTONOTIFY")));
		findViewById(R.id.popup_ok).setOnClickListener(this);
		findViewById(R.id.popup_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.popup_ok) {
			// The SSID is read again here instead of being kept from onCreate, so the lookup uses
			// whatever value the store holds at click time.
			PojoConnection connection = AppDatabase.getInstance().findConnection(settings.getString("NETWORKTONOTIFY"));
			// When no stored connection matches the SSID, OK behaves like Cancel and only closes
			// the prompt.
			if (connection != null)
				new WiFiConnector(this).connectToWiFi(getApplicationContext(), connection, this, false, false);
		}
		// Reached by both buttons; for OK it runs after the connection attempt has been handed
		// off.
		finish();
	}

	@Override
	public void onWiFiInRange(boolean inRange) {
	}

	@Override
	public void onConnectionStatus(String status) {
		// Status is only logged and does not change the UI.
		EliteSession.eLog.debug("PopupAskForConnection", "Connection to " + settings.getString("NETWORKTONOTIFY") + ": " + status);
	}
}
