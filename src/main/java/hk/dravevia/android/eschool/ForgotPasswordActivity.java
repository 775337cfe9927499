/*
 * Asks the server to email a password reminder for a parent account. onCreate reads the school
 * button, school code and a Register flag from the intent, and loads the per-school parent ids and
 * server number from shared preferences. It hides the school code field unless the flag is "1".
 * The submit click picks the school code, checks the email and calls requestPassword. That method
 * posts to the school's parent command path through the shared Volley queue and closes the screen
 * on success. EditUser also uses isValidEmail.
 */
package hk.dravevia.android.eschool;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import base.BaseActivity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity {
	private static final String TAG = "ForgotPasswordActivity";
	private EditText schoolCodeField, emailField;
	private Button submitButton;
	private ProgressDialog progressDialog;
	private String invalidEmailMessage, missingSchoolMessage, passwordSentMessage, language;
	private SharedPreferences preferences;
	private String schoolButton,schoolCode,parentId,parentNo,serverNo,uid,registerFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			schoolButton = extras.getString("SchoolButton");
			schoolCode 		= extras.getString("SchoolCode");
			// Defaults to "0", meaning the school code comes from the intent; "1" means the user
			// types it in.
			registerFlag =  extras.getString("Register","0");
		} 

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Keys carry the school button as a suffix, so button "3" reads "ParentId3". Missing
		// entries fall back to "0".
		String sParentId 	= "ParentId".concat(schoolButton);
		String sParentNo 	= "ParentNo".concat(schoolButton);
		String sServerNo	= "ServerNo".concat(schoolButton);
		
		setTitle("");
		String defaultId = "0";
		parentId = preferences.getString(sParentId, defaultId);
		parentNo = preferences.getString(sParentNo, defaultId);
		serverNo = preferences.getString(sServerNo, defaultId);
		// Always empty here, but still posted as uid.
		uid = "";
		
		LanguageHelper languageHelper = new LanguageHelper(this);
		language = languageHelper.getLanguageCode();
		
    	ActionBar actionBar = this.getSupportActionBar();
    	
    	// Setup the Up button
    	if(actionBar != null) {   
    		actionBar.setDisplayHomeAsUpEnabled(true);
    	}
    	
		missingSchoolMessage 	= getResources().getString(R.string.dialog_school_missing_msg);
		invalidEmailMessage 	= getResources().getString(R.string.dialog_email_invalid_msg);
		passwordSentMessage 	= getResources().getString(R.string.toast_password_sent);
		
		emailField = findViewById(R.id.email_field);
		schoolCodeField = findViewById(R.id.school_code_field);
		submitButton = findViewById(R.id.submit_reg_button);
		if (registerFlag.equals("0")) {
			schoolCodeField.setVisibility(View.GONE);
		}
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					// In register mode the typed code is trimmed and lowercased, so " ABC "
					// becomes "abc" and replaces the intent value.
					if (registerFlag.equals("1")) {
						schoolCode = schoolCodeField.getText().toString().trim().toLowerCase();
					}
					String emailAddress = emailField.getText().toString().trim().toLowerCase();

					// The school code is checked first, so when both fields are bad only the
					// missing-school message shows.
					if (!(schoolCode.isEmpty())) {
						if (!(emailAddress.isEmpty()) && isValidEmail(emailAddress)) {
							requestPassword("password", emailAddress, schoolCode,
									parentId, parentNo, uid, language);
						} else {
							Toast.makeText(getApplicationContext(),
									invalidEmailMessage, Toast.LENGTH_LONG).show();
						}
					
				} else {					
					Toast.makeText(getApplicationContext(),
							missingSchoolMessage, Toast.LENGTH_LONG).show();
				}
			}				
		});
	}
	
	/**
	 * Builds the server URL from the given school code and the stored serverNo, so a code typed in
	 * register mode also selects the server. When error is false it toasts the sent message and
	 * finishes. Otherwise it toasts the server's error_msg and stays open for another try.
	 */
	private void requestPassword(final String cmd, final String email, final String schoolCode,
			final String parentId, final String parentNo, final String uid, final String lang) {
		
		String serverUrl = new ServerUrlBuilder(
				this).buildServerUrl(schoolCode, serverNo);
		
		String mEmailURL = serverUrl + schoolCode
				+ ServerUrls.PARENT_COMMAND_PATH;
		
		Log.d(TAG, "url: " + mEmailURL);

		progressDialog.setMessage("Loading ...");

		showProgress();
		
		StringRequest strReq = new StringRequest(Request.Method.POST, mEmailURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	handleResponse(response);
            }

			public void handleResponse(String response) {
				JSONObject j;
				try {
					Log.d("eschool reg", "username Response: " + response
							.toString());
					// Dismissed before parsing. The catch dismisses again, which the isShowing
					// check makes harmless.
					dismissProgress();
					
					j = new JSONObject(response);
					boolean error = j.getBoolean("error");
					if (!error) {
						Log.d("eschool reg", "check username: password no error");
						Toast.makeText(getApplicationContext(),
								passwordSentMessage, Toast.LENGTH_LONG)
								.show();

					   	finish();
					} else {
						String statusMsg = j.getString("error_msg");
						Log.e(TAG, "password Error: " + statusMsg);

						Toast toast = Toast.makeText(getApplicationContext(),
								statusMsg, Toast.LENGTH_LONG);
						toast.show();
					}					
				} catch (JSONException e1) {
					e1.printStackTrace();
					dismissProgress();
					Toast.makeText(getApplicationContext(), R.string.error_title, Toast.LENGTH_LONG).show();
				}
			}
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {	
            	// A network failure only hides the dialog; the user sees no message.
            	error.printStackTrace();
            	dismissProgress();
            }
        }) { // Get "params"
            @Override
            protected Map getParams() {
                Map<String, String> params = new HashMap<String, String>();	             
			                     
                params.put("cmd", cmd);
                params.put("email", email);
                // This endpoint takes the key school_code, unlike schoolcode in EditUser's
                // requests.
                params.put("school_code", schoolCode);
                params.put("parent_id", parentId);
                params.put("parent_no", parentNo);
                params.put("uid", uid);
                params.put("lang", lang);
                return params;
            }
        };

        RequestQueues.get(this).add(strReq);        
	}

	/**
	 * Guarded by isShowing, so the success, parse-failure and network-failure paths can each call
	 * it without checking state first.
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

	/**
	 * Null or empty input returns false before the platform email pattern is applied. It is static
	 * so EditUser can reuse it.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	// Allow up icon work
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen; other items fall through to false.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return false;
	}
}
