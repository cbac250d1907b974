/*
 * Picks activity transition animations and asks for dark status-bar text when the activity is
 * created. In onCreate, before super.onCreate, API 23+ gets the light-status-bar system UI flag.
 * Then reflection looks up a MIUI window-params class and calls the window's setExtraFlags with
 * its dark-mode flag. Each private helper either starts an activity and then calls
 * overridePendingTransition with a pair of animation resources, or sets the zoom transition
 * directly.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import valdezo.valdezo.R;

public abstract class AbstractAnimatorActivity extends FragmentActivity {
    /**
     * True only when Build.PRODUCT is exactly "aries"; it is read once, when the class is loaded.
     */
    public static final boolean isAries = "aries".equals(Build.PRODUCT);

    /**
     * 进入动画使用放大效果
     */
    private void applyZoomTransition() {
        // On that product the enter animation is activity_zoom_in, otherwise activity_zoom_enter;
        // the exit animation is activity_zoom_exit either way.
        int enterAnim = isAries ? R.anim.activity_zoom_in : R.anim.activity_zoom_enter;
        overridePendingTransition(enterAnim, R.anim.activity_zoom_exit);
    }

    /**
     * 直接跳转，不指定切换动画
     */
    private void startActivityNoAnimation(Intent intent) {
        startActivity(intent);
    }

    /**
     * 状态栏使用深色字体
     */
    private void applyDarkStatusBar() {
        Window window = getWindow();
        Class clazz = window.getClass();
        try {
            if (android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.M) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            // On a ROM without this class, Class.forName throws and the catch below only logs it,
            // so the API 23 flags already set stay in effect.
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            // The dark-mode flag is passed as both arguments of setExtraFlags.
            clazz.getMethod("setExtraFlags", int.class, int.class).invoke(getWindow(), darkModeFlag, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        Class clazz = window.getClass();
        try {
            if (android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.M) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); //使能修改status bar字体颜色属性位
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(getWindow(), darkModeFlag, darkModeFlag);//黑色字体
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the status-bar setup, and because any reflection failure is caught and
        // logged, creation always reaches this call.
        super.onCreate(savedInstanceState);
    }

    /**
     * 上下弹入动画
     */
    private void startActivityPopupDown(Intent intent) {
        startActivity(intent);
        // overridePendingTransition is called straight after startActivity so the chosen pair
        // applies to that transition.
        overridePendingTransition(R.anim.popup_down_in, R.anim.activity_none_enter);
    }

    /**
     * 无动画跳转
     */
    private void startActivityNoEnterExit(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.activity_none_enter, R.anim.activity_none_exit);
    }

    /**
     * 透明度变化动画
     */
    private void startActivityAlphaFade(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.activity_alpha_enter, R.anim.activity_none_exit);
    }

}
