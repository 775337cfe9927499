/*
 * Shows the school notice page in a WebView under a custom boxed title bar. All setup happens in
 * onCreate: wide viewport and overview mode, built-in zoom, and JavaScript.
 */
package hk.dravevia.android.eschool;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import base.BaseActivity;

public class DisplayWeb extends BaseActivity {

	private WebView webView ;
	String noticeUrl ="http://www.school.example/notice.htm";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, or the later
		// setFeatureInt call cannot install the boxed title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.boxed_window_main_layout);
		// Custom title bar layout
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.boxed_title);
		
		TextView mTitle = findViewById(R.id.boxedTitleText);
		if (mTitle != null) {
			mTitle.setText(R.string.customtitlepage_school_notice);
		}
				
		webView = this.findViewById(R.id.wvWebLayout);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		// Zoom web view text
		WebSettings webSettings = webView.getSettings();
	    webSettings.setBuiltInZoomControls(true);

	    // JavaScript must be enabled if you want it to work, obviously 
	    webSettings.setJavaScriptEnabled(true);
	    
	     // Clear the cache
	    webView.clearCache(true);

		// Load the url into the webview
	    try {
	    	webView.loadUrl(noticeUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
