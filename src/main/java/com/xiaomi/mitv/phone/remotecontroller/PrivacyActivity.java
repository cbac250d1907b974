/*
 * Shows the terms in a ConfirmDialog and routes the user's answer in one of two ways. When started
 * with EXTRA_BG_VOICE_CONTROL, the answer becomes a result for the voice client held by
 * VoiceControlManager. Otherwise the home screen is opened with extras that say whether the terms
 * were accepted. The back key reports a rejection through onPrivacyResult.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.miui.voiceassist.mvs.common.MvsResult;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.voice.PendingResultRunnable;
import com.xiaomi.mitv.phone.remotecontroller.voice.VoiceControlManager;

import java.lang.reflect.Method;

//用户协议展示页面
public class PrivacyActivity extends Activity {

    public static final String TAG = "PrivacyActivity";
    public static final String EXTRA_BG_VOICE_CONTROL = "ExtraBGVoiceControl";

    /**
     * Set once in onCreate from the launch intent; it decides which branch onPrivacyResult takes.
     */
    private boolean backgroundVoiceControl = false;

    /**
     * In voice mode the agree argument is not used. Acceptance is read back from the stored
     * privacy state, and any value other than 1 sends the rejection prompt and stops.
     */
    final void onPrivacyResult(boolean agree) {
        if (backgroundVoiceControl) {
            finish();
            VoiceControlManager voiceControlManager = VoiceControlManager.getInstance();
            // This is read before any result is sent, and it decides whether the pending query is
            // answered at once or after a wait.
            boolean homeShowing = voiceControlManager.homeShowing.get();

            VoiceControlManager.recordEvent("speech_result");
            if (ConnectionUtil.getPrivacyState(XMRCApplication.getInstance()) != 1) {
                String str = voiceControlManager.getPrompt("terms_rejected_prompt");
                LogUtil.trace();
                MvsResult mvsResult = new MvsResult(1, str, str, 2);
                mvsResult.addFlag(1);
                voiceControlManager.mvsClient.sendResult(mvsResult);
                VoiceControlManager.recordEvent("terms_rejected");
                return;
            }
            voiceControlManager.onTermsAccepted();


            // When home is not showing, the delay is 3000 ms and the pending result is posted
            // through the handler after that wait. When home is showing, the delay is 0 and the
            // result is built and sent at once.
            int delay = !homeShowing ? 3000 : 0;
            LogUtil.trace();
            MvsResult mvsResult;
            // Without a pending query there is nothing to answer after acceptance.
            if (voiceControlManager.pendingQuery == null) {
                return;
            }
            if (delay == 0) {
                mvsResult = voiceControlManager.buildResult(voiceControlManager.pendingQuery, false);
                voiceControlManager.mvsClient.sendResult(mvsResult);
                return;
            }
            LogUtil.trace();
            voiceControlManager.handler.postDelayed(PendingResultRunnable.create(voiceControlManager), 3000);
        } else {
            // Both branches open home in a new task, because the start goes through the
            // application context rather than this activity. A rejection adds skip_pri=true and an
            // acceptance adds an empty target.
            if (agree) {
                Bundle bundle = new Bundle();
                bundle.putString("target", "");
                Intent intent = new Intent(XMRCApplication.getInstance(), HoriWidgetMainActivityV2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);

                XMRCApplication.getInstance().startActivity(intent);
            } else {
                Bundle bundle = new Bundle();

                bundle.putBoolean("skip_pri", true);
                Intent intent = new Intent(XMRCApplication.getInstance(), HoriWidgetMainActivityV2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);

                XMRCApplication.getInstance().startActivity(intent);
            }

            finish();

        }
    }

    /**
     * The mobile flag is only logged; the outcome depends on agree alone.
     */
    private void handleAgreement(boolean agree, boolean mobile) {
        LogUtil.debug(TAG, "agree = " + agree + " open = " + mobile);
        if (agree) {
            onPrivacyResult(true);
        } else {
            onPrivacyResult(false);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Back is consumed on both down and up, so the activity never closes on its own. Only the
        // up event reports a rejection, giving one call per press.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                onPrivacyResult(false);
            }
            return true;
        } else {
            return super.dispatchKeyEvent(keyEvent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getBooleanExtra(EXTRA_BG_VOICE_CONTROL, false)) {
            backgroundVoiceControl = true;
        }

        // Lets the dialog appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setImmersiveDarkMode(getWindow());
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        // The listener is attached right after show on the same thread, so it is in place before
        // any user input is handled.
        dialog.onResultListener = new PrivacyDialogListener(this);
    }

    // 通过 MIUI 的反射接口设置透明状态栏
    private void setImmersiveDarkMode(Window window) {
        // Looks up the MIUI window flag and setExtraFlags by reflection. On systems without those
        // classes the exception is swallowed and the window keeps its default status bar. Passing
        // the flag as both value and mask sets just that bit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class clazz = window.getClass();
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int tranceFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT").getInt(layoutParams);
                layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);

                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                extraFlagField.invoke(window, tranceFlag, tranceFlag);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } catch (Exception ignored) {
            }
        }
    }
}
