/*
 * Picks one numbered about-us page and the about-us title, then hands over to the inherited
 * screen.
 */
package hk.dravevia.android.eschool;

import android.os.Bundle;

/**
 * One about-us page of the school's site, numbered by the ListItemNo extra (0-6), under the
 * same custom title bar as PtaIntro.
 */
public class AboutUs extends PtaIntro {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate so the inherited onCreate already finds them;
        // ListItemNo 2 loads aboutus2.htm, and a missing extra loads aboutus0.htm.
        pageUrl = "http://www.school.example/aboutus" + getIntent().getIntExtra("ListItemNo", 0) + ".htm";
        pageTitle = R.string.app_title11;
        super.onCreate(savedInstanceState);
    }
}
