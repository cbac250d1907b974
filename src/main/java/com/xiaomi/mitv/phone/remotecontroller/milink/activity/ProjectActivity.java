/*
 * Mirrors the selected TV's screen into an ImageView and sends touches on that view back to the
 * TV. When the client is ready, onAirkanReady either selects the device named by the intent's
 * "mac" extra or schedules checkProjectionState. That check also runs on every connection change
 * and on restart. It either tears projection down or points the orientation helper and controller
 * at the current device and posts MSG_WAIT_CONNECT. uiHandler then polls the ProjectionController
 * every 100 ms until it is ready and starts projection through MSG_CHECK_CONNECTED. Frames arrive
 * in onFrame and are shown on the main thread; touches are scaled by screenMatrix.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.DeviceMetadata;
import com.evlerio.phone.remotecontroller.OrientationHelper;
import com.evlerio.phone.remotecontroller.ProjectionController;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.RCLoadingViewV2;
import com.xiaomi.mitv.phone.remotecontroller.milink.DeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.MilinkSession;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import valdezo.valdezo.R;

public class ProjectActivity extends MilinkActivity implements ProjectionController.ProjectionFrameListener, DeviceManager.ConnectionListener {

    private static final String TAG = "ProjectActivity";

    //inner message
    private static final int MSG_CHECK_CONNECTED = 1;
    /**
     * uiHandler sends the literal values 1 and 2, which match MSG_CHECK_CONNECTED and
     * MSG_WAIT_CONNECT.
     */
    private static final int MSG_WAIT_CONNECT =2;

    /**
     * Taken from the intent's "mac" extra in onAirkanReady; it may be null.
     */
    private String validMac;
    private MilinkSession deviceSession;
    private void initViews() {
        projectionView = (ImageView) findViewById(R.id.projection_imageview);
        projectionView.requestFocus();
        projectionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               return dispatchTouch(event);
            }
        });
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView = new RCLoadingViewV2(this);
        loadingView.setLayoutParams(layoutParams);
        loadingView.setVisibility(View.GONE);
        rootView = (ViewGroup) findViewById(R.id.rc_projection_root);
        rootView.addView(loadingView, layoutParams);

        hintView = new TextView(this);
        hintView.setTextAppearance(this, R.style.app_detail_info_content_textstyle);
        RelativeLayout.LayoutParams p =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(hintView, p);
    }
    /**
     * Builds the matrix that maps phone touch coordinates to TV coordinates. Example: a 1920x1080
     * TV and a 1080x2340 display give scalex ≈ 1.778 and scaley ≈ 0.4615, so a touch at (540,1170)
     * maps to (960,540). Equal sizes leave the matrix null, and touches are then sent unchanged.
     * When not connected, the previous matrix is kept.
     */
    private void updateScreenMatrix(){
        if(isConnected()){
            //check remote device screen resolution.
            DeviceMetadata deviceMetadata=new DeviceMetadata();
            deviceMetadata.parse(getCurrentDevice().metadata);
            int deviceScreenHeight=deviceMetadata.screenHeight;
            int deviceScreenWidth=deviceMetadata.screenWidth;

            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            LogUtil.trace();
            // scale touches from the local screen to the remote screen
            if(deviceScreenWidth == dm.widthPixels && deviceScreenHeight==dm.heightPixels){
                screenMatrix=null;
            }
            else{
                float scalex= (float) deviceScreenWidth / (float) (dm.widthPixels);
                float scaley= (float) deviceScreenHeight / (float) (dm.heightPixels);
                screenMatrix = new Matrix();
                screenMatrix.setScale(scalex, scaley);
            }
        }



    }

    /**
     * loadingShown makes repeated show and hide calls harmless, and showing the loading view
     * clears any disconnect hint.
     */
    private void showLoadingView() {
        if(!loadingShown) {
            getResources().getString(R.string.loading_hint);
            loadingView.showLoading();
            loadingShown = true;
            hintView.setText("");

        }
    }
    private void hideLoadingView() {

        if(loadingShown) {
            loadingView.hideLoading();
            loadingShown = false;
        }


    }
    private void showDisconnectedHint() {
        hintView.setText(
                                R.string.projection_failed_for_disconnect);

    }

    /**
     * Removing the pending runnable first means several quick requests collapse into a single
     * check.
     */
    private void scheduleStateCheck() {
        uiHandler.removeCallbacks(checkRunnable);
        uiHandler.post(checkRunnable);

    }

    private void checkProjectionState() {
        LogUtil.trace();
        if(isConnected()){
            String currentMac=getCurrentDevice().mac;
            // The device is accepted when it has a mac and either no mac was requested or its mac
            // matches the requested one.
            if(currentMac!=null && (validMac==null || currentMac.equals(validMac))){
                // If the device id is the same as last time, the check returns, so repeated
                // connection events do not restart projection. Every teardown path and onStop
                // clear lastDeviceId so that a later check sets projection up again.
                if(lastDeviceId!=null && (lastDeviceId.equals(getCurrentDevice().id))){
                    LogUtil.trace();
                    return;
                }
                lastDeviceId=getCurrentDevice().id;
                if(!loadingShown) {
                    getResources().getString(R.string.loading_hint);
                    loadingView.showLoading();
                    loadingShown = true;
                    hintView.setText("");

                }
                updateScreenMatrix();
                // The helper is stopped before it is retargeted, so it only follows the current
                // device.
                orientationHelper.stop();
                orientationHelper.setTarget(this.getCurrentDevice().id);
                orientationHelper.start();
                projectionController.setControlManager(this.getControlClient());
                // Starts the readiness poll (MSG_WAIT_CONNECT) instead of starting projection
                // directly.
                Message message=Message.obtain();
                message.what=2;
                uiHandler.sendMessage(message);

        }
        else{
                // Reached when the current device reports no mac or another mac than the requested
                // one. Projection is torn down the same way as on disconnect.
                LogUtil.trace();

                projectionController.stopProjection();
                projectionView.setImageBitmap(null);
                orientationHelper.stop();
                lastDeviceId = null;

                hideLoadingView();
                showDisconnectedHint();
            }

        }
        else{


            projectionController.stopProjection();
            projectionView.setImageBitmap(null);
            orientationHelper.stop();
            lastDeviceId=null;

            hideLoadingView();
            showDisconnectedHint();
            LogUtil.trace();
        }

    }
    /**
     * Returns the display's natural orientation, not its current one. Example: a portrait phone
     * turned to rotation 1 reports 2340x1080. The odd rotation swaps that to 1080 wide and 2340
     * high, so the method still returns true.
     */
    private boolean isPortrait(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth, screenHeight;
        int rotation = getWindowManager().getDefaultDisplay().getRotation();

        screenWidth = dm.widthPixels;
        screenHeight =dm. heightPixels;
        if (rotation%2 == 0) {
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        } else {
            screenWidth = dm.heightPixels;
            screenHeight = dm.widthPixels;
        }
        return screenHeight > screenWidth;
    }

    private Handler uiHandler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
                case MSG_WAIT_CONNECT:{
                    // poll until the projection controller is ready
                    if(projectionController.isReady()) {
                        Message message = Message.obtain();
                        message.what = 1;
                        uiHandler.sendMessage(message);
                    }
                    else{
                        Message message = Message.obtain();
                        message.what = 2;
                        uiHandler.sendMessageDelayed(message,100);
                    }
                    break;

                }
                case MSG_CHECK_CONNECTED: {
                    // Checks the connection again because it may have dropped while the poll was
                    // running.
                    if (isConnected()) {
                        projectionController.startProjection();
                        LogUtil.trace();
                    } else {
                        hideLoadingView();
                        showDisconnectedHint();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public final void onFrame(final Bitmap bitmap) {
    // Posted to uiHandler so the ImageView is only touched on the main thread. The previous frame
    // is recycled after the view has switched to the new bitmap, so the view is never left holding
    // a recycled frame.
    uiHandler.post(new Runnable() {
        @Override
        public void run() {
            LogUtil.trace();

            if(bitmap!=null) {


                Matrix matrix = new Matrix();
                Bitmap destBitmap=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
                projectionView.setImageBitmap(destBitmap);
                if(lastFrame!=null){
                    lastFrame.recycle();
                }
                lastFrame=destBitmap;
                // a frame arrived, the loading view is no longer needed
                hideLoadingView();
            }
        }
    });
    }
    private String lastDeviceId=null;

    @Override
    public final void onConnectionChanged(String s) {
        LogUtil.trace();
        scheduleStateCheck();



    }
    /**
     * Returns true whenever a control client exists, even if sending fails, because an
     * AirkanException is only logged. It returns false only when there is no client. The scaled
     * path transforms a copy made with MotionEvent.obtain, so the event the view received is left
     * unchanged.
     */
    public final boolean dispatchTouch(MotionEvent motionEvent){
        if(getControlClient()!=null) {
            try {
                if(screenMatrix!=null){
                    MotionEvent me =MotionEvent.obtain(motionEvent);
                    me.transform(screenMatrix);
                    getControlClient().sendTouchEvent(me,"");
                }
                else {
                    getControlClient().sendTouchEvent(motionEvent, "");
                }
            } catch (AirkanException e) {
                LogUtil.d("ProjectActivity","ontouch error :"+e.getMessage());
            }
            return true;
        }
        else{
            LogUtil.trace();
            return false;
        }
    }

    @Override
    protected final String getActivityTag() {
        return TAG;
    }
    private ImageView projectionView;

    @Override
   protected final void onAirkanReady() {
        // When not connected, the requested mac (possibly null) is selected. The resulting
        // connection change then triggers the check through onConnectionChanged.
        if(!isConnected()){
            validMac=getIntent().getStringExtra("mac");
            selectDevice(validMac);
        }
        else{
            boolean waitforConnected=false;
            validMac=getIntent().getStringExtra("mac");
            // When connected to a different mac than the requested one, the activity switches
            // devices and waits for the change event instead of checking now.
            if( validMac!=null &&!validMac.equals(getCurrentMac())){
                LogUtil.trace();
                selectDevice(validMac);
                waitforConnected=true;
            }
            if(!waitforConnected)
            scheduleStateCheck();




        }

    }
    private OrientationHelper orientationHelper =null;
    private ProjectionController projectionController=null;

    private boolean loadingShown=false;
    private Bitmap lastFrame=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.trace();
        setContentView(R.layout.activity_rc_projection);
        // The controller is given this activity, which implements ProjectionFrameListener, so
        // frames come back through onFrame.
        projectionController=new ProjectionController(this);
        projectionController.start();

        orientationHelper=new OrientationHelper(this);

        this.orientationHelper.setPortrait(isPortrait());
        projectionView = (ImageView) findViewById(R.id.projection_imageview);
        projectionView.requestFocus();
        projectionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                return dispatchTouch(arg1);
            }
        });
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView = new RCLoadingViewV2(this);
        loadingView.setLayoutParams(layoutParams);
        loadingView.setVisibility(View.GONE);
         rootView = (ViewGroup) findViewById(R.id.rc_projection_root);
        rootView.addView(loadingView, layoutParams);

        hintView = new TextView(this);
        hintView.setTextAppearance(this, R.style.app_detail_info_content_textstyle);
        RelativeLayout.LayoutParams p2 =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        p2.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(hintView, p2);
        // Registers this activity with MilinkActivity, so every postStateUpdate reaches
        // onConnectionChanged here.
        connectionListener=this;

        EventTracker.getInstance().trackProjection();
        // Keeps the screen on while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    private Matrix screenMatrix=null;
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkProjectionState();
        }
    };

    private ViewGroup rootView;
    private TextView hintView;
    private RCLoadingViewV2 loadingView;
    @Override
    protected void onDestroy() {
        LogUtil.trace();
        super.onDestroy();
        // Clears pending checks and the readiness poll so none of them run against the released
        // controller.
        uiHandler.removeCallbacksAndMessages(null);
        projectionController.release();
        if(lastFrame!=null){
            lastFrame.recycle();
        }
    }
    @Override
    protected void onRestart() {
        LogUtil.trace();
        super.onRestart();
        // onStop tore projection down and cleared lastDeviceId, so this check restarts projection
        // if the device is still connected.
        scheduleStateCheck();


    }


    @Override
    protected void onStop() {
        LogUtil.trace();

        super.onStop();
        projectionController.stopProjection();
        projectionView.setImageBitmap(null);
        orientationHelper.stop();
        // Clearing lastDeviceId stops the next check from treating the same device as already set
        // up.
        lastDeviceId=null;
    }
}
