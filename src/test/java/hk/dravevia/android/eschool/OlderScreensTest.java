/*
 * Opens the link-list screens and the web page screens they lead to, then checks their titles, the
 * address each WebView last loaded and the intent each click starts. The open helper points a
 * given intent, usually one taken from nextStarted, at the screen under test, so each list and the
 * page it opens are checked as a pair. Screens.click clicks a control named by a string resource.
 * The class has no set-up step: the screens here load fixed addresses and need no accounts.
 */
package hk.dravevia.android.eschool;

import static hk.dravevia.android.eschool.Screens.click;
import static hk.dravevia.android.eschool.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens of the older version: lists of links and the web pages they open. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A null intent leaves Robolectric to make a default intent; otherwise setClass points the
        // given intent at the screen being built.
        return Robolectric.buildActivity(screen, intent == null ? null : intent.setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String loaded(Activity screen, int webViewId) {
        // Reads the address the WebView shadow last recorded being loaded, rather than a page that
        // was fetched.
        return shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void aboutUsListsOpenTheNumberedPages() {
        ListAboutUs list = open(ListAboutUs.class, null);
        ListView rows = list.getListView();
        // The list has seven rows, and clicking row 3 must start a page with ListItemNo 3, which
        // AboutUs then turns into its numbered address.
        assertEquals(7, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(3);
        Intent page = nextStarted();
        assertEquals(3, page.getIntExtra("ListItemNo", -1));

        AboutUs about = open(AboutUs.class, page);
        assertEquals(about.getString(R.string.app_title11), text(about, R.id.window_title_text));
        assertEquals("http://www.school.example/aboutus3.htm", loaded(about, R.id.webview));
        // The back arrow finishes the page, as the home button finishes the button list further
        // down.
        about.findViewById(R.id.klasspop_action_white_arrow_back_16dp_top).performClick();
        assertTrue(about.isFinishing());

        ListAboutUs2 buttons = open(ListAboutUs2.class, null);
        assertEquals(buttons.getString(R.string.app_title11), text(buttons, R.id.title_text));
        // In the button list, the about_page_5 button starts ListItemNo 4.
        click(buttons, R.string.about_page_5);
        assertEquals(4, nextStarted().getIntExtra("ListItemNo", -1));
        buttons.findViewById(R.id.home_button).performClick();
        assertTrue(buttons.isFinishing());
    }

    @Test
    public void alumniLinksOpenTheAlumniPages() {
        ListAlumni list = open(ListAlumni.class, null);
        click(list, R.string.alumni_page_1);
        // Alumni page 1 loads the address held in ServerUrls, while pages 2 and 3 load their own
        // fixed pages.
        assertEquals(ServerUrls.ALUMNI_MESSAGE_LIST_URL, loaded(open(Alumni.class, nextStarted()), R.id.webview));
        click(list, R.string.alumni_page_2);
        assertEquals("http://www.school.example/alumni2.htm", loaded(open(Alumni2.class, nextStarted()), R.id.webview));
        click(list, R.string.alumni_page_3);
        Alumni3 third = open(Alumni3.class, nextStarted());
        assertEquals("http://www.school.example/alumni3.htm", loaded(third, R.id.webview));
        assertEquals(third.getString(R.string.appalumni_title), text(third, R.id.window_title_text));
    }

    @Test
    public void ptaLinksOpenTheirPagesAndPdfsOpenInAViewer() {
        ListPta list = open(ListPta.class, null);
        assertEquals(list.getString(R.string.appalumni_ptasa), text(list, R.id.title_text));
        click(list, R.string.pta_intro);
        PtaIntro intro = open(PtaIntro.class, nextStarted());
        assertEquals("http://www.primary.example/pta_rules.htm", loaded(intro, R.id.webview));
        click(list, R.string.pta_news);
        assertEquals("http://www.primary.example/appsptanews.php", loaded(open(PtaNews.class, nextStarted()), R.id.webview));
        click(list, R.string.MenuPta);
        PtaAct act = open(PtaAct.class, nextStarted());
        assertEquals("http://www.school.example/pta_comeup.htm", loaded(act, R.id.webView2));
        // PtaAct uses its own view ids, webView2 and textView1, rather than the ids the other
        // pages use.
        assertEquals(act.getString(R.string.MenuPta), text(act, R.id.textView1));

        WebView web = act.findViewById(R.id.webView2);
        // The page's client takes over a PDF link, returning true and starting an ACTION_VIEW
        // intent for it; any other link returns false and stays in the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.school.example/rules.pdf"));
        Intent viewer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://www.school.example/rules.pdf", viewer.getDataString());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.school.example/next.htm"));
    }

    @Test
    public void theOlderPagesShowTheirContent() {
        HomeWork homework = open(HomeWork.class, null);
        assertEquals("http://school.example/classhomework.htm", loaded(homework, R.id.webview));
        assertEquals(homework.getString(R.string.label01), text(homework, R.id.custom_title_text));

        DisplayWeb notice = open(DisplayWeb.class, null);
        assertEquals("http://www.school.example/notice.htm", loaded(notice, R.id.wvWebLayout));
        assertEquals(notice.getString(R.string.customtitlepage_school_notice), text(notice, R.id.boxedTitleText));

        // ListFormNo 2 chooses which label and body text FormOne shows.
        FormOne form = open(FormOne.class, new Intent().putExtra("ListFormNo", 2));
        assertEquals(form.getString(R.string.customtitlepage_school_form_3b_label), text(form, R.id.custombodyTextView1));
        assertEquals(form.getString(R.string.customtitlepage_school_form_3a), text(form, R.id.custombodyTextView2));
        form.findViewById(R.id.boxedTitleBackButton).performClick();
        assertTrue(form.isFinishing());

        // VideoGallery takes its title from the Title extra and PushMessageDetails shows the
        // PushMessage extra. GroupChatActivity, opened without an intent, must not finish on its
        // own.
        assertEquals("Sports day", open(VideoGallery.class, new Intent().putExtra("Id", "31").putExtra("Title", "Sports day"))
                .getTitle().toString());
        assertEquals("Bus is late", text(open(PushMessageDetails.class, new Intent().putExtra("PushMessage", "Bus is late")),
                R.id.textViewLoginTiltle));
        assertFalse(open(GroupChatActivity.class, null).isFinishing());
    }
}
