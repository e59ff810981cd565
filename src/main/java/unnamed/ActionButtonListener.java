/*
 * Opens a phone-keypad text dialog when the view is clicked and, on OK, passes the trimmed number
 * to Preferences.submitMsisdn. Cancel or an empty entry sends nothing.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import zw.co.econet.wifizone.R;
import zw.co.econet.wifizone.ui.Preferences;

/**
 * Asks for a new mobile number and hands it to Preferences as the "msisdn" result (code 101),
 * which sends it to the server.
 */
public class ActionButtonListener implements View.OnClickListener {
  final Preferences preferences;

  public ActionButtonListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public void onClick(final View v) {
    // The Preferences object is the Context for both the field and the dialog, so the dialog
    // belongs to that screen.
    final EditText input = new EditText(preferences);
    input.setInputType(InputType.TYPE_CLASS_PHONE);
    new AlertDialog.Builder(preferences)
        .setTitle(R.string.preferences_mobile_number)
        .setView(input)
        .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            final String msisdn = input.getText().toString().trim();
            // Trimming first means an entry of only spaces counts as empty and is dropped.
            if (msisdn.length() > 0) {
              Preferences.submitMsisdn(preferences, msisdn);
            }
          }
        })
        .setNegativeButton(R.string.cancel, null)
        .show();
  }
}
