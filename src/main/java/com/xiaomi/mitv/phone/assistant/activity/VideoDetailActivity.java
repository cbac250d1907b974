package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Bundle;

import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;

/**
 * The detail of one video (extras mediaID, name, poster); so far it shows the name.
 */
public class VideoDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("name"));
    }
}
