/*
 * Lists the school's videos, fetched as a JSON array from the gallery server, and opens the chosen
 * one in VideoDisplay. onCreate reads the school slot and code, loads that slot's parent values
 * from preferences, and binds the list to VideoListAdapter over the shared videoItems list. It
 * then starts a first load through the swipe layout. loadVideos also runs on every swipe refresh
 * and every onResume; its response listener rebuilds videoItems and notifies the adapter, and both
 * listeners stop the refresh spinner.
 */
package hk.dravevia.android.eschool;

import base.BaseActivity;
import app.chat.VideoItem;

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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    AlertDialogHelper dialogHelper = new AlertDialogHelper();
    private SwipeRefreshLayout swipeLayout;
    private ListView videoListView;

    private VideoListAdapter videoAdapter;
    /**
     * The single list shared by the adapter and the click handler; loadVideos changes it in place
     * and then calls notifyDataSetChanged, so the adapter never needs a new list.
     */
    private List videoItems;
    String schoolCode;
    String schoolButton;
    String lang;
    String parentId;
    String parentNo;
    String serverNo;
    /**
     * Set to an empty string in onCreate, so every request sends an empty uid parameter.
     */
    String uid;
    String serverUrl;
    String pageTitle;
    String noVideosText;
    private int retryCount = 0;
    private int videoCount = 0;
    private SharedPreferences prefs;

    // Log tag
    private String logTag = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_video_list);
        String errorTitle = getResources().getString(R.string.error_title);
        String errorMessage = getResources().getString(R.string.no_internet_error_msg);

        noVideosText = getResources().getString(R.string.no_videos_msg);
        pageTitle = getResources().getString(R.string.menu_video);
        setTitle(pageTitle);

        // custom action bar with title
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionbar.setCustomView(R.layout.action_bar_titlebar);
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setHomeButtonEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(true);
            // The visible title lives in the custom action bar view, and setTitle("") below clears
            // the standard title so only the custom text shows.
            TextView title = findViewById(R.id.action_bar_title);
            title.setText(pageTitle);

        }

        // strip out action bar title
        setTitle("");

        // These reads have no defaults, so the caller must supply "SchoolButton"; otherwise
        // "ParentId".concat(null) below throws.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            schoolButton = extras.getString("SchoolButton");
            schoolCode = extras.getString("SchoolCode");
        }


        String parentIdKey = "ParentId".concat(schoolButton);
        String parentNoKey = "ParentNo".concat(schoolButton);
        String serverNoKey = "ServerNo".concat(schoolButton);
        LanguageHelper langHelper = new LanguageHelper(this);
        lang = langHelper.getLanguageCode();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        parentId = prefs.getString(parentIdKey, "0");
        parentNo = prefs.getString(parentNoKey, "0");
        serverNo = prefs.getString(serverNoKey, "0");
        uid = "";

        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected. Offline, only an alert is shown,
        // and the activity still builds the list and attempts the first load.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            Log.i(logTag, "Internet connection: yes ");
        } else {
            dialogHelper.showAlert(this, errorTitle, errorMessage, false);
            Log.i(logTag, "Internet connection: no ");
        }

        ServerUrlBuilder serverUrlBuilder = new ServerUrlBuilder(this);
        serverUrl = serverUrlBuilder.buildServerUrl(schoolCode, serverNo);

        videoListView = findViewById(R.id.video_list);
        swipeLayout = findViewById(R.id.swipe_container);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        videoItems = new ArrayList<>();
        videoAdapter = new VideoListAdapter(this, videoItems);
        videoListView.setAdapter(videoAdapter);

        // clicked on one of the videos then display the video page
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // get values
                String videoId = ((VideoItem) videoItems.get(position)).id;
                // The "no videos" row has no id and opens nothing.
                if (videoId.isEmpty()) return;
                String videoTitle = ((VideoItem) videoItems.get(position)).title;
                String videoUrl = ((VideoItem) videoItems.get(position)).filename;
                String videoLabel = ((VideoItem) videoItems.get(position)).title;

                Intent intent = new Intent(VideoListActivity.this, VideoDisplay.class);
                intent.putExtra("Id", videoId);
                intent.putExtra("Title", videoTitle);
                // Button 12 makes VideoDisplay build its fetch_video.php URL from VideoUrl, while
                // SchoolButton and SchoolCode let it read the same per-slot preferences.
                intent.putExtra("Button", 12); // video page
                intent.putExtra("VideoUrl", videoUrl);
                intent.putExtra("VideoTitle", videoLabel);
                intent.putExtra("SchoolCode", schoolCode);
                intent.putExtra("SchoolButton", schoolButton);
                startActivity(intent);
            }
        });

        // Fetch items from the server
        swipeLayout.setOnRefreshListener(this);
        // post() defers the first load until the layout has been attached, so the refresh spinner
        // set here is actually shown.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
                loadVideos();
            }
        });
    }

    /******
     * Inner video List Adapter Class
     */
    public class VideoListAdapter extends BaseAdapter {
        /**
         * Counts and returns items from the list it was given, while getView reads videoItems
         * directly; the two stay consistent only because onCreate passes that same list in.
         */
        private Activity activity;
        private LayoutInflater inflater;
        private List items;

        public VideoListAdapter(Activity activity, List items) {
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

        /**
         * Rows are recycled: a new row is inflated only when convertView is null, and every call
         * rewrites the title and date so a reused row shows no stale text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null)
                convertView = inflater.inflate(
                        R.layout.activity_video_item, null);

            TextView title = convertView.findViewById(R.id.title);
            TextView publishDate = convertView.findViewById(R.id.date);
            ImageView thumbnail = convertView.findViewById(R.id.thumbnail);

            // getting video item for the row
            title.setText(((VideoItem) videoItems.get(position)).title);
            publishDate.setText(((VideoItem) videoItems.get(position)).publishDate);

            return convertView;
        }
    }

    /*****
     * Fetches the latest data from server.
     */
    private void loadVideos() {

        // showing refresh animation before making http call
        swipeLayout.setRefreshing(true);

        // The request goes to the gallery root rather than serverUrl, and schoolCode appears both
        // in the path and as the schoolcode parameter.
        String videoUrl = ServerUrls.GALLERY_ROOT_URL + schoolCode + "/parent_api/fetch_video_list.php?parent_id=" + parentId + "&uid=" + uid + "&lang=" + lang + "&parent_no=" + parentNo + "&schoolcode=" + schoolCode;
        Log.d(logTag, "url: " + videoUrl);
        JsonArrayRequest videoReq = new JsonArrayRequest(videoUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(logTag, response.toString());

                        // An empty array replaces the list with a single placeholder holding
                        // noVideosText and an empty id; a non-empty array replaces it with the
                        // parsed items.
                        if (response.length() > 0) {
                            videoItems.clear();

                            // Counts every array entry, including any that later fail to parse.
                            videoCount = response.length();

                            // parsing json
                            for (int i = 0; i < response.length(); i++) {
                                try {

                                    JSONObject obj = response.getJSONObject(i);

                                    String videoId = obj.getString("id");
                                    String videoTitle = obj.getString("title");

                                    String videoUrl = obj.getString("filename");
                                    String publishDate = obj.getString("publish_start_date");

                                    // save video item to array
                                    VideoItem item = new VideoItem(videoId, videoTitle, publishDate, videoUrl);
                                    // Inserting at index 0 reverses the server order; for example,
                                    // entries [A, B, C] are shown as C, B, A.
                                    videoItems.add(0, item);

                                } catch (JSONException e) {
                                    Log.e(logTag, "JSON Parsing error: "
                                            + e.getMessage());
                                }
                            }

                            videoAdapter.notifyDataSetChanged();
                        } else {
                            // No videos from server
                            VideoItem item = new VideoItem("", noVideosText, "", "");
                            videoItems.clear();
                            videoItems.add(0, item);
                            videoAdapter.notifyDataSetChanged();
                        }
                        swipeLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "Server Error: " + error.getMessage());
                swipeLayout.setRefreshing(false);
            }
        });

        // Adding request to request queue
        RequestQueues.get(this).add(videoReq);
    }

    /**
     * Callback method invoked by swipeLayout ontouch Refreshes the list
     */
    @Override
    public void onRefresh() {
        // Load the videos from server.
        loadVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callback method invoked when the Activity has
     * been paused and is now being resumed. Refreshes the contents of the list.
     */
    @Override
    public void onResume() {
        // Reloading here refreshes the list after returning from VideoDisplay; on first open this
        // adds to the load posted in onCreate.
        super.onResume();
        loadVideos();
    }

    /**
     * Keeps the newly delivered intent as the current one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent only changes what getIntent returns later; the extras were read in onCreate,
        // so schoolCode and schoolButton keep their first values.
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The up arrow simply finishes, with no history to walk.
            case android.R.id.home:
                finish();
                return true;
        }

        return false;
    }
}
