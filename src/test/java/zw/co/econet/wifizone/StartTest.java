/*
 * Checks where the start ends, depending on stored state and on how the permission prompt is
 * answered. The first two tests go through StartExample.start. It returns TermCondition when no
 * subscriber is stored, and Dashboard once a subscriber with the device's IMEI has been saved in
 * AppDatabase. The last two tests set Splash up without StartExample.install, so Splash asks for
 * its permissions and the test answers the prompt itself, granting all in one case and cancelling
 * in the other.
 */
package zw.co.econet.wifizone;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.welnolio.easyconnect.database.pojo.PojoSubscriberData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppDatabase;
import zw.co.econet.wifizone.ui.Dashboard;
import zw.co.econet.wifizone.ui.Splash;
import zw.co.econet.wifizone.ui.TermCondition;

/** The app's start: a new install ends on the terms, a registered device on the Dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void newInstallOpensTerms() throws Exception {
        assertEquals(TermCondition.class, StartExample.start().getClass());
    }

    @Test
    public void registeredDeviceOpensDashboard() throws Exception {
        PojoSubscriberData subscriber = new PojoSubscriberData();
        subscriber.setImei(StartExample.DEVICE_ID);
        // The database is opened around the save and closed again before Splash reads it.
        AppDatabase.getInstance().open();
        AppDatabase.getInstance().saveSubscriber(subscriber);
        AppDatabase.getInstance().close();
        assertEquals(Dashboard.class, StartExample.start().getClass());
    }

    @Test
    public void grantAtThePromptOpensTermsOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(StartExample.DEVICE_ID);
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup(); // asks for the permissions
        // The same five permissions StartExample.install grants, in the order the grant results
        // below follow.
        String[] asked = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS };
        // Pausing before the answer and resuming after it brackets the result as the platform does
        // around a permission dialog, so Splash's resume path also runs after the grant.
        splash.pause();
        shadowOf(app).grantPermissions(asked);
        splash.get().onRequestPermissionsResult(1, asked,
                new int[] { PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED });
        splash.resume();
        // Counts every TermCondition start over four seconds; the result callback and the resume
        // must not each open it, so exactly one is expected.
        int terms = 0;
        for (int waited = 0; waited < 4000; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
                if (next.getComponent() != null && TermCondition.class.getName().equals(next.getComponent().getClassName())) terms++;
            }
        }
        assertEquals(1, terms);
    }

    @Test
    public void aCancelledPromptIsADenialAndIsNotAskedAgainAtOnce() {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        Intent prompt = shadowOf(splash.get()).getNextStartedActivityForResult().intent;
        splash.pause();
        // RESULT_CANCELED with no data reaches Splash as a permission result, and Splash must
        // treat it as a denial and show the denial toast.
        shadowOf(splash.get()).receiveResult(prompt, Activity.RESULT_CANCELED, null); // empty result arrays
        assertEquals("Wi-Fi Automation does not work, if you have denied this permission", ShadowToast.getTextOfLatestToast());
        splash.resume();
        // No new prompt is started on resume, so a cancelled prompt does not loop straight into
        // another one.
        assertNull(shadowOf(splash.get()).getNextStartedActivityForResult());
    }
}
