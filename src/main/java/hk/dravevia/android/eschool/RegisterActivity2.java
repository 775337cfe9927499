/*
 * Registers a parent account on a school portal and stores the result in one of five locally kept
 * school slots. Tapping register lowercases and trims the form values, checks that every required
 * field is filled, then calls checkServerNo; only when that reply succeeds does it set
 * serverNoValue and call submitRegistration, which posts the form to the host chosen by that
 * value. The two requests share the form values through fields, and getParams reads them when
 * Volley sends each request. A successful registration is written to the default SharedPreferences
 * and the activity finishes after the user acknowledges it; every failure ends in an alert dialog
 * instead.
 */
package hk.dravevia.android.eschool;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import base.BaseActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity2 extends BaseActivity {

    ConnectionChecker networkChecker;
    EditText schoolCodeInput, usernameInput, passwordInput, emailInput;
    private Button registerButton;
    private Button forgotPasswordButton;
    private ProgressDialog progressDialog;


    /**
     * Set on each register tap and read later by both requests' getParams and by the slot
     * matching, so they must be filled before checkServerNo is called.
     */
    private String schoolCode, username, password, email;

    final Context context = this;
    AlertDialogHelper dialogHelper = new AlertDialogHelper();



    String registerUrl = "https://www.portal.example/app/parent_api/registeruser.php";
    /**
     * Read from the "MyFcmToken" preference on each tap, defaulting to "0" when none is stored,
     * and posted as regId.
     */
    private String fcmToken;

    private String language;
    /**
     * "0" selects registerUrl; checkServerNo overwrites it with the server_no the portal returns,
     * and it keeps that value for later taps while this activity lives.
     */
    private String serverNoValue = "0";


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // With DEFAULT_VALUE 1 the layout has no school code field, so schoolCodeInput stays null
        // and each later use of it is behind the same check.
        if (ServerUrls.DEFAULT_VALUE == 1) {
            setContentView(R.layout.activity_register_2_eschool);
        } else {
            setContentView(R.layout.activity_register_eschool);
        }


        language = Locale.getDefault().getDisplayLanguage();

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        String networkTitle = getResources().getString(R.string.msg_network_title);
        String networkDetails = getResources().getString(R.string.msg_network_details);

        networkChecker = new ConnectionChecker(getApplicationContext());
        // Without a network only the alert is shown: no views are looked up and no listeners are
        // attached, so the form does nothing until the activity is opened again.
        if (!networkChecker.isNetworkAvailable()) {

            dialogHelper.showAlert(RegisterActivity2.this, networkTitle, networkDetails, Boolean.FALSE);

        } else {

            String homeTitle = getResources().getString(R.string.register_title);

            setTitle(homeTitle);

            ActionBar ab = getSupportActionBar();
            if (ab != null) {

                ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

                ab.setCustomView(R.layout.actionbar_custom_view_eschool);
                ab.setDisplayShowTitleEnabled(true);
                ab.setHomeButtonEnabled(true);


                ab.setDisplayHomeAsUpEnabled(true);

                TextView titleTextView = findViewById(R.id.textview_custom_view);

                titleTextView.setText(homeTitle);
            }


            setTitle("");

            if (ServerUrls.DEFAULT_VALUE == 0) {
                schoolCodeInput = findViewById(R.id.editTextSchoolCode);
            }
            usernameInput = findViewById(R.id.regUsername);
            passwordInput = findViewById(R.id.regPassword);
            emailInput = findViewById(R.id.regEmail);
            registerButton = findViewById(R.id.registerButton1);
            forgotPasswordButton = findViewById(R.id.ForgotPassword);


            forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
                    intent.putExtra("Register", "1");
                    intent.putExtra("SchoolButton", "0");
                    startActivity(intent);

                }
            });


            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (ServerUrls.DEFAULT_VALUE == 1) {
                        // A single space trims to an empty string further down, so this layout
                        // posts an empty schoolcode and always passes the school code check.
                        schoolCode = " ";
                    } else {
                        schoolCode = schoolCodeInput.getText().toString();
                    }
                    username = usernameInput.getText().toString();
                    password = passwordInput.getText().toString();
                    email = emailInput.getText().toString();


                    // All four values, including the password, are lowercased and then trimmed
                    // before they are checked and sent, so "  ABC " becomes "abc".
                    schoolCode = schoolCode.toLowerCase();
                    username = username.toLowerCase();
                    password = password.toLowerCase();
                    email = email.toLowerCase();


                    schoolCode = schoolCode.trim();
                    username = username.trim();
                    password = password.trim();
                    email = email.trim();

                    String loginMessageSchoolCode = getResources().getString(R.string.enter_school_code_remind);
                    String loginMessageUsername = getResources().getString(R.string.enter_username_remind);
                    String loginMessagePassword = getResources().getString(R.string.enter_password_remind);
                    String loginMessageEmail = getResources().getString(R.string.enter_email_remind);

                    String resultMessage = getResources().getString(R.string.reg_fail);
                    String resultTitle = getResources().getString(R.string.reg_token);
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    fcmToken = sharedPreferences.getString("MyFcmToken", "0");

                    // The first empty field decides the reminder; no reminder means all fields are filled
                    if (email.trim().length() != 0) {
                        loginMessageEmail = "";
                    }

                    // Each filled field passes on the reminder of the field after it. Example:
                    // school "abc", empty username, password "x", email "y": the email and
                    // password reminders become "", the username reminder stays, and the school
                    // code reminder takes it over, so the username reminder is shown.
                    if (password.trim().length() != 0) {
                        loginMessagePassword = loginMessageEmail;
                    }


                    if (username.trim().length() != 0) {
                        loginMessageUsername = loginMessagePassword;
                    }

                    // The build without a school code field (DEFAULT_VALUE 1) asks for none.
                    if (ServerUrls.DEFAULT_VALUE == 1 || schoolCode.trim().length() != 0) {
                        loginMessageSchoolCode = loginMessageUsername;
                    }

                    // Empty only when every check passed; checkServerNo then starts the
                    // two-request chain.
                    if (loginMessageSchoolCode.equals("")) {
                        checkServerNo();

                    } else {
                        dialogHelper.showAlert(RegisterActivity2.this, resultTitle, loginMessageSchoolCode, Boolean.FALSE);
                    }
                }


            });
        }
    }


    private void submitRegistration(final String language) {
        String url;
        if (serverNoValue.equals("0")) {
            url = registerUrl;
        } else {
            if (serverNoValue.equals("z")) {
                url = "https://" + Uri.encode(schoolCode) + ".portal.example/";
            } else {
                url = "https://ww" + serverNoValue + ".portal.example/";
            }
        }

        // The path is added only for the two built hosts, because registerUrl already contains it.
        if (!serverNoValue.equals("0")) {
            url += "app/parent_api/registeruser.php";
        }

        Log.d("eschool reg", "register url: " + url);



        Log.d("eschool reg", "register token id: " + fcmToken);


        progressDialog.setMessage("Loading ...");
        // showProgress and hideProgress check isShowing first, so checkServerNo and this method
        // can each show and hide the same dialog in turn without stacking it.
        showProgress();


        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    Log.d("eschool reg", "register Response: " + response.toString());

                    // The dialog is hidden before parsing, so it also closes when the reply is not
                    // valid JSON and the catch block runs.
                    hideProgress();

                    JSONObject jObj = new JSONObject(response);

                    // A missing "error" key, or any missing success field below, throws
                    // JSONException and ends in the generic "error!" alert.
                    boolean error = jObj.getBoolean("error");
                    String errorMsg = "error!";
                    String messageSchoolCode = getResources().getString(R.string.msg_noschool);

                    String messageUserCode = getResources().getString(R.string.msg_nouser);

                    String messageWrongPassword = getResources().getString(R.string.msg_wrongpassword);


                    String messageNetworkError = getResources().getString(R.string.msg_network);
                    String messageSuccess = getResources().getString(R.string.msg_reg_success);

                    String resultTitle = getResources().getString(R.string.register_title);

                    String schoolName, schoolNameEng, serverNo;

                    if (!error) {


                        String parentId = jObj.getString("parent_id");
                        String parentNo = jObj.getString("parent_no");
                        String layoutModeValue = jObj.getString("layout_mode");
                        schoolName = jObj.getString("school_name");
                        schoolNameEng = jObj.getString("school_name_eng");
                        serverNo = jObj.getString("server_no");


                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        if (ServerUrls.INITIAL_VALUE == 1) {
                            Toast.makeText(getApplicationContext(), parentId + schoolName + schoolNameEng + layoutModeValue, Toast.LENGTH_LONG).show();
                        }

                        String School1 = sharedPreferences.getString("School1", "0");
                        String School2 = sharedPreferences.getString("School2", "0");
                        String School3 = sharedPreferences.getString("School3", "0");
                        String School4 = sharedPreferences.getString("School4", "0");
                        String School5 = sharedPreferences.getString("School5", "0");


                        // The first slot that is empty ("0") or already holds this school code is
                        // used, so registering the same school again overwrites its slot. Example:
                        // with School1 "abc" and School2 "0", registering "xyz" fills slot 2, and
                        // registering "abc" again rewrites slot 1.
                        if (School1.equals("0") || School1.equals(schoolCode)) {

                            editor.putString("School1", schoolCode);
                            editor.putString("SchoolName1", schoolName);
                            editor.putString("SchoolNameEng1", schoolNameEng);
                            editor.putString("ParentId1", parentId);
                            editor.putString("ParentNo1", parentNo);
                            editor.putString("LayoutMode1", layoutModeValue);
                            editor.putString("ServerNo1", serverNo);

                            // commit writes the preferences synchronously, so the slot is saved
                            // before the success dialog appears.
                            editor.commit();
                        } else if (School2.equals("0") || School2.equals(schoolCode)) {

                            editor.putString("School2", schoolCode);
                            editor.putString("SchoolName2", schoolName);
                            editor.putString("SchoolNameEng2", schoolNameEng);
                            editor.putString("ParentId2", parentId);
                            editor.putString("ParentNo2", parentNo);
                            editor.putString("LayoutMode2", layoutModeValue);
                            editor.putString("ServerNo2", serverNo);

                            editor.commit();
                        } else if (School3.equals("0") || School3.equals(schoolCode)) {

                            editor.putString("School3", schoolCode);
                            editor.putString("SchoolName3", schoolName);
                            editor.putString("SchoolNameEng3", schoolNameEng);
                            editor.putString("ParentId3", parentId);
                            editor.putString("ParentNo3", parentNo);
                            editor.putString("LayoutMode3", layoutModeValue);
                            editor.putString("ServerNo3", serverNo);

                            editor.commit();
                        } else if (School4.equals("0") || School4.equals(schoolCode)) {

                            editor.putString("School4", schoolCode);
                            editor.putString("SchoolName4", schoolName);
                            editor.putString("SchoolNameEng4", schoolNameEng);
                            editor.putString("ParentId4", parentId);
                            editor.putString("ParentNo4", parentNo);
                            editor.putString("LayoutMode4", layoutModeValue);
                            editor.putString("ServerNo4", serverNo);

                            editor.commit();
                        } else if (School5.equals("0") || School5.equals(schoolCode)) {

                            editor.putString("School5", schoolCode);
                            editor.putString("SchoolName5", schoolName);
                            editor.putString("SchoolNameEng5", schoolNameEng);
                            editor.putString("ParentId5", parentId);
                            editor.putString("ParentNo5", parentNo);
                            editor.putString("LayoutMode5", layoutModeValue);
                            editor.putString("ServerNo5", serverNo);
                            editor.commit();
                        } else {
                            // All five slots hold other schools: nothing is saved, so this is no success.
                            error = true;
                        }

                    } else {
                        errorMsg = jObj.getString("error_msg");

                    }

                    // error may have been set by the slot check; errorMsg is then still "error!",
                    // and the generic message is shown.
                    if (!error) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity2.this);

                        builder.setMessage(messageSuccess)
                                .setCancelable(false)
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        // The dialog is not cancelable, so after a success the
                                        // user leaves the screen through this button.
                                        finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();


                    } else {

                        String errorMessage = "error!";
                        // Server codes are compared after trimming; any code not listed here shows
                        // the literal "error!" text.
                        if (errorMsg.trim().equals("noschool")) {
                            errorMessage = messageSchoolCode;
                        } else if (errorMsg.trim().equals("nouser")) {
                            errorMessage = messageUserCode;
                        } else if (errorMsg.trim().equals("wrongpassword")) {
                            errorMessage = messageWrongPassword;
                        } else if (errorMsg.trim().equals("networkerror")) {
                            errorMessage = messageNetworkError;
                        }
                        dialogHelper.showAlert(RegisterActivity2.this, resultTitle, errorMessage, Boolean.FALSE);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    dialogHelper.showAlert(RegisterActivity2.this, getResources().getString(R.string.register_title), "error!", Boolean.FALSE);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley failures such as timeouts or non-2xx statuses end here, and the reply
                // body is not parsed.
                error.printStackTrace();
                showNetworkError();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url
                Map<String, String> params = new HashMap<String, String>();
                // Values come from the fields at send time; server_no changes only the URL, not
                // these parameters.
                params.put("cmd", "reg");
                params.put("regId", fcmToken);
                params.put("schoolcode", schoolCode);
                params.put("username", username);
                params.put("password", password);
                params.put("email", email);


                return params;
            }

        };

        // Adding request to request queue
        RequestQueues.get(this).add(strReq);
    }


    /**
     * First step of the chain: asks the central host which server holds the school code, stores
     * the answer in serverNoValue, and only then calls submitRegistration.
     */
    private void checkServerNo() {


        progressDialog.setMessage("Loading ...");
        showProgress();


        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.portal.example/app/parent_api/check_server_no.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {

                    Log.d("eschool reg", "register Response: " + response.toString());

                    hideProgress();

                    JSONObject jObj = new JSONObject(response);

                    boolean error = jObj.getBoolean("error");
                    String errorMsg = "error!";
                    String messageSchoolCode = getResources().getString(R.string.msg_noschool);


                    if (!error) {


                        // Set before submitRegistration runs, because that method builds its URL
                        // from this field.
                        serverNoValue = jObj.getString("server_no");

                        Log.d("eschool reg", "server no: " + serverNoValue);

                        submitRegistration(language);


                    } else {
                        errorMsg = jObj.getString("error_msg");

                    }

                    if (error) {


                        String resultTitle = getResources().getString(R.string.register_title);

                        String errorMessage = "error!";
                        // Only "noschool" has a localized message here; any other code shows
                        // "error!".
                        if (errorMsg.trim().equals("noschool")) {
                            errorMessage = messageSchoolCode;
                        }
                        dialogHelper.showAlert(RegisterActivity2.this, resultTitle, errorMessage, Boolean.FALSE);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    dialogHelper.showAlert(RegisterActivity2.this, getResources().getString(R.string.register_title), "error!", Boolean.FALSE);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                showNetworkError();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the school code is sent, and it is empty when DEFAULT_VALUE is 1.
                params.put("schoolcode", schoolCode);

                return params;
            }

        };

        // Adding request to request queue
        RequestQueues.get(this).add(strReq);
    }


    /**
     * Called by both requests' error listeners; it hides the progress dialog first so it is not
     * left behind the alert.
     */
    private void showNetworkError() {
        hideProgress();
        dialogHelper.showAlert(RegisterActivity2.this, getResources().getString(R.string.register_title),
                getResources().getString(R.string.msg_network), Boolean.FALSE);
    }


    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }


    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case (android.R.id.home):
                // The up arrow acts like the system back press; returning true reports every item
                // as handled, even ones not matched here.
                super.onBackPressed();


                break;
            default:
                break;
        }
        return true;
    }
}
