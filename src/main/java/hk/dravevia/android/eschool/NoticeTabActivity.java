/*
 * Shows a school's notices as swipeable tabs. onCreate reads the school, button and rights from
 * the launching intent, zeroes the stored badge count for this screen, and only then builds the
 * pager, so every page's arguments carry those values. Each tab is a fresh list fragment told to
 * show unread ("0") or read ("1") items. Users with the teacher right get a second pair of tabs
 * that always ask for teacher notices. The protected hooks for title, badge key prefix and page
 * fragment let a subclass reuse the same layout and flow for another list.
 */
package hk.dravevia.android.eschool;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import base.BaseActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class NoticeTabActivity extends BaseActivity {
    private ViewPager viewPager;
    private String title;
    private String unreadTabTitle;
    private String readTabTitle;
    private String pendingLabel;
    private TabLayout tabLayout;
    /**
     * Stays "0" when the intent omits SchoolButton, because onCreate passes this value back in as
     * the default; it also suffixes the badge key.
     */
    private String schoolCode, schoolButton = "0";
    private int button;
    /**
     * Decides whether two or four tabs are built, and is copied into each page's arguments and
     * into the settings intent.
     */
    private boolean teacherRight = false;
    private boolean studentDeleteRight = false, teacherDeleteRight = false;
    /**
     * Used by the first two tabs only; the teacher tabs pass "1" instead.
     */
    private String teacherNotice = "0";

    /**
     * Keeps fragments and titles in two parallel lists, so index i of one always matches index i
     * of the other, in the order addPage was called.
     */
    class PageAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private final List fragments = new ArrayList<>();
        private final List titles = new ArrayList<>();

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }

        /**
         * Reads the outer activity's fields at call time, so it must run after onCreate has copied
         * the intent extras; called earlier, every page would get the field defaults. The
         * arguments are set before the adapter is attached to the pager.
         */
        public void addPage(Fragment fragment, String title, String status, String teacherNotice) {
            fragments.add(fragment);
            titles.add(title);

      /* create a bundle to pass parameters to next fragment */
            Bundle data = new Bundle();
            data.putString("SchoolCode", schoolCode);
            data.putString("Button", schoolButton);
            data.putString("TeacherNotice", teacherNotice);
            data.putString("ReadStatus", status);
            data.putBoolean("TeacherRight", teacherRight);
            data.putBoolean("StudentDeleteRight", studentDeleteRight);
            data.putBoolean("TeacherDeleteRight", teacherDeleteRight);
            fragment.setArguments(data);
        }
    }

    /**
     * The adapter is filled completely before it is attached, so the pager first sees its final
     * count: 2 pages, or 4 when teacherRight is true.
     */
    private void setupPages(ViewPager viewPager) {
        PageAdapter adapter = new PageAdapter(getSupportFragmentManager());

        // parent notice
        adapter.addPage(newPage(), unreadTabTitle, "0", teacherNotice);
        adapter.addPage(newPage(), readTabTitle, "1", teacherNotice);

        // teacher notice
        if (teacherRight) {
            // Teacher tab titles put the pending label in brackets on a second line under the base
            // title.
            adapter.addPage(newPage(), unreadTabTitle + "\n(" + pendingLabel + ")", "0", "1"); // teacher notice
            adapter.addPage(newPage(), readTabTitle + "\n(" + pendingLabel + ")", "1", "1"); // teacher notice
        }
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        Bundle data;

        data = getIntent().getExtras();
        if (data != null) {
            // Passing the current field as the default keeps "0" when the extra is absent.
            schoolButton = data.getString("SchoolButton", schoolButton);
            schoolCode = data.getString("SchoolCode"); // unique for each school
            button = data.getInt("Button");
            teacherRight = data.getBoolean("TeacherRight");        // teacher notice right
            teacherNotice = data.getString("TeacherNotice", "0");
            studentDeleteRight = data.getBoolean("StudentDeleteRight", false);
            teacherDeleteRight = data.getBoolean("TeacherDeleteRight", false);
        }

        // These strings must be loaded before setupPages, which uses them as tab titles.
        title = pageTitle();
        pendingLabel = getResources().getString(R.string.text_completed_unsubmitted);
        readTabTitle = getResources().getString(R.string.completed_submitted);
        unreadTabTitle = getResources().getString(R.string.pending_submission);

        setTitle(title);

        // This is for notice icon
        final String badgeKey = badgePrefix().concat(schoolButton);
        // The key is the prefix plus the school button, so prefix "NewNotice" with button "3"
        // gives "NewNotice3". Writing 0 there clears that school's notice count, and commit stores
        // it synchronously.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(badgeKey, 0);                    // clear notice
        editor.commit();

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            // With the custom navigation bar, the visible title comes from its TextView, which is
            // why the activity title is set to empty afterwards.
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setCustomView(R.layout.navigationbar);

            ab.setDisplayShowTitleEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);

            // set the title on the navigation bar
            TextView title_textview = findViewById(R.id.title_text);
            title_textview.setText(title);
        }
        setTitle("");

        viewPager = findViewById(R.id.viewpager);
        setupPages(viewPager);

        tabLayout = findViewById(R.id.tabs);
        // Tab titles come from the adapter's getPageTitle. In the colour call that follows, the
        // first colour is for unselected tabs and the second for the selected one.
        tabLayout.setupWithViewPager(viewPager);

        // set tab color
        tabLayout.setTabTextColors(Color.parseColor("#727272"), Color.parseColor("#ffffff"));
    }

    /** The screen's title; MessageTabActivity shows its PageTitle instead. */
    protected String pageTitle() {
        return getResources().getString(R.string.MenuNotice);
    }

    /** The badge count this screen clears, before the school button. */
    protected String badgePrefix() {
        return "NewNotice";
    }

    /** A new list page for one tab. */
    protected Fragment newPage() {
        return new NoticeFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.send_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Opens the user settings screen for this school and always passes TeacherNotice "0",
            // whatever the current value.
            case R.id.action_settings:
                Intent intent = new Intent(this, EditUser.class);
                intent.putExtra("SchoolButton", schoolButton);
                intent.putExtra("SchoolCode", schoolCode);
                intent.putExtra("TeacherRight", teacherRight);
                intent.putExtra("TeacherNotice", "0");
                startActivity(intent);

                return true;

            // The up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }

        // Any other item is left unhandled by returning false.
        return false;
    }
}
