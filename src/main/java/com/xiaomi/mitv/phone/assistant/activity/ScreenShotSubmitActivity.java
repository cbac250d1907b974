/*
 * Shows the screenshot at the path given in the intent, lets the user build a subject, and sends
 * both with the signed-in account's name. The topic picker's result comes back through
 * onActivityResult, which appends the topic to the subject field. submit() reads that field only
 * when the action button is pressed, so every topic added before then is part of the text sent.
 * The network reply then decides between a failure toast and closing, optionally opening the new
 * screenshot's page first.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.accounts.Account;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evlerio.account.AccountUtil;
import com.xiaomi.mitv.network.api.ApiResponse;
import com.xiaomi.mitv.phone.assistant.request.ScreenShotShowRequests;
import com.xiaomi.mitv.phone.assistant.request.model.ScreenshotReplyInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;

import valdezo.valdezo.R;

/**
 * Shares a screenshot file ("file") on the screenshot show under a subject, to which a topic
 * picked from TopicListActivity is added. Tapping the picture shows it full size. After sharing,
 * the show page of the new screenshot opens when "backActivityName" is ScreenShotShowActivity;
 * otherwise the screen closes.
 */
public class ScreenShotSubmitActivity extends BaseActivity {
    /**
     * Request code for the topic picker; onActivityResult ignores any result that arrives under
     * another code.
     */
    private static final int REQUEST_TOPIC = 1;
    private String file;
    private EditText subject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_shot_submit);
        setTitle(R.string.submit_screen_shot_show);
        file = getIntent().getStringExtra("file");
        subject = (EditText) findViewById(R.id.submit_subject);
        ImageView picture = (ImageView) findViewById(R.id.submit_pic);
        // BitmapFactory.decodeFile returns null for an unreadable path, which leaves the picture
        // empty; the same path is still sent on submit.
        picture.setImageBitmap(BitmapFactory.decodeFile(file));
        picture.setOnClickListener(v -> startActivity(new Intent(this, ScreenShotPictureActivity.class)
                .putExtra(ScreenShotPictureActivity.EXTRA_PATH, file)));
        findViewById(R.id.submit_topic).setOnClickListener(
                v -> startActivityForResult(new Intent(this, TopicListActivity.class), REQUEST_TOPIC));
        setAction(R.string.submit_screen_shot_show, R.drawable.small_btn_light, true, v -> submit());
        setActionText(R.string.submit_screen_shot_show);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TOPIC && resultCode == RESULT_OK) {
            // The topic is wrapped in # marks and added at the end of the text, not at the cursor:
            // subject "nice" plus topic "sunset" gives "nice#sunset#".
            subject.append("#" + data.getStringExtra("result") + "#");
        }
    }

    private void submit() {
        Account account = AccountUtil.getAccount(this);
        // Without an account nothing is sent, and the user only sees the toast.
        if (account == null) {
            Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        ScreenShotShowRequests.submitScreenshot(this, file, subject.getText().toString(), account.name).execute(
                (ApiResponse<ScreenshotReplyInfo.ScreenshotInfo> response) -> {
                    // A null payload also counts as failure, because the success path reads the id
                    // and url from it.
                    if (!response.isSuccess() || response.getData() == null) {
                        Toast.makeText(this, R.string.screen_shot_share_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(this, R.string.screen_shot_share_success, Toast.LENGTH_SHORT).show();
                    if ("ScreenShotShowActivity".equals(getIntent().getStringExtra("backActivityName"))) {
                        startActivity(new Intent(this, ScreenShotShowActivity.class)
                                .putExtra("id", response.getData().getId())
                                .putExtra("url", response.getData().getUrl()));
                    }
                    // Runs whether or not the show page was opened, so this screen never stays
                    // behind it.
                    finish();
                });
    }
}
