/*
 * Shows one school web page inside a WebView, picked by the integer "Button" extra, and decides
 * for each link the page follows whether it stays in the view, opens in another app, or becomes a
 * download. onCreate reads the launch extras and the parent's stored identifiers, builds a one-off
 * pid query value, chooses the page URL in a switch, configures the WebView and loads it.
 * NewsWebViewClient then routes every link, and the anonymous WebChromeClient opens a
 * camera-or-file chooser whose answer returns through onActivityResult. The fields
 * filePathCallback and cameraImageUri carry the chooser state between those two steps. The
 * progress dialog is shown when a page starts and dismissed when it finishes, and most entry
 * points close the activity when the network check fails.
 */
package hk.dravevia.android.eschool;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import base.BaseActivity;
import app.chat.LocaleUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

/**
 * Expects the launching Intent to carry SchoolButton, SchoolCode, Button and optionally
 * TeacherRight, MessageId, VideoUrl and PageTitle; pageUrl is the one hook a subclass can override
 * to replace the chosen address.
 */
public class MyLatestNews extends BaseActivity {

    /**
     * Loaded unchanged whenever the switch in onCreate has no case for buttonType (7, 24 to 30, or
     * above 36), unless a subclass's pageUrl returns something else.
     */
    String url = "http://www.school.example/news.php";
    String exitPage = "exitapp.php";
    /**
     * Suffix appended to every per-school preference key, so schoolButton "2" reads ParentId2,
     * ParentNo2 and ServerNo2; it also defaults to "0" in onCreate when the extra is missing.
     */
    String schoolButton;
    String schoolCode;
    /**
     * Preference keys holding unread counts for this school; onCreate writes 0 to the matching one
     * when the message page (button 1) or the notice page (button 2) is opened.
     */
    String newMsgKey;
    String newNoticeKey;
    String messageId;
    String videoUrl;
    String downloadUrl;
    String downloadFileName;
    String noConnectionTitle;
    String noConnectionMessage;
    String noConnectionButton;
    String broadcastTitle;
    String signTitle;
    String videoTitle;
    String fileTitle;
    String pageTitle;
    String backTitle;
    String noStorageMessage;
    String paymentTitle;
    String disciplineTitle;
    String activityTitle;
    String reportTitle;
    String chatTitle;
    String sharingTitle;
    String growthTitle;
    String learningPathTitle;
    String photoTitle;
    String calendarTitle;
    String productTitle;
    Context activityContext;
    /**
     * Selects which page the switch in onCreate builds; value 12 also swaps in the video layout
     * before the action bar is set up.
     */
    Integer buttonType;
    ConnectionChecker networkChecker;
    ServerUrlBuilder serverAddressBuilder;
    ProgressDialog progressDialog;
    private WebView webView;
    /**
     * Holds the WebView's pending file-chooser callback from onShowFileChooser until
     * onActivityResult answers it and sets it back to null.
     */
    private ValueCallback filePathCallback;
    /**
     * String form of the FileProvider URI handed to the camera, used as the answer when the
     * chooser returns RESULT_OK without any data.
     */
    private String cameraImageUri;

    private String language;

    private Uri photoUri = null;

    /**
     * Builds a content URI the camera app can write to: a name of JPEG_ plus a yyyyMMdd_HHmmss
     * timestamp, placed in the app's external Pictures directory and exposed through this
     * package's ".fileprovider" authority. It throws IOException from the file creation, which
     * onShowFileChooser catches and logs.
     */
    private Uri createPhotoUri() throws IOException {// creates a photo file uri for the camera output
        // Create an image file name
        Uri photoURI;
        File photoFile;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir;
        // Both branches pick the same directory and differ only in their log text, so the API
        // level does not change where the photo goes.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {// only for android SDK 30 =>
            storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            Log.d("eschool","the full URI for SDK 30: " + (storageDir.toURI()));
        } else { // SDK 29 or below
            storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            Log.d("eschool","the full  29 or below : " + (storageDir.toURI()));
        }
        // This creation step is the part that can throw IOException, for example when the
        // directory cannot be written; the method then returns nothing and the camera intent gets
        // no output extra.
        File createImageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        File photoPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        photoFile = new File(photoPath, imageFileName + ".jpg");
        // The authority must match the provider this package declares, otherwise getUriForFile
        // throws IllegalArgumentException instead of returning a URI.
        photoURI = FileProvider.getUriForFile(getApplicationContext(),
                getApplicationContext().getPackageName() + ".fileprovider",
                photoFile);
        Log.d("eschool","created capture photo uri: " + photoURI);

        return photoURI;
    }

    /**
     * Filled from the TeacherRight extra (false when absent) and forwarded unchanged to the photo
     * and video list activities launched from page links.
     */
    private Boolean teacherRight = false;
    private Boolean teacherRightChecked = false;
    AlertDialogHelper alertHelper = new AlertDialogHelper();

    /**
     * Checks WRITE_EXTERNAL_STORAGE through the base context; onCreate uses it to ask up front
     * only for the download-heavy buttons 1, 2, 13 and 14.
     */
    private boolean isWriteStorageDenied() {
        int permissionCheck = getBaseContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Asks for the permission only when it is currently denied, so repeated chooser opens do not
     * re-prompt once it is granted; the answer arrives later in onRequestPermissionsResult under
     * requestCode.
     */
    public void requestPermissionIfMissing(String permission, int requestCode) {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                permission);
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
        }
    }

    /**
     * Reports whether downloads may go to shared storage: on Android 11 and above it returns the
     * all-files-access state without asking for anything, while below that it fires a WRITE
     * request and returns the grant state read before that request is answered.
     */
    public boolean requestStoragePermissions() {

        // Android 11 (R) or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionCheck_read = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            String perm[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

            // The request is asynchronous, so a first call still returns false; a later link click
            // sees the granted state once the user accepts. Code 1 has no branch in
            // onRequestPermissionsResult, so its answer only reaches super.
            ActivityCompat.requestPermissions(this, perm, 1);

            // Both READ and WRITE must already be granted for true; having only one of them
            // returns false.
            return (permissionCheck_read == PackageManager.PERMISSION_GRANTED) && (permissionCheck == PackageManager.PERMISSION_GRANTED);

        }


    }

    /**
     * Hands the URL to the system DownloadManager, which saves it in the public Downloads folder
     * under filename and shows a completion notification. It returns true on both paths, so
     * callers cannot tell an enqueued download from a missing-storage refusal.
     */
    public boolean downloadFile(String file_url, String filename) {
        String successStart = getResources().getString(R.string.actionDownload);


        // Takes everything after the last dot: "report.pdf" gives "pdf"; a name without a dot
        // gives lastIndexOf -1, so the whole name "report" becomes the extension shown in the
        // toast.
        String fileExt = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
        Toast.makeText(getApplicationContext(), successStart + fileExt, Toast.LENGTH_SHORT).show();


        Uri uri = Uri.parse(file_url);

        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setDescription("File Download ....");   //appears the same in Notification bar while downloading
        request.setTitle("FileDownload");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);


        // The destination is on external storage, so the request is only enqueued while that
        // storage reports MEDIA_MOUNTED.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Log.e("eschool", "try to start download ");
            // The file name is used as given, so a second download of the same name is left to
            // DownloadManager's own naming.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

            String file_save = null;
            Log.e("eschool", "start download file url :" + file_save);
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);

            return true;

        } else {// no internal storage
            // The user only sees a toast here; nothing is queued, yet the method still returns
            // true.
            Toast.makeText(getApplicationContext(), "No storage found!", Toast.LENGTH_SHORT).show();
            Log.e("eschool", "start download No storage found!");
            return true;
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the file chooser started by onShowFileChooser; any other code, or a
        // code 1 result with no pending callback, falls through to super.
        if (requestCode == 1 && this.filePathCallback != null) {
            // Try to get selected files from intent
            Uri[] results = null;
            // A cancelled chooser leaves results null, and null is still delivered so the page's
            // upload request is closed.
            if (resultCode == RESULT_OK) {
                // A multi-select from the gallery arrives as clip data, one URI per item, which is
                // why EXTRA_ALLOW_MULTIPLE is set on the content intent.
                if (data != null && data.getClipData() != null) {
                    // Several files picked: each is an item of the clip data.
                    results = new Uri[data.getClipData().getItemCount()];
                    for (int i = 0; i < results.length; i++) {
                        results[i] = data.getClipData().getItemAt(i).getUri();
                    }
                } else if (data == null || data.getDataString() == null) {
                    // If there is no intent data, we should use the camera image URI
                    if (cameraImageUri != null) {
                        // No intent data means the camera was used with EXTRA_OUTPUT, so the photo
                        // is found at the URI prepared before the chooser opened.
                        String dataString = cameraImageUri;
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                } else {
                    // A single picked file arrives as the intent's data string and becomes a
                    // one-element array.
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            Log.d("eschool", "onActivityResult results : " + results);
            // Set the results for the file chooser request
            this.filePathCallback.onReceiveValue(results);
            // Cleared after answering so a later chooser does not deliver to a callback the
            // WebView has already consumed.
            this.filePathCallback = null;
            return;
        } else {
            // Logs results that are not chooser answers, such as a code 1 result after the
            // callback was already answered.
            Log.d("eschool", "null return onResult : " + requestCode + " " + this.filePathCallback);
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Runs the whole setup in order: extras, preferences, layout and action bar, progress dialog,
     * network check, permission prompt, pid building, page choice, WebView settings, clients, then
     * the load. The network check returns early, so nothing after it runs while offline.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Every string extra falls back to "0" (the title to ""), so a missing SchoolButton
            // still yields usable keys such as ParentId0.
            schoolButton = bundle.getString("SchoolButton", "0");
            schoolCode = bundle.getString("SchoolCode", "0");
            buttonType = bundle.getInt("Button", 0);
            teacherRight = bundle.getBoolean("TeacherRight", false);
            messageId = bundle.getString("MessageId", "0");
            videoUrl = bundle.getString("VideoUrl", "0");
            pageTitle = bundle.getString("PageTitle", "");
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The stored language is trimmed before use, so a value saved with surrounding spaces
        // still compares cleanly.
        language = sharedPref.getString("MyLang", "chi");
        language = language.trim();

        Log.d("eschool", "mylatestnews checking lang : " + language);
        Log.d("eschool", "mylatestnews page title:" + pageTitle);

        // anyway check eng first

        String engLang = this.getResources().getString(R.string.eng);

        // The device locale decides English here, and the same LocaleUtil check, not the language
        // field, picks lang=eng or lang=chi in every URL below.
        if (LocaleUtil.isEnglish(getApplicationContext())) {
            language = engLang;

            Log.d("eschool", "mylatestnews setting lang eng : " + language);
        }

        // load multi language words
        broadcastTitle = this.getResources().getString(R.string.broadcastMsg);
        signTitle = this.getResources().getString(R.string.signMsg);
        videoTitle = this.getResources().getString(R.string.videoList);
        fileTitle = this.getResources().getString(R.string.fileList);
        backTitle = this.getResources().getString(R.string.actionBack);
        growthTitle = this.getResources().getString(R.string.growthNewsTitle);
        learningPathTitle = this.getResources().getString(R.string.learningPathTitle);
        photoTitle = this.getResources().getString(R.string.photoList);
        calendarTitle = this.getResources().getString(R.string.calendarList);
        productTitle = this.getResources().getString(R.string.productList);
        paymentTitle = this.getResources().getString(R.string.paymentTitle);
        disciplineTitle = this.getResources().getString(R.string.disciplineTitle);
        activityTitle = this.getResources().getString(R.string.activityTitle);
        chatTitle = this.getResources().getString(R.string.chatTitle);
        sharingTitle = this.getResources().getString(R.string.sharingTitle);
        reportTitle = this.getResources().getString(R.string.reportTitle);
        noStorageMessage = this.getResources().getString(R.string.noStorageMessage);
        // The generic layout is set first; button 12 replaces it with the video layout, and both
        // must provide title_text and webView1 for the later lookups.
        setContentView(R.layout.mywebview);

        if (buttonType == 12) {
            setContentView(R.layout.mywebviewvideo);
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_actionbar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        TextView mTitle = findViewById(R.id.title_text);
        mTitle.setText(pageTitle);
        // Clearing the activity title leaves only the custom title_text view visible in the action
        // bar.
        this.setTitle("");

        activityContext = this;
        // Not cancelable, so the user cannot dismiss it by hand; only onPageFinished or the
        // offline branch below dismisses it.
        progressDialog = new ProgressDialog(activityContext);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading....");  // (Optional)
        progressDialog.show();

        networkChecker = new ConnectionChecker(getApplicationContext());
        serverAddressBuilder = new ServerUrlBuilder(getApplicationContext());

        noConnectionTitle = this.getResources().getString(R.string.noInternet);
        noConnectionMessage = this.getResources().getString(R.string.noInternetMsg);
        noConnectionButton = this.getResources().getString(R.string.exit);

        // Offline at start: the alert is shown, the dialog dismissed and the activity finished
        // before any URL or WebView work happens.
        if (!networkChecker.isConnected()) {
            alertHelper.showAlert(MyLatestNews.this, noConnectionTitle, noConnectionMessage, false);
            progressDialog.dismiss();
            finish();
            return;
        }
        // All three keys share the schoolButton suffix, so each school slot keeps its own parent
        // identity and server number.
        String parentIdKey = "ParentId".concat(schoolButton);
        String parentNoKey = "ParentNo".concat(schoolButton);
        String serverNoKey = "ServerNo".concat(schoolButton);


        // Buttons 1, 2, 13 and 14 ask for WRITE_EXTERNAL_STORAGE with code 1 as soon as they open,
        // before any download link is clicked.
        if (buttonType == 13 ||
                buttonType == 14 ||
                buttonType == 1 ||
                buttonType == 2) {
            if (isWriteStorageDenied()) {// request permission first anyway

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            }
        }
        // These keys are built before the switch because cases 1 and 2 reset the unread count
        // stored under them.
        newMsgKey = "NewMsg".concat(schoolButton);
        newNoticeKey = "NewNotice".concat(schoolButton);

        // Missing preferences default to "0", which still passes the substring split below.
        String parentId = sharedPref.getString(parentIdKey, "0");
        String parentNo = sharedPref.getString(parentNoKey, "0");
        String serverNo = sharedPref.getString(serverNoKey, "0");

        // Each case appends schoolCode and a path directly to this base string, so the base must
        // already end where the school segment begins.
        String myServer = this.serverAddressBuilder.buildServerUrl(schoolCode, serverNo);
        webView = this.findViewById(R.id.webView1);
        // Defaults for pages that keep their own layout; most cases turn both on, while cases 1, 2
        // and 7 and unlisted buttons keep them off.
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(false);


        Random random = new Random();
        // nextInt(90000) gives 0 to 89999, so base_rand is always a five-digit number from 10000
        // to 99999.
        int base_rand = random.nextInt(90000) + 10000;
        // The largest product is 99999 × 1292 = 129,198,708, which fits in an int; for base_rand
        // 12345 it is 15,949,740.
        String product = Integer.toString(base_rand * 1292);
        String remote_id = Integer.toString(base_rand);

        // The three further five-digit values are drawn the same way, each from 10000 to 99999.
        Random random1 = new Random();
        String srandomGen = Integer.toString(random1.nextInt(90000) + 10000);

        Random random2 = new Random();
        String trandomGen = Integer.toString(random2.nextInt(90000) + 10000);

        Random random4 = new Random();
        String qrandomGen = Integer.toString(random4.nextInt(90000) + 10000);

        // parentId is split after its first character; the default "0" gives "0" and "", while an
        // empty stored string would make substring(0, 1) throw StringIndexOutOfBoundsException.
        String verifyC1 = parentId.substring(0, 1);
        String verifyC2 = parentId.substring(1);

        // Example: parentNo "7", parentId "4321", base_rand 12345 and the three randoms 20000,
        // 30000 and 40000 give "9" + "7" + "4" + "12345" + "20000" + "321" + "30000" + "40000" +
        // "15949740" = 9741234520000321300004000015949740.
        String pidCode1 = "9".concat(parentNo).concat(verifyC1).concat(remote_id).concat(srandomGen).concat(verifyC2).concat(trandomGen).concat(qrandomGen).concat(product);

        // Each case only sets url and the zoom settings; the load itself happens once after the
        // switch, through pageUrl.
        switch (buttonType) {
            case 0: // about
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer.concat(schoolCode).concat("/parent/about_eng.htm").concat("?lang=eng&pid=").concat(pidCode1);
                } else {
                    url = myServer.concat(schoolCode).concat("/parent/about.htm").concat("?lang=chi&pid=").concat(pidCode1);
                }
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);

                break;

            case 1: // messages
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer.concat(schoolCode).concat("/parent/androidmnews.php")
                            .concat("?lang=eng&pid=").concat(pidCode1);
                } else {
                    url = myServer.concat(schoolCode).concat("/parent/androidmnews.php")
                            .concat("?lang=chi&pid=").concat(pidCode1);
                }
                // commit writes synchronously, so the unread count is already 0 before the page
                // loads.
                editor.putInt(newMsgKey, 0);
                editor.commit();
                break;

            case 2: // notices
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer.concat(schoolCode).concat("/parent/androidreger.php")
                            .concat("?lang=eng&pid=").concat(pidCode1);
                } else {
                    url = myServer.concat(schoolCode).concat("/parent/androidreger.php")
                            .concat("?lang=chi&pid=").concat(pidCode1);
                }

                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer.concat(schoolCode).concat("/parent/androidreger.php")
                            .concat("?lang=eng&pid=").concat(pidCode1);
                } else {
                    url = myServer.concat(schoolCode).concat("/parent/androidreger.php")
                            .concat("?lang=chi&pid=").concat(pidCode1);
                }
                // Same reset as case 1, but for the notice counter of this school.
                editor.putInt(newNoticeKey, 0);
                editor.commit();
                break;


            case 3: // photos
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer.concat(schoolCode).concat("/parent/photo_eng.htm").concat("?lang=eng&pid=").concat(pidCode1);
                } else {
                    url = myServer.concat(schoolCode).concat("/parent/photo.htm").concat("?lang=chi&pid=").concat(pidCode1);
                }
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);

                break;

            case 4: // school calendar
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer.concat(schoolCode).concat("/parent/school_calendar_mobile.php").concat("?lang=eng&pid=").concat(pidCode1);
                } else {
                    url = myServer.concat(schoolCode).concat("/parent/school_calendar_mobile.php").concat("?lang=chi&pid=").concat(pidCode1);
                }
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;


            case 5: // for product list
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer.concat(schoolCode).concat("/parent_api/androidproducts.php").concat("?lang=eng&pid=").concat(pidCode1);
                } else {
                    url = myServer.concat(schoolCode).concat("/parent_api/androidproducts.php").concat("?lang=chi&pid=").concat(pidCode1);
                }
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            case 6: // contact

                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer.concat(schoolCode).concat("/parent/contact_eng.htm").concat("?lang=eng&pid=").concat(pidCode1);
                } else {
                    url = myServer.concat(schoolCode).concat("/parent/contact.htm").concat("?lang=chi&pid=").concat(pidCode1);
                }
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            // Leaves url at its initial value, which is therefore what gets loaded for this
            // button.
            case 7:// no use
                break;
            case 8: // for user agreement and term of condition
                // Cases 8 and 9 load fixed addresses and ignore the school server, school code and
                // pid.
                url = "https://www.portal.example/terms-and-conditions.htm";
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            case 9:// for privacy policy
                url = "https://www.vendor.example/privacy-policy.htm";
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            case 10: // broadcast message
                // Cases 10 and 11 override the PageTitle extra with a localized title and send
                // parentId, parentNo and the MessageId extra as plain query values instead of the
                // pid.
                mTitle.setText(broadcastTitle);
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer + schoolCode + "/parent_api/broadcastmessage.php?lang=eng&parent_id=" + parentId + "&parent_no=" + parentNo + "&id=" + messageId;
                } else {
                    url = myServer + schoolCode + "/parent_api/broadcastmessage.php?lang=chi&parent_id=" + parentId + "&parent_no=" + parentNo + "&id=" + messageId;
                }

                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            case 11: // sign message
                mTitle.setText(signTitle);
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer + schoolCode + "/parent_api/signmessage.php?lang=eng&parent_id=" + parentId + "&parent_no=" + parentNo + "&id=" + messageId;
                } else {
                    url = myServer + schoolCode + "/parent_api/signmessage.php?lang=chi&parent_id=" + parentId + "&parent_no=" + parentNo + "&id=" + messageId;
                }

                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            case 12: // video list
                mTitle.setText(videoTitle);

                // The VideoUrl extra is appended without a lang parameter or pid; its default "0"
                // is sent when the extra is absent.
                url = myServer + schoolCode + "/parent_api/fetch_video_list.php?video_url=" + videoUrl;


                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            case 13: // activity sharing
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer + schoolCode + "/parent_api/fetch_activity_sharing.php?lang=eng&pid=" + pidCode1;
                } else {
                    url = myServer + schoolCode + "/parent_api/fetch_activity_sharing.php?lang=chi&pid=" + pidCode1;
                }


                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            case 14: // class sharing
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer + schoolCode + "/parent_api/fetch_class_sharing.php?lang=eng&pid=" + pidCode1;
                } else {
                    url = myServer + schoolCode + "/parent_api/fetch_class_sharing.php?lang=chi&pid=" + pidCode1;
                }


                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            case 15: // growth news
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer + schoolCode + "/parent_api/fetch_growth_news_sub.php?lang=eng&pid=" + pidCode1;
                } else {
                    url = myServer + schoolCode + "/parent_api/fetch_growth_news_sub.php?lang=chi&pid=" + pidCode1;
                }
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            case 16: // attendance
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer + schoolCode + "/parent_api/reportattendance_detail.php?lang=eng&pid=" + pidCode1;
                } else {
                    url = myServer + schoolCode + "/parent_api/reportattendance_detail.php?lang=chi&pid=" + pidCode1;
                }
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            case 17: // payment
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer + schoolCode + "/parent_api/reportpayment_detail.php?lang=eng&pid=" + pidCode1;
                } else {
                    url = myServer + schoolCode + "/parent_api/reportpayment_detail.php?lang=chi&pid=" + pidCode1;
                }
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            case 18: // discipline
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer + schoolCode + "/parent_api/reportdiscipline_detail.php?lang=eng&pid=" + pidCode1;
                } else {
                    url = myServer + schoolCode + "/parent_api/reportdiscipline_detail.php?lang=chi&pid=" + pidCode1;
                }
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            case 19: // activity
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer + schoolCode + "/parent_api/reportactivity_detail.php?lang=eng&pid=" + pidCode1;
                } else {
                    url = myServer + schoolCode + "/parent_api/reportactivity_detail.php?lang=chi&pid=" + pidCode1;
                }
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            case 20://"/parent_api/fetch_learning_path_ip.php"
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer + schoolCode + "/parent_api/fetch_learning_path_ip.php?lang=eng&pid=" + pidCode1;
                } else {
                    url = myServer + schoolCode + "/parent_api/fetch_learning_path_ip.php?lang=chi&pid=" + pidCode1;
                }
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;


            case 21: // growth news
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer + schoolCode + "/parent_api/fetch_growth_news_ip.php?lang=eng&pid=" + pidCode1;
                } else {
                    url = myServer + schoolCode + "/parent_api/fetch_growth_news_ip.php?lang=chi&pid=" + pidCode1;
                }
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

          case 22://"/parent_api/fetch_chat_message.php"
            if (LocaleUtil.isEnglish(getApplicationContext())) {
              url = myServer.concat(schoolCode).concat("/parent_api/fetch_chat_message.php").concat("?lang=eng&pid=").concat(pidCode1);
            } else {
              url = myServer.concat(schoolCode).concat("/parent_api/fetch_chat_message.php").concat("?lang=chi&pid=").concat(pidCode1);
            }
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            break;

            case 23: // library
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer + schoolCode + "/parent_api/reportlibrary_detail.php?lang=eng&pid=" + pidCode1;
                } else {
                    url = myServer + schoolCode + "/parent_api/reportlibrary_detail.php?lang=chi&pid=" + pidCode1;
                }
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            case 31: // report notice
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer.concat(schoolCode).concat("/parent_api/reportnotice.php.php").concat("?lang=eng&pid=").concat(pidCode1);
                } else {
                    url = myServer.concat(schoolCode).concat("/parent_api/reportnotice.php.php").concat("?lang=chi&pid=").concat(pidCode1);
                }
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            case 32: // send notice
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer.concat(schoolCode).concat("/parent_api/sendnotice.php.php").concat("?lang=eng&pid=").concat(pidCode1);
                } else {
                    url = myServer.concat(schoolCode).concat("/parent_api/sendnotice.php.php").concat("?lang=chi&pid=").concat(pidCode1);
                }

                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            case 33:
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer.concat(schoolCode).concat("/parent_api/addabsencerecord.php").concat("?lang=eng&pid=").concat(pidCode1);
                } else {
                    url = myServer.concat(schoolCode).concat("/parent_api/addabsencerecord.php").concat("?lang=chi&pid=").concat(pidCode1);
                }

                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            case 34:
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer.concat(schoolCode).concat("/parent_api/listbooking_month").concat("?lang=eng&pid=").concat(pidCode1);
                } else {
                    url = myServer.concat(schoolCode).concat("/parent_api/listbooking_month").concat("?lang=chi&pid=").concat(pidCode1);
                }

                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            case 35:
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer.concat(schoolCode).concat("/parent_api/addbooking_room.php").concat("?lang=eng&pid=").concat(pidCode1);
                } else {
                    url = myServer.concat(schoolCode).concat("/parent_api/addbooking_room.php").concat("?lang=chi&pid=").concat(pidCode1);
                }

                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;

            case 36:
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    url = myServer.concat(schoolCode).concat("/parent_api/schooldoc_app.php").concat("?lang=eng&pid=").concat(pidCode1);
                } else {
                    url = myServer.concat(schoolCode).concat("/parent_api/schooldoc_app.php").concat("?lang=chi&pid=").concat(pidCode1);
                }

                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                break;


        }

        // common webview settings
        int sdkVersion = android.os.Build.VERSION.SDK_INT;

        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // Only this setting depends on Lollipop; the settings below apply to every version.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.getSettings().setBuiltInZoomControls(true);
        // The school pages rely on script and DOM storage, so these are enabled for every button
        // type.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        // File access stays on for local content, while file: pages are still kept from reading
        // other files or other origins.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setDomStorageEnabled(true);

        if (sdkVersion >= Build.VERSION_CODES.R) {
        webView.getSettings().setSafeBrowsingEnabled(true);
        }

        // Passing true drops the disk cache as well, so every open fetches the page fresh from the
        // server.
        webView.clearCache(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // From here every link the page follows goes through NewsWebViewClient's routing before
        // the WebView loads it.
        webView.setWebViewClient(new NewsWebViewClient());


        // to control the file upload on webview
        WebChromeClient chromeClient = new WebChromeClient() {
            // Answers an upload field on the page by opening one chooser that offers the camera
            // beside a file picker. Returning true tells the WebView the callback will be answered
            // later, which onActivityResult does.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallbackValue,
                                             WebChromeClient.FileChooserParams fileChooserParams) {

                // An older pending callback gets null first, so a chooser left unanswered does not
                // block this new request.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = filePathCallbackValue;
                // camera permissions for ANDROID 6+
                requestPermissionIfMissing(Manifest.permission.CAMERA, 100);
                Log.e("eSchool", "acceptTypes from webchromclient!" + fileChooserParams.getAcceptTypes()[0]);
                Log.e("eSchool", "mime types: " + Arrays.toString(fileChooserParams.getAcceptTypes()));

                // The camera entry is offered only when an activity can take the capture intent;
                // otherwise it is logged and the chooser still opens with the file picker.
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

                    // Create the File where the photo should go
                    try {
                        // The URI string is stored before the chooser starts because a camera
                        // result carries no data and onActivityResult reads it from
                        // cameraImageUri.
                        Uri uri = createPhotoUri();
                        cameraImageUri = uri.toString();
                        // get the photo uri success
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        Log.e("eSchool", "create image file :" + cameraImageUri);
                    } catch (IOException ex) {
                        Log.e("eSchool", "Unable to create Image File from webchromclient!", ex);
                    }

                } else {
                    Log.e("eSchool", "takePictureIntent.resolveActivity(getPackageManager()) = null!");
                }

                // Setup GALLERY file selection intents
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                // CATEGORY_OPENABLE limits the picker to items that can be opened as streams,
                // which the WebView needs to read the upload.
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");
                // EXTRA_MIME_TYPES lists images first but also accepts any type, so the page's
                // accept types do not narrow what can be picked.
                String[] mimeTypes = {"image/*", "*/*"};
                contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                // Create a chooser
                Intent[] intentArray = {takePictureIntent};


                // The file picker is the chooser's main intent and the camera is added through
                // EXTRA_INITIAL_INTENTS, so both appear in one list.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // On select image call onActivityResult method of activity
                startActivityForResult(chooserIntent, 1);
                // Request code 1 routes the result into the chooser branch of onActivityResult.
                return true;
            }
        };


        webView.setWebChromeClient(chromeClient);
        // Assigned after the switch so a subclass override of pageUrl replaces whatever the switch
        // chose.
        url = pageUrl(myServer, pidCode1);
        webView.loadUrl(url);
        Log.d("eschool", "try to load url: " + url);

    }

    /** The page to load; MyID answers the staff ID page instead. */
    protected String pageUrl(String myServer, String pid) {
        // Returns the url field as the switch left it; the arguments are used only by overriding
        // classes.
        return url;
    }

    /**
     * The network check runs on every key press; when offline it finishes the activity but still
     * goes on to the back handling below.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (!networkChecker.isConnected()) {
            alertHelper.showAlert(MyLatestNews.this, noConnectionTitle, noConnectionMessage, false);
            finish();
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back steps through the WebView history first and leaves the activity only when no
            // earlier page is left.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        // Other keys, and back with no history, go to the default handling, which for back closes
        // the activity.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The Up arrow behaves like back: it walks back through the page history and finishes only
     * when there is none.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Offline closes the activity at once instead of trying to go back in the history.
                if (!networkChecker.isConnected()) {
                    alertHelper.showAlert(MyLatestNews.this, noConnectionTitle, noConnectionMessage, false);
                    finish();
                    return true;
                }

                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                return true;
        }
        // Returning false leaves any other menu item to the default handling.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 is the camera request from the chooser and only gets logged; code 101 shows a
        // toast; other codes, including 1 from the storage requests, only reach super.
        if (requestCode == 100) { // Checking the request code of our request
            // If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Log.d("eschool", "Camera Permission Granted ok ");
            } else {

                Log.d("eschool", "Camera Permission Denied !!!!!");
            }
        } else if (requestCode == 101) {
            // If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Displaying a toast
                Toast.makeText(this, "Storage Permission Granted", Toast.LENGTH_SHORT).show();
            } else {

                // Displaying another toast if permission is not granted
                Toast.makeText(this, "Storage Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }


    }


    /**
     * Inner class so it can use the activity's progress dialog, network checker, school fields and
     * download methods directly.
     */
    private class NewsWebViewClient extends WebViewClient {


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Every page finish dismisses the dialog, including the first one shown in onCreate.
            progressDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Each page start repeats the network check: offline it finishes the activity, online
            // it shows the progress dialog until onPageFinished.
            if (!networkChecker.isConnected()) {
                Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                progressDialog.show();
            }


        }


        /**
         * Checks run in a fixed order and the first match wins: network, special file names,
         * external hosts, payment links, file extensions, then in-place or external loading.
         * Returning false lets the WebView load the URL itself; true means it was handled here.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The last path segment serves both the special page names and the file extension; a
            // URL with no path gives null.
            String fileName = Uri.parse(url).getLastPathSegment();


            // While offline the activity is finished and true is returned, so the WebView never
            // tries the link.
            if (!networkChecker.isConnected()) {
                Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
                finish();

            } else {
                Log.e("LoadWeb", "filename: " + fileName + " url:" + url);
                // The special page names only match an exact last segment, so a query string after
                // them does not prevent the match.
                if (fileName != null && !fileName.isEmpty() && !fileName.equals("null")) {
                    if (fileName.equals("exitapp.php")) {
                        finish();
                        return true;
                    }

                    // These two page names open the native video or photo list with Button 6 and
                    // the same school extras instead of loading a page.
                    if (fileName.equals("appstartvideo.php")) {
                        Intent intent = new Intent(getApplicationContext(), VideoListActivity.class);
                        intent.putExtra("SchoolButton", schoolButton);
                        intent.putExtra("SchoolCode", schoolCode);
                        intent.putExtra("Button", 6);  //VDO class
                        intent.putExtra("TeacherRight", teacherRight);
                        startActivity(intent);
                        return true;
                    }

                    if (fileName.equals("appstartphoto.php")) {
                        Intent intent = new Intent(getApplicationContext(), PhotoListActivity.class);
                        intent.putExtra("SchoolButton", schoolButton);
                        intent.putExtra("SchoolCode", schoolCode);
                        intent.putExtra("Button", 6);  //photo class
                        intent.putExtra("TeacherRight", teacherRight);
                        startActivity(intent);
                        return true;
                    }
                }

                // A plain substring test on the whole URL, so any link containing these words,
                // even one ending in .pdf, opens in another app before the download check; if no
                // app can open it the activity is finished.
                if (url.toLowerCase().contains("google") || url.toLowerCase().contains("youtube")
                        || url.toLowerCase().contains("youtu")) {// use view intent open directly without request download permission
                    try {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(myIntent);
                        return true;
                    } catch (Exception e) {
                        finish();
                        return true;
                    }
                }

                // Payment links are handed to another app through ACTION_VIEW; when none can open
                // them a toast is shown and the activity is finished.
                if (url.toLowerCase().contains("alipayhk://platformapi")) {
                    try {

                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(myIntent);
                        return true;
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Alipay not available !", Toast.LENGTH_SHORT).show();
                        finish();
                        return true;
                    }
                }

                if (url.toLowerCase().contains("tapngo")) {
                    try {

                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(myIntent);
                        return true;
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "tapngo not available !", Toast.LENGTH_SHORT).show();
                        finish();
                        return true;
                    }
                }


                if (url.toLowerCase().contains("https://fps")) {

                    PackageManager pm = getPackageManager();
                    if (pm != null) {
                        // This link is sent as a "url" extra on a custom action intent rather than
                        // as intent data, and a toast is shown when no activity resolves it.
                        Intent fpsIntent = new Intent("hk.com.hkicl");
                        if (fpsIntent.resolveActivity(pm) != null) {
                            Log.e("LoadWeb", "try to open fps app hk.com.hkicl  url:" + url);

                            fpsIntent.putExtra("url", url);
                            Intent chooserIntent = Intent.createChooser(fpsIntent, "");
                            startActivity(chooserIntent);

                            return true;
                        } else {
                            Toast.makeText(getApplicationContext(), "FPS App not available!", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "FPS App package not available!", Toast.LENGTH_SHORT).show();
                        return true;
                    }

                }

                // check file extension
                String ext = "none";
                // Extension extraction needs a real segment; for "scan.jpg" it gives "jpg", and
                // without a segment ext stays "none" and matches nothing below.
                if (fileName != null && !fileName.isEmpty() && !fileName.equals("null")) {
                    ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }

                Log.e("LoadWeb", "filename ext: " + ext);

                // The comparison is case-sensitive on listed spellings only: "pdf" and "PDF"
                // download, but "Pdf" falls through to the http branch and loads in place or in a
                // browser.
                if (ext.equals("zip") || ext.equals("pdf") || ext.equals("PDF") || ext.equals("doc") || ext.equals("docx") || ext.equals("xls") || ext.equals("xlsx") || ext.equals("jpg") ||
                        ext.equals("jpeg") || ext.equals("JPG") || ext.equals("JPEG") || ext.equals("mp3") || ext.equals("mp4") || ext.equals("DOCX") || ext.equals("DOC") || ext.equals("XLS") || ext.equals("XLSX") || ext.equals("MP3") || ext.equals("MP4")) {

                    downloadUrl = url;
                    downloadFileName = fileName;

                    // Below Android 11 this call also fires the storage request, so a first click
                    // usually shows the noStorageMessage toast and a later click downloads.
                    if (requestStoragePermissions()) {


                        Log.e("eschool", "start trying download file url :" + url + " filename:" + fileName);

                        downloadFile(downloadUrl, downloadFileName);

                    } else {
                        // On Android 11 and above the download is enqueued even without all-files
                        // access, since DownloadManager writes the file itself.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            downloadFile(downloadUrl, downloadFileName);
                            Log.e("eschool", "no storage permission, download anyway file url :" + url + " filename:" + fileName);
                        } else {
                            Toast.makeText(getApplicationContext(), noStorageMessage, Toast.LENGTH_SHORT).show();
                            Log.e("eschool", "no storage permission, no download file url :" + url + " filename:" + fileName);
                        }

                    }

                    // Download links never load in the WebView, whether the download was queued or
                    // refused.
                    return true;
                } else if (ext.equals("html")) {// try to open in external browser
                    // Links ending in .html are sent to an outside app through ACTION_VIEW rather
                    // than loaded in place.
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                    return true;
                } else if (url.toLowerCase().contains("http")) {

                    // Links on the app host, or any link whose text contains the school code, stay
                    // in this WebView; every other http link is opened by an outside app.
                    if (url.toLowerCase().contains("https://www.app-host.example/") || (url.toLowerCase().contains(schoolCode))) {
                        Log.e("LoadWeb", "do nothing : " + url + " school code : " + schoolCode);
                        return false;// do default
                    } else {
                        // try to load external browser
                        Log.e("LoadWeb", "try to open ext link : " + url);
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(myIntent);
                        return true;
                    }

                } else {
                    // Non-http links that reach here are left to the WebView's default handling.
                    return false;
                }

            }
            // Reached only from the offline branch, after finish has been called.
            return true;
        }
    }


}
