/*
 * Activity that shows a bundled HTML contact page in a transparent WebView, inside the drawer,
 * buttons and action bar from BaseActivity. Back closes it with finish, and clicks go to the
 * inherited BaseActivity.onClick, since none is defined here.
 */
package zw.co.econet.wifizone.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welnolio.easyconnect.EliteConnect;

import unnamed.AppConstants;
import zw.co.econet.wifizone.R;

public class ContactUsActivty extends BaseActivity implements View.OnClickListener {
    private final String tag = "ContactUsActivty";

    private Context context;

    private WebView webView;

    /**
     * Separate from BaseActivity's private setupViews, which runs inside super.onCreate; this one
     * is called at the end of onCreate.
     */
    private void setupViews() {
        context = this;
        webView = findViewById(R.id.webcontact);

        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadUrl("file:///android_asset/contactus.html");
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Replaces the default back handling with a plain finish of this activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Needs API 17 for setLayoutDirection; the direction is chosen from the locale before the
        // content view is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (EliteConnect.getInstance().getLocale() == AppConstants.LOCALE_ARABIC) {
                this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }

        // Must come before super.onCreate, which looks up the drawer, the menu list and the
        // buttons with findViewById.
        setContentView(R.layout.activity_contact_us);
        super.onCreate(savedInstanceState);

        TextView test_top = findViewById(R.id.text_top);
        test_top.setText(getResources().getString(R.string.contactus));

        setupViews();
    }

}
