/*
 * Lists a parent's photo albums for one school and opens the chosen album in PhotoGallery.
 * onCreate reads the school code, school button and download flag from the intent. It then looks
 * up the parent's ids in shared preferences under keys suffixed with the school button, and builds
 * the list and adapter. fetchGalleryList sends those ids and the app language to the gallery
 * server and rebuilds the shared items list from the returned JSON array, or from a single
 * placeholder row when the array is empty. The list is fetched from a posted runnable in onCreate,
 * again from onResume, and on each swipe refresh.
 */
package hk.dravevia.android.eschool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.BaseActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import gallery.PhotoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SharedPreferences prefs;
    AlertDialogHelper connectionNotifier = new AlertDialogHelper();
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private PhotoListAdapter adapter;
    /**
     * The adapter holds this same list, so clearing and adding here, followed by
     * notifyDataSetChanged, is how the rows change.
     */
    private List items;
    String parentId, parentNo, serverNo, uid, lang;        // current user info
    String emptyMessage;
    String title;
    String schoolCode, schoolButton;
    /**
     * itemCount records the raw length of the last non-empty response, including entries later
     * skipped for bad JSON.
     */
    int pageOffset = 0, itemCount = 0;
    String photoAlbumDownload;

    private String logTag = MainActivity.class.getSimpleName();

    private void fetchGalleryList() {
        refreshLayout.setRefreshing(true);

        // uid is the empty string set in onCreate, so the query carries an empty uid value; lang
        // comes from LanguageHelper.
        final String url = ServerUrls.GALLERY_BASE_URL + schoolCode + "/parent_api/fetch_gallery_list.php?parent_id=" + parentId
                + "&uid=" + uid + "&lang=" + lang + "&parent_no=" + parentNo + "&schoolcode=" + schoolCode;
        Log.d(logTag, "url: " + url);

        JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(logTag, response.toString());

                        String id, title, content, filename, publishDate, disableDownload;
                        JSONObject obj;

                        // Each object must have id, title, content, filename and
                        // publish_start_date. An entry missing any of them throws; it is logged
                        // and skipped while the rest are still added. disable_download is optional
                        // and defaults to "0".
                        if (response.length() > 0) {
                            items.clear();
                            itemCount = response.length();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    obj = response.getJSONObject(i);
                                    id = obj.getString("id");
                                    title = obj.getString("title");
                                    content = obj.getString("content");
                                    filename = obj.getString("filename");
                                    publishDate = obj.getString("publish_start_date");
                                    disableDownload = obj.has("disable_download") ? obj.getString("disable_download") : "0";

                                    PhotoItem item = new PhotoItem(id, title, publishDate, filename, disableDownload);
                                    // Inserting at index 0 reverses the server's order: a response
                                    // of A, B, C is shown as C, B, A.
                                    items.add(0, item);
                                } catch (JSONException e) {
                                    Log.e(logTag, "JSON Parsing error: " + e.getMessage());
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // With no albums the list holds one placeholder whose title is the
                            // no-photo message and whose id and filename are empty; tapping it
                            // still launches PhotoGallery with that empty id.
                            items.clear();
                            PhotoItem item = new PhotoItem("", emptyMessage, "", "", "");
                            items.add(0, item);
                            adapter.notifyDataSetChanged();
                        }
                        // stop animating
                        refreshLayout.setRefreshing(false);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the items are left as they were, so the previous list stays on screen.
                Log.e(logTag, "Server Error: " + error.getMessage());
                // stop animating
                refreshLayout.setRefreshing(false);
            }
        });

        // Adding request to request queue
        RequestQueues.get(this).add(request);
    }

    /**
     * Reads the same list as the activity and builds thumbnail URLs from the outer schoolCode.
     */
    public class PhotoListAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater;
        private List items;

        public PhotoListAdapter(Activity activity, List items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int location) {
            return items.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inflater is looked up once, when the first row is drawn, and reused after that.
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(R.layout.pubaccountslist_row, null);

            TextView title = convertView.findViewById(R.id.title);
            TextView time = convertView.findViewById(R.id.time);

            title.setText(((PhotoItem) items.get(position)).title);
            time.setText(((PhotoItem) items.get(position)).publishDate);

            // setting image
            String imageUrl = ServerUrls.GALLERY_BASE_URL + schoolCode + ServerUrls.ADMIN_THUMB_PATH + ((PhotoItem) items.get(position)).filename;
            // The URL above joins the gallery base, the school code, the thumbnail path and the
            // album's filename; for the placeholder row the filename is empty.
            ImageView thumbnailImage = convertView.findViewById(R.id.thumbnail);
            // A row rebound to the album it shows keeps its picture; a recycled row starts a new
            // load, and the view shows only its latest load.
            if (thumbnailImage != null && !imageUrl.equals(thumbnailImage.getTag(R.id.thumbnail))) {
                thumbnailImage.setTag(R.id.thumbnail, imageUrl);
                // 先設置預設圖片
                thumbnailImage.setImageResource(R.drawable.default_gallery_image);
                ImageLoadTask photoTask = new ImageLoadTask(thumbnailImage);
                // 執行圖片下載
                photoTask.execute(imageUrl);
            }

            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "PhotoList onCreate");

        // Get the shared preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Bundle data;

        setContentView(R.layout.activity_photo_list);

        final String noInternetTitle = this.getResources().getString(R.string.noInternetConnection);
        final String noInternetMsg = this.getResources().getString(R.string.checkInternetMsg);
        emptyMessage = this.getResources().getString(R.string.NoPhoto);

        title = this.getResources().getString(R.string.MenuGallery);
        setTitle(title);

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setCustomView(R.layout.navigationbar);

            ab.setDisplayShowTitleEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);

            // set the title on the navigation bar
            TextView title_textview = findViewById(R.id.title_text);
            title_textview.setText(title);
        }
        // The visible title lives in the custom navigation bar's TextView, so the activity title
        // is cleared.
        setTitle("");

        // received parameters
        data = getIntent().getExtras();
        if (data != null) {
            schoolButton = data.getString("SchoolButton");
            schoolCode = data.getString("SchoolCode"); // unique for each school
            photoAlbumDownload = data.getString("PhotoAlbumDownload");
        }

        // Each key is a fixed prefix plus the school button, so button "2" gives "ParentId2" and
        // each school keeps its own parent record; a key that was never stored yields "0".
        String parentIdKey = "ParentId".concat(schoolButton);
        String parentNoKey = "ParentNo".concat(schoolButton);
        String serverNoKey = "ServerNo".concat(schoolButton);

        LanguageHelper language = new LanguageHelper(this);
        lang = language.getLanguageCode();       // used in server side query

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        parentId = prefs.getString(parentIdKey, "0");
        parentNo = prefs.getString(parentNoKey, "0");
        serverNo = prefs.getString(serverNoKey, "0");
        uid = "";

        // Check if connection with internet
        ConnectivityManager connMgr = (ConnectivityManager)
                this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connection an alert is shown, but setup continues and the fetch is still
        // posted.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            Log.i(logTag, "Internet connection: yes ");
        } else {
            // Prompt warning message, cannot connect
            connectionNotifier.showAlert(this, noInternetTitle, noInternetMsg, false);
            Log.i(logTag, "Internet connection: no ");
        }

        listView = findViewById(R.id.list);
        refreshLayout = findViewById(R.id.swipe_refresh);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(true);

        // The list and adapter are created here, before any fetch can run, so every response has a
        // list to fill.
        items = new ArrayList();
        adapter = new PhotoListAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view,
                                    int pos, long id) {
                // getting listview items
                // pos indexes items directly, which matches the adapter's order.
                final String galleryId = ((PhotoItem) items.get(pos)).id;
                final String galleryTitle = ((PhotoItem) items.get(pos)).title;
                final String disableDownload = ((PhotoItem) items.get(pos)).disableDownload;

                // Launch Image Gallery activity
                Intent i = new Intent(PhotoListActivity.this, PhotoGallery.class);

                // Pass image index
                i.putExtra("Id", galleryId);
                // The album's own disable_download value goes along with the school-wide
                // PhotoAlbumDownload flag; PhotoGallery needs both before it shows download-all.
                i.putExtra("Title", galleryTitle);
                i.putExtra("SchoolCode", schoolCode);
                i.putExtra("DisableDownload", disableDownload);
                i.putExtra("PhotoAlbumDownload", photoAlbumDownload);
                startActivity(i);
            }
        });

        refreshLayout.setOnRefreshListener(this);

        /**
         * Showing Swipe Refresh animation on activity create
         * As animation won't start on onCreate, post runnable is used
         */
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                fetchGalleryList();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this newest intent; the extras themselves are read
        // only in onCreate.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        // Reloads the album list each time the screen returns to the foreground, so changes made
        // elsewhere appear on return.
        super.onResume();
        Log.d(logTag, "PhotoList onResume");
        fetchGalleryList();
    }

    @Override
    public void onRefresh() {
        // refresh data
        fetchGalleryList();
    }
}
