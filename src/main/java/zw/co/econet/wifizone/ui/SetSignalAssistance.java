/*
 * Screen with a seek bar for choosing the required signal level, starting from the stored
 * REQUIREDSIGNALLEVEL and showing the progress in a text view. The seek bar and done-button
 * listeners receive this activity and use the static accessors to read and change level, update
 * the label and reach settings.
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
import unnamed.SignalAssistanceSeekBarListener;
import unnamed.SignalAssistanceSaveListener;

public class SetSignalAssistance extends Activity {

	private SeekBar seekBar;
	private TextView valueText;
	/**
	 * Holds the level the listeners read and write. It stays 0 when the stored value is 0, even
	 * though the bar then shows 5.
	 */
	private int level;

	private PreferenceStore settings = AppConfig
			.getInstance().getPreferenceStore();

	/**
	 * Static accessors for the seek bar and save listeners.
	 */
	public static PreferenceStore getSettings(SetSignalAssistance assistance) {
		return assistance.settings;
	}

	public static int getLevel(SetSignalAssistance assistance) {
		return assistance.level;
	}

	public static void setLevel(SetSignalAssistance assistance, int level) {
		assistance.level = level;
	}

	public static TextView getValueText(SetSignalAssistance assistance) {
		return assistance.valueText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.activity_set_signal_assistance);

		valueText = this.findViewById(R.id.signal_value);

		seekBar = this.findViewById(R.id.signal_seekbar);

		int value = settings
				.getInt("REQUIREDSIGNALLEVEL");
		// A stored 0 puts the bar at 5 and leaves level untouched. A stored 60 sets both the bar
		// and level to 60.
		if (value == 0) {
			seekBar.setProgress(5);
		} else {
			seekBar.setProgress(value);
			level = value;
		}

		valueText.setText("" + seekBar.getProgress());

		seekBar.setOnSeekBarChangeListener(new SignalAssistanceSeekBarListener(this));

		Button btnDone = findViewById(R.id.signal_done_button);

		SignalAssistanceSaveListener signalAssistanceSaveListener = new SignalAssistanceSaveListener(
				this);
		btnDone.setOnClickListener(signalAssistanceSaveListener);

	}
}
