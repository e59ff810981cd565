/*
 * Shows a DatePickerDialog and routes the picked date to a WelnolioRegistration, preferring the
 * activity the fragment is attached to over the one passed to the constructor.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

import zw.co.econet.wifizone.ui.WelnolioRegistration;

/**
 * Date of birth picker of the registration form. It opens on today's date and hands the picked
 * date to showDate with a 1-based month (the form reads it back as MM/DD/YYYY).
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Null when the fragment was built with the no-argument constructor.
     */
    private WelnolioRegistration registration;

    /** Used by the fragment manager when it recreates the fragment; the host is then the activity. */
    public DatePickerFragment() {
    }

    public DatePickerFragment(WelnolioRegistration registration) {
        this.registration = registration;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is 0-based, which is what the dialog expects, so no conversion is needed
        // here.
        return new DatePickerDialog(getActivity(), this, today.get(Calendar.YEAR),
            today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        WelnolioRegistration target = (getActivity() instanceof WelnolioRegistration)
            ? (WelnolioRegistration) getActivity() : registration;
        // The dialog's month is 0-based too, so March arrives as 2 and is passed on as 3.
        target.showDate(year, month + 1, day);
    }
}
