/*
 * When run, it hands the registration it was built with to AppUtils.refreshRegistration, the same
 * call LocationOnceRunnable makes.
 */
package unnamed;

import zw.co.econet.wifizone.ui.WelnolioRegistration;

/**
 * nfCallBackMode "1" (time based): has AppUtils.refreshRegistration start the location service
 * for the form registration, as RegistrationRefreshRunnable does for the social one.
 */
public class LocationTimeRunnable implements Runnable {
    final WelnolioRegistration registration;

    public LocationTimeRunnable(final WelnolioRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void run() {
        AppUtils.refreshRegistration(registration);
    }
}
