package com.lanrerio.bd.daffodil.webs;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanrerio.bd.daffodil.R;

/**
 * Shows the payment gateway's page. Extras (strings): "api", the payment page's url, and
 * "toolBarTitle", the title shown in the toolbar.
 */
public class WebViewForPayment extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_loader);

        String url = getIntent().getStringExtra("api");
        String title = getIntent().getStringExtra("toolBarTitle");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_web_loader);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.webView_loader);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The gateway's redirects stay inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
