/*
 * A gamepad screen that turns button taps into Android key codes sent through the inherited
 * remoteController. It also binds a joystick surface view to a UDT transport aimed at the current
 * device's IP address. Transport setup runs on a background HandlerThread: it closes any previous
 * TransmitManager, builds a client from the device IP, starts a new manager, tries a connection
 * and hands the manager, handler and client to the joystick. onAirkanReady runs that setup when
 * already connected to the requested device, and onRemoteReady runs it when no client exists yet.
 * onStop tears the transport down and clears udtClient, so a later onRemoteReady builds it again.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.xiaomi.milink.udt.api.TransmitManager;
import com.xiaomi.milink.udt.api.UDTClient;
import com.xiaomi.mitv.phone.assistant.ui.RockerSurfaceView;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import valdezo.valdezo.R;

public class GamePadMilinkActivityV2 extends MilinkActivity{
    private static final String TAG = "GamePadMilinkActivityV2";
    /**
     * Created by whichever setup path runs first and quit in releaseTransport; workerHandler
     * always posts to this thread's looper.
     */
    private HandlerThread handlerThread = null;
    Handler workerHandler = null;
    Activity activity;
    Context context;
    RockerSurfaceView joystickView;
    UDTClient udtClient ;
    /**
     * Replaced on the worker thread during setup, but closed and nulled on the main thread in
     * releaseTransport.
     */
    TransmitManager transmitManager = null;
    /**
     * transmitReady is raised only by the listener's onTransmitManagerReady and lowered when an
     * old manager is closed during setup; connected is raised only after createConnection returns
     * 0.
     */
    volatile AtomicBoolean transmitReady = new AtomicBoolean(false);
    volatile AtomicBoolean connected = new AtomicBoolean(false);

    public static final String EXTRA_MAC = "mac";


    /**
     * Packs a dotted IPv4 string big-endian into the low 32 bits of a long, first octet highest.
     * Fewer than four parts throw ArrayIndexOutOfBoundsException, a non-numeric part throws
     * NumberFormatException, and parts after the fourth are ignored.
     */
    public static long ipToLong(String ipString) {

        long result = 0;
        String[] ipSlices = ipString.split("\\.");
        for (int i = 3; i >= 0; i--) {
            // Slice 3-i pairs the first octet with the largest shift: for i=3 it reads slice 0 and
            // shifts it 24 bits.
            long ipSlice = Long.parseLong(ipSlices[3 - i]);
            result |= ipSlice << (i * 8);
        }
        return result;

    }

    /**
     * Apart from logging, only onTransmitManagerReady acts, by raising transmitReady; setup reads
     * that flag to decide whether to open a connection.
     */
    TransmitManager.OnTransmitListener transmitListener = new TransmitManager.OnTransmitListener() {

        @Override
        public void onTransmitManagerReady() {
            LogUtil.trace();
            transmitReady.set(true);
        }

        @Override
        public void onConnectionCreated(UDTClient client, boolean isP2P) {
            LogUtil.trace();

        }

        @Override
        public void onConnectionRemoved(UDTClient client, boolean isP2P) {
            LogUtil.trace();
        }

        @Override
        public void onRecvCtrlByTCP(UDTClient client, byte[] utf8data, int type) {
            LogUtil.trace();

        }

        @Override
        public void onRecvDataByTCP(UDTClient client, byte[] data, int type) {
            LogUtil.trace();
        }

        @Override
        public void onRecvDataByUDP(UDTClient client, byte[] data, int type) {
            LogUtil.trace();
        }

        @Override
        public void onSendDone(UDTClient client) {
            LogUtil.trace();
        }

        @Override
        public void onRecvDone(UDTClient client) {
            LogUtil.trace();
        }
    };

    @Override
    protected final String getActivityTag() {
        return "";
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as fields so the worker-thread runnables can reach the activity and its context.
        activity = this;
        context = this;
        setContentView(R.layout.activity_gamepad_v2);
        initButtons();

    }

    // Binds the gamepad buttons to key events and prepares the joystick view.
    private void initButtons(){
        ImageButton yButton = (ImageButton) findViewById(R.id.gamepad_y_button);
        yButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While remoteController is null, a tap is dropped rather than sent later; every
                // button below follows the same rule.
                if (remoteController != null) {
                    remoteController.sendKey(KeyEvent.KEYCODE_BUTTON_Y);
                }
            }
        });

        ImageButton xButton = (ImageButton) findViewById(R.id.gamepad_x_button);
        xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remoteController != null) {
                    remoteController.sendKey(KeyEvent.KEYCODE_BUTTON_X);
                }
            }
        });

        ImageButton aButton = (ImageButton) findViewById(R.id.gamepad_a_button);
        aButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remoteController != null) {
                    remoteController.sendKey(KeyEvent.KEYCODE_BUTTON_A);
                }
            }
        });

        ImageButton bButton = (ImageButton) findViewById(R.id.gamepad_b_button);
        bButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remoteController != null) {
                    remoteController.sendKey(KeyEvent.KEYCODE_BUTTON_B);
                }
            }
        });

        ImageButton l1Button = (ImageButton) findViewById(R.id.gamepad_l1_button);
        l1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remoteController != null) {
                    remoteController.sendKey(KeyEvent.KEYCODE_BUTTON_L1);
                }
            }
        });

        ImageButton r1Button = (ImageButton) findViewById(R.id.gamepad_r1_button);
        r1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remoteController != null) {
                    remoteController.sendKey(KeyEvent.KEYCODE_BUTTON_R1);
                }
            }
        });

        ImageButton menuButton = (ImageButton) findViewById(R.id.gamepad_menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remoteController != null) {
                    remoteController.sendKey(KeyEvent.KEYCODE_MENU);
                }
            }
        });

        ImageButton backButton = (ImageButton) findViewById(R.id.gamepad_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remoteController != null) {
                    remoteController.sendKey(KeyEvent.KEYCODE_BACK);
                }
            }
        });

        // The exit text sends the same KEYCODE_BACK as the back button.
        TextView exitTextview = (TextView) findViewById(R.id.gamepad_exit_textview);
        exitTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remoteController != null) {
                    remoteController.sendKey(KeyEvent.KEYCODE_BACK);
                }
            }
        });

        // The purchase button also sends KEYCODE_BACK.
        ImageButton purchaseButton = (ImageButton) findViewById(R.id.gamepad_purchase_button);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remoteController != null) {
                    remoteController.sendKey(KeyEvent.KEYCODE_BACK);
                }
            }
        });
        joystickView = (RockerSurfaceView) findViewById(R.id.joystick_surface_view);
        // Putting the surface above the window and making it translucent lets the joystick draw
        // over the layout while its empty pixels show what lies beneath.
        joystickView.setZOrderOnTop(true);
        joystickView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }


    @Override
    public void onStart() {
        LogUtil.trace();
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Because every stop tears the transport down, a restarted screen gets a new thread and
        // manager only when setup runs again.
        releaseTransport();
    }

    // Closes the transmit manager and stops the worker thread.
    private void releaseTransport(){
        LogUtil.log("Mousepad", "release");
        // Clearing udtClient re-arms onRemoteReady, which sets up the transport only while this is
        // null.
        udtClient = null;
        if (transmitManager != null) {
            transmitManager.closeTransmitManager();
            transmitManager = null;
        }
        if (handlerThread != null) {
            // quit() discards messages still queued, so a setup runnable that was posted but has
            // not yet run is dropped.
            handlerThread.quit();
            handlerThread = null;
            // workerHandler is dropped with the thread it posts to, so nothing can be posted to a
            // quit looper through this field.
            workerHandler = null;
        }
    }

    // Sets up the UDT connection to the current device on the worker thread.
    private void setupTransport(){
        LogUtil.trace();
        // The thread and its handler are created together and cleared together in
        // releaseTransport, so a null thread means workerHandler must be rebuilt too.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("GamepadThread");
            handlerThread.start();
            workerHandler = new Handler(handlerThread.getLooper());
        }
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.trace();
                // Any exception, such as a malformed IP in pdd.ip, ends this run without binding
                // the joystick.
                try {
                    // The previous manager is closed and both flags reset before a new one is
                    // built, so flags from the old session do not carry into the new one.
                    if (transmitManager != null) {
                        transmitManager.closeTransmitManager();
                        transmitReady.set(false);
                        connected.set(false);
                    }

                    // With no current device or no IP, nothing is built and this run leaves the
                    // joystick unbound.
                    ParcelDeviceData pdd = ((MilinkActivity) activity).getCurrentDevice();
                    LogUtil.trace();
                    if (pdd != null && pdd.ip != null) {
                        LogUtil.trace();
                        udtClient = new UDTClient(
                                (int)ipToLong(pdd.ip),
                                6093,
                                2025
                        );
                        // The local endpoint is a separate UDTClient on port 3333;
                        // transmitListener receives the manager's callbacks.
                        transmitManager = new TransmitManager(new UDTClient(3333) /* ourself */, context, transmitListener);
                        transmitManager.startTransmitManager();

                        // Readiness is checked right after startTransmitManager, so a connection
                        // is created here only if onTransmitManagerReady has already run by then;
                        // connected guards against a second createConnection.
                        if (transmitReady.get()) {
                            if (!connected.get()) {
                                if (transmitManager.createConnection(udtClient, true) == 0) {
                                    connected.set(true);
                                }
                            }
                        }

                        LogUtil.trace();
                        // The joystick is bound even when no connection was made here, and it also
                        // receives workerHandler alongside the manager and client.
                        joystickView.bindTransport((MilinkActivity) activity,transmitManager, workerHandler, udtClient);
                    }
                } catch (Exception e) {
                    LogUtil.trace();
                }


            }
        });
    }


    /** The TV connected after the screen opened: the joystick's transport is set up now. */
    @Override
    protected void onRemoteReady() {
        // A non-null udtClient means a setup run already built a client that has not been
        // released, so this call does nothing.
        if (udtClient == null) {
            setupTransport();
        }
    }

    @Override
    protected final void onAirkanReady() {
        getCurrentMac();

        LogUtil.trace();
        // Not connected: the device named by the intent's MAC extra is selected, and this path
        // sets up no transport.
        if (!isConnected()) {
            final String mac = getIntent().getStringExtra(EXTRA_MAC);
            LogUtil.log("onAirkanReady", "connectWithMac: " + mac);
            selectDevice(mac);
        } else {
            boolean switchingDevice = false;
            String mac = getIntent().getStringExtra(EXTRA_MAC);
            // Connected to a different MAC: switch device and skip setup; a missing extra or the
            // same MAC keeps the current device and falls through to setup.
            if (mac != null && !mac.equals(getCurrentMac())) {
                LogUtil.trace();
                selectDevice(mac);
                switchingDevice = true;
            }

            // Same steps as setupTransport, run inline on the shared worker thread: close the old
            // manager, build a client from the current device's IP, start a manager, try a
            // connection and bind the joystick.
            if (!switchingDevice) {
                LogUtil.trace();
                if (handlerThread == null) {
                    handlerThread = new HandlerThread("GamepadThread");
                    handlerThread.start();
                    workerHandler = new Handler(handlerThread.getLooper());
                }
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.trace();
                        try {
                            if (transmitManager != null) {
                                transmitManager.closeTransmitManager();
                                transmitReady.set(false);
                                connected.set(false);
                            }

                            ParcelDeviceData pdd = ((MilinkActivity) activity).getCurrentDevice();
                            LogUtil.trace();
                            if (pdd != null && pdd.ip != null) {
                                LogUtil.trace();
                                udtClient = new UDTClient(
                                        (int)ipToLong(pdd.ip),
                                        6093,
                                        2025
                                );
                                transmitManager = new TransmitManager(new UDTClient(3333) /* ourself */, context, transmitListener);
                                transmitManager.startTransmitManager();

                                // As in setupTransport, a connection is made only if the ready
                                // callback has already arrived.
                                if (transmitReady.get()) {
                                    if (!connected.get()) {
                                        if (transmitManager.createConnection(udtClient, true) == 0) {
                                            connected.set(true);
                                        }
                                    }
                                }

                                LogUtil.trace();
                                joystickView.bindTransport((MilinkActivity) activity,transmitManager, workerHandler, udtClient);
                            }
                        } catch (Exception e) {
                            LogUtil.trace();
                        }


                    }
                });


            }
        }
    }


}
