/*
 * Shows a camera remote panel whose single shutter image sends the "shutter" key through
 * deviceModel when clicked. Its database listener does nothing on load or failure, so the shutter
 * is wired in initViews without waiting for key data.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;

import valdezo.valdezo.R;

public class CameraIRActivity extends LightBaseIRRCActivity {
    private LPImageView shutterView;
    /**
     * Both callbacks are empty, so the panel never adapts to the loaded key set.
     */
    private DatabaseListener dbCallback = new DatabaseListener() {
        public final void onLoadFailed() {
        }

        public final void onLoaded() {
        }
    };

    @Override
    protected final DatabaseListener getDatabaseListener() {
        return dbCallback;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.ir_panel_activity_rc_camera;
    }

    @Override
    protected final void initViews() {
        super.initViews();
        this.shutterView = (LPImageView) findViewById(R.id.rc_camera_imageview);
        this.shutterView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                CameraIRActivity.this.deviceModel.sendKey("shutter");
            }
        });
    }
}
