/*
 * Home screen for one selected school, identified by the SchoolButton and SchoolCode extras.
 * onCreate reads this school's sign-in values from shared preferences, using keys that end in the
 * button id, and shows the logo from a private file or downloads it. It then posts to the school's
 * rights endpoint, and the response flags decide which buttons, badges and side-menu entries
 * appear. onResume sends that request again, fetches the school names and logo version at most
 * once a day, and reapplies the locale and labels. Every button handler first checks connectivity,
 * then starts a page with the school and rights extras.
 */
package hk.dravevia.android.eschool;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import base.BaseActivity;
import app.chat.LocaleUtil;

/**
 * The rights flags below are written only by checkTeacherRight's response and read when a handler
 * builds its intent, so a tap before that response arrives passes the defaults.
 */
public class LatestNews extends BaseActivity {

    TextView titleView;
    /**
     * Set from a response that carries school_motto; reset to empty when a later response lacks
     * it, although the motto view keeps the text it last showed.
     */
    String schoolMotto = "";
    ImageView logoView;
    TextView mottoView;
    Button newsButton;
    Button messageButton;
    Button noticeButton;
    Button photoButton;
    Button videoButton;
    Button documentButton;
    Button galleryButton;
    Button contactButton;
    Button discussButton;
    /**
     * These badges are Buttons used only as markers; the code changes only their visibility.
     */
    Button newMessageBadge;
    Button newNoticeBadge;
    /**
     * Preference keys built in onCreate and onResume as "NewMsg" or "NewNotice" plus
     * schoolButtonId, e.g. "NewMsg2" for button id "2"; a stored int other than 0 shows the badge.
     */
    String newMessageKey;
    String newNoticeKey;
    private String myLang;
    private String messageTitle;
    /**
     * Unread counts are kept as the server's strings; updateBadges tests only equality with "0",
     * so "00" or "" would still show a badge.
     */
    private String messageUnreadCount;
    private String noticeUnreadCount ;
    String schoolCode;
    String schoolName;
    String schoolButtonId ;
    String parentId ;
    String parentNo ;
    String serverNo ;
    /**
     * Every flag starts false and is overwritten by each successful rights response; the code
     * assigns them only from getBoolean results or literals, never null.
     */
    private Boolean teacherRight = false;
    private Boolean studentDeleteRight = false;
    private Boolean teacherDeleteRight = false;
    private Boolean autoLogin = false;
    private Boolean sideMenuEnabled = false;
    private Boolean growthChannelEnabled = false;
    private Boolean studentSlpEnabled = false;
    private Boolean nonSchool = false;
    private Boolean photoRight = false;
    private Boolean videoRight = false;
    private Boolean documentRight = false;
    private Boolean discussRight = false;
    private Boolean attendanceRecord = false;
    private Boolean paymentRecord = false;
    private Boolean disciplineRecord = false;
    private Boolean activityRecord = false;
    private Boolean libraryRecord = false;
    /**
     * When true, news1 opens MyID instead of MyLatestNews and updateBadges relabels the first
     * button.
     */
    private Boolean staffMode = false;
    private Boolean isTeacher = false;
    private Boolean isParent = false;
    private Boolean teacherMenu = false;
    private Boolean viewNotice = false;
    private Boolean sendNotice = false;
    private Boolean takeAttendance = false;
    private Boolean viewBooking = false;
    private Boolean makeBooking = false;

    /**
     * optString value from the rights response, passed on by actionPhoto; it is null until the
     * first response has been parsed.
     */
    private String photoAlbumDownload;
    String fcmToken;
    /**
     * Default shared preferences, assigned in onCreate; onResume uses a local variable of the same
     * name.
     */
    private SharedPreferences myPref;
    private String newsTitleLabel;
    private String noticeTitleLabel;
    private String messageTitleLabel;
    private String galleryTitleLabel;
    private String contactTitleLabel;
    /**
     * One non-cancelable dialog shared by both requests; whichever request finishes first hides
     * it, even while the other is still pending.
     */
    private ProgressDialog pDialog;

    private String pageTitleMain;
    private String pageTitleAlt;
    private String pageTitleExtra;
    private String pageTitleVideo;
    private String pageTitlePayment;
    private String discussTitle;
    private String newsTitle;
    private String pageTitleNotice;
    private String videoPageTitle;
    private String discussPageTitle;
    private String documentPageTitle;
    private String pageTitleRecord;
    private String pageTitleLibrary;
    private String pageTitleActivity;
    private String pageTitleDiscipline;
    private String pageTitleBooking;
    private String pageTitleDocument;
    private String attendanceButtonTitle;
    private String paymentTitle;
    private String attendanceTitle;
    private String discussionTitle;
    private String schoolTitleLabel;

    /**
     * Builds the base URL for the school's server from the school code and the server number;
     * callers append the school code and a path to it.
     */
    ServerUrlBuilder urlBuilder;

    /**
     * Created in onCreate; every handler and both request starts consult it, so it must exist
     * before any of them runs.
     */
    ConnectionChecker connectionChecker;
    AlertDialogHelper alertHelper = new AlertDialogHelper();

    /**
     * Resolved in onCreate and shown as a short toast by each handler when there is no connection.
     */
    String noNetworkMessage;


    /**
     * POSTs the school code, parent id, parent number and push token, then turns the JSON reply
     * into the flag fields and refreshes badges, side menu and media buttons. It needs urlBuilder,
     * pDialog, myPref and the button views from onCreate. Keys read with getBoolean or getString
     * without a has() check are required: a missing one throws into the catch, so the fields after
     * it keep their old values and the view updates are skipped.
     */
    private void checkTeacherRight() {

        // The base URL, then the school code as a path segment, e.g. code "abc" gives the base
        // plus "abc/parent_api/check_teacher_right.php".
        String url = urlBuilder.buildServerUrl(schoolCode, serverNo) + schoolCode+"/parent_api/check_teacher_right.php";
        pDialog.setMessage("Loading ...");
        showProgress();

        Log.d("eschool reg", "server no:"+serverNo+ " check teacher right: "+url);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("eschool reg", "json Response: "+response.toString());
                // The dialog is dismissed before parsing, so it closes even when the reply is not
                // valid JSON.
                dismissProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The error key is required, and any other value than false skips all updates.
                    boolean error = jObj.getBoolean("error");
                    if (!error) {


                        teacherRight = jObj.getBoolean("teacher_right");
                        teacherDeleteRight = jObj.getBoolean("teacher_delete_right");
                        studentDeleteRight = jObj.getBoolean("student_delete_right");
                        // optString turns a missing key into "0" instead of throwing, unlike the
                        // getBoolean reads around it.
                        photoAlbumDownload = jObj.optString("photo_album_download", "0");
                        photoRight = jObj.getBoolean("photo_right" );
                        videoRight = jObj.getBoolean("video_right") ;
                        discussRight = jObj.getBoolean("discuss_right") ;
                        autoLogin = jObj.getBoolean("auto_login") ;
                        // document_right is optional: its absence clears the flag instead of
                        // ending the parse.
                        if (jObj.has("document_right") )
                            documentRight = jObj.getBoolean("document_right" );
                        else
                            documentRight = false;

                        // Persisted with commit, which writes synchronously, under the key
                        // "staff_my_id" with no school suffix, so the last school checked sets it
                        // for all.
                        if (jObj.has("staff_my_id") ) {
                            staffMode = jObj.getBoolean("staff_my_id" );
                            SharedPreferences.Editor editor = myPref.edit();
                            editor.putBoolean("staff_my_id", staffMode);
                            editor.commit();
                        }
                        else
                            staffMode = false;
                        Log.d("teacher right", " staff my id: "+staffMode);

                        // Stored under the single key "NonSchool" for every school; onCreate reads
                        // it back on the next start.
                        if (jObj.has("non_school") ) {
                            nonSchool = jObj.getBoolean("non_school" );
                            SharedPreferences.Editor editor = myPref.edit();
                            editor.putBoolean("NonSchool", nonSchool);
                            editor.commit();
                        }
                        else
                            nonSchool = false;

                        // The side-menu flag decides whether the dialog opens below, whether the
                        // action bar shows the menu icon, and whether the exit item appears.
                        if (jObj.has("enable_side_menu")) {
                            sideMenuEnabled = jObj.getBoolean("enable_side_menu");
                        } else {
                            sideMenuEnabled = false;
                        }

                        if (jObj.has("enable_growth_channel")) {
                            growthChannelEnabled = jObj.getBoolean("enable_growth_channel");
                        } else {
                            growthChannelEnabled = false;
                        }

                        if (jObj.has("enable_student_slp")) {
                            studentSlpEnabled = jObj.getBoolean("enable_student_slp");
                        } else {
                            studentSlpEnabled = false;
                        }

                        // attendance record =1
                        attendanceRecord = false;

                        if ((jObj.has("app_attendance_record"))
                        && jObj.getString("app_attendance_record").equals("1")) {
                            attendanceRecord = true;
                        }

                        paymentRecord = false;
                        if ((jObj.has("app_payment_record"))
                                && jObj.getString("app_payment_record").equals("1")) {
                            paymentRecord = true;
                        }

                        disciplineRecord = false;
                        if ((jObj.has("app_discipline_record"))
                                && jObj.getString("app_discipline_record").equals("1")) {
                            disciplineRecord = true;
                        }

                        activityRecord = false;
                        if ((jObj.has("app_activity_record"))
                                && jObj.getString("app_activity_record").equals("1")) {
                            activityRecord = true;
                        }

                        libraryRecord = false;
                        if ((jObj.has("app_library_record"))
                                && jObj.getString("app_library_record").equals("1")) {
                            libraryRecord = true;
                        }

                        isTeacher = false;
                        // isteacher and isparent are optional booleans; absent means false.
                        if (jObj.has("isteacher") ) {
                            isTeacher = jObj.getBoolean("isteacher");
                        }

                        isParent = false;
                        if (jObj.has("isparent") ) {
                            isParent = jObj.getBoolean("isparent");
                        }

                        // teacherMenu gates the five teacher entries in showSideMenu; without it
                        // viewNotice through makeBooking have no effect there.
                        teacherMenu = false;
                        if ((jObj.has("app_teacher_menu"))
                        && jObj.getString("app_teacher_menu").equals("1")) {
                            teacherMenu = true;
                        }

                        viewNotice = false;
                        if ((jObj.has("app_view_notice"))
                                && jObj.getString("app_view_notice").equals("1")) {
                            viewNotice = true;
                        }

                        sendNotice = false;
                        if ((jObj.has("app_send_notice"))
                                && jObj.getString("app_send_notice").equals("1")) {
                            sendNotice = true;
                        }

                        takeAttendance = false;
                        if ((jObj.has("app_take_attendance"))
                                && jObj.getString("app_take_attendance").equals("1")) {
                            takeAttendance = true;
                        }

                        viewBooking = false;
                        if ((jObj.has("app_view_booking"))
                                && jObj.getString("app_view_booking").equals("1")) {
                            viewBooking = true;
                        }

                        makeBooking = false;
                        if ((jObj.has("app_make_booking"))
                                && jObj.getString("app_make_booking").equals("1")) {
                            makeBooking = true;
                        }

                        // The view is updated only when the key is present; the else branch clears
                        // the field but not the text already shown.
                        if (jObj.has("school_motto") ) {
                            schoolMotto  = jObj.getString("school_motto");
                            mottoView.setText(schoolMotto);
                        }
                        else
                            schoolMotto = "";
                        // Both unread counts are required strings and feed updateBadges right
                        // after.
                        messageUnreadCount = jObj.getString("message_unread");
                        noticeUnreadCount = jObj.getString("notice_unread");

                        // Show side menu after loading dynamic entitlements
                        if (sideMenuEnabled) {
                            // The menu dialog opens as soon as each successful response arrives,
                            // so every resume with the side menu enabled shows it again.
                            showSideMenu();
                            updateMenuLabels();
                        }

                        updateBadges();


                        // For this one school code with parent number "3", the photo and video
                        // buttons are always shown with the contact icon and alternate page
                        // titles. Their click handlers are replaced to open MyLatestNews with
                        // Button 13 and 14. The document button is left as it was in this branch.
                        if ((schoolCode.equals("caswcmc")) && (parentNo.equals("3"))) {
                            photoButton.setVisibility(View.VISIBLE) ;
                            videoButton.setVisibility(View.VISIBLE) ;
                            photoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.contact, 0,0,0);
                            videoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.contact, 0,0,0);
                            photoButton.setText(pageTitleMain);
                            videoButton.setText(pageTitleAlt);

                            // The listener reads the rights fields when clicked, so it passes the
                            // values from the latest response, not the ones at setup.
                            photoButton.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent i = new Intent(getApplicationContext(),
                                                    MyLatestNews.class);
                                            i.putExtra("SchoolButton", schoolButtonId);
                                            i.putExtra("SchoolCode", schoolCode);
                                            i.putExtra("Button", 13);
                                            i.putExtra("TeacherRight", teacherRight);
                                            i.putExtra("StudentDeleteRight", studentDeleteRight);
                                            i.putExtra("TeacherDeleteRight", teacherDeleteRight);
                                            i.putExtra("PageTitle", pageTitleMain);
                                            startActivity(i);
                                        }
                                    });
                            videoButton.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent i = new Intent(getApplicationContext(),
                                                    MyLatestNews.class);
                                            i.putExtra("SchoolButton", schoolButtonId);
                                            i.putExtra("SchoolCode", schoolCode);
                                            i.putExtra("Button", 14);
                                            i.putExtra("TeacherRight", teacherRight);
                                            i.putExtra("StudentDeleteRight", studentDeleteRight);
                                            i.putExtra("TeacherDeleteRight", teacherDeleteRight);
                                            i.putExtra("PageTitle", pageTitleAlt);
                                            startActivity(i);
                                        }
                                    });
                        }else {
                            // For every other school, each media button's visibility follows its
                            // own rights flag.
                            if (photoRight)
                                photoButton.setVisibility(View.VISIBLE) ;
                            else
                                photoButton.setVisibility(View.GONE) ;
                            if (videoRight)
                                videoButton.setVisibility(View.VISIBLE) ;
                            else
                                videoButton.setVisibility(View.GONE) ;
                            if (documentRight)
                                documentButton.setVisibility(View.VISIBLE) ;
                            else
                                documentButton.setVisibility(View.GONE) ;
                        }
                        Log.d("eschool reg",
                                "teacher_right: "+teacherRight+" parent_id:"+parentId+"autologin:"+autoLogin);

                    } else {

                        // A reply with error set changes no field and no view.
                        String errorMsg = jObj.getString("error_msg");
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure only the dialog is dismissed; all flags keep their previous
                // values.
                error.printStackTrace();
                dismissProgress();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form parameters of the POST; the values default to "0" in onCreate when
                // the preferences hold nothing, e.g. my_token is "0" without a saved token.
                Map<String,String> parameters = new HashMap<String, String>();

                parameters.put("schoolcode", schoolCode);
                parameters.put("parent_id", parentId);
                parameters.put("parent_no", parentNo);
                parameters.put("my_token",  fcmToken);
                return parameters;
            }
        };


        // Adding request to request queue
        RequestQueues.get(this).add(strReq);

    }
    /**
     * The isShowing check makes a second dismiss harmless when both requests finish.
     */
    private void dismissProgress() {
        if (pDialog.isShowing()) pDialog.dismiss();
    }

    /**
     * Installs the custom action-bar view with the school name and, when the side menu is enabled,
     * a menu icon on the home button. It then rebuilds the options menu and picks the label set
     * for school or non-school mode.
     */
    private void updateMenuLabels() {
        // Update menu labels based on menu mode
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // setDisplayOptions replaces all display flags with only the custom-view flag; the
            // calls below add the title and home flags back.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.custom_action_bar);

            // Set school title in action bar
            TextView titleTextView = findViewById(R.id.myTitle);
            titleTextView.setText(schoolName);

            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            if (sideMenuEnabled) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            }

            // This makes onCreateOptionsMenu run again, so the exit item follows the current
            // sideMenuEnabled value.
            this.invalidateOptionsMenu();
        }

        // Only the non-school branch writes the labels onto the buttons; the school branch updates
        // the label fields, which handlers pass as page titles, and leaves the button texts as
        // they are.
        if (nonSchool) {
            newsTitleLabel = getResources().getString(R.string.title_activity_welcome);
            noticeTitleLabel = getResources().getString(R.string.title_activity_circular);
            messageTitleLabel = getResources().getString(R.string.title_activity_message);
            galleryTitleLabel = getResources().getString(R.string.title_activity_photo_gallery);
            discussTitle = getResources().getString(R.string.title_activity_discussion);
            contactTitleLabel = getResources().getString(R.string.title_activity_contact_us);
            newsButton.setText(newsTitleLabel);
            messageButton.setText(messageTitleLabel);
            noticeButton.setText(noticeTitleLabel);
            galleryButton.setText(galleryTitleLabel);
            discussButton.setText(discussTitle);
            contactButton.setText(contactTitleLabel);
        }else {
            newsTitleLabel = getResources().getString(R.string.title_activity_latest_news);
            noticeTitleLabel = getResources().getString(R.string.title_activity_notice);
            messageTitleLabel = getResources().getString(R.string.title_activity_message_tabhome);
            galleryTitleLabel = getResources().getString(R.string.title_activity_gallery);
            discussTitle = getResources().getString(R.string.title_activity_discuss);
            contactTitleLabel = getResources().getString(R.string.title_activity_contact);
        }
    }

    /**
     * The isShowing check keeps a second request from showing the same dialog twice.
     */
    private void showProgress() {
        if (!pDialog.isShowing()) pDialog.show();
    }

    /**
     * GETs the school's English and Chinese names and its logo version, then shows the right name
     * in the title. It downloads a new logo only when the version changed, and stores names,
     * version and fetch time under keys that end in schoolButtonId. The 24-hour gate means most
     * resumes return immediately.
     */
    private void fetchSchoolInfo() {

        String url = "https://www.school-portal.example/portal/parent_api/get_school_info.php?code=" + schoolCode;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The default 0 means a school that was never fetched always passes the gate on its first
        // call.
        long lastFetch = prefs.getLong("SchoolInfoLastUpdate" + schoolButtonId, 0);
        // Example: a fetch 3 hours ago leaves 10,800,000 ms, below 86,400,000, so the method
        // returns without a request; a clock set back gives a negative difference and also skips.
        long currentTime = System.currentTimeMillis();

        // only fetch once per 24 hours
        if (currentTime - lastFetch < 24 * 60 * 60 * 1000) {  // 86,400,000 ms
            // skip API call if less than 24h
            return;
        }

        pDialog.setMessage("Loading ...");
        showProgress();

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);

                    // A missing name key falls back to the schoolName currently held.
                    String schoolNameEn = jObj.optString("school_name_en", schoolName);
                    String schoolNameZh = jObj.optString("school_name_zh", schoolName);
                    String newLogoVersion = jObj.optString("logo_version", "");

                    // This is the custom action-bar title view that updateMenuLabels installed.
                    TextView titleTextView = findViewById(R.id.myTitle);
                    SharedPreferences.Editor editor = prefs.edit();

                    // language: english vs chinese
                    if (LocaleUtil.isEnglish(getApplicationContext())) {
                        titleTextView.setText(schoolNameEn);
                    } else {
                        titleTextView.setText(schoolNameZh);
                    }

                    // --- Logo versioning ---
                    String localLogoVersion = prefs.getString("SchoolLogoVersion" + schoolButtonId, "");
                    // Stored "" always refetches. Stored "3" against a new "3" (case ignored)
                    // skips the download. Stored "3" against "4" downloads the logo.
                    if (localLogoVersion.isBlank() || !localLogoVersion.equalsIgnoreCase(newLogoVersion)) {
                        // new version → update logo
                        editor.putString("SchoolLogoVersion" + schoolButtonId, newLogoVersion);

                        // The timestamp query makes every logo URL distinct, so Volley, which
                        // caches by URL, cannot return an older image.
                        String logoUrl = urlBuilder.buildServerUrl(schoolCode, serverNo)
                                + schoolCode + "/images/school_logo.jpg?t=" + (new Date().getTime());
                        ImageRequest logoRequest = new ImageRequest(logoUrl, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                logoView.setImageBitmap(response);
                                // This writes the file name that onCreate's loadLogoFromFile
                                // reads, so the new logo is used on the next start without a
                                // download.
                                saveLogo(response, schoolCode); // save to internal storage
                            }
                        }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The new version is forgotten, so the next school info fetch loads the logo again.
                                prefs.edit().remove("SchoolLogoVersion" + schoolButtonId).apply();
                            }
                        });

                        RequestQueues.get(getApplicationContext()).add(logoRequest);
                    }

                    // --- Always update names + last update timestamp ---
                    editor.putString("SchoolLogoVersion" + schoolButtonId, newLogoVersion);
                    // SchoolName holds the Chinese name and SchoolNameEng the English one;
                    // onResume picks between them by locale.
                    editor.putString("SchoolName" + schoolButtonId, schoolNameZh);
                    editor.putString("SchoolNameEng" + schoolButtonId, schoolNameEn);
                    // The timestamp is written only when the JSON parsed, so a failed parse leaves
                    // the gate open and the next resume tries again.
                    editor.putLong("SchoolInfoLastUpdate" + schoolButtonId, currentTime);
                    editor.apply();

                } catch (JSONException e) {
                } finally {
                    // The finally block dismisses the dialog on both success and parse failure.
                    dismissProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure writes nothing, so the next resume retries at once.
                dismissProgress();
            }
        });

        RequestQueues.get(this).add(strReq);
    }


    /**
     * Shows each badge unless its unread count is exactly "0". In staff mode it also relabels the
     * first button and puts an ID icon above its text. It runs after each rights response and at
     * the end of onCreate and onResume.
     */
    private void updateBadges() {
        if (messageUnreadCount.equals("0") ) {
            newMessageBadge.setVisibility(View.INVISIBLE);
        } else {
            newMessageBadge.setVisibility(View.VISIBLE);
        }
        if (noticeUnreadCount.equals("0") ) {
            newNoticeBadge.setVisibility(View.INVISIBLE);
        } else {
            newNoticeBadge.setVisibility(View.VISIBLE);
        }
        if (staffMode) {
            newsButton.setText(getResources().getString(R.string.label_staffmode));
            // The null arguments clear any left, right and bottom icons on the button.
            Drawable idIcon = getResources().getDrawable(R.drawable.ic_person_badge);
            newsButton.setCompoundDrawablesWithIntrinsicBounds(null, idIcon, null, null);
        }
    }

    /** Keeps the view clear of the status and navigation bars. */
    private static void padBySystemBars(View view) {
        // Each inset dispatch overwrites the view's own padding with the system-bar sizes, and the
        // insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return windowInsets;
        });
    }

    /**
     * Reads a bitmap from the app's private files directory, the same place openFileOutput in
     * saveLogo writes to. It returns null when the file is missing or unreadable, and the caller
     * treats null as "download".
     */
    public Bitmap loadLogoFromFile(String filename) {
        Bitmap logo = null;
        try {
            File file = getFileStreamPath(filename);
            try (FileInputStream fis = new FileInputStream(file)) {
                logo = BitmapFactory.decodeStream(fis);
            }
        }
        catch (Exception e) {
        }
        return logo;
    }

    /** The side menu: this school's sections that checkTeacherRight enabled, each opening its page. */
    public void showSideMenu() {
        // labels and pages are parallel lists: the tapped index picks the intent at the same
        // position. Example: with only attendance and library enabled, labels are
        // [attendanceButtonTitle, pageTitleLibrary], and tapping index 1 opens MyLatestNews with
        // Button 23.
        final List<String> labels = new ArrayList<String>();
        final List<Intent> pages = new ArrayList<Intent>();
        if (attendanceRecord) addSection(labels, pages, attendanceButtonTitle, 16);
        if (paymentRecord) addSection(labels, pages, paymentTitle, 17);
        if (disciplineRecord) addSection(labels, pages, pageTitleDiscipline, 18);
        if (activityRecord) addSection(labels, pages, pageTitleActivity, 19);
        if (libraryRecord) addSection(labels, pages, pageTitleLibrary, 23);
        if (documentRight) addSection(labels, pages, pageTitleDocument, 36);
        // The teacher entries are added only when teacherMenu is set, whatever their own flags
        // say.
        if (teacherMenu) {
            if (viewNotice) addSection(labels, pages, pageTitleNotice, 31);
            if (sendNotice) addSection(labels, pages, getResources().getString(R.string.menu_send_notice), 32);
            if (takeAttendance) addSection(labels, pages, attendanceTitle, 33);
            if (viewBooking) addSection(labels, pages, getResources().getString(R.string.menu_view_booking), 34);
            if (makeBooking) addSection(labels, pages, pageTitleBooking, 35);
        }
        // These two entries open their own activities and get no rights extras, only the school
        // extras added on click.
        if (growthChannelEnabled) {
            labels.add(getResources().getString(R.string.key_growth_record));
            pages.add(new Intent(this, GrowthNewsActivity.class));
        }
        if (studentSlpEnabled) {
            labels.add(getResources().getString(R.string.slp_shared));
            pages.add(new Intent(this, SlpActivityShareActivity.class));
        }
        // When no flag is set, the dialog is shown with no items.
        new AlertDialog.Builder(this)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The school extras are added at click time, to the same Intent object
                        // each time the same dialog is used.
                        Intent i = pages.get(which);
                        i.putExtra("SchoolButton", schoolButtonId);
                        i.putExtra("SchoolCode", schoolCode);
                        startActivity(i);
                    }
                })
                .show();
    }

    /**
     * Appends one MyLatestNews entry carrying the rights flags as they are at menu build time; the
     * school extras are added later, when the entry is clicked.
     */
    private void addSection(List<String> labels, List<Intent> pages, String title, int button) {
        Intent i = new Intent(this, MyLatestNews.class);
        i.putExtra("Button", button);
        i.putExtra("TeacherRight", teacherRight);
        i.putExtra("StudentDeleteRight", studentDeleteRight);
        i.putExtra("TeacherDeleteRight", teacherDeleteRight);
        i.putExtra("PageTitle", title);
        labels.add(title);
        pages.add(i);
    }

    /**
     * Asks for POST_NOTIFICATIONS only when it is not granted yet, with 100 as the request code;
     * onCreate calls this only on API 33 and above, where this runtime permission exists.
     */
    public void requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {

            // Request the permission
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{ android.Manifest.permission.POST_NOTIFICATIONS },
                    100
            );
            Log.d("eschool", "Post Notificaiton Permission requesting ..... ");

        } else {
            // Permission already granted
            Log.d("eschool", "Post Notificaiton Permission already granted ");
        }
    }

    /**
     * Writes the bitmap as PNG to schoolCode + "_logo.png" in private storage and replaces any
     * earlier file. It returns false on any exception and logs it.
     */
    public boolean saveLogo(Bitmap srcImg, String schoolCode) {
        FileOutputStream out = null;
        try {
            out = openFileOutput(schoolCode + "_logo.png", Context.MODE_PRIVATE);
            // PNG is lossless, so the quality argument 100 has no effect.
            srcImg.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return true;
        }
        catch (Exception e) {
            Log.e("saveToInternalStorage()", e.getMessage());
            return false;
        }
    }
    /**
     * Every handler below follows the same pattern: with no connection it shows a toast and
     * returns, otherwise it starts a page with the school extras, a Button number and the rights
     * flags.
     */
    public void actionDiscuss(View view) {
        if (!connectionChecker.isConnected()) {
            Toast.makeText(LatestNews.this, noNetworkMessage, Toast.LENGTH_SHORT).show();
            return ;
        }
        Intent i = new Intent(this, MyLatestNews.class);
        i.putExtra("SchoolButton", schoolButtonId);
        i.putExtra("SchoolCode", schoolCode);
        i.putExtra("Button", 22);
        i.putExtra("TeacherRight", teacherRight);
        i.putExtra("StudentDeleteRight", studentDeleteRight);
        i.putExtra("TeacherDeleteRight", teacherDeleteRight);
        i.putExtra("PageTitle", discussPageTitle);
        startActivity(i);
    }

    public void actionDoc(View view) {
        if (!connectionChecker.isConnected()) {
            Toast.makeText(LatestNews.this, noNetworkMessage, Toast.LENGTH_SHORT).show();
            return ;
        }
        Intent i = new Intent(this, MyLatestNews.class);
        i.putExtra("SchoolButton", schoolButtonId);
        i.putExtra("SchoolCode", schoolCode);
        i.putExtra("Button", 36);
        i.putExtra("TeacherRight", teacherRight);
        i.putExtra("StudentDeleteRight", studentDeleteRight);
        i.putExtra("TeacherDeleteRight", teacherDeleteRight);
        i.putExtra("PageTitle", documentPageTitle);
        startActivity(i);
    }

    /**
     * photoAlbumDownload is null until the rights response has been parsed; after that it is the
     * server value or "0".
     */
    public void actionPhoto(View view) {
        if (!connectionChecker.isConnected()) {
            Toast.makeText(LatestNews.this, noNetworkMessage, Toast.LENGTH_SHORT).show();
            return ;
        }
        Intent i = new Intent(this, PhotoListActivity.class);
        i.putExtra("SchoolButton", schoolButtonId);
        i.putExtra("SchoolCode", schoolCode);
        i.putExtra("Button", 6);
        i.putExtra("TeacherRight", teacherRight);
        i.putExtra("PhotoAlbumDownload", photoAlbumDownload);
        startActivity(i);
    }

    /**
     * Settings, photo, video and news7 all pass Button 6; the target class differs.
     */
    public void actionSetting(View view) {
        if (!connectionChecker.isConnected()) {
            Toast.makeText(LatestNews.this, noNetworkMessage, Toast.LENGTH_SHORT).show();
            return ;
        }
        Intent i = new Intent(this, UserSetting.class);
        i.putExtra("SchoolButton", schoolButtonId);
        i.putExtra("SchoolCode", schoolCode);
        i.putExtra("Button", 6);
        i.putExtra("TeacherRight", teacherRight);
        startActivity(i);
    }

    public void actionVideo(View view) {
        if (!connectionChecker.isConnected()) {
            Toast.makeText(LatestNews.this, noNetworkMessage, Toast.LENGTH_SHORT).show();
            return ;
        }
        Intent i = new Intent(this, VideoListActivity.class);
        i.putExtra("SchoolButton", schoolButtonId);
        i.putExtra("SchoolCode", schoolCode);
        i.putExtra("Button", 6);
        i.putExtra("TeacherRight", teacherRight);
        startActivity(i);
    }

    /**
     * In staff mode the same extras go to MyID instead, with PageTitle still newsTitleLabel.
     */
    public void news1(View view) {
        if (!connectionChecker.isConnected()) {
            Toast.makeText(LatestNews.this, noNetworkMessage, Toast.LENGTH_SHORT).show();
            return ;
        }
        Intent i = new Intent(this, MyLatestNews.class);
        if (staffMode) {
            i = new Intent(this, MyID.class);
        }

        i.putExtra("SchoolButton", schoolButtonId) ;
        i.putExtra("SchoolCode", schoolCode) ;
        i.putExtra("Button", 0) ;
        i.putExtra("TeacherRight", teacherRight);
        i.putExtra("StudentDeleteRight", studentDeleteRight);
        i.putExtra("TeacherDeleteRight", teacherDeleteRight);
        i.putExtra("PageTitle", newsTitleLabel) ;
        startActivity(i);
    }

    /**
     * Opens the tabbed message page with Button 1 and the message label as page title.
     */
    public void news2(View view) {
        if (!connectionChecker.isConnected()) {
            Toast.makeText(LatestNews.this, noNetworkMessage, Toast.LENGTH_SHORT).show();
            return ;
        }
        Intent i = new Intent(this, MessageTabActivity.class);
        i.putExtra("SchoolButton", schoolButtonId);
        i.putExtra("SchoolCode", schoolCode);
        i.putExtra("Button", 1);
        i.putExtra("TeacherRight", teacherRight);
        i.putExtra("StudentDeleteRight", studentDeleteRight);
        i.putExtra("TeacherDeleteRight", teacherDeleteRight);
        i.putExtra("PageTitle", messageTitleLabel);
        startActivity(i);
    }

    /**
     * When autoLogin is set, the notice tabs open directly; otherwise the notice login page opens
     * first with the same extras.
     */
    public void news3(View view) {
        if (!connectionChecker.isConnected()) {
            Toast.makeText(LatestNews.this, noNetworkMessage, Toast.LENGTH_SHORT).show();
            return ;
        }
        Intent i;
        if (autoLogin)
            i = new Intent(this, NoticeTabActivity.class);
        else
            i = new Intent(this, NoticeLoginActivity.class);

        i.putExtra("SchoolButton", schoolButtonId);
        i.putExtra("SchoolCode", schoolCode);
        i.putExtra("Button", 2);
        i.putExtra("TeacherRight", teacherRight);
        i.putExtra("StudentDeleteRight", studentDeleteRight);
        i.putExtra("TeacherDeleteRight", teacherDeleteRight);
        i.putExtra("PageTitle", noticeTitleLabel);
        startActivity(i);
    }

    /**
     * Uses newsTitleLabel as page title, like news1, but Button 3.
     */
    public void news4(View view) {
        if (!connectionChecker.isConnected()) {
            Toast.makeText(LatestNews.this, noNetworkMessage, Toast.LENGTH_SHORT).show();
            return ;
        }
        Intent i = new Intent(this, MyLatestNews.class);

        i.putExtra("SchoolButton", schoolButtonId) ;
        i.putExtra("SchoolCode", schoolCode) ;
        i.putExtra("Button", 3) ;
        i.putExtra("TeacherRight", teacherRight);
        i.putExtra("StudentDeleteRight", studentDeleteRight);
        i.putExtra("TeacherDeleteRight", teacherDeleteRight);
        i.putExtra("PageTitle", newsTitleLabel) ;
        startActivity(i);
    }

    /**
     * Button 4, with the gallery label as page title.
     */
    public void news5(View view) {
        if (!connectionChecker.isConnected()) {
            Toast.makeText(LatestNews.this, noNetworkMessage, Toast.LENGTH_SHORT).show();
            return ;
        }
        Intent i = new Intent(this, MyLatestNews.class);
        i.putExtra("SchoolButton", schoolButtonId) ;
        i.putExtra("SchoolCode", schoolCode) ;
        i.putExtra("Button", 4) ;
        i.putExtra("TeacherRight", teacherRight);
        i.putExtra("StudentDeleteRight", studentDeleteRight);
        i.putExtra("TeacherDeleteRight", teacherDeleteRight);
        i.putExtra("PageTitle", galleryTitleLabel) ;
        startActivity(i);
    }

    /**
     * Button 5, with discussTitle as page title.
     */
    public void news6(View view) {
        if (!connectionChecker.isConnected()) {
            Toast.makeText(LatestNews.this, noNetworkMessage, Toast.LENGTH_SHORT).show();
            return ;
        }
        Intent i = new Intent(this, MyLatestNews.class);
        i.putExtra("SchoolButton", schoolButtonId) ;
        i.putExtra("SchoolCode", schoolCode) ;
        i.putExtra("Button", 5) ;
        i.putExtra("TeacherRight", teacherRight);
        i.putExtra("StudentDeleteRight", studentDeleteRight);
        i.putExtra("TeacherDeleteRight", teacherDeleteRight);
        i.putExtra("PageTitle", discussTitle) ;
        startActivity(i);
    }

    /**
     * Button 6, with the contact label as page title.
     */
    public void news7(View view) {
        if (!connectionChecker.isConnected()) {
            Toast.makeText(LatestNews.this, noNetworkMessage, Toast.LENGTH_SHORT).show();
            return ;
        }
        Intent i = new Intent(this, MyLatestNews.class);
        i.putExtra("SchoolButton", schoolButtonId) ;
        i.putExtra("SchoolCode", schoolCode) ;
        i.putExtra("Button", 6) ;
        i.putExtra("TeacherRight", teacherRight);
        i.putExtra("StudentDeleteRight", studentDeleteRight);
        i.putExtra("TeacherDeleteRight", teacherDeleteRight);
        i.putExtra("PageTitle", contactTitleLabel) ;
        startActivity(i);
    }







    /**
     * Order matters here: strings, then the layout, then the views, then the school extras and
     * per-school preferences, then urlBuilder. Only after that can the logo load and the rights
     * request run, since both need the school code, server number and views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        noNetworkMessage = getResources().getString(R.string.no_network);

        if (nonSchool) {
            newsTitleLabel = getResources().getString(R.string.title_activity_welcome);
            noticeTitleLabel = getResources().getString(R.string.title_activity_circular);
            messageTitleLabel = getResources().getString(R.string.title_activity_message);
            galleryTitleLabel = getResources().getString(R.string.title_activity_photo_gallery);
            discussTitle = getResources().getString(R.string.title_activity_discussion);
            contactTitleLabel = getResources().getString(R.string.title_activity_contact_us);
        }else {
            newsTitleLabel = getResources().getString(R.string.title_activity_latest_news);
            noticeTitleLabel = getResources().getString(R.string.title_activity_notice);
            messageTitleLabel = getResources().getString(R.string.title_activity_message_tabhome);
            galleryTitleLabel = getResources().getString(R.string.title_activity_gallery);
            discussTitle = getResources().getString(R.string.title_activity_discuss);
            contactTitleLabel = getResources().getString(R.string.title_activity_contact);
        }

        // These page titles are resolved once, in the locale active when onCreate runs.
        discussPageTitle = getResources().getString(R.string.title_activity_discuss_write);
        documentPageTitle = getResources().getString(R.string.title_activity_document);
        pageTitleRecord = getResources().getString(R.string.record_title);
        pageTitleLibrary = getResources().getString(R.string.library_title);
        pageTitleActivity = getResources().getString(R.string.activity_title);
        pageTitleDiscipline = getResources().getString(R.string.discipline_title);

        pageTitleNotice = getResources().getString(R.string.title_page_notice);
        newsTitle = getResources().getString(R.string.title_news);
        pageTitleMain = getResources().getString(R.string.title_activity_my_latest_news);
        pageTitleAlt = getResources().getString(R.string.title_activity_my_latest_news_photo2);
        pageTitleExtra = getResources().getString(R.string.title_activity_my_latest_news_info);
        pageTitleVideo = getResources().getString(R.string.title_activity_my_latest_news_video);
        pageTitlePayment = getResources().getString(R.string.title_activity_my_latest_news_payment);
        pageTitleBooking = getResources().getString(R.string.title_activity_booking);
        pageTitleDocument = getResources().getString(R.string.title_activity_view_document);
        attendanceTitle = getResources().getString(R.string.mark_attendance);
        paymentTitle = getResources().getString(R.string.label_payment);
        discussionTitle = getResources().getString(R.string.label_discussion);
        attendanceButtonTitle = getResources().getString(R.string.label_view_attendance);
        schoolTitleLabel = getResources().getString(R.string.title_activity_school_info);
        videoPageTitle = getResources().getString(R.string.title_activity_video);
        // Counts start at "0" so updateBadges has values before any response arrives.
        messageUnreadCount = "0";
        noticeUnreadCount = "0";

        // The findViewById calls below work only after setContentView has inflated this layout.
        setContentView(R.layout.activity_latest_news);


        // school motto
        mottoView = findViewById(R.id.schoolmotto);

        // Connection links checking
        connectionChecker = new ConnectionChecker(getApplicationContext());

        String alertInternetTitle = getResources().getString(R.string.no_network);
        String alertInternetMsg = getResources().getString(R.string.no_internet_msg);

        // When there is no connection at start, an alert is shown, and the rights request near the
        // end of onCreate is skipped too.
        if(!connectionChecker.isConnected()){
            alertHelper.showAlert(LatestNews.this, alertInternetTitle, alertInternetMsg, false);
        }

        titleView = findViewById(R.id.TitleText);
        newMessageBadge = findViewById(R.id.badge_text1);
        newNoticeBadge = findViewById(R.id.badge_text2);
        newsButton = findViewById(R.id.btnHome);
        messageButton = findViewById(R.id.btnMessage);
        noticeButton = findViewById(R.id.btnNotice);
        galleryButton = findViewById(R.id.btnPhoto);
        discussButton = findViewById(R.id.btnDiscuss);
        contactButton = findViewById(R.id.btnContact);
        photoButton = findViewById(R.id.btnPhoto2);
        videoButton = findViewById(R.id.btnVideo);
        documentButton = findViewById(R.id.btnDoc);

        // Progress bar
        pDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is running; only
        // dismissProgress hides it.
        pDialog.setCancelable(false);

        Bundle extras = getIntent().getExtras();
        // The SchoolButton extra is required: without it schoolButtonId stays null and the concat
        // below throws a NullPointerException.
        if(extras !=null)
        {
            schoolButtonId = extras.getString("SchoolButton") ;
            schoolCode = extras.getString("SchoolCode") ;
            schoolName = extras.getString("SchoolName") ;
        }

        // Per-school keys append the button id, e.g. id "2" gives "ParentId2", "ParentNo2" and
        // "ServerNo2".
        String parentIdKey = "ParentId".concat(schoolButtonId);
        String parentNoKey = "ParentNo".concat(schoolButtonId);
        String serverNoKey= "ServerNo".concat(schoolButtonId);

        myPref = PreferenceManager.getDefaultSharedPreferences( this);
        String layoutModeKey = "LayoutMode".concat(schoolButtonId);

        String layoutMode = myPref.getString(layoutModeKey, "0");

        // The default "0" is what gets sent to the server and used in URLs when the school has no
        // stored sign-in.
        parentId = myPref.getString(parentIdKey, "0");  //look for parent signin information
        parentNo = myPref.getString(parentNoKey, "0");
        serverNo = myPref.getString(serverNoKey, "0");
        nonSchool = myPref.getBoolean("NonSchool", false);
        fcmToken = myPref.getString("MyFcmToken", "0");
        Log.d("eschool reg", "schoolcode: "+schoolCode+"  serverno: "+serverNo+" non school "+nonSchool);

        urlBuilder = new ServerUrlBuilder(getApplicationContext());
        // When ServerUrls.INITIAL_VALUE equals 1, the stored layout mode is shown in a long toast.
        if (ServerUrls.INITIAL_VALUE == 1)   {
            Toast.makeText(getApplicationContext(), "layoutMode:" + layoutMode, Toast.LENGTH_LONG).show();
        }

        messageTitle = getResources().getString(R.string.title_message);
        Log.d("eschool", "LatestNews myLang = Display Lang " + myLang);

        newMessageKey = "NewMsg";
        newMessageKey = newMessageKey.concat(schoolButtonId);
        newNoticeKey = "NewNotice";
        newNoticeKey = newNoticeKey.concat(schoolButtonId);
        // updateBadges runs right after and sets both badges again from the unread counts, which
        // are "0" at this point, so its result is what shows.
        if (myPref.getInt(newMessageKey, 0) == 0 ) {
            newMessageBadge.setVisibility(View.INVISIBLE);
        } else {
            newMessageBadge.setVisibility(View.VISIBLE);
        }
        if (myPref.getInt(newNoticeKey, 0) == 0 ) {
            newNoticeBadge.setVisibility(View.INVISIBLE);
        } else {
            newNoticeBadge.setVisibility(View.VISIBLE);
        }
        updateBadges();

        logoView = findViewById(R.id.logo);
        String filename = schoolCode + "_logo.png";


        // A saved logo avoids the download; only a missing or undecodable file triggers a request.
        Bitmap logo = loadLogoFromFile(filename);
        if (logo == null) {
            // This URL has no timestamp, unlike fetchSchoolInfo, so a response Volley has cached
            // for it can be reused.
            String url = urlBuilder.buildServerUrl(schoolCode, serverNo)
                    + schoolCode + "/images/school_logo.jpg";

            ImageRequest logoRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    logoView.setImageBitmap(response);
                    saveLogo(response, schoolCode);
                }
            }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the logo view stays empty and nothing is saved, so the next start
                    // tries again.
                    error.printStackTrace();
                }
            });

            //get the RequestQueue
            RequestQueues.get(this).add(logoRequest);

        } else {
            logoView.setImageBitmap(logo);
        }


        // an empty title hides the app name
        setTitle("");

        // The rights request starts only when a connection is available; onResume, which follows
        // onCreate, sends it again.
        if(connectionChecker.isConnected()){
            checkTeacherRight();
        }

        // Both bar containers get padding equal to the system bars, so their content stays clear
        // of the status and navigation bars.
        padBySystemBars(findViewById(R.id.top_container));
        padBySystemBars(findViewById(R.id.bottom_container));

        // Set initial menu labels and visibility
        updateMenuLabels();

        if (sideMenuEnabled) {
            showSideMenu();
        }

        // POST_NOTIFICATIONS became a runtime permission at API 33 (TIRAMISU); older versions need
        // no request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+
            requestNotificationPermission();
        } else {
            // Android 12 and older => no runtime POST_NOTIFICATIONS
            Log.d("eschool", "Post Notificaiton Permission not required under API 33 ");
        }

    }


    /**
     * Runs again after every invalidateOptionsMenu in updateMenuLabels; the menu resource must
     * contain action_exit, or findItem returns null.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_latest_news, menu);

        // The exit item is shown only when the side menu is enabled
        if (sideMenuEnabled) {
            menu.findItem(R.id.action_exit).setVisible(true);
        } else {
            menu.findItem(R.id.action_exit).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // With the side menu enabled the home button reopens the menu dialog; otherwise it
            // closes this screen.
            case android.R.id.home:
                if (sideMenuEnabled)
                    showSideMenu();
                else
                    finish();
                return true;
            case R.id.action_exit:
                finish();
                return true;
            default:
                // Every other item is also reported as handled, so none reaches the superclass.
                return true;
        }
    }

    /**
     * Runs after onCreate and on every return to this screen. It resends the rights request, may
     * fetch school info, forces an English or zh-TW locale by preference, and then rebuilds labels
     * and badges.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Both requests share one progress dialog, and the first to finish hides it.
        if(connectionChecker.isConnected()){
            checkTeacherRight();
            fetchSchoolInfo();
        }

        SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(LatestNews.this);

        myLang = myPref.getString("MyLang", "chi");
        myLang = myLang.trim();
        messageTitle = getResources().getString(R.string.title_message);
        // The extras are read again from the same launch intent, so these values match onCreate.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            schoolButtonId = extras.getString("SchoolButton") ;
            schoolCode = extras.getString("SchoolCode") ;
            schoolName = extras.getString("SchoolName") ;
        }
        // The stored Chinese name, or "0" until fetchSchoolInfo has saved one; the English branch
        // below replaces it with SchoolNameEng.
        schoolName = myPref.getString("SchoolName"+schoolButtonId, "0");
        Log.d("eschool", "resume setting lang mylang:" + myLang + " en:" + messageTitle);

        if (LocaleUtil.isEnglish(getApplicationContext())) {
            schoolName = myPref.getString("SchoolNameEng" + schoolButtonId, "0");
            Log.d("eschool", "resume setting lang eng " + myLang + " try to set locale : en");
            // Sets both the JVM default locale and the resource configuration, so the getString
            // calls that follow return English strings.
            Locale myLoc = new Locale("en");
            Locale.setDefault(myLoc);
            Configuration config = new Configuration();
            config.locale = myLoc;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

            Log.d("eschool", "resume setting lang eng " + myLang + " locale : " + Locale.getDefault());

            // Both branches read the same resource ids; only the locale set just before decides
            // which language the labels take.
            newsTitleLabel = getResources().getString(R.string.title_activity_latest_news);
            noticeTitleLabel = getResources().getString(R.string.title_activity_notice);
            messageTitleLabel = getResources().getString(R.string.title_activity_message_tabhome);
            galleryTitleLabel = getResources().getString(R.string.title_activity_gallery);
            discussTitle = getResources().getString(R.string.title_activity_discuss);
            contactTitleLabel = getResources().getString(R.string.title_activity_contact);
            Log.d("eschool", "resume setting Eng lang mylang:" + myLang + " contact:" + contactTitleLabel);

        } else {
            Log.d("eschool", "resume setting lang chi " + myLang + " try to set locale : zh_TW");
            // The Chinese branch forces zh-TW, whatever the device locale is.
            Locale myLoc = new Locale("zh", "TW");
            Locale.setDefault(myLoc);
            Configuration config = new Configuration();
            config.locale = myLoc;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

            Log.d("eschool", "resume setting lang chi " + myLang + " locale : " + Locale.getDefault());
            newsTitleLabel = getResources().getString(R.string.title_activity_latest_news);
            noticeTitleLabel = getResources().getString(R.string.title_activity_notice);
            messageTitleLabel = getResources().getString(R.string.title_activity_message_tabhome);
            galleryTitleLabel = getResources().getString(R.string.title_activity_gallery);
            discussTitle = getResources().getString(R.string.title_activity_discuss);
            contactTitleLabel = getResources().getString(R.string.title_activity_contact);
            Log.d("eschool", "resume setting Chi lang mylang:" + myLang + " contact:" + contactTitleLabel);

        }

        // Update menu labels after language change
        updateMenuLabels();

        newMessageKey = "NewMsg";
        newMessageKey = newMessageKey.concat(schoolButtonId);
        newNoticeKey = "NewNotice";
        newNoticeKey = newNoticeKey.concat(schoolButtonId);

        // As in onCreate, the preference check is followed by updateBadges, which sets the final
        // visibility from the unread counts.
        if (myPref.getInt(newMessageKey, 0) == 0 ) {
            newMessageBadge.setVisibility(View.INVISIBLE);
        } else {
            newMessageBadge.setVisibility(View.VISIBLE);
        }
        if (myPref.getInt(newNoticeKey, 0) == 0 ) {
            newNoticeBadge.setVisibility(View.INVISIBLE);
        } else {
            newNoticeBadge.setVisibility(View.VISIBLE);
        }
        updateBadges();
    }
}
