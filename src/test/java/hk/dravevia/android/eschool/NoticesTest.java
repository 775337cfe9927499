/*
 * Covers the notice and message tab screens: how many tabs the teacher right gives, loading each
 * tab's list from the SchoolServer, filtering through the search box, opening a row, deleting
 * after a long press and a confirmation dialog, and the password screen in front of the notices.
 * The list helper moves the ViewPager to a tab and reaches into that tab's fragment view, so it
 * works only on a screen that is already set up. Deletes are checked against the server's notice
 * and message stores through server.has. Deletes and searches are also checked against the request
 * thread count, so they start no new request threads.
 */
package hk.dravevia.android.eschool;

import static hk.dravevia.android.eschool.Screens.account;
import static hk.dravevia.android.eschool.Screens.nextStarted;
import static hk.dravevia.android.eschool.Screens.page;
import static hk.dravevia.android.eschool.Screens.prefs;
import static hk.dravevia.android.eschool.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SchoolServer;

/** The notice and message tabs, their lists, search, opening and deleting, and the notice login. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    /**
     * Holds the server that setUp gets back from Screens.server(), so tests can ask which notices
     * and messages still exist after a delete.
     */
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        prefs().edit().putString("MyLang", "en").commit();
        account(1, "sunrise", "1001", "1", "0", "Sunrise");
        account(2, "harbour", "3001", "2", "2", "Harbour");
    }

    /** The extras LatestNews.news2/news3 pass. */
    private static Intent tabs(Class<?> screen, boolean teacherRight) {
        // Sets Button 2 and PageTitle "Inbox", lets the student delete and forbids the teacher to
        // delete; teacherRight chooses how many tabs the screen builds.
        return page(screen, "1", "sunrise").putExtra("Button", 2).putExtra("TeacherRight", teacherRight)
                .putExtra("StudentDeleteRight", true).putExtra("TeacherDeleteRight", false).putExtra("PageTitle", "Inbox");
    }

    /** Shows the tab and finds the view in its page. */
    private static <T extends View> T list(NoticeTabActivity screen, int tab, int id) {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // The pager is moved to the tab and given time to idle, so that tab's fragment has its
        // view before instantiateItem's fragment is asked for it.
        pager.setCurrentItem(tab);
        Screens.idle(20);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView().findViewById(id);
    }

    private static String row(ListView list, int position, int titleId) {
        // Builds a fresh row with no view to recycle and reads its title, so the row need not be
        // laid out on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(titleId)).getText().toString();
    }

    private static void confirmDelete(ListView list, int position) {
        // Gives the long-click listener a null view and uses the position as the id too, so the
        // listener must work from the position alone; the positive button of the dialog it shows
        // then confirms the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void noticeTabsFollowTheTeacherRight() {
        // A parent gets two tabs and a teacher four. A screen built with no extras at all also
        // gets two tabs, so a missing TeacherRight is treated as the parent's case.
        NoticeTabActivity parent = Robolectric.buildActivity(NoticeTabActivity.class, tabs(NoticeTabActivity.class, false)).setup().get();
        assertEquals(2, ((TabLayout) parent.findViewById(R.id.tabs)).getTabCount());
        NoticeTabActivity teacher = Robolectric.buildActivity(NoticeTabActivity.class, tabs(NoticeTabActivity.class, true)).setup().get();
        assertEquals(4, ((TabLayout) teacher.findViewById(R.id.tabs)).getTabCount());
        NoticeTabActivity bare = Robolectric.buildActivity(NoticeTabActivity.class).setup().get();
        assertEquals(2, ((TabLayout) bare.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void theNoticeListShowsFiltersOpensAndDeletes() {
        // Stores 2 under NewNotice1 for slot 1; opening the tab screen must reset it to 0.
        prefs().edit().putInt("NewNotice1", 2).commit();
        NoticeTabActivity screen = Robolectric.buildActivity(NoticeTabActivity.class, tabs(NoticeTabActivity.class, false)).setup().get();
        assertEquals(0, prefs().getInt("NewNotice1", -1));
        ListView unread = list(screen, 0, R.id.messages);
        waitFor(() -> unread.getAdapter().getCount() == 2);
        // Counted after the first load, so the search, open and delete that follow must all reuse
        // the existing request threads.
        long threads = Screens.volleyThreads();
        assertEquals("Sports day", row(unread, 0, R.id.title));
        assertEquals("Parents evening", row(unread, 1, R.id.title));

        ((EditText) list(screen, 0, R.id.inputSearch)).setText("EVENING");
        // The filter ignores case: "EVENING" matches "Parents evening" and leaves one row.
        waitFor(() -> unread.getAdapter().getCount() == 1);
        shadowOf(unread).performItemClick(0);
        Intent opened = nextStarted();
        // The filtered row opens MyLatestNews with that notice's id, 502, and Button 11.
        assertEquals(MyLatestNews.class.getName(), opened.getComponent().getClassName());
        assertEquals("502", opened.getStringExtra("MessageId"));
        assertEquals(11, opened.getIntExtra("Button", -1));

        // Only notice 502 leaves the server and 501 stays. After the delete the screen starts
        // LatestNews, and that intent must be enough to build the home screen.
        confirmDelete(unread, 0);
        waitFor(() -> !server.has("notices", "502"));
        assertTrue(server.has("notices", "501"));
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent back = nextStarted();
        assertEquals(LatestNews.class.getName(), back.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(LatestNews.class, back).setup().get());
        assertEquals(threads, Screens.volleyThreads());
    }

    @Test
    public void deleteRightsAndTheEmptyRowFollowTheirRules() {
        // Uses harbour in slot 2 with the teacher right, so the teacher tabs also exist.
        NoticeTabActivity screen = Robolectric.buildActivity(NoticeTabActivity.class, tabs(NoticeTabActivity.class, true)
                .putExtra("SchoolButton", "2").putExtra("SchoolCode", "harbour")).setup().get();
        ListView parentRead = list(screen, 1, R.id.messages);
        waitFor(() -> parentRead.getAdapter().getCount() == 1);
        // With no read notices the list still shows one row titled with the empty-notice text, and
        // clicking that row starts nothing.
        assertEquals(screen.getString(R.string.empty_notice_title), row(parentRead, 0, R.id.title));
        shadowOf(parentRead).performItemClick(0);
        assertEquals(null, nextStarted());

        // A student delete right covers the parent tabs; the teacher tabs need the teacher's.
        assertNotNull(parentRead.getOnItemLongClickListener());
        // Tab 2 is a teacher tab, and with TeacherDeleteRight false it gets no long-click listener
        // at all.
        assertEquals(null, ((ListView) list(screen, 2, R.id.messages)).getOnItemLongClickListener());
    }

    @Test
    public void theNoticeLoginLetsTheRightPasswordThrough() {
        Intent login = page(NoticeLoginActivity.class, "2", "harbour").putExtra("Button", 2).putExtra("PageTitle", "Notices");
        NoticeLoginActivity screen = Robolectric.buildActivity(NoticeLoginActivity.class, login).setup().get();
        EditText password = screen.findViewById(R.id.login_password);

        // An empty password only shows a reminder; a wrong one shows the wrong-password toast and
        // keeps the screen open.
        password.setText("");
        screen.findViewById(R.id.login_button).performClick();
        assertEquals(screen.getString(R.string.enter_password_remind), ShadowToast.getTextOfLatestToast());
        password.setText("banana");
        screen.findViewById(R.id.login_button).performClick();
        assertEquals(screen.getString(R.string.msg_wrongpassword), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        password.setText("banana77");
        // The click is repeated inside the wait because the server's answer arrives later. Once
        // the right password is accepted the screen finishes and starts the notice tabs, passing
        // on the school code and Button.
        waitFor(() -> {
            screen.findViewById(R.id.login_button).performClick();
            return screen.isFinishing();
        });
        Intent opened = nextStarted();
        assertEquals(NoticeTabActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("harbour", opened.getStringExtra("SchoolCode"));
        assertEquals(2, opened.getIntExtra("Button", -1));
    }

    @Test
    public void aRememberedPasswordSkipsTheNoticeLogin() {
        NoticeLoginActivity screen = Robolectric.buildActivity(NoticeLoginActivity.class,
                page(NoticeLoginActivity.class, "1", "sunrise")).setup().get();
        // For slot 1 the screen finishes without any click and starts the notice tabs.
        waitFor(screen::isFinishing);
        assertEquals(NoticeTabActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void messagesOpenOnTheirTabListOpenAndDeleteBackToTheSameTab() {
        prefs().edit().putInt("NewMsg1", 2).commit();
        // The later putExtra replaces the helper's Button 2 with 1, and PageNo 1 makes the screen
        // start on the second tab.
        MessageTabActivity screen = Robolectric.buildActivity(MessageTabActivity.class,
                tabs(MessageTabActivity.class, false).putExtra("Button", 1).putExtra("PageNo", 1)).setup().get();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(2, ((TabLayout) screen.findViewById(R.id.tabs)).getTabCount());
        // Opening the screen resets the NewMsg1 count to 0, as NewNotice1 is reset for notices.
        assertEquals(0, prefs().getInt("NewMsg1", -1));

        ListView unread = list(screen, 0, R.id.listView);
        waitFor(() -> unread.getAdapter().getCount() == 2);
        assertEquals("Welcome back", row(unread, 0, R.id.message_title));
        shadowOf(unread).performItemClick(1);
        Intent opened = nextStarted();
        assertEquals("703", opened.getStringExtra("MessageId"));
        // A message row opens its page with Button 10 and the message's own id.
        assertEquals(10, opened.getIntExtra("Button", -1));

        // A search while the dialog is open leaves one row; the long-pressed message is deleted.
        unread.getOnItemLongClickListener().onItemLongClick(unread, null, 1, 1);
        ((EditText) list(screen, 0, R.id.search_box)).setText("welcome");
        waitFor(() -> unread.getAdapter().getCount() == 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmed delete, message 703 leaves the server and 701 stays. The screen
        // finishes and reopens MessageTabActivity with PageNo 0, the first tab.
        waitFor(screen::isFinishing);
        assertFalse(server.has("messages", "703"));
        assertTrue(server.has("messages", "701"));
        Intent reopened = nextStarted();
        assertEquals(MessageTabActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(0, reopened.getIntExtra("PageNo", -1));

        // Left before the delete's answer comes, the screen reopens nothing.
        ActivityController<MessageTabActivity> left = Robolectric.buildActivity(MessageTabActivity.class, reopened).setup();
        ListView rows = list(left.get(), 0, R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        confirmDelete(rows, 0);
        // The activity is destroyed while the delete is still waiting for its answer; once the
        // server has removed 701, idling 200 gives any late callback time to run, and nothing may
        // be started.
        left.pause().stop().destroy();
        waitFor(() -> !server.has("messages", "701"));
        Screens.idle(200);
        assertNull(nextStarted());
    }
}
