/*
 * Shows the FAQ page bundled in the app's assets inside a WebView under a localized title bar.
 * onCreate first sets the window's layout direction from the locale, then inflates the layout and
 * sets the title, and finally calls setupViews to configure and load the WebView.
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

public class FAQActivty extends BaseActivity {

	private final String tag = "FAQActivty";

	private Context context;

	private WebView webView;

	/**
	 * Function to setup the view
	 */
	private void setupViews() {

		context = this;

		webView = findViewById(R.id.wv_faq);

		// Zoom controls and wide-viewport scaling are off, so the page renders at device width.
		// JavaScript and file access are on so the asset page can run.
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setLoadWithOverviewMode(false);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.loadUrl("file:///android_asset/faq.html");
		// The background is made transparent so the layout's own background shows behind the page.
		webView.setBackgroundColor(Color.TRANSPARENT);
	}


	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setLayoutDirection exists only from API 17, so older devices keep the default direction.
		// The Arabic locale gets right-to-left and every other locale left-to-right; this is set
		// before the layout is inflated.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (EliteConnect.getInstance().getLocale() == AppConstants.LOCALE_ARABIC) {
				getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			} else {
				getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}
		}
		super.setContentView(R.layout.activity_faq);
		super.onCreate(savedInstanceState);
		TextView tvTitle=findViewById(R.id.tv_titletext);
		tvTitle.setText(getResources().getString(R.string.actionbar_FAQ));
		setupViews();
	}
}
