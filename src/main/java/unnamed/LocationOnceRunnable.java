/*
 * When run, it passes the registration it was built with to AppUtils.refreshRegistration. Its body
 * matches that of LocationTimeRunnable.
 */
package unnamed;

import zw.co.econet.wifizone.ui.WelnolioRegistration;

/**
 * nfCallBackMode "2" (distance based): has AppUtils.refreshRegistration start the location service
 * for the form registration, as RegistrationReloadRunnable does for the social one.
 */
public class LocationOnceRunnable implements Runnable {
    final WelnolioRegistration registration;

    public LocationOnceRunnable(final WelnolioRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void run() {
        AppUtils.refreshRegistration(registration);
    }
}
