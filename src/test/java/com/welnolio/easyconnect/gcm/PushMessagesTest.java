/*
 * Drives push registration and delivery end to end under Robolectric. GCMRegistrar calls and HTTP
 * posts to StubServer lead the platform to start service intents, which the helpers collect by
 * polling and then run to completion. Afterwards the tests read preferences, the database,
 * broadcasts and notifications. Each test relies on setUp starting StubServer and seeding the
 * device id, sender id, menu title, activity names and icons. A service intent returned by
 * nextStart does nothing until it is passed to run, which lets one test queue messages before
 * registration is processed.
 */
package com.welnolio.easyconnect.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMRegistrar;
import com.welnolio.easyconnect.database.pojo.PojoSubscriberData;
import com.welnolio.easyconnect.services.DeviceIDUpdateService;
import com.welnolio.easyconnect.task.receiver.ANDSFPullPolicyReceiver;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;
import unnamed.AppDatabase;
import unnamed.AppUtils;
import unnamed.PreferenceStore;
import unnamed.AppConfig;
import zw.co.econet.wifizone.R;
import zw.co.econet.wifizone.ui.Dashboard;

/** Push registration and messages, from the push stand-in server through GCMIntentService. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private static final String IMEI = "356938035643809";
    private static final String BACKEND = "http://127.0.0.1:" + StubServer.BACKEND_PORT + "/";
    /**
     * Push endpoints hang off the backend base URL; send posts to PUSH + "send".
     */
    private static final String PUSH = BACKEND + "gcm-server/";
    private Application app;
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        // setUp order: the server is started and the phone-state permission and device id are set
        // on the shadows before any registration is attempted.
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        prefs = AppConfig.getInstance().getPreferences();
        prefs.putString("imei", IMEI);
        prefs.putString("GOOGLE_SENDER_ID", "4815162342");
        prefs.putString("MENU_TITLE_PREF", "Wi-Fi Zone");
        prefs.putString("DashboardActivityName", Dashboard.class.getName());
        prefs.putString("SplashActivityName", "zw.co.econet.wifizone.ui.Splash");
        prefs.putInt("logo", R.mipmap.logo);
        prefs.putInt("Notification_logo", R.mipmap.notification_logo);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Stores a subscriber with this IMEI so the code under test treats the device as known; the
     * database is closed again so later code opens it itself.
     */
    private void knownDevice() {
        PojoSubscriberData subscriber = new PojoSubscriberData();
        subscriber.setImei(IMEI);
        AppDatabase.getInstance().open();
        AppDatabase.getInstance().saveSubscriber(subscriber);
        AppDatabase.getInstance().close();
    }

    /** The next service start the stand-in makes, or null after the wait. */
    private Intent nextStart(long waitMs) throws InterruptedException {
        // Polls every 20 ms until the deadline. Each pass drains the main looper so queued work
        // can start a service, then takes the next started-service intent. Example: waitMs 5000
        // gives about 250 polls before null is returned.
        for (long end = System.currentTimeMillis() + waitMs; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the service the intent names, as the platform would, until it stops itself. */
    @SuppressWarnings("unchecked")
    private void run(Intent intent) throws Exception {
        // Instantiates the service class named in the intent's component by reflection, so it
        // works for any IntentService the stub server triggers, then delivers the intent through
        // create and startCommand.
        IntentService service = Robolectric.buildService((Class<IntentService>) Class.forName(intent.getComponent().getClassName()), intent)
                .create().startCommand(0, 1).get();
        // Waits at most 500 × 20 ms = 10 s for the service to call stopSelf, which marks its work
        // as finished.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
        }
        // Fails the test if the service never stopped, instead of letting later assertions read
        // half-finished state.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private String register() throws Exception {
        // Registration starts an intent that carries the new id; running it lets the app's handler
        // store and broadcast that id.
        GCMRegistrar.register(app, prefs.getString("GOOGLE_SENDER_ID"));
        Intent registration = nextStart(10000);
        run(registration);
        return registration.getStringExtra("registration_id");
    }

    private static String post(String url, String body, String type) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", type);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // The \A delimiter makes the whole response one token; an empty body gives "" instead of
        // throwing.
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    private static void send(String regId, String form) throws Exception {
        // The push endpoint answers "id=..." when it accepts a message; any other reply fails the
        // test right here.
        assertTrue(post(PUSH + "send", "registration_id=" + regId + "&" + form, "application/x-www-form-urlencoded").startsWith("id="));
    }

    /**
     * Scans every broadcast so the last DISPLAY_MESSAGE_ACTION wins; returns null when none was
     * sent.
     */
    private String lastDisplay() {
        String text = null;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if (CommonUtilities.DISPLAY_MESSAGE_ACTION.equals(broadcast.getAction())) {
                text = broadcast.getStringExtra("GCMMessage");
            }
        }
        return text;
    }

    /**
     * Notification ids used by these tests: 1 for text messages, 0 for the deleted-messages
     * notice.
     */
    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void unknownDeviceStoresItsIdAndGetsCommandsButNoNotices() throws Exception {
        String id = register();
        assertTrue(id.startsWith("APA91"));
        // The new id has to appear in four places: preferences, the registrar, and the displayed
        // message.
        assertEquals(id, prefs.getString("deviceId"));
        assertEquals(id, GCMRegistrar.getRegistrationId(app));
        assertEquals(id, lastDisplay());

        // a device the database does not know gets no notification; commands still run
        send(id, "text=Free+Wi-Fi+at+the+mall");
        run(nextStart(5000));
        // No notification for a device the database lacks, but the service still ran and stopped.
        assertNull(notification(1));
        send(id, "message=moduleUpdate:pullpolicy");
        run(nextStart(5000));
        boolean asked = false;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            // Command messages are handed to ANDSFPullPolicyReceiver by an explicit broadcast; a
            // match on component class name is enough.
            asked |= broadcast.getComponent() != null && broadcast.getComponent().getClassName().equals(ANDSFPullPolicyReceiver.class.getName());
        }
        assertTrue(asked);
        assertEquals("moduleUpdate:pullpolicy", lastDisplay());
    }

    @Test
    public void knownDeviceSendsItsNewIdThroughTheRegistrationRequest() throws Exception {
        knownDevice();
        // A stored old id makes the registration path write the new id to deviceId_updated and
        // leave deviceId unchanged.
        prefs.putString("deviceId", "old-id");
        String id = register();
        assertEquals(id, prefs.getString("deviceId_updated"));
        assertEquals("old-id", prefs.getString("deviceId"));
        // The update service starts separately after registration; deviceId is replaced only when
        // that service has run.
        Intent update = nextStart(2000);
        assertEquals(DeviceIDUpdateService.class.getName(), update.getComponent().getClassName());
        run(update);
        assertEquals(id, prefs.getString("deviceId"));
        assertFalse(prefs.getBoolean("need_deviceId_updated"));
        // The server-side subscriber record must also hold the new id once the update request
        // succeeds.
        assertEquals(id, StubServer.subscriber("100001").get("deviceId").getAsString());
    }

    @Test
    public void textMessagesBecomeANotificationThatOpensTheDashboard() throws Exception {
        knownDevice();
        String id = register();
        // Two text fields in one push give a count of 2. The summary is "2 messages for you", and
        // the tap intent joins the texts with "|".
        send(id, "text=Free+Wi-Fi+at+the+mall&text=New+hotspot+on+Main+Street");
        run(nextStart(5000));
        Notification n = notification(1);
        assertEquals("2 messages for you", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Dashboard.class.getName(), tap.getComponent().getClassName());
        assertEquals("Free Wi-Fi at the mall|New hotspot on Main Street", tap.getStringExtra("notificationMessage"));
        assertEquals(2, tap.getIntExtra("notificationCount", 0));

        // A single text replaces notification 1 with the message itself instead of a count.
        send(id, "text=Free+Wi-Fi+at+the+mall");
        run(nextStart(5000));
        assertEquals("Free Wi-Fi at the mall", notification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void locationUpdateRefillsTheLocationTable() throws Exception {
        knownDevice();
        // The backend issues userIdentity and SecretKey; saving them as config comes before the
        // location update so the request can authenticate.
        JSONObject reply = new JSONObject(post(BACKEND + "registerUserProfile", "{\"imei\":\"" + IMEI + "\"}", "application/json"));
        Map<String, String> config = new HashMap<>();
        config.put("userIdentity", reply.getJSONObject("responceData").getString("userIdentity"));
        config.put("SecretKey", reply.getJSONObject("responceData").getString("SecretKey"));
        AppUtils.saveConfig(config);
        String id = register();
        send(id, "message=moduleUpdate:Location");
        run(nextStart(5000));
        AppDatabase.getInstance().open();
        // Six rows are expected both in the location table and in the in-memory AppUtils.locations
        // list.
        assertEquals(6, AppDatabase.getInstance().getLocations().size());
        AppDatabase.getInstance().close();
        assertEquals(6, AppUtils.locations.size());
    }

    @Test
    public void messagesLeftWaitingTooLongArriveAsDeletedNotice() throws Exception {
        GCMRegistrar.register(app, prefs.getString("GOOGLE_SENDER_ID"));
        Intent registration = nextStart(10000);
        String id = registration.getStringExtra("registration_id");
        // i runs from 0 to 100 inclusive, so 101 messages wait because the registration intent has
        // not been run yet.
        for (int i = 0; i <= 100; i++) {
            send(id, "text=Offer+" + i);
        }
        run(registration);
        Intent deleted = nextStart(5000);
        // The deleted notice carries the count as a string extra, and its text is shown under
        // notification id 0.
        assertEquals("101", deleted.getStringExtra("total_deleted"));
        run(deleted);
        String text = "The server deleted 101 pending messages.";
        assertEquals(text, lastDisplay());
        assertEquals(text, notification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void registrationErrorsAreShownAndAnUnreachableServerIsTriedAgain() throws Exception {
        // An empty sender id is reported as INVALID_SENDER without a retry.
        GCMRegistrar.register(app, "");
        run(nextStart(10000));
        assertEquals("Message registration failed: INVALID_SENDER", lastDisplay());

        // With the server down the error is SERVICE_NOT_AVAILABLE; after a restart and 3 s of
        // looper time a retried registration must arrive with an id.
        StubServer.stop();
        GCMRegistrar.register(app, "4815162342");
        run(nextStart(10000));
        assertEquals("Message registration failed, trying again: SERVICE_NOT_AVAILABLE", lastDisplay());
        StubServer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent retry = nextStart(10000);
        assertNotNull(retry.getStringExtra("registration_id"));
    }

    @Test
    public void unregisteredDeviceForgetsItsIdOnce() throws Exception {
        register();
        GCMRegistrar.unregister(app);
        Intent unregistered = nextStart(10000);
        assertEquals(app.getPackageName(), unregistered.getStringExtra("unregistered"));
        run(unregistered);
        assertEquals("This device no longer receives messages.", lastDisplay());
        // Unregistering clears the stored registration id to "".
        assertEquals("", GCMRegistrar.getRegistrationId(app));
        // No further service start may follow within 1 s, so the unregistration is handled once.
        assertNull(nextStart(1000));
    }
}
