/*
 * Shows one web page in a WebView, taking the URL and a fit-to-screen flag from the fragment
 * arguments. A progress bar shows from the start of a page load until the page finishes or an
 * error is received. Links followed from the page are handed to other apps instead of loading
 * here.
 */
package london.secondscreen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class WebFragment extends BaseFragment {

    public static final String TAG = "web";

    private String mUrl;

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private boolean mFitToScreen;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mUrl = getArguments().getString("url");
            // getBoolean returns false when the argument is missing.
            mFitToScreen = getArguments().getBoolean("fitToScreen");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);
        mWebView = (WebView) view.findViewById(R.id.web);

        // An initial scale of 1 asks for the page zoomed out as far as allowed. With a wide
        // viewport this fits the page's full layout width on screen, and zoom stays enabled.
        if (mFitToScreen) {
            mWebView.setInitialScale(1);
            WebSettings settings = mWebView.getSettings();
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
        }

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
                // This callback can arrive after the fragment has been detached. getContext then
                // returns null and the colour cannot be resolved.
                if (getContext() == null) return;
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else{
                    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This callback also fires for failed sub-resources, so any failed resource hides
                // the bar, not only a failed main page.
                mProgressBar.setVisibility(View.GONE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Open followed links in an external app instead of this view
                Uri uri = Uri.parse(url);
                // Returning true stops the WebView from loading the link, so only the initial
                // loadUrl page is ever shown here. A link that no app handles is not followed.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Ignored.
                }
                return true;
            }
        });

        // Together with the colour set when a page finishes, this lets the layout behind show
        // through the WebView.
        mWebView.setBackgroundResource(android.R.color.transparent);

        // With no URL argument, or an empty one, the view stays blank.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }
}
