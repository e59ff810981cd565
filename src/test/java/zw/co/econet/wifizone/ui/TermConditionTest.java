/*
 * Robolectric tests of the terms screen, TermCondition, in its two modes. With HIDE_OPTION false,
 * as Splash opens it on a first start, Accept and Decline are shown; with it true the page is
 * read-only and the home layout and call view show. Accept moves on only after the terms page
 * reports finished without an error, and then it starts BackgroundLocationService and
 * RegistrationActivity and finishes. TermCondition.termsLoaded and AppUtils.runningLocationService
 * are static and can carry over between tests, so setUp clears them before each one. Server terms
 * are passed straight to onServerResponse to reach the location-settings prompt.
 */
package zw.co.econet.wifizone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welnolio.easyconnect.location.BackgroundLocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppUtils;
import zw.co.econet.wifizone.R;

/** Terms screen: as Splash opens it for a new install, and as the drawer opens it. */
@RunWith(RobolectricTestRunner.class)
public class TermConditionTest {
    /**
     * The Robolectric application; its shadow records every activity and service started, and the
     * tests pop these in order.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so the screens under test find these permissions
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
        // One test sets termsLoaded true, so it is cleared here; otherwise Accept could go through
        // in a later test before its page has loaded.
        TermCondition.termsLoaded = false;
        // Also static, so it is cleared for the same reason.
        AppUtils.runningLocationService = null;
    }

    /**
     * setup() runs create, start and resume; idling the main looper then runs anything those
     * posted, so the views are settled before a test reads them.
     */
    private TermCondition open(boolean hideOptions) {
        Intent intent = new Intent(app, TermCondition.class).putExtra("HIDE_OPTION", hideOptions);
        TermCondition t = Robolectric.buildActivity(TermCondition.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return t;
    }

    @Test
    public void newInstallGoesFromSplashToTermsAndAcceptOpensRegistrationOnceLoaded() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = null;
        // Splash starts the terms screen from its own thread, so the test polls, at most 100 tries
        // of 50 ms, about 5 s. Each getNextStartedActivity call pops one intent, so any other
        // screen started first is dropped.
        for (int i = 0; i < 100 && next == null; i++) { // SplashThread waits about 2 s
            Thread.sleep(50);
            next = shadowOf(app).getNextStartedActivity();
            if (next != null && !next.getComponent().getClassName().equals(TermCondition.class.getName())) {
                next = null; // not the screen we wait for
            }
        }
        assertNotNull("Splash opened no terms screen", next);
        // The default here is true, so a missing extra fails the test; Splash must send false.
        assertFalse(next.getBooleanExtra("HIDE_OPTION", true));
        for (int i = 0; i < 50 && !splash.isFinishing(); i++) {
            Thread.sleep(20); // finish() follows startActivity on the splash thread
        }
        assertTrue(splash.isFinishing());

        // Built from the very intent Splash sent, so the screen sees the HIDE_OPTION that Splash
        // chose.
        TermCondition terms = Robolectric.buildActivity(TermCondition.class, next).setup().get();
        assertEquals(View.VISIBLE, terms.findViewById(R.id.buttonAccept).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.messageText).getVisibility());
        assertEquals(View.INVISIBLE, terms.findViewById(R.id.call).getVisibility());
        assertEquals(terms.getString(R.string.terms_title), ((TextView) terms.findViewById(R.id.screenHeading)).getText().toString());
        WebView web = terms.findViewById(R.id.scrollTerms);
        assertEquals("file:///android_asset/terms.html", shadowOf(web).getLastLoadedUrl());

        terms.findViewById(R.id.buttonAccept).performClick(); // page not finished yet
        assertEquals(terms.getString(R.string.wait_while_getting_terms_from_server), ShadowToast.getTextOfLatestToast());
        assertFalse(terms.isFinishing());

        // The shadow WebView loads nothing and calls no client, so the test reports the finish
        // itself through the client the screen installed.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/terms.html");
        // Each call pops one started service; the empty loop drains the queue so the next call
        // returns only what Accept starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the services Splash started
        }
        terms.findViewById(R.id.buttonAccept).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundLocationService.class.getName(), service.getComponent().getClassName());
        assertEquals(RegistrationActivity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(terms.isFinishing());
    }

    @Test
    public void aFailedTermsPageKeepsAcceptWaiting() {
        TermCondition terms = open(false);
        WebView web = terms.findViewById(R.id.scrollTerms);
        String url = shadowOf(web).getLastLoadedUrl();
        // Start, then error, then finish is the order a WebView uses for a failed load; the error
        // must keep the later finish from counting as loaded.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url); // WebView still finishes the page
        terms.findViewById(R.id.buttonAccept).performClick();
        assertEquals(terms.getString(R.string.wait_while_getting_terms_from_server), ShadowToast.getTextOfLatestToast());
        assertFalse(terms.isFinishing());
    }

    @Test
    public void aCancelledPermissionPromptIsADenial() {
        TermCondition terms = open(false);
        // Empty arrays are what Android passes when the prompt is cancelled, and the screen
        // answers as it does for a denial.
        terms.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("Wi-Fi Automation does not work, if you have denied this permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void declineShowsMessageAndCloses() {
        TermCondition terms = open(false);
        terms.findViewById(R.id.buttonDecline).performClick();
        assertEquals(terms.getString(R.string.decline_message), ShadowToast.getTextOfLatestToast());
        assertTrue(terms.isFinishing());
        assertEquals(null, shadowOf(terms).getNextStartedActivity());
    }

    @Test
    public void fromDrawerTheTermsAreReadOnly() {
        TermCondition terms = open(true);
        assertEquals(View.GONE, terms.findViewById(R.id.buttonAccept).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.buttonDecline).getVisibility());
        assertEquals(View.VISIBLE, terms.findViewById(R.id.messageText).getVisibility());
        assertEquals(View.VISIBLE, terms.findViewById(R.id.homeLayout).getVisibility());
        assertEquals(View.VISIBLE, terms.findViewById(R.id.call).getVisibility());
    }

    @Test
    public void serverTermsWithLocationOffAskToOpenLocationSettings() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        TermCondition terms = open(false);
        // A reply with responseCode 1 and INLINE terms counts as loaded, and with the network
        // provider off it opens the location prompt.
        terms.onServerResponse("{\"responseCode\":1,\"responseMessage\":\"OK\",\"responseData\":"
                + "{\"termsAndCondition\":\"<p>Server terms</p>\",\"termsAndConditionMode\":\"INLINE\"}}", 6);
        assertTrue(TermCondition.termsLoaded);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(terms.getString(R.string.location_not_enable_message),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.popup_cancel).performClick();
        assertFalse(dialog.isShowing());

        // The same reply is sent again so that a fresh prompt shows, this time to test OK.
        terms.onServerResponse("{\"responseCode\":1,\"responseMessage\":\"OK\",\"responseData\":"
                + "{\"termsAndCondition\":\"<p>Server terms</p>\",\"termsAndConditionMode\":\"INLINE\"}}", 6);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.popup_ok).performClick();
        // OK opens the system location settings and also dismisses the prompt.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(terms).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }
}
