/*
 * Overrides only the address builder, so the inherited page loads the staff ID script instead.
 */
package hk.dravevia.android.eschool;

import app.chat.LocaleUtil;

/**
 * The staff member's ID page from the school's server, opened instead of the school page when the
 * school marks the user as staff. Built and loaded as MyLatestNews builds its pages.
 */
public class MyID extends MyLatestNews {

    @Override
    protected String pageUrl(String myServer, String pid) {
        // Any language but English asks for the Chinese page; in English with pid 12 the address
        // ends staff_my_id.php?lang=eng&pid=12.
        String lang = LocaleUtil.isEnglish(getApplicationContext()) ? "eng" : "chi";
        return myServer + schoolCode + "/parent_api/staff_my_id.php?lang=" + lang + "&pid=" + pid;
    }
}
