/*
 * Handles the male choice in the gender dialog: it swaps which of the two icons shows, writes the
 * localised male label into the registration screen's gender view, and closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import zw.co.econet.wifizone.R;
import zw.co.econet.wifizone.ui.WelnolioRegistration;

/**
 * Listener that handles Gender selection functionality
 */
public class MaleGenderClickListener implements View.OnClickListener {

    final WelnolioRegistration registration;

    final ImageView selectedIcon;

    final ImageView unselectedIcon;

    final Dialog dialog;

    public MaleGenderClickListener(
        WelnolioRegistration registration,
        ImageView selectedIcon, ImageView unselectedIcon, Dialog dialog) {
        this.registration = registration;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        selectedIcon.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the unselected icon also gives up its space in the
        // layout.
        unselectedIcon.setVisibility(View.GONE);
        // This text is sent as the gender on submit unless it equals R.string.gender_hint, which is
        // sent as empty.
        WelnolioRegistration.getGenderView(registration).setText(registration.getString(R.string.gender_male));
        dialog.dismiss();
    }
}
