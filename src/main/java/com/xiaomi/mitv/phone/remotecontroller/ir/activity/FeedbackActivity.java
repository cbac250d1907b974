/*
 * Shows a feedback screen whose single button tries to open a group link in an external app; when
 * no app takes the link, the button's listener shows a message instead.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;

import valdezo.valdezo.R;

public class FeedbackActivity extends BaseActivity {

    public static final String TAG = "FeedbackActivity";
    private Button qqButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews(){
        setContentView(R.layout.activity_feedback);
        setTitle(R.string.feedback);

        qqButton = (Button) findViewById(R.id.btn_toqq);
        qqButton.setOnClickListener(new QqButtonClickListener(this));
    }

    /**
     * Appends key to a fixed link prefix without encoding it and starts whatever activity handles
     * that link; returns true when the start succeeds and false when it throws.
     */
    public boolean joinQqGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // no activity could handle the link
            return false;
        }
    }
}
