/*
 * Runnable that, when run, passes its RegistrationActivity to AppUtils.refreshRegistration; which
 * thread runs it is up to the caller.
 */
package unnamed;

import zw.co.econet.wifizone.ui.RegistrationActivity;

public class RegistrationReloadRunnable implements Runnable {
  final RegistrationActivity activity;

  public RegistrationReloadRunnable(final RegistrationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    AppUtils.refreshRegistration(activity);
  }
}
