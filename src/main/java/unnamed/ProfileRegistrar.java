/*
 * Holds only the registration screen and has no behaviour of its own, so making one sends nothing.
 */
package unnamed;

import zw.co.econet.wifizone.ui.WelnolioRegistration;

/**
 * Made once the OTP is verified, for the registration that goes on to registerUserProfile; the
 * screen itself sends that request.
 */
public class ProfileRegistrar {
    final WelnolioRegistration registration;

    public ProfileRegistrar(final WelnolioRegistration registration) {
        this.registration = registration;
    }
}
