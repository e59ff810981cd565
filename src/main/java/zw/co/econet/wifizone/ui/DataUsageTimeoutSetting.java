/*
 * Screen for editing the integer DATAUSAGETIMEOUT preference. onCreate fills the input with the
 * stored value and attaches a DataTimeoutSaveClickListener, which is given the empty-input and
 * limit-exceeded messages. The static accessor exposes the input field to other classes.
 */
package zw.co.econet.wifizone.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.welnolio.easyconnect.EliteConnect;

import unnamed.AppConfig;
import unnamed.DataTimeoutSaveClickListener;
import unnamed.PreferenceStore;
import zw.co.econet.wifizone.R;

public class DataUsageTimeoutSetting extends Activity {

	private EditText timeoutInput;
	// add preference object
	private PreferenceStore preferences = AppConfig.getInstance().getPreferences();

	public static EditText getTimeoutInput(DataUsageTimeoutSetting setting) {
		return setting.timeoutInput;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_set_datausage_timeout);
		timeoutInput = findViewById(R.id.set_timeout_input);
		// Concatenating with "" turns the stored int into its decimal text.
		timeoutInput.setText("" + preferences.getInt("DATAUSAGETIMEOUT"));
		// Both error messages are loaded from the EliteConnect context's resources rather than
		// from this activity.
		String emptyError = EliteConnect.getInstance().getContext().getResources()
				.getString(R.string.set_data_timeout_empty_label);
		String limitExceed = EliteConnect.getInstance().getContext().getResources()
				.getString(R.string.set_data_timeout_exceed_label);
		findViewById(R.id.set_timeout_save).setOnClickListener(new DataTimeoutSaveClickListener(this, emptyError, limitExceed));
	}
}
