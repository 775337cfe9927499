/*
 * Fetches the current Firebase instance ID token on a background worker, clears the
 * "REG_NOT_COMPLETE" flag and compares the token with the one kept under "MyToken" in default
 * shared preferences. onHandleIntent passes the token to storeToken. storeToken saves a first
 * token without sending it, ignores an unchanged one, and on a change saves it and calls
 * sendTokenRegistration for each configured school slot. Each send posts through a Volley queue,
 * and any failure calls restorePreviousToken, which writes the shared field previousToken back.
 * previousToken must be set before the sends are queued, since their callbacks read it later.
 */
package hk.dravevia.android.eschool;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshIntentService extends IntentService {

    public RefreshIntentService() {
        // Passes the worker thread name; IntentService handles queued intents one at a time on
        // that thread.
        super("eSchool");
    }

    /** The token stored before the one being sent, put back when a send fails. */
    private String previousToken;

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {

            String token = FirebaseInstanceId.getInstance().getToken();
            Log.i("eSchool", "GCM Registration Token: " + token);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The flag is cleared as soon as a token is obtained, before storing or sending, and a
            // failed send does not set it again.
            editor.putBoolean("REG_NOT_COMPLETE", false);
            editor.commit();
            storeToken(token);



        } catch (Exception e) {
            // Any exception from fetching or storing the token is only logged, and nothing here
            // schedules another attempt.
            Log.d("eSchool", "Failed to complete token refresh", e);

        }

    }

    private void storeToken(String token) {

        Context context = getApplicationContext();

        Log.d("eSchool", "Device registered: received regId = " + token);
        Log.d("NAME", MainActivity.nameKey );

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // "0" is the default and means no token has been stored yet.
        String pre_token = sharedPreferences.getString("MyToken", "0");

        // On the first token it is only saved; no server is told, because the sends happen only in
        // the replace branch below.
        if(pre_token.equals("0")) {
            Log.d("eSchool", "New device stored regId = " + token);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("MyToken", token);
            editor.commit();
        }
        else {
            // An identical token means the servers already have it, so nothing is written or sent.
            if(pre_token.equals(token)) {
                Log.d("eSchool", "same token no action, regId = " + token);
            }
            else {
                Log.d("eSchool", "Replace token! new regId = " + token + " old token:" + pre_token);

                // The new token is saved before sending. If a send fails, the previous token is put
                // back, so the next refresh sees a changed token and sends it again.
                previousToken = pre_token;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("MyToken", token);
                editor.commit();
                //send token to server
                String school1 = sharedPreferences.getString("School1","0");
                String school2 = sharedPreferences.getString("School2","0");
                String school3 = sharedPreferences.getString("School3","0");
                String school4 = sharedPreferences.getString("School4","0");
                String school5 = sharedPreferences.getString("School5","0");
                String parentid1 = sharedPreferences.getString("ParentId1","0");
                String parentid2 = sharedPreferences.getString("ParentId2","0");
                String parentid3 = sharedPreferences.getString("ParentId3","0");
                String parentid4 = sharedPreferences.getString("ParentId4","0");
                String parentid5 = sharedPreferences.getString("ParentId5","0");
                String parentno1 = sharedPreferences.getString("ParentNo1","0");
                String parentno2 = sharedPreferences.getString("ParentNo2","0");
                String parentno3 = sharedPreferences.getString("ParentNo3","0");
                String parentno4 = sharedPreferences.getString("ParentNo4","0");
                String parentno5 = sharedPreferences.getString("ParentNo5","0");
                String serverno1 = sharedPreferences.getString("ServerNo1","0");
                String serverno2 = sharedPreferences.getString("ServerNo2","0");
                String serverno3 = sharedPreferences.getString("ServerNo3","0");
                String serverno4 = sharedPreferences.getString("ServerNo4","0");
                String serverno5 = sharedPreferences.getString("ServerNo5","0");

                // Slot n is sent only when SchoolN is set. Its ParentId, ParentNo and ServerNo go
                // as read, "0" if missing. For example, with only School1 and School3 set, two
                // requests are queued, both carrying the same new token.
                if(!school1.equals("0")) sendTokenRegistration(token, school1,parentid1,parentno1,serverno1);
                if(!school2.equals("0")) sendTokenRegistration(token, school2,parentid2,parentno2,serverno2);
                if(!school3.equals("0")) sendTokenRegistration(token, school3,parentid3,parentno3,serverno3);
                if(!school4.equals("0")) sendTokenRegistration(token, school4,parentid4,parentno4,serverno4);
                if(!school5.equals("0")) sendTokenRegistration(token, school5,parentid5,parentno5,serverno5);

            }

        }

    }

    private void sendTokenRegistration(final String mykey, final String schoolcode, final String parent_id, final String parent_no, final String serverno) {
        String url_Server = "https://www.parentapp.example/";
        if(!serverno.equals("0")) {
            if(serverno.equals("z")) url_Server="https://" + schoolcode + ".parentapp.example/";
            else url_Server="https://ww" + serverno + ".parentapp.example/";
        }
        String url = "";
        // The "0" branch builds the same address as the default host plus the path, so both
        // branches reach the same endpoint for "0".
        if(!serverno.equals("0")) {
            url = url_Server + "eschool/parent_api/tokenregister.php";
        }
        else {
            url = "https://www.parentapp.example/eschool/parent_api/tokenregister.php";
        }
        Log.i("eSchool", "Main register token: " + mykey);
        Log.i("eSchool", "Main register token url: " + url);
        Log.i("eSchool", "refresh intent try send token to: " + schoolcode + "*" + parent_id + "*" + parent_no);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    // A body that is not JSON, or lacks the "error" key, throws JSONException,
                    // which counts as a failed send.
                    JSONObject jObj = new JSONObject(response);
                    // When "error" is false nothing more is done, so the new token stays saved.
                    boolean error = jObj.getBoolean("error");
                    // Check for error node in json
                    if (error) {
                        // Error in token registration. Get the error message
                        restorePreviousToken();
                        // If "error_msg" is missing, getString throws and the catch below restores
                        // the token again, writing the same value.
                        String errorMsg = jObj.getString("error_msg");
                        Log.i("eSchool","Token Reg error: " + errorMsg);
                    }
                } catch (JSONException e) {
                    restorePreviousToken();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failures and HTTP error statuses from Volley land here and count as a
                // failed send.
                restorePreviousToken();
                error.printStackTrace();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // The server number is not posted; it only chose the host in the URL above.
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", mykey);
                params.put("school_code", schoolcode);
                params.put("parent_id", parent_id);
                params.put("parent_no", parent_no);

                return params;
            }

        };

        // Adding request to request queue
        RequestQueues.get(this).add(strReq);

    }

    /**
     * One failure among several schools reverts the stored token even if the other sends
     * succeeded. The next refresh with the same new token then sees it differ and sends to every
     * configured school again.
     */
    private void restorePreviousToken() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putString("MyToken", previousToken).commit();
    }
}
