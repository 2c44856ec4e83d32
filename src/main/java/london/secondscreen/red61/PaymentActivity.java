/*
 * Shows a payment page in a WebView, loading the URL and title passed as intent extras. A progress
 * bar shows while a page loads and hides when the page finishes or fails. Navigation to a URL
 * starting with lovesupreme ends the screen. The confirmation URL clears the stored session id and
 * returns RESULT_OK; any other such URL returns RESULT_CANCELED.
 */
package london.secondscreen.red61;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import london.secondscreen.BaseActivity;
import london.secondscreen.R;

public class PaymentActivity extends BaseActivity {

    private String mUrl;

    private ProgressBar mProgressBar;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red61_activity_payment);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar();

        setTitle(getIntent().getStringExtra("title"));

        mUrl = getIntent().getStringExtra("url");

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);

        mWebView = (WebView) findViewById(R.id.web);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed load hides the bar as well, so the spinner does not stay on after an
                // error.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // URLs starting with lovesupreme close the screen and are not loaded. Any other
                // navigation the page requests is loaded by the WebView itself.
                if (url.startsWith("lovesupreme")) {
                    // Removing the session id makes BasketActivity stop loading that basket when
                    // control returns to it. RESULT_OK makes it show its success dialog and empty
                    // its list.
                    if (url.startsWith("lovesupreme://tickets//confirmation")) {

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PaymentActivity.this);
                        sp.edit().remove("red61_sessionId").apply();

                        setResult(RESULT_OK);
                    } else {
                        // Any other lovesupreme URL reports cancellation, which leaves
                        // BasketActivity's list as it was.
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                    // Returning true tells the WebView not to load this URL.
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The page is loaded only after the clients are set, so the first page already drives the
        // progress bar.
        mWebView.loadUrl(mUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving by Up sets no result, so the caller receives RESULT_CANCELED, the Android
            // default.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        // Show the Up button in the action bar.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // The showBackButton extra hides the Up arrow when false; without the extra the arrow
            // shows.
            ab.setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("showBackButton", true));
        }
    }

}
