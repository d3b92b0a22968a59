/*
 * Fills the screen with a web view under the layout's toolbar, which becomes the action bar with
 * an up button that goes back.
 */
package com.melnerel.somnio.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.melnerel.somnio.BaseActivity;
import com.melnerel.somnio.R;

/**
 * Shows one web page: the extra web_activity_url, titled with the extra web_activity_name.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // This must follow setContentView, because the toolbar is looked up in the layout once and
        // then cached, so an earlier call would cache null.
        setUpActionBarWithUp();

        setTitle(getIntent().getStringExtra("web_activity_name"));

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.loadUrl(getIntent().getStringExtra("web_activity_url"));
    }
}
