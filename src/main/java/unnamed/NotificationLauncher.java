/*
 * Opens the notification settings screen from Preferences and asks for a result, so Preferences
 * can react when that screen closes.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import zw.co.econet.wifizone.ui.Preferences;
import zw.co.econet.wifizone.ui.WifiNotificationSettings;

public class NotificationLauncher implements View.OnClickListener {
  final Preferences preferences;

  public NotificationLauncher(final Preferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public void onClick(final View v) {
    // Request code 60 marks the notification settings result when it comes back to Preferences.
    preferences.startActivityForResult(new Intent(preferences, WifiNotificationSettings.class), 60);
  }
}
