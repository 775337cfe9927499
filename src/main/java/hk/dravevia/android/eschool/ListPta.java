/*
 * Lists three PTA entries, each starting its own activity, under the same custom-title setup as
 * the other list screens. Back and home both finish it.
 */
package hk.dravevia.android.eschool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import base.BaseActivity;

public class ListPta extends BaseActivity{

	
	/**
	 * Each link builds and starts its intent inline and passes no extras. The View argument is
	 * ignored.
	 */
	public void ptalink1(View view) {
		startActivity(new Intent(getApplicationContext(), PtaIntro.class));
	}
	
	public void ptalink2(View view) {
		startActivity(new Intent(getApplicationContext(), PtaNews.class));
	}
	
	public void ptalink3(View view) {
		startActivity(new Intent(getApplicationContext(), PtaAct.class));
	}
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature request precedes setContentView, and the mytitle1 layout is set after
        // it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.ptalist);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle1);
        TextView tt = findViewById(R.id.title_text);
        // Skips setting the text if the title layout has no title_text view.
        if ( tt != null){
        	tt.setText(R.string.appalumni_ptasa);
        }
        ImageButton btnGoBack = findViewById(R.id.back_button);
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
