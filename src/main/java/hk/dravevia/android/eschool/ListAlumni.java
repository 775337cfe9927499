/*
 * Presents three alumni links, each starting a different activity with no extras. onCreate sets up
 * a custom title bar whose back and home buttons both finish this screen.
 */
package hk.dravevia.android.eschool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import base.BaseActivity;

public class ListAlumni extends BaseActivity{

	/**
	 * These handlers pick the target by class rather than passing an index as the about-us list
	 * does. The View argument is unused.
	 */
	public void alumnilink1(View view) {
		Intent newIntent = new Intent(getApplicationContext(), Alumni.class);
		startActivity(newIntent);
	}
	
	public void alumnilink2(View view) {
		Intent newIntent = new Intent(getApplicationContext(), Alumni2.class);
		startActivity(newIntent);
	}
	
	public void alumnilink3(View view) {
		Intent newIntent = new Intent(getApplicationContext(), Alumni3.class);
		startActivity(newIntent);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, and mytitle2 is applied only
        // after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.alumni1);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle2);
        TextView tt = findViewById(R.id.title_text);
        if ( tt != null){
        	tt.setText(R.string.appalumni_title);
        }
        ImageButton btnGoBack = findViewById(R.id.back_button);
        btnGoBack.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        			finish();
        	}
        });
        // Home behaves like back here: finishing removes only this screen.
        ImageButton btnHome = findViewById(R.id.home_button);
        btnHome.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        			finish();
        	}
        });
	}
}
