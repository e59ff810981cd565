/*
 * Activity that shows a bundled HTML about page in a transparent WebView, inside the drawer,
 * buttons and action bar that BaseActivity sets up. onCreate sets the layout first and lets
 * BaseActivity wire its views. It then picks the layout direction and fills the heading before
 * loading the page.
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

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.PreferenceStore;
import zw.co.econet.wifizone.R;

public class About extends BaseActivity {
    private final String tag = "About";

    private Context context;

    private PreferenceStore prefs = AppConfig.getInstance().getPrefs();

    private WebView webView;

    private void setupViews() {
        context = this;

        webView = findViewById(R.id.webabout);

        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadUrl("file:///android_asset/aboutus.html");
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because BaseActivity.onCreate looks up the
        // drawer, the menu list and the buttons with findViewById.
        setContentView(R.layout.activity_about);

        super.onCreate(savedInstanceState);

        // setLayoutDirection needs API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (EliteConnect.getInstance().getLocale() == AppConstants.LOCALE_ARABIC) {
                this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }

        TextView test_top = findViewById(R.id.text_top);
        test_top.setText(getResources().getString(R.string.aboutus));

        // BaseActivity.setupViews is private, so this is a separate method and has to be called
        // here explicitly.
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
