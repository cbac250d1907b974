/*
 * Shows a web page whose address comes from the launching intent's url extra, with JavaScript
 * enabled.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import valdezo.valdezo.R;

public class WebViewActivity extends Activity {

    public static final String URL_EXTRA = "url";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_df);

        initWebView();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            // Loads every link the page follows in this same WebView and returns true, so
            // navigation stays inside the activity.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;

            }

        });
        // The url extra is read once, after the WebView has been found and configured.
        Intent intent = getIntent();
        String url = intent.getStringExtra(URL_EXTRA);
        LogUtil.log("WebViewActivity", " URL: " + url);
        webView.loadUrl(url);
    }
}
