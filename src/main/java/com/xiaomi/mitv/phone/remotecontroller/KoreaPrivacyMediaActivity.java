/*
 * Acts as an entry gate that runs, in order, a system permission-explanation screen, the consent
 * screen in KoreaPrivacyActivity and then the home screen HoriWidgetMainActivityV2. onCreate picks
 * the first step not yet done, using flags kept by ConnectionUtil. onActivityResult moves to the
 * next step on success and finishes the activity otherwise. A completed permission screen sets the
 * permission-requested flag, so later launches skip it.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

import java.util.ArrayList;
import java.util.List;

import valdezo.valdezo.R;

//韩国合规协议弹窗
public class KoreaPrivacyMediaActivity extends Activity {
    /**
     * onActivityResult uses these request codes to tell apart the two child screens this activity
     * starts.
     */
    private static final int REQUEST_PERMISSION_USE = 140;
    private static final int REQUEST_PRIVACY = 150;

    private void startPrivacyActivity() {
        Intent i = new Intent();
        i.setClass(KoreaPrivacyMediaActivity.this, KoreaPrivacyActivity.class);
        startActivityForResult(i, REQUEST_PRIVACY);
    }

    /**
     * Checks that some activity handles the intent, so the permission action is started only on
     * systems that provide it; on other systems the flow goes straight to consent.
     */
    private boolean isIntentResolvable(Intent launchIntent) {
        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(launchIntent, 0);
        return infos != null && !infos.isEmpty();
    }

    //申请权限
    private boolean requestPermissionUse() {
        // Returns true only when the permission screen was actually started, which tells onCreate
        // to wait for onActivityResult.
        boolean needPermissionUse = false;

        Intent intent = new Intent("miui.intent.action.APP_PERMISSION_USE");

        // Each entry has the form group@flag@name@description, for example the contacts group with
        // flag 0 and its localized name and description. Storage is the only group sent with flag
        // 1.
        ArrayList<String> permissionsMain = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        sb.append(Manifest.permission_group.CONTACTS).append("@").append(0).append("@")
                .append(getResources().getString(R.string.permission_name_contact)).append("@")
                .append(getResources().getString(R.string.permission_name_contact_dec));
        permissionsMain.add(sb.toString());
        // The builder is cleared between entries so that each string holds exactly one group.
        sb.delete(0, sb.length());
        sb.append(Manifest.permission_group.PHONE).append("@").append(0).append("@")
                .append(getResources().getString(R.string.permission_name_phone)).append("@")
                .append(getResources().getString(R.string.permission_name_phone_dec));
        permissionsMain.add(sb.toString());
        sb.delete(0, sb.length());
        sb.append(Manifest.permission_group.CAMERA).append("@").append(0).append("@")
                .append(getResources().getString(R.string.permission_name_camera)).append("@")
                .append(getResources().getString(R.string.permission_name_camera_dec));
        permissionsMain.add(sb.toString());
        sb.delete(0, sb.length());
        sb.append(Manifest.permission_group.LOCATION).append("@").append(0).append("@")
                .append(getResources().getString(R.string.permission_name_location)).append("@")
                .append(getResources().getString(R.string.permission_name_location_dec));
        permissionsMain.add(sb.toString());
        sb.delete(0, sb.length());
        sb.append(Manifest.permission_group.STORAGE).append("@").append(1).append("@")
                .append(getResources().getString(R.string.permission_name_storage)).append("@")
                .append(getResources().getString(R.string.permission_name_storage_dec));
        permissionsMain.add(sb.toString());
        sb.delete(0, sb.length());
        sb.append(Manifest.permission_group.MICROPHONE).append("@").append(0).append("@")
                .append(getResources().getString(R.string.permission_name_microphone)).append("@")
                .append(getResources().getString(R.string.permission_name_microphone_dec));
        permissionsMain.add(sb.toString());
        intent.putStringArrayListExtra("extra_main_permission_groups", permissionsMain);
        intent.putExtra("extra_pkgname", "com.evlerio.phone.remotecontroller");

        // The screen is started only when it resolves and permissions were not yet requested;
        // otherwise nothing is launched and false is returned.
        if (isIntentResolvable(intent)) {
            if (!ConnectionUtil.isPermissionRequested(getApplicationContext())) {//还没请求过权限
                startActivityForResult(intent, REQUEST_PERMISSION_USE);
                needPermissionUse = true;
            }
        }
        return needPermissionUse;
    }

    /**
     * Finishing removes this gate from the back stack, so Back from home does not return here.
     */
    private void openHomeActivity() {
        Intent i = new Intent();
        i.setClass(KoreaPrivacyMediaActivity.this, HoriWidgetMainActivityV2.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2308 counts as completion and sets the flag. Any other result from the
        // permission screen finishes this activity without setting it, so the screen is offered
        // again on the next launch.
        if (REQUEST_PERMISSION_USE == requestCode && resultCode == 2308) {//权限申请完成，获取返回结果
            ConnectionUtil.setPermissionRequested(this, true);

            // The consent screen is started unless a consent screen has already stored 1, as the
            // launcher's gate asks.
            if(!ConnectionUtil.isConsentStored(this)){//还没签署过网民协议
                startPrivacyActivity();
            }
        } else if (REQUEST_PERMISSION_USE == requestCode) {
            finish();
        }

        // Any result other than RESULT_AGREE, including Back on the consent screen, finishes the
        // gate without opening home.
        if (REQUEST_PRIVACY == requestCode) {
            if (resultCode == KoreaPrivacyActivity.RESULT_AGREE) {//同意网民协议
                Intent i = new Intent();
                i.setClass(KoreaPrivacyMediaActivity.this, HoriWidgetMainActivityV2.class);
                startActivity(i);
                finish();
            } else {//不同意
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_korea_privacy_media);

        // The permission flag is checked here and again inside requestPermissionUse. If the
        // permission screen cannot be resolved, that call returns false and the consent check runs
        // instead.
        if (!ConnectionUtil.isPermissionRequested(getApplicationContext()) && requestPermissionUse()) {
            // The permission screen was started; its result arrives in onActivityResult.
        } else if (!ConnectionUtil.isConsentStored(this)) {//开始协议流程，真实同意返回1
            startPrivacyActivity();
        } else {
            // Both steps are already done, so the app goes straight to home.
            openHomeActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
