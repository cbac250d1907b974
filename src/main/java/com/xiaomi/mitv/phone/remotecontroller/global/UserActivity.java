/*
 * Hosts UserFragment in a bare container and passes it the two counts from the starting intent;
 * each count is 0 when its extra is missing.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.user.UserFragment;

import valdezo.valdezo.R;

/**
 * The user page of the global home: the user tab on a screen of its own, with the message
 * counts it is started with.
 */
public class UserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.shell_tab_user);
        FrameLayout container = new FrameLayout(this);
        // The fragment transaction needs this id to find its container.
        container.setId(R.id.contentContainer);
        setContentView(container);
        // Only on a first start: after a recreation the fragment manager brings the fragment back,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            UserFragment fragment = new UserFragment();
            fragment.userMessageCount = getIntent().getIntExtra("USER_NEW_NOTIFICATION_COUNT", 0);
            fragment.systemMessageCount = getIntent().getIntExtra("SYS_NEW_NOTIFICATION_COUNT", 0);
            getSupportFragmentManager().beginTransaction().add(R.id.contentContainer, fragment).commit();
        }
    }
}
