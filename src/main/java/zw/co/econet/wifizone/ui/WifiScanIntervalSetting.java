package zw.co.econet.wifizone.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.welnolio.easyconnect.EliteConnect;

import unnamed.AppConfig;
import unnamed.PreferenceStore;
import unnamed.ScanIntervalSaveListener;
import zw.co.econet.wifizone.R;

/**
 * Provides facility to user to set Scan Interval For WiFi Device Scanning.
 */
public class WifiScanIntervalSetting extends Activity {

    /**
     * Represents Settings of Application that is managed by {@link PreferenceStore}
     */
    private PreferenceStore settings = AppConfig.getInstance().getPreferenceStore();

    /**
     * Edit text to set to Input Inteval for Scanning
     */
    private EditText intervalInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.wifi_scan_interval);
        intervalInput = findViewById(R.id.wifi_scan_interval);
        // The field is prefilled with the stored scan interval. "" + int turns it into text.
        intervalInput.setText("" + settings.getInt("WIFISCANINTERVAL"));
        Button saveButton = findViewById(R.id.wifi_scan_save_button);

        // The limit messages are resolved once and handed to the save listener along with this
        // activity.
        String limitError = EliteConnect.getInstance().getContext().getResources().getString(R.string.limit_error);
        String intervalLimit = EliteConnect.getInstance().getContext().getResources().getString(R.string.scan_interval_limit);

        saveButton.setOnClickListener(new ScanIntervalSaveListener(this, limitError, intervalLimit));
    }

    /**
     * A static accessor gives code holding this activity access to the private input field.
     */
    public static EditText getIntervalInput(WifiScanIntervalSetting activity) {
        return activity.intervalInput;
    }

}
