/*
 * Base activity that subclasses extend to get a left navigation drawer, a custom action bar, a
 * profile avatar and name, and a pair of on/off buttons driven by the boolean preference "ISON".
 * onCreate finds all of these with findViewById, so a subclass must call setContentView with a
 * layout holding those ids before calling super.onCreate. The buttons write "ISON", and
 * updateWifiButtons then swaps which one is visible and posts or cancels notification 1; the
 * progress dialog helpers also run updateWifiButtons. Tapping the call image opens or closes the
 * drawer, and drawerOpen records which of the two was done last.
 */
package zw.co.econet.wifizone.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnolio.easyconnect.EliteConnect;
import com.elitecorelib.core.EliteSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import unnamed.ActionBarToggleListener;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.DrawerItemClickListener;
import unnamed.DrawerMenuAdapter;
import unnamed.DrawerMenuItem;
import unnamed.ImageFadeInListener;
import unnamed.PreferenceStore;
import zw.co.econet.wifizone.R;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Fetched in onCreate and left for subclasses to use.
     */
    protected WifiManager wifiManager;

    private ProgressDialog progressDialog;

    private DisplayImageOptions imageOptions;

    /**
     * Read from AppConfig's shared store when the activity is constructed; it is also exposed
     * through the static getPrefs.
     */
    private PreferenceStore prefs = AppConfig.getInstance().getPrefs();

    public static PreferenceStore getPrefs(BaseActivity activity) {
        return activity.prefs;
    }

    public DrawerLayout drawerLayout;

    private ActionBarDrawerToggle drawerToggle;

    private CharSequence title;

    private TypedArray menuIcons;

    public DrawerMenuAdapter menuAdapter;

    private TypedArray menuIconsActive;

    private ArrayList<DrawerMenuItem> menuItems;

    private ListView menuList;

    /**
     * Only the call image branch of onClick changes this, so it reflects the last open or close
     * done there.
     */
    private boolean drawerOpen = false;

    public static CharSequence getTitleText(BaseActivity activity) {
        return activity.title;
    }

    private String[] menuTitles;

    private ImageLoadingListener imageListener = new ImageFadeInListener(null);

    private ImageView avatar;

    protected ImageView callImage;

    private TextView nameView;

    private void setupViews() {
    }

    /**
     * Both dialog helpers refresh the buttons first; they are synchronized on the activity, so the
     * two never run at the same time.
     */
    public synchronized void hideProgressDialog() {
        updateWifiButtons();
        AppUtils.dismissDialog(this.progressDialog);
    }

    public synchronized void showProgressDialog(final String message) {
        updateWifiButtons();
        AppUtils.showDialog(message, this.progressDialog);
    }

    private ImageButton enableButton, disableButton;

    @SuppressLint("NewApi")
    public void updateWifiButtons() {
        // The stored flag decides the state: true posts notification id 1, titled with
        // "MENU_TITLE_PREF", and shows the disable button, while false cancels id 1 and shows the
        // enable button. Both buttons must already have been found in onCreate.
        if (prefs.getBoolean("ISON")) {
            AppUtils.showNotification(
                    EliteConnect.getInstance().getContext(),
                    prefs.getString("MENU_TITLE_PREF"),
                    prefs.getString("MENU_TITLE_PREF") + " is running.", 1);
            this.disableButton.setVisibility(View.VISIBLE);
            this.enableButton.setVisibility(View.INVISIBLE);

        } else {
            AppUtils.cancelNotification(
                    EliteConnect.getInstance().getContext(), 1);
            this.disableButton.setVisibility(View.INVISIBLE);
            this.enableButton.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View v) {

        // The ids are compared one by one in separate ifs; a view matching none of the three is
        // ignored.
        if (v.getId() == disableButton.getId()) {
            prefs.putBoolean("ISON", false);
            EliteSession.eLog.debug("BaseActivity", "Wifi Enable");
            updateWifiButtons();
            AppUtils.showMessageDialog(this, progressDialog, getResources()
                    .getString(R.string.configuration_saved_sucessfully),
                    getResources().getString(R.string.warning));
            // Shown after the message dialog; the progress dialog stays up until something calls
            // hideProgressDialog.
            showProgressDialog(EliteConnect.getInstance().getContext()
                    .getResources().getString(R.string.disabling_wifi));

        }

        if (v.getId() == enableButton.getId()) {
            prefs.putBoolean("ISON", true);

            updateWifiButtons();

            EliteSession.eLog.debug("BaseActivity", "Wifi Disable");
            AppUtils.showMessageDialog(this, progressDialog, getResources()
                    .getString(R.string.configuration_saved_sucessfully),
                    getResources().getString(R.string.warning));

            // The enable branch only dismisses the progress dialog, which also reruns
            // updateWifiButtons.
            hideProgressDialog();
        }

        if (v.getId() == callImage.getId()) {
            EliteSession.eLog.debug("BaseActivity", "Call");

            if (drawerOpen) {
                drawerOpen = false;
                drawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                drawerOpen = true;
                drawerLayout.openDrawer(Gravity.LEFT);

            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle updates its drawer indicator for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        AppUtils.cacheDrawable("progressbg1", R.drawable.progressbg1);
        AppUtils.cacheDrawable("loader", R.drawable.loader);
        AppUtils.cacheDrawable("logo", R.mipmap.logo);

        title = getTitle();

        menuTitles = getResources().getStringArray(R.array.menu_array);

        menuIconsActive = getResources()
                .obtainTypedArray(R.array.nav_drawer_icons_active);

        menuIcons = getResources().obtainTypedArray(
                R.array.nav_drawer_icons_not_active);

        // This is null unless the subclass layout holds drawer_layout, which is why subclasses
        // call setContentView before super.onCreate.
        drawerLayout = findViewById(R.id.drawer_layout);
        menuList = findViewById(R.id.left_drawer);

        // Adding menuItems to menuList
        menuItems = new ArrayList<DrawerMenuItem>();

        // Seven entries use indices 0 to 6, so menu_array needs at least seven titles;
        // getResourceId returns -1 where the icon array has no resource at an index.
        menuItems.add(new DrawerMenuItem(menuTitles[0], menuIcons
                .getResourceId(0, -1)));
        menuItems.add(new DrawerMenuItem(menuTitles[1], menuIcons
                .getResourceId(1, -1)));
        menuItems.add(new DrawerMenuItem(menuTitles[2], menuIcons
                .getResourceId(2, -1)));
        menuItems.add(new DrawerMenuItem(menuTitles[3], menuIcons
                .getResourceId(3, -1)));
        menuItems.add(new DrawerMenuItem(menuTitles[4], menuIcons
                .getResourceId(4, -1)));
        menuItems.add(new DrawerMenuItem(menuTitles[5], menuIcons
                .getResourceId(5, -1)));
        menuItems.add(new DrawerMenuItem(menuTitles[6], menuIcons
                .getResourceId(6, -1)));
        // The icon arrays are released once their ids have been copied into the items.
        menuIcons.recycle();
        menuIconsActive.recycle();

        menuList.setOnItemClickListener(new DrawerItemClickListener(this, null));
        // Setting the nav drawer menuList adapter
        menuAdapter = new DrawerMenuAdapter(getApplicationContext(), menuItems);
        menuList.setAdapter(menuAdapter);

        /**
         * Top layer custom view as ActionBar;
         */
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setCustomView(R.layout.ap_home);
        // DISPLAY_SHOW_CUSTOM alone replaces every other display flag, so only the ap_home custom
        // view shows.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // The toggle ties the action bar home button to the drawer; onPostCreate,
        // onOptionsItemSelected and onConfigurationChanged all use it, so it must be assigned here
        // first.
        drawerToggle = new ActionBarToggleListener(this, this, drawerLayout,
                R.string.app_name, R.string.app_name);

        drawerToggle.setHomeAsUpIndicator(R.drawable.menuicon);

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);

        progressDialog = new ProgressDialog(this);

        avatar = findViewById(R.id.avatar);

        // One placeholder covers loading, failure and an empty URI; RGB_565 stores two bytes per
        // pixel instead of the four of ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_placeholder)
                .showImageOnFail(R.drawable.avatar_placeholder)
                .showImageForEmptyUri(R.drawable.avatar_placeholder).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // The URL comes from the "imageURL" preference, and an empty URI shows the placeholder.
        ImageLoader.getInstance().displayImage(prefs.getString("imageURL"),
                avatar, imageOptions, imageListener);

        enableButton = findViewById(R.id.enable_btn);
        enableButton.setOnClickListener(this);

        disableButton = findViewById(R.id.disable_btn);
        disableButton.setOnClickListener(this);

        callImage = findViewById(R.id.call);
        callImage.setOnClickListener(this);

        nameView = findViewById(R.id.name);

        String name = prefs.getString("fbgoogleName");

        nameView.setText(name);
        setupViews();
        // Runs last, after both buttons exist, so their initial visibility matches the stored
        // flag.
        updateWifiButtons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle handles home-button taps by opening or closing the drawer; any other item
        // falls through to the default.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle your other action bar items...
        return super.onOptionsItemSelected(item);
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done on every resume, not only on create, so the activity is set again on returning from
        // another one.
        EliteConnect.getInstance().setActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stored so that getTitleText returns it; the action bar shows it through a
        // SpannableString.
        this.title = title;
        SpannableString titleText = new SpannableString(this.title);
        getActionBar().setTitle(titleText);
    }

}
