/*
 * Drives the photo album list, album grid, image preview, video list and video page, growth news
 * and learning-path share screens under Robolectric, using the server that Screens.server() starts
 * and two seeded accounts. Most tests build an activity from an intent made by Screens.page. They
 * then poll with waitFor until the adapter holds the server's rows, read rows back through the
 * adapter or click them, and check the intent that nextStarted returns. Picture loading is judged
 * by the loaded bitmap's width. Refreshes are judged by comparing Screens.volleyThreads before and
 * after, so a refresh must start no new request threads.
 */
package hk.dravevia.android.eschool;

import static hk.dravevia.android.eschool.Screens.account;
import static hk.dravevia.android.eschool.Screens.nextStarted;
import static hk.dravevia.android.eschool.Screens.page;
import static hk.dravevia.android.eschool.Screens.prefs;
import static hk.dravevia.android.eschool.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Photo albums, the image preview, videos, growth news and learning-path shares. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Calls Screens.server() afresh before every test, then sets the language and the accounts the
     * tests open screens with.
     */
    @Before
    public void setUp() throws Exception {
        Screens.server();
        // English is needed because the assertions compare against English titles and resource
        // strings; commit() writes it at once, so the screens built later read it.
        prefs().edit().putString("MyLang", "en").commit();
        // Slot 1 belongs to school "sunrise" and slot 2 to "harbour", and later tests open pages
        // with exactly these pairs, so a slot and its school code must be changed together.
        account(1, "sunrise", "1001", "1", "0", "Sunrise");
        account(2, "harbour", "3001", "2", "2", "Harbour");
        // Started by the system at app start on a device; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "hk.dravevia.android.eschool.com.squareup.picasso");
    }

    /**
     * Casts without a check, so the id must name a TextView inside the row or a ClassCastException
     * ends the test.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Passes no view to recycle, so the adapter builds and binds a new row for that position
     * whether or not the list has laid that row out yet.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Waits until the row that the list shows at that position has the server's 64×64 picture, not a 48×48 placeholder. */
    private static void waitForServerPicture(ListView list, int position, int id) {
        // ListView children are numbered from the first shown row, so the position is offset by
        // getFirstVisiblePosition; with the first visible row at 0, position 1 is child 1. A null
        // child means the row is not laid out yet, and the wait keeps polling.
        waitFor(() -> {
            View shown = list.getChildAt(position - list.getFirstVisiblePosition());
            return shown != null && isServerPicture(((ImageView) shown.findViewById(id)).getDrawable());
        });
    }

    /**
     * Only a BitmapDrawable can pass, so a placeholder of any other drawable type fails the
     * instanceof test before getBitmap is reached.
     */
    private static boolean isServerPicture(Drawable picture) {
        return picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap().getWidth() == 64;
    }

    @Test
    public void albumsListOpensAnAlbumGridThatOpensThePreview() {
        PhotoListActivity albums = Robolectric.buildActivity(PhotoListActivity.class,
                page(PhotoListActivity.class, "1", "sunrise").putExtra("PhotoAlbumDownload", "1")).setup().get();
        ListView list = albums.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Graduation", text(row(list, 0), R.id.title));
        waitForServerPicture(list, 0, R.id.thumbnail);
        // Hands the row that is already shown back to getView as the view to recycle, so the next
        // assertion proves that rebinding the same row keeps the loaded picture rather than
        // putting a placeholder back.
        View shown = list.getChildAt(-list.getFirstVisiblePosition());
        list.getAdapter().getView(0, shown, list);
        assertTrue(isServerPicture(((ImageView) shown.findViewById(R.id.thumbnail)).getDrawable()));
        // Two refreshes in a row must reuse the existing request threads, so the thread count
        // afterwards equals the count taken here.
        long threads = Screens.volleyThreads();
        albums.onRefresh();
        albums.onRefresh();
        assertEquals(threads, Screens.volleyThreads());
        // The second album's click must carry that album's Id and Title, and the grid below is
        // built from exactly that intent.
        shadowOf(list).performItemClick(1);
        Intent album = nextStarted();
        assertEquals("31", album.getStringExtra("Id"));
        assertEquals("Sports day", album.getStringExtra("Title"));

        PhotoGallery grid = Robolectric.buildActivity(PhotoGallery.class, album).setup().get();
        RecyclerView photos = grid.findViewById(R.id.recycler_view);
        waitFor(() -> photos.getAdapter().getItemCount() == 3);
        // A RecyclerView creates child views only after measure and layout, so an exact 480×800
        // size is given here; without it getChildAt(2) would have no view to click.
        photos.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 480, 800);
        // Clicking the third photo must open the preview with the whole album's file names and
        // currentItem 2, the zero-based position of the clicked photo.
        photos.getChildAt(2).findViewById(R.id.network_image_view).performClick();
        Intent preview = nextStarted();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(List.of("sd1.jpg", "sd2.jpg", "sd3.jpg"), preview.getStringArrayListExtra("images"));
        assertEquals(2, preview.getIntExtra("currentItem", -1));
    }

    @Test
    public void downloadAllAsksFirstThenQueuesEveryPhoto() {
        // The intent is built by hand with DisableDownload "0", which keeps the download-all item
        // visible.
        ActivityController<PhotoGallery> controller = Robolectric.buildActivity(PhotoGallery.class,
                new Intent().putExtra("Id", "31").putExtra("Title", "Sports day").putExtra("SchoolCode", "sunrise")
                        .putExtra("DisableDownload", "0").putExtra("PhotoAlbumDownload", "1")).setup();
        PhotoGallery grid = controller.get();
        waitFor(() -> ((RecyclerView) grid.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 3);
        RoboMenu menu = new RoboMenu(grid);
        grid.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_download_all).isVisible());

        // Choosing the item only shows a confirmation dialog: the request count is still 0 until
        // its positive button is pressed.
        grid.onOptionsItemSelected(menu.findItem(R.id.action_download_all));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        DownloadManager downloads = (DownloadManager) grid.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle gives the queued work time to run. There is one request per photo, three in
        // all, and they are queued in grid order, so request index 1 is the second photo, sd2.jpg,
        // under the school's upload folder.
        Screens.idle(50);
        assertEquals(3, shadowOf(downloads).getRequestCount());
        assertEquals("https://gallery.app-portal.example/sunrise/appgallery/admin/upload/sd2.jpg",
                shadowOf(shadowOf(downloads).getRequest(1)).getUri().toString());
    }

    @Test
    public void anAlbumThatDisablesDownloadsOffersNoDownloadAll() {
        // DisableDownload "1" must hide the item. The test checks the menu without waiting for the
        // photos, so the decision rests on the intent extra alone.
        PhotoGallery grid = Robolectric.buildActivity(PhotoGallery.class, new Intent().putExtra("Id", "32")
                .putExtra("SchoolCode", "sunrise").putExtra("DisableDownload", "1").putExtra("PhotoAlbumDownload", "1"))
                .setup().get();
        RoboMenu menu = new RoboMenu(grid);
        grid.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_download_all).isVisible());
    }

    @Test
    public void thePreviewCountsPagesAndHidesADisabledDownload() {
        ArrayList<String> images = new ArrayList<>(List.of("gr1.jpg", "gr2.jpg"));
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, new Intent()
                .putStringArrayListExtra("images", images).putExtra("currentItem", 0).putExtra("DisableDownload", "1"))
                .setup().get();
        // The idle lets the pager and the counter settle before the counter is read.
        Screens.idle(50);
        TextView counter = preview.findViewById(R.id.text_counter);
        // The counter is one-based: currentItem 0 of two images reads "1 of 2".
        assertEquals("1 of 2", counter.getText().toString());
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.btn_download).getVisibility());

        ((ViewPager) preview.findViewById(R.id.pager)).setCurrentItem(1);
        // The assertion follows setCurrentItem with no wait, so the counter must be updated as the
        // page changes.
        assertEquals("2 of 2", counter.getText().toString());
    }

    @Test
    public void aVideoOfTheListOpensItsPage() {
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class,
                page(VideoListActivity.class, "1", "sunrise")).setup().get();
        ListView list = videos.findViewById(R.id.video_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Sports day relay", text(row(list, 0), R.id.title));
        shadowOf(list).performItemClick(0);
        Intent opened = nextStarted();
        // The started intent is then used to build VideoDisplay itself, so the extras that
        // VideoDisplay reads are the ones the list put there.
        assertEquals(VideoDisplay.class.getName(), opened.getComponent().getClassName());

        VideoDisplay video = Robolectric.buildActivity(VideoDisplay.class, opened).setup().get();
        // The page must load the fetch_video address with the row's file name in video_url and
        // show the row's title in the action bar.
        assertEquals("https://gallery.app-portal.example/sunrise/parent_api/fetch_video.php?video_url=relay.mp4",
                shadowOf((WebView) video.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Sports day relay", video.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void growthNewsListsTheSchoolsNewsWithPictures() {
        GrowthNewsActivity news = Robolectric.buildActivity(GrowthNewsActivity.class,
                page(GrowthNewsActivity.class, "1", "sunrise")).setup().get();
        ListView list = news.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 1 shows its second picture slot and hides its third, and its first slot must end
        // with the server's picture.
        View reading = row(list, 1);
        assertEquals("Reading star", text(reading, R.id.news_title));
        assertEquals(View.VISIBLE, reading.findViewById(R.id.profilePic2).getVisibility());
        assertEquals(View.INVISIBLE, reading.findViewById(R.id.profilePic3).getVisibility());
        waitForServerPicture(list, 1, R.id.profilePic1);
    }

    @Test
    public void emptyGrowthNewsShowsOneRowAfterEveryRefresh() {
        GrowthNewsActivity news = Robolectric.buildActivity(GrowthNewsActivity.class,
                page(GrowthNewsActivity.class, "2", "harbour")).setup().get();
        ListView list = news.findViewById(R.id.list);
        // The wait is for more than zero rows rather than an exact count, because the empty answer
        // still gives the list one row.
        waitFor(() -> list.getAdapter().getCount() > 0);
        long threads = Screens.volleyThreads();
        // The refresh must replace the single placeholder row rather than add a second one, and it
        // must start no new request threads; idling 1000 lets the refresh's answer arrive before
        // counting.
        news.onRefresh();
        Screens.idle(1000);
        assertEquals(threads, Screens.volleyThreads());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(news.getString(R.string.no_growth_news), text(row(list, 0), R.id.news_title));
    }

    @Test
    public void learningPathSharesListTheSchoolsShares() {
        SlpActivityShareActivity shares = Robolectric.buildActivity(SlpActivityShareActivity.class,
                page(SlpActivityShareActivity.class, "1", "sunrise")).setup().get();
        ListView list = shares.findViewById(R.id.slpshare_listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View share = row(list, 0);
        assertEquals("Science fair", text(share, R.id.slpshare_title));
        assertEquals("Volcano model", text(share, R.id.slpshare_content));
        assertEquals("2026-09-15", text(share, R.id.slpshare_date));
        // This share has no third picture, so the third thumbnail is hidden.
        assertEquals(View.INVISIBLE, share.findViewById(R.id.slpshare_thumbnail3).getVisibility());

        // The row, recycled from a share without files, shows this share's pictures again.
        share.findViewById(R.id.slpshare_thumbnail1).setVisibility(View.INVISIBLE);
        // Rebinding the same row object must set its thumbnail visibility again rather than keep
        // the value left in the view.
        list.getAdapter().getView(0, share, list);
        assertEquals(View.VISIBLE, share.findViewById(R.id.slpshare_thumbnail1).getVisibility());
    }
}
