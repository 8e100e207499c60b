package com.lanrerio.bd.daffodil.webs;

import android.os.Bundle;

/**
 * Shows the payment gateway's page, as WebLoaderActivity shows a page. Extras (strings): "api",
 * the payment page's url, and "toolBarTitle", the title shown in the toolbar.
 */
public class WebViewForPayment extends WebLoaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are renamed before super.onCreate reads them; after that call they would come
        // too late. The back arrow is always offered.
        getIntent().putExtra("url", getIntent().getStringExtra("api"))
                .putExtra("title", getIntent().getStringExtra("toolBarTitle"))
                .putExtra("backStack", "1");
        super.onCreate(savedInstanceState);
    }
}
