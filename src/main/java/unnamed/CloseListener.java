/*
 * Dialog click handler that cancels the dialog it is attached to, whichever button was pressed;
 * the stored activity is never used.
 */
package unnamed;

import android.content.DialogInterface;

import zw.co.econet.wifizone.ui.GoogelMapActivity;

/**
 * Cancel of the map's "location services off" dialog: closes the dialog.
 */
public class CloseListener implements DialogInterface.OnClickListener {
    final GoogelMapActivity activity;

    public CloseListener(GoogelMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
