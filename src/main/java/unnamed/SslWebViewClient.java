/*
 * WebViewClient for the TermCondition terms page. It shows a loading dialog while a page loads and
 * records in TermCondition.termsLoaded whether the last load finished without an error.
 * onPageStarted clears the error flag and shows the dialog, onReceivedError dismisses the dialog
 * and sets the flag, and onPageFinished dismisses the dialog and publishes the result.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elitecorelib.core.EliteSession;

import zw.co.econet.wifizone.R;
import zw.co.econet.wifizone.ui.TermCondition;

public class SslWebViewClient extends WebViewClient {
  private final String tag = "SSLWebViewClient";
  /**
   * Created once in the constructor and reused for every page load handled by this client.
   */
  private ProgressDialog progressDialog;
  private Context context;
  // Set by onReceivedError for the current load; onPageFinished still runs after an error.
  private boolean loadFailed;

  public SslWebViewClient(final Context context) {
    super();
    progressDialog = new ProgressDialog(context);
    this.context = context;
  }

  @Override
  public void onLoadResource(final WebView view, final String url) {
    super.onLoadResource(view, url);
  }

  @Override
  public void onPageFinished(final WebView view, final String url) {
    super.onPageFinished(view, url);
    EliteSession.eLog.debug(tag, " terms and condition fully loaded.");
    AppUtils.dismissDialog(progressDialog);
    progressDialog.dismiss();
    // Example: a load that hit onReceivedError ends here with termsLoaded false, while a load with
    // no error ends with true.
    TermCondition.termsLoaded = !loadFailed;
  }

  @Override
  public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
    EliteSession.eLog.debug(tag, " Terms and Conditon started to load");
    loadFailed = false;
    AppUtils.showProgressDialog(context, progressDialog, context.getResources().getString(
        R.string.alert_header_loading), context.getResources().getString(
        R.string.general_msg_wait));
  }

  @Override
  public void onReceivedError(final WebView view, final int errorCode, final String description,
      final String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
    EliteSession.eLog.debug(tag, " Error while loading terms and condition");
    AppUtils.dismissDialog(progressDialog);
    loadFailed = true;
    // Set false right away, so TermCondition sees the failure even before onPageFinished runs.
    TermCondition.termsLoaded = false;

  }
}
