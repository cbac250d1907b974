/*
 * Runs a camera IR remote screen. A tap on its one image sends "shutter" through deviceModel, and
 * the database listener does nothing on load or failure.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;

import valdezo.valdezo.R;

public class CameraIRActivityV5 extends LightBaseIRRCActivityV3 {

    private LPImageView cameraImage;
    @Override
    protected final int getLayoutId() {
	    return R.layout.activity_rc_camera_v5;
    }
    @Override
    protected final void initViews() {
        super.initViews();
        // The layout must provide an LPImageView with this id, or the cast fails.
        cameraImage = (LPImageView) findViewById(R.id.rc_camera_imageview);
        cameraImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deviceModel.sendKey("shutter");
            }
        });
    }
    private com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener callback = new com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener() {

        @Override
        public final void onLoaded() {

        }

        @Override
        public final void onLoadFailed() {

        }
    };

    @Override
    protected final com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener getDatabaseListener() {
        return callback;
    }
}
