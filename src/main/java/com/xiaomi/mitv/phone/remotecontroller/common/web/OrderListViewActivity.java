/*
 * Shows a web order list in a WebView inside a loading-state activity. onCreate configures the
 * WebView, hides it behind the loading view and loads the fixed address. When a page finishes,
 * scripts injected 200 ms later hide the page's header and footer, then the WebView is shown and
 * the loading indicators are removed. A login request from the page is answered by asking the
 * account manager for an auth token and loading the returned string as a URL. Back presses walk
 * the WebView history before the activity closes.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.web;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import java.io.IOException;

import valdezo.valdezo.R;

public class OrderListViewActivity extends LoadingActivity {
    private static final String URL = "https://store.example/#/order/list";

    private WebView mWebView;
    private ProgressBar mWebLoading;
    private String TAG = "OrderListViewActivity";

    @Override
    public void onBackPressed() {
        // Hardware back steps through pages visited in the WebView and closes only when no history
        // is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log(TAG, "onCreate");

        setContentView(R.layout.activity_webview);//加载webview的布局文件
        // The action-bar back button closes at once, without walking the WebView history.
        setActionBarBackListener(v -> finish());
        setTitle(R.string.my_order);//设置actionbar的title
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebLoading = (ProgressBar) findViewById(R.id.web_loading);

        WebSettings settings = mWebView.getSettings();
        settings.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below KitKat, WebView databases are stored under the app's own databases directory,
            // built from its package name.
            settings.setDatabasePath("/data/data/" + mWebView.getContext().getPackageName() + "/databases/");
        }
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkLoads(false);
        settings.setBlockNetworkImage(false);

        // The page is laid out at its declared viewport width, then zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);//支持缩放
        settings.setBuiltInZoomControls(false);//是否显示缩放控件
        settings.setTextZoom(100);                                //设置文本的缩放倍数，默认为100
        // A fixed product token is appended to the WebView's default user agent; the default
        // string is kept.
        settings.setUserAgentString(settings.getUserAgentString() + " Vendor/VendorBrowser/4.3");

        mWebView.setWebViewClient(new WebViewClient() {

            private void toast(String msg) {
                Toast.makeText(OrderListViewActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);//延迟执行Script，隐藏页面的header和footer
                // A null URL skips the whole step, so the WebView stays hidden and loading stays
                // visible.
                if (url != null) {
                    LogUtil.log(TAG, "onPage finish " + url);
                    // The delayed task is posted to the main looper because WebView calls and view
                    // visibility changes must run on the UI thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {//更新显示状态UI
                            // Defines getClass, which collects div elements whose className equals
                            // the given class exactly, so a div with several classes does not
                            // match.
                            view.loadUrl("javascript:function getClass(parent,sClass) { var aEle=parent.getElementsByTagName('div'); var aResult=[]; var i=0; for(i<0;i<aEle.length;i++) { if(aEle[i].className==sClass) { aResult.push(aEle[i]); } }; return aResult; } ");
                            // Defines hideOther, which hides only the first matching footer div
                            // and then the first matching header div.
                            view.loadUrl("javascript:function hideOther() {getClass(document,'footer')[0].style.display='none';getClass(document,'header')[0].style.display='none';}");
                            // Each javascript: URL runs in the current page, so the two
                            // definitions must be loaded before this call.
                            view.loadUrl("javascript:hideOther();");
                            // The page is shown only after the hide scripts have been queued, and
                            // this runs again after every later page finish.
                            if (mWebView.getVisibility() != View.VISIBLE) {
                                mWebView.setVisibility(View.VISIBLE);
                            }
                            mWebLoading.setVisibility(View.INVISIBLE);
                            hideLoading();
                        }
                    }, 200);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.log(TAG, "onPageStarted");
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                // Only this realm is handled; a request for any other realm is ignored and nothing
                // is loaded.
                if ("accountType".equals(realm)) {
                    final MiAccountManager manager = MiAccountManager.get(OrderListViewActivity.this);
                    Account[] accounts = manager.getAccountsByType("accountType");//获取所有帐号
                    // With no account of this type the request is left unanswered and the page
                    // stays as it is.
                    if (accounts.length == 0) {
                        return;
                    }
                    ;//没登录
                    // The page's args, prefixed with "weblogin:", become the token type passed to
                    // getAuthToken.
                    args = "weblogin:" + args;//webview登录
                    AccountManagerCallback callback = new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            String url = null;
                            try {
                                // The value stored under KEY_AUTHTOKEN is loaded as a URL; if any
                                // of the three exceptions occurs, url stays null and nothing is
                                // loaded.
                                url = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                            } catch (OperationCanceledException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (AuthenticatorException e) {
                                e.printStackTrace();
                            }
                            if (url != null) {
                                mWebView.loadUrl(url);
                            }
                        }
                    };
                    // When several accounts exist, the first one returned is used.
                    manager.getAuthToken(accounts[0], args, null, OrderListViewActivity.this, callback, null);
                }
            }
        });
        showLoading();
        mWebView.setVisibility(View.INVISIBLE);
        // History is cleared before the first load, so back handling begins from the order list
        // page.
        mWebView.clearHistory();
        mWebView.loadUrl(URL);//加载web地址
    }

    @Override
    public void onLoadingClick() {
    }

    @Override
    public void onLoadFailClick() {

    }
}
