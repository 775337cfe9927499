/*
 * Shows a fixed homework web page in a WebView under a custom title bar. The back key, the home
 * button and the menu button all step back through the page history, and close the screen once
 * there is none. Links to PDF files are handed to an outside viewer instead of being loaded in
 * place.
 */
package hk.dravevia.android.eschool;

import base.BaseActivity;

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

public class HomeWork extends BaseActivity {
		String homeWorkUrl = "http://school.example/classhomework.htm";
		private ProgressBar progressBar;
		private WebView webView;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The custom title must be requested before setContentView, or the window rejects the
			// feature.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.test);
			
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

			TextView headerTitle = findViewById(R.id.custom_title_text);
			headerTitle.setText(R.string.label01);	
			
			 progressBar = findViewById(R.id.progressBar_Horizontal);
			
			ImageButton homeButton = findViewById(R.id.homebutton);
			homeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// webView is assigned further down in onCreate, but clicks can only arrive
					// after onCreate returns, so it is set by then.
					if (webView.canGoBack() == true){
						webView.goBack();
					}else{
						finish();
					}       }
			});
			
			ImageButton menuButton = findViewById(R.id.menubutton);
			menuButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (webView.canGoBack() == true){
						webView.goBack();
					}else{
						finish();
					}       }
			});
			
			webView = findViewById(R.id.webview);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setJavaScriptEnabled(true);
			
			// Clearing the cache, disk files included, makes the page load fresh from the network
			// each time the screen opens.
			webView.clearCache(true);
			
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setWebViewClient(new PdfAwareWebViewClient());
			webView.loadUrl(homeWorkUrl);
		
		}

	private class PdfAwareWebViewClient extends WebViewClient {
			
			@Override
			public void onPageFinished(WebView view, String url) {			
				super.onPageFinished(view, url);
				// The bar is hidden when any page finishes, and nothing in this class makes it
				// visible again.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Uri uri = Uri.parse(url);
				String path = uri.getLastPathSegment();
				if (path == null) {
					return false; // Allow WebView to load url
				}
				// lastIndexOf returns -1 when there is no dot, so the whole segment becomes the
				// extension: "week1.pdf" gives "pdf" and "index" gives "index". The comparison
				// below is case-sensitive.
				String extension = path.substring(path.lastIndexOf(".")+1, path.length());

				if (extension.equals("pdf")) {

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true; // Indicates WebView to NOT load the url;
				} else {
					return false; // Allow WebView to load url
				}
			}
		}
		
		

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	 // Check if the key event was the Back button and if there's history
	 if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	 webView.goBack();
	 return true;
	 }
	 // If it wasn't the Back key or there's no web page history, bubble up to the default
	 // system behavior
	 return super.onKeyDown(keyCode, event);
	 }

}
