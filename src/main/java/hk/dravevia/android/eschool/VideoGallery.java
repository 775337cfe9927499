/*
 * Shows a titled screen for one gallery. onCreate reads the "Id", "Title" and "SchoolCode" extras,
 * uses the title as the activity title, shows the id in a short toast and enables the up arrow,
 * which onOptionsItemSelected answers by finishing.
 */
package hk.dravevia.android.eschool;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import base.BaseActivity;

public class VideoGallery extends BaseActivity {

    private String galleryId;
    private String galleryTitle;
    private String schoolCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallery);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            galleryId = extras.getString("Id");
            galleryTitle = extras.getString("Title");
            // Only SchoolCode falls back to "0"; a missing Id or Title stays null, so setTitle
            // then receives null.
            schoolCode = extras.getString("SchoolCode","0");
        }

        setTitle(galleryTitle);
        Toast.makeText(this, "gallery id: "+ galleryId, Toast.LENGTH_SHORT).show();

        // support action bar for back button
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                return true;
        }

        return false;
    }
}
