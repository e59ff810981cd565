/*
 * Background thread for the Splash screen. It waits out the splash delay in 100 ms steps, then
 * starts the location service and opens TermCondition for an unregistered user or Dashboard for a
 * registered one. Finally it finishes the splash.
 */
package unnamed;

import android.content.Intent;

import com.elitecorelib.core.EliteSession;

import zw.co.econet.wifizone.ui.Dashboard;
import zw.co.econet.wifizone.ui.Splash;
import zw.co.econet.wifizone.ui.TermCondition;

public class SplashThread extends Thread {

  final Splash splash;

  public SplashThread(final Splash splash) {
    super();
    this.splash = splash;
  }

  @Override
  public void run() {

    // Wait while the splash delay has not passed, for about two seconds at most.
    try {
      int waited = 0;

      // Example: with a delay of 3000 the loop stops when waited reaches 2100, because the 2000
      // cap breaks first. A delay of 0 skips the wait entirely.
      while (waited < Splash.getSplashDelay(splash)) {
        sleep(100);
        waited += 100;

        if (waited > 2000) {
          break;
        }
      }

    } catch (final Exception e) {
      EliteSession.eLog.error("Splash", e.getMessage());

    } finally {
      // Inside finally, so an interrupted or failed wait still moves on to the next screen.
      Intent open = null;

      // Status 0 goes to TermCondition and resets the notification count, last location ID and
      // autostart settings.
      if (Splash.getRegistrationStatus(splash) == 0) {
        Splash.startLocationServiceFor(splash);
        EliteSession.eLog.debug("Splash", "User not registered , ask for registration");
        open = IntentFactory.create(splash.getApplicationContext(), TermCondition.class);
        open.putExtra("HIDE_OPTION", false);
        Splash.getSettings(splash).put("NOTIFICAITIONDISPLAYEINSAMELOCATION", 0);
        Splash.getSettings(splash).put("LASTKNOWLOCATIONID", 0L);
        Splash.getSettings(splash).put("AUTOSTART", false);

      } else {
        Splash.startLocationServiceFor(splash);
        EliteSession.eLog.debug("Splash", "User is registered , go to welcome");
        open = IntentFactory.create(splash.getApplicationContext(), Dashboard.class);
        open.putExtra("loadLocation", true);
      }

      open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      splash.startActivity(open);

      splash.finish();
    }
  }
}
