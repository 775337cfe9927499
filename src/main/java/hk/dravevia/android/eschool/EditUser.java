/*
 * Lets a parent change the login email and password for one school account. onCreate reads the
 * school button and code from the intent, then reads the parent ids and server number stored for
 * that button in shared preferences. It builds the server base URL and at once posts a username
 * check, which fills in the email field. The submit button checks the fields and posts an edit
 * command. Both requests go through the shared Volley queue and share one non-cancelable progress
 * dialog. That dialog is shown before each send and dismissed in every response path.
 */
package hk.dravevia.android.eschool;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import app.chat.LocaleUtil;
import base.BaseActivity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUser extends BaseActivity {
	private static final String TAG = RegisterActivity2.class.getSimpleName();
	private String schoolButton;
	private String schoolCode;
	private String parentId;
	private String parentNo;
	private String serverNo;
	
	private ServerUrlBuilder urlBuilder;
	private String baseUrl;
	
	private String titleText;
	private String invalidEmailMessage, mismatchMessage, passwordHint;
	private String loginUsername, loginEmail;
	private boolean verified = false;
	private boolean rememberPassword = false;
	private boolean usernameChecked = false;
	private boolean submitting = false;
	/**
	 * Fallback for preference lookups when no id was saved for this school button, so the requests
	 * send "0" rather than null.
	 */
	private String defaultId = "0";

	private Button submitButton;
	private EditText emailField, passwordField, confirmPasswordField;
	String emptyFieldMessage;

	private ProgressDialog progressDialog;

	private SharedPreferences preferences;
	
	/**
	 * Language code sent with the edit request. onCreate switches it to "eng" when LocaleUtil
	 * reports an English locale.
	 */
	String language = "chi";
	
	/**
	 * Posts the school code and parent ids to the school's check-username endpoint. On success it
	 * stores the remember-password flag, login name and email, and writes the email into the field
	 * so the user edits the current address. On error it toasts the server's error_msg. It needs
	 * progressDialog, baseUrl and emailField to be set, which is why onCreate calls it only after
	 * its setup.
	 */
	private void checkUsername() {
		String mCheckUsernameURL = baseUrl + schoolCode + "/parent_api/check_login_username.php";
		
		progressDialog.setMessage("Loading ...");
    	showProgress();
		
    	StringRequest strReq = new StringRequest(Request.Method.POST, mCheckUsernameURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	handleResponse(response);
            }

			public void handleResponse(String response) {
				JSONObject j;
				try {
					// The response carries the password, so its body is not logged
					Log.d("eschool reg", "username Response received");
					// Dismissed before parsing, so a malformed body that throws JSONException
					// still leaves no dialog on screen.
					dismissProgress();
					
					j = new JSONObject(response);
					boolean error = j.getBoolean("error");
					if (!error) {
						rememberPassword = j.getBoolean("remember_password");
						loginUsername = j.getString("login_username");
						loginEmail = j.getString("login_email");
						String password = j.getString("password");
						emailField.setText(loginEmail);
						Log.d("eschool reg", "check username: " + loginUsername + "  email:" + loginEmail);
					} else {
						String errorMsg = j.getString("error_msg");
						Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
					}					
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {	
            	error.printStackTrace();
            	dismissProgress();
            }
        }) { // Get "params"
            @Override
            protected Map getParams() {
                Map  params = new HashMap();
                params.put("schoolcode", schoolCode);
                params.put("parent_id", parentId);
                params.put("parent_no", parentNo);
                return params;
            }
        };

        RequestQueues.get(this).add(strReq);
 
		
	}
	
	/**
	 * Sends the edit command with both passwords, the email and the language to the parent command
	 * path. The URL uses the schoolCode field, while the posted schoolcode comes from the
	 * parameter; the single caller passes the same field for both. Success and failure both toast
	 * the server's error_msg, and the form stays open.
	 */
	private void editUser(final String cmd, final String password, final String passwordConfirm, final String email, final String lang,
                          final String schoolCode, final String parentId, final String parentNo) {
		String mEditUserURL = baseUrl + this.schoolCode + ServerUrls.PARENT_COMMAND_PATH;
		
		progressDialog.setMessage("Logging in ...");
    	showProgress();
    	
    	StringRequest strReq = new StringRequest(Request.Method.POST, mEditUserURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

			public void handleResponse(String response) {
				Log.d(TAG, "Login Response: " + response
						.toString());
				dismissProgress();
				
				JSONObject j;
				try {
					j = new JSONObject(response);
					boolean error = j.getBoolean("error");
					if (!error) {
						Log.d(TAG, "edit ok! ");
						String error_msg = j.getString("error_msg");
						Toast.makeText(getApplicationContext(),
								error_msg, Toast.LENGTH_LONG)
								.show();
						
					} else {
						String error_msg = j.getString("error_msg");
						Toast.makeText(getApplicationContext(),
								error_msg, Toast.LENGTH_LONG)
								.show();
					}					
				} catch (JSONException e1) {
					e1.printStackTrace();
					// A body that is not valid JSON gets a generic error toast instead.
					Toast.makeText(getApplicationContext(), R.string.error_title, Toast.LENGTH_LONG).show();
				}
			}
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {	
            	Log.e(TAG, "Login Error: " + error.getMessage());
            	dismissProgress();
                }
        }) { // Get "params"
            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("cmd", cmd);
                params.put("password", password);
                params.put("password_confirm", passwordConfirm);
                params.put("email", email);
                params.put("lang", lang);
                params.put("schoolcode", schoolCode);
                params.put("parent_id", parentId);
                params.put("parent_no", parentNo);
                return params;
            }
        };

        RequestQueues.get(this).add(strReq);        
	}
	
	/**
	 * Both helpers check isShowing, so repeated calls from either request's callbacks do no harm.
	 */
	private void dismissProgress() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void showProgress() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();		
		if (extras != null) {
			schoolButton = extras.getString("SchoolButton");
			schoolCode = extras.getString("SchoolCode");
		} 		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Preference keys carry the school button as a suffix. For example, button "2" reads
		// "ParentId2", so each school slot keeps its own ids.
		String sParentId 	= "ParentId".concat(schoolButton);
		String sParentNo 	= "ParentNo".concat(schoolButton);
		String sServerNo	= "ServerNo".concat(schoolButton);

		parentId 	= preferences.getString(sParentId, defaultId);
		parentNo 	= preferences.getString(sParentNo, defaultId);
		serverNo 	= preferences.getString(sServerNo, defaultId);

		urlBuilder = new ServerUrlBuilder(this);
		// Must run after serverNo is read, because the base URL depends on both the school code
		// and the server number.
		baseUrl = urlBuilder.buildServerUrl(schoolCode, serverNo);
		
		invalidEmailMessage = getResources().getString(R.string.dialog_email_invalid_msg);
		titleText = getResources().getString(R.string.title_edit_user);
		mismatchMessage = getResources().getString(R.string.dialog_password_mismatch_msg);

		setTitle(titleText);
		if (LocaleUtil.isEnglish(getApplicationContext())) {
			language = "eng";
		}		
    	ActionBar actionBar = this.getSupportActionBar();
    	if (actionBar != null) {
        	actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);        	    
        	actionBar.setCustomView(R.layout.custom_appbar);
        	actionBar.setDisplayShowTitleEnabled(true);
        	actionBar.setHomeButtonEnabled(true);
        	actionBar.setDisplayHomeAsUpEnabled(true);
            TextView mTitle = findViewById(R.id.actionbar_title);
            mTitle.setText(titleText);
        }
		// Clears the activity title after the custom action bar view has already received
		// titleText.
		setTitle("");
		setContentView(R.layout.edit_user);
		
		this.emailField = findViewById(R.id.edit_email_field);
		this.passwordField = findViewById(R.id.password_field);
		this.confirmPasswordField = findViewById(R.id.confirm_password_field);
		this.submitButton = findViewById(R.id.submit_reg_button);
		emptyFieldMessage = getResources().getString(
				R.string.dialog_field_empty_msg);
		passwordHint = getResources().getString(R.string.hint_password);

		// Created before checkUsername, which shows it straight away. setCancelable(false) stops
		// the user from dismissing it while a request is pending.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		
		checkUsername();
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String emailAddress = emailField.getText().toString().trim();
				String password = passwordField.getText().toString().trim();
				String confirmPassword = confirmPasswordField.getText().toString().trim();

				// An empty message means no problem was found. Any non-empty message is toasted
				// and nothing is sent.
				String message = "";

				Boolean emailValid = false;
				Boolean passwordmatch = false;
				// An empty email is not rejected here; it only fails later if a password is
				// entered.
				if (emailAddress.trim().length() == 0) {
					message = "";
				} else if (ForgotPasswordActivity.isValidEmail(emailAddress)) {
					emailValid = true;
					message = "";
				} else if (emailAddress.matches("[a-zA-Z0-9._-]+@[a-z0-9]+\\.+[a-z0-9]+\\.+[a-z0-9]+")) {
					emailValid = true;
					message = "";
				} else {
					message = invalidEmailMessage;
				}
				if ( message.equals("")) {					
					// An empty password means only the email is to change, so no mismatch check
					// runs.
					if (!password.isEmpty())
					{
						if (password.equals(confirmPassword)) {
							passwordmatch = true;
							// A matching password with a blank email is refused with the
							// invalid-email message.
							if (emailAddress.trim().length() == 0) {
								message = invalidEmailMessage;
							}
						} else {
							message = mismatchMessage;
						}
					} else {
						message = "";
					}
				}

				if (!message.equals("")) {
					Toast.makeText(getApplicationContext(),
							message, Toast.LENGTH_LONG).show();
				} else {
					// A request goes out only if something valid was entered. For example, a blank
					// email and a blank password leave both flags false and the message empty, so
					// the click does nothing.
					if (emailValid || passwordmatch) {
						editUser("edituser", password, confirmPassword, emailAddress, language, schoolCode, parentId, parentNo); 
					} 
				}
			}				
		});		

	}

	// Allow up icon work
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow finishes the activity; other items return false for default handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return false;
	}
}
