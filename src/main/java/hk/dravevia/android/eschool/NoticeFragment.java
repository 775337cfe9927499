/*
 * Shows one parent account's notices for a school as a list that can be searched by title and
 * refreshed by swiping, with an optional long-press delete. onCreateView reads the fragment
 * arguments and per-button preferences, builds the server base URL, and wires the list, search box
 * and swipe layout. fetchNotices refills noticeItems, which the adapter shows directly, and
 * visibleItems. Once the adapter's filter publishes, it swaps in a filtered copy and points
 * visibleItems at it. A confirmed delete goes through sendCommand, which posts the command,
 * refetches and opens LatestNews. Fetches run at view creation, on swipe, on resume and after a
 * successful command.
 */
package hk.dravevia.android.eschool;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.LocaleUtil;
import app.chat.NoticeItem;
import fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the swipe layout's refresh listener in onCreateView, so a pull-down gesture
 * arrives at onRefresh.
 */
public class NoticeFragment extends BaseFragment implements
    SwipeRefreshLayout.OnRefreshListener {

  private String logTag = getClass().getSimpleName();
  private SwipeRefreshLayout swipeRefreshLayout;
  private ListView listView;
  private EditText searchEditText;
  /**
   * Latest search box text; reset to empty on create and resume and overwritten on every keystroke
   * before the filter runs.
   */
  private String searchText = "";
  private int pageIndex = 0;
  private int noticeCount = 0;

  private String deleteTitle;
  private String deleteMessage;
  private String deleteConfirmText;
  private String cancelText;
  private String emptyNoticeTitle;

  private String schoolCode;
  private String schoolChineseName;
  private String schoolEnglishName;

  private ServerUrlBuilder urlBuilder;
  private String button;
  private String parentNo;
  private String parentId;
  private String serverNo;
  private String teacherNotice;
  private String readStatus;

  private NoticeAdapter adapter;
  /**
   * Full fetched list, created as a synchronized ArrayList and handed to the adapter, which
   * displays it directly until its first filter result replaces the adapter's display list.
   */
  private List noticeItems;
  /**
   * Rows in the order the list view shows them; the click and long-click handlers look items up
   * here by list position, so it must match the adapter's display list.
   */
  private List<NoticeItem> visibleItems;

  private ProgressDialog progressDialog;
  private Boolean teacherRight = false;
  private Boolean studentDeleteRight = false;
  private Boolean teacherDeleteRight = false;
  /**
   * Decided once in onCreateView from the notice type and the two delete rights; only when true is
   * the long-press delete handler attached.
   */
  private Boolean deletable = false;
  private String lang;
  private String apiBaseUrl;
  private String studentId;

  private void fetchNotices() {

    // showing refresh animation before making http call
    swipeRefreshLayout.setRefreshing(true);
    // Reloads STUDENT_ID on every fetch, falling back to "0", so a later delete uses the value
    // read at the most recent fetch.
    SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
       studentId = sharedpreferences.getString("STUDENT_ID",
        "0");


        // apiBaseUrl is built in onCreateView, which therefore has to run before the first fetch.
        String url =  apiBaseUrl + schoolCode +"/parent_api/fetch_notice_list.php?parent_id="+parentId+"&parent_no="+parentNo+"&teacher_notice="+teacherNotice+"&sign_status="+readStatus+"&lang="+lang;

    Log.d(logTag, "fetch url : "+url);
     JsonArrayRequest jsonReq = new JsonArrayRequest(url,
      new Response.Listener<JSONArray>() {

        @Override
        public void onResponse(JSONArray response) {
          Log.d(logTag,response.toString());
          // An empty array leaves one placeholder row: id "0" makes the click handler ignore it,
          // and read "2" makes getView hide the read flag.
          if (!(response.length() > 0)) {
            noticeItems.clear();
            visibleItems.clear();
            NoticeItem item = new NoticeItem("0", emptyNoticeTitle, "", "","2");
            noticeItems.add(item);
            visibleItems.add(item);
            adapter.notifyDataSetChanged();
          } else {
            noticeItems.clear();
            visibleItems.clear();
            // Counts every element returned, including any later skipped for a parse error.
            noticeCount = response.length();
            for (int i = 0; i < response.length(); i++) {
              // A missing key throws JSONException, which drops only that notice and keeps parsing
              // the rest; for example 5 elements with one lacking "remark" give 4 rows.
              try {
                JSONObject o = response.getJSONObject(i);
                String id = o.getString("id");
                String title = o.getString("title");
                String sub_title = o.getString("sub_title");
                String remark = o.getString("remark");
                String read = o.getString("read");

                NoticeItem item = new NoticeItem(id, title, sub_title, remark,read);
                noticeItems.add(item);
                visibleItems.add(item);

              } catch (JSONException e) {
                Log.e(logTag, "JSON Parsing error: " + e.getMessage());
              }
            }
            Log.e(logTag, "notifyDataSetChanged: ");
            adapter.notifyDataSetChanged();
          }
          // Stops the spinner on both the empty and non-empty paths; the error listener stops it
          // too, so every finished request ends the animation.
          swipeRefreshLayout.setRefreshing(false);
        }
      }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        Log.e(logTag, "Server Error: " + error.getMessage());
        swipeRefreshLayout.setRefreshing(false);
      }
    });

    // Adding request to request queue
    RequestQueues.get(getActivity()).add(jsonReq);
  }
/**
 * The isShowing guards let hideProgress and showProgress be called in any order without showing
 * the dialog twice or dismissing one that is not up.
 */
private void hideProgress() {
  if (progressDialog.isShowing()) {
    progressDialog.dismiss();
  }
}
private void showProgress() {
  if (!progressDialog.isShowing()) {
    progressDialog.show();
  }
}
/**
 * Posts a parent command to the school's command endpoint behind a blocking progress dialog. The
 * base URL is rebuilt here from schoolCode and serverNo into locals that shadow the fields of the
 * same name.
 */
private void sendCommand(final String cmd, final String schoolCode, final String studentId, final String uid, final String message_id, final String lang) {
  progressDialog.setMessage("Loading ...");
  showProgress();

  ServerUrlBuilder urlbuilder = new ServerUrlBuilder(getActivity());
  String apiBaseUrl = urlbuilder.buildServerUrl(schoolCode,serverNo);
  String url = apiBaseUrl + schoolCode + ServerUrls.PARENT_COMMAND_PATH;


  Log.d(logTag, "url message_id: " + message_id);
  Log.d(logTag, "url : " + url);

  // A POST, so getParams below is sent as the form body.
  StringRequest strReq = new StringRequest(Request.Method.POST,
    url, new Response.Listener<String>() {

    @Override
    public void onResponse(String response) {
      Log.d(logTag, "Login Response: " + response.toString());
      // Dismisses the dialog before parsing, so it closes whether the reply reports success or
      // failure, or is not valid JSON.
      hideProgress();

      try {
        JSONObject jObj = new JSONObject(response);
        // The reply must be a JSON object with a boolean "error" and a string "error_msg"; a
        // missing key lands in the JSONException catch and nothing further happens.
        boolean error = jObj.getBoolean("error");

        // Check for error node in json
        if (!error) {
          String errorMsg = jObj.getString("error_msg");
          Log.d(logTag,  "submit finish: " + schoolCode);
          Log.d(logTag,  "submit studnet id: "+ studentId);
          Log.d(logTag,"errorMsg: " + errorMsg);

          // fetchNotices only queues a request, so its reply arrives after LatestNews has been
          // started with this school's identity, rights and PageNo 2.
          fetchNotices();
          Intent notice = new Intent(getActivity(), LatestNews.class);
          notice.putExtra("SchoolButton", button);
          notice.putExtra("SchoolCode", schoolCode);
          notice.putExtra("SchoolChineseName", schoolChineseName);
          notice.putExtra("SchoolEnglishName", schoolEnglishName);
          notice.putExtra("TeacherRight", teacherRight);
          notice.putExtra("StudentDeleteRight", studentDeleteRight);
          notice.putExtra("TeacherDeleteRight", teacherDeleteRight);
          notice.putExtra("PageNo", 2);
          startActivity(notice);

        } else {
          // A reported failure is only logged; the list stays as it was.
          String errorMsg = jObj.getString("error_msg");
          Log.d(logTag,"errorMsg: " + errorMsg);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }, new Response.ErrorListener() {

    @Override
    public void onErrorResponse(VolleyError error) {
      Log.e(logTag, "Login Error: " + error.getMessage());
      hideProgress();
    }
  }) {

    @Override
    protected Map<String, String> getParams() {
      // Posting params to command url
      Map<String, String> params = new HashMap<String, String>();
      params.put("cmd",  cmd);
      params.put("school_code",  schoolCode);
      params.put("student_id", studentId);
      params.put("uid", uid);
      params.put("id", message_id);
      params.put("lang", lang);
      return params;
    }

  };

  // Adding request to request queue
  RequestQueues.get(getActivity()).add(strReq);
}

/**
 * Keeps two lists: items, the full list it was built with, and filteredItems, the rows it
 * displays. Both start as the same list, so until a filter publishes, changes to items show after
 * notifyDataSetChanged.
 */
public class NoticeAdapter extends BaseAdapter implements Filterable {

  private Activity activity;
  private LayoutInflater inflater;
  private List items = null;
  private List<NoticeItem> filteredItems = null;
  private NoticeFilter filter = new NoticeFilter();


  public NoticeAdapter(Activity activity, List items) {
    this.activity = activity;
    this.items = items;
    this.filteredItems = items;
    inflater = LayoutInflater.from(activity);
  }

  @Override
  public int getCount() {
    return filteredItems.size();
  }

  @Override
  public Object getItem(int location) {
    return filteredItems.get(location);
  }

  @Override
  public long getItemId(int position) {
    // Uses the row position as id, so ids change when the list is refetched or filtered.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    if (inflater == null)
      inflater = (LayoutInflater) activity
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Reuses a recycled row view when the list supplies one and inflates layout_message only when
    // convertView is null.
    if (convertView == null)
      convertView = inflater.inflate(R.layout.layout_message, null);


    TextView titleView = convertView
      .findViewById(R.id.title);

    TextView subTitleView = convertView
      .findViewById(R.id.sub_title);

    TextView remark = convertView
      .findViewById(R.id.remark);
    ImageView imageViewReadFlag = convertView
      .findViewById(R.id.read_flag);
    titleView.setText(filteredItems.get(position).title);
    subTitleView.setText(filteredItems.get(position).subTitle);
    remark.setText(filteredItems.get(position).remark);
    // "0" shows the unread icon, "2" (the empty-list placeholder) hides the icon, and any other
    // value shows the block icon.
    String flag = filteredItems.get(position).read;
    if (flag.equals("0")) {
      imageViewReadFlag.setVisibility(View.VISIBLE);
      imageViewReadFlag.setImageResource(R.drawable.notice_unreadnotice_39px);
    } else if (flag.equals("2")) {
      imageViewReadFlag.setVisibility(View.GONE);
    } else {
      imageViewReadFlag.setVisibility(View.VISIBLE);
      imageViewReadFlag.setImageResource(R.drawable.notice_block_24px);
    }

    return convertView;
  }

  @Override
  public Filter getFilter() {
    return filter;
  }

  private class NoticeFilter extends Filter {

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      // The text watcher always passes a string, so the constraint is non-null; lower-casing both
      // sides makes the match case-insensitive.
      String query = constraint.toString().toLowerCase();

      FilterResults result = new FilterResults();
      // A copy, since the fetch changes items on the main thread while this runs on a worker.
      List list = new ArrayList(items);
      int count = list.size();
      final ArrayList<NoticeItem> newList = new ArrayList<NoticeItem>(count);

      String filterableString ;

      for (int i = 0; i < count; i++) {
        filterableString = ((NoticeItem) list.get(i)).title;
        // Keeps items whose lower-cased title contains the query, so "trip" matches "School Trip";
        // an empty query keeps every item, as after the box is cleared.
        if (filterableString.toLowerCase().contains(query) || query.equals("") || query.equals(null)) {
          // Builds a new NoticeItem from the same five fields, so the published list shares no
          // item objects with items.
          newList.add(new NoticeItem(((NoticeItem) list.get(i)).id,((NoticeItem) list.get(i)).title,((NoticeItem) list.get(i)).subTitle,((NoticeItem) list.get(i)).remark,((NoticeItem) list.get(i)).read));
        }
      }

      result.values = newList;
      result.count = newList.size();
      Log.d(logTag," add result to filter list");
      return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {

      // The unchecked cast holds because performFiltering always stores an ArrayList<NoticeItem>
      // in values.
      filteredItems = (ArrayList<NoticeItem>) results.values;
      // Stores the filtered copy, on the main thread as the list shows it, so the click and delete
      // handlers, which index visibleItems, resolve the same row the list shows at that position.
      visibleItems = filteredItems;
      notifyDataSetChanged();
    }
  }

}
  /**
   * Expects the "SchoolCode", "Button", "TeacherNotice" and "ReadStatus" arguments; button and
   * teacherNotice are dereferenced below and must be non-null.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final View v = inflater.inflate(R.layout.layout_news_list, container, false);

    schoolCode =  getArguments().getString("SchoolCode");
    button = getArguments().getString("Button");
    teacherNotice = getArguments().getString("TeacherNotice");
    readStatus = getArguments().getString("ReadStatus");
    teacherRight =    getArguments().getBoolean("TeacherRight", false);
    studentDeleteRight =    getArguments().getBoolean("StudentDeleteRight", false);
    teacherDeleteRight =    getArguments().getBoolean("TeacherDeleteRight", false);

    // For teacherNotice "0" either delete right is enough; for any other value only the teacher
    // right counts, so teacherNotice "1" with only studentDeleteRight leaves deletable false.
    if (teacherNotice.equals("0")) {
      if (studentDeleteRight || teacherDeleteRight) {deletable=true;}
      else {deletable=false;}
    } else {
      deletable=teacherDeleteRight;
    }
    deleteTitle= getResources().getString(R.string.alert_delete_title);
    deleteMessage= getResources().getString(R.string.alert_delete_message);
    deleteConfirmText= getResources().getString(R.string.yes);
    cancelText= getResources().getString(R.string.no);
    emptyNoticeTitle= getResources().getString(R.string.empty_notice_title);


    // Keys are suffixed with the button value, so button "3" reads ParentId3, ParentNo3 and
    // ServerNo3 and each button keeps its own account; a missing key falls back to "0".
    String parentIdKey = "ParentId".concat(button);
    String parentNoKey = "ParentNo".concat(button);
    String serverNoKey = "ServerNo".concat(button);

    SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    parentId = sharedpreferences.getString(parentIdKey,
      "0");
    parentNo = sharedpreferences.getString(parentNoKey,
      "0");
    serverNo = sharedpreferences.getString(serverNoKey,
      "0");


     urlBuilder = new ServerUrlBuilder(getContext());
     // Computed once here and reused by every fetch.
     apiBaseUrl = urlBuilder.buildServerUrl(schoolCode,serverNo);



    // The stored MyLang value is only logged; the branch below always overwrites lang with "eng"
    // or "chi" from the app's current locale.
    lang = (sharedpreferences.getString("MyLang", "chi")).trim();
    Log.d("eschool","noticeFragment checking lang : "+lang);

    if (LocaleUtil.isEnglish(getActivity().getApplicationContext()) )
    {
      lang = "eng";
      Log.d("eschool","noticeFragment setting lang eng : "+lang);
    }
    else
    {
      lang = "chi";
    }

    progressDialog = new ProgressDialog(getActivity()) ;
    // Not cancelable, so back press cannot close it while a command is pending; only hideProgress
    // does.
    progressDialog.setCancelable(false);

    listView = v.findViewById(R.id.messages);
    searchEditText = v.findViewById(R.id.inputSearch);
    swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
    // The same noticeItems instance goes to the adapter, so clearing and refilling it in
    // fetchNotices updates the unfiltered display without a new adapter.
    noticeItems = Collections.synchronizedList(new ArrayList());
    visibleItems = new ArrayList<NoticeItem>();
     adapter = new NoticeAdapter(getActivity(), noticeItems);
    listView.setAdapter(adapter);
    searchText = "";
    Log.d(logTag, "on create create adapter, set search text blank ");
    swipeRefreshLayout.setOnRefreshListener(this);
    // Posting defers the first fetch until the layout is attached, so the spinner shows on initial
    // load.
    swipeRefreshLayout.post(
      new Runnable() {
        @Override
        public void run() {

          // Fetching notices
          swipeRefreshLayout.setRefreshing(true);
          fetchNotices();
        }
      }
    );
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
                              int position, long id) {

        // The placeholder row's id "0" is skipped, so tapping it opens nothing.
        String id_key = visibleItems.get(position).id ;
        if (id_key.equals("0")) {
          Log.d(logTag, "click no message row id:" + id_key);
        } else {
          Intent notice = new Intent(getActivity(), MyLatestNews.class);
          notice.putExtra("MessageId", id_key);
          notice.putExtra("Button", 11);
          notice.putExtra("SchoolCode", schoolCode);
          notice.putExtra("SchoolButton", button);
          startActivity(notice);
        }
      }
    });


    // Without a delete right no long-press listener is set, so rows respond only to taps.
    if (deletable) {
      listView.setLongClickable(true);
      listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
          AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

          alert.setTitle(deleteTitle);
          alert.setMessage(deleteMessage);

          alert.setPositiveButton(deleteConfirmText, new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();

              String id_key = visibleItems.get(position).id;
              // A successful delete refetches the list and opens LatestNews from sendCommand.
              sendCommand("delmsg", schoolCode, parentId, studentId,id_key,lang);

            }

          });
          alert.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });
          alert.show();

          // Returning true consumes the long press, so the same touch does not also fire the item
          // click.
          return true;
        }
      });

    }
    searchEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence cs, int start, int before, int count) {
        // Both branches pass the text to the filter, so every change, including clearing the box,
        // re-runs it, and an empty string restores all rows.
        searchText = cs.toString();
        Log.d(logTag,"search chartext: " + cs.toString());
        if (searchText.equals("") || searchText.equals(null)) {
          Log.d(logTag," search chartext is blank or null: " + cs.toString());
          adapter.getFilter().filter(cs.toString());
        }else {

          adapter.getFilter().filter(cs.toString());
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start,
                                    int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    return v;

  }

  @Override
  public void onRefresh() {
    // fetchNotices sets and clears the spinner itself, so nothing else is needed here.
    fetchNotices();

  }

  @Override
  public void onResume() {
    super.onResume();

    // Clears the query before refetching so the list comes back unfiltered; clearing a non-empty
    // box fires the text watcher, which re-runs the filter with an empty string. On first display
    // this fetch is queued alongside the one posted in onCreateView.
    searchText = "";
    searchEditText.getText().clear();
    fetchNotices();
  }
}
