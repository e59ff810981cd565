/*
 * Dismisses the dialog given at construction whenever the view it is attached to is clicked,
 * whichever view that is.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import zw.co.econet.wifizone.ui.Dashboard;

public class DialogDismissClickListener implements View.OnClickListener {

    final Dashboard dashboard;

    /**
     * The dialog closed by every click; it is fixed at construction.
     */
    final Dialog dialog;

    public DialogDismissClickListener(Dashboard dashboard, Dialog dialog) {
        this.dashboard = dashboard;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
