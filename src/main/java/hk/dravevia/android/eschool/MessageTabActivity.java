/*
 * Reuses NoticeTabActivity's screen and changes only its hooks: the title, the prefix of the badge
 * keys and the fragment each page holds.
 */
package hk.dravevia.android.eschool;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

/**
 * The messages twin of NoticeTabActivity: the same tabs, holding ParentMessageFragment pages,
 * titled with the PageTitle extra and opened on tab PageNo (0-3, as ParentMessageFragment numbers
 * its pages).
 */
public class MessageTabActivity extends NoticeTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because this class never sets a content view, so the pager
        // only exists once the inherited setup is done; a missing PageNo opens the first tab.
        super.onCreate(savedInstanceState);
        ((ViewPager) findViewById(R.id.viewpager)).setCurrentItem(getIntent().getIntExtra("PageNo", 0));
    }

    @Override
    protected String pageTitle() {
        return getIntent().getStringExtra("PageTitle");
    }

    @Override
    protected String badgePrefix() {
        // Message badges are therefore read under NewMsg keys, kept apart from the notices' keys.
        return "NewMsg";
    }

    @Override
    protected Fragment newPage() {
        return new ParentMessageFragment();
    }
}
