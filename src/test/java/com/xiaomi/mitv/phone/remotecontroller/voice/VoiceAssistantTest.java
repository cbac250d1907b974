/*
 * Drives the voice-assistant flow end to end under Robolectric. A registration broadcast stores a
 * token. Queries passed to a_2.speak become infrared sends, which are recorded in IrBlaster.SENT.
 * A query made before consent is held until the privacy screen is accepted and the home activity
 * has opened. Every test starts from the state setUp builds: one TV with codes for power, 1 and 2
 * as the current device, empty send records and no token. The remaining tests round-trip result,
 * card and click-event JSON and check that an ad command reaches the ad service's record.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.IConsumerIrService;
import android.os.Bundle;
import android.os.Looper;

import com.miui.unifiedAdSdk.ExeCommandUtil;
import com.miui.unifiedAdSdk.RemoteUnifiedAdService;
import com.miui.voiceassist.mvs.client.MvsClientManager;
import com.miui.voiceassist.mvs.client.a_2;
import com.miui.voiceassist.mvs.common.MvsMsg;
import com.miui.voiceassist.mvs.common.MvsResult;
import com.miui.voiceassist.mvs.common.card.MvsCard;
import com.miui.voiceassist.mvs.common.card.MvsClickEvent;
import com.miui.voiceassist.mvs.common.card.MvsIntroductionItem;
import com.miui.voiceassist.mvs.common.card.MvsQueryHintItem;
import com.xiaomi.mitv.ir.IrBlaster;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.PrivacyActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import valdezo.valdezo.R;

/** The voice-assistant client (registration, answers, consent in voice mode, cards) and the ad command. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // IrBlaster is registered as the binder behind the consumer-IR service, so every send
        // lands in its static SENT list. Both SENT lists and the token are static, so they are
        // cleared here, or counts and tokens would carry over from one test to the next.
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, new IrBlaster());
        IrBlaster.SENT.clear();
        a_2.SENT.clear();
        a_2.token = null;
        // homeShowing is shared singleton state, so each test starts with the home marked as not
        // shown.
        VoiceControlManager.getInstance().homeShowing.set(false);
        // The only device: its key table has power, 1 and 2 at 38000 Hz, so digit queries can use
        // only those keys.
        DeviceModel tv = new DeviceModel("TV", 101, null);
        tv.codeData = "{\"frequency\":38000,\"keys\":{\"power\":[9000,4500],\"1\":[560,560],\"2\":[560,1690]}}";
        // The device list is replaced and the TV is made current, so every query goes to it.
        DeviceRegistry registry = DeviceRegistry.Holder.instance();
        registry.setDevices(new ArrayList<>(Arrays.asList(tv)));
        registry.setCurrentDevice(tv.id);
    }

    /**
     * Parses the message text as a JSON object; a message that is not JSON throws and fails the
     * test.
     */
    private static JSONObject json(MvsMsg msg) throws Exception {
        return new JSONObject(msg.getMsg());
    }

    @Test
    public void registeredClientAnswersAChannelQuery() throws Exception {
        // Privacy state 1 lets the query be answered at once; the consent test leaves it unset and
        // takes the waiting path instead.
        ConnectionUtil.setPrivacyState(app, 1);
        app.sendBroadcast(new Intent(MvsClientManager.ACTION_REGISTER_MVS)
                .putExtra(MvsClientManager.EXTRA_REGISTER_TOKEN, "token-1"));
        // Runs the queued broadcast delivery; the token can only be read after the receiver has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-1", a_2.token);

        JSONObject answer = json(a_2.speak("12"));
        assertEquals(MvsResult.RESULT_SUC, answer.getInt("resultCode"));
        assertEquals("12", answer.getString("toDisplay"));
        assertEquals(0, answer.getJSONArray("cards").length());
        // Two IR sends for "12", one per digit, using the keys "1" and "2".
        assertEquals(2, IrBlaster.SENT.size());
        assertEquals(1, a_2.SENT.size());
    }

    @Test
    public void aChannelWithADigitTheDeviceHasNoKeyForIsNotHandledAndSendsNothing() throws Exception {
        ConnectionUtil.setPrivacyState(app, 1);
        // The key table has no "3", so "23" is refused as a whole. The empty send list shows that
        // even the "2" was not sent, so every digit is checked before anything is transmitted.
        assertEquals(MvsResult.RESULT_UNHANDLE, json(a_2.speak("23")).getInt("resultCode"));
        assertTrue(IrBlaster.SENT.isEmpty());
    }

    @Test
    public void queryBeforeConsentAsksInVoiceModeAndAgreeingAnswersIt() throws Exception {
        // No privacy state is set here, so the query is held with RESULT_WAITING and the terms
        // prompt to speak, while the privacy screen is started with the voice-control extra.
        JSONObject waiting = json(a_2.speak("power"));
        assertEquals(MvsResult.RESULT_WAITING, waiting.getInt("resultCode"));
        assertEquals(app.getString(R.string.terms_prompt), waiting.getString("toSpeak"));
        assertTrue(IrBlaster.SENT.isEmpty());

        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertTrue(privacy.getBooleanExtra(PrivacyActivity.EXTRA_BG_VOICE_CONTROL, false));
        // The activity is built from the very intent that was started, so it sees the extra.
        // Clicking btn_right of its dialog agrees, finishes it and starts
        // HoriWidgetMainActivityV2.
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(HoriWidgetMainActivityV2.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The answer waits for the home to open.
        assertEquals(1, a_2.SENT.size());
        // Three seconds of main-looper time let the delayed answer go out. It is the second entry
        // of a_2.SENT, it makes one IR send for power, and pendingQuery is left null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        JSONObject answer = json(a_2.SENT.get(1));
        assertEquals(MvsResult.RESULT_SUC, answer.getInt("resultCode"));
        assertEquals("power", answer.getString("toDisplay"));
        assertEquals(1, IrBlaster.SENT.size());
        assertEquals(null, VoiceControlManager.getInstance().pendingQuery);
    }

    @Test
    public void cardsReadBackAsWritten() throws Exception {
        MvsResult result = new MvsResult(MvsResult.RESULT_SUC, "shown");
        // The flags are combined with bitwise OR, so both bits must survive the JSON round trip.
        result.addFlag(MvsResult.FLAG_EXIT_AFTER_TTS | MvsResult.FLAG_HIDE_MASK);
        MvsCard intro = new MvsCard(MvsCard.MVS_ITEM_INTRODUCTION_RESULT, "footer", null);
        intro.addItem(new MvsIntroductionItem(null, "clip", "title", "sub", new MvsClickEvent("id", "param"), null));
        MvsCard hints = new MvsCard(MvsCard.MVS_ITEM_QUERY_HINTS, "hints", null);
        MvsQueryHintItem hint = new MvsQueryHintItem("say", new ArrayList<>(Arrays.asList("one", "two")));
        hint.setClickEvent(new MvsClickEvent("hint"));
        hint.setSizeType(MvsCard.MvsItem.SIZE_ADAPTIVE_HEIGHT);
        hints.addItem(hint);
        result.addCard(intro);
        result.addCard(hints);

        // The JSON texts are compared, so the parsed result must write back every field, and in
        // the same order.
        String written = result.toJson().toString();
        MvsResult back = new MvsResult(new MvsMsg("pkg", written, new Bundle()));
        assertEquals(written, back.toJson().toString());
        // A result with only a resultCode parses to an empty card list, not to null.
        assertEquals(0, new MvsResult(new MvsMsg("pkg", "{\"resultCode\":1}", new Bundle())).getCards().size());
    }

    @Test
    public void aClickEventReadsBackItsMinimumVersionAndPrompts() {
        MvsClickEvent written = new MvsClickEvent(MvsClickEvent.TYPE_ACTIVITY, "tv://channel/12", "com.tv.player", 5,
                new MvsClickEvent.MvsPrompts("update the player", "install the player", "cannot open"));
        // Rebuilt from the written JSON, so the minimum version and all three prompt texts must be
        // both written and read.
        MvsClickEvent back = new MvsClickEvent(written.toJson());
        assertEquals(5, back.getMinVersion());
        assertEquals("update the player", back.getPromptErrVersionTooOld());
        assertEquals("install the player", back.getPromptErrApkNotFound());
        assertEquals("cannot open", back.getPromptErrUnknow());
    }

    @Test
    public void adCommandReachesTheAdService() {
        // The switch value is recorded as the string "false" under the command name, spelt as the
        // code spells it.
        ExeCommandUtil.setRecommendAdSwitchState(false);
        assertEquals("false", RemoteUnifiedAdService.EXECUTED.get("SET_RECOMMAND_AD_SWITCH_STATE"));
    }
}
