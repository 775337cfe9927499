/*
 * Shows one fixed web page in a WebView under a custom title bar, and clears the cache before
 * loading it. Links stay inside the WebView, except those whose last path segment has the
 * extension pdf in lowercase, which go to an external viewer. The back key and both title bar
 * buttons step back through the WebView history first, and close the screen once there is nothing
 * left to go back to.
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

public class PtaAct extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    String homeUrl = "http://www.school.example/pta_comeup.htm";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and the custom title
        // layout can only be set after that.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_web_view);

        // custom title bar layout
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

        TextView titleBar = findViewById(R.id.textView1);
        titleBar.setText(R.string.MenuPta);

        progressBar = findViewById(R.id.progressBarHorizontal);

        ImageButton backButton = findViewById(R.id.btnbackToChatRoom1);
        // Both title bar buttons run the same logic. webView is assigned further down in onCreate,
        // before any click can arrive.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack())
                    webView.goBack();
                else
                    finish();
            }
        });
        ImageButton settingsButton = findViewById(R.id.btnSettings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack())
                    webView.goBack();
                else
                    finish();
            }
        });
        webView = findViewById(R.id.webView2);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Clearing the cache, disk files included, makes each opening fetch the page from the
        // network.
        webView.clearCache(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // 使用webViewClient和不使用webViewClient有什麼區別?
        // 它確保所有的連結打開在webview中，而不是移動到本地web瀏覽器外。也允許您執行其他任務，如錯誤處理等
        webView.setWebViewClient(new PtaWebViewClient());

        webView.loadUrl(homeUrl);
    }

    // To handle "Back" key press event for WebView to go back to previous screen.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no history to go back to, the key falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // The same method as displaying images in the
    // WWW you have to implement your own webview that
    // derives WebviewClient, and to override shouldOverrideUrlLoading,
    // onPageStarted and onPageFinished.
    private class PtaWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The progress bar is hidden each time a page finishes loading.
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        // pdf links are opened in an external viewer, other links load in this WebView
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // check if contains pdf
            String filename = Uri.parse(url).getLastPathSegment();
            // A URL with no path segment returns false, so the WebView loads it itself.
            if (filename == null) {
                return false;
            }
            // The extension is everything after the last dot, so "minutes.pdf" gives "pdf". A name
            // without a dot is taken whole, because lastIndexOf returns -1 and the substring
            // starts at 0. The match is case-sensitive, so ".PDF" stays in the WebView.
            String ext = filename.substring((filename.lastIndexOf(".") + 1), filename.length());
            if (ext.equals("pdf")) {
                // The URL goes to whatever app handles ACTION_VIEW for it, and returning true
                // keeps the WebView from loading it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

                return true;
            }
            return false;
        }
    }
}
