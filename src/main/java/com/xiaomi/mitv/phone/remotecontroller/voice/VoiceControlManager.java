/*
 * Each recognised utterance arrives in onSpeechResult. With privacy state 1, buildResult answers
 * it at once by sending a channel number or key to the current device. Otherwise the query is
 * parked in pendingQuery, PrivacyActivity opens, and the assistant gets a waiting answer.
 * buildResult clears pendingQuery before doing anything else, so a parked query that a
 * PendingResultRunnable answers later is answered at most once.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.miui.voiceassist.mvs.client.MvsClientManager;
import com.miui.voiceassist.mvs.common.MvsAiState;
import com.miui.voiceassist.mvs.common.MvsResult;
import com.miui.voiceassist.mvs.common.MvsSpeechResult;
import com.miui.voiceassist.mvs.common.card.MvsClickEvent;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.PrivacyActivity;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's link to the voice assistant: one per process. A query heard before consent is kept
 * in pendingQuery while PrivacyActivity asks for consent in voice mode.
 */
public class VoiceControlManager implements MvsClientManager.MvsCallback {
    /**
     * Volatile for the double-checked locking in getInstance, so no thread sees a half-built
     * instance.
     */
    private static volatile VoiceControlManager instance;

    /**
     * Read by onTermsAccepted to avoid starting a second home screen; nothing in this class sets
     * it.
     */
    public final AtomicBoolean homeShowing = new AtomicBoolean(false);
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MvsClientManager mvsClient;
    /**
     * Written from the assistant callback and read by PendingResultRunnable, possibly on another
     * thread, hence volatile; null means no query is waiting.
     */
    public volatile String pendingQuery;

    /**
     * The callback is registered before init, so any callback raised during init already reaches
     * this object.
     */
    private VoiceControlManager() {
        mvsClient = MvsClientManager.getInstance(XMRCApplication.getInstance());
        mvsClient.setMvsCallback(this);
        mvsClient.init();
    }

    public static VoiceControlManager getInstance() {
        if (instance == null) {
            synchronized (VoiceControlManager.class) {
                if (instance == null) {
                    instance = new VoiceControlManager();
                }
            }
        }
        return instance;
    }

    public static void recordEvent(String event) {
        EventTracker.trackEvent("voice", event);
    }

    /** The prompt kept as the string resource of that name; the name itself if there is none. */
    public String getPrompt(String name) {
        Context context = XMRCApplication.getInstance();
        // getIdentifier returns 0 when no string of that name exists; for example, a missing
        // "terms_prompt" makes the prompt the literal text terms_prompt.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    /** Consent given in voice mode: the home opens unless it is showing. */
    public void onTermsAccepted() {
        if (!homeShowing.get()) {
            Context context = XMRCApplication.getInstance();
            Intent intent = new Intent(context, HoriWidgetMainActivityV2.class);
            // Needed because the start comes from the application context, not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The answer to a query: a number switches the current device to that channel, a key name
     * presses that key on it; anything else is handed back unhandled. exit closes the assistant
     * after speaking.
     */
    public MvsResult buildResult(String query, boolean exit) {
        // Cleared first, even when no device is found, so a later PendingResultRunnable finds
        // nothing to send.
        pendingQuery = null;
        DeviceRegistry registry = DeviceRegistry.Holder.instance();
        DeviceModel device = registry.findById(registry.currentDeviceId);
        boolean done = false;
        // matches requires the whole query to be digits: "15" switches to channel 15, while "15a"
        // is sent as a key name. A digit string beyond int range, such as "99999999999", makes
        // parseInt throw NumberFormatException out of this method.
        if (device != null && query.matches("\\d+")) {
            done = registry.sendChannel(Integer.parseInt(query), query);
        } else if (device != null) {
            done = device.sendKey(query);
        }
        // With no current device, done stays false and the answer is RESULT_UNHANDLE.
        MvsResult result = new MvsResult(done ? MvsResult.RESULT_SUC : MvsResult.RESULT_UNHANDLE, query, "");
        if (exit) {
            result.addFlag(MvsResult.FLAG_EXIT_AFTER_TTS);
        }
        return result;
    }

    @Override
    public MvsResult onSpeechResult(MvsSpeechResult speechResult) {
        Context context = XMRCApplication.getInstance();
        // Any privacy state other than 1 counts as no consent yet; the prompt is passed as both
        // string arguments of the waiting result.
        if (ConnectionUtil.getPrivacyState(context) != 1) {
            pendingQuery = speechResult.getQuery();
            Intent intent = new Intent(context, PrivacyActivity.class);
            intent.putExtra(PrivacyActivity.EXTRA_BG_VOICE_CONTROL, true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            String prompt = getPrompt("terms_prompt");
            return new MvsResult(MvsResult.RESULT_WAITING, prompt, prompt);
        }
        return buildResult(speechResult.getQuery(), false);
    }

    @Override
    public void onInited() {
    }

    @Override
    public void onReleased() {
    }

    @Override
    public void onAiStateChange(MvsAiState state) {
    }

    @Override
    public void onError(int errCode, String errStr) {
        // Errors are only recorded as an event named from the code; for example, code 3 becomes
        // "error_3".
        recordEvent("error_" + errCode);
    }

    @Override
    public JSONObject onGetContext() {
        return new JSONObject();
    }

    @Override
    public MvsResult onClickEvent(MvsClickEvent clickEvent) {
        return null;
    }
}
