/*
 * Settings screen for either the home screen or one school slot, chosen by the SettingMain extra,
 * which also picks the layout. onCreate reads the school extras, applies the language stored under
 * "MyLang" to the app locale, then fills the version, title and language radio buttons. Changing
 * the radio button saves the new language and restarts either MainActivity or LatestNews so
 * screens are rebuilt in it. The action methods launch the add, edit, privacy and terms screens
 * or, after confirmation, remove stored school entries and return to a fresh MainActivity.
 */
package hk.dravevia.android.eschool;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Locale;

public class UserSetting extends base.BaseActivity implements NumberPicker.OnValueChangeListener {

	private RadioGroup langGroup;
	private SharedPreferences prefs;
	private String myLang;
	private Locale locale;
	
	private String schoolButton, schoolCode, schoolName;
	/**
	 * True when opened from the home screen; it selects the layout, how many school entries
	 * deletion removes, and which screen a language change returns to.
	 */
	private boolean fromMain = false;
	private boolean showLogout;
	private String deleteMessage, confirmLabel, cancelLabel;
	
	/**
	 * Passes this screen's school button and code on, so the registration screen knows which slot
	 * it is filling.
	 */
	public void actionAddUser(View view) {		
		Intent intent = new Intent(this,  RegisterActivity2.class);
		intent.putExtra("SchoolButton", schoolButton);
		intent.putExtra("SchoolCode", schoolCode);		
		startActivity(intent);
	}
	
	/**
	 * Deletion only happens in the dialog's confirm listener; cancel just dismisses.
	 */
	public void actionDeleteUser(View view) {		
		Log.d("eSchool", "actionDelete: "+ schoolCode);
		androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialog.setMessage(deleteMessage);

        alertDialog.setPositiveButton(confirmLabel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = prefs.edit();
						// From a school's settings only that school's slot is removed; from the
						// home screen's settings, which belong to no school, all five are.
						if (fromMain) {
							editor.remove("School1");
							editor.remove("School2");
							editor.remove("School3");
							editor.remove("School4");
							editor.remove("School5");
						} else {
							editor.remove("School" + schoolButton);
						}
						// commit writes synchronously, so MainActivity started next already sees
						// the entries removed.
						editor.commit();
						
						Intent intent = new Intent(UserSetting.this, MainActivity.class);
						// Clearing the task leaves MainActivity as the only activity, so no screen
						// of a removed school can be reached with Back.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
						
                    }
                });

        alertDialog.setNegativeButton(cancelLabel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        androidx.appcompat.app.AlertDialog alert = alertDialog.create();
        alert.show();
	}
	
	public void actionEditUser(View view) {		
		Intent intent = new Intent(this,  EditUser.class);
		intent.putExtra("SchoolButton", schoolButton);
		intent.putExtra("SchoolCode", schoolCode);		
		startActivity(intent);
	}
	
	/**
	 * Privacy and terms open the same news screen with empty school extras and differ only in the
	 * Button value, 9 here and 8 for terms.
	 */
	public void actionPrivacy(View view) {		
		Intent intent = new Intent(this,  MyLatestNews.class);
		intent.putExtra("SchoolButton", "");
		intent.putExtra("SchoolCode", "");
		intent.putExtra("Button", 9);
		startActivity(intent);
	}
	
	public void actionTerm(View view) {		
		Intent intent = new Intent(this,  MyLatestNews.class);
		intent.putExtra("SchoolButton", "");
		intent.putExtra("SchoolCode", "");
		intent.putExtra("Button", 8);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With no extras fromMain stays false and the school fields stay null.
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			fromMain = extras.getBoolean("SettingMain", false);
			showLogout = extras.getBoolean("ShowLogout", false);
			schoolButton = extras.getString("SchoolButton", "0");
			schoolCode = extras.getString("SchoolCode", "0");
			schoolName = extras.getString("SchoolName", "");
		}
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to "chi" when no language has been saved yet, so the Chinese branch below
		// applies.
		myLang = prefs.getString("MyLang", "chi");
		Log.d("eschool", "on create check my lang: "+ myLang);
		
		String defaultLang = Locale.getDefault().getDisplayLanguage();
		if((myLang.equals("en") && defaultLang.equals("English")) ||
				   (myLang.equals("chi") && defaultLang.equals("??"))){
			// pass
		}else{
			// Any case of "en", "eng" or "english" selects English, e.g. "ENG" lowercases to
			// "eng"; every other value selects Traditional Chinese (zh_TW).
			if (myLang.toLowerCase().equals("en") ||
					myLang.toLowerCase().equals("eng") ||
					myLang.toLowerCase().equals("english")) {
				locale = new Locale("en");
			}else {				
				locale = new Locale("zh", "TW");
			}
			
			// Both the JVM default and the base context's resource configuration are updated so
			// strings loaded after this point come from the chosen language.
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		
		// The layout must be set after the locale change above so its texts are inflated in the
		// chosen language.
		if(fromMain)
			setContentView(R.layout.activity_user_setting);
		else
			setContentView(R.layout.activity_user_setting2);
		
		// show version name
		try {
			// Looks up this app's own package; the version label is only filled when the chosen
			// layout contains that view.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			
        	TextView versionText = findViewById(R.id.userMenuVersion);
            if (versionText != null) {
                versionText.setText(getString(R.string.menuVersion)+" "+version);
            }
		} catch (PackageManager.NameNotFoundException e) {}

		
		
		// refresh string
		myLang = prefs.getString("MyLang", "chi");
			
		String title = getResources().getString(R.string.userMenuUserInfo);
			
		// Labels for the delete dialog are read now, after the locale update, and kept for
		// actionDeleteUser.
		confirmLabel = getResources().getString(R.string.ok);
		cancelLabel = getResources().getString(R.string.cancel);
		deleteMessage = getResources().getString(R.string.alert_confrim_delete_message);
		
		
		setTitle(title);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();		
		if (actionBar != null) {
			actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.custom_action_bar);				

			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			// set title
			TextView titleTextView = findViewById(R.id.custom_actionbar_title_id);
			titleTextView.setText(title);
			
		}
		setTitle("");
		
		langGroup = findViewById(R.id.langGroup);
		
		RadioButton rEng = findViewById(R.id.langRadioEnglish);
        RadioButton rChi = findViewById(R.id.langRadioChinese);

        // Uses the same spelling rules as the locale choice above, so the checked button matches
        // the applied language.
        if (myLang.toLowerCase().equals("en") ||
				myLang.toLowerCase().equals("eng") ||
				myLang.toLowerCase().equals("english")) {
        	rEng.setChecked(true);
            rChi.setChecked(false);
			Log.d("eschool", "set radio eng, my lang: "+ myLang);
		} else {
       	 	rEng.setChecked(false);
       	 	rChi.setChecked(true);
			Log.d("eschool", "set radio chi, my lang: "+ myLang);
		}

        // The listener is attached after the initial setChecked calls, otherwise marking the saved
        // language would immediately trigger a save and restart.
        langGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {           
        	@Override
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	        // find which radio button is selected
	        if(checkedId == R.id.langRadioEnglish) {
	        	Log.d("eschool", "click lang eng , set lang to en");
	        	
	        	Locale locale = new Locale("en");
	        	Locale.setDefault(locale);
	            Configuration config = new Configuration();
	            config.locale = locale;
	            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	            
	            SharedPreferences.Editor editor = prefs.edit();
				editor.putString("MyLang", "en");
				// Saved synchronously before the restart so the next screen reads the new value in
				// its own onCreate.
				editor.commit();
	            Intent intent = new Intent(UserSetting.this, LatestNews.class);
    	    	// From the home screen settings the language change returns to MainActivity,
    	    	// otherwise to the school's LatestNews with its button, code and name.
    	    	if(fromMain)
    	    		intent = new Intent(UserSetting.this, MainActivity.class);
    	    	intent.putExtra("SchoolButton", schoolButton);
    	    	intent.putExtra("SchoolCode", schoolCode);
    	    	intent.putExtra("SchoolName", schoolName);
    	    	// CLEAR_TOP removes activities above an existing instance of the target, so the
    	    	// screens stacked on it are rebuilt in the new language.
    	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(intent);
            	finish();
	        } else if(checkedId == R.id.langRadioChinese) {
	        	Log.d("eschool", "click lang chi , set lang to chi");
	        	
	        	Locale locale = new Locale("zh", "TW");
	        	Locale.setDefault(locale);
	            Configuration config = new Configuration();
	            config.locale = locale;
	            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	            
	            SharedPreferences.Editor editor = prefs.edit();
				editor.putString("MyLang", "chi");
				editor.commit();
	            Intent intent = new Intent(UserSetting.this, LatestNews.class);
    	    	if(fromMain)
    	    		intent = new Intent(UserSetting.this, MainActivity.class);
    	    	intent.putExtra("SchoolButton", schoolButton);
    	    	intent.putExtra("SchoolCode", schoolCode);
    	    	intent.putExtra("SchoolName", schoolName);
    	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(intent);
            	finish();
	        }
	    }
	    });      
        
	}

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal){
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home arrow behaves like the Back key.
			super.onBackPressed();
			return true;
		}
		// Every menu item is reported as handled, even ones this screen does not act on.
		return true;
	}
	
}
