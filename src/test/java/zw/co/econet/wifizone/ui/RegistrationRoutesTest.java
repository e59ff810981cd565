/*
 * Drives the registration screens end to end. The Google, Facebook and form routes each run until
 * Dashboard opens, and their results are checked in the device's database row, the synced
 * locations and the profile StubServer received. assertOnDashboard does the shared work: it pumps
 * the main looper, runs every GCMIntentService start the app makes, and records all started
 * services so the SyncDataService intent can be found and rerun later. Other tests feed server
 * replies straight into onServerResponse to check rejections, the Wi-Fi profile, the OTP dialog
 * and the form's field checks. Static state such as the default Google account, the current
 * location and the running server is reset in tearDown so one test does not leak into the next.
 */
package zw.co.econet.wifizone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.JsonObject;
import com.welnolio.easyconnect.gcm.GCMIntentService;
import com.welnolio.easyconnect.services.SyncDataService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.AndsfPolicyServer;
import stubs.StubServer;
import unnamed.AppConfig;
import unnamed.AppDatabase;
import unnamed.AppUtils;
import unnamed.GooglePlayErrorDialogFragment;
import unnamed.LoginStateManager;
import unnamed.PreferenceStore;
import zw.co.econet.wifizone.R;
import zw.co.econet.wifizone.StartExample;

/** The three registration routes against the stand-in server, a rejection, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationRoutesTest {
    /**
     * The IMEI that every registration must carry; assertRegistered looks up the device row and
     * the server's copy by it.
     */
    private static final String IMEI = StartExample.DEVICE_ID;

    private Application app;
    private PreferenceStore settings;
    /**
     * Filled by assertOnDashboard, which drains the shadow's started-service queue, so afterwards
     * the drained intents can only be found here.
     */
    private final List<Intent> startedServices = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        StartExample.install(); // signed, as on a device (the screen logs its key hash)
        settings = AppConfig.getInstance().getPreferences();
        // Seeded before any screen is built, since the screens read these settings while
        // registering.
        settings.putString("GOOGLE_SENDER_ID", app.getString(R.string.GoogleSenderId));
        settings.putString("imei", IMEI);
    }

    @After
    public void tearDown() {
        // The default account and the location are static, so without clearing them the next test
        // would start already connected or located.
        Plus.AccountApi.clearDefaultAccount(null);
        AppUtils.setCurrentLocation(null);
        StubServer.stop();
    }

    @Test
    public void googleRouteEndsOnDashboard() {
        // A default account lets the Google client connect without the account picker.
        Plus.AccountApi.setDefaultAccount("ann.moyo@example.com", ann());
        AppUtils.setCurrentLocation(new LatLng(-17.83, 31.05)); // so the chain geocodes it (request 8)
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();

        activity.findViewById(R.id.googleLayout).performClick();

        // Runs the whole chain of server requests and pushes until Dashboard opens.
        assertOnDashboard(activity);
        assertRegistered("Ann", "Moyo", "Female");
        assertEquals("Ann Moyo", settings.getString("fbgoogleName")); // the drawer's name and avatar
        assertEquals("https://photos.example.com/ann.jpg", settings.getString("imageURL"));
        assertEquals("isGoogleLogin", LoginStateManager.getInstance().getLoginType());
        assertTrue(LoginStateManager.getInstance().isLoggedIn());

        // the SyncDataService started on the way replaces the locations and sets the next sync time
        int locations = AppDatabase.getInstance().getLocations().size();
        // The value is zero before the service runs, so the value checked below is set by this
        // run.
        assertEquals(0L, settings.getLong("next_syncIntervalTime"));

        long before = System.currentTimeMillis();
        // Reruns SyncDataService with the same intent the app started, as captured by
        // assertOnDashboard.
        Robolectric.buildIntentService(SyncDataService.class, syncDataIntent()).create().handleIntent();

        // The count is the same afterwards, so the rows were replaced, not appended.
        assertEquals(locations, AppDatabase.getInstance().getLocations().size());
        long next = settings.getLong("next_syncIntervalTime");
        // 1440 minutes is 1440 × 60000 = 86400000 ms, one day; the bounds taken before and after
        // the run allow for the time it took.
        assertTrue(next >= before + 1440 * 60000L && next <= System.currentTimeMillis() + 1440 * 60000L);
    }

    @Test
    public void applicationWifiSettingAddsTheConfiguredProfileBeforeDashboard() {
        // These settings make the reply create a Wi-Fi profile before the screen moves on.
        settings.putString("wifiSetting", "APPLICATION");
        settings.putString("nfCallBackMode", "2");
        settings.putString("Profile_name", "Econet-WiFi");
        settings.putString("Authentication_Method", "EAP-PEAP");
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();

        // The second argument tags which request the reply answers; here it is an empty success
        // reply tagged 3.
        activity.onServerResponse("{\"responseCode\":1,\"responseData\":[]}", 3);
        // a repeated sync reply replaces the profile instead of adding a second one
        activity.onServerResponse("{\"responseCode\":1,\"responseData\":[]}", 3);

        assertOnDashboard(activity);
        List<WifiConfiguration> saved = app.getSystemService(WifiManager.class).getConfiguredNetworks();
        assertEquals(1, saved.size());
        // WifiConfiguration keeps SSIDs in double quotes, so the profile name appears quoted.
        assertEquals("\"Econet-WiFi\"", saved.get(0).SSID);
        // The profile uses WPA-EAP key management with PEAP as the EAP method, as set by
        // "EAP-PEAP".
        assertTrue(saved.get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
        assertEquals(WifiEnterpriseConfig.Eap.PEAP, saved.get(0).enterpriseConfig.getEapMethod());
    }

    @Test
    public void googleWithoutAccountStartsTheAccountPicker() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();

        activity.findViewById(R.id.googleLayout).performClick();
        // Idling lets the client's connection attempt finish before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // 1001 is the account picker's request code; the later tests hand a pick back under the
        // same code.
        assertEquals(1001, picker.requestCode);
        assertEquals(0, AppDatabase.getInstance().countByDevice(IMEI));
        // Nothing was registered: there is no device row and no login type.
        assertNull(LoginStateManager.getInstance().getLoginType());
    }

    @Test
    public void unresolvableConnectionFailureShowsThePlayServicesErrorDialog() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();

        // SERVICE_MISSING with a null PendingIntent carries no resolution, so the activity must
        // show an error dialog instead of starting one.
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog is shown as a fragment under the tag "errordialog".
        DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("errordialog");
        assertTrue(shown instanceof GooglePlayErrorDialogFragment);
        assertTrue(shown.getDialog().isShowing());
    }

    @Test
    public void facebookRouteEndsOnDashboard() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();

        activity.findViewById(R.id.facebookView).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // The click starts the login activity under LoginManager's request code, and its result is
        // delivered with a token and a profile JSON.
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, login.requestCode);
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-1")
                .putExtra(LoginManager.EXTRA_PROFILE, "{\"id\":\"4711\",\"name\":\"Tendai Moyo\","
                        + "\"email\":\"tendai@example.com\",\"gender\":\"male\",\"birthday\":\"07/04/1990\"}"));

        assertOnDashboard(activity);
        // The profile's lowercase "male" reaches the server as "Male".
        assertRegistered("Tendai", "Moyo", "Male");
        assertEquals("Tendai Moyo", settings.getString("fbgoogleName"));
        assertEquals("", settings.getString("imageURL")); // the profile carries no picture
        assertEquals("isFaceBookLogin", LoginStateManager.getInstance().getLoginType());
        // Every log line written during the test is scanned.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("fb-token-1")); // the access token stays out of the log
        }
    }

    @Test
    public void aRejectedGoogleRegistrationIsNotStartedAgainByTheReconnect() {
        Plus.AccountApi.setDefaultAccount("ann.moyo@example.com", ann());
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        activity.findViewById(R.id.googleLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // connected: the registration starts
        activity.onServerResponse("{\"responseCode\":-1,\"responseMessage\":\"rejected\"}", 1);
        shadowOf(Looper.getMainLooper()).idle(); // the logout's reconnect asks for an account
        Plus.AccountApi.setDefaultAccount("ann.moyo@example.com", ann());
        // A pick handed back under 1001 reconnects the client, and a registration restarted at
        // this point would log the address call a second time.
        activity.onActivityResult(1001, Activity.RESULT_OK, null); // the user picks one
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one "Call google API for address" line, the one from the first, rejected
        // registration.
        assertEquals(1, ShadowLog.getLogsForTag("RegistrationActivity").stream()
                .filter(item -> item.msg.contains("Call google API for address")).count());
    }

    @Test
    public void googleLoginWithoutADeviceIdClosesItsProgressDialog() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null); // e.g. a tablet
        Plus.AccountApi.setDefaultAccount("ann.moyo@example.com", ann());
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        activity.findViewById(R.id.googleLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The most recent dialog must be closed once the login has been handled, even though there
        // is no device id.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRefusedWifiDataReplyStillEndsOnDashboard() {
        // A failure reply to the request tagged 11, fed to both activities below.
        String refused = "{\"responseCode\":-1,\"responseMessage\":\"unknown SecretKey or userIdentity\"}";
        WelnolioRegistration form = Robolectric.buildActivity(WelnolioRegistration.class).setup().get();
        // Both activities go on to Dashboard despite this refusal.
        form.onServerResponse(refused, 11);
        assertOnDashboard(form);
        RegistrationActivity login = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        login.onServerResponse(refused, 11);
        assertOnDashboard(login);
    }

    @Test
    public void fromTheStartTheFormRouteEndsOnDashboardWithThePolicyPullOn() throws Exception {
        AppUtils.setCurrentLocation(new LatLng(-17.83, 31.05));
        // StartExample.start returns the first screen, here the terms page.
        TermCondition terms = (TermCondition) StartExample.start();
        WebView page = terms.findViewById(R.id.scrollTerms);
        // Robolectric's WebView loads nothing, so the page-finished callback is called by hand for
        // the terms screen to react as after a load.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        terms.findViewById(R.id.buttonAccept).performClick();
        // Each screen is built from the intent the previous one started, following the app's own
        // navigation.
        RegistrationActivity login = Robolectric.buildActivity(RegistrationActivity.class,
                shadowOf(terms).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.welnolioLayout).performClick();
        ActivityController<WelnolioRegistration> form = Robolectric.buildActivity(WelnolioRegistration.class,
                shadowOf(login).getNextStartedActivity()).setup();
        WelnolioRegistration activity = form.get();
        fill(activity, "Rudo", "Chikwanha", "rudo");

        activity.findViewById(R.id.RegistrationActi_edUIGender).performClick();
        Dialog genderDialog = ShadowDialog.getLatestDialog();
        genderDialog.findViewById(R.id.rl_Dialog_Female).performClick();
        // Choosing a gender closes the dialog.
        assertFalse(genderDialog.isShowing());

        activity.findViewById(R.id.dateView).performClick();
        // The date picker appears through the looper, so the looper runs before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so month 6 shows as 7 in the field.
        picker.updateDate(1990, 6, 4);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7/4/1990", text(activity, R.id.dateView));

        // Submitting sends the form, and assertOnDashboard then runs the rest of the chain.
        activity.findViewById(R.id.button1).performClick();

        assertOnDashboard(activity);
        JsonObject sent = assertRegistered("Rudo", "Chikwanha", "Female");
        // The user name typed into the third field reaches the server unchanged.
        assertEquals("rudo", sent.get("userName").getAsString());
        assertTrue(settings.getBoolean("isAlreadyLogin"));
        assertEquals("Econet-WiFi-Zone", settings.getString("wifi_ssid"));
        form.destroy(); // the receiver the form registered on the application goes with it
        // Once the form is destroyed, no receiver is left for the display-message broadcast.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.welnolio.easyconnect.gcm.DISPLAY_MESSAGE")));

        // the operator's configuration turned the policy pull on: a "pullpolicy" push pulls it
        int pulls = AndsfPolicyServer.pulls.get();
        Robolectric.buildActivity(Preferences.class).setup();
        // The push is handed straight to GCMIntentService, carrying the message that triggers the
        // policy pull.
        Robolectric.buildIntentService(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "moduleUpdate:pullpolicy")).create().handleIntent();
        // Polls for up to 15 seconds in 20 ms steps, idling the looper, until the pulled policy's
        // active profile is stored.
        for (long end = System.currentTimeMillis() + 15000; !"Harare CBD".equals(settings.getString("ACTIVEPROFILE"))
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One push leads to exactly one pull.
        assertEquals(pulls + 1, AndsfPolicyServer.pulls.get());
        assertEquals("Harare CBD", settings.getString("ACTIVEPROFILE"));
    }

    @Test
    public void otpDialogSendsTheEnteredCodeAndShowsARejection() {
        WelnolioRegistration activity = Robolectric.buildActivity(WelnolioRegistration.class).setup().get();

        // A reply tagged 14 that carries an OTP opens the OTP dialog.
        activity.onServerResponse("{\"responseCode\":1,\"responseData\":{\"OTP\":\"4711\"}}", 14);
        Dialog otp = ShadowDialog.getLatestDialog();
        EditText code = otp.findViewById(R.id.et_Dialog_userotp);
        assertEquals("", code.getText().toString()); // not taken from the reply
        code.setText("4711"); // the user types the code from the SMS
        // OK sends the entered code and closes the dialog.
        otp.findViewById(R.id.btn_Dialog_ok).performClick();
        assertFalse(otp.isShowing());

        long deadline = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds for the first toast, which answers the OTP check.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // not registered, so the server does not confirm the number
        assertEquals(activity.getString(R.string.OTPFailure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectedRegistrationShowsErrorAndLogsBothSessionsOut() {
        Plus.AccountApi.setDefaultAccount("ann.moyo@example.com", ann());
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        activity.onActivityResult(1001, Activity.RESULT_OK, null); // the account picker's answer: Google connects
        activity.findViewById(R.id.facebookView).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(AccessToken.getCurrentAccessToken());

        // The rejection, tagged 1, arrives while both sessions are open.
        activity.onServerResponse("{\"responseCode\":-1,\"responseMessage\":\"rejected\"}", 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The rejection shows the invalid-response toast, clears both the token and the Google
        // account, opens no Dashboard and stores no row.
        assertEquals(app.getString(R.string.eConnect_InvalidResponse), ShadowToast.getTextOfLatestToast());
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(Plus.AccountApi.hasDefaultAccount());
        assertFalse(openedDashboard(activity));
        assertEquals(0, AppDatabase.getInstance().countByDevice(IMEI));
    }

    @Test
    public void formChecksFieldsInOrderAndSendsNothingUntilComplete() {
        WelnolioRegistration activity = Robolectric.buildActivity(WelnolioRegistration.class).setup().get();

        // Each check fires only once every field before it is filled, so filling one more field
        // moves the toast on to the next message.
        assertSubmitToast(activity, R.string.reg_first_name_missing);
        fill(activity, "Rudo", "", "");
        assertSubmitToast(activity, R.string.reg_last_name_missing);
        // A single space counts as a missing user name.
        fill(activity, "Rudo", "Chikwanha", " ");
        assertSubmitToast(activity, R.string.reg_user_name_missing);
        fill(activity, "Rudo", "Chikwanha", "rudo");
        // With all three names set, the missing date of birth is the last check.
        assertSubmitToast(activity, R.string.reg_dob_missing);

        // No request was started: no progress dialog is showing, no identity is stored, and the
        // subscriber data never got a first name.
        assertFalse(WelnolioRegistration.getProgressDialog(activity).isShowing());
        assertEquals("", settings.getString("userIdentity"));
        assertNull(WelnolioRegistration.getSubscriberData(activity).getFirstName());
    }

    private void assertSubmitToast(WelnolioRegistration activity, int message) {
        // Reset so that an older, identical toast cannot pass the check.
        ShadowToast.reset();
        activity.findViewById(R.id.button1).performClick();
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills the three text fields in the order the form checks them: first name, last name, then
     * user name.
     */
    private static void fill(Activity activity, String first, String last, String user) {
        ((EditText) activity.findViewById(R.id.RegistrationActi_edUname)).setText(first);
        ((EditText) activity.findViewById(R.id.RegistrationActi_edUIEmail)).setText(last);
        ((EditText) activity.findViewById(R.id.RegistrationActi_edUIPassword)).setText(user);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper until the activity opens Dashboard, doing the platform's part on the
     * way: it hands the push stand-in's intents to GCMIntentService, as the system would.
     */
    private void assertOnDashboard(Activity activity) {
        // Up to 30 seconds in all, with 20 ms pauses between rounds.
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service;
            // Drains every service the app started since the last round, and records each one for
            // syncDataIntent before the push services are run.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startedServices.add(service);
                if (GCMIntentService.class.getName().equals(service.getComponent().getClassName())) {
                    // Each push intent is created, handled and destroyed in full before the next
                    // one is drained.
                    Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent().destroy();
                }
            }
            if (openedDashboard(activity)) {
                // Opening Dashboard must also finish the current screen and have started
                // SyncDataService along the way.
                assertTrue(activity.isFinishing());
                assertTrue(startedSyncData());
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wrapped because the callers do not declare InterruptedException.
                throw new AssertionError(e);
            }
        }
        // The latest toast goes into the message to show where the chain stopped.
        throw new AssertionError("Dashboard not opened; toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static boolean openedDashboard(Activity activity) {
        // Consumes the started-activity queue; intents for other screens, or without a component,
        // are skipped and cannot be read again.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && Dashboard.class.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private boolean startedSyncData() {
        return syncDataIntent() != null;
    }

    private Intent syncDataIntent() {
        // Returns the first SyncDataService start recorded, or null when none was drained.
        for (Intent service : startedServices) {
            if (SyncDataService.class.getName().equals(service.getComponent().getClassName())) {
                return service;
            }
        }
        return null;
    }

    /** The device's registration is stored, its locations synced, and the server holds what was sent. */
    private JsonObject assertRegistered(String firstName, String lastName, String gender) {
        // Exactly one device row for the IMEI, and at least one synced location.
        assertEquals(1, AppDatabase.getInstance().countByDevice(IMEI));
        assertFalse(AppDatabase.getInstance().getLocations().isEmpty());
        // The server's copy is found by the identity that registration stored in the settings.
        JsonObject sent = StubServer.subscriber(settings.getString("userIdentity"));
        assertNotNull(sent);
        assertEquals(firstName, sent.get("firstName").getAsString());
        assertEquals(lastName, sent.get("lastName").getAsString());
        assertEquals(gender, sent.get("gender").getAsString());
        assertEquals(IMEI, sent.get("imei").getAsString());
        return sent;
    }

    private static Person ann() {
        // A Plus Person with a fixed name, display name, image, gender and birthday, enough for
        // the Google route to fill in a profile.
        return new Person() {
            @Override
            public Name getName() {
                return new Name() {
                    @Override
                    public String getGivenName() {
                        return "Ann";
                    }

                    @Override
                    public String getFamilyName() {
                        return "Moyo";
                    }
                };
            }

            @Override
            public String getDisplayName() {
                return "Ann Moyo";
            }

            @Override
            public Image getImage() {
                // Image has a single method that returns the URL, so a lambda supplies it.
                return () -> "https://photos.example.com/ann.jpg";
            }

            @Override
            public int getGender() {
                // FEMALE reaches the server as "Female".
                return Person.Gender.FEMALE;
            }

            @Override
            public String getBirthday() {
                return "1985-02-11";
            }
        };
    }
}
