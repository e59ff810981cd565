/*
 * Runs WelnolioRegistration.triggerGeocode for the listener's registration on whatever thread
 * executes it; RegistrationSubmitClickListener starts it on a new Thread.
 */
package unnamed;

import zw.co.econet.wifizone.ui.WelnolioRegistration;

class RegistrationGcmRunnable implements Runnable {

    final RegistrationSubmitClickListener listener;

    RegistrationGcmRunnable(RegistrationSubmitClickListener clickListener) {
        this.listener = clickListener;
    }

    @Override
    public void run() {
        WelnolioRegistration.triggerGeocode(listener.registration);
    }
}
