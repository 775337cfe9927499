/*
 * Shows a fixed web page inside a WebView under a custom window title, with back handling that
 * follows the page history and PDF links passed to another app. onCreate builds the title bar,
 * wires the two header buttons, configures the WebView and loads pageUrl. IntroPageClient then
 * hides the progress bar when a page finishes and decides, link by link, whether the WebView or an
 * external viewer opens it. The back key, the back button and the home button all step back
 * through the WebView history first, and close the activity only when there is nothing left to go
 * back to.
 */
package hk.dravevia.android.eschool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.BaseActivity;

public class PtaIntro extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * pageUrl and pageTitle are read only in onCreate, so changing them afterwards does not change
     * the page already shown.
     */
    String pageUrl = "http://www.primary.example/pta_rules.htm";
    int pageTitle = R.string.pta_intro;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView and setFeatureInt after it, or
        // the custom title layout is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_webview);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

        TextView titleTextView = findViewById(R.id.window_title_text);
        titleTextView.setText(pageTitle);

        progressBar = findViewById(R.id.progress_wcom_webview);


        ImageButton backButton = findViewById(R.id.klasspop_action_white_arrow_back_16dp_top);
        // webView is assigned further down in onCreate, but this listener reads it only on a
        // click, and by then it is set.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        ImageButton homeButton = findViewById(R.id.home_action_white_icon);
        // Behaves exactly like the back button: it steps back in the page history if it can,
        // otherwise it closes the activity.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        webView = findViewById(R.id.webview);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Passing true also clears the disk cache, so each opening fetches the page again from the
        // network.
        webView.clearCache(true);


        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new IntroPageClient());

        webView.loadUrl(pageUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key so the activity stays open; otherwise the default
        // handling runs, which normally finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private class IntroPageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Uri uri = Uri.parse(url);

            String uriString = uri.getLastPathSegment();

            // URLs without a path segment stay in the WebView
            if (uriString == null) {
                return false;
            }

            // lastIndexOf returns -1 when there is no dot, and +1 turns that into 0, so the whole
            // segment is compared: "rules.pdf" yields "pdf", and a bare segment "pdf" also
            // matches.
            String filePart = uriString.substring(uriString.lastIndexOf(".") + 1, uriString.length());

            String fileType = "pdf";
            if (filePart.equals(fileType)) {
                // Returning true keeps the WebView from loading the link itself; the PDF URI goes
                // to whichever app answers ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

                return true;
            } else {
                return false;
            }

        }
    }

}
