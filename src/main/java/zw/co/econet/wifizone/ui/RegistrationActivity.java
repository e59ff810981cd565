/*
 * Runs the sign-in screen: the user picks Google+, Facebook or a separate custom registration
 * screen, and a social sign-in then registers the subscriber with a server before the dashboard
 * opens. A Google sign-in moves through onConnected, fetchAddress (reverse geocoding, task 8),
 * registerDeviceWithGcm (server registration, task 1, or a GCM registration that continues through
 * gcmReceiver), location sync (task 3) and configureWifi (Wi-Fi profiles, task 11), which ends in
 * openDashboard. Each ServerRequestTask reports back through onServerResponse with its task id,
 * and that method picks the next step. The steps share loginType, subscriberData, serverError, the
 * flags and one ProgressDialog. Static accessors let code holding an instance read and write the
 * private fields.
 */
package zw.co.econet.wifizone.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnolio.easyconnect.EliteConnect;
import com.welnolio.easyconnect.database.pojo.PojoConfigModelResponse;
import com.welnolio.easyconnect.database.pojo.PojoLocation;
import com.welnolio.easyconnect.database.pojo.PojoServiceResponseLocation;
import com.welnolio.easyconnect.database.pojo.PojoServiceResponseWiFiData;
import com.welnolio.easyconnect.database.pojo.PojoSubscriberData;
import com.welnolio.easyconnect.database.pojo.PojoWiFiProfiles;
import com.welnolio.easyconnect.services.SyncDataService;
import com.elitecorelib.core.EliteSession;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

import unnamed.AppDatabase;
import unnamed.AppConstants;
import unnamed.WifiProfileManager;
import unnamed.AppUtils;
import unnamed.IntentFactory;
import unnamed.AppConfig;
import unnamed.RegistrationCallback;
import unnamed.ServerRequestTask;
import unnamed.PreferenceStore;
import unnamed.JsonMapper;
import unnamed.FacebookLoginCallback;
import unnamed.LoginExistsDialogClickListener;
import unnamed.SocialLoginGcmReceiver;
import unnamed.RegistrationRefreshRunnable;
import unnamed.RegistrationReloadRunnable;
import unnamed.GooglePlayErrorDialogFragment;
import unnamed.LoginStateManager;

import zw.co.econet.wifizone.R;

/**
 * Implements RegistrationCallback so each ServerRequestTask created here with `this` delivers its
 * reply to onServerResponse; the Google client reports to the connection callbacks, and the three
 * login views report to onClick.
 */
public class RegistrationActivity extends FragmentActivity implements RegistrationCallback, OnClickListener, ConnectionCallbacks, OnConnectionFailedListener {


    /**
     * Created in onCreate and registered on the Facebook login button in performFacebookLogin;
     * onActivityResult forwards every result except request codes 1001 and 1002 to it, and that is
     * how the Facebook login result comes back.
     */
    public CallbackManager callbackManager;

    TextView facebookView;

    LinearLayout bottomLayout;
    private LinearLayout googleLayout;
    private LinearLayout customLoginLayout;

    private LoginButton facebookLoginButton;

    /**
     * Starts empty in onCreate, is rebuilt by AppUtils.finalizeSubscriber and prepareSubscriber,
     * sent as JSON to registerUserProfile and saved to AppDatabase on success; the location-sync
     * continuation runs only while it is non-null.
     */
    private PojoSubscriberData subscriberData;
    /**
     * Set to -1 when the registration reply (task 1) or the location-sync reply (task 3) reports a
     * rejection.
     */
    private int registrationStatus = 1;

    private ProgressDialog progressDialog;
    /**
     * Holds "isGoogleLogin" or "isFaceBookLogin". The click handlers and logOutGoogle set it,
     * isOtherLoginActive compares it with the stored login type, and after a location sync it
     * decides which provider is recorded as logged in.
     */
    private String loginType;


    /**
     * Set true by a Google connection failure or suspension; while true, registerDeviceWithGcm
     * only shows a no-internet toast. onConnected clears it just before fetching the address.
     */
    private boolean serverError = false;

    /**
     * Set only by the Google button just before connecting, and consumed by the first onConnected
     * after that, so reconnects elsewhere do not start a registration.
     */
    private boolean googleLoginPending = false;
    /**
     * Makes sure gcmReceiver is registered at most once, and that onDestroy unregisters it only
     * when it was registered.
     */
    private boolean gcmReceiverRegistered = false;

    /**
     * Read from the AppConfig singleton when the activity object is created, so that singleton
     * must be ready before this screen is instantiated.
     */
    private PreferenceStore settings = AppConfig.getInstance().getPreferenceStore();

    /**
     * Cancelled in onDestroy when non-null.
     */
    private AsyncTask<Void, Void, Void> backgroundTask;

    private GoogleApiClient googleApiClient;
    /**
     * While true, onConnectionFailed ignores further failures. It is set when a resolution
     * activity or an error dialog is started, and cleared by a result for request code 1001 or by
     * resetResolution.
     */
    private boolean resolutionPending = false;

    /**
     * Request code for the Google resolution activity; onActivityResult matches on it and ignores
     * results for 1002 entirely.
     */
    private static final int RESOLUTION_REQUEST_CODE = 1001;
    private static final int EXTRA_REQUEST_CODE = 1002;

    /**
     * openDashboard can be reached from several paths (configureWifi branches, the Wi-Fi reply and
     * its parse error), so this flag makes only the first call start the dashboard and finish the
     * screen.
     */
    private boolean dashboardOpened = false;
    /**
     * Receives the Facebook login outcome. It is built with this activity, so it can use the
     * static accessors below.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookLoginCallback(this);

    /**
     * Static setter that returns the value it stored, so code holding an instance can assign the
     * private field inside an expression.
     */
    public static PojoSubscriberData setSubscriberData(RegistrationActivity instance, PojoSubscriberData value) {
        instance.subscriberData = value;
        return value;
    }

    public static String getLoginType(RegistrationActivity instance) {
        return instance.loginType;
    }

    /**
     * Passes the Play services error code to GooglePlayErrorDialogFragment in its arguments under
     * "dialog_error", then shows the fragment with the tag "errordialog".
     */
    private void showErrorDialog(int errorCode) {
        GooglePlayErrorDialogFragment dialogFragment = new GooglePlayErrorDialogFragment();

        Bundle args = new Bundle();
        args.putInt("dialog_error", errorCode);
        dialogFragment.setArguments(args);

        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }

    /**
     * Throws a NullPointerException whose localized message names errorResource when value is
     * null. Nothing here catches it, so it ends the calling method before any GCM call is made.
     */
    private void requireConfig(Object value, String errorResource) {
        if(value == null) {
            throw new NullPointerException(EliteConnect.getInstance().getContext().getString(R.string.db_errorMessage, errorResource));
        }
    }

    public static boolean setServerError(RegistrationActivity instance, boolean value) {
        instance.serverError = value;
        return value;
    }

    public static PojoSubscriberData getSubscriberData(RegistrationActivity instance) {
        return instance.subscriberData;
    }

    /**
     * The read permissions are set before performClick so the login request started by the click
     * includes them. Registering the callback right after the click is early enough, because the
     * result only comes back later through onActivityResult and callbackManager.
     */
    private void performFacebookLogin() {
        facebookLoginButton.setReadPermissions(AppConstants.FB_PERMISSIONS);

        facebookLoginButton.performClick();
        // The pressed state is turned on and later off, with a redraw each time, to give visual
        // feedback for the click started from code.
        facebookLoginButton.setPressed(true);
        facebookLoginButton.invalidate();

        facebookLoginButton.registerCallback(this.callbackManager, facebookCallback);

        facebookLoginButton.setPressed(false);
        facebookLoginButton.invalidate();
    }

    /**
     * Static entry point so code holding an instance can start the address lookup, and with it the
     * registration chain.
     */
    public static void triggerAddressLookup(RegistrationActivity instance) {
        instance.fetchAddress();
    }

    private void logOutFacebook() {
        LoginManager.getInstance().logOut();

        EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(),"onFBClickLogout ,Closing EliteSession");
    }

    /**
     * Also sets loginType to the Google value, even when called after a Facebook rejection. The
     * account is cleared and the client disconnected and reconnected only when it is connected.
     * That reconnect reaches onConnected without googleLoginPending, so it does not register
     * again.
     */
    private void logOutGoogle() {
        loginType = "isGoogleLogin";
        EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(),"onclick Google Logout Clicked");

        if(googleApiClient != null && googleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(googleApiClient);
            googleApiClient.disconnect();

            googleApiClient.connect();
        }
    }

    /**
     * Any active network counts, whether or not it is connected yet. A null active network means
     * offline, and the callers then show a no-internet toast.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        return (connectivityManager.getActiveNetworkInfo() != null);
    }

    /**
     * Returns true, after showing a blocking dialog, only when a different login type is stored
     * and marked as logged in. For example, with "isFaceBookLogin" stored as logged in and
     * loginType "isGoogleLogin", the dialog names Facebook and the caller returns without starting
     * a login. The same type, or no stored login, returns false.
     */
    private boolean isOtherLoginActive() {
        if((LoginStateManager.getInstance().getLoginType() != null) && LoginStateManager.getInstance().isLoggedIn()) {
            if(LoginStateManager.getInstance().getLoginType().compareTo(loginType) == 0) {
                return false;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            String loginTypeName;
            // Any stored type other than the Facebook or Google value is named as the custom login
            // in the message.
            if((LoginStateManager.getInstance().getLoginType() != null) && (LoginStateManager.getInstance().getLoginType().compareTo("isFaceBookLogin") == 0)) {
                loginTypeName = getString(R.string.FaceBook);
            } else if(LoginStateManager.getInstance().getLoginType().compareTo("isGoogleLogin") == 0) {
                loginTypeName = getString(R.string.Google);
            } else {
                loginTypeName = getString(R.string.Custom);
            }

            // The dialog cannot be cancelled, so the user leaves it only through the OK button,
            // which LoginExistsDialogClickListener handles.
            builder.setMessage(String.format(getResources().getString(R.string.WiFi_Confirmation_LoginAlreadyExists), loginTypeName)).setCancelable(false).setPositiveButton(getResources().getString(R.string.OK), new LoginExistsDialogClickListener(this));
            final AlertDialog alert = builder.create();
            alert.show();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the subscriber to the server once a GCM registration id is known. The id comes from
     * the stored deviceId preference or from GCMRegistrar's cache. With no id, GCM registration is
     * started and the flow continues when gcmReceiver gets the broadcast; with an id, the
     * registerUserProfile request goes out as task 1.
     */
    private void registerDeviceWithGcm() {
        if(serverError) {
            Toast.makeText(this,getResources().getString(R.string.eConnect_NoInternet),Toast.LENGTH_LONG).show();

            EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "serverError is true from google or facebook");
            // The dialog is closed here because no request follows on this path, and without this
            // the spinner would stay up.
            if (progressDialog != null) {
                AppUtils.dismissProgress(progressDialog);
            }
        } else {
            EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "getDeviceGCMRegistrationID Invoked");

            // Throws before any GCM work when the sender id preference is missing.
            requireConfig(settings.getString("GOOGLE_SENDER_ID"), "SERVER_URL");
            requireConfig(settings.getString("GOOGLE_SENDER_ID"), "SENDER_ID");

            // GCMRegistrar throws from these checks when the device lacks GCM support or the
            // manifest lacks the required declarations.
            GCMRegistrar.checkDevice(EliteConnect.getInstance().getContext());
            GCMRegistrar.checkManifest(EliteConnect.getInstance().getContext());

            // The receiver is registered on the application context before GCMRegistrar.register,
            // so it is already listening when the registration broadcast arrives. It is registered
            // once per screen and unregistered in onDestroy.
            if (!gcmReceiverRegistered) {
                EliteConnect.getInstance().getContext().registerReceiver(gcmReceiver,
                        new IntentFilter("com.welnolio.easyconnect.gcm.DISPLAY_MESSAGE"));
            }
            gcmReceiverRegistered = true;

            // The id starts empty, so the stored deviceId is tried first and GCMRegistrar's stored
            // id second. For example, with deviceId "abc" stored, "abc" is used and GCMRegistrar
            // is not asked.
            String regId = "";
            EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(),"getDeviceGCMRegistrationID getting Registration id, regId ="+regId);

            if(regId.equals("") && (settings.getString("deviceId") != null) && (settings.getString("deviceId").compareTo("") != 0)) {
                regId = settings.getString("deviceId");
            }

            if(regId.equals("")) {
                regId = GCMRegistrar.getRegistrationId(EliteConnect.getInstance().getContext());
            }

            if(regId.equals("")) {
                EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "getDeviceGCMRegistrationID GCM registering for regId ");
                // The marker is stored before register is called, so it is already in preferences
                // when the registration broadcast comes back to gcmReceiver.
                settings.putString("Gcmcall_Registrationscreen", "Gcmcall_Registrationscreen");

                GCMRegistrar.register(EliteConnect.getInstance().getContext(), settings.getString("GOOGLE_SENDER_ID"));
            } else {
                EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "getDeviceGCMRegistrationID Doing User Registration in Background");

                // Saving the id as deviceId means the next call picks it up from preferences
                // first.
                settings.putString("deviceId", regId);

                subscriberData = AppUtils.prepareSubscriber(subscriberData);

                JsonMapper jsonParser = new JsonMapper();
                try {
                    // The request for task 1 takes two arguments, the JSON body and then the
                    // endpoint URL. A failure while serializing or starting it is only printed,
                    // and no reply reaches onServerResponse.
                    new ServerRequestTask(this, 1).execute(new String[] {
                            jsonParser.toJson(subscriberData),
                            AppConfig.getConfig().getSERVERHOSTMONETIZATION() + "registerUserProfile"
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts SyncDataService, closes the dialog, resets the session and opens the dashboard with
     * CLEAR_TOP in a new task, then finishes this screen. The flag is set before startActivity, so
     * any later call from another branch does nothing.
     */
    private void openDashboard() {
        if(!dashboardOpened) {
            Intent service = new Intent(this, SyncDataService.class);
            startService(service);

            if (progressDialog != null) {
                AppUtils.dismissProgress(progressDialog);
            }

            Intent intent = IntentFactory.create(getApplicationContext(), Dashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            AppUtils.resetSession();

            dashboardOpened = true;
            startActivity(intent);
            finish();
        }
    }

    /**
     * With a known location, asks the geocoding service to reverse-geocode it as task 8, whose
     * reply continues to registerDeviceWithGcm. For example, latitude -17.8 and longitude 31.0
     * give "latlng=-17.8,31.0". Without a location it calls registerDeviceWithGcm directly and
     * leaves AppUtils.address unchanged.
     */
    private void fetchAddress() {
        AppUtils.showProgress(RegistrationActivity.this, progressDialog, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_message));

        if(AppUtils.location != null) {
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+AppUtils.location.latitude+","+AppUtils.location.longitude+"&sensor=true";

            try {
                new ServerRequestTask(this, 8).execute(new String[] { "", url });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), " Users current location not found, so address can not be obtained.");
            registerDeviceWithGcm();
        }
    }

    /**
     * Branches on the "wifiSetting" preference. "SERVER" requests the Wi-Fi profiles as task 11,
     * and the dashboard opens when that reply arrives. "APPLICATION" applies the locally stored
     * profile and opens the dashboard. Any other value opens the dashboard directly.
     */
    private void configureWifi() {
        if (settings.getString("wifiSetting").compareTo("SERVER") == 0)
        {
            try
            {
                // Without a secret key or a user identity the method returns here with no request
                // and no dashboard, so the screen stays where it is.
                if((AppConfig.getInstance().getPreferenceStore().getString("SecretKey") == null) || (settings.getString("userIdentity") == null))
                {
                    return;
                }

                EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), " Calling module update service for WifiManagement");

                try
                {
                    JSONObject wifiDataJson = new JSONObject();
                    wifiDataJson.put("SecretKey", AppConfig.getInstance().getPreferenceStore().getString("SecretKey"));
                    wifiDataJson.put("operatingSystem", "ANDROID");
                    wifiDataJson.put("userIdentity", settings.getString("userIdentity"));

                    // Task 11 sends the secret key, the operating system and the user identity as
                    // a JSON body to getWifiData.
                    new ServerRequestTask(this, 11).execute(new String[] {
                        wifiDataJson.toString(),
                        AppConfig.getConfig().getSERVERHOSTMONETIZATION() + "getWifiData"
                    });
                }
                catch (Exception e)
                {
                    EliteSession.eLog.error(RegistrationActivity.class.getSimpleName(),"Error onHandleIntent invoking service for Sync Data WifiManagement");
                    EliteSession.eLog.error(RegistrationActivity.class.getSimpleName(), e.getMessage());
                }
            }
            catch (Exception e)
            {
                EliteSession.eLog.error(RegistrationActivity.class.getSimpleName(), e.getMessage());
            }
        }
        else if(settings.getString("wifiSetting").compareTo("APPLICATION") == 0)
        {
            // The profile is applied only when a profile name is stored; the manager is reset
            // first and then given the stored authentication method.
            profileName = AppUtils.getPreference("Profile_name");

            if(profileName != null)
            {
                WifiProfileManager.getInstance().reset();
                WifiProfileManager.getInstance().apply(AppUtils.getPreference("Authentication_Method"));
            }

            if (progressDialog != null) {
                AppUtils.dismissProgress(progressDialog);
            }

            openDashboard();
        }
        else
        {
            if (progressDialog != null) {
                AppUtils.dismissProgress(progressDialog);
            }

            openDashboard();
        }
    }

    /**
     * The toast uses the application context, and the shared dialog is closed so the user can try
     * again.
     */
    private void showRegistrationError() {
        Toast.makeText(EliteConnect.getInstance().getContext(), getResources().getString(R.string.eConnect_InvalidResponse), Toast.LENGTH_SHORT).show();
        if(progressDialog != null) {
            AppUtils.dismissProgress(progressDialog);
        }
    }

    /**
     * Lets code outside this class clear resolutionPending, so the next connection failure is
     * handled again.
     */
    public void resetResolution() {
        resolutionPending = false;
    }

    // Task ids: 8 geocoded address, 1 user registration, 3 location sync, 11 Wi-Fi profiles
    @Override
    public void onServerResponse(String response, int taskId) {
        // The geocoding reply is stored as it arrived, possibly null, and registration continues
        // whatever it contains.
        if(taskId == 8)
        {
            AppUtils.address = response;

            registerDeviceWithGcm();
        }
        else
        {
            // A null or blank registration reply ends here with no further step, and the dialog
            // stays open.
            if ((response != null) && (taskId == 1)) {
                String receivedData = response;
                if (receivedData.trim().compareTo("") != 0) {

                    JsonMapper jsonParser = new JsonMapper();

                    try {
                        PojoConfigModelResponse registrationResponse = jsonParser.fromJson(receivedData, PojoConfigModelResponse.class);

                        // Any response code other than 1 is a rejection. The user is then logged
                        // out of both providers, and logOutGoogle also switches loginType to the
                        // Google value.
                        if (registrationResponse.getResponseCode() != 1) {
                            EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "BroadcastReceiver  onReceive Registration Response code -1");
                            showRegistrationError();
                            registrationStatus = -1;
                            logOutFacebook();
                            logOutGoogle();
                        } else {
                            // Configuration data from the reply is saved before the subscriber is
                            // stored.
                            if (registrationResponse.getResponceData() != null) {
                                AppUtils.saveConfig(registrationResponse.getResponceData());
                            }

                            EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "BroadcastReceiver  onReceive REGISTER SUCCESSFULL FROM SERVER");

                            if (registrationResponse.getResponseMessage() != null) {
                                EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "BroadcastReceiver  onReceive Config parameter from server " + registrationResponse.getResponseMessage().toString());
                            }

                            AppDatabase.getInstance().beginTransaction();
                            AppDatabase.getInstance().saveSubscriber(subscriberData);
                            AppDatabase.getInstance().endTransaction();

                            try {
                                JSONObject syncLocalJson = new JSONObject();

                                // Without a secret key or a user identity the subscriber stays
                                // saved but no location sync is requested, so the chain stops
                                // here.
                                if (AppConfig.getInstance().getPreferenceStore().getString("SecretKey") == null) {
                                    return;
                                }

                                if (settings.getString("userIdentity") == null) {
                                    return;
                                }

                                syncLocalJson.put("SecretKey", AppConfig.getInstance().getPreferenceStore().getString("SecretKey"));
                                syncLocalJson.put("operatingSystem", "ANDROID");
                                syncLocalJson.put("userIdentity", settings.getString("userIdentity"));

                                // Task 3 sends the same key, operating system and identity body to
                                // syncLocation, and its reply continues below.
                                new ServerRequestTask(this, 3).execute(new String[] {
                                        syncLocalJson.toString(),
                                        AppConfig.getConfig().getSERVERHOSTMONETIZATION() + "syncLocation"
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        // This catch also handles a null parsed reply or a database failure before
                        // the inner try. It deletes the local registration table and shows the
                        // error.
                        EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), " Removing registration");
                        AppDatabase.getInstance().beginTransaction();
                        AppDatabase.getInstance().deleteTable("registration");
                        AppDatabase.getInstance().endTransaction();

                        EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "BroadcastReceiver  onReceive Register Response JSON parsing exception " + e.getMessage());

                        showRegistrationError();
                    }
                }
            }
            else {
                if ((response != null) && (taskId == 3)) {
                    try {
                        if (response.compareTo("") != 0) {
                            JsonMapper jsonParser = new JsonMapper();
                            PojoServiceResponseLocation syncLocation = jsonParser.fromJson(response, PojoServiceResponseLocation.class);
                            if (syncLocation != null) {
                                // A response code of -1 is a rejection. Code 1 with an empty or
                                // missing list stores nothing but still continues. For example,
                                // code 1 with 0 locations goes straight to the continuation below,
                                // and any other code, such as 0, continues the same way.
                                if (syncLocation.getResponseCode() == -1) {
                                    EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "BroadcastReceiver sync location response code -1");
                                    showRegistrationError();
                                    registrationStatus = -1;
                                    logOutFacebook();
                                    logOutGoogle();
                                    return;
                                } else if ((syncLocation.getResponseCode() == 1) && (syncLocation.getResponseData() != null) && (syncLocation.getResponseData().size() > 0)) {
                                    EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "BroadcastReceiver  onReceive SyncLocation Data Number of location found=" + syncLocation.getResponseData().size());
                                    AppDatabase.getInstance().beginTransaction();
                                    // All returned locations are inserted inside one begin/end
                                    // transaction pair.
                                    for (int i = 0; i < syncLocation.getResponseData().size(); i++) {
                                        PojoLocation location = syncLocation.getResponseData().get(i);

                                        AppDatabase.getInstance().insertLocation(location.getLocationId(), location.getLocationName(), location.getLatitude(), location.getLongitude(), location.getRadius(), location.getCategory(), location.getLocationDescription(), location.getZoneId(), location.getParam1(), location.getParam2());
                                    }
                                    AppDatabase.getInstance().endTransaction();
                                    EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "BroadcastReceiver  onReceive Location  inserted successfully..");
                                }
                            }

                            // The rest of the chain (location-service scheduling, login state,
                            // Wi-Fi setup) runs only while subscriberData is set.
                            if (subscriberData != null) {

                                // Mode "1" schedules periodic location calls and mode "2" calls
                                // the location service once, each through a runnable on the UI
                                // thread. Any other value starts neither.
                                if (AppUtils.getPreference("nfCallBackMode").compareTo("1") == 0) {

                                    runOnUiThread(new RegistrationRefreshRunnable(this));

                                    EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "onReceive NFCALLBACKMODE value is 1 for time base call,scheduling location service call alarm, with given interval");

                                } else if (AppUtils.getPreference("nfCallBackMode").compareTo("2") == 0) {
                                    EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "onReceive NFCALLBACKMODE value is 2 for distance base call,calling location service only once");

                                    runOnUiThread(new RegistrationReloadRunnable(this));
                                }


                                // Records the provider that was used. A null or custom loginType
                                // records nothing, and "isAlreadyLogin" is then left unchanged.
                                if((loginType != null) && (loginType.compareTo("isFaceBookLogin") == 0)) {

                                    EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "onReceive Facebook Login Connected");
                                    LoginStateManager.getInstance().setLoginType("isFaceBookLogin");
                                    LoginStateManager.getInstance().setLoggedIn(true);
                                    settings.putBoolean("isAlreadyLogin", true);
                                }

                                if((loginType != null) && (loginType.compareTo("isGoogleLogin") == 0)) {
                                    EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "onReceive Google Login Connected");

                                    LoginStateManager.getInstance().setLoginType("isGoogleLogin");
                                    LoginStateManager.getInstance().setLoggedIn(true);
                                    settings.putBoolean("isAlreadyLogin", true);
                                }

                                EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "onReceive redirecting to dashboard");

                                // Wi-Fi setup is the last step, and it leads to openDashboard.
                                configureWifi();
                            }
                        }
                    } catch (Exception e) {
                        // On any failure in the sync handling, Wi-Fi setup still runs and the
                        // dashboard may open, but a long toast and the short one from
                        // showRegistrationError are both shown.
                        configureWifi();
                        Toast.makeText(EliteConnect.getInstance().getContext(), getResources().getString(R.string.eConnect_InvalidResponse), Toast.LENGTH_LONG).show();
                        showRegistrationError();
                    }
                } else if(taskId == 11) {
                    if(response != null) {
                        try {
                            JsonMapper mapper = new JsonMapper();
                            PojoServiceResponseWiFiData responseData = mapper.fromJson(response, PojoServiceResponseWiFiData.class);

                            // Response code 1 with profile data saves the profiles; any reply
                            // then opens the dashboard, as a parse error does.
                            if(responseData.getResponseCode() == 1) {
                                if(responseData.getResponseData() != null) {
                                    for (PojoWiFiProfiles profile : responseData.getResponseData()) {
                                        EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), profile.getWifiSettingSet().toString());
                                        // Each profile is saved, and then its setting set is saved
                                        // under its Android setting name.
                                        AppUtils.saveWifiProfile(profile);

                                        AppUtils.saveWifiSetting(profile.getAndroidSettingName(), profile.getWifiSettingSet());
                                    }
                                }
                            }

                            if (progressDialog != null) {
                                AppUtils.dismissProgress(progressDialog);
                            }

                            openDashboard();
                        } catch (Exception e) {
                            EliteSession.eLog.error(RegistrationActivity.class.getSimpleName(), " Error while parsing wifi configuration " + e.getMessage());

                            // A parse error still opens the dashboard, without any profiles.
                            openDashboard();

                            if (progressDialog != null) {
                                AppUtils.dismissProgress(progressDialog);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Called from onConnectionSuspended. It reconnects and shows the dialog. When Google was the
     * current login, it also clears the stored login state, the person and the local registration
     * and location tables. serverError is always set, so a later registerDeviceWithGcm stops with
     * a toast until onConnected clears it.
     */
    public void resetGoogleLogin() {
        googleApiClient.connect();

        AppUtils.showProgress(RegistrationActivity.this, progressDialog, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_message));

        if((loginType != null) && (loginType.compareTo("isGoogleLogin") == 0)) {
            EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "onDisconnected Google,Reset login variables");
            EliteSession.eLog.error(RegistrationActivity.class.getSimpleName(), "Connection Disconnected Google");

            LoginStateManager.getInstance().setLoginType(null);
            LoginStateManager.getInstance().setLoggedIn(false);
            settings.putBoolean("isAlreadyLogin",false);

            EliteConnect.getInstance().setPerson(null);

            AppDatabase.getInstance().beginTransaction();
            AppDatabase.getInstance().deleteTable( "registration" );
            AppDatabase.getInstance().deleteTable( "location" );
            AppDatabase.getInstance().endTransaction();
        }

        serverError=true;
    }

    /**
     * Registered on the application context only by registerDeviceWithGcm, and unregistered in
     * onDestroy when gcmReceiverRegistered is set.
     */
    private final BroadcastReceiver gcmReceiver = new SocialLoginGcmReceiver(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a resolution result the flag is always cleared. Only RESULT_OK reconnects, and only
        // when the client is not already connecting or connected; a cancelled resolution leaves
        // the client idle.
        if(requestCode == RESOLUTION_REQUEST_CODE) {
            resolutionPending = false;

            if(resultCode == RESULT_OK) {
                if(!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
                    AppUtils.showProgress(RegistrationActivity.this, progressDialog, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_message));

                    googleApiClient.connect();
                }
            }

        } else if(requestCode != EXTRA_REQUEST_CODE) {

            // Results other than 1001 and 1002 go to the superclass and to the Facebook
            // callbackManager, which completes a pending Facebook login.
            super.onActivityResult(requestCode, resultCode, data);
            EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "User Login with Facebook");
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.googleLayout) {
            EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "onclick Google Login Clicked");
            // loginType is set before isOtherLoginActive because that check compares the stored
            // type with it.
            loginType  = "isGoogleLogin";

            if(isOtherLoginActive()) {
                return;
            }

            if(isNetworkAvailable()) {
                AppUtils.showProgress(RegistrationActivity.this, progressDialog, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_message));

                // Play services must be available before connecting; otherwise dialog id 1, built
                // in onCreateDialog, explains the problem and the spinner is closed.
                int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(RegistrationActivity.this);
                if(errorCode == ConnectionResult.SUCCESS) {
                    googleLoginPending = true;
                    googleApiClient.connect();
                } else {
                    showDialog(1);
                    AppUtils.dismissProgress(progressDialog);
                }
            }
            else {
                Toast.makeText(RegistrationActivity.this,getResources().getString(R.string.eConnect_NoInternet),Toast.LENGTH_LONG).show();
                EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(),"onclick Network Error");
            }
        } else if (view.getId() == R.id.welnolioLayout) {

            // This path does not set loginType, so the check compares against whatever value
            // loginType already holds.
            if(isOtherLoginActive()) {
                return;
            }

            if(isNetworkAvailable()) {
                EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "onclick Custom Login Clicked");
                // Custom registration runs in WelnolioRegistration, and this screen stays in the
                // back stack.
                startActivity(new Intent(this, WelnolioRegistration.class));
            } else {
                Toast.makeText(this,getResources().getString(R.string.eConnect_NoInternet),Toast.LENGTH_LONG).show();
            }

        } else if(view.getId() == R.id.facebookView) {
            loginType  = "isFaceBookLogin";

            if(isOtherLoginActive()) {
                return;
            }

            if(isNetworkAvailable()) {

                AppUtils.showProgress(RegistrationActivity.this, progressDialog, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_message));

                EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "onclick Facebook Login Clicked");
                performFacebookLogin();
            } else {
                Toast.makeText(this,getResources().getString(R.string.eConnect_NoInternet),Toast.LENGTH_LONG).show();
            }

            // The dialog is closed on both branches right after the login starts; the Facebook
            // result arrives later through onActivityResult.
            progressDialog.dismiss();
        }
    }

    /**
     * Set only in configureWifi's "APPLICATION" branch, from the "Profile_name" preference.
     */
    private String profileName;

    @Override
    public void onConnected(Bundle bundle) {
        AppUtils.showProgress(RegistrationActivity.this, progressDialog, getResources().getString(R.string.dialog_title), getResources().getString(R.string.dialog_message));

        // Only a connect started by the Google button sets googleLoginPending, and the first
        // onConnected after it clears it, so other connects do not start registration. Those
        // include the reconnect in logOutGoogle after a rejection. A connect after a resolution
        // still completes the Google button's login.
        if(googleLoginPending) {
            googleLoginPending = false;
            Person person = null;

            // The person and the account name are taken only when the Plus profile is available;
            // otherwise person stays null and is stored as null.
            if(Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {
                person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
                EliteConnect.getInstance().setUserName(Plus.AccountApi.getAccountName(googleApiClient));
            }

            if((loginType != null) && (loginType.compareTo("isGoogleLogin") == 0)) {
                EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "onConnected Google Login Connected");
                EliteConnect.getInstance().setPerson(person);

                // The subscriber is rebuilt from the signed-in account before the database lookup.
                subscriberData = AppUtils.finalizeSubscriber(subscriberData);

                AppDatabase.getInstance().beginTransaction();

                TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                // Registration continues only when the telephony device id is readable and no
                // stored record exists for it. With a count above zero, nothing more happens here.
                // Without a device id the transaction is ended and the dialog closed.
                if(tManager != null && tManager.getDeviceId() != null) {
                    // Counts stored records for this device id inside the open transaction, which
                    // is ended right after.
                    int recordCount = AppDatabase.getInstance().countByDevice(tManager.getDeviceId());

                    AppDatabase.getInstance().endTransaction();

                    if(recordCount == 0) {

                        EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "onConnected Google,Call google API for address");
                        serverError = false;
                        fetchAddress();
                    }
                } else {
                    AppDatabase.getInstance().endTransaction();
                    AppUtils.dismissProgress(progressDialog);
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failures are ignored while a resolution is pending. resolutionPending is set before the
        // resolution starts, so a failure reported while it is being launched is skipped.
        if(!resolutionPending) {
            if (connectionResult.hasResolution()) {
                try {
                    resolutionPending = true;
                    connectionResult.startResolutionForResult(RegistrationActivity.this, RESOLUTION_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent cannot be sent, the client simply tries to connect
                    // again.
                    googleApiClient.connect();
                }
            } else {
                showErrorDialog(connectionResult.getErrorCode());
                // Without a resolution the flag stays true until resetResolution or a 1001 result
                // clears it, so later failures are not shown again.
                resolutionPending = true;
            }

            // A failed Google login clears the stored login state, the person and the local
            // registration and location tables, the same as resetGoogleLogin does.
            if((loginType != null) && (loginType.compareTo("isGoogleLogin") == 0)) {
                EliteSession.eLog.debug(RegistrationActivity.class.getSimpleName(), "onConnectionFailed Google,Reset login variables");
                EliteSession.eLog.error(RegistrationActivity.class.getSimpleName(), "Connection Failed Google");

                LoginStateManager.getInstance().setLoginType(null);
                LoginStateManager.getInstance().setLoggedIn(false);
                settings.putBoolean("isAlreadyLogin",false);

                EliteConnect.getInstance().setPerson(null);

                AppDatabase.getInstance().beginTransaction();
                AppDatabase.getInstance().deleteTable( "registration" );
                AppDatabase.getInstance().deleteTable( "location" );
                AppDatabase.getInstance().endTransaction();
            }

            serverError = true;

            if (progressDialog != null) {
                AppUtils.dismissProgress(progressDialog);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Connects here and again inside resetGoogleLogin, which also resets the Google login
        // state.
        googleApiClient.connect();
        resetGoogleLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Facebook SDK is initialized before setContentView because the layout contains a
        // Facebook LoginButton, which needs the SDK ready when it is inflated.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.login_layout);

        // Each screen instance starts with an empty subscriber.
        subscriberData = new PojoSubscriberData();

        try {
            // Logs the Base64 SHA-1 digest of each signing certificate of the package. Lookup
            // failures are swallowed because only this logging depends on them.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "zw.co.econet.wifizone",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                EliteSession.eLog.debug("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        // The client is built with the Plus API and the login scope but is not connected here; a
        // connection starts from the Google button or a resolution.
        googleApiClient = new GoogleApiClient.Builder(RegistrationActivity.this).addConnectionCallbacks(
                RegistrationActivity.this).addOnConnectionFailedListener
                        (RegistrationActivity.this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();

        // The client is not connected yet, so this call only sets loginType to the Google value.
        logOutGoogle();

        googleLayout = findViewById(R.id.googleLayout);
        googleLayout.setOnClickListener(this);
        callbackManager = CallbackManager.Factory.create();

        facebookView = findViewById(R.id.facebookView);
        facebookLoginButton = findViewById(R.id.facebook_login);
        bottomLayout = findViewById(R.id.bottomLayout);

        facebookView.setOnClickListener(this);

        customLoginLayout = findViewById(R.id.welnolioLayout);
        customLoginLayout.setOnClickListener(this);

        // This one dialog is shown and closed through AppUtils across every step of the flow.
        progressDialog = new ProgressDialog(this);

        // A login option is hidden only when its preference exists and is not "true". For example,
        // "false" hides it, while a missing preference leaves it visible. The Facebook check
        // changes nothing.
        if((AppUtils.getPreference("isGoogleLogin") != null) && (AppUtils.getPreference("isGoogleLogin").compareTo("true") != 0)) {
            //hide google layout
            googleLayout.setVisibility(View.GONE);
        }

        if((AppUtils.getPreference("isFaceBookLogin") != null) && (AppUtils.getPreference("isFaceBookLogin").compareTo("true") != 0)) {
        }

        if((AppUtils.getPreference("isCustomLogin") != null) && (AppUtils.getPreference("isCustomLogin").compareTo("true") != 0)) {
            //hide custom layout
            customLoginLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns no dialog when Play services are available. A recoverable error gets the system
        // dialog with request code 2, and any other error gets a cancellable message.
        if (id == 1) {
            int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (available == ConnectionResult.SUCCESS) {
                return null;
            }
            if (GooglePlayServicesUtil.isUserRecoverableError(available)) {
                return GooglePlayServicesUtil.getErrorDialog(available, this, 2);
            }
            return new AlertDialog.Builder(this).setMessage(R.string.play_services_error).setCancelable(true).create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        // Cancels the background task when one exists, and unregisters the receiver only if
        // registerDeviceWithGcm registered it, before the superclass teardown.
        if(backgroundTask != null) {
            backgroundTask.cancel(true);
        }
        if(gcmReceiverRegistered) {
            EliteConnect.getInstance().getContext().unregisterReceiver(gcmReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The Google client is disconnected when the screen stops, and onStart does not reconnect
        // it; a new connection comes only from the Google button or a resolution result.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }


    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return super.onWindowStartingActionMode(callback);
    }

}
