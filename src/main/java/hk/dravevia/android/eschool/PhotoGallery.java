/*
 * Shows one photo album as a two-column image grid and can save every photo to the device.
 * onCreate reads the album id, title, school code and download flags, then a posted runnable runs
 * the first fetch. The JSON array of filenames from that fetch refills the single imageUrls list
 * that the grid adapter also holds. Tapping a cell hands that list and the position to the preview
 * screen. Download-all is made visible when the flags allow it; choosing it asks for confirmation,
 * checks storage permission, and either downloads at once or requests the permission and resumes
 * in onRequestPermissionsResult.
 */
package hk.dravevia.android.eschool;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.BaseActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import app.chat.GridSpacingItemDecoration;
import app.chat.ImageDownloader;
import app.chat.ImageGridAdapter;
import app.chat.OnItemClickListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PhotoGallery extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        OnItemClickListener {
    private static final String TAG = PhotoGallery.class.getName();
    private String title, schoolCode, schoolChineseName, schoolEnglishName, galleryId;
    /**
     * Both hold "0" or "1" flags from the intent; download-all is shown when disableDownload is
     * "0" and photoAlbumDownload is "1".
     */
    private String disableDownload, photoAlbumDownload;

    /**
     * Holds bare filenames, not full URLs; the grid adapter, the preview intent and downloadAll
     * all read this same instance.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private RecyclerView recyclerView;
    private ImageGridAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    // 下載進度對話框
    private AlertDialog progressDialog;
    private ImageDownloader downloader;

    /**
     * Below Android 13 the write permission must already be granted before saving; on 13 and later
     * no check is made and true is returned.
     */
    private boolean hasStoragePermission() {
        // Android 13+ 使用分區儲存，不需要 WRITE_EXTERNAL_STORAGE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return ContextCompat
                .checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty list returns before any dialog is shown. fullUrls and fileNames are built in the
     * same order and length, one entry per filename, and the album title is the download folder.
     */
    private void downloadAll() {
        if (imageUrls.isEmpty()) return;

        // 構建完整 URL 和文件名列表
        String fullUrl;
        String folderName = title;  // 使用相簿名稱作為資料夾名稱
        List<String> fullUrls = new ArrayList<>();
        List<String> fileNames = new ArrayList<>();

        for (String filename : imageUrls) {
            // Each full URL is the gallery base plus the school code, the upload path and the
            // filename, so fileNames.get(i) names the file fetched from fullUrls.get(i).
            fullUrl = ServerUrls.GALLERY_BASE_URL + schoolCode + ServerUrls.ADMIN_UPLOAD_PATH + filename;
            fullUrls.add(fullUrl);
            fileNames.add(filename);
        }

        downloader.downloadImages(fullUrls, fileNames, folderName, new ImageDownloader.DownloadListener() {
            @Override
            public void onStart(int totalImages) {
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_download_progress, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(PhotoGallery.this);
                builder.setView(dialogView);
                builder.setCancelable(false);
                // Stays null until the first download starts; onProgress and onComplete both check
                // for null before using it.
                progressDialog = builder.create();
                progressDialog.show();
            }

            @Override
            public void onProgress(int current, int total) {
                // Text is written only while the dialog is showing; for example, current 3 and
                // total 10 fill the download_progress format with 3 and 10.
                if (progressDialog != null && progressDialog.isShowing()) {
                    TextView tv = progressDialog.findViewById(R.id.progressText);
                    tv.setText(String.format(getString(R.string.download_progress), current, total));
                }
            }

            @Override
            public void onComplete(int successCount, int failCount, String savedDir) {
                // The dialog is dismissed and the same done message is shown whatever the success
                // and failure counts are.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(PhotoGallery.this,
                        R.string.download_done, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*-------------------------------------------------------------------------------------------------
     * fetch a list of gallery items
     *-----------------------------------------------------------------------------------------------*/
    private void fetchGalleryItems() {
        // Both listeners below turn the indicator off, so it stops whether the request succeeds or
        // fails.
        swipeRefresh.setRefreshing(true);

        // galleryId in the query picks the album, and schoolCode picks the school's path on the
        // gallery server.
        final String url = ServerUrls.GALLERY_BASE_URL + schoolCode + "/parent_api/fetch_gallery_item.php?gal_id=" + galleryId;
        Log.i(TAG, "fetch gallery url: " + url);

        JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        // An empty array leaves the current grid unchanged instead of clearing it,
                        // so a refresh that returns nothing keeps the last photos.
                        if (response.length() > 0) {
                            // clear and addAll mutate the same list instance the adapter was
                            // given, so notifyDataSetChanged() shows the new contents.
                            imageUrls.clear();
                            Type listType = new TypeToken<List<String>>() {
                            }.getType();
                            // Gson expects the response to be an array of strings, and each
                            // element becomes one filename.
                            List<String> list = new Gson().fromJson(response.toString(), listType);
                            imageUrls.addAll(list);
                            // notify data change
                            adapter.notifyDataSetChanged();
                        }
                        // stop animating
                        swipeRefresh.setRefreshing(false);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure imageUrls is untouched, so the grid keeps showing the previous
                // result.
                Log.e(TAG, "Server Error: " + error.getMessage());
                // stop animating
                swipeRefresh.setRefreshing(false);
            }
        });

        // Adding request to request queue
        RequestQueues.get(this).add(request);
    }

    /**
     * Request code 100 must match the check in onRequestPermissionsResult, which starts the
     * download when the permission is granted.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                100);
    }

    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);          // back arrow
        }
    }

    @Override
    public void onItemClick(int position, View view) {
        // The whole filename list goes with the tapped index, so the preview can page through
        // every photo starting at the tapped one.
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putStringArrayListExtra("images", imageUrls);
        intent.putExtra("currentItem", position);
        intent.putExtra("DisableDownload", disableDownload);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // refresh data
        fetchGalleryItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);

        recyclerView = findViewById(R.id.recycler_view);

        setupActionBar();

        Bundle data;

        downloader = new ImageDownloader(this);

        // get the intent - passing data
        data = getIntent().getExtras();
        if (data != null) {
            // Without extras these fields stay null; schoolCode and the two flags fall back to "0"
            // only when a bundle exists but lacks the key.
            galleryId = data.getString("Id");
            title = data.getString("Title");
            schoolChineseName = data.getString("SchoolChineseName");
            schoolEnglishName = data.getString("SchoolEnglishName");
            schoolCode = data.getString("SchoolCode", "0"); // unique for each school
            disableDownload = data.getString("DisableDownload", "0"); // disable download/view in school app
            photoAlbumDownload = data.getString("PhotoAlbumDownload", "0"); // enable download in school app
        }

        // save floating button tag for next activity
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Stores the school code under CurrentSchoolCode, and commit writes it synchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CurrentSchoolCode", schoolCode);
        editor.commit();

        setTitle(title);

        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);

        /**
         * Showing Swipe Refresh animation on activity create
         * As animation won't start on onCreate, post runnable is used
         */
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                fetchGalleryItems();
            }
        });

        // The adapter is created after the refresh runnable is posted but before it runs, since
        // post waits until onCreate returns; the fetch's response therefore always finds the
        // adapter.
        adapter = new ImageGridAdapter(this,
                imageUrls, this);

        recyclerView.setAdapter(adapter);
        // Two columns, with the dimension resource as the spacing between cells.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.space_image_item), 2));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_photo_gallery, menu);

        // When the flags are not in this combination, the item's visibility is left as it is.
        if ("0".equals(disableDownload) && "1".equals(photoAlbumDownload)) {
            menu.findItem(R.id.action_download_all).setVisible(true);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_download_all:
                // Permission is checked only after the user confirms; without it the system
                // request is made and the download continues from the permission callback.
                downloader.showConfirmDialog(this, new ImageDownloader.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (hasStoragePermission()) {
                            downloadAll();
                        } else {
                            requestStoragePermission();
                        }
                    }
                });
                return true;

            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty results array is treated like a denial and shows the toast.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadAll();
            } else {
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
            }
        }
    }
}
