/*
 * Shows a menu of seven entries, each opening AboutUs with a zero-based "ListItemNo" extra that
 * selects which item to display. onCreate builds the screen with a custom title bar, and its back
 * and home buttons both close this activity.
 */
package hk.dravevia.android.eschool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import base.BaseActivity;

public class ListAboutUs2 extends BaseActivity{
	
	/**
	 * Holds the last index sent. Each handler overwrites it before building the intent, so an
	 * earlier value never reaches AboutUs.
	 */
	private int itemNo = 0;
	
	/**
	 * about1 through about7 differ only in the index they send: aboutN sends N−1, so about3 puts 2
	 * under "ListItemNo". The View argument is not read.
	 */
	public void about1(View view) {
		itemNo = 0;
		Intent newIntent = new Intent(getApplicationContext(), AboutUs.class);
		newIntent.putExtra("ListItemNo", itemNo);
		startActivity(newIntent);
	}
	
	public void about2(View view) {
		itemNo = 1;
		Intent newIntent = new Intent(getApplicationContext(), AboutUs.class);
		newIntent.putExtra("ListItemNo", itemNo);
		startActivity(newIntent);
	}
	
	public void about3(View view) {
		itemNo = 2;
		Intent newIntent = new Intent(getApplicationContext(), AboutUs.class);
		newIntent.putExtra("ListItemNo", itemNo);
		startActivity(newIntent);
	}
	
	public void about4(View view) {
		itemNo = 3;
		Intent newIntent = new Intent(getApplicationContext(), AboutUs.class);
		newIntent.putExtra("ListItemNo", itemNo);
		startActivity(newIntent);
	}
	
	public void about5(View view) {
		itemNo = 4;
		Intent newIntent = new Intent(getApplicationContext(), AboutUs.class);
		newIntent.putExtra("ListItemNo", itemNo);
		startActivity(newIntent);
	}
	
	public void about6(View view) {
		itemNo = 5;
		Intent newIntent = new Intent(getApplicationContext(), AboutUs.class);
		newIntent.putExtra("ListItemNo", itemNo);
		startActivity(newIntent);
	}
	
	public void about7(View view) {
		itemNo = 6;
		Intent newIntent = new Intent(getApplicationContext(), AboutUs.class);
		newIntent.putExtra("ListItemNo", itemNo);
		startActivity(newIntent);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView. The title layout is
        // installed with setFeatureInt only after the content view exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.aboutus2);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle);
        TextView tt = findViewById(R.id.title_text);
        // Guards against the title layout lacking a title_text view; in that case the title text
        // simply stays unset.
        if ( tt != null){
        	tt.setText(R.string.app_title11);
        }
        ImageButton btnGoBack = findViewById(R.id.back_button);
        // Both buttons just call finish, which returns to whichever activity started this one, so
        // home gives no deeper jump than back.
        btnGoBack.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        			finish();
        	}
        });
        ImageButton btnHome = findViewById(R.id.home_button);
        btnHome.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        			finish();
        	}
        });
	}
}
