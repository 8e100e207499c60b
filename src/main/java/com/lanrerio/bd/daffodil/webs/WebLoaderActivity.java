package com.lanrerio.bd.daffodil.webs;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanrerio.bd.daffodil.R;

/**
 * Shows a web page inside the app. Extras (all strings): "title" for the toolbar, "url" for the
 * page, and "backStack", which is "1" when the toolbar offers a back arrow to the previous screen.
 */
public class WebLoaderActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_loader);

        // A missing extra comes back null. A null backStack leaves the back arrow off, because
        // "1".equals(null) is false.
        String backStack = getIntent().getStringExtra("backStack");
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_web_loader);
        setSupportActionBar(toolbar);
        // This is not null, because the toolbar was just set as the action bar.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled("1".equals(backStack));

        webView = (WebView) findViewById(R.id.webView_loader);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside this WebView rather than in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the screen at once and skips the page history, unlike the back key.
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages visited first and leaves the screen only from the first
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
