/*
 * Shows a school's growth news as a pull-to-refresh list for one parent account, each row with a
 * title, a text and up to three thumbnails. onCreate reads the school button and code from the
 * intent, looks up the parent ids stored per button in shared preferences, builds the server base
 * URL and wires up the list. fetchRefreshingNews then asks the server for a JSON array and
 * rebuilds refreshing_newsList in place. The adapter draws straight from that shared list, so each
 * change to it is followed by notifyDataSetChanged. Fetches run on creation, on every resume and
 * on each swipe, and tapping a row opens PhotoGallery for that item.
 */
package hk.dravevia.android.eschool;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import app.chat.MediaItem;
import base.BaseActivity;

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
import android.view.Menu;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowthNewsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	private String tag = GrowthNewsActivity.class.getSimpleName();
	private SharedPreferences prefs;
	private SwipeRefreshLayout swipe_refresh_layout =null;

	private ListView listView;
	private RefreshingnewsAdapter newsAdapter;
	/**
	 * Raw list of MediaItem rows, shared by reference with newsAdapter. It is assigned once in
	 * onCreate and afterwards only changed in place with clear and add, so the adapter keeps
	 * seeing the same object.
	 */
	private List refreshing_newsList;

	private ServerUrlBuilder serverUrlBuilder;
	AlertDialogHelper alert = new AlertDialogHelper();
	private int counter = 0;

	String actionBarTitle,noNewsErrorText,schoolName,schoolButton,schoolCode;
	String lang,parentId,parentNo,serverNo,uid,server_url;

	/**
	 * Number of entries in the last non-empty server reply. It is set before parsing, so it also
	 * counts entries that later fail to parse.
	 */
	private int itemCount=0;

	/**
	 * Sends one GET to the growth-news endpoint, built from the server base URL, school code,
	 * parent id and number, uid and language. The refresh spinner stays on until a reply or an
	 * error arrives. Volley delivers both callbacks on the main thread, so they can change the
	 * list and the adapter directly.
	 */
	private void fetchRefreshingNews() {
		swipe_refresh_layout.setRefreshing(true);
		String url = server_url+schoolCode+"/parent_api/fetch_growth_news_ip.php?parent_id="+parentId+"&uid="+uid+"&lang="+lang+"&parent_no="+parentNo+"&schoolcode="+schoolCode;
		Log.d(tag,"url: " + url);
		final JsonArrayRequest request =  new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray refreshing_newsInfoList) {
				Log.d(tag, refreshing_newsInfoList.toString());

				// A non-empty array replaces the whole list. An empty array replaces it with one
				// placeholder row.
				if (refreshing_newsInfoList.length() > 0) {
					refreshing_newsList.clear();

					itemCount = refreshing_newsInfoList.length();

					for (int i = 0; i < refreshing_newsInfoList.length(); i++) {
						try {
							JSONObject jsonObject = refreshing_newsInfoList.getJSONObject(i);
							String id = jsonObject.getString("id");
							String title = jsonObject.getString("title");
							String content = jsonObject.getString("content");
							String filename = jsonObject.getString("filename");
							String publish_date = jsonObject.getString("publish_date");
							MediaItem item = new MediaItem(content,title,publish_date,filename); 
							// Inserting at index 0 reverses the server order: a reply of [A, B, C]
							// leaves the list as [C, B, A].
							refreshing_newsList.add(0, item);
						} catch (JSONException e) {
							// An entry that lacks any of the five keys is logged and skipped, and
							// the remaining entries are still added.
							Log.e(tag, "JSON Parsing error: " + e.getMessage());
						}
					}
					newsAdapter.notifyDataSetChanged();

				}else{
				
					refreshing_newsList.clear();
					// Placeholder row that carries noNewsErrorText, with every other field empty,
					// so an empty reply still shows a message instead of a blank list.
					MediaItem item = new MediaItem("",noNewsErrorText ,"", ""); 
					refreshing_newsList.add(0, item);
					newsAdapter.notifyDataSetChanged();
				}
				swipe_refresh_layout.setRefreshing(false);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network or server error the current rows are left as they were, and only
				// the spinner is stopped.
				Log.e(tag, "Server Error: " + error.getMessage());
				swipe_refresh_layout.setRefreshing(false);
			}
		});
		// Adding request to volley request queue
		RequestQueues.get(this).add(request);
	}

	@Override
	public void onRefresh() {
		// Called on the swipe gesture. The layout has already shown its spinner, and setting it
		// again inside fetchRefreshingNews has no further effect.
		fetchRefreshingNews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(GrowthNewsActivity.this);
		setContentView(R.layout.listviews);

		schoolName = getResources().getString(R.string.key_school_name);
		String noInternetErrorTitle = getResources().getString(R.string.no_Internet);
		String noInternetErrorMessage = getResources().getString(R.string.check_Internet_setting);
		noNewsErrorText = getResources().getString(R.string.no_growth_news);

		actionBarTitle = getResources().getString(R.string.key_growth_record);
		setTitle(actionBarTitle);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.activity_header_title);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);

			TextView headerTitle = findViewById(R.id.header_title);
			headerTitle.setText(actionBarTitle);
		}
		// The title text is carried by the custom header view set above. Clearing the activity
		// title keeps it from also appearing beside that header.
		setTitle("");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			schoolButton = extras.getString("SchoolButton");
			schoolCode = extras.getString("SchoolCode");	
		}
		// Parent credentials are stored per school button, so each key is a fixed prefix plus the
		// button value: button "2" gives "ParentId2". A missing key falls back to "0".
		String parentIdKey = "ParentId".concat(schoolButton);
		String parentNoKey = "ParentNo".concat(schoolButton);
		String serverNoKey = "ServerNo".concat(schoolButton);

		LanguageHelper l = new LanguageHelper(this);
		lang = l.getLanguageCode();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		parentId = prefs.getString(parentIdKey, "0");
		parentNo = prefs.getString(parentNoKey, "0");
		serverNo = prefs.getString(serverNoKey, "0");
		// uid is always sent empty in the news request.
		uid = "";

		serverUrlBuilder =  new ServerUrlBuilder(GrowthNewsActivity.this);
		server_url = serverUrlBuilder.buildServerUrl(schoolCode, serverNo);

		ConnectivityManager connectivityManager =
				(ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// This only decides whether to warn. When offline an alert is shown, but the setup and the
		// first fetch below still go ahead.
		Boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();	

		if (isConnected) {
			Log.i(tag, "Internet connection: yes ");
		}
		else {
			alert.showAlert(GrowthNewsActivity.this, noInternetErrorTitle, noInternetErrorMessage, false);
			Log.i(tag, "Internet connection: no ");
		}

		listView = findViewById(R.id.list);
		swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);

		getSupportActionBar().setDisplayShowHomeEnabled(true);

		refreshing_newsList = new ArrayList();
		newsAdapter = new RefreshingnewsAdapter(this, refreshing_newsList);
		listView.setAdapter(newsAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The row's fileName field is passed on as the gallery "Title", the same field the
				// adapter shows as the row title.
				String title = ((MediaItem) refreshing_newsList.get(position)).fileName;

				Intent intent = new Intent(GrowthNewsActivity.this,PhotoGallery.class);
				intent.putExtra("Title",title);
				intent.putExtra("SchoolCode",schoolCode);
				startActivity(intent);
			}

		});

		swipe_refresh_layout.setOnRefreshListener(this);
		// Posting defers the first fetch until the layout is attached, so setRefreshing(true)
		// actually shows the spinner on screen.
		swipe_refresh_layout.post(
				new Runnable() {
					@Override
					public void run() {
						swipe_refresh_layout.setRefreshing(true);
						fetchRefreshingNews();
					}
				}

				);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.growth_news, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	@Override 
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		// Every menu item is reported as handled. Only the home/up item has an action, which
		// closes the screen.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches again each time the screen comes back to the foreground, so news posted while
		// another screen was open appears without a swipe.
		fetchRefreshingNews();
	}


	/**
	 * Row adapter for the news list. getCount and getItem read the list passed in, which is the
	 * same object as refreshing_newsList.
	 */
	public class RefreshingnewsAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater;
		private List items;

		public RefreshingnewsAdapter(Activity activity, List items) {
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
			// The position doubles as the id, so ids shift whenever the list is rebuilt.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The inflater is looked up once and cached for later rows.
			if (inflater == null) {
				inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			// A recycled row is reused when the ListView offers one, so every widget below must be
			// reset for the new item, including pictures left over from the row it showed before.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.custom_list_template_refreshing_news, null);

			TextView title = convertView.findViewById(R.id.news_title);
			TextView text = convertView.findViewById(R.id.news_text);
			TextView fileNameText = convertView.findViewById(R.id.fileNameText);
			title.setText(((MediaItem) refreshing_newsList.get(position)).fileName);
			fileNameText.setText(((MediaItem) refreshing_newsList.get(position)).folder);

			ImageView profilePic1 = convertView.findViewById(R.id.profilePic1);
			ImageView profilePic2 = convertView.findViewById(R.id.profilePic2);
			ImageView profilePic3 = convertView.findViewById(R.id.profilePic3);

			String picFileNames = ((MediaItem) refreshing_newsList.get(position)).label;

			// org.json returns the text "null" for a JSON null, so that string is treated like a
			// missing or empty picture list: all three thumbnails are cleared and hidden.
			if ((picFileNames == null)||(picFileNames.isEmpty())||(picFileNames.equals("null"))) {

				profilePic1.setImageDrawable(null);
				profilePic2.setImageDrawable(null);
				profilePic3.setImageDrawable(null);
				profilePic1.setVisibility(View.INVISIBLE);
				profilePic2.setVisibility(View.INVISIBLE);
				profilePic3.setVisibility(View.INVISIBLE);

			}
			else {

				// Comma-separated list of up to three picture file names
				String[] items = ((MediaItem) refreshing_newsList.get(position)).label.split(",");
				// Each name is appended to the school's file path. For "a.jpg,b.jpg", a.jpg loads
				// into the first slot and b.jpg into the second, and the third slot is cleared and
				// hidden. Names after the third are ignored.
				String imageUrl = items[0];

				String profilePicUrl1 = ServerUrls.SCHOOL_WEB_URL+schoolCode+ServerUrls.PARENT_FILES_PATH+imageUrl;

				if (profilePic1 != null) {
					profilePic1.setVisibility(View.VISIBLE);
					// The photo icon stays as a placeholder while ImageLoadTask fetches the
					// picture in the background.
					profilePic1.setImageResource(R.drawable.photo_icon);
					new ImageLoadTask(profilePic1).execute(profilePicUrl1);
				}

				// Slots the item does not use are cleared explicitly, because a recycled row may
				// still show pictures from its previous item.
				if (items.length == 1) {
					profilePic2.setImageDrawable(null);
					profilePic3.setImageDrawable(null);
					profilePic2.setVisibility(View.INVISIBLE);
					profilePic3.setVisibility(View.INVISIBLE);
				}
				else if (items.length == 2) {
					profilePic3.setImageDrawable(null);
					profilePic3.setVisibility(View.INVISIBLE);		    		
				}
				if (items.length > 1){
					imageUrl = items[1];

					String profilePicUrl2 = ServerUrls.SCHOOL_WEB_URL+schoolCode+ServerUrls.PARENT_FILES_PATH+imageUrl;

					if (profilePic2 != null) {
						profilePic2.setVisibility(View.VISIBLE);
						profilePic2.setImageResource(R.drawable.photo_icon);
						new ImageLoadTask(profilePic2).execute(profilePicUrl2);
					}
				}
				if (items.length > 2){
					imageUrl = items[2];

					String profilePicUrl3 = ServerUrls.SCHOOL_WEB_URL+schoolCode+ServerUrls.PARENT_FILES_PATH+imageUrl;

					if (profilePic3 != null) {
						profilePic3.setVisibility(View.VISIBLE);
						profilePic3.setImageResource(R.drawable.photo_icon);
						new ImageLoadTask(profilePic3).execute(profilePicUrl3);
					}
				}

			}

			return convertView;
		}

	}

}
