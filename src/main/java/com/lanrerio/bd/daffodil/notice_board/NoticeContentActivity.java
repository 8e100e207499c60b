/*
 * Displays one notice: the HTML body passed in the starting intent is loaded into a WebView, and
 * the notice's attached files are fetched by id over Volley into a list inside a sliding panel.
 * onCreate reads the intent extras before bindViews, because bindViews configures the WebView and
 * loads the body at once, and the response callback later reads hasContent. When the notice has no
 * body of its own, the files panel opens to its anchor as soon as the file list arrives. Downloads
 * started in the page go to the system DownloadManager, and links whose URL lacks a fixed fragment
 * open in another app.
 */
package com.lanrerio.bd.daffodil.notice_board;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeContentActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView contentWebView;
    /**
     * HTML body from the "main" intent extra, loaded into contentWebView by loadContent.
     */
    private String htmlContent = "";
    private ImageButton backButton;
    private String noticeId;
    private ArrayList<NoticeFile> fileList;
    private NoticeFileAdapter filesAdapter;
    private RecyclerView filesRecyclerView;
    private SlidingUpPanelLayout slidingPanel;
    private LinearLayout filesLayout;
    /**
     * True when the "contentExist" extra is "1"; when false, the file response opens the files
     * panel.
     */
    private Boolean hasContent;
    private TextView noFilesText;

    /**
     * Hands a URL to whatever app handles ACTION_VIEW; with no such app, a toast is shown instead.
     */
    private void openUrl(String url){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app can open this link.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Attaches the adapter over fileList before requesting, so the response only has to fill the
     * list and notify.
     */
    private void setupRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        filesRecyclerView.setLayoutManager(layoutManager);
        filesAdapter = new NoticeFileAdapter(NoticeContentActivity.this, fileList);
        filesRecyclerView.setAdapter(filesAdapter);
        loadNoticeFiles();
    }

    private void loadNoticeFiles(){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,  StringDecoder.decode("aHR0cHM6Ly9kYWZmb2RpbHZhcnNpdHkuZWR1LmJkL2FwaS9ub3RpY2UtZGV0YWlsLw==")+noticeId, null,
                response -> {
                    // With no body to read, the files panel is raised to its anchor, half height
                    // as set in bindViews.
                    if (!hasContent){
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                    }
                    Log.d("=============", "onResponse: " + response);
                    try {
                        JSONArray array = response.getJSONArray("noticeFiles");
                        // An empty array swaps the list for the no-files text; the loop below then
                        // adds nothing.
                        if (array.length()<1){
                            noFilesText.setVisibility(View.VISIBLE);
                            filesRecyclerView.setVisibility(View.GONE);
                        }
                        for (int i = 0; i<array.length(); i++){
                            JSONObject fileObject = array.getJSONObject(i);
                            fileList.add(new NoticeFile(
                                    fileObject.getString("file_title"),
                                    fileObject.getString("file_name"),
                                    fileObject.getString("updated_at"),
                                    fileObject.getString("created_at")
                            ));
                        }
                    } catch (JSONException e) {
                        // Files parsed before a malformed entry stay in fileList and are still
                        // shown by the notify below.
                        e.printStackTrace();
                        Toast.makeText(NoticeContentActivity.this, "Parsing error!", Toast.LENGTH_SHORT).show();
                    }
                    filesAdapter.notifyDataSetChanged();
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(NoticeContentActivity.this, ""+ UiUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // 10-second timeout and one retry. This request carries no tag, so nothing in this class
        // cancels it.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        VolleyManager.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    private void bindViews(){
        contentWebView = findViewById(R.id.webViewNotice);
        noFilesText = findViewById(R.id.tv_no_files);
        backButton = findViewById(R.id.diu_notice_content_actionbar_back);
        filesRecyclerView = findViewById(R.id.rv_notice_files);
        slidingPanel = findViewById(R.id.sliding_up_notice_content);
        filesLayout = findViewById(R.id.ll_notice_files);

        backButton.setOnClickListener(this);
        filesLayout.setOnClickListener(this);

        slidingPanel.setAnchorPoint(0.5f);
        // With touch off, the panel moves only through filesLayout clicks and the back press.
        slidingPanel.setTouchEnabled(false);

        // File access from the WebView is turned off, while JavaScript stays on for the notice's
        // HTML.
        contentWebView.getSettings().setAllowFileAccess(false);
        contentWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        contentWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        // Pinch zoom is allowed without showing on-screen zoom buttons.
        contentWebView.getSettings().setSupportZoom(true);
        contentWebView.getSettings().setBuiltInZoomControls(true);
        contentWebView.getSettings().setDisplayZoomControls(false);
        contentWebView.setWebViewClient(new WebViewClient());
        // Loads the body as soon as the WebView is set up, so htmlContent must already hold the
        // intent extra.
        loadContent();

        contentWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The download reuses the WebView's cookies and user agent for the URL, so the
                // server sees the same session as the page.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                request.setMimeType(mimetype);
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading file...");
                // The file name is guessed from the URL, Content-Disposition and MIME type, and
                // the same name is used for the saved file in the public Downloads folder.
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
                Toast.makeText(getApplicationContext(), "Downloading File...", Toast.LENGTH_LONG).show();
            }
        });

        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // links outside the site open in an external app
                if (url.contains("examplecampus")){
                    // Returning the default result lets the WebView load the page itself;
                    // returning true below means openUrl has handled the URL.
                    return super.shouldOverrideUrlLoading(view,url);
                }else{
                    openUrl(url);
                    return true;
                }
            }
        });

    }

    private void loadContent(){
        // An empty base URL leaves relative links in the HTML with no site to resolve against.
        contentWebView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
    }

    @Override
    public void onBackPressed() {
        // An anchored files panel takes the back press first.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED){
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton){
            // Goes through onBackPressed, so the back button also closes an anchored panel before
            // leaving.
            onBackPressed();
        }else if(v == filesLayout){
            // Only the collapsed state opens the panel; any other state collapses it.
            if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED){
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            }else {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_content);
        fileList = new ArrayList<>();
        noticeId = getIntent().getStringExtra("noticeId");
        htmlContent = getIntent().getStringExtra("main");
        // Compared with "1", the same "1"/"0" contentExist flag that DiuNoticeActivity builds for
        // each notice.
        hasContent = getIntent().getStringExtra("contentExist").equals("1");
        // The extras must be read before bindViews, which loads htmlContent into the WebView.
        bindViews();
        setupRecyclerView();
    }
}
