/*
 * Shows one of four school form pages in a boxed window with a back-button title bar. The
 * ListFormNo extra picks which label and body strings fill the two text views. Both back buttons
 * simply finish the activity.
 */
package hk.dravevia.android.eschool;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import base.BaseActivity;

public class FormOne extends BaseActivity {
	Integer listFormNo = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Requested before setContentView so that setFeatureInt can install the back-button title
	    // layout.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.boxed_window_main_form1);
	    // Custom title bar layout
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.boxed_title_back);
	    
	    
		TextView mTitle = findViewById(R.id.boxedTitleText);
		if (mTitle != null) {
			mTitle.setText(R.string.customtitlepage_school_form);
		}
		
		TextView mBody1 = findViewById(R.id.custombodyTextView1);
		TextView mBody2 = findViewById(R.id.custombodyTextView2);
	    
		ImageButton btnBack = findViewById(R.id.wrapcontent_backbutton); 
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The variable is reused for the title-bar back button, so both the in-page button and the
		// title button close the screen.
		btnBack = findViewById(R.id.boxedTitleBackButton); 
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// If the extras or the key are missing, the default 0 stays, which is the first form.
			listFormNo = extras.getInt("ListFormNo", 0);
		}
		
		// Values 0 to 3 map to forms 1 to 4. For example, 2 loads the form_3b label and the
		// form_3a body; any other value keeps the layout's own text.
		switch (listFormNo) {
		case 0:
			mBody1.setText(R.string.customtitlepage_school_form_1b_label);
			mBody2.setText(R.string.customtitlepage_school_form_1a);
			break;
		case 1:
			mBody1.setText(R.string.customtitlepage_school_form_2b_label);
			mBody2.setText(R.string.customtitlepage_school_form_2a);
			break;
		case 2:
			mBody1.setText(R.string.customtitlepage_school_form_3b_label);
			mBody2.setText(R.string.customtitlepage_school_form_3a);
			break;
		case 3:
			mBody1.setText(R.string.customtitlepage_school_form_4b_label);
			mBody2.setText(R.string.customtitlepage_school_form_4a);
			break;
		default:
			break;			
		}
		
		mBody1.setGravity(Gravity.LEFT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.form_one, menu);
		return true;
	}

}
