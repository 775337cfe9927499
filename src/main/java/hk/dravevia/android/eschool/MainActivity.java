/*
 * Shows a home screen that lists up to five schools saved in the default shared preferences, each
 * with a marker button that appears when that school has new messages or notices, and sends this
 * device's push token to each school's server. onCreate reads the stored language, school codes
 * and counts, fills the buttons, fetches the token from Firebase Messaging and calls
 * registerPendingTokens. onResume rereads the same preferences, recreates the screen if MyLang
 * changed, and sends again while REG_NOT_COMPLETE is still true. Each send goes through
 * sendTokenRegistration, whose replies share one counter and one failure flag that decide when
 * that flag is cleared. When exactly one school is set, the screen hands over to that school's
 * news screen and finishes.
 */
package hk.dravevia.android.eschool;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import base.BaseActivity;
import app.chat.LocaleUtil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity  {

    /**
     * newsButtonN is the new-items marker for school slot N and schoolNButton opens that school;
     * both are shown or hidden from the same slot's preferences.
     */
    Button newsButton1,newsButton2,newsButton3,newsButton4,newsButton5;
    Button school1Button,school2Button,school3Button,school4Button,school5Button;
    /**
     * Filled from NewMsgN and NewNoticeN; the only thing checked is whether both counts of a slot
     * are zero.
     */
    Integer newMsg1,newMsg2,newMsg3,newMsg4,newMsg5,newNotice1,newNotice2,newNotice3,newNotice4,newNotice5;
    /**
     * Static, so these outlive a single instance. A code of "0" marks an empty slot, and each name
     * is read from SchoolNameEngN or SchoolNameN depending on the app's language. nameKey and
     * emailKey are assigned in onCreate's online branch but are not read here.
     */
    public static String nameKey,emailKey,school1Code,school2Code,school3Code,school4Code,school5Code,school1Name,school2Name,school3Name,school4Name,school5Name;
    ConnectionChecker networkChecker;
    Context appContext;
    AlertDialogHelper dialogHelper;
    String offlineMessage;
    TextView statusText ;
    /**
     * Assigned in onCreate's online branch, in sendTokenRegistration and in onResume;
     * registerPendingTokens and the reply handler read it, so one of those must have run first.
     */
    private SharedPreferences prefs;
    String blankString = "";

    /**
     * Empty until the first onResume stores MyLang; a later onResume that finds a different value
     * recreates the screen.
     */
    public String currentLang = "";



    public MainActivity() {
        super();
        // Created here so that it already exists when onCreate shows its offline alert.
        dialogHelper = new AlertDialogHelper();

    }

    /**
     * Returns a constant true, so the refresh in onResume always runs.
     */
    private boolean isReady() {
        return true;
    }

    /** Token sends of this screen that have no answer yet, and whether one of this round failed. */
    private int tokenSendsPending;
    private boolean tokenSendFailed;

    /**
     * Sends the stored token once for each slot whose School code is not "0", pairing it with that
     * slot's ParentId, ParentNo and ServerNo. It does this only while REG_NOT_COMPLETE is true (a
     * missing key counts as true) and a token other than "0" is stored. Example: with School1 and
     * School3 set, two sends go out and tokenSendsPending rises by 2. Nothing is sent while the
     * flag is false, so a new token has to set it true first, as the token callback in onCreate
     * does.
     */
    private void registerPendingTokens(){
        boolean regCompleted = ! prefs.getBoolean("REG_NOT_COMPLETE",true);

        String myFcmToken = prefs.getString("MyFcmToken", "0");
        if (!regCompleted) {
            Log.d("eSchool", "Registration is not present, register now with GCM");
            if (!myFcmToken.equals("0")) {
                // A new round starts only when no send is outstanding, and resetting the failure
                // flag then lets this round clear REG_NOT_COMPLETE. If a send is still in flight,
                // an earlier failure carries over into this round.
                if (tokenSendsPending == 0) {
                    tokenSendFailed = false;
                }
                // When ServerUrls.INITIAL_VALUE is 1, each branch also shows the token state in a
                // long toast.
                if (ServerUrls.INITIAL_VALUE == 1) {
                    Toast.makeText(getApplicationContext(), "start registration! mytoken:" + myFcmToken, Toast.LENGTH_LONG).show();
                }

                // Missing keys read as "0", the same marker the checks below treat as an empty
                // slot.
                String prefSchoolCode1 = prefs.getString("School1", "0");
                String prefSchoolCode2 = prefs.getString("School2", "0");
                String prefSchoolCode3 = prefs.getString("School3", "0");
                String prefSchoolCode4 = prefs.getString("School4", "0");
                String prefSchoolCode5 = prefs.getString("School5", "0");
                String prefParentId1 = prefs.getString("ParentId1", "0");
                String prefParentId2 = prefs.getString("ParentId2", "0");
                String prefParentId3 = prefs.getString("ParentId3", "0");
                String prefParentId4 = prefs.getString("ParentId4", "0");
                String prefParentId5 = prefs.getString("ParentId5", "0");
                String prefParentNo1 = prefs.getString("ParentNo1", "0");
                String prefParentNo2 = prefs.getString("ParentNo2", "0");
                String prefParentNo3 = prefs.getString("ParentNo3", "0");
                String prefParentNo4 = prefs.getString("ParentNo4", "0");
                String prefParentNo5 = prefs.getString("ParentNo5", "0");
                String prefServerNo1 = prefs.getString("ServerNo1", "0");
                String prefServerNo2 = prefs.getString("ServerNo2", "0");
                String prefServerNo3 = prefs.getString("ServerNo3", "0");
                String prefServerNo4 = prefs.getString("ServerNo4", "0");
                String prefServerNo5 = prefs.getString("ServerNo5", "0");
                // Each slot is checked on its own, so slot 2 is still sent when slot 1 is empty.
                if (!prefSchoolCode1.equals("0"))
                    sendTokenRegistration(myFcmToken, prefSchoolCode1, prefParentId1, prefParentNo1, prefServerNo1);

                if (!prefSchoolCode2.equals("0"))
                    sendTokenRegistration(myFcmToken, prefSchoolCode2, prefParentId2, prefParentNo2, prefServerNo2);
                if (!prefSchoolCode3.equals("0"))
                    sendTokenRegistration(myFcmToken, prefSchoolCode3, prefParentId3, prefParentNo3, prefServerNo3);
                if (!prefSchoolCode4.equals("0"))
                    sendTokenRegistration(myFcmToken, prefSchoolCode4, prefParentId4, prefParentNo4, prefServerNo4);
                if (!prefSchoolCode5.equals("0"))
                    sendTokenRegistration(myFcmToken, prefSchoolCode5, prefParentId5, prefParentNo5, prefServerNo5);
            } else {
                if (ServerUrls.INITIAL_VALUE == 1) {
                    Toast.makeText(getApplicationContext(), "No token stored, mytoken:" + myFcmToken, Toast.LENGTH_LONG).show();
                }
            }

        }else{if (ServerUrls.INITIAL_VALUE == 1)            Toast.makeText(getApplicationContext(), "already registered, token:" + myFcmToken, Toast.LENGTH_LONG).show();}


    }

    /**
     * Opens slot 1's news screen as the root of a new task, clearing the current one, and finishes
     * this screen; it is used only when slot 1 is the sole school. It passes the static
     * school1Code and school1Name, so those must be loaded before the call.
     */
    private void openSingleSchool(){
        Intent intent = new Intent(this, LatestNews.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("SchoolButton", "1");
        intent.putExtra("SchoolCode", school1Code);
        intent.putExtra("SchoolName", school1Name);
        startActivity(intent);
        finish();
    }

    /**
     * Posts one form request with the token, school code, parent id and parent number to the
     * token-register endpoint of the server that serverNo selects, and counts it in
     * tokenSendsPending until Volley answers. The request is queued, so the method returns before
     * any reply arrives.
     */
    private void sendTokenRegistration(final String token,final String schoolCode,final String parentId,final String parentNo,final String serverNo) {
        String url =null;
        // A serverNo of "0" ends at the fixed https endpoint on the www host chosen below, and "z"
        // puts the school code into the host name. Any other value is appended to "ww", so a
        // serverNo of 3 gives the host prefix ww3.
        if (serverNo.equals("0")) {
            url = "http://www.portal.example/";
        } else if (serverNo.equals("z")) {
            url = "https://" + schoolCode + ".portal.example/";

        } else {
            url = "https://ww" + serverNo + ".portal.example/";

        }

        // For serverNo "0" this replaces the plain-http base chosen above, so no request goes to
        // that http value.
        if (!serverNo.equals("0"))
            url = url + "eschool/parent_api/tokenregister.php";
        else
            url = "https://www.portal.example/eschool/parent_api/tokenregister.php";

        Log.i("eSchool", "Main register token: " + token);
        Log.i("eSchool", "Main register token url: " + url);

        // Reassigned before the editor is taken; the reply handler below later reads this same
        // field.
        prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor editor = prefs.edit();
        // The flag is set back to true before every send and cleared only when the last send in
        // flight is answered and every send of the round succeeded. A refusal, a network error or
        // an unparsable reply leaves it true, so the next registerPendingTokens call sends again.
        editor.putBoolean("REG_NOT_COMPLETE", true);
        editor.commit();
        // The counter rises once per send and falls once per answer, whether that answer is a
        // success, a refusal or an error.
        tokenSendsPending++;

        Log.i("eSchool", "try send token to: " + schoolCode + "*" + parentId + "*" + parentNo );

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                // Decremented before parsing, so a reply that cannot be parsed still counts as
                // answered. Example: two sends leave the counter at 2. After the first success it
                // is 1 and the flag stays true; the second success brings it to 0 and, with no
                // failure recorded, writes false.
                tokenSendsPending--;
                try {

                    JSONObject jObj = new JSONObject(response);

                    // A reply with no error key, or one that is not JSON, throws JSONException and
                    // is recorded as a failure below.
                    boolean error = jObj.getBoolean("error");
                    if (!error) {

                        if (tokenSendsPending == 0 && !tokenSendFailed) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("REG_NOT_COMPLETE", false);
                            editor.commit();
                        }

                        Log.i("eSchool", "Main Token Reg completed: " + token);
                    } else {
                        tokenSendFailed = true;
                        // If error_msg is absent, the JSONException is caught below, and the
                        // failure has already been recorded.
                        String errorMsg = jObj.getString("error_msg");
                        Log.i("eSchool", "Token Reg error: " + errorMsg);
                    }
                } catch (JSONException e) {
                    tokenSendFailed = true;
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors count as answered and failed, so REG_NOT_COMPLETE stays
                // true for the next round.
                tokenSendsPending--;
                tokenSendFailed = true;
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("token", token);
                params.put("school_code", schoolCode);
                params.put("parent_id", parentId);
                params.put("parent_no", parentNo);

                return params;
            }

        };
        // Adding request to request queue
        RequestQueues.get(this).add(strReq);

    }


    /**
     * When connected, opens slot 1's news screen with its button number, code and name; offline it
     * only shows a short toast. Unlike openSingleSchool, it keeps this screen on the back stack.
     * The handlers for slots 2 to 5 differ only in the slot number and the static fields they
     * pass.
     */
    public void actionButton1(View view) {
        if (networkChecker.isConnected()) {
            Intent myIntent = new Intent(this, LatestNews.class);
            myIntent.putExtra("SchoolButton", "1");
            myIntent.putExtra("SchoolCode", school1Code);
            myIntent.putExtra("SchoolName", school1Name);
            startActivity(myIntent);
        }else
            Toast.makeText(this, offlineMessage, Toast.LENGTH_SHORT).show();

    }

    public void actionButton2(View view) {
        if (networkChecker.isConnected()) {
            Intent myIntent = new Intent(this, LatestNews.class);
            myIntent.putExtra("SchoolButton", "2");
            myIntent.putExtra("SchoolCode", school2Code);
            myIntent.putExtra("SchoolName", school2Name);
            startActivity(myIntent);
        }else
            Toast.makeText(this, offlineMessage, Toast.LENGTH_SHORT).show();
    }

    public void actionButton3(View view) {
        if (networkChecker.isConnected()) {
            Intent myIntent = new Intent(this, LatestNews.class);
            myIntent.putExtra("SchoolButton", "3");
            myIntent.putExtra("SchoolCode", school3Code);
            myIntent.putExtra("SchoolName", school3Name);
            startActivity(myIntent);
        }else
            Toast.makeText(this, offlineMessage, Toast.LENGTH_SHORT).show();
    }

    public void actionButton4(View view) {
        if (networkChecker.isConnected()) {
            Intent myIntent = new Intent(this, LatestNews.class);
            myIntent.putExtra("SchoolButton", "4");
            myIntent.putExtra("SchoolCode", school4Code);
            myIntent.putExtra("SchoolName", school4Name);
            startActivity(myIntent);
        }else
            Toast.makeText(this, offlineMessage, Toast.LENGTH_SHORT).show();
    }

    public void actionButton5(View view) {
        if (networkChecker.isConnected()) {
            Intent myIntent = new Intent(this, LatestNews.class);
            myIntent.putExtra("SchoolButton", "5");
            myIntent.putExtra("SchoolCode", school5Code);
            myIntent.putExtra("SchoolName", school5Name);
            startActivity(myIntent);
        }else
            Toast.makeText(this, offlineMessage, Toast.LENGTH_SHORT).show();

    }

    public void actionButtonR(View view) {

        if (networkChecker.isConnected()) {
            Intent myIntent = new Intent(this, RegisterActivity2.class);
            startActivity(myIntent);
        }else
            Toast.makeText(this, offlineMessage, Toast.LENGTH_SHORT).show();
    }

    public void actionButtonS(View view) {

        if (networkChecker.isConnected()) {
            Intent myIntent = new Intent(this, UserSetting.class);
            myIntent.putExtra("SettingMain",true);
            startActivity(myIntent);
        }else
            Toast.makeText(this, offlineMessage, Toast.LENGTH_SHORT).show();
    }

    public void actionButtonT(View view) {

        if (networkChecker.isConnected()) {

            // Opens the combined news screen with empty school extras and a Button extra of 8
            // instead of a slot number.
            Intent myIntent = new Intent(this, MyLatestNews.class);
            myIntent.putExtra("SchoolButton", "");
            myIntent.putExtra("SchoolCode", "");
            myIntent.putExtra("Button", 8);
            startActivity(myIntent);
        }else
            Toast.makeText(this, offlineMessage, Toast.LENGTH_SHORT).show();

    }

    /**
     * This stores MyLang as the settings screen does and restarts from the launch intent, so that
     * the new screens apply the chosen language.
     */
    public void actionChinese(View view)   {

        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("MyLang", "chi").commit();
        // zh_TW is the same locale that onCreate applies for any stored MyLang other than en, eng
        // or english.
        Locale locale = new Locale("zh", "TW");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Updates this context's resources before the restart; the new screens then read MyLang in
        // onCreate and apply it themselves.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        // With CLEAR_TOP, an existing instance of the launch activity in this task is brought back
        // and the screens above it are removed.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * This stores MyLang as the settings screen does and restarts from the launch intent, so that
     * the new screens apply the chosen language.
     */
    public void actionEnglish(View view)   {

        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("MyLang", "en").commit();
        // Plain en with no country, which matches what onCreate applies for en, eng or english.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("eschool", "on create MainActivity on create MainActivity ");

        // finish() does not stop onCreate, so the return skips the setup below: no token is sent
        // and no school opens.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        appContext = getApplicationContext();
        statusText = findViewById(R.id.status_text1);
        newsButton1 = findViewById(R.id.button1);
        newsButton2 = findViewById(R.id.button2);
        newsButton3 = findViewById(R.id.button3);
        newsButton4 = findViewById(R.id.button4);
        newsButton5 = findViewById(R.id.button5);
        school1Button = findViewById(R.id.school1);
        school2Button = findViewById(R.id.school2);
        school3Button = findViewById(R.id.school3);
        school4Button = findViewById(R.id.school4);
        school5Button = findViewById(R.id.school5);
        // Built once here; the offline check below and every button handler use it.
        networkChecker = new ConnectionChecker(getApplicationContext());

        String pleaseCheckInternetMessage = this.getResources().getString(R.string.we_found_internet_is_down_title);
        String checkInternetMessage = this.getResources().getString(R.string.we_found_internet_is_down);
        offlineMessage = this.getResources().getString(R.string.no_internet);

        // When offline, only the alert is shown: language, slots and the token fetch are skipped.
        // onResume still runs next and fills the slots from preferences.
        if (! networkChecker.isConnected()) {
            // no connection: show an alert and stop here
            dialogHelper.showAlert(this, pleaseCheckInternetMessage, checkInternetMessage, Boolean.FALSE);
        } else {

            // Shared Preferences
            nameKey = "name";
            emailKey = "email";

            prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

            // The language name is given in the default locale, so it equals "English" only on an
            // English device. A French default locale gives français, so MyLang is stored as chi.
            String displayLang = Locale.getDefault().getDisplayLanguage();
            String myLang = prefs.getString("MyLang", "0");
            Log.d("eschool", "on create MainActivity check my lang: " + myLang);

            // On the first run MyLang is only stored, not applied, so this launch keeps the system
            // locale; the stored value takes effect from the next onCreate.
            if (myLang.equals("0")) {
                if (displayLang.equals("English"))   {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("MyLang", "en");
                    editor.commit();
                    Log.d("eschool", "MainActivity on create check display lang: " + displayLang + " Constant EngEnglish set toen");
                }
                else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("MyLang", "chi");
                    editor.commit();
                    Log.d("eschool", "MainActivity on create check display lang: " + displayLang + " Constant EngEnglish set tochi");
                }
            }
            else {
                Locale locale = new Locale("zh", "TW");

                // The match ignores case, so EN, Eng or English select English; chi or any other
                // value falls through to zh_TW.
                if (myLang.toLowerCase().equals("en") ||
                        myLang.toLowerCase().equals("eng") ||
                        myLang.toLowerCase().equals("english")){
                    locale = new Locale("en");
                }

                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }


            newMsg1 = prefs.getInt("NewMsg1",0);
            newMsg2 = prefs.getInt("NewMsg2",0);
            newMsg3 = prefs.getInt("NewMsg3",0);
            newMsg4 = prefs.getInt("NewMsg4",0);
            newMsg5 = prefs.getInt("NewMsg5",0);

            newNotice1 = prefs.getInt("NewNotice1",0);
            newNotice2 = prefs.getInt("NewNotice2",0);
            newNotice3 = prefs.getInt("NewNotice3",0);
            newNotice4 = prefs.getInt("NewNotice4",0);
            newNotice5 = prefs.getInt("NewNotice5",0);

            school1Code =  prefs.getString("School1", "0");
            school2Code =  prefs.getString("School2", "0");
            school3Code =  prefs.getString("School3", "0");
            school4Code =  prefs.getString("School4", "0");
            school5Code =  prefs.getString("School5", "0");

            // Slot 1 also sets the status text. With no first school it shows the prompt to
            // register or open settings; otherwise it shows the prompt to pick a school.
            if (school1Code.equals("0")) {
                statusText.setText(R.string.parent_no_goto_register_or_setting);
                school1Button.setVisibility(View.INVISIBLE);
            } else {
                statusText.setText(R.string.please_choose_one_of_school_below_view_news);
                // LocaleUtil.isEnglish chooses which stored name is shown; a missing name shows as
                // "0".
                if (LocaleUtil.isEnglish(getApplicationContext())) {
                    school1Name = prefs.getString("SchoolNameEng1", "0");
                } else
                    school1Name = prefs.getString("SchoolName1", "0");
                school1Button.setVisibility(View.VISIBLE);
                school1Button.setText(school1Name);
            }

            if (school2Code.equals("0"))
                school2Button.setVisibility(View.INVISIBLE);
            else {
                if (LocaleUtil.isEnglish(getApplicationContext()))
                    school2Name = prefs.getString("SchoolNameEng2", "0");
                else
                    school2Name = prefs.getString("SchoolName2", "0");
                school2Button.setVisibility(View.VISIBLE);
                school2Button.setText(school2Name);
            }

            if (school3Code.equals("0"))
                school3Button.setVisibility(View.INVISIBLE);
            else {
                if (LocaleUtil.isEnglish(getApplicationContext()))
                    school3Name = prefs.getString("SchoolNameEng3", "0");
                else
                    school3Name = prefs.getString("SchoolName3", "0");
                school3Button.setVisibility(View.VISIBLE);
                school3Button.setText(school3Name);
            }

            if (school4Code.equals("0"))
                school4Button.setVisibility(View.INVISIBLE);
            else {
                if (LocaleUtil.isEnglish(getApplicationContext()))
                    school4Name = prefs.getString("SchoolNameEng4", "0");
                else
                    school4Name = prefs.getString("SchoolName4", "0");
                school4Button.setVisibility(View.VISIBLE);
                school4Button.setText(school4Name);
            }

            if (school5Code.equals("0"))
                school5Button.setVisibility(View.INVISIBLE);
            else {
                if (LocaleUtil.isEnglish(getApplicationContext()))
                    school5Name = prefs.getString("SchoolNameEng5", "0");
                else
                    school5Name = prefs.getString("SchoolName5", "0");
                school5Button.setVisibility(View.VISIBLE);
                school5Button.setText(school5Name);
            }

            Log.e("eSchool", "newMsg1: " + newMsg1);
            Log.e("eSchool", "newNotice1: " + newNotice1);


            // The Integer fields unbox here. The marker shows if either count is nonzero: 0
            // messages and 2 notices shows it, while 0 and 0 hides it.
            if (newMsg1 == 0 && newNotice1 == 0)
                newsButton1.setVisibility(View.INVISIBLE);
            else
                newsButton1.setVisibility(View.VISIBLE);

            if (newMsg2 == 0 && newNotice2 == 0)
                newsButton2.setVisibility(View.INVISIBLE);
            else
                newsButton2.setVisibility(View.VISIBLE);

            if (newMsg3 == 0 && newNotice3 == 0)
                newsButton3.setVisibility(View.INVISIBLE);
            else
                newsButton3.setVisibility(View.VISIBLE);

            if (newMsg4 == 0 && newNotice4 == 0)
                newsButton4.setVisibility(View.INVISIBLE);
            else
                newsButton4.setVisibility(View.VISIBLE);

            if (newMsg5 == 0 && newNotice5 == 0)
                newsButton5.setVisibility(View.INVISIBLE);
            else
                newsButton5.setVisibility(View.VISIBLE);


            /** New Firebase FCM Method to get FCM token **/
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // If the fetch fails, nothing is stored or sent, and only the
                            // registerPendingTokens call after the listener uses any token stored
                            // earlier.
                            if (!task.isSuccessful()) {
                                Log.w("eSchool", "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            Log.d("eSchool", "Fetching FCM registration token in process onComplete !");
                            // Get new FCM registration token
                            String myToken = task.getResult();
                            Log.d("eSchool", "receive new token : " + myToken);

                            SharedPreferences myPrefs  = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            String oldToken = myPrefs.getString("MyFcmToken", "0");

                            // Both sides are evaluated with &. With INITIAL_VALUE at 0, an
                            // unchanged token does nothing. A new token, or any other
                            // INITIAL_VALUE, stores the token, sets REG_NOT_COMPLETE to true and
                            // sends to every set slot again.
                            if (oldToken.equals(myToken) & ServerUrls.INITIAL_VALUE ==0 ){
                                Log.d("eSchool", "found same token , no action :" + myToken);
                            }else{
                                SharedPreferences.Editor editor = myPrefs.edit();
                                editor.putString("MyFcmToken", myToken);
                                editor.putBoolean("REG_NOT_COMPLETE", true);
                                editor.commit();
                                registerPendingTokens();
                            }

                        }
                    });

            // Runs right after the fetch is started, not when it completes, so it sends whatever
            // token an earlier launch stored if the flag is still true.
            registerPendingTokens();

            // Hands over to the single school only when slot 1 is set and slots 2 to 5 are all
            // "0". For example, codes A,0,0,0,0 open A's news, while A,0,B,0,0 stay on this
            // screen.
            if (school1Code.equals("0") || (!school2Code.equals("0")) || (!school3Code.equals("0")) || (!school4Code.equals("0"))  || (!school5Code.equals("0")) )   {
                Log.d("eSchool", "multi school:" + school1Code+school2Code+school3Code+school4Code+school5Code);
            }
            else {
                Log.d("eSchool", "multi school = 1:" + school1Code + school2Code + school3Code + school4Code + school5Code);
                openSingleSchool();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isReady() ) {

            // Rereads every slot and count on each resume, so values that other screens wrote to
            // preferences show when returning here.
            prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            newMsg1 = prefs.getInt("NewMsg1",0);
            newMsg2 = prefs.getInt("NewMsg2",0);
            newMsg3 = prefs.getInt("NewMsg3",0);
            newMsg4 = prefs.getInt("NewMsg4",0);
            newMsg5 = prefs.getInt("NewMsg5",0);

            newNotice1 = prefs.getInt("NewNotice1",0);
            newNotice2 = prefs.getInt("NewNotice2",0);
            newNotice3 = prefs.getInt("NewNotice3",0);
            newNotice4 = prefs.getInt("NewNotice4",0);
            newNotice5 = prefs.getInt("NewNotice5",0);

            school1Code =  prefs.getString("School1", "0");
            school2Code =  prefs.getString("School2", "0");
            school3Code =  prefs.getString("School3", "0");
            school4Code =  prefs.getString("School4", "0");
            school5Code =  prefs.getString("School5", "0");

            SharedPreferences myPrefs  = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // A missing MyLang reads as chi here, unlike onCreate, which reads it as "0".
            String myLang = myPrefs.getString("MyLang", "chi");

            // The first resume only records the language. On a later one, for example with
            // currentLang en and MyLang chi after the language was changed, recreate rebuilds the
            // screen and this returns before tokens are sent; the rebuilt screen's own first
            // resume sends them.
            if (!currentLang.isBlank() && !currentLang.equalsIgnoreCase(myLang)) {
                recreate();
                return;
            }

            currentLang = myLang;
            // Runs on every resume, so sends repeat until a whole round succeeds and the flag is
            // cleared.
            registerPendingTokens();

            // This is the same test as in onCreate, so a school added or removed on another screen
            // can move this screen into or out of the single-school hand-off when it resumes.
            if (school1Code.equals("0") || (!school2Code.equals("0")) || (!school3Code.equals("0")) || (!school4Code.equals("0"))  || (!school5Code.equals("0"))  )   {

                if (school1Code.equals("0")) {
                    statusText.setText(R.string.parent_no_goto_register_or_setting);
                    school1Button.setVisibility(View.INVISIBLE);
                } else {
                    statusText.setText(R.string.please_choose_one_of_school_below_view_news);
                    // Names come from myPrefs, which is the same default preferences file that
                    // prefs points to.
                    if (LocaleUtil.isEnglish(getApplicationContext()))
                        school1Name = myPrefs.getString("SchoolNameEng1", "0");
                    else
                        school1Name = myPrefs.getString("SchoolName1", "0");
                    school1Button.setVisibility(View.VISIBLE);
                    school1Button.setText(school1Name);
                }

                if (school2Code.equals("0"))
                    school2Button.setVisibility(View.INVISIBLE);
                else {
                    if (LocaleUtil.isEnglish(getApplicationContext()))
                        school2Name = myPrefs.getString("SchoolNameEng2", "0");
                    else
                        school2Name = myPrefs.getString("SchoolName2", "0");
                    school2Button.setVisibility(View.VISIBLE);
                    school2Button.setText(school2Name);
                }

                if (school3Code.equals("0"))
                    school3Button.setVisibility(View.INVISIBLE);
                else {
                    if (LocaleUtil.isEnglish(getApplicationContext()))
                        school3Name = myPrefs.getString("SchoolNameEng3", "0");
                    else
                        school3Name = myPrefs.getString("SchoolName3", "0");
                    school3Button.setVisibility(View.VISIBLE);
                    school3Button.setText(school3Name);
                }

                if (school4Code.equals("0"))
                    school4Button.setVisibility(View.INVISIBLE);
                else {
                    if (LocaleUtil.isEnglish(getApplicationContext()))
                        school4Name = myPrefs.getString("SchoolNameEng4", "0");
                    else
                        school4Name = myPrefs.getString("SchoolName4", "0");
                    school4Button.setVisibility(View.VISIBLE);
                    school4Button.setText(school4Name);
                }

                if (school5Code.equals("0"))
                    school5Button.setVisibility(View.INVISIBLE);
                else {
                    if (LocaleUtil.isEnglish(getApplicationContext()))
                        school5Name = myPrefs.getString("SchoolNameEng5", "0");
                    else
                        school5Name = myPrefs.getString("SchoolName5", "0");
                    school5Button.setVisibility(View.VISIBLE);
                    school5Button.setText(school5Name);
                }

                if (newMsg1 == 0 && newNotice1 == 0)
                    newsButton1.setVisibility(View.INVISIBLE);
                else
                    newsButton1.setVisibility(View.VISIBLE);

                if (newMsg2 == 0 && newNotice2 == 0)
                    newsButton2.setVisibility(View.INVISIBLE);
                else
                    newsButton2.setVisibility(View.VISIBLE);

                if (newMsg3 == 0 && newNotice3 == 0)
                    newsButton3.setVisibility(View.INVISIBLE);
                else
                    newsButton3.setVisibility(View.VISIBLE);

                if (newMsg4 == 0 && newNotice4 == 0)
                    newsButton4.setVisibility(View.INVISIBLE);
                else
                    newsButton4.setVisibility(View.VISIBLE);

                if (newMsg5 == 0 && newNotice5 == 0)
                    newsButton5.setVisibility(View.INVISIBLE);
                else
                    newsButton5.setVisibility(View.VISIBLE);

            }
            else {
                Log.d("eSchool", "multi school = 1:" + school1Code + school2Code + school3Code + school4Code + school5Code);
                openSingleSchool();
            }

        }

    }


}
