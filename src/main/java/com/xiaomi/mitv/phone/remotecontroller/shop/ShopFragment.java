/*
 * Shows the store tab's web page in a fragment and routes the back button into the page's history.
 * The URL comes from the app preferences, with a bundled asset page as the default. A plain
 * WebViewClient keeps link navigation inside this view.
 */
package com.xiaomi.mitv.phone.remotecontroller.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BackHandlingFragment;

/**
 * The store tab: the store's page (setting "store_url") in a web view with script and DOM storage
 * on, as the in-app browser shows it; back steps back through its pages. Unless keepAlive is set,
 * the home drops it when the tab is left and builds it anew on return.
 */
public class ShopFragment extends BackHandlingFragment {
    public boolean keepAlive;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The URL is read on each view creation, so a changed store_url shows once the view is
        // rebuilt.
        webView.loadUrl(AppConfig.prefs(getActivity()).getString("store_url", "file:///android_asset/web/store.html"));
        return webView;
    }

    @Override
    public boolean handleBack() {
        // webView is null before onCreateView; then, or on the first page, back goes to the
        // default handling. Returning true means this fragment took the back press.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.handleBack();
    }
}
