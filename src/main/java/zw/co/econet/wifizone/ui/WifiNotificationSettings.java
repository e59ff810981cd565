package zw.co.econet.wifizone.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.welnolio.easyconnect.EliteConnect;

import unnamed.AppConfig;
import unnamed.PreferenceStore;
import unnamed.WifiNotificationSaveListener;
import zw.co.econet.wifizone.R;

/**
 * Provides Settings for Wi-Fi Notification Parameters For eg Time Interval to Poll Noifications and Count of Notification to be Stored.
 */
public class WifiNotificationSettings extends Activity {

    /**
     * Represents setting of application {@link PreferenceStore}
     */
    private PreferenceStore settings = AppConfig.getInstance().getPreferenceStore();

    /**
     * Edit Text to input Interval for polling Notifications.
     */
    private EditText intervalInput;

    /**
     * Edit Text to input Number of Notifications to Store, max stored Notifications
     */
    private EditText countInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.wifi_notification_settings);
        intervalInput = findViewById(R.id.notification_interval_input);
        // The fields are prefilled with the stored values. "" + int turns each int into text for
        // the EditText.
        intervalInput.setText("" + settings.getInt("NOTIFICATIONINTERVAL"));
        countInput = findViewById(R.id.notification_count_input);
        countInput.setText("" + settings.getInt("NumberOfNotification"));
        Button saveButton = findViewById(R.id.notification_save_button);

        // The validation and limit messages are resolved once here and passed to the save
        // listener, together with this activity.
        String validInterval = EliteConnect.getInstance().getContext().getResources().getString(R.string.valid_interval);
        String validCount = EliteConnect.getInstance().getContext().getResources().getString(R.string.valid_count);
        String intervalLimit = EliteConnect.getInstance().getContext().getResources().getString(R.string.interval_limit);
        String countLimit = EliteConnect.getInstance().getContext().getResources().getString(R.string.count_limit);
        saveButton.setOnClickListener(new WifiNotificationSaveListener(this, validInterval, validCount, intervalLimit, countLimit));
    }

    /**
     * Static accessors give code holding this activity, such as its save listener, access to the
     * private input fields.
     */
    public static EditText getIntervalInput(WifiNotificationSettings activity) {
        return activity.intervalInput;
    }

    public static EditText getCountInput(WifiNotificationSettings activity) {
        return activity.countInput;
    }

}
