/*
 * Runs the sign-in screen. It handles results from the WeChat SDK or signs the user in with a
 * local Mi account. onCreate and onNewIntent pass each incoming intent to UserUtils.wxApi, which
 * calls back onReq and onResp here. On every onResume, ensureAccountReady may first show the
 * system account chooser and then calls proceedLogin. proceedLogin either loads the existing
 * system account's profile in the background or starts an add-account flow through
 * MiAccountManager. Added accounts come back through AccountResultCallback or onActivityResult,
 * are turned into a profile by FetchUserInfoTask, and completeLogin saves them through UserUtils.
 * The finish override then reports success or failure, according to the shared loginSucceeded
 * flag, to an optional "accountManagerResponse" intent extra.
 */
package com.evlerio.phone.remotecontroller.wxapi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.account.AccountUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.xiaomi.accountsdk.account.data.XiaomiUserInfo;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.user.MiResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.UserUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoadConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import java.lang.ref.WeakReference;

import valdezo.valdezo.R;

/**
 * Extends LoadingActivity to get the bottom loading indicator used during WeChat login. It serves
 * both as the click listener for every login button and as the event handler that the WeChat SDK
 * calls with requests and responses.
 */
public class WXEntryActivity extends LoadingActivity
        implements View.OnClickListener, IWXAPIEventHandler {
    private static final String LOG_TAG = "WXEntryActivity";

    public static final String SRC_EXTRA = "src";

    public static final int REQUEST_CODE_ALT = 9001;
    private static final int REQUEST_CODE_LOGIN = 8001;
    /**
     * Request codes must stay distinct. onActivityResult tells the add-account flow (1111) from
     * the system account chooser (111) only by value, and onRequestPermissionsResult matches 110.
     */
    private static final int REQUEST_CODE_ADD_ACCOUNT = 1111;
    private static final int REQUEST_CODE_PERMISSIONS = 110;
    private static final int REQUEST_CODE_CHOOSE_ACCOUNT = 111;

    private View miGroup;
    private ImageView userPortrait;
    private TextView userNameView;
    private TextView userIdView;
    private View newGroup;
    /**
     * Read from the "accountType" intent extra, default 0. A value of 1 makes proceedLogin start
     * the add-account flow on its own, once, when no system account exists.
     */
    private int accountType;

    /**
     * The profile last shown by onUserInfoLoaded. The confirm button completes login with it, so
     * it is null until CurrentAccountInfoTask has delivered a result, and completeLogin treats
     * null as a failed login.
     */
    private XiaomiUserInfo currentUserInfo;

    /**
     * PEM text is built as one string, with a newline after each base64 line so it keeps the
     * standard PEM line layout.
     */
    public static final String CERTIFICATE_PEM = "-----BEGIN CERTIFICATE-----\n"
            + "MIIH1TCCBr2gAwIBAgIQZIcaiYaDi0GbI2dNKR+R6jANBgkqhkiG9w0BAQsFADBE\n"
            + "MQswCQYDVQQGEwJVUzEWMBQGA1UEChMNR2VvVHJ1c3QgSW5jLjEdMBsGA1UEAxMU\n"
            + "R2VvVHJ1c3QgU1NMIENBIC0gRzMwHhcNMTYxMDMxMDAwMDAwWhcNMTgwMTI5MjM1\n"
            + "OTU5WjCBmTELMAkGA1UEBhMCQ04xEjAQBgNVBAgMCUd1YW5nZG9uZzERMA8GA1UE\n"
            + "BwwIU2hlbnpoZW4xOjA4BgNVBAoMMVNoZW56aGVuIFRlbmNlbnQgQ29tcHV0ZXIg\n"
            + "U3lzdGVtcyBDb21wYW55IExpbWl0ZWQxDDAKBgNVBAsMA1ImRDEZMBcGA1UEAwwQ\n"
            + "bXAud2VpeGluLnFxLmNvbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEB\n"
            + "ALd1nYQYd6ajaLqD/7OiCfhoOXsqU0BNg9f4jOqHgwbRyUisI2p7tk+tdmpNJgJ9\n"
            + "GoIfLKFiW53FC7hBS2AeS6eCESk5gtpMUuiinPfb8TRVlT7nGjNPT2rui1tS7wub\n"
            + "MmPIJl/Y0Wr7b8l4tSdhWSpdQWKRj9eC9L/h+mz59URj+DsUcCpxXpkUxpFVq5Py\n"
            + "6/mC16aRFE1Jzwa+/iJoeuPdTGLBPFXzZR68uJVeuisv8N0jCR6YWTmbIG4GP/2u\n"
            + "cq8QeRcX+9+kC12mAGvGOQZVDoFjv+8f0UG3GjQjoM5U9fh8/LIjUVORljzIS4GM\n"
            + "1ahZvHQ13dvOqyQetfYefp0CAwEAAaOCBGswggRnMIIBYAYDVR0RBIIBVzCCAVOC\n"
            + "EXNlcnZpY2V3ZWNoYXQuY29tghhkZXZlbG9wZXJzLndlaXhpbi5xcS5jb22CFXN6\n"
            + "Lm9wZW4ud2VpeGluLnFxLmNvbYISb3Blbi53ZWl4aW4ucXEuY29tgg9hLndlaXhp\n"
            + "bi5xcS5jb22CE21wLndlaXhpbmJyaWRnZS5jb22CEmdhbWUud2VpeGluLnFxLmNv\n"
            + "bYIRYXBpLndlaXhpbi5xcS5jb22CE3N6Lm1wLndlaXhpbi5xcS5jb22CFWhrLm9w\n"
            + "ZW4ud2VpeGluLnFxLmNvbYIUc3ouYXBpLndlaXhpbi5xcS5jb22CFHNoLmFwaS53\n"
            + "ZWl4aW4ucXEuY29tghdsb25nLm9wZW4ud2VpeGluLnFxLmNvbYITaGsubXAud2Vp\n"
            + "eGluLnFxLmNvbYIUaGsuYXBpLndlaXhpbi5xcS5jb22CEG1wLndlaXhpbi5xcS5j\n"
            + "b20wCQYDVR0TBAIwADAOBgNVHQ8BAf8EBAMCBaAwKwYDVR0fBCQwIjAgoB6gHIYa\n"
            + "aHR0cDovL2duLnN5bWNiLmNvbS9nbi5jcmwwgZ0GA1UdIASBlTCBkjCBjwYGZ4EM\n"
            + "AQICMIGEMD8GCCsGAQUFBwIBFjNodHRwczovL3d3dy5nZW90cnVzdC5jb20vcmVz\n"
            + "b3VyY2VzL3JlcG9zaXRvcnkvbGVnYWwwQQYIKwYBBQUHAgIwNQwzaHR0cHM6Ly93\n"
            + "d3cuZ2VvdHJ1c3QuY29tL3Jlc291cmNlcy9yZXBvc2l0b3J5L2xlZ2FsMB0GA1Ud\n"
            + "JQQWMBQGCCsGAQUFBwMBBggrBgEFBQcDAjAfBgNVHSMEGDAWgBTSb/eW9IU/cjww\n"
            + "fSPahXibo3xafDBXBggrBgEFBQcBAQRLMEkwHwYIKwYBBQUHMAGGE2h0dHA6Ly9n\n"
            + "bi5zeW1jZC5jb20wJgYIKwYBBQUHMAKGGmh0dHA6Ly9nbi5zeW1jYi5jb20vZ24u\n"
            + "Y3J0MIIBfgYKKwYBBAHWeQIEAgSCAW4EggFqAWgAdgDd6x0reg1PpiCLga2BaHB+\n"
            + "Lo6dAdVciI09EcTNtuy+zAAAAVgZBOhlAAAEAwBHMEUCIQCXWoj78UmmqJHw3guM\n"
            + "z3mipEac+SHwHP/S0andTqEavwIgGdJBhnu9mm5s62B3ob4/9DesVHxyS9mctMg8\n"
            + "ov8e7eMAdgBo9pj4H2SCvjqM7rkoHUz8cVFdZ5PURNEKZ6y7T0/7xAAAAVgZBOiU\n"
            + "AAAEAwBHMEUCIEzRHSayvRrKzsBmkA4lFzkfo0vh6t8zorrqQHc2Ep+EAiEA9WLD\n"
            + "uBcuLgAZEGOhjDHDBKDt01PQKd2FySofOLKoZFIAdgDuS723dc5guuFCaR+r4Z5m\n"
            + "ow9+X7By2IMAxHuJeqj9ywAAAVgZBOivAAAEAwBHMEUCIQD0kgR7yzJhsHnKsW/4\n"
            + "yomn3B3NTr5a3sNXLHBvjdARCwIgXVJrNf1GMQDErDAqZKx4M1A6Ek/dy9mWw1rN\n"
            + "sV3TKT0wDQYJKoZIhvcNAQELBQADggEBAAToQjfZL92lO5koIbNTOWJbQIKgMtLJ\n"
            + "/exHNu1TiAQYvu6bBfzg5Cgoe4t1W2CTtP7Xe61v2VK8FTw/ZyrNv/tNbP0E60Jk\n"
            + "AEY/ttcLwzlunApc4qRYrnep0W7xvX4lnLwVJR8RoIjK1LpEVLhdHMm64t8bEJQD\n"
            + "KUOekv5bqd9aP+BmfmiYjGc3vKdkqitOHgF7ytzLvk0ytvSAepW7xIX88lK2eSui\n"
            + "cJ1lRW737fN1USfaZrLX3NgnA+w+Ll90s2Qubs/MQjoUnrzrnCSNkBP0I2NFFc08\n"
            + "65OWPEUuYdOMv3pWNL0PL08rnksNLxko8+TNRjiD0kSeIPigy29KgA8=\n"
            + "-----END CERTIFICATE-----";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are set up before the SDK call, so that any callback dispatched from handleIntent
        // finds the fields already assigned.
        initViews();

        // wxApi must be initialised before use. handleIntent inspects the launching intent and
        // forwards what it carries to onReq or onResp of this activity.
        UserUtils.initWxApi();
        UserUtils.wxApi.handleIntent(getIntent(), this);
    }

    private void initViews() {
        setContentView(R.layout.activity_login);

        setTitle(R.string.login);
        miGroup = findViewById(R.id.mi_group);
        userPortrait = (ImageView)miGroup.findViewById(R.id.user_portrait);
        userPortrait.setOnClickListener(this);
        userNameView = (TextView)miGroup.findViewById(R.id.user_name);
        userIdView = (TextView)miGroup.findViewById(R.id.user_id);
        miGroup.findViewById(R.id.btn_wechat).setOnClickListener(this);
        miGroup.findViewById(R.id.btn_login).setOnClickListener(this);
        miGroup.findViewById(R.id.switch_login).setOnClickListener(this);
        newGroup = findViewById(R.id.new_group);
        newGroup.findViewById(R.id.btn_mi).setOnClickListener(this);
        newGroup.findViewById(R.id.btn_wechat2).setOnClickListener(this);
        // The type comes from the launching intent only; onNewIntent does not re-read it.
        accountType = getIntent().getIntExtra("accountType", 0);
        if (accountType == 1) {
            findViewById(R.id.other_title_group).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_wechat).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_wechat2).setVisibility(View.GONE);
        }
        if (!AppConfig.isWechatLoginEnabled()) {
            View otherTitle = findViewById(R.id.other_title_group);
            View wechatLogin = findViewById(R.id.btn_wechat);
            if (otherTitle != null) {
                otherTitle.setVisibility(View.INVISIBLE);
            }
            if (wechatLogin != null) {
                wechatLogin.setVisibility(View.INVISIBLE);
            }
        }

        // 去除微信登录
        findViewById(R.id.other_title_group).setVisibility(View.INVISIBLE);
        // These three calls run whatever accountType and the config check decided above, so the
        // WeChat title and buttons end up hidden in every case while their click listeners stay
        // attached.
        findViewById(R.id.btn_wechat).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_wechat2).setVisibility(View.GONE);
    }

    @Override
    public void onLoadingClick() {

    }

    @Override
    public void onLoadFailClick() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored so that later getIntent() calls in finish and finishIfNeeded
        // look up "accountManagerResponse" on the newest intent rather than the original one.
        setIntent(intent);
        UserUtils.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        baseReq.getType();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only authorisation responses (SendAuth.Resp) are handed to UserUtils. Any other response
        // type with OK, cancel or denied just closes the screen. Denial is handled the same way as
        // a user cancel, and any other error code leaves the screen open.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (baseResp instanceof SendAuth.Resp) {
                    String code = ((SendAuth.Resp) baseResp).code;
                    // The one-time auth code goes to UserUtils. That class is expected to complete
                    // the callback registered in startWechatLogin, which saves the login and
                    // finishes.
                    UserUtils.onWxAuthCode(code);
                } else {
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (baseResp instanceof SendAuth.Resp) {
                    UserUtils.onWxAuthCanceled();
                } else {
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (baseResp instanceof SendAuth.Resp) {
                    UserUtils.onWxAuthCanceled();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The two WeChat buttons share one flow, and btn_mi and switch_login both start a fresh Mi
        // account add. The confirm button logs in with the profile already shown.
        switch (v.getId()) {
            case R.id.btn_wechat:
            case R.id.btn_wechat2:
                startWechatLogin();
                break;
            case R.id.btn_login:
                onLoginConfirmed();
                break;
            case R.id.btn_mi:
            case R.id.switch_login:
                // login mi local
                addMiAccount();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This runs after the account UI launched by AccountResultCallback returns. On RESULT_OK
        // the local account is re-read: if it exists, its profile is fetched; otherwise failure
        // code 3 is reported, which shows the toast because only 4 is silent. The account-changed
        // broadcast is sent in both branches so listeners refresh either way.
        if (requestCode == REQUEST_CODE_ADD_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                try {
                    Account account = AccountUtil.getLocalAccount(this);
                    if (account != null) {
                        loadUserInfo(account.name);
                        sendBroadcast(new Intent("com.xiaomi.evlerio.action.ACCOUNT_CHANGED"));
                    } else {
                        onLocalLoginFailed(3);
                        sendBroadcast(new Intent("com.xiaomi.evlerio.action.ACCOUNT_CHANGED"));
                    }
                } catch (Exception e) {
                }
            }
        }
        // The chooser's outcome is kept in resultCodeAndroidO, which ensureAccountReady reads on
        // the next onResume; Android delivers onActivityResult before onResume. Because of the
        // assignment after the type check, the stored value is the chooser's raw result code. For
        // example, a cancel leaves RESULT_CANCELED, so the next resume skips the chooser and goes
        // to proceedLogin.
        if (requestCode == REQUEST_CODE_CHOOSE_ACCOUNT) {
            LogUtil.log(LOG_TAG, "result code = " + resultCode);
            if (resultCode == RESULT_OK) {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
                if (accountName != null && accountName.length() > 0 && accountName.equals("com.xiaomi")) {
                    resultCodeAndroidO = RESULT_OK;
                } else {
                    resultCodeAndroidO = RESULT_CANCELED;
                }
            }
            resultCodeAndroidO = resultCode;
        }
    }

    /**
     * Set to true only just before finish() in completeLogin and on WeChat success. That is how
     * the finish override knows which result to report.
     */
    boolean loginSucceeded = false;

    @Override
    public void finish() {
        super.finish();
        if (loginSucceeded) {
            MiResponse response = null;
            if (getIntent() != null) {
                response = getIntent().getParcelableExtra("accountManagerResponse");
            }
            Bundle result = new Bundle();
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
            if (response != null) {
                response.onResult(result);
            }
        } else {
            MiResponse response = null;
            if (getIntent() != null) {
                response = getIntent().getParcelableExtra("accountManagerResponse");
            }
            Bundle result = new Bundle();
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            if (response != null) {
                LogUtil.log("login", "call failed  response");
                response.onResult(result);
            }
        }
    }

    /**
     * Holds the activity through a weak reference, so a pending add-account request does not keep
     * the activity in memory. A result that arrives after the activity is collected or finishing
     * is dropped without effect.
     */
    private static final class AccountResultCallback {

        WeakReference<WXEntryActivity> activityRef;

        AccountManagerCallback<Bundle> callback;

        AccountResultCallback(@NonNull WXEntryActivity activity) {
            activityRef = new WeakReference<>(activity);
            callback = new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    if (activityRef != null && activityRef.get() != null
                            && !activityRef.get().isFinishing()) {
                        try {
                            // getResult throws if the operation failed or was cancelled. Such
                            // exceptions are caught below and only printed, leaving the screen as
                            // it is.
                            Bundle result = future.getResult();
                            Intent launch = (Intent)result.getParcelable(AccountManager.KEY_INTENT);
                            // A returned intent means account UI still has to be shown. It is
                            // launched with REQUEST_CODE_ADD_ACCOUNT so that onActivityResult
                            // continues the flow.
                            if (launch != null) {
                                LogUtil.log(LOG_TAG, "has intent");
                                activityRef.get().startActivityForResult(launch,
                                        REQUEST_CODE_ADD_ACCOUNT);
                            } else if (!result.getBoolean(
                                    AccountManager.KEY_BOOLEAN_RESULT, false)
                                    && result.getString(AccountManager.KEY_ACCOUNT_NAME) == null) {
                                // The add counts as failed only when the boolean result is not
                                // true and no account name was returned. The error code defaults
                                // to 0, and any value other than 4 makes onLocalLoginFailed show a
                                // toast.
                                LogUtil.log(LOG_TAG,
                                        "Add account failed or not finished!,bundle:" + result.toString());
                                int err = result.getInt(AccountManager.KEY_ERROR_CODE, 0);
                                activityRef.get().onLocalLoginFailed(err);
                            } else {
                                LogUtil.log(LOG_TAG, "result 1");
                                // The account was added directly. Only the account name moves on,
                                // to loadUserInfo; completeLogin later builds the stored LoginInfo
                                // from the fetched profile.
                                activityRef.get()
                                        .sendBroadcast(new Intent("com.xiaomi"
                                                + ".evlerio.action.ACCOUNT_CHANGED"));
                                UserUtils.LoginInfo loginInfo = new UserUtils.LoginInfo();
                                loginInfo.loginType = 1;
                                loginInfo.nickname = result.getString(AccountManager.KEY_ACCOUNT_NAME);
                                loginInfo.openid = result.getString(AccountManager.KEY_ACCOUNT_NAME);
                                activityRef.get().loadUserInfo(loginInfo.openid);
                                EventTracker.getInstance().trackMiLoginSuccess();
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
    };

    /**
     * Error 4 suppresses the toast, but the failure is still tracked. The screen closes only when
     * a caller response is waiting, as decided by finishIfNeeded.
     */
    private void onLocalLoginFailed(int err) {
        LogUtil.log(LOG_TAG, "login mi local on failed " + err);
        if (4 != err) {
            Toast.makeText(this, R.string.login_failed_tips, Toast.LENGTH_SHORT).show();
        }
        EventTracker.getInstance().trackMiLoginFailed();
        finishIfNeeded();
    }

    private void startWechatLogin() {
        // The loading indicator stays up until a callback fires or onResume hides it.
        showBottomLoading(R.string.logining);
        UserUtils.startWxLogin(new UserUtils.LoginCallback() {
            @Override
            public void onLoginSuccess(UserUtils.LoginInfo loginInfo) {
                UserUtils.saveLoginInfo(loginInfo);
                // The flag must be set before finish() so that the finish override reports success
                // to the caller.
                loginSucceeded = true;
                finish();
                EventTracker.getInstance().trackWechatLoginSuccess();
            }

            @Override
            public void onLoginFailed(int err) {
                // Codes 1 and 2 get their own messages; any other code fails silently apart from
                // tracking.
                hideBottomLoading();
                EventTracker.getInstance().trackWechatLoginFailed();
                switch (err) {
                    case 1:
                        Toast.makeText(WXEntryActivity.this, R.string.wx_not_installed,
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 2:
                        Toast.makeText(WXEntryActivity.this, R.string.login_wxfailed_tips,
                                Toast.LENGTH_SHORT)
                                .show();
                        break;
                    default:
                        break;
                }
                finishIfNeeded();
            }
        });
    }

    private void loadUserInfo(String id) {
        // The profile is fetched on the shared thread pool, and the result reaches completeLogin
        // on the main thread through onPostExecute.
        new FetchUserInfoTask(this, id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the profile for a given account name off the main thread. It delivers to
     * completeLogin only while the activity still exists and is not finishing, so a null profile
     * there means the fetch itself returned nothing.
     */
    private static final class FetchUserInfoTask extends AsyncTask<Void, Void, XiaomiUserInfo> {

        private String accountName;
        WeakReference<WXEntryActivity> activityRef;

        public FetchUserInfoTask(WXEntryActivity activity, String accountName) {
            this.accountName = accountName;
            activityRef = new WeakReference<WXEntryActivity>(activity);
        }

        private XiaomiUserInfo fetchUserInfo() {
            return AccountUtil.getUserInfo(XMRCApplication.getInstance(), accountName);
        }

        private void deliverResult(XiaomiUserInfo info) {
            if (activityRef != null && activityRef.get() != null
                    && !activityRef.get().isFinishing()) {
                activityRef.get().completeLogin(info);
            }
        }

        @Override
        protected final XiaomiUserInfo doInBackground(Void... voids) {
            return fetchUserInfo();
        }

        @Override
        protected final void onPostExecute(XiaomiUserInfo result) {
            if (activityRef != null && activityRef.get() != null
                    && !activityRef.get().isFinishing()) {
                activityRef.get().completeLogin(result);
            }
        }
    }

    /**
     * For display only: it fills the name and id labels and remembers the profile for the confirm
     * button. On null it shows the failure toast but still runs the image load with a null URL, so
     * the portrait falls back to the placeholder or error drawable.
     */
    private void onUserInfoLoaded(XiaomiUserInfo infoResult) {
        currentUserInfo = infoResult;
        String portraitUrl = null;
        if (infoResult != null) {
            portraitUrl = infoResult.getAvatarAddress();
            userNameView.setText(infoResult.getNickName());
            userIdView.setText(infoResult.getUserId());
        } else {
            Toast.makeText(this, R.string.login_failed_tips, Toast.LENGTH_SHORT).show();
        }
        ImageLoadConfig.Builder request = ImageLoader.with(this).load(portraitUrl);
        request.placeholderResId = R.drawable.pic_login_person;
        request.errorResId = R.drawable.pic_login_person;
        request.into(userPortrait);
    }

    // Stores the Xiaomi account as the logged-in user and closes the screen
    private void completeLogin(XiaomiUserInfo info) {
        // A missing profile counts as failure. The screen stays open for a retry unless a caller
        // response is waiting.
        if (info == null) {
            Toast.makeText(this, R.string.login_failed_tips, Toast.LENGTH_SHORT).show();
            finishIfNeeded();
        } else {
            UserUtils.LoginInfo loginInfo = new UserUtils.LoginInfo();
            loginInfo.loginType = 1;
            loginInfo.openid = info.getUserId();
            loginInfo.nickname = info.getNickName();
            loginInfo.headimgurl = info.getAvatarAddress();
            UserUtils.saveLoginInfo(loginInfo);
            // Set before finish() so the finish override reports true.
            loginSucceeded = true;
            finish();
        }
    }

    private void onLoginConfirmed() {
        // Uses whatever profile CurrentAccountInfoTask last delivered. If nothing was loaded yet,
        // completeLogin reports failure.
        completeLogin(currentUserInfo);
        EventTracker.getInstance().trackLoginConfirmed();
    }

    private void addMiAccount() {
        LogUtil.log(LOG_TAG, "login mi local");
        MiAccountManager accountManager = MiAccountManager.get(getApplicationContext());
        // The manager is switched to local accounts before adding. The outcome, including any UI
        // intent to launch, arrives in AccountResultCallback.
        accountManager.setUseLocal();
        accountManager.addAccount("accountType", "passportapi", null, null, null,
                new AccountResultCallback(this).callback, null);
    }

    /**
     * The two groups are shown one at a time: the existing-account panel with confirm, or the
     * sign-in choices.
     */
    private void setMiGroupVisible(boolean visible) {
        if (visible) {
            miGroup.setVisibility(View.VISIBLE);
            newGroup.setVisibility(View.INVISIBLE);
        } else {
            miGroup.setVisibility(View.INVISIBLE);
            newGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the same success result as the finish override, but without closing the screen.
     */
    private void replyWithSuccess() {
        MiResponse response = null;
        if (getIntent() != null) {
            response = getIntent().getParcelableExtra("accountManagerResponse");
        }
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        if (response != null) {
            response.onResult(result);
        }
    }

    /**
     * Sends the same failure result as the finish override, but without closing the screen.
     */
    private void replyWithFailure() {
        MiResponse response = null;
        if (getIntent() != null) {
            response = getIntent().getParcelableExtra("accountManagerResponse");
        }
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        if (response != null) {
            LogUtil.log("login", "call failed  response");
            response.onResult(result);
        }
    }

    /**
     * Closes only when a caller passed a MiResponse, so that caller receives the failure result
     * from finish. Without one, the screen stays open so the user can try again.
     */
    final void finishIfNeeded() {
        MiResponse response = null;
        if (getIntent() != null) {
            response = getIntent().getParcelableExtra("accountManagerResponse");
        }
        if (response != null) {
            finish();
            LogUtil.log(LOG_TAG, "need finish");
        } else {
            LogUtil.log(LOG_TAG, "need not finish");
        }
    }

    /**
     * Loads the profile of the account already on the device, or null when there is none. It
     * passes the result to onUserInfoLoaded only while the activity is alive.
     */
    private static final class CurrentAccountInfoTask
            extends AsyncTask<Void, Void, XiaomiUserInfo> {
        WeakReference<WXEntryActivity> activityRef;

        public CurrentAccountInfoTask(WXEntryActivity activity) {
            activityRef = new WeakReference<WXEntryActivity>(activity);
        }

        private static XiaomiUserInfo fetchCurrentUserInfo() {
            Account account = AccountUtil.getSystemAccount(XMRCApplication.getInstance());
            return account != null ?
                    AccountUtil.getUserInfo(XMRCApplication.getInstance(), account.name) :
                    null;
        }

        private void deliverResult(XiaomiUserInfo info) {
            if (activityRef != null && activityRef.get() != null
                    && !activityRef.get().isFinishing()) {
                activityRef.get().onUserInfoLoaded(info);
            }
        }

        @Override
        protected final XiaomiUserInfo doInBackground(Void... voids) {
            return fetchCurrentUserInfo();
        }

        @Override
        protected final void onPostExecute(XiaomiUserInfo result) {
            if (activityRef != null && activityRef.get() != null
                    && !activityRef.get().isFinishing()) {
                activityRef.get().onUserInfoLoaded(result);
            }
        }
    }
    /**
     * proceedLogin runs on every onResume. This flag makes the automatic add-account for
     * accountType 1 happen at most once per activity instance, instead of restarting each time the
     * user returns from it.
     */
    private boolean addAccountAttempted = false;
    /**
     * On Android O and later, with no system account, this shows the chooser filtered to the
     * "com.xiaomi" account type and returns. The next onResume repeats the check. For example, on
     * the first resume resultCodeAndroidO is RESULT_OK, so the chooser opens; after a cancel it
     * holds RESULT_CANCELED, so proceedLogin runs. Below O, or with an account present, it goes
     * straight to proceedLogin.
     */
    private void ensureAccountReady() {
        Account account = AccountUtil.getSystemAccount(XMRCApplication.getInstance());
        if (account == null) {
            LogUtil.log(LOG_TAG, "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) {
                LogUtil.log(LOG_TAG, "mResultCodeAndroidO = " + resultCodeAndroidO);
                if (resultCodeAndroidO != RESULT_CANCELED){
                    String label = getString(R.string.system_account_permission_desc);
                    Intent dialogIntent = AccountManager.newChooseAccountIntent(null ,
                            null, new String[] {"com.xiaomi"}, label, null, null, null);
                    startActivityForResult(dialogIntent, REQUEST_CODE_CHOOSE_ACCOUNT);
                    return;
                }
            }
        }

        proceedLogin();
    }

    /**
     * With an account, its profile is loaded in the background and the account panel is shown at
     * once, filled in later. Without one, accountType 1 triggers a single add-account attempt;
     * otherwise the sign-in choices are shown.
     */
    private void proceedLogin() {
        Account account = AccountUtil.getSystemAccount(XMRCApplication.getInstance());
        boolean hasAccount = account != null;

        if (hasAccount) {
            new CurrentAccountInfoTask(this).executeOnExecutor((AsyncTask.THREAD_POOL_EXECUTOR));
            setMiGroupVisible(true);
        } else {
            if (accountType == 1 && !addAccountAttempted) {
                addAccountAttempted = true;
                addMiAccount();
            } else {
                setMiGroupVisible(false);
            }
        }
    }

    /**
     * Starts as RESULT_OK so that the first resume without an account can show the chooser.
     */
    private int resultCodeAndroidO = RESULT_OK;
    @Override
    protected void onResume() {
        super.onResume();
        // Hides any indicator left from a WeChat attempt when the user comes back to this screen.
        hideBottomLoading();
        ensureAccountReady();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only code 110 continues the login, and it does so whatever was granted.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                proceedLogin();
                break;
        }
    }
}
