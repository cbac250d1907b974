/*
 * Loads one URL from the intent into a WebView and tracks the load with two indicators. The
 * LoadingActivity state is shown before the first load and hidden when a page finishes, while the
 * web_loading bar shows on every page start. A load error logs and switches to the retry state,
 * whose click reloads the stored URL.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.web;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import valdezo.valdezo.R;

/**
 * Shows a web page: extra web_url (the page), web_title (the bar title) and has_mijsapi (the page
 * uses the app's JavaScript API, so script and DOM storage are turned on). Back steps back
 * through the page history first.
 */
public class WebViewActivity extends LoadingActivity {
    private static final String TAG = "WebViewActivity";

    private WebView webView;
    private ProgressBar webLoading;
    /**
     * Kept so onLoadFailClick can load the same page again.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String title = getIntent().getStringExtra("web_title");
        // Without web_title the activity keeps its default title.
        if (title != null) {
            setTitle(title);
        }
        webView = (WebView) findViewById(R.id.web_view);
        webLoading = (ProgressBar) findViewById(R.id.web_loading);
        if (getIntent().getBooleanExtra("has_mijsapi", false)) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                webLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                // Hides both indicators, since a link followed inside the page raises only the bar
                // while the first load also raises the loading state.
                webLoading.setVisibility(View.INVISIBLE);
                hideLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.log(TAG, "load failed " + errorCode + " " + failingUrl);
                showRetry();
            }
        });
        url = getIntent().getStringExtra("web_url");
        LogUtil.log(TAG, "URL: " + url);
        // The loading state goes up before loadUrl so it covers the whole time until
        // onPageFinished.
        showLoading();
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLoadingClick() {
    }

    @Override
    public void onLoadFailClick() {
        showLoading();
        webView.loadUrl(url);
    }
}
