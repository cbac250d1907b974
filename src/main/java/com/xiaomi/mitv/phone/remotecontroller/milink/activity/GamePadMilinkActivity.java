/*
 * Drives a gamepad screen with a d-pad, A, B, select and start buttons, a connected-device label
 * and a vertical switch. Releasing the switch in its other half swaps the four button labels
 * between two image sets. When Airkan is ready, onAirkanReady gives the d-pad listener the remote
 * controller and selects the device named by the "mac" extra unless that device is already
 * current. A separate worker HandlerThread owns a TransmitManager and UDTClient. setupTransport
 * builds them, sendKeyCode posts "key-code:N" over TCP on that thread, and release closes them.
 * The switchUp flag is shared by the switch's touch listener, which changes it, and by
 * swapButtonImage, which reads it when each animation ends.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.xiaomi.milink.udt.api.TransmitManager;
import com.xiaomi.milink.udt.api.UDTClient;
import com.xiaomi.mitv.phone.remotecontroller.milink.DpadTouchListener;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import valdezo.valdezo.R;

public abstract class GamePadMilinkActivity extends MilinkActivity {
    private static final String TAG = "GamePadMilinkActivity";

    /**
     * mac地址
     */
    public static final String EXTRA_MAC = "mac";
    /**
     * 已连接设备显示框
     */
    private TextView deviceNameView;

    /**
     * 箭头
     */
    private ImageView arrowView;
    /**
     * 摇杆
     */
    private DpadTouchListener dpadListener;

    /**
     * 开关控制条滑块
     */
    boolean switchUp = true;

    /**
     * 控制面板按钮
     * <p/>
     */
    /**
     * "A"按钮
     */
    private ImageView aLabelView;
    /**
     * "B"按钮
     */
    private ImageView bLabelView;
    /**
     * select按钮
     */
    private ImageView selectLabelView;
    /**
     * start按钮
     */
    private ImageView startLabelView;
    /**
     * 开关按钮
     */
    private View switchBoxTextGroup;


    /**
     * Every TransmitManager call goes through this handler, so sends and rebuilds run one at a
     * time in post order.
     */
    private Handler workerHandler;
    private HandlerThread handlerThread;

    /**
     * Kept so the Runnable in setupTransport can pass the activity to the TransmitManager
     * constructor.
     */
    private Context context;

    private TransmitManager transmitManager = null;
    private UDTClient udtClient;

    /**
     * transmitReady is set by the listener callback and cleared on rebuild. connected is set only
     * when createConnection returns 0. Both are written from the worker thread and from listener
     * callbacks.
     */
    private volatile AtomicBoolean transmitReady = new AtomicBoolean(false);
    private volatile AtomicBoolean connected = new AtomicBoolean(false);

    /**
     * Only onTransmitManagerReady changes state; every other callback just traces.
     */
    private TransmitManager.OnTransmitListener transmitListener = new TransmitManager.OnTransmitListener() {

        @Override
        public final void onTransmitManagerReady() {
            LogUtil.trace();
            transmitReady.set(true);
        }

        @Override
        public final void onSendDone(UDTClient client) {
            LogUtil.trace();
        }

        @Override
        public final void onRecvCtrlByTCP(UDTClient client, byte[] bytes, int code) {
            LogUtil.trace();
        }

        @Override
        public final void onRecvDataByTCP(UDTClient client, byte[] bytes, int code) {
            LogUtil.trace();
        }

        @Override
        public final void onRecvDataByUDP(UDTClient client, byte[] bytes, int code) {
            LogUtil.trace();
        }

        @Override
        public final void onRecvDone(UDTClient client) {
            LogUtil.trace();
        }

        @Override
        public final void onConnectionCreated(UDTClient client, boolean incoming) {
            LogUtil.trace();
        }

        @Override
        public final void onConnectionRemoved(UDTClient client, boolean incoming) {
            LogUtil.trace();
        }
    };

    @Override
    protected final String getActivityTag() {
        return "";
    }

    protected abstract boolean getDeviceList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_game_pad);
        deviceNameView = (TextView) findViewById(R.id.gamepad_connected_device_name_textview);
        deviceNameView.setOnTouchListener(new GamePadMilinkActivity$6(this));
        deviceNameView.setTextAppearance(this, R.style.game_connected_device_name_textview_style);
        // Typeface.createFromAsset throws a RuntimeException if the font asset is missing, so the
        // font file must ship in assets.
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/fangzhengxiangsu12.ttf");
        deviceNameView.setTypeface(mTypeface);

        arrowView = (ImageView) findViewById(R.id.gamepad_connect_airrc_arrow_imageview);
        // Stays hidden until onStart, updateDeviceView or showDeviceName finds a device name.
        arrowView.setVisibility(View.INVISIBLE);
        arrowView.setOnClickListener(new GamePadMilinkActivity$7(this));

        TextView testTextView = (TextView) findViewById(R.id.test_textview);
        TextView testEventTextView = (TextView) findViewById(R.id.test_event_textview);

        ImageView cross = (ImageView) findViewById(R.id.gamepad_cross_imageview);
        // remoteController on this listener is assigned only in onAirkanReady.
        dpadListener = new DpadTouchListener(cross, testTextView, testEventTextView);
        cross.setOnTouchListener(dpadListener);

        ImageView selectImageView = (ImageView) findViewById(R.id.gamepad_select_imageview);
        selectImageView.setOnClickListener(new SelectKeyClickListener(this));

        final ImageView startImageView = (ImageView) findViewById(R.id.gamepad_start_imageview);
        startImageView.setOnClickListener(new StartKeyClickListener(this));

        ImageView aimageview = (ImageView) findViewById(R.id.gamepad_a_button_imageview);
        aimageview.setOnClickListener(new AKeyClickListener(this));

        ImageView bimageview = (ImageView) findViewById(R.id.gamepad_b_button_imageview);
        bimageview.setOnClickListener(new BKeyClickListener(this));

        aLabelView = (ImageView) findViewById(R.id.gamepad_a_text_imageview);
        bLabelView = (ImageView) findViewById(R.id.gamepad_b_text_imageview);
        selectLabelView = (ImageView) findViewById(R.id.gamepad_select_text_imageview);
        startLabelView = (ImageView) findViewById(R.id.gamepad_start_text_imageview);

        ImageView switchBox = (ImageView) findViewById(R.id.gamepad_switch_game_box_imageview);
        switchBoxTextGroup = findViewById(R.id.gamepad_switch_game_box_text_group);
        ImageView switchBackground = (ImageView) findViewById(R.id.gamepad_switch_bar_background_imageview);
        ImageView switchBoxReceiveTouchEvent = (ImageView) findViewById(R.id.gamepad_switch_game_box_receive_touch_event_imageview);
        // A separate transparent view receives the touches, while the listener moves switchBox and
        // switchBoxTextGroup.
        switchBoxReceiveTouchEvent.setOnTouchListener(new SwitchBarTouchListener(switchBox, switchBackground));


        // Replaces the inherited connectionListener field.
        connectionListener = new GamePadMilinkActivity$2(this);
    }

    /**
     * 与onCreate中相同的视图初始化，但不设置布局
     */
    private void initViews() {
        // Needs activity_game_pad to be the content view already; otherwise findViewById returns
        // null and the next line throws.
        deviceNameView = (TextView) findViewById(R.id.gamepad_connected_device_name_textview);
        deviceNameView.setOnTouchListener(new GamePadMilinkActivity$6(this));
        deviceNameView.setTextAppearance(this, R.style.game_connected_device_name_textview_style);
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/fangzhengxiangsu12.ttf");
        deviceNameView.setTypeface(mTypeface);

        arrowView = (ImageView) findViewById(R.id.gamepad_connect_airrc_arrow_imageview);
        arrowView.setVisibility(View.INVISIBLE);
        arrowView.setOnClickListener(new GamePadMilinkActivity$7(this));

        TextView testTextView = (TextView) findViewById(R.id.test_textview);
        TextView testEventTextView = (TextView) findViewById(R.id.test_event_textview);

        ImageView cross = (ImageView) findViewById(R.id.gamepad_cross_imageview);
        // Replaces the instance that onAirkanReady gave remoteController to.
        dpadListener = new DpadTouchListener(cross, testTextView, testEventTextView);
        cross.setOnTouchListener(dpadListener);

        ImageView selectImageView = (ImageView) findViewById(R.id.gamepad_select_imageview);
        selectImageView.setOnClickListener(new SelectKeyClickListener(this));

        ImageView startImageView = (ImageView) findViewById(R.id.gamepad_start_imageview);
        startImageView.setOnClickListener(new StartKeyClickListener(this));

        ImageView aimageview = (ImageView) findViewById(R.id.gamepad_a_button_imageview);
        aimageview.setOnClickListener(new AKeyClickListener(this));

        ImageView bimageview = (ImageView) findViewById(R.id.gamepad_b_button_imageview);
        bimageview.setOnClickListener(new BKeyClickListener(this));

        aLabelView = (ImageView) findViewById(R.id.gamepad_a_text_imageview);
        bLabelView = (ImageView) findViewById(R.id.gamepad_b_text_imageview);
        selectLabelView = (ImageView) findViewById(R.id.gamepad_select_text_imageview);
        startLabelView = (ImageView) findViewById(R.id.gamepad_start_text_imageview);

        ImageView switchBox = (ImageView) findViewById(R.id.gamepad_switch_game_box_imageview);
        switchBoxTextGroup = findViewById(R.id.gamepad_switch_game_box_text_group);
        ImageView switchBackground = (ImageView) findViewById(R.id.gamepad_switch_bar_background_imageview);
        ImageView switchBoxReceiveTouchEvent = (ImageView) findViewById(R.id.gamepad_switch_game_box_receive_touch_event_imageview);
        switchBoxReceiveTouchEvent.setOnTouchListener(new SwitchBarTouchListener(switchBox, switchBackground));

        connectionListener = new GamePadMilinkActivity$2(this);
    }

    @Override
    protected final void onAirkanReady() {

        // Assigned before any device selection, so d-pad touches reach the same controller the
        // connection will use.
        dpadListener.remoteController = remoteController;

        LogUtil.log("onAirkanReady", "mMac: " + getCurrentMac());
        if (isConnected() == false) {
            // May be null, and it is passed to selectDevice unchanged.
            String connectWithMac = getIntent().getStringExtra(EXTRA_MAC);
            LogUtil.log("onAirkanReady", "connectWithMac: " + connectWithMac);
            selectDevice(connectWithMac);

        } else {
            // 已经连接过设备：mac与extra不同则连接extra的设备，否则显示当前设备名
            boolean isConnected = false;
            String connectWithMac = getIntent().getStringExtra(EXTRA_MAC);
            // A null extra or a MAC equal to the current one keeps the current connection and only
            // refreshes the label.
            if (connectWithMac != null && !connectWithMac.equals(getCurrentMac())) {
                LogUtil.trace();
                selectDevice(connectWithMac);
                // Records that a new device was requested, so the old device's name is not shown.
                isConnected = true;
            }
            if (!isConnected) {
                ParcelDeviceData device = getCurrentDevice();
                // showDeviceName only updates the name label and arrow; it does not open a
                // connection.
                if (device != null) {
                    showDeviceName(device.d);
                }
            }
        }
    }

    /**
     * Each call posts a full rebuild on the worker. It closes any old manager, clears both flags,
     * creates a fresh target client and local client, starts a new manager and then tries to
     * connect once.
     */
    private void setupTransport() {

        // The thread is created on the first call only; later calls reuse its looper.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("GamepadThread");
            handlerThread.start();
            workerHandler = new Handler(handlerThread.getLooper());
        }

        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (transmitManager != null) {
                    transmitManager.closeTransmitManager();
                    // Both flags are cleared so the connect check below waits for the new
                    // manager's ready callback.
                    transmitReady.set(false);
                    connected.set(false);
                }
                // The address is packed by ipToLong and narrowed to int, which keeps the low 32
                // bits.
                udtClient = new UDTClient((int) ipToLong("192.168.31.124"), 6093, 2025);

                transmitManager = new TransmitManager(new UDTClient(3333), context, transmitListener);
                transmitManager.startTransmitManager();
                // The check runs right after startTransmitManager. If onTransmitManagerReady has
                // not fired by then, no connection is made on this call, and nothing here retries.
                if (transmitReady.get() && !connected.get()) {
                    int ret = transmitManager.createConnection(udtClient, true);
                    if (ret == 0) {
                        connected.set(true);
                    }
                }
            }
        });
    }

    /**
     * Parts a.b.c.d become a<<24 | b<<16 | c<<8 | d. For example, parts 1, 2, 3 and 4 give
     * 16909060. Fewer than four parts throws ArrayIndexOutOfBoundsException, a non-number throws
     * NumberFormatException, parts after the fourth are ignored, and a part above 255 spills into
     * the next byte.
     */
    public static long ipToLong(String strIp) {
        long ip = 0;
        String[] ipStr = strIp.split("\\.");
        for (int i = 3; i >= 0; --i) {
            ip |= Long.parseLong(ipStr[3 - i]) << (i * 8);
        }
        return ip;
    }

    private void sendKeyCode(final int keyCode) {
        // Drops the key silently until setupTransport has built the thread, the manager and the
        // client.
        if (workerHandler == null || transmitManager == null || udtClient == null) {
            return;
        }

        // The send runs on the worker thread after any rebuild posted earlier.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // The payload is plain text, so key code 66 is sent as "key-code:66" in the
                // platform's default charset.
                String s = String.format("%s:%s", "key-code", keyCode);
                transmitManager.sendCtrlByTCP(udtClient, s.getBytes());
                LogUtil.trace();
            }
        });
    }

    /**
     * Closes the manager and stops the worker thread. Afterwards workerHandler is null, so
     * sendKeyCode returns without sending.
     */
    private void release() {
        LogUtil.log("Mousepad", "release");
        if (transmitManager != null) {
            transmitManager.closeTransmitManager();
            transmitManager = null;
        }
        if (handlerThread != null) {
            // Looper quit drops any send still queued and not yet run.
            handlerThread.quit();
            workerHandler = null;
        }
    }

    /**
     * 根据连接状态刷新设备名与箭头
     */
    private void updateDeviceView() {
        if (isConnected()) {
            arrowView.setVisibility(View.VISIBLE);
            ParcelDeviceData data = getCurrentDevice();
            if (data != null) {
                deviceNameView.setText(data.d);
            }
        } else {
            deviceNameView.setText(R.string.airrc_device_not_connected);
            arrowView.setVisibility(View.INVISIBLE);
        }
    }

    private static boolean alwaysFalse() {
        return false;
    }

    /**
     * A null or empty name shows the not-connected text and hides the arrow; any other name is
     * shown with the arrow visible.
     */
    public final void showDeviceName(String name) {
        if (name == null || name.equals("")) {
            deviceNameView.setText(R.string.airrc_device_not_connected);
            arrowView.setVisibility(View.INVISIBLE);
        } else {
            deviceNameView.setText(name);
            arrowView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        LogUtil.trace();
        super.onStart();

        // The label is refreshed on every return to the foreground. A connected device whose data
        // is null keeps the previous text but still shows the arrow.
        if (isConnected()) {
            arrowView.setVisibility(View.VISIBLE);
            ParcelDeviceData data = getCurrentDevice();
            if (data != null) {
                deviceNameView.setText(data.d);
            }
        } else {
            deviceNameView.setText(R.string.airrc_device_not_connected);
            arrowView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Lets the user drag the slider between two stops computed from switchBackground, then snaps
     * it to the nearer stop on release. A release that changes switchUp starts the label swap
     * animations.
     */
    private final class SwitchBarTouchListener implements View.OnTouchListener {

        /**
         * 点击事件是否为滑动事件的阈值
         */
        private static final int DRAG_THRESHOLD = 10;

        private ImageView switchBox;

        private ImageView switchBackground;

        /**
         * 容差
         */
        private int slopDelta = 0;

        /**
         * 按下时事件，距离顶部的偏移
         */
        private int touchStartY = 0;

        /**
         * 开关处于"上"位置时的最小Y值
         */
        private int minTop = 0;

        /**
         * 开关处于"下"位置时的最大Y值
         */
        private int maxTop = 0;

        /**
         * 开关处于中间位置时的Y值
         */
        private int midY = 0;

        /**
         * 开关处于"上"位置时，文字组的Y值
         */
        private int minOtherY = 0;

        /**
         * 开关处于"下"位置时，文字组的Y值
         */
        private int maxOtherY = 0;

        public SwitchBarTouchListener(ImageView switchBox, ImageView switchBackground) {
            this.switchBox = switchBox;
            this.switchBackground = switchBackground;

            // This many pixels push both stops past the background's edges, widening the travel
            // range at each end.
            slopDelta = (int) getResources().getDimension(R.dimen.gamepad_switch_bar_min_max_y_delta);
        }

        /**
         * 将滑块与文字组一起移动，并限制在上下边界内
         */
        private void moveBy(int moveDelta) {
            // Clamps to the stops and, when clamping, puts the text group at its matching stop
            // instead of moving it by the same delta.
            int newY = (int) (switchBox.getY() + moveDelta);
            int newOtherY = (int) (switchBoxTextGroup.getY() + moveDelta);
            if (newY < minTop) {
                newY = minTop;
                newOtherY = minOtherY;
            }
            if (newY > maxTop) {
                newY = maxTop;
                newOtherY = maxOtherY;
            }
            switchBoxTextGroup.setY(newOtherY);
            switchBox.setY(newY);
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                LogUtil.trace();
                // Bounds are recomputed on each press so layout changes are picked up. For a
                // background at y 100 with height 300, a box of height 100 and a slop of 10, this
                // gives minTop 90, maxTop 310 and midY 200.
                minTop = (int) switchBackground.getY();
                maxTop = (int) (switchBackground.getY() + switchBackground.getHeight() - switchBox.getHeight());
                minTop = minTop - slopDelta;
                maxTop = maxTop + slopDelta;
                midY = (int) (switchBackground.getY() + switchBackground.getHeight() / 2 - switchBox.getHeight() / 2);

                // maxOtherY lines the group's top up with the background. minOtherY raises it by
                // the extra height, so a 500-high group gives 100 - 200 = -100.
                maxOtherY = (int) switchBackground.getY();
                minOtherY = (int) switchBackground.getY() - (switchBoxTextGroup.getHeight() - switchBackground.getHeight());

                int clickY = (int) event.getY();
                int height = switchBackground.getHeight();
                // A press on the half away from the slider returns false, so Android sends no
                // further events of that gesture here. With switchUp true, a 300-high bar and
                // clickY 50, the press is ignored.
                if (switchUp && (clickY < height / 2)) {
                    touchStartY = 0;
                    return false;
                } else if (!switchUp && (clickY > height / 2)) {
                    touchStartY = 0;
                    return false;
                }

                touchStartY = clickY;
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                LogUtil.trace();
                int clickY = (int) event.getY();
                // Moves within 10 px are consumed but ignored. Because touchStartY is not updated,
                // a slow drag builds up until it passes the threshold.
                if (Math.abs(clickY - touchStartY) <= DRAG_THRESHOLD) {
                    return true;
                } else {
                    // Uses the same clamping as moveBy.
                    int moveDelta = clickY - touchStartY;
                    int newY = (int) (switchBox.getY() + moveDelta);
                    int newOtherY = (int) (switchBoxTextGroup.getY() + moveDelta);

                    if (newY < minTop) {
                        newY = minTop;
                        newOtherY = minOtherY;
                    }
                    if (newY > maxTop) {
                        newY = maxTop;
                        newOtherY = maxOtherY;
                    }
                    switchBoxTextGroup.setY(newOtherY);
                    switchBox.setY(newY);
                    // The next delta is measured from this point, so the slider follows the finger
                    // step by step.
                    touchStartY = clickY;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                boolean needAnimation = true;

                // A box at or above midY snaps up and sets switchUp to false; below midY it snaps
                // down and sets it to true. With midY 200, a release at y 180 snaps to minTop. If
                // the state does not change, no animation runs.
                if ((int) switchBox.getY() <= midY) {
                    switchBox.setY(minTop);
                    switchBoxTextGroup.setY(minOtherY);

                    if (switchUp == true) {
                        switchUp = false;
                    } else {
                        needAnimation = false;
                    }
                } else {
                    switchBox.setY(maxTop);
                    switchBoxTextGroup.setY(maxOtherY);

                    if (switchUp == false) {
                        switchUp = true;
                    } else {
                        needAnimation = false;
                    }
                }

                if (needAnimation == true) {
                    // Each call animates one label and picks its image from switchUp when the
                    // animation ends.
                    swapButtonImage(bLabelView, R.drawable.gamepad_fragment_btn_ok, R.drawable.gamepad_fragment_btn_b);
                    swapButtonImage(aLabelView, R.drawable.gamepad_fragment_btn_back, R.drawable.gamepad_fragment_btn_a);
                    swapButtonImage(selectLabelView, R.drawable.gamepad_fragment_btn_menu, R.drawable.gamepad_fragment_btn_sel);
                    swapButtonImage(startLabelView, R.drawable.gamepad_fragment_btn_home, R.drawable.gamepad_fragment_btn_start);
                }
                touchStartY = 0;
            }
            return true;
        }
    }

    /**
     * Plays reverse_go on the view, swaps its image when that ends, and then plays reverse_back.
     */
    final void swapButtonImage(final ImageView task, final int homeImageId, final int taskImageId) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.reverse_go);
        task.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                // switchUp is read at animation end, not at call time, so a quick second flip
                // shows the newer state. True selects taskImageId and false selects homeImageId.
                if (switchUp == true) {
                    task.setImageResource(taskImageId);
                } else {
                    task.setImageResource(homeImageId);
                }
                task.startAnimation(AnimationUtils.loadAnimation(GamePadMilinkActivity.this, R.anim.reverse_back));
            }
        });
    }
}
