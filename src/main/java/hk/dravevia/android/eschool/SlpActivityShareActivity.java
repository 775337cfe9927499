/*
 * Shows a pull-to-refresh list of shared learning-path posts for one school, fetched as a JSON
 * array from that school's server. onCreate reads the school from the launching intent, builds the
 * per-school preference keys and base URL, then wires the ListView to ShareListAdapter over the
 * shared items list. fetchLearningPath runs from the first posted layout pass, from every swipe
 * and from each onResume; its Volley listener refills items and calls notifyDataSetChanged. The
 * adapter renders each MediaItem as title, content, date and up to three image thumbnails taken
 * from a comma-separated file list.
 */
package hk.dravevia.android.eschool;

import android.app.ActionBar;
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import app.chat.MediaItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlpActivityShareActivity extends base.BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * parentId, parentNo and serverNo are read from preferences in onCreate and go straight into
	 * the request URL; uid and lang are appended there too.
	 */
	String parentId, parentNo, serverNo, uid, lang, emptyMessage;
	String title, schoolCode, schoolButton, baseUrl;

	private ServerUrlBuilder serverConfig;
    private SharedPreferences prefs;
	private SwipeRefreshLayout refreshLayout;

	private ListView listView;

	private ShareListAdapter adapter;

	/**
	 * The same list instance is handed to ShareListAdapter, so the response handler only has to
	 * mutate it and call notifyDataSetChanged for the ListView to follow.
	 */
	private List items;

	private String TAG = SlpActivityShareActivity.class.getSimpleName();

	AlertDialogHelper alertDialogHelper = new AlertDialogHelper();

	private int retryCount = 0;
	private int count = 0;

	/** onRefresh call on refresh Learning Path */
	@Override
	public void onRefresh() {
		// Called by SwipeRefreshLayout when the user pulls down; it reloads the whole list rather
		// than appending to it.
		fetchLearningPath();
	}

	/** request to get learning path news to update listview */
	private void fetchLearningPath(){

		// The spinner is switched on here and switched off by both the success and the error
		// listener, so every request ends with it hidden.
		refreshLayout.setRefreshing(true);

		// The URL is built from the per-school base URL plus the school code again as both a path
		// segment and a query parameter, e.g. base + "S01" +
		// "/parent_api/fetch_learning_path_ip.php?parent_id=12&...&schoolcode=S01".
		String fetchUrl = baseUrl+schoolCode+"/parent_api/fetch_learning_path_ip.php?parent_id="+parentId+"&uid="+uid+"&lang="+lang+"&parent_no="+parentNo + "&schoolcode="+schoolCode;
		Log.d(TAG, "url: "+fetchUrl);

		JsonArrayRequest request = new JsonArrayRequest(
				fetchUrl,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						handleResponse(response);
					}
					// Replaces the list contents only when the server returns at least one
					// element; an empty array turns into a single message row instead.
					public void handleResponse(JSONArray response) {

						Log.d(TAG, response.toString());

						if(response.length() > 0){
							items.clear();
							// count is the raw array length, so elements skipped below for bad
							// JSON are still counted.
							count = response.length();
							for (int i = 0; i < response.length(); i++) {

								try {
									JSONObject obj = response.getJSONObject (i);
									// The value is discarded, but getString throws when "id" is
									// absent, so such an element is logged and left out of the
									// list.
									obj.getString("id");
									String title = obj.getString("title");
									String content = obj.getString("content");
									String attachfile = obj.getString("filename");
									String date = obj.getString("publish_date");

									MediaItem item = new MediaItem(content, title, date, attachfile);
									// Inserting at index 0 reverses the server order: a response
									// [A, B, C] ends up shown as C, B, A.
									items.add(0, item);
								} catch (JSONException e) {
									Log.e(TAG, "JSON Parsing error: " + e.getMessage());
								}
							}
							adapter.notifyDataSetChanged();
						} else {
							items.clear();
							// The placeholder carries only the empty-list message and blank
							// strings, so the list shows one message row rather than an empty
							// screen.
							MediaItem item = new MediaItem("", emptyMessage, "", "");
							items.add(0, item);
							adapter.notifyDataSetChanged();
						}
						refreshLayout.setRefreshing(false);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "Server Error: " + error.getMessage());
						// On failure the previous items stay on screen; only the spinner is
						// stopped.
						refreshLayout.setRefreshing(false);
					}
				}
		);

		// Volley delivers both listeners on the main thread, which lets them touch the adapter and
		// refresh layout directly.
		RequestQueues.get(this).add(request);


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

		setContentView(R.layout.activity_slp_share);

		String errTitle = getResources().getString(R.string.alert_err_connection_title);
		String errMsg = getResources().getString(R.string.alert_err_connection_message);
		// Kept in a field because the response listener needs it long after onCreate returns.
		emptyMessage = getResources().getString(R.string.slp_empty_message);

		title = getResources().getString(R.string.slp_shared);

		setTitle(title);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(
					ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.custom_action_bar);

			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);

			// set title
			TextView titleTextView = findViewById(R.id.custom_actionbar_title_id);
			titleTextView.setText(title);
		}
		// The visible title comes from the custom action bar view set above, so the activity's own
		// title is blanked.
		setTitle("");

		// Receive data
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras, schoolButton and schoolCode stay null.
		if(extras != null)
		{
			schoolButton = extras.getString("SchoolButton");
			schoolCode = extras.getString("SchoolCode");
		}
		// ParentId+ schoolbutton
		String parentIdKey = "ParentId".concat(schoolButton);
		String parentNoKey = "ParentNo".concat(schoolButton);
		String serverNoKey = "ServerNo".concat(schoolButton);

		// get lang
		LanguageHelper langHelper = new LanguageHelper(this);
		lang = langHelper.getLanguageCode();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key falls back to "0".
		parentId = prefs.getString(parentIdKey, "0");
		parentNo = prefs.getString(parentNoKey, "0");
		serverNo = prefs.getString(serverNoKey, "0");
		uid = "";

		serverConfig = new ServerUrlBuilder(this);
		// baseUrl depends on both the school code and the stored server number, so it must be
		// computed after both are known.
		baseUrl = serverConfig.buildServerUrl(schoolCode, serverNo);


		// check internet

		ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// A missing connection only shows an alert; the fetch below is still started and its
		// failure goes to the error listener.
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			Log.i(TAG, "Internet connection: yes ");
		}
		else {
			alertDialogHelper.showAlert(this, errTitle, errMsg, false);
			Log.i(TAG, "Internet connection: no ");
		}

		listView = findViewById(R.id.slpshare_listview);
		refreshLayout = findViewById(R.id.slpshare_swipelayout);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		items = new ArrayList();

		adapter = new SlpActivityShareActivity.ShareListAdapter(this, items);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

			}
		});

		refreshLayout.setOnRefreshListener(this);
		// Posting defers the first load until the view has been laid out, so the refresh spinner
		// set here can actually be drawn.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);

				fetchLearningPath();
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
		// Replaces the stored intent so later getIntent calls return the newest one.
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar home arrow simply closes this screen; other items return false and
			// are left to the framework.
			case android.R.id.home:
				finish();
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return to the foreground, so posts shared meanwhile appear without a
		// manual pull.
		fetchLearningPath();
	}

	/**
	 * Non-static inner adapter: besides its own list reference it reads the activity's schoolCode
	 * when building image URLs.
	 */
	public class ShareListAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater;
		private List items;

		public ShareListAdapter(Activity activity, List items) {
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
			// The inflater is looked up once, on the first row drawn.
			if (inflater == null)
				inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Recycled rows keep their old text, images and visibility, so every branch below must
			// reset all three thumbnails.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.slpshare_list_row, null);

			TextView title = convertView.findViewById(R.id.slpshare_title);
			TextView content = convertView.findViewById(R.id.slpshare_content);
			TextView datetime = convertView.findViewById(R.id.slpshare_date);

			// getting item data for the row
			title.setText(((MediaItem) items.get(position)).fileName);
			content.setText(((MediaItem) items.get(position)).url);
			datetime.setText(((MediaItem) items.get(position)).folder);

			// thumbnail image
			ImageView thumbnail1 = convertView
					.findViewById(R.id.slpshare_thumbnail1);
			ImageView thumbnail2 = convertView
					.findViewById(R.id.slpshare_thumbnail2);
			ImageView thumbnail3 = convertView
					.findViewById(R.id.slpshare_thumbnail3);

			String files = ((MediaItem) items.get(position)).label;

			// The literal text "null" is treated the same as no files, so such rows show no
			// thumbnails.
			if(files != null && !files.isEmpty() && !files.equals("null")){
				// slice with ,
				String[] filePathUrl = ((MediaItem) items.get(position)).label.split(",");
				// Each file name is appended to the school's web URL and files path; only the
				// first three names are ever shown.
				String path = ServerUrls.SCHOOL_WEB_URL + schoolCode + ServerUrls.PARENT_FILES_PATH + filePathUrl[0];

				if (thumbnail1 != null) {
					// A recycled row may come from a share without files, which hid it.
					thumbnail1.setVisibility(View.VISIBLE);
					Glide.with(activity).load(path)
                    .apply(new RequestOptions()
					.placeholder(R.drawable.icon_no_image)
					.error(R.drawable.icon_no_image)).into(thumbnail1);
				}

				// Clears the slots that this row's file count leaves unused, e.g. "a.jpg,b.jpg"
				// splits into 2 names, so only thumbnail3 is blanked and hidden.
				if(filePathUrl.length == 1){
					thumbnail2.setImageDrawable(null);
					thumbnail3.setImageDrawable(null);
					thumbnail2.setVisibility(View.INVISIBLE);
					thumbnail3.setVisibility(View.INVISIBLE);
				}else if(filePathUrl.length == 2){
					thumbnail3.setImageDrawable(null);
					thumbnail3.setVisibility(View.INVISIBLE);
				}
				if(filePathUrl.length > 1){ // have picture more than 1
					String path2 = ServerUrls.SCHOOL_WEB_URL + schoolCode + ServerUrls.PARENT_FILES_PATH + filePathUrl[1];
					if (thumbnail2 != null) {
						thumbnail2.setVisibility(View.VISIBLE);
						Glide.with(activity).load(path2)
                        .apply(new RequestOptions()
						.placeholder(R.drawable.icon_no_image)
						.error(R.drawable.icon_no_image)).into(thumbnail2);
					}
				}
				if(filePathUrl.length > 2){ // have picture more than 2
					String path3 = ServerUrls.SCHOOL_WEB_URL + schoolCode + ServerUrls.PARENT_FILES_PATH + filePathUrl[2];
					if (thumbnail3 != null) {
						thumbnail3.setVisibility(View.VISIBLE);
						Glide.with(activity).load(path3)
                        .apply(new RequestOptions()
						.placeholder(R.drawable.icon_no_image)
						.error(R.drawable.icon_no_image)).into(thumbnail3);
					}
				}
			}else{

                // Rows without files blank and hide all three images, clearing anything left from
                // a recycled row.
                thumbnail1.setImageDrawable(null);
                thumbnail2.setImageDrawable(null);
                thumbnail3.setImageDrawable(null);
                thumbnail1.setVisibility(View.INVISIBLE);
                thumbnail2.setVisibility(View.INVISIBLE);
                thumbnail3.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}
}
