/*
 * Handles a tap on the female choice of a gender dialog: it shows the female check mark, hides the
 * male one, writes the female label into the registration form's gender field, then closes the
 * dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import zw.co.econet.wifizone.R;
import zw.co.econet.wifizone.ui.WelnolioRegistration;

/**
 * Female row of the gender dialog: the counterpart of MaleGenderClickListener.
 */
public class FemaleGenderClickListener implements View.OnClickListener {

    final WelnolioRegistration registration;

    final ImageView maleCheck;

    final ImageView femaleCheck;

    final Dialog dialog;

    public FemaleGenderClickListener(WelnolioRegistration registration, ImageView maleCheck,
                                     ImageView femaleCheck, Dialog dialog) {
        this.registration = registration;
        this.maleCheck = maleCheck;
        this.femaleCheck = femaleCheck;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        femaleCheck.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the hidden check mark takes no layout space.
        maleCheck.setVisibility(View.GONE);
        // The gender field is reached through WelnolioRegistration's static getGenderView. The
        // text comes from a string resource, so it follows the app's locale.
        WelnolioRegistration.getGenderView(registration).setText(registration.getString(R.string.gender_female));
        dialog.dismiss();
    }
}
