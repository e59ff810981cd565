/*
 * Checks a data usage timeout typed by the user against the maximum in the "data_usage_timeout"
 * property; on success it returns the value to the caller as the "timeout" extra with RESULT_OK
 * and finishes the screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.elitecorelib.core.EliteSession;

import zw.co.econet.wifizone.ui.DataUsageTimeoutSetting;

public class DataTimeoutSaveClickListener implements View.OnClickListener {

    final DataUsageTimeoutSetting setting;

    final String emptyMessage;

    final String limitMessage;

    public DataTimeoutSaveClickListener(DataUsageTimeoutSetting setting, String emptyMessage, String limitMessage) {
        this.setting = setting;
        this.emptyMessage = emptyMessage;
        this.limitMessage = limitMessage;
    }

    @Override
    public void onClick(View view) {
        String maxTimeout = AppUtils.getProperty("data_usage_timeout");
        int timeout = 0;
        // A missing or non-numeric property shows emptyMessage and leaves the screen open.
        try {
            timeout = Integer.parseInt(maxTimeout);
        } catch (Exception e) {
            EliteSession.eLog.error("DataUsageTimeoutSetting", e.getMessage());
            Toast.makeText(setting.getApplicationContext(), emptyMessage, Toast.LENGTH_LONG).show();
            EliteSession.eLog.debug("DataUsageTimeoutSetting",
                "please set proper Data Usage Timeout in Property File");
            return;
        }
        Intent intent = new Intent();
        String input = DataUsageTimeoutSetting.getTimeoutInput(setting).getText().toString().trim();
        // Input above the maximum, or input that is not a whole number, shows limitMessage
        // followed by the maximum and keeps the screen open; a value equal to the maximum passes.
        // With a maximum of 30, "45" shows the limit message with 30, while "30" returns timeout
        // 30.
        try {
            int newTimeout = Integer.parseInt(input);
            if (newTimeout > timeout) {
                Toast.makeText(setting.getApplicationContext(), limitMessage + " " + timeout, Toast.LENGTH_LONG).show();
                EliteSession.eLog.debug("DataUsageTimeoutSetting", "Data Usage Timeout can not be greater than " + timeout);
                return;
            }
            intent.putExtra("timeout", newTimeout);
        } catch (Exception e) {
            EliteSession.eLog.error("DataUsageTimeoutSetting", e.getMessage());
            Toast.makeText(setting.getApplicationContext(), limitMessage + " " + timeout, Toast.LENGTH_LONG).show();
            EliteSession.eLog.error("DataUsageTimeoutSetting", "Data Usage Timeout can not be greater than " + timeout);
            return;
        }
        setting.setResult(Activity.RESULT_OK, intent);
        setting.finish();
    }
}
