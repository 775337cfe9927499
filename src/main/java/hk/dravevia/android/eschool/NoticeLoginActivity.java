/*
 * Asks the school server for the account's password as soon as the screen is created, and checks
 * the parent's entry against it when the button is tapped. The fetch and the button don't wait for
 * each other: until the reply arrives, password is null and every non-empty entry is refused as
 * wrong. If the reply sets remember_password, the screen moves on without any tap.
 */
package hk.dravevia.android.eschool;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import base.BaseActivity;

/**
 * The login in front of the notices, for schools that don't log in automatically. It reads the
 * account's login as EditUser does; a remembered password goes straight on, else the parent types
 * it. Going on opens NoticeTabActivity with the extras this screen was given.
 */
public class NoticeLoginActivity extends BaseActivity {

	/**
	 * Set only by a successful reply; it stays null after an error reply, bad JSON or a network
	 * failure, and then no typed text can match it.
	 */
	private String password;
	private EditText passwordField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_login);
		setTitle(getIntent().getStringExtra("PageTitle"));

		String schoolButton = getIntent().getStringExtra("SchoolButton");
		final String schoolCode = getIntent().getStringExtra("SchoolCode");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Account values are stored per home-screen slot under their name plus the SchoolButton
		// number; a missing value reads as "0".
		final String parentId = preferences.getString("ParentId".concat(schoolButton), "0");
		final String parentNo = preferences.getString("ParentNo".concat(schoolButton), "0");
		String serverNo = preferences.getString("ServerNo".concat(schoolButton), "0");
		// The host comes from the school's server number, and the school code and script path
		// follow it.
		String url = new ServerUrlBuilder(this).buildServerUrl(schoolCode, serverNo) + schoolCode + "/parent_api/check_login_username.php";

		passwordField = findViewById(R.id.login_password);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String typed = passwordField.getText().toString().trim();
				// The trimmed text is checked for emptiness first, so an entry of spaces only gets
				// the reminder and not the wrong-password message.
				if (typed.isEmpty()) {
					Toast.makeText(getApplicationContext(), R.string.enter_password_remind, Toast.LENGTH_LONG).show();
				} else if (typed.equals(password)) {
					openNotices();
				} else {
					Toast.makeText(getApplicationContext(), R.string.msg_wrongpassword, Toast.LENGTH_LONG).show();
				}
			}
		});

		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject j = new JSONObject(response);
					// An error reply is only logged and leaves password null.
					if (!j.getBoolean("error")) {
						password = j.getString("password");
						if (j.getBoolean("remember_password")) {
							openNotices();
						}
					} else {
						Log.d("eschool", "login error: " + j.getString("error_msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Sent as POST form fields that identify the account by school code, parent id and
				// parent number.
				Map<String, String> params = new HashMap<String, String>();
				params.put("schoolcode", schoolCode);
				params.put("parent_id", parentId);
				params.put("parent_no", parentNo);
				return params;
			}
		};
		// Volley delivers the reply on the main thread, so the listener can open the next screen
		// directly.
		RequestQueues.get(this).add(request);
	}

	private void openNotices() {
		// Every extra this screen received is passed on, so NoticeTabActivity sees the same
		// PageTitle, SchoolButton and SchoolCode; finishing drops the login from the back stack.
		Intent intent = new Intent(this, NoticeTabActivity.class);
		intent.putExtras(getIntent());
		startActivity(intent);
		finish();
	}
}
