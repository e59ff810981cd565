/*
 * Screen with a seek bar for choosing the battery threshold, starting from the stored
 * PROGRESS_BATTERY and showing the progress in a text view. The seek bar and done-button listeners
 * receive this activity and use the static accessors to read and change value, update the label
 * and reach settings.
 */
package zw.co.econet.wifizone.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import zw.co.econet.wifizone.R;

import unnamed.AppConfig;
import unnamed.PreferenceStore;
import unnamed.BatteryThresholdSeekBarListener;
import unnamed.BatteryThresholdSaveListener;

public class SetBatteryThreshold extends Activity {
	private SeekBar seekBar;
	private TextView valueText;
	/**
	 * Holds the threshold the listeners read and write. It stays 0 when the stored level is 0,
	 * even though the bar then shows 5.
	 */
	private int value;

	private PreferenceStore settings = AppConfig.getInstance().getPreferenceStore();

	/**
	 * Static accessors for the seek bar and save listeners.
	 */
	public static PreferenceStore getSettings(SetBatteryThreshold threshold) {
		return threshold.settings;
	}

	public static int getThreshold(SetBatteryThreshold threshold) {
		return threshold.value;
	}

	public static void setThreshold(SetBatteryThreshold threshold, int value) {
		threshold.value = value;
	}

	public static TextView getValueText(SetBatteryThreshold threshold) {
		return threshold.valueText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_set_battery_threshold);

		valueText = this.findViewById(R.id.battery_value);

		seekBar = this.findViewById(R.id.battery_seekbar);

		int level = settings
				.getInt("PROGRESS_BATTERY");
		// A stored 0 puts the bar at 5 and leaves value untouched. A stored 40 sets both the bar
		// and value to 40.
		if (level == 0) {
			seekBar.setProgress(5);
		} else {
			seekBar.setProgress(level);
			value = level;
		}

		valueText.setText("" + seekBar.getProgress());
		seekBar.setOnSeekBarChangeListener(new BatteryThresholdSeekBarListener(this));

		Button btnDone = findViewById(R.id.battery_done_button);

		BatteryThresholdSaveListener batteryThresholdSaveListener = new BatteryThresholdSaveListener(this);

		btnDone.setOnClickListener(batteryThresholdSaveListener);
	}
}
