/*
 * Runnable wrapper that, when run, calls AppUtils.refreshRegistration on the given
 * RegistrationActivity, on whatever thread runs it.
 */
package unnamed;

import zw.co.econet.wifizone.ui.RegistrationActivity;

public class RegistrationRefreshRunnable implements Runnable {
  final RegistrationActivity activity;

  public RegistrationRefreshRunnable(final RegistrationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    AppUtils.refreshRegistration(activity);
  }
}
