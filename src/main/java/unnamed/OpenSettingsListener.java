/*
 * Starts the system screen where location services are switched on, on top of the map activity;
 * whether the user switched them on is not checked here.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import zw.co.econet.wifizone.ui.GoogelMapActivity;

/**
 * OK of the map's "location services off" dialog: opens the system's location settings.
 */
public class OpenSettingsListener implements DialogInterface.OnClickListener {
    final GoogelMapActivity activity;

    public OpenSettingsListener(GoogelMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
