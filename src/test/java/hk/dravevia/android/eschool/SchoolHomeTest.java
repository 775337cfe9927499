/*
 * Checks LatestNews, a school's home screen, against the server from Screens.server(): which
 * section buttons and badges the rights answer shows, how the school info answer replaces the
 * stored names, the side-menu dialog, the applied language and the offline warning. It also drives
 * MyLatestNews, where the Button extra chooses the address its WebView loads; it covers file
 * choosing for uploads, document downloads and the exit page there. The home helper builds
 * LatestNews for an account slot and school code, which must match the accounts seeded in setUp.
 */
package hk.dravevia.android.eschool;

import static hk.dravevia.android.eschool.Screens.account;
import static hk.dravevia.android.eschool.Screens.nextStarted;
import static hk.dravevia.android.eschool.Screens.page;
import static hk.dravevia.android.eschool.Screens.prefs;
import static hk.dravevia.android.eschool.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A school's home screen, its side menu, and the web pages its sections open. */
@RunWith(RobolectricTestRunner.class)
public class SchoolHomeTest {

    @Before
    public void setUp() throws Exception {
        Screens.server();
        prefs().edit().putString("MyLang", "en").commit();
        account(1, "sunrise", "1001", "1", "0", "Sunrise");
        account(2, "harbour", "3001", "2", "2", "Harbour");
        account(3, "sunrise", "2001", "1", "0", "Sunrise staff");
    }

    private static LatestNews home(String slot, String school) {
        return Robolectric.buildActivity(LatestNews.class, page(LatestNews.class, slot, school)).setup().get();
    }

    @Test
    public void theRightsAnswerShowsTheSchoolsSectionsAndBadges() {
        LatestNews sunrise = home("1", "sunrise");
        // Waits for the motto to be filled in before reading visibilities, as a sign that
        // sunrise's answers have been applied.
        waitFor(() -> ((TextView) sunrise.findViewById(R.id.schoolmotto)).length() > 0);
        assertEquals(View.VISIBLE, sunrise.findViewById(R.id.btnPhoto2).getVisibility());
        assertEquals(View.VISIBLE, sunrise.findViewById(R.id.btnVideo).getVisibility());
        assertEquals(View.VISIBLE, sunrise.findViewById(R.id.badge_text1).getVisibility());
        assertEquals(View.VISIBLE, sunrise.findViewById(R.id.badge_text2).getVisibility());

        LatestNews harbour = home("2", "harbour");
        // For harbour the wait is on the photo button turning GONE, and the other buttons and
        // badges are read only after that change.
        waitFor(() -> harbour.findViewById(R.id.btnPhoto2).getVisibility() == View.GONE);
        assertEquals(View.GONE, harbour.findViewById(R.id.btnVideo).getVisibility());
        assertEquals(View.VISIBLE, harbour.findViewById(R.id.btnDoc).getVisibility());
        assertEquals(View.INVISIBLE, harbour.findViewById(R.id.badge_text1).getVisibility());
        assertEquals(View.VISIBLE, harbour.findViewById(R.id.badge_text2).getVisibility());
    }

    @Test
    public void aFailedRightsCheckClosesItsProgress() {
        account(4, "sunrise", "1001", "1", "9", "Sunrise");
        // Marks slot 4's school info as just updated. Whatever its rights check does, no progress
        // dialog may stay showing afterwards.
        prefs().edit().putLong("SchoolInfoLastUpdate4", System.currentTimeMillis()).commit();
        home("4", "sunrise");
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void aChineseHomeScreenAppliesTraditionalChinese() {
        prefs().edit().putString("MyLang", "chi").commit();
        home("1", "sunrise");
        // The stored "chi" language must set the JVM default locale to Traditional Chinese.
        assertEquals(Locale.TRADITIONAL_CHINESE, Locale.getDefault());
    }

    @Test
    public void aSectionButtonOpensItsPageAndSchoolInfoRenamesTheSchool() {
        // An outdated English name is stored first, so the test can show that the school info
        // overwrites both the English and the Chinese name and the title.
        prefs().edit().putString("SchoolNameEng1", "Old name").commit();
        LatestNews home = home("1", "sunrise");
        TextView title = home.findViewById(R.id.myTitle);
        waitFor(() -> title.getText().toString().equals("Sunrise Primary School"));
        assertEquals("Sunrise Primary School", prefs().getString("SchoolNameEng1", ""));
        assertEquals("日出小學", prefs().getString("SchoolName1", ""));

        home.findViewById(R.id.btnContact).performClick();
        Intent opened = nextStarted();
        assertEquals(MyLatestNews.class.getName(), opened.getComponent().getClassName());
        // The contact button opens MyLatestNews with Button 6 and the contact page's title.
        assertEquals(6, opened.getIntExtra("Button", -1));
        assertEquals(home.getString(R.string.title_activity_contact), opened.getStringExtra("PageTitle"));
    }

    @Test
    public void offlineASectionButtonOnlyWarns() {
        LatestNews home = home("1", "sunrise");
        // The permission request is taken off the queue first, so the null check below sees only
        // what the click starts.
        nextStarted(); // the notification permission request
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the notice button starts nothing and only shows the no-network
        // toast.
        shadowOf(network).setActiveNetworkInfo(null);

        home.findViewById(R.id.btnNotice).performClick();
        assertEquals(null, nextStarted());
        assertEquals(home.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStaffMembersNewsButtonOpensTheStaffIdPage() {
        LatestNews home = home("3", "sunrise");
        // The answer for slot 3 turns the home button into staff mode; clicking it opens MyID,
        // which loads the staff id page with lang=eng.
        waitFor(() -> ((TextView) home.findViewById(R.id.btnHome)).getText().toString()
                .equals(home.getString(R.string.label_staffmode)));
        home.findViewById(R.id.btnHome).performClick();
        Intent opened = nextStarted();
        assertEquals(MyID.class.getName(), opened.getComponent().getClassName());

        MyID idPage = Robolectric.buildActivity(MyID.class, opened).setup().get();
        String url = shadowOf((WebView) idPage.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.app-portal.example/sunrise/parent_api/staff_my_id.php?lang=eng&pid=912"));
    }

    @Test
    public void theSideMenuListsTheEnabledSectionsAndOpensThem() {
        LatestNews home = home("2", "harbour");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            labels.add(String.valueOf(menu.getAdapter().getItem(i)));
        }
        // The menu lists only the sections enabled for harbour, in this order, and the labels are
        // read straight from the dialog adapter's items.
        assertEquals(List.of(home.getString(R.string.label_view_attendance), home.getString(R.string.library_title),
                home.getString(R.string.title_activity_view_document), home.getString(R.string.title_page_notice),
                home.getString(R.string.title_activity_booking), home.getString(R.string.key_growth_record),
                home.getString(R.string.slp_shared)), labels);

        // Position 1 is the library entry, which opens MyLatestNews with Button 23 and the school
        // code and slot. Position 5, the growth record, opens GrowthNewsActivity instead.
        shadowOf(menu).performItemClick(1);
        Intent opened = nextStarted();
        assertEquals(MyLatestNews.class.getName(), opened.getComponent().getClassName());
        assertEquals(23, opened.getIntExtra("Button", -1));
        assertEquals("harbour", opened.getStringExtra("SchoolCode"));
        assertEquals("2", opened.getStringExtra("SchoolButton"));

        shadowOf(menu).performItemClick(5);
        opened = nextStarted();
        assertEquals(GrowthNewsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("harbour", opened.getStringExtra("SchoolCode"));
    }

    private static String pageUrl(int button, String extra, String value) {
        // Builds MyLatestNews for slot 1 at sunrise with one extra, and returns the address its
        // WebView loaded.
        Intent intent = page(MyLatestNews.class, "1", "sunrise").putExtra("Button", button).putExtra(extra, value);
        MyLatestNews page = Robolectric.buildActivity(MyLatestNews.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    @Test
    public void eachPageFamilyBuildsItsAddress() {
        String server = "https://www.app-portal.example/sunrise/";
        // The about (0) and contact (6) pages are checked by prefix only, because more parameters
        // follow. The message page (10) adds the parent id, the parent number and the message id,
        // the video page (12) passes VideoUrl through, and 8 loads a fixed terms page off the
        // school server.
        assertTrue(pageUrl(0, "PageTitle", "").startsWith(server + "parent/about_eng.htm?lang=eng&pid=911"));
        assertTrue(pageUrl(6, "PageTitle", "").startsWith(server + "parent/contact_eng.htm?lang=eng&pid=911"));
        assertEquals(server + "parent_api/broadcastmessage.php?lang=eng&parent_id=1001&parent_no=1&id=701",
                pageUrl(10, "MessageId", "701"));
        assertEquals(server + "parent_api/fetch_video_list.php?video_url=xmas.mp4", pageUrl(12, "VideoUrl", "xmas.mp4"));
        assertEquals("https://www.portal.example/terms-and-conditions.htm", pageUrl(8, "PageTitle", ""));
    }

    @Test
    public void severalChosenFilesAllReachTheUploadForm() {
        MyLatestNews page = Robolectric.buildActivity(MyLatestNews.class,
                page(MyLatestNews.class, "1", "sunrise").putExtra("Button", 36)).setup().get();
        WebView web = page.findViewById(R.id.webView1);
        // A one-element array gives the lambda somewhere to store the files the chooser hands
        // back.
        Uri[][] chosen = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, files -> chosen[0] = files, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });

        // Two URIs arrive only through ClipData, as a multiple choice does, with no getData set. A
        // result for request code 1 with RESULT_OK must pass both to the callback in their order.
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://files/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://files/2")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        page.onActivityResult(1, Activity.RESULT_OK, picked);
        assertEquals(List.of(Uri.parse("content://files/1"), Uri.parse("content://files/2")), List.of(chosen[0]));
    }

    @Test
    public void aDocumentLinkDownloadsAndTheExitPageCloses() {
        // Both calls mark external storage as mounted before the page is built.
        ShadowEnvironment.setExternalStorageState(ShadowEnvironment.addExternalDir("sdcard"), Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyLatestNews page = Robolectric.buildActivity(MyLatestNews.class,
                page(MyLatestNews.class, "1", "sunrise").putExtra("Button", 36)).setup().get();
        WebView web = page.findViewById(R.id.webView1);
        DownloadManager downloads = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);

        // A link to a PDF is taken over and queued as exactly one download, while loading the
        // exitapp page finishes the screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://www.app-portal.example/sunrise/files/report.pdf"));
        assertEquals(1, shadowOf(downloads).getRequestCount());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.app-portal.example/sunrise/exitapp.php");
        assertTrue(page.isFinishing());
    }
}
