/*
 * Shows the terms and conditions, first from a bundled HTML asset in a WebView and later, on a
 * server reply with request id 6, from a URL or inline HTML. The HIDE_OPTION extra switches the
 * screen between accept/decline buttons and an information layout. The static termsLoaded flag
 * gates Accept: it is cleared in onCreate and set when inline terms arrive or when
 * SslWebViewClient finishes a page. Accept may start BackgroundLocationService, then opens
 * RegistrationActivity and finishes; Decline shows a toast and finishes. On API 23+ onResume
 * checks four permissions and asks once, and both it and the result handler only record a full
 * grant in a flag.
 */
package zw.co.econet.wifizone.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnolio.easyconnect.EliteConnect;
import com.welnolio.easyconnect.database.pojo.PojoServiceResponseNotification;
import com.welnolio.easyconnect.location.BackgroundLocationService;
import com.elitecorelib.core.EliteSession;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.AppConfig;
import unnamed.RegistrationCallback;
import unnamed.PreferenceStore;
import unnamed.JsonMapper;
import unnamed.SslWebViewClient;
import unnamed.LocationSettingsDialogListener;
import unnamed.DialogDismissListener;
import unnamed.PermissionHelper;
import zw.co.econet.wifizone.R;

/**
 * Lets the user <b>Accept Terms and Condition</b>
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class TermCondition extends BaseActivity implements RegistrationCallback, View.OnClickListener {

    private final String tag = "TermCondition";

    /**
     * Handles terms and condition web page view
     */
    private WebView termsView;

    /**
     * Progress dialog of this screen
     */
    private ProgressDialog progressDialog;

    /**
     * Button to accept Terms and Condition
     */
    private Button acceptButton;

    /**
     * Button to decline Terms and Condition
     */
    private Button declineButton;

    /**
     * Read from the HIDE_OPTION extra, default false, before setupViews runs, because setupViews
     * sets view visibility from it.
     */
    private boolean hideOptions;

    /**
     * Message shown when the accept and decline options are hidden
     */
    private TextView messageView;
    /**
     * Set true on a full grant, by onResume or by the result handler; neither path sets it back to
     * false.
     */
    private boolean permissionsGranted;
    private boolean permissionsRequested;

    // Handle's layout containing message
    private RelativeLayout messageLayout;
    /**
     * Stores the terms mode received from the server.
     */
    private PreferenceStore settings = AppConfig.getInstance().getPreferenceStore();
    /**
     * This flag is static, so it is shared by every instance and outlives the activity; onCreate
     * clears it for each new screen. It is set when the terms arrive inline and when the WebView
     * finishes a page without error (SslWebViewClient), and it gates the Accept button.
     */
    public static boolean termsLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; setupViews later uses the inherited callImage
        // view, so BaseActivity must have assigned it by then.
        super.setContentView(R.layout.terms);
        super.onCreate(savedInstanceState);
        // Clears a value left by an earlier instance so Accept stays blocked until this screen's
        // terms load.
        termsLoaded = false;

        ((TextView) findViewById(R.id.screenHeading)).setText(getResources().getString(R.string.terms_title));
        // Created here and dismissed through AppUtils.dismissDialog when a server response
        // arrives.
        progressDialog = new ProgressDialog(this);

        // Any failure in reading extras, view setup or WebView configuration is logged, and
        // onCreate still returns normally.
        try {
            if (getIntent() != null && getIntent().getExtras() != null) {
                hideOptions = getIntent().getExtras().getBoolean("HIDE_OPTION", false);
            }
            setupViews();

            // All WebView settings are applied before the first load so they take effect for the
            // bundled page.
            termsView.getSettings().setBuiltInZoomControls(false);

            termsView.getSettings().setLoadWithOverviewMode(false);
            termsView.getSettings().setUseWideViewPort(false);

            termsView.getSettings().setJavaScriptEnabled(true);
            termsView.getSettings().setAllowFileAccess(true);
            termsView.getSettings().setDefaultTextEncodingName("utf-8");

            // The bundled page is shown first; a later server reply may replace it.
            termsView.loadUrl("file:///android_asset/terms.html");
        } catch (Exception e) {
            EliteSession.eLog.error(tag, "onCreate shared pref exception " + e.getMessage());
        }

    }

    private void setupViews() {
        acceptButton = findViewById(R.id.buttonAccept);
        acceptButton.setOnClickListener(this);
        declineButton = findViewById(R.id.buttonDecline);
        declineButton.setOnClickListener(this);

        termsView = findViewById(R.id.scrollTerms);
        termsView.setWebViewClient(new SslWebViewClient(this));

        messageView = findViewById(R.id.messageText);
        messageLayout = findViewById(R.id.homeLayout);

        // Hidden mode removes both buttons and shows the message, call image and layout. Otherwise
        // the call image is INVISIBLE, keeping its space, while the message and layout are GONE.
        if (hideOptions) {
            acceptButton.setVisibility(View.GONE);
            declineButton.setVisibility(View.GONE);

            messageView.setVisibility(View.VISIBLE);

            callImage.setVisibility(View.VISIBLE);

            messageLayout.setVisibility(View.VISIBLE);
        } else {

            messageView.setVisibility(View.GONE);

            callImage.setVisibility(View.INVISIBLE);

            messageLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public void onServerResponse(final String response, int requestId) {
        EliteSession.eLog.debug(tag, "onTaskComplete result = " + response);
        // The dialog is dismissed first, for every response, including error cases.
        AppUtils.dismissDialog(progressDialog);
        PojoServiceResponseNotification notification;
        // request 6 returns the terms and conditions
        if (response != null && response.compareTo("") != 0 && requestId == 6) {
            // A null or empty response, or any request id other than 6, leads to the Network
            // Connection Error toast instead.
            try {
                JsonMapper mapper = new JsonMapper();

                notification = mapper.fromJson(response, PojoServiceResponseNotification.class);
                // Content is applied only if the code is not -1 and the message, data and terms
                // are all non-null; otherwise nothing changes and Accept depends on the bundled
                // page.
                if (notification.getResponseCode() != -1 && notification.getResponseMessage() != null) {
                    if (notification.getResponseData() != null) {
                        if (notification.getResponseData().getTermsAndCondition() != null) {

                            // The mode match is case-sensitive. In URL mode termsLoaded is set by
                            // SslWebViewClient once the page has loaded. A null mode throws and is
                            // logged by the outer catch.
                            if (notification.getResponseData().getTermsAndConditionMode().compareTo("URL") == 0) {
                                termsView.loadUrl(notification.getResponseData().getTermsAndCondition());
                            } else {
                                // Inline HTML counts as ready at once, so the flag is set here;
                                // the load uses a null base URL.
                                termsLoaded = true;
                                termsView.loadDataWithBaseURL(null, notification.getResponseData().getTermsAndCondition(), "text/html", "utf-8", null);
                            }

                            // The mode is stored for both the URL and inline branches.
                            settings.putString("termsAndConditionMode", notification.getResponseData().getTermsAndConditionMode());

                            try {
                                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                                // Verifying that AutoLocation is enable or not
                                if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                    final Dialog customDialog = new Dialog(this);
                                    customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    customDialog.setContentView(R.layout.custome_dialog_popup_layout);
                                    // Not cancelable, so only its two buttons close it; each
                                    // listener receives this activity and the dialog.
                                    customDialog.setCancelable(false);
                                    ((TextView) customDialog.findViewById(R.id.message)).setText(getResources().getString(R.string.location_not_enable_message));
                                    Button open = customDialog.findViewById(R.id.popup_ok);
                                    open.setOnClickListener(new LocationSettingsDialogListener(this, customDialog));

                                    Button cancel = customDialog.findViewById(R.id.popup_cancel);
                                    cancel.setOnClickListener(new DialogDismissListener(this, customDialog));
                                    customDialog.show();

                                }
                            } catch (Exception e) {
                                // Logged in its own catch, so terms already handed to the WebView
                                // stay shown.
                                EliteSession.eLog.error(tag, "Chekcing location service error " + e.getMessage());

                            }

                        }

                    }

                }
            } catch (Exception e) {
                EliteSession.eLog.error(tag, "onTaskComplete exception " + e.getMessage());
            }
        } else {
            Toast.makeText(TermCondition.this, "Network Connection Error", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {

        // BaseActivity receives every click first, then this class handles its own two buttons.
        super.onClick(v);
        if (v.getId() == R.id.buttonAccept) {
            // Until termsLoaded is set, Accept only shows a wait toast and the screen stays open.
            if (termsLoaded) {
                // The service is started only when AppUtils.runningLocationService is null; a null
                // return from startService is logged and registration still opens.
                if (AppUtils.runningLocationService == null) {
                    ComponentName comp = new ComponentName(EliteConnect.getInstance().getContext().getPackageName(), BackgroundLocationService.class.getName());
                    ComponentName service = EliteConnect.getInstance().getContext().startService(new Intent().setComponent(comp));
                    if (null == service) {
                        EliteSession.eLog.debug(tag, "Could not start service " + comp.toString());
                    }
                }

                startActivity(new Intent(this, RegistrationActivity.class));
                // Finishing removes the terms screen, so leaving the registration screen does not
                // come back to it.
                finish();
            } else {
                Toast.makeText(TermCondition.this, getResources().getString(R.string.wait_while_getting_terms_from_server), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.buttonDecline) {
            Toast.makeText(TermCondition.this, getResources().getString(R.string.decline_message), Toast.LENGTH_SHORT).show();
            // Decline starts nothing and only closes this screen after the toast.
            finish();
        }
    }

    // Android M Permission check
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // This mirrors Splash: storage permissions are pre-seeded as granted, location and
                // phone state as denied, so an empty (cancelled) result counts as a denial. Here
                // the flag is only set; nothing is initialised.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_DENIED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
                // Each returned result overwrites its seed. E.g. a cancelled request gives empty
                // arrays, so ACCESS_COARSE_LOCATION stays DENIED and the toast shows.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = true;
                    EliteSession.eLog.debug(tag, "Permission Grandted");
                } else {
                    // permission not granted show Toast
                    Toast.makeText(this, "Wi-Fi Automation does not work, if you have denied this permission", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final int READ_EXTERNAL_STORAGE = PermissionHelper.checkPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            final int WRITE_EXTERNAL_STORAGE = PermissionHelper.checkPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            final int ACCESS_COARSE_LOCATION = PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            final int READ_PHONE_STATE = PermissionHelper.checkPermission(this, Manifest.permission.READ_PHONE_STATE);
            EliteSession.eLog.debug(tag, " Manifest.permission.READ_EXTERNAL_STORAGE " + READ_EXTERNAL_STORAGE);
            EliteSession.eLog.debug(tag, " Manifest.permission.WRITE_EXTERNAL_STORAGE " + WRITE_EXTERNAL_STORAGE);
            EliteSession.eLog.debug(tag, " Manifest.permission.ACCESS_COARSE_LOCATION " + ACCESS_COARSE_LOCATION);
            EliteSession.eLog.debug(tag, " Manifest.permission.READ_PHONE_STATE " + READ_PHONE_STATE);
            // A full grant only sets the flag; nothing is initialised here, and the flag is never
            // cleared.
            if (READ_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED
                    && WRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED
                    && ACCESS_COARSE_LOCATION == PackageManager.PERMISSION_GRANTED
                    && READ_PHONE_STATE == PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = true;
            }
            // Unlike Splash, GET_ACCOUNTS is not requested. Request code 1 matches case 1 above.
            // It is asked once per screen, so the resume after a denial does not ask again.
            if (!permissionsRequested && (READ_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED
                    || WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED
                    || ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED
                    || READ_PHONE_STATE != PackageManager.PERMISSION_GRANTED)) {
                permissionsRequested = true;
                TermCondition.this.requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE}, 1);
            }
        }
    }
}
