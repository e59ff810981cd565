/*
 * Brings the app up as on a device and returns the first app screen that Splash's start opens.
 * install prepares the package manager, permission and telephony shadows. start runs StubServer,
 * calls install and sets Splash up. It then polls the main looper for up to ten seconds in 50 ms
 * steps, because the next screen may be started some time after setup returns. Started intents
 * outside the ui package are skipped, and the first remaining one is built and set up as an
 * activity. StartTest reuses both start and DEVICE_ID.
 */
package zw.co.econet.wifizone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;
import zw.co.econet.wifizone.ui.Splash;

/**
 * The start, as the platform does it (README's start command runs this class): Robolectric creates
 * EliteConnect from the manifest, the package is installed as on a device (install()), Splash runs
 * through its lifecycle and SplashThread opens the next screen, which is then shown.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Set as the telephony device id; StartTest saves a subscriber with this IMEI to make the
     * device count as registered.
     */
    public static final String DEVICE_ID = "356938035643809";

    /**
     * The host's part of a device install: the package is signed, the user grants what Splash asks
     * for, and the phone has a device id.
     */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the installed package one signature, so code reading the package's signatures
        // finds one; the bytes carry no meaning here.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
    }

    /** Launches Splash as a user does and returns the screen SplashThread opened, started. */
    public static Activity start() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        install();
        Robolectric.buildActivity(Splash.class).setup();
        for (int waited = 0; waited < 10000; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Discards started intents whose target class lies outside the ui package, so only an
            // app screen is returned.
            while (next != null && next.getComponent() != null && !next.getComponent().getClassName().startsWith("zw.co.econet.wifizone.ui.")) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null) {
                // The started intent is handed to the built activity so it sees the extras Splash
                // put on it.
                return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Splash opened no screen");
    }

    @Test
    public void run() throws Exception {
        Activity screen = start();
        System.out.println("Opened: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
    }
}
