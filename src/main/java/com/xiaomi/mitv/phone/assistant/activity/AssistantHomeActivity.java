/*
 * Shows the assistant home screen for one TV, found by the "mac" extra of the launching intent
 * through DeviceRegistry.DeviceManager, inside an AssistantHomeView. onCreate builds the view,
 * wires its pager and its two header views, and only then makes it the content. A page change
 * turns the new tab blue and dims the old one. The left view opens MiWifiRCActivity with the
 * device's mac, and the right view opens HoriWidgetMainActivityV2 with its unique id.
 * createHomeView does the same wiring against a given context and returns the view without setting
 * it as content, while onPause and onResume pass the lifecycle on to the view.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.mitv.phone.assistant.ui.AssistantHomeView;
import com.xiaomi.mitv.phone.assistant.ui.widget.PagerView;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.AppCacheModel;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import valdezo.valdezo.R;

public class AssistantHomeActivity extends BaseActivity {
    /**
     * Assigned in onCreate (and again by createHomeView); onPause and onResume call into it, so
     * they rely on onCreate having run first.
     */
    private AssistantHomeView homeView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String mac = intent.getStringExtra("mac");
        // The model can be null, which is why every click handler below checks getDeviceModel()
        // before reading from it.
        AppCacheModel mDeviceModel = DeviceRegistry.DeviceManager.getInstance().getDeviceInfo(mac);
        homeView = new AssistantHomeView(this, mDeviceModel);
        // Declared final so the anonymous page listener can read it when recoloring the previous
        // tab.
        final PagerView pageView = homeView.getPageView();
        pageView.setOnPageSelectListener(new PagerView.OnPageSelectListener() {
            @Override
            public void onPageSelect(int oldPosition, int newPosition, View item, View tab) {
                LogUtil.trace();

                // The tab arrives as a plain View, so it is recolored only when it really is a
                // TextView.
                if (tab instanceof TextView) {
                    ((TextView) tab).setTextColor(resolveColor(R.color.v5_blue_color));
                }

                // Going from page 0 to page 1, for example, turns tab 1 blue here above and resets
                // tab 0 to the dimmer color; a null tab is skipped.
                TextView old = (TextView) pageView.getTabAt(oldPosition);
                if (old != null) {
                    old.setTextColor(resolveColor(R.color.blue_focus_40_black));
                }
            }

        });

        // The left view is the back icon. It opens the TV's remote (MiWifiRCActivity) with the
        // current device's mac rather than finishing this screen.
        homeView.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 返回图标
                Intent backIntent = new Intent(AssistantHomeActivity.this, MiWifiRCActivity.class);
                Bundle bundle = new Bundle();
                // With no model the extra is an empty string rather than null, so the remote
                // screen always receives a "mac" key.
                bundle.putString("mac", homeView.getDeviceModel() == null ? "" : homeView.getDeviceModel().getMac());
                backIntent.putExtras(bundle);
                startActivity(backIntent);
            }
        });

        homeView.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent DeviceIntent = new Intent(AssistantHomeActivity.this, HoriWidgetMainActivityV2.class);
                //如果deviceModel为null，那么有可能是有未配网的设备在,那么设备id就是空
                String uniqueId = homeView.getDeviceModel() == null ? "" : homeView.getDeviceModel().getUniqueId();
                DeviceIntent.putExtra("uniqueId", uniqueId);
                startActivity(DeviceIntent);
            }
        });
        // Setting the content last means the view is shown with all of its listeners already
        // attached.
        setContentView(homeView);
    }

    /**
     * Looks up a color resource id. From API 23 it uses getColor(int, Theme) with no theme, and on
     * older releases it uses the one-argument form.
     */
    private int resolveColor(int origin) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getResources().getColor(origin, null);
        } else {
            return getResources().getColor(origin);
        }
    }

    /**
     * Builds a fully wired home view for the given context and stores it in homeView, but leaves
     * setContentView to the caller.
     */
    private AssistantHomeView createHomeView(final Context context) {
        Intent intent = getIntent();
        String mac = intent.getStringExtra("mac");
        AppCacheModel mDeviceModel = DeviceRegistry.DeviceManager.getInstance().getDeviceInfo(mac);
        homeView = new AssistantHomeView(context, mDeviceModel);
        final PagerView pageView = homeView.getPageView();
        pageView.setOnPageSelectListener(new PagerView.OnPageSelectListener() {
            @Override
            public void onPageSelect(int oldPosition, int newPosition, View item, View tab) {
                LogUtil.trace();
                if (tab instanceof TextView) {
                    ((TextView) tab).setTextColor(resolveColor(R.color.v5_blue_color));
                }

                TextView old = (TextView) pageView.getTabAt(oldPosition);
                if (old != null) {
                    old.setTextColor(resolveColor(R.color.blue_focus_40_black));
                }
            }
        });

        homeView.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the supplied context, not this activity, both for the intent and for
                // starting it.
                Intent backIntent = new Intent(context, MiWifiRCActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mac", homeView.getDeviceModel() == null ? "" : homeView.getDeviceModel().getMac());
                backIntent.putExtras(bundle);
                context.startActivity(backIntent);
            }
        });

        homeView.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HoriWidgetMainActivityV2.class);
                String uniqueId = homeView.getDeviceModel() == null ?
                        "" //如果deviceModel是空，那么有可能是有未配网的设备在,那么设备id就是空
                        : homeView.getDeviceModel().getUniqueId();
                intent.putExtra("uniqueId", uniqueId);

                context.startActivity(intent);
            }
        });
        return homeView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded so the home view can pause its own work along with the activity.
        homeView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        homeView.onResume();

    }

    @Override
    protected boolean useDarkStatusBar() {
        // Answers BaseActivity's status-bar query with true on every call.
        return true;
    }
}
