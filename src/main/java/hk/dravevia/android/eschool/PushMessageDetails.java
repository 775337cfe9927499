/*
 * Displays the text of a push notification passed as the "PushMessage" extra and refreshes it
 * whenever the activity is resumed. onNewIntent stores each new intent with setIntent, so
 * onResume, which runs after onCreate and after every onNewIntent, reads the latest extras. An
 * intent without the extra keeps whatever message was shown before.
 */
package hk.dravevia.android.eschool;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

public class PushMessageDetails extends BaseActivity {

    TextView messageView;
    String message = "No New Message.";




    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            message = extras.getString("PushMessage", message);
        }

        messageView = findViewById(R.id.textViewLoginTiltle);
        messageView.setText(message);

        Toast.makeText(getApplicationContext(), "Create Message: " + message, Toast.LENGTH_LONG).show();

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent() in onResume would still return the intent that first created
        // the activity.
        setIntent(intent);
    }


    @Override
    public void onResume() {
        super.onResume();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            message = extras.getString("PushMessage", message);
        }

        messageView = findViewById(R.id.textViewLoginTiltle);
        messageView.setText(message);

        Toast.makeText(getApplicationContext(), "Resume Message: " + message, Toast.LENGTH_LONG).show();
    }
}
