/*
 * Sets up the tab base layout, loads the default shared preferences and sets the user name to
 * "anonymous"; onCreate does nothing else.
 */
package hk.dravevia.android.eschool;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import base.BaseActivity;

public class GroupChatActivity extends BaseActivity {
		
	private String userName;
    private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.custom_tab_base);
	    preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    userName = "anonymous";
	    
	}	
}
