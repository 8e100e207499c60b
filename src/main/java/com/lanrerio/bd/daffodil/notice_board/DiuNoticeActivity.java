/*
 * Shows a paged list of notices for one category, fetched as JSON over Volley and drawn by
 * NoticeAdapter, with a sliding filter panel to switch category. onCreate binds views, builds the
 * adapter and sends the first request, then attaches the load-more listener. A filter pick clears
 * the shared notices list and repeats those same steps for the new category. loadNotices fills the
 * first page and sets noticeOffset and pageNumber, which the load-more listener reads to build
 * each next request and to decide when paging is done. Requests are tagged with the activity so a
 * category switch can cancel those still pending.
 */
package com.lanrerio.bd.daffodil.notice_board;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.lanrerio.bd.daffodil.R;
import com.lanrerio.bd.daffodil.network.StringDecoder;
import com.lanrerio.bd.daffodil.network.UiUtils;
import com.lanrerio.bd.daffodil.network.VolleyManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for the back button and the filter bar through onClick.
 */
public class DiuNoticeActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout bodyLayout;
    private RelativeLayout loadingLayout;
    private ImageButton backButton;
    private RecyclerView recyclerView;
    private NoticeAdapter noticeAdapter;
    /**
     * Number of notices taken from the last response. Zero means the last page came back short, so
     * paging stops with "Load Complete".
     */
    private int noticeOffset = 0;
    /**
     * Multiplier for the next load-more request: the offset sent is pageNumber × 20. loadNotices
     * sets it back to 2 on each successful first page, and each fully parsed later page adds one.
     */
    private int pageNumber = 1;
    /**
     * Single list shared by every adapter this activity creates. It is cleared in place on a
     * category change so the new adapter starts empty, and a null entry in it is the placeholder
     * row while a further page loads.
     */
    private List<Notice> notices = new ArrayList<>();
    /**
     * Path segment of every request URL, taken from categoryName; it is "all" until a filter is
     * picked.
     */
    private String category = "all";
    /**
     * Passed through StringDecoder at each request and followed by the category, a slash and the
     * offset.
     */
    private static String encodedPrefix = "aHR0cHM6Ly9kYWZmb2RpbHZhcnNpdHkuZWR1LmJkL2FwaS9ub3RpY2Vib2FyZC8=";

    //filter related
    private ExpandableListView expandableListView;
    private SlidingUpPanelLayout slidingPanel;
    private FilterExpandableAdapter filterAdapter;
    private RelativeLayout filterLayout;
    /**
     * Tracks whether this activity has opened the filter panel; onBackPressed and the filter bar
     * click read it to choose between collapsing and expanding.
     */
    private boolean filterPanelExpanded;
    /**
     * Maps each group title to its child titles; the first group's list is empty.
     */
    private HashMap<String, List<String>> childNames;
    private List<String> groupNames;

    /**
     * Turns a filter position into the category path segment. The branches must stay in the same
     * order as the lists in initFilterData, or a tap requests another department. For example,
     * group 3, child 3 is "Architecture" in initFilterData and gives "architecture" here. Any
     * position without a branch, including group 0, falls through to "all".
     */
    private String categoryName(int groupPosition, int childPosition){

        if (groupPosition == 0){
            return "all";
        }
        if (groupPosition == 1){
            if (childPosition == 0){
                return "cse";
            }
            if (childPosition == 1){
                return "swe";
            }
            if (childPosition == 2){
                return "cis";
            }
            if (childPosition == 3){
                return "mct";
            }
            if (childPosition == 4){
                return "ged";
            }
            if (childPosition == 5){
                return "esdm";
            }
        }
        if (groupPosition == 2){
            if (childPosition == 0){
                return "bba";
            }
            if (childPosition == 1){
                return "de";
            }
            if (childPosition == 2){
                return "bre";
            }
            if (childPosition == 3){
                return "mba";
            }
            if (childPosition == 4){
                return "thm";
            }
        }
        if (groupPosition == 3){
            if (childPosition == 0){
                return "ete";
            }
            if (childPosition == 1){
                return "te";
            }
            if (childPosition == 2){
                return "eee";
            }
            if (childPosition == 3){
                return "architecture";
            }
            if (childPosition == 4){
                return "ce";
            }
        }
        if (groupPosition == 4){
            if (childPosition == 0){
                return "english";
            }
            if (childPosition == 1){
                return "jmc";
            }
            if (childPosition == 2){
                return "law";
            }
            if (childPosition == 3){
                return "development-studies";
            }
        }
        if (groupPosition == 5){
            if (childPosition == 0){
                return "pharmacy";
            }
            if (childPosition == 1){
                return "nfe";
            }
            if (childPosition == 2){
                return "ph";
            }
        }
        if (groupPosition == 6){
            if (childPosition == 0){
                return "registrar-office";
            }
            if (childPosition == 1){
                return "accounts";
            }
            if (childPosition == 2){
                return "cdc";
            }
            if (childPosition == 3){
                return "exam-office";
            }
            if (childPosition == 4){
                return "dil";
            }
            if (childPosition == 5){
                return "permanent-campus";
            }
        }

        return "all";
    }

    /**
     * Fetches the first page for a category and appends it to notices. setupRecyclerView passes
     * offset 20, the page size this class assumes throughout.
     */
    private void loadNotices(String category, int offset){
        // The loading view stays up until the response or error callback swaps it back.
        UiUtils.showFirstView(loadingLayout, bodyLayout);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,  StringDecoder.decode(encodedPrefix) + category + "/" + offset , null,
                response -> {

                    Log.d("=============", "onResponse: " + response);
                    try {
                        JSONArray array = response.getJSONArray("notices");
                        // An empty page still runs through the rest, so noticeOffset becomes 0 and
                        // the adapter is refreshed.
                        if (array.length()<1){
                            Toast.makeText(DiuNoticeActivity.this, "No data found.", Toast.LENGTH_SHORT).show();
                        }
                        int i;
                        // i is declared outside the loop so its final value, the number of entries
                        // read, can set noticeOffset below.
                        for (i = 0; i<array.length(); i++){
                            JSONObject noticeObject = array.getJSONObject(i);
                            // Default body used when a notice has no content of its own;
                            // contentExist then records whether the text came from the server.
                            String content = "\r\n" +
                                    "<p style=\"text-align: center;\"><strong>Please find attached files below</strong></p>\r\n" +
                                    "<p>";
                            String contentExist = "1";
                            // org.json's getString returns the text "null" for a JSON null, so
                            // both that text and an empty string count as missing content.
                            if (noticeObject.getString("content").equals("null") || noticeObject.getString("content").isEmpty()){
                                contentExist = "0";
                            }else{
                                content = noticeObject.getString("content");
                            }
                            // Empty strings are passed for two fields this response does not
                            // supply.
                            notices.add(new Notice(
                                    noticeObject.getString("id"),
                                    noticeObject.getString("title"),
                                    noticeObject.getString("slug"),
                                    noticeObject.getString("short_name"),
                                    content,
                                    contentExist,
                                    "",
                                    noticeObject.getString("publication_status"),
                                    noticeObject.getString("view_counter"),
                                    noticeObject.getString("created_at"),
                                    "")
                            );

                        }
                        // Records how many notices the first page held. For example, 20 notices
                        // give noticeOffset 20; a shorter page is the end, 0.
                        noticeOffset = i < 20 ? 0 : i;
                        // The next request asks for offset 40 (pageNumber 2 × 20), in any category.
                        pageNumber=2;
                    } catch (JSONException e) {
                        // A malformed response is only logged. Notices parsed before the failure
                        // stay in the list, and noticeOffset and pageNumber keep their earlier
                        // values.
                        e.printStackTrace();
                    }
                    // Runs after success and after a parse failure alike, so the list is redrawn
                    // and the adapter's loading flag is cleared in both cases.
                    noticeAdapter.notifyDataSetChanged();
                    noticeAdapter.setLoaded();
                    UiUtils.showSecondView(loadingLayout, bodyLayout);
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the loading view is hidden here; notices stays as it was.
                        UiUtils.showSecondView(loadingLayout, bodyLayout);
                        Toast.makeText(DiuNoticeActivity.this, ""+ UiUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // Volley's DefaultRetryPolicy: 10-second timeout, one retry, no growth of the timeout
        // between tries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // Tagging with the activity lets setupRecyclerView drop this request through
        // cancelAll(this) when the category changes.
        jsonObjectRequest.setTag(this);
        VolleyManager.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Installs the load-more listener on the current adapter. It must run after setupRecyclerView,
     * because each call there builds a new adapter without it. Trace: after a full first page,
     * noticeOffset is 20 and pageNumber is 2, so the request asks for offset 40. A 40-entry
     * response adds entries 20 to 39 and leaves noticeOffset 40 and pageNumber 3. A 35-entry
     * response adds entries 20 to 34 and sets noticeOffset to 0, so the next scroll only shows
     * "Load Complete".
     */
    private void setupPaging(){
        noticeAdapter.setOnLoadMoreListener(() -> {
            int requestOffset = pageNumber * 20;
            if (noticeOffset != 0){
                // The null entry is the placeholder row while the page loads; each callback
                // removes it before anything else.
                notices.add(null);
                noticeAdapter.notifyItemInserted(notices.size()-1);
                try{
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,  StringDecoder.decode(encodedPrefix) + category + "/" + (requestOffset) , null,
                            response -> {
                                // Removing the last entry drops the placeholder. Its old index
                                // equals the new size, which is why that value is passed to
                                // notifyItemRemoved.
                                notices.remove(notices.size()-1);
                                noticeAdapter.notifyItemRemoved(notices.size());
                                try {
                                    JSONArray array = response.getJSONArray("notices");
                                    int i;
                                    // Starting at noticeOffset skips response entries up to the
                                    // count already taken, so only those past it are appended.
                                    for (i = noticeOffset; i<array.length(); i++){
                                        JSONObject noticeObject = array.getJSONObject(i);
                                        String content = "\r\n" +
                                                "<p style=\"text-align: center;\"><strong>Please find attached files below</strong></p>\r\n" +
                                                "<p>";
                                        String contentExist = "1";
                                        if (noticeObject.getString("content").equals("null") || noticeObject.getString("content").isEmpty()){
                                            contentExist = "0";
                                        }else{
                                            content = noticeObject.getString("content");
                                        }
                                        notices.add(new Notice(
                                                noticeObject.getString("id"),
                                                noticeObject.getString("title"),
                                                noticeObject.getString("slug"),
                                                noticeObject.getString("short_name"),
                                                content,
                                                contentExist,
                                                "",
                                                noticeObject.getString("publication_status"),
                                                noticeObject.getString("view_counter"),
                                                noticeObject.getString("created_at"),
                                                "")
                                        );

                                    }
                                    // A response shorter than asked for is the last page: 0 ends
                                    // paging. Otherwise i is carried to the next request.
                                    noticeOffset = i < requestOffset ? 0 : i;
                                    // Counted only after a full parse, so a malformed page is
                                    // requested again with the same offset on the next scroll.
                                    pageNumber++;

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                noticeAdapter.notifyDataSetChanged();
                                noticeAdapter.setLoaded();
                            },
                            error -> {
                                // Removing the placeholder on failure keeps the list free of null
                                // rows; clearing the loading flag lets the next scroll ask again.
                                notices.remove(notices.size()-1);
                                noticeAdapter.notifyItemRemoved(notices.size());
                                noticeAdapter.setLoaded();
                                Toast.makeText(DiuNoticeActivity.this, ""+UiUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                            }
                    );
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
                    jsonObjectRequest.setTag(this);
                    VolleyManager.getInstance(this).addToRequestQueue(jsonObjectRequest);
                }catch (Exception e){
                    // Errors while building or queueing the request are reported only as a toast.
                    Toast.makeText(DiuNoticeActivity.this, "Unexpected Error", Toast.LENGTH_LONG).show();
                }
            }else{
                // noticeOffset 0 means the last response came back short or empty, so no request
                // is sent.
                Toast.makeText(DiuNoticeActivity.this, "Load Complete", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a new adapter over the shared notices list and starts the first load. Re-running it
     * discards the old adapter's state and drops the old category's requests still on their way,
     * so their answers never reach the new list.
     */
    private void setupRecyclerView(){
        VolleyManager.getInstance(this).getRequestQueue().cancelAll(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        noticeAdapter = new NoticeAdapter(recyclerView, DiuNoticeActivity.this, notices);
        recyclerView.setAdapter(noticeAdapter);
        // Offset 20 requests the first page for the current category.
        loadNotices(category,20);
    }

    /**
     * Looks up every view this screen uses and routes the back button and filter bar to onClick.
     * It must run before setupRecyclerView, which uses recyclerView and the loading and body
     * layouts.
     */
    private void bindViews(){
        loadingLayout = findViewById(R.id.relative_loading_notice_board);
        backButton = findViewById(R.id.diu_notice_actionbar_back);
        bodyLayout = findViewById(R.id.linearLayout_main_body_diu_notice);
        recyclerView = findViewById(R.id.recyclerViewForDiuNotice);

        //filter related
        expandableListView = findViewById(R.id.expandableListView_diu_notice);
        slidingPanel = findViewById(R.id.sliding_up_diu_notice_filter);
        filterLayout = findViewById(R.id.relativeLayout_notice_filter);

        backButton.setOnClickListener(this);
        filterLayout.setOnClickListener(this);

    }

    /**
     * Builds the filter titles. Group order and child order here are what categoryName maps back
     * to category strings, so a change in one needs the same change in the other. It must run
     * before FilterExpandableAdapter is created in onCreate.
     */
    private void initFilterData() {
        groupNames = new ArrayList<>();
        childNames = new HashMap<>();

        groupNames.add("All");
        groupNames.add("Science & Information");
        groupNames.add("Business & Entrepreneurship");
        groupNames.add("Engineering");
        groupNames.add("FHSS");
        groupNames.add("FAHS");
        groupNames.add("Office");

        // Left empty because the "All" group has no children and is handled by the group click
        // listener.
        List<String> allChilds = new ArrayList<>();
        List<String> sciChilds = new ArrayList<>();
        sciChilds.add("CSE");
        sciChilds.add("SWE");
        sciChilds.add("CIS");
        sciChilds.add("MCT");
        sciChilds.add("GED");
        sciChilds.add("Environmental Science");
        List<String> busiChilds = new ArrayList<>();
        busiChilds.add("Business Administration");
        busiChilds.add("Department of Innovation & Entrepreneurship");
        busiChilds.add("Real Estate");
        busiChilds.add("MBA Program");
        busiChilds.add("Tourism & Hospitality");
        List<String> engineeringChilds = new ArrayList<>();
        engineeringChilds.add("ETE");
        engineeringChilds.add("TE");
        engineeringChilds.add("EEE");
        engineeringChilds.add("Architecture");
        engineeringChilds.add("Civil Engineering");

        List<String> fhssChilds = new ArrayList<>();
        fhssChilds.add("English");
        fhssChilds.add("JMC");
        fhssChilds.add("LAW");
        fhssChilds.add("Development Studies");

        List<String> fahsChilds = new ArrayList<>();
        fahsChilds.add("Pharmacy");
        fahsChilds.add("NFE");
        fahsChilds.add("Public Health");


        List<String> officeChilds = new ArrayList<>();
        officeChilds.add("Registrar Office");
        officeChilds.add("Accounts");
        officeChilds.add("CDC");
        officeChilds.add("Exam Office");
        officeChilds.add("DIL");
        officeChilds.add("Permanent Campus");


        // Keys are the group titles, so two groups with the same title would overwrite each
        // other's children.
        childNames.put(groupNames.get(0), allChilds);
        childNames.put(groupNames.get(1), sciChilds);
        childNames.put(groupNames.get(2), busiChilds);
        childNames.put(groupNames.get(3), engineeringChilds);
        childNames.put(groupNames.get(4), fhssChilds);
        childNames.put(groupNames.get(5), fahsChilds);
        childNames.put(groupNames.get(6), officeChilds);
    }

    /**
     * Closes the filter panel and keeps filterPanelExpanded in step with it after a category pick.
     */
    private void collapseFilterPanel(){
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        filterPanelExpanded = false;
    }

    @Override
    public void onBackPressed() {
        // An open filter panel takes the back press; only a closed one lets the screen go back.
        if (filterPanelExpanded){
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            filterPanelExpanded = false;
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton){
            // Calls the superclass directly, so the back button leaves the screen even while the
            // filter panel is open.
            super.onBackPressed();
        }else if(v == filterLayout){
            // Toggles from the flag rather than from the panel's own reported state.
            if (filterPanelExpanded){
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                filterPanelExpanded = false;
            }else{
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                filterPanelExpanded = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_diu_notice);
        // Order matters: views are bound first, setupRecyclerView then creates noticeAdapter and
        // sends the first request, and only after that can setupPaging attach its listener to that
        // adapter.
        bindViews();
        setupRecyclerView();
        setupPaging();
        initFilterData();
        filterAdapter = new FilterExpandableAdapter(this, groupNames, childNames);
        expandableListView.setAdapter(filterAdapter);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Only "All" acts on a group tap, because it has no children to expand. Returning
                // true consumes the tap, while false for other groups lets the list expand or
                // collapse them.
                if (groupPosition == 0){
                    category = "all";
                    // removeAll with the list itself empties it in place, keeping the same list
                    // object that the new adapter receives.
                    notices.removeAll(notices);
                    setupRecyclerView();
                    collapseFilterPanel();
                    // Re-attached because setupRecyclerView just replaced the adapter that held
                    // the old listener.
                    setupPaging();
                    return true;
                }else{
                    return false;
                }
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Same sequence as the "All" group, with the category taken from categoryName; for
                // example, group 1, child 0 gives "cse".
                category = categoryName(groupPosition, childPosition);
                notices.removeAll(notices);
                setupRecyclerView();
                collapseFilterPanel();
                setupPaging();
                return true;
            }
        });
    }
}
