/*
 * Opens one server page in a WebView, picked by the integer "Button" extra of the launching
 * intent. onCreate reads the extras and this school slot's stored values, builds a pid token, and
 * uses a switch to choose the URL and viewport options before loading the page. With no connection
 * it alerts and finishes before doing any of that. DownloadWebViewClient shows and dismisses the
 * shared progress dialog around each load and routes file links to the system DownloadManager,
 * while FullscreenChromeClient lets embedded video cover the window. The Back key and the up arrow
 * step through WebView history before closing, and onActivityResult answers a pending file-upload
 * callback.
 */
package hk.dravevia.android.eschool;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import base.BaseActivity;
import app.chat.LocaleUtil;

import java.util.Random;

public class VideoDisplay extends BaseActivity {

    /**
     * Default target that onCreate overwrites in every switch case, so it is loaded unchanged only
     * when pageType is 7 or lies outside 0 to 12.
     */
    String pageUrl = "http://www.school.example/news.php";
    String broadcastTitle;
    String signTitle;
    String videoPageTitle;
    Context appContext;
    String errorTitle;
    String errorMessage;
    String closeButtonText;
    /**
     * Boxed value of the "Button" extra; it selects the switch case in onCreate, and in onKeyDown
     * pages 2 and 5 skip in-page back navigation.
     */
    Integer pageType;
    String videoUrl;
    String videoTitle;

    AlertDialogHelper dialogHelper = new AlertDialogHelper();
    private WebView webView;
    private Uri fileUri = null;

    /**
     * Created in onCreate and consulted again by the web client and both back handlers, so every
     * navigation rechecks connectivity instead of trusting the first check.
     */
    ConnectionChecker connectionChecker;
    /**
     * One dialog shared with DownloadWebViewClient: shown at creation and at each page start while
     * online, and dismissed whenever a page finishes.
     */
    ProgressDialog progressDialog;
    private Boolean teacherRight = Boolean.FALSE;
    String schoolCode;
    String schoolButton;
    String messageId;
    /**
     * Both keys carry the schoolButton suffix, so each school slot keeps its own unread counters;
     * cases 1 and 2 reset them to 0.
     */
    String newMsgKey;
    String newNoticeKey;

    ServerUrlBuilder serverHelper;

    /**
     * Pending upload callback; onActivityResult answers it once for request code 1 and then clears
     * it.
     */
    private ValueCallback filePathCallback;
    /**
     * Becomes the result when a successful request-1 result arrives with no Intent at all.
     */
    private String cameraFilePath;
    /**
     * Only request code 1 with a pending callback is handled here; every other result goes to the
     * superclass. On RESULT_OK the URI comes from the Intent's data string, or from cameraFilePath
     * when the Intent is null. A cancelled result or a null data string leaves results null, and
     * that null array is still passed to the callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1 || filePathCallback == null)
            super.onActivityResult(requestCode, resultCode, data);
        else {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    if (cameraFilePath != null)
                        results = new Uri[]{Uri.parse(cameraFilePath)};
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }
            filePathCallback.onReceiveValue(results);
            // Clearing it makes a later request-1 result fall through to the superclass rather
            // than reusing an answered callback.
            filePathCallback = null;
            return;
        }
    }

    /**
     * The progress dialog is shown before the connection check so the failure path has something
     * to dismiss, and the switch runs before loadUrl because it fixes both the URL and the
     * viewport settings.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing keys fall back to "0", 0 or false, but only when a bundle exists at all.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            schoolButton = extras.getString("SchoolButton","0");
            schoolCode = extras.getString("SchoolCode", "0");
            pageType = extras.getInt("Button", 0);
            teacherRight = extras.getBoolean("TeacherRight" , false);
            messageId = extras.getString("MessageId" , "0");
            // videoUrl matters only for page 12; videoTitle is used as the action bar title just
            // below, so callers that omit it get "0".
            videoUrl = extras.getString("VideoUrl" , "0");
            videoTitle = extras.getString("VideoTitle" , "0");
        }
        broadcastTitle = getResources().getString(R.string.tag_broadcast);
        signTitle = getResources().getString(R.string.tag_sign_in_out);
        videoPageTitle  = getResources().getString(R.string.menu_video);

        setContentView(R.layout.activity_video_display);
        // support action bar for back button
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        actionbar.setTitle(videoTitle);
        appContext = this;

        progressDialog = new ProgressDialog(appContext);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading....");
        progressDialog.show();

        connectionChecker = new ConnectionChecker(getApplicationContext());
        serverHelper = new ServerUrlBuilder(getApplicationContext());

        errorTitle = getResources().getString(R.string.error_title);
        errorMessage = getResources().getString(R.string.no_internet_error_msg);
        closeButtonText = getResources().getString(R.string.button_close);
        // Offline, the alert is shown, the dialog dismissed and the activity finished; the return
        // keeps the rest of onCreate from reading preferences or touching the WebView.
        if (!connectionChecker.isConnected()) {
            dialogHelper.showAlert(this, errorTitle, errorMessage, false);
            progressDialog.dismiss();
            finish();
            return;
        }

        // Stored login values are keyed per school slot by appending schoolButton; for example,
        // slot "2" reads "ParentId2", "ParentNo2" and "ServerNo2", and an absent key yields "0".
        String parentIdKey = "ParentId".concat(schoolButton);
        String parentNoKey = "ParentNo".concat(schoolButton);
        String serverNoKey = "ServerNo".concat(schoolButton);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        newMsgKey = "NewMsg".concat(schoolButton);
        newNoticeKey = "NewNotice".concat(schoolButton);

        String parentID = prefs.getString(parentIdKey, "0");
        String parentNo = prefs.getString(parentNoKey, "0");
        String serverNum = prefs.getString(serverNoKey, "0");
        // serverUrl is the prefix that every school page below extends with schoolCode and a path.
        String serverUrl = serverHelper.buildServerUrl(schoolCode, serverNum);

        webView = findViewById(R.id.webView);
        // Defaults for pages shown at device width; most cases below switch both options on so
        // wide pages are scaled to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(false);

        // nextInt(90000) returns 0 to 89999, so each part is a five-digit number from 10000 to
        // 99999 and every block in pid has a fixed width.
        int min = 10000;
        int max = 90000;
        int part1 = new Random().nextInt(max) + min;
        int part2 = new Random().nextInt(max) + min;
        int part3 = new Random().nextInt(max) + min;
        int part4 = new Random().nextInt(max) + min;

        // part1 * 1292 ranges from 12,920,000 to 129,198,708, so this trailing block has eight or
        // nine digits and stays within int range.
        int part5 = part1 * 1292;

        // convert to string
        String p5 = Integer.toString(part5);
        String p1 = Integer.toString(part1);
        String p2 = Integer.toString(part2);
        String p3 = Integer.toString(part3);
        // Worked example: parentNo "3", parentID "457" and parts 11111, 22222, 33333, 44444 give
        // "9"+"3"+"4"+"11111"+"22222"+"57"+"33333"+"44444"+"14355412" =
        // "934111112222257333334444414355412". parentID must have at least one character, or
        // substring(0,1) throws.
        String p4 = Integer.toString(part4);

        // first digit = 9
        // then parent no
        // then first digit of parent id
        // next 5 digits = p1
        // next 5 digits = p2
        // then remaining parent id digits
        // next 5 digits = p3
        // next 5 digits = p4
        // last digits = part1 multiplied by 1292

        String pid = "9".concat(parentNo).concat(parentID.substring(0,1)).concat(p1).concat(p2).concat(parentID.substring(1)).concat(p3).concat(p4).concat(p5);

        // Cases 0 to 6 share the form serverUrl + schoolCode + path + lang + pid, with lang "eng"
        // when LocaleUtil reports English and "chi" otherwise. Cases 8 and 9 load fixed pages with
        // no school data. Cases 10 and 11 send the raw parent id and number instead of pid. Case
        // 12 builds on ServerUrls.GALLERY_ROOT_URL.
        switch (pageType) {

            case 0: // school
                // Some pages use a separate English file, such as about_eng.htm versus about.htm,
                // while others keep one file and differ only in the lang value.
                if (LocaleUtil.isEnglish(getApplicationContext()))
                    pageUrl = serverUrl.concat(schoolCode).concat("/parent/about_eng.htm").concat("?lang=eng")
                            .concat("&pid=").concat(pid);
                else
                    pageUrl = serverUrl.concat(schoolCode).concat("/parent/about.htm").concat("?lang=chi")
                            .concat("&pid=").concat(pid);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;
            // Cases 1 and 2 keep the false viewport defaults set above instead of enabling the
            // wide viewport.
            case 1: // news and events
                if (LocaleUtil.isEnglish(getApplicationContext()))
                    pageUrl = serverUrl.concat(schoolCode).concat("/parent/androidmnews.php").concat("?lang=eng")
                            .concat("&pid=").concat(pid);
                else
                    pageUrl = serverUrl.concat(schoolCode).concat("/parent/androidmnews.php").concat("?lang=chi")
                            .concat("&pid=").concat(pid);
                // Opening news clears this slot's new-message counter; commit() writes
                // synchronously, so the zero is stored before the page starts loading.
                editor.putInt(newMsgKey, 0);
                editor.commit();
                break;
            case 2: // notices and forms

                if (LocaleUtil.isEnglish(getApplicationContext()))
                    pageUrl = serverUrl.concat(schoolCode).concat("/parent/androidreger.php").concat("?lang=eng")
                            .concat("&pid=").concat(pid);
                else
                    pageUrl = serverUrl.concat(schoolCode).concat("/parent/androidreger.php").concat("?lang=chi")
                            .concat("&pid=").concat(pid);
                if (LocaleUtil.isEnglish(getApplicationContext()))
                    pageUrl = serverUrl.concat(schoolCode).concat("/parent/androidreger.php").concat("?lang=eng")
                            .concat("&pid=").concat(pid);
                else
                    pageUrl = serverUrl.concat(schoolCode).concat("/parent/androidreger.php").concat("?lang=chi")
                            .concat("&pid=").concat(pid);
                // Opening notices clears this slot's new-notice counter in the same synchronous
                // way.
                editor.putInt(newNoticeKey, 0);
                editor.commit();

                break;
            case 3: // photo gallery
                if (LocaleUtil.isEnglish(getApplicationContext()))
                    pageUrl = serverUrl.concat(schoolCode).concat("/parent/photo_eng.htm").concat("?lang=eng")
                            .concat("&pid=").concat(pid);
                else
                    pageUrl = serverUrl.concat(schoolCode).concat("/parent/photo.htm").concat("?lang=chi")
                            .concat("&pid=").concat(pid);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;
            case 4: // calendar
                if (LocaleUtil.isEnglish(getApplicationContext()))
                    pageUrl = serverUrl.concat(schoolCode).concat("/parent/school_calendar_mobile.php").concat("?lang=eng")
                            .concat("&pid=").concat(pid);
                else
                    pageUrl = serverUrl.concat(schoolCode).concat("/parent/school_calendar_mobile.php").concat("?lang=chi")
                            .concat("&pid=").concat(pid);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;
            case 5: // collection
                if (LocaleUtil.isEnglish(getApplicationContext()))
                    pageUrl = serverUrl.concat(schoolCode).concat("/parent_api/androidproducts.php").concat("?lang=eng")
                            .concat("&pid=").concat(pid);
                else
                    pageUrl = serverUrl.concat(schoolCode).concat("/parent_api/androidproducts.php").concat("?lang=chi")
                            .concat("&pid=").concat(pid);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;
            case 6: // contact
                if (LocaleUtil.isEnglish(getApplicationContext()))
                    pageUrl = serverUrl.concat(schoolCode).concat("/parent/contact_eng.htm").concat("?lang=eng")
                            .concat("&pid=").concat(pid);
                else
                    pageUrl = serverUrl.concat(schoolCode).concat("/parent/contact.htm").concat("?lang=chi")
                            .concat("&pid=").concat(pid);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;
            case 8: // terms of use
                pageUrl = "https://www.portal.example/portal/terms-and-conditions.htm";
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;
            case 9: // privacy policy
                pageUrl = "https://www.vendor.example/privacy-policy.htm";
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;
            // Unlike cases 0 to 6, the parent id and number go in plain query parameters together
            // with messageId as id, and no pid is sent.
            case 10: // broadcast message
                setTitle(broadcastTitle);
                if (LocaleUtil.isEnglish(getApplicationContext()))
                    pageUrl = serverUrl + schoolCode + "/parent_api/broadcastmessage.php?lang=eng&parent_id=" + parentID + "&parent_no=" + parentNo + "&id=" + messageId;
                else
                    pageUrl = serverUrl + schoolCode + "/parent_api/broadcastmessage.php?lang=chi&parent_id=" + parentID + "&parent_no=" + parentNo + "&id=" + messageId;
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;
            case 11: // sign in / out message
                setTitle(signTitle);
                if (LocaleUtil.isEnglish(getApplicationContext()))
                    pageUrl = serverUrl + schoolCode + "/parent_api/signmessage.php?lang=eng&parent_id=" + parentID + "&parent_no=" + parentNo+ "&id=" + messageId;
                else
                    pageUrl = serverUrl + schoolCode + "/parent_api/signmessage.php?lang=chi&parent_id=" + parentID + "&parent_no=" + parentNo+ "&id=" + messageId;
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;
            case 12: // video gallery
                setTitle(videoPageTitle);
                // Uri.encode escapes the whole video URL so its own slashes, '?' and '&' cannot
                // split this query; for example, "a&b" is sent as "a%26b".
                pageUrl = ServerUrls.GALLERY_ROOT_URL + schoolCode + "/parent_api/fetch_video.php?video_url=" + Uri.encode(videoUrl);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;
        }


        //Enable web settings
        webView.getSettings().setBuiltInZoomControls(true);
        // JavaScript is turned on after the switch, so it is enabled for every page type
        // regardless of the case chosen.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // clearCache(true) also drops disk-cached files, so each opening of this screen fetches
        // the page content again.
        webView.clearCache(true);
        //Draw the scroll bars as an overlay outside the content.
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        //Chrome client for fullscreen video, web client for links and downloads.
        webView.setWebChromeClient(new FullscreenChromeClient());
        // The client is set before loadUrl so the first page's start and finish already drive the
        // progress dialog.
        webView.setWebViewClient(new DownloadWebViewClient());
        webView.loadUrl(pageUrl);
        Log.d("webview", "try to load url: " + pageUrl);

    }

    /**
     * Keeps the shared progress dialog in step with page loads and decides where clicked links go.
     * Links with known file extensions go to DownloadManager, "exitapp.php" closes the activity,
     * ".html" links open in another app, and everything else loads in place.
     */
    private class DownloadWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Pairs with the show() in onPageStarted and the initial show() in onCreate.
            progressDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Offline, only a toast appears and the dialog stays hidden; the load itself is not
            // stopped here.
            if (!connectionChecker.isConnected()) {
                Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
            }else{
                progressDialog.show();
            }
        }

        /**
         * Returning true consumes the click, while false lets the WebView load it. Offline clicks
         * are swallowed, URLs without a path segment load normally, and the rest are classified by
         * the text after the last dot of the last segment.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //Check if url is a file path
            Uri source = Uri.parse(url);
            String url_last_seg = source.getLastPathSegment();
            String downloading_msg = getResources().getString(R.string.download_msg);

            if (!connectionChecker.isConnected()) {
                Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
                return true;
            }

            // no path segment: let the WebView load it
            if (url_last_seg == null) {
                return false;
            }

            //Simply get the last word of the url after the last "."
            int dot_index = url_last_seg.lastIndexOf(".");
            String url_last_word = url_last_seg.substring(dot_index + 1, url_last_seg.length());

            // The match is case-sensitive and lists only all-lowercase and all-uppercase
            // spellings, so "Report.Pdf" is not treated as a file and falls through to the checks
            // below.
            if (url_last_word.equals("pdf") || url_last_word.equals("PDF")
                    || url_last_word.equals("doc") || url_last_word.equals("docx")
                    || url_last_word.equals("xls") || url_last_word.equals("xlsx")
                    || url_last_word.equals("jpg") || url_last_word.equals("jpeg")
                    || url_last_word.equals("JPG") || url_last_word.equals("JPEG")
                    || url_last_word.equals("mp3") || url_last_word.equals("mp4")
                    || url_last_word.equals("DOCX") || url_last_word.equals("DOC")
                    || url_last_word.equals("XLS") || url_last_word.equals("XLSX")
                    || url_last_word.equals("MP3") || url_last_word.equals("MP4")) {
                // display a toast to alert user before downloading
                Toast.makeText(getApplicationContext(), downloading_msg+url_last_word, Toast.LENGTH_SHORT).show();

                // The url is a file
                Uri downloadUri;

                // download the file
                downloadUri = Uri.parse(url);

                // then download the file
                String filename = url_last_seg;
                // The file keeps the last path segment as its name in the public Downloads
                // directory, and the system notification stays visible after completion.
                DownloadManager.Request req = new DownloadManager.Request(downloadUri);
                req.setDescription("File Download ....");
                req.setTitle("FileDownload");
                req.allowScanningByMediaScanner();
                req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Without mounted external storage nothing is queued, but true is still returned
                // so the WebView does not try to open the file itself.
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                    DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    downloadManager.enqueue(req);
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), "No storage found!", Toast.LENGTH_SHORT).show();
                    return true;
                }

            } else {
                // The whole segment is compared, and getLastPathSegment excludes the query, so
                // "exitapp.php?x=1" also finishes the activity.
                if (url_last_seg.equals("exitapp.php")) {
                    // close this page
                    finish();
                    return true;
                } else if (url_last_word.equals("html")) {
                    // open in browser
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                }

                return false;
            }
        }
    }

    /**
     * Places the view that WebView supplies for full-screen content over the whole window and
     * hides the system bars. It records the previous UI flags and orientation so onHideCustomView
     * can restore them.
     */
    private class FullscreenChromeClient extends WebChromeClient {
        private View customView;
        private CustomViewCallback customViewCallback;
        private int originalOrientation;
        private int originalUiVisibility;

        /**
         * Supplies the app logo as the poster only while a full-screen view is showing; otherwise
         * it returns null.
         */
        public Bitmap getDefaultVideoPoster() {
            if (customView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.logo_mini);
        }

        /**
         * Reverses onShowCustomView: it detaches the view, restores the saved UI flags and
         * orientation, then reports through the saved callback that the view is gone. It depends
         * on customViewCallback having been set by onShowCustomView.
         */
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.customView);
            this.customView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.originalUiVisibility);
            setRequestedOrientation(this.originalOrientation);
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }

        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // A second show request while a view is already up acts as a toggle: the current view
            // is hidden and the new one is not shown.
            if (this.customView != null) {
                onHideCustomView();
                return;
            }
            this.customView = view;
            // Saved before the flags below change, so onHideCustomView returns the window to its
            // pre-fullscreen state.
            this.originalUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.originalOrientation = getRequestedOrientation();
            this.customViewCallback = callback;
            ((FrameLayout) getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // These flags hide the status and navigation bars and lay content out beneath them;
            // SYSTEM_UI_FLAG_IMMERSIVE keeps the bars hidden until the user swipes from an edge.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    /**
     * For pages 2 and 5 every key goes straight to the default handler, so Back closes the screen
     * without walking page history. Otherwise, an offline state shows the alert and finishes, and
     * a Back press with history steps back one page and is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Disable web back navigation for the notice/forms and collection pages
        if(pageType == 2 || pageType == 5){
            return super.onKeyDown(keyCode, event);
        }

        //Check internet connection before back button action
        if (!connectionChecker.isConnected()) {
            dialogHelper.showAlert(this, errorTitle, errorMessage, false);
            finish();
        }

        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The up arrow mirrors Back but without the page 2 and 5 exception: it steps back while
     * WebView history exists and finishes once history is empty. Other items return false and stay
     * unhandled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                //Check internet connection before back button action
                if (!connectionChecker.isConnected()) {
                    dialogHelper.showAlert(this, errorTitle, errorMessage, false);
                    finish();
                }else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
                return true;
        }

        return false;
    }
}
