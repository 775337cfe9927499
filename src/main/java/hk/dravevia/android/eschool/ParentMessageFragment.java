/*
 * Shows a parent's message list for one school button, fetched as JSON from the school server,
 * with title search, tap-to-open and, when the rights allow, long-press delete. onCreateView reads
 * the arguments and stored preferences, builds the adapter over the shared messages list and
 * starts the first fetch. fetchMessages runs again on swipe refresh and on every resume, and
 * onResume clears the search first. Each fetch rebuilds messages and displayedMessages wholesale.
 * The adapter's filter then replaces displayedMessages so click positions follow the visible rows.
 * A successful delete reopens MessageTabActivity with the same settings and finishes the current
 * activity.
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
 * Implementing OnRefreshListener lets the swipe layout call onRefresh, which refetches the list.
 */
public class ParentMessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private ServerUrlBuilder urlBuilder;
    private String baseUrl;
    private String parentId;
    private String parentNo;
    private String button;
    private String readStatus;
    private String teacherNotice;
    private String schoolCode;
    private String serverNo;
    private String language;
    private String dialogTitle;
    private String dialogMessage;
    private String confirmText;
    private String cancelText;
    private String pageTitle;
    private String emptyMessageTitle;

    private ListView listView;
    private EditText searchBox;
    private SwipeRefreshLayout refreshLayout;
    private MessageAdapter messageAdapter;
    /**
     * The adapter holds this same list object as its unfiltered source. A fetch changes it in
     * place, and the filter copies it on a worker thread.
     */
    private List<NoticeItem> messages;
    /**
     * Mirrors the rows the list view currently shows. fetchMessages fills it, and publishResults
     * replaces it with the filtered list so click positions resolve to the right message.
     */
    private List<NoticeItem> displayedMessages;
    private ProgressDialog progressDialog;

    private String logTag = getClass().getSimpleName();
    /**
     * Holds the current query so that rows arriving from a later fetch can be filtered by it
     * again.
     */
    private String searchText = "";
    /**
     * Encodes the notice kind and read status as 0 to 3. It is sent back to MessageTabActivity
     * after a delete.
     */
    private int pageNo = 1;
    private int messageCount = 0;
    private int totalCount = 0;

    private Boolean teacherRightPermission = false;
    private Boolean studentDeleteRight = false;
    private Boolean teacherDeleteRight = false;
    private Boolean deleteRight = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreate(bundle);
        View view = inflater.inflate(R.layout.activity_mymessage, container, false);

        // TeacherNotice and ReadStatus must be present in the arguments. The equals checks below
        // are called on them, so a missing value throws a NullPointerException.
        schoolCode = getArguments().getString("SchoolCode");
        button = getArguments().getString("Button");
        teacherRightPermission = getArguments().getBoolean("TeacherRight");
        teacherNotice = getArguments().getString("TeacherNotice");
        readStatus = getArguments().getString("ReadStatus");

        studentDeleteRight  = getArguments().getBoolean("StudentDeleteRight", false);
        teacherDeleteRight  = getArguments().getBoolean("TeacherDeleteRight", false);

        // Case choice: teacherNotice "0" allows delete with either right and gives pageNo 0
        // (readStatus "0") or 1. Any other teacherNotice needs the teacher right and gives pageNo
        // 2 or 3. For example, teacherNotice "1" with readStatus "0" yields pageNo 2.
        if(teacherNotice.equals("0")) {

            if(studentDeleteRight || teacherDeleteRight) {
                deleteRight = true;
            } else {
                deleteRight = false;
            }

            if(readStatus.equals("0")) {
                pageNo = 0;
            } else {
                pageNo = 1;
            }

        } else {

            if(teacherDeleteRight) {
                deleteRight = true;
            } else {
                deleteRight = false;
            }

            if(readStatus.equals("0")) {
                pageNo = 2;
            } else {
                pageNo = 3;
            }

        }

        Log.d(logTag, "delete right: " + studentDeleteRight + " " + teacherNotice + " " + deleteRight);
        dialogTitle = getResources().getString(R.string.action_reminder);
        dialogMessage = getResources().getString(R.string.action_delete_message);
        confirmText = getResources().getString(R.string.action_confirm);
        cancelText = getResources().getString(R.string.action_cancel);
        pageTitle = getResources().getString(R.string.action_message);
        emptyMessageTitle = getResources().getString(R.string.action_no_message);

        // Preference keys carry the button value as a suffix, so button "2" reads "ParentId2",
        // "ParentNo2" and "ServerNo2". A missing key falls back to "0".
        String parentIdKey = "ParentId".concat(button);
        String parentNoKey = "ParentNo".concat(button);
        String serverNoKey = "ServerNo".concat(button);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        parentId = sp.getString(parentIdKey, "0");
        parentNo = sp.getString(parentNoKey, "0");
        serverNo = sp.getString(serverNoKey, "0");
        urlBuilder = new ServerUrlBuilder(getContext());
        // fetchMessages appends the school code and API path to this base URL.
        baseUrl = urlBuilder.buildServerUrl(schoolCode, serverNo);


        // The stored MyLang value is replaced by the locale check that follows. Only "eng" or
        // "chi" ever reaches deleteMessage.
        language = sp.getString("MyLang", "chi");
        language = language.trim();
        Log.d("eschool", "messageFragment checking lang : " + language);
        if(LocaleUtil.isEnglish(getActivity().getApplicationContext())) {
            language = "eng";
            Log.d("eschool", "messageFragment setting lang eng : " + language);
        } else {
            language = "chi";
        }


        // Made non-cancelable so the user waits for a delete request to finish. It is shown only
        // around deleteMessage.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        listView = view.findViewById(R.id.listView);
        searchBox = view.findViewById(R.id.search_box);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        messages = Collections.synchronizedList(new ArrayList<>());
        displayedMessages = new ArrayList<>();
        // Both the adapter's source and its filtered list start as this same messages object, so
        // rows added by a fetch show up before any filter runs.
        messageAdapter = new MessageAdapter(getActivity(), messages);
        listView.setAdapter(messageAdapter);
        searchText = "";
        Log.d(logTag, "on create create adapter, set search text blank ");
        refreshLayout.setOnRefreshListener(this);
        // Posting defers the spinner and the first fetch until the layout is attached. onResume
        // also fetches, and each response simply replaces the lists again.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                fetchMessages();

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Indexing displayedMessages rather than messages keeps taps correct while a search
               // is active. Id "0" marks the placeholder row shown for an empty list.
               String messageId = displayedMessages.get(position).id;
                Log.d(logTag, "click row id:" + messageId);
               if (messageId.equals("0")) {
                   Log.d(logTag, "click no message row id:" + messageId);
               } else {
                   // MyLatestNews receives Button as the int 10, while the string button travels
                   // as SchoolButton.
                   Intent myIntent = new Intent(getActivity(), MyLatestNews.class);
                   myIntent.putExtra("MessageId", messageId);
                   myIntent.putExtra("Button", 10);
                   myIntent.putExtra("SchoolCode", schoolCode);
                   myIntent.putExtra("SchoolButton", button);
                   Log.d(logTag, "click row id:" + messageId);
                   startActivity(myIntent);
               }
            }
        });


        // Support for long listView item click
        if (deleteRight) {
            listView.setLongClickable(true);
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // The row is looked up when the long-press begins, so a refresh or search while
                    // the dialog is open does not change which message is deleted.
                    final String messageId = displayedMessages.get(position).id;
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(dialogTitle)
                            .setMessage(dialogMessage)
                            .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Sends the "delmsg" command with the message id captured when
                                    // the long press began.
                                    deleteMessage("delmsg", schoolCode, parentId, parentNo, messageId, language);
                                }
                            })
                            .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    // return true to consume the long click
                    return true;
                }
            });
        }


        // Support for searching
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not implemented
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke reruns the filter. An empty query keeps every row, which
                // restores the full list.
                searchText = s.toString();

                Log.d(logTag, "search chartext: " + s.toString());

                if(searchText.equals("") || searchText.equals(null)) {
                    Log.d(logTag, " search chartext is blank or null: " + s.toString());
                    messageAdapter.getFilter().filter(s.toString());
                } else {
                    messageAdapter.getFilter().filter(s.toString());
                }

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Not implemented
            }
        });

        return view;
    }

    private void fetchMessages() {
        refreshLayout.setRefreshing(true);
        // For example, schoolCode "abc", parentId "5", parentNo "1", teacherNotice "0" and
        // readStatus "1" give baseUrl +
        // "abc/parent_api/fetch_message_list.php?parent_id=5&parent_no=1&teacher_notice=0&read_status=1".
        String fetchUrl = this.baseUrl + this.schoolCode + "/parent_api/fetch_message_list.php" +
            "?parent_id=" + this.parentId +
            "&parent_no=" + this.parentNo +
            "&teacher_notice=" + this.teacherNotice +
            "&read_status=" + this.readStatus;
        Log.d(logTag, "fetch url : " + fetchUrl);

        JsonArrayRequest request = new JsonArrayRequest(fetchUrl,
            new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    Log.d(logTag, response.toString());

                    // A non-empty array rebuilds both lists. An element missing a field is logged
                    // and skipped, so totalCount can exceed the number of rows added.
                    if (response.length() > 0) {
                        messages.clear();
                        displayedMessages.clear();
                        totalCount = response.length();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                NoticeItem notice = new NoticeItem(
                                    obj.getString("id"),
                                    obj.getString("title"),
                                    obj.getString("sub_title"),
                                    obj.getString("remark"),
                                    obj.getString("read")
                                );
                                messages.add(notice);
                                displayedMessages.add(notice);
                            } catch (JSONException e) {
                                Log.e(logTag, "JSON Parsing error: " + e.getMessage());
                            }
                        }
                        Log.e(logTag, "notifyDataSetChanged: ");
                        messageAdapter.notifyDataSetChanged();

                    } else {
                        messages.clear();
                        displayedMessages.clear();
                        // An empty answer gets a single placeholder row. Id "0" makes clicks
                        // ignore it, and read "2" makes getView hide its icon.
                        NoticeItem emptyMessage = new NoticeItem("0", emptyMessageTitle, "", "", "2");
                        messages.add(emptyMessage);
                        displayedMessages.add(emptyMessage);
                        messageAdapter.notifyDataSetChanged();
                    }
                    // Rows fetched while a search is typed are filtered by it again.
                    if (!searchText.isEmpty()) messageAdapter.getFilter().filter(searchText);
                    refreshLayout.setRefreshing(false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error the previous rows stay in place; only the
                    // spinner stops.
                    Log.e(logTag, "Server Error: " + error.getMessage());
                    refreshLayout.setRefreshing(false);
                }
            });

        // Volley runs the request asynchronously and delivers both listeners on the main thread,
        // which is why they can touch the views directly.
        RequestQueues.get(getActivity()).add(request);

    }

    private void hideProgress() {
        // The isShowing guards make repeated hide or show calls harmless.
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
     * Posts a command to the parent command endpoint as form fields. The parameters are final
     * because the anonymous request and getParams read them later.
     */
    private void deleteMessage(final String cmd, final String schoolcode, final String parentId, final String parentNo, final String messageId, final String lang) {

        progressDialog.setMessage("Loading ...");
        showProgress();

        ServerUrlBuilder urlBuilder = new ServerUrlBuilder(getActivity());
        // Uses the same server resolution as baseUrl, but appends PARENT_COMMAND_PATH instead of
        // the fetch path.
        String subUrl = urlBuilder.buildServerUrl(schoolcode, serverNo) + schoolcode + ServerUrls.PARENT_COMMAND_PATH;
        Log.d(logTag, "long press url message_id: " + messageId);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                subUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(logTag, "Login Response: " + response.toString());
                hideProgress();

                try {
                    JSONObject jobj = new JSONObject(response);
                    // A reply without a boolean "error" field throws JSONException. That lands in
                    // the catch block, where the progress dialog is already hidden and nothing
                    // else happens.
                    boolean error = jobj.getBoolean("error");

                    // Checking for error node in json
                    if (!error) {
                        String errorMsg = jobj.getString("error_msg");
                        Log.d(logTag, "submit finish: " + schoolcode);
                        Log.d(logTag, "submit parent  id: " + parentId);
                        Log.d(logTag, "errorMsg: " + errorMsg);
                        // The screen was left before the answer came: nothing to reopen.
                        if (getActivity() == null) return;
                        // Reopens the message tabs with the same school, rights and the pageNo
                        // derived in onCreateView. Button is passed here as the int 1.
                        Intent myIntent = new Intent(getActivity(), MessageTabActivity.class);
                        myIntent.putExtra("SchoolButton", button);
                        myIntent.putExtra("SchoolCode", schoolcode);
                        myIntent.putExtra("Button", 1);
                        myIntent.putExtra("TeacherRight", teacherRightPermission);
                        myIntent.putExtra("StudentDeleteRight", studentDeleteRight);
                        myIntent.putExtra("TeacherDeleteRight", teacherDeleteRight);
                        myIntent.putExtra("PageTitle", pageTitle);
                        myIntent.putExtra("PageNo", pageNo);
                        Log.d(logTag, "deleted msg teacher right: " + String.valueOf(teacherRightPermission));
                        startActivity(myIntent);
                        // Finishing the current activity removes the stale list from the back
                        // stack.
                        getActivity().finish();

                    } else {
                        // A server-reported failure is only logged; the list and the screen stay
                        // as they were.
                        String errorMsg = jobj.getString("error_msg");
                        Log.d(logTag, "errorMsg: " + errorMsg);
                    }

                } catch (JSONException e) {
                    // JSON error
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
                // Posting parameters to the command url
                Map<String, String> params = new HashMap<String, String>();
                params.put("cmd", cmd);
                params.put("schoolcode", schoolcode);
                params.put("parent_id", parentId);
                params.put("parent_no", parentNo);
                params.put("message_id", messageId);
                params.put("lang", lang);

                return params;
            }

        };

        // Adding request to request queue
        RequestQueues.get(getActivity()).add(strReq);
    }


    @Override
    public void onRefresh() {
        fetchMessages();
    }



    @Override
    public void onResume() {
        super.onResume();
        // Clearing the box fires onTextChanged with an empty string, which resets the filter
        // before the new fetch arrives.
        searchText = "";
        searchBox.getText().clear();
        fetchMessages();

    }


    /**
     * Serves the filtered list to the list view. The messages field is the fragment's unfiltered
     * list, and filteredList is what getCount, getItem and getView read.
     */
    public class MessageAdapter extends BaseAdapter implements Filterable {
        private Activity activity;
        private LayoutInflater inflater;
        private List<NoticeItem> messages = null;
        private List<NoticeItem> filteredList = null;
        /**
         * One filter instance is reused for every query.
         */
        private MessageFilter filter = new MessageFilter();

        public MessageAdapter(Activity activity, List<NoticeItem> messages) {
            this.activity = activity;

            this.messages = messages;
            this.filteredList = messages;
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return filteredList.size();
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public Object getItem(int position) {
            return filteredList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; the message id comes from displayedMessages in the click
            // handlers.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (inflater == null)
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row view is reused, and every field below is overwritten, so no stale
            // text remains.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.activity_message_list_view_item, null);

            TextView messageTitle = convertView.findViewById(R.id.message_title);
            TextView messageSubTitle = convertView.findViewById(R.id.message_subtitle);
            TextView messageRemark = convertView.findViewById(R.id.message_remark);
            ImageView messageIcon = convertView.findViewById(R.id.message_icon);

            messageTitle.setText(filteredList.get(position).title);
            messageSubTitle.setText(filteredList.get(position).subTitle);
            messageRemark.setText(filteredList.get(position).remark);
            String checkReadStatus = filteredList.get(position).read;
            // Read codes: "0" shows the unread icon, "2" (the placeholder) hides the icon, and any
            // other value shows the read icon.
            if(checkReadStatus.equals("0")) {
                messageIcon.setVisibility(View.VISIBLE);
                messageIcon.setImageResource(R.drawable.ic_mark_email_unread); // unread: 0
            } else if(checkReadStatus.equals("2")) {
                messageIcon.setVisibility(View.GONE);
            } else {
                messageIcon.setVisibility(View.VISIBLE);
                messageIcon.setImageResource(R.drawable.ic_mark_email_read); // read
            }

            return convertView;
        }

        private class MessageFilter extends android.widget.Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on the title only. For example,
                // the query "Exam" matches "Mid-term exam notice".
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // A copy, since the fetch changes messages on the main thread while this runs on a worker.
                final List<NoticeItem> list = new ArrayList<>(messages);
                int count = list.size();
                final ArrayList<NoticeItem> newList = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    if (list.get(i).title.toLowerCase().contains(filterString) || (filterString.equals("")) || (filterString.equals(null))) {
                        // Each match is copied into a new NoticeItem, so the filtered list shares
                        // no item objects with messages.
                        newList.add(new NoticeItem(
                            list.get(i).id,
                            list.get(i).title,
                            list.get(i).subTitle,
                            list.get(i).remark,
                            list.get(i).read
                        ));
                    }
                }
                results.values = newList;
                results.count = newList.size();
                Log.d(logTag, " add result to filter list");
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // results.values is always the ArrayList built in performFiltering, which makes
                // the cast hold.
                filteredList = (ArrayList<NoticeItem>) results.values;
                // Replacing displayedMessages here, on the main thread, keeps click positions
                // aligned with the filtered rows.
                displayedMessages = filteredList;
                // Redraws the rows from the new filteredList.
                notifyDataSetChanged();
            }
        }
    }

}
