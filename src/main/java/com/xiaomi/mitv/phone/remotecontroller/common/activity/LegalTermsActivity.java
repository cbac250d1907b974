/*
 * Settings-style screen with rows that open the privacy policy and the user agreement, plus an
 * optional privacy-consent switch. onCreate adds rows through addSettingItem, and the switch row
 * is left out when AppConfig or ConnectionUtil says it is hidden or disabled. A tap on the switch
 * goes through SwitchListener.onClick, which flips the switch first and then calls
 * onSwitchChanged. Turning it on stores state 1, calls AppStateHelper.onPrivacyAgreed and
 * broadcasts "notify_privacy_changed". Turning it off asks for confirmation in a
 * PrivacyRevokeDialog; on confirm it stores state 0, clears the agreement, broadcasts, and kills
 * the process 500 ms later.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.AppStateHelper;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.PrivacyRevokeDialog;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.SettingItem;
import com.xiaomi.mitv.phone.remotecontroller.utils.ApkInstaller;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

import java.util.Locale;

import valdezo.valdezo.R;

public class LegalTermsActivity extends BaseActivity {

    private ViewGroup settingsGroup;

    /**
     * The row is inflated without a parent, so its width and height come from the params passed to
     * addView. Its horizontal padding is margin_70 and its minimum height is margin_152.
     */
    private SettingItem addSettingItem(int titleResId, View.OnClickListener clickListener) {
        View.OnClickListener listener = clickListener;
        View item = getLayoutInflater().inflate(R.layout.setting_item, null);
        int padding = getResources().getDimensionPixelOffset(R.dimen.margin_70);
        item.setPadding(padding, 0, padding, 0);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        item.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.margin_152));
        settingsGroup.addView(item, param);
        // The last child is the row just added; the cast needs setting_item's root view to be a
        // SettingItem.
        SettingItem settingItem = (SettingItem)settingsGroup.getChildAt(settingsGroup.getChildCount() - 1);
        
        // A title id of 0 leaves the layout's default title.
        if (titleResId > 0) {
            settingItem.setTitle(titleResId);
        }
        if (listener != null) {
            // A switch row gets its starting state from isSwitchOn before any click.
            if (listener instanceof SwitchListener) {
                SwitchListener switchListener = (SwitchListener)listener;
                settingItem.setSwitch(switchListener.isSwitchOn());
            }
            settingItem.setOnClickListener(listener);
        }
        return settingItem;
    }
    
    /**
     * Same row setup that onCreate performs inline.
     */
    private void initViews() {
		setContentView(R.layout.activity_settings_main);
		setTitle(R.string.legal_terms);
        settingsGroup = (ViewGroup) findViewById(R.id.settings_group);
        
        View.OnClickListener pravicyTermsLinsener = new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                openPrivacyPolicyLink();
            }
        };
        addSettingItem(R.string.pravicy_terms, pravicyTermsLinsener);

        View.OnClickListener userTermsLinsener = new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                openUserAgreementLink();
            }
        };
        addSettingItem(R.string.user_terms, userTermsLinsener);
        
        if (AppConfig.isPrivacySwitchHidden() || ConnectionUtil.isPrivacySwitchDisabled()) {
        	return;
        }
 
		addSettingItem(R.string.agree_legal_terms, new SwitchListener() {

            @Override
            public boolean isSwitchOn() {
            	Context context = XMRCApplication.getInstance().getApplicationContext();
				return ConnectionUtil.getPrivacyState(context) == 1;
            }

            @Override
            public void onSwitchChanged(final SettingItem item, boolean isChecked) {
				final Context context = XMRCApplication.getInstance().getApplicationContext();
				if (isChecked) {
				    ConnectionUtil.setPrivacyState(context, 1);
				    AppStateHelper.onPrivacyAgreed();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notify_privacy_changed"));
				} else {
					PrivacyRevokeDialog dialog = new PrivacyRevokeDialog(LegalTermsActivity.this);
					dialog.onResultListener = confirmed -> {
					    if (confirmed) {
					        item.setSwitch(false);
					        ConnectionUtil.setAgreementAccepted(LegalTermsActivity.this.getApplicationContext(), false);
					        ConnectionUtil.setPrivacyState(LegalTermsActivity.this.getApplicationContext(), 0);
					        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notify_privacy_changed"));
					        try {
					            // 撤回隐私授权后结束进程
					            new Handler().postDelayed(() -> android.os.Process.killProcess(android.os.Process.myPid()), 500L);
					        } catch (Exception ignored) {
					        }
					    } else {
					        item.setSwitch(true);
					    }
					};
                    dialog.show();
				}
            }
        });
    }

    /**
     * Starts an ACTION_VIEW intent for the parsed URI.
     */
    final void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
    
    /**
     * Builds the same URL as openPrivacyPolicyLink.
     */
    private void openPrivacyPolicy() {
        Locale locale = Locale.getDefault();
        String localeStr = locale.toString();
        openUrl(String.format("http://docs.example/res/doc/privacy.html?region=%s&lang=%s",ApkInstaller.getRegion(), localeStr));
    }

    /**
     * Opens the same link as openUserAgreementLink.
     */
    private void openUserAgreement() {
        openUrl(getString(R.string.user_agreement_link));
    }
    
    private void openUserAgreementLink() {
    	openUrl(getString(R.string.user_agreement_link));
    }
    
    /**
     * Fills the region from ApkInstaller.getRegion and the language from the default locale's
     * toString, so a zh_CN locale gives lang=zh_CN.
     */
    private void openPrivacyPolicyLink() {
        Locale locale = Locale.getDefault();
        String localeStr = locale.toString();
        openUrl(String.format("http://docs.example/res/doc/privacy.html?region=%s&lang=%s", ApkInstaller.getRegion(), localeStr));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: BaseActivity creates mBaseActionBar there, and without it the setTitle
        // below would drop the title.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_main);
        setTitle(R.string.legal_terms);
        settingsGroup = (ViewGroup) findViewById(R.id.settings_group);
        
        View.OnClickListener pravicyTermsLinsener = new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                openPrivacyPolicyLink();
            }
        };
        addSettingItem(R.string.pravicy_terms, pravicyTermsLinsener);

        View.OnClickListener userTermsLinsener = new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                openUserAgreementLink();
            }
        };
        addSettingItem(R.string.user_terms, userTermsLinsener);
        
        // Leaves out the consent switch, so only the two link rows are shown.
        if (AppConfig.isPrivacySwitchHidden() || ConnectionUtil.isPrivacySwitchDisabled()) {
        	return;
        }
 
		addSettingItem(R.string.agree_legal_terms, new SwitchListener() {

            @Override
            public boolean isSwitchOn() {
            	Context context = XMRCApplication.getInstance().getApplicationContext();
				// Only a stored state of 1 shows the switch as on; any other value shows it off.
				return ConnectionUtil.getPrivacyState(context) == 1;
            }

            @Override
            public void onSwitchChanged(final SettingItem item, boolean isChecked) {
				final Context context = XMRCApplication.getInstance().getApplicationContext();
				if (isChecked) {
				    ConnectionUtil.setPrivacyState(context, 1);
				    AppStateHelper.onPrivacyAgreed();
                    // Sent through LocalBroadcastManager, so only receivers registered with it in
                    // this process get the notice.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notify_privacy_changed"));
				} else {
					PrivacyRevokeDialog dialog = new PrivacyRevokeDialog(LegalTermsActivity.this);
					// The dialog reports its result through this listener, with confirmed true
					// when the user accepts the revocation.
					dialog.onResultListener = confirmed -> {
					    if (confirmed) {
					        // SwitchListener.onClick has already switched the row off; this sets
					        // off again before the stored state changes.
					        item.setSwitch(false);
					        ConnectionUtil.setAgreementAccepted(LegalTermsActivity.this.getApplicationContext(), false);
					        ConnectionUtil.setPrivacyState(LegalTermsActivity.this.getApplicationContext(), 0);
					        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notify_privacy_changed"));
					        // The kill is posted 500 ms ahead on this thread's Handler, so it runs
					        // only after this callback returns.
					        try {
					            // 撤回隐私授权后结束进程
					            new Handler().postDelayed(() -> android.os.Process.killProcess(android.os.Process.myPid()), 500L);
					        } catch (Exception ignored) {
					        }
					    } else {
					        // A cancel turns the switch back on, because the click already turned
					        // it off.
					        item.setSwitch(true);
					    }
					};
                    dialog.show();
				}
            }
        });
    }

    /**
     * Wraps consent logic as a click listener so addSettingItem can tell switch rows from plain
     * rows with instanceof.
     */
    abstract class SwitchListener implements View.OnClickListener {

        public abstract boolean isSwitchOn();
        
        public abstract void onSwitchChanged(SettingItem item, boolean isChecked);
        
        @Override
        public void onClick(View v) {
            // The cast holds because addSettingItem attaches this listener only to SettingItem
            // rows.
            SettingItem item = (SettingItem) v;
            // onSwitchChanged reads switchOn after setSwitch, so it gets the new value; tapping an
            // on switch reports false.
            item.setSwitch(!item.switchOn);
            onSwitchChanged(item, item.switchOn);
        }
    }
}
