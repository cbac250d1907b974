/*
 * Base activity that installs a shared custom action bar and colours the status bar. In onCreate,
 * before super.onCreate, it inflates a CommonActionBar if the platform action bar has no custom
 * view yet and wires the back button to onBackPressed. It then colours the bars according to the
 * isTransparentActionBar hook, applies dark status-bar text if useDarkStatusBar says so, and runs
 * AppStateHelper.init unless canInit returns false. Most public setters simply forward to
 * mBaseActionBar and do nothing while it is null. onResume and onPause make statistics calls,
 * guarded by AppConfig, and each resume records a page-view event.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toolbar;

import com.xiaomi.mistatistic.sdk.f;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.AppStateHelper;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.CommonActionBar;
import com.xiaomi.mitv.phone.remotecontroller.event.PageViewEvent;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.ApkInstaller;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import valdezo.valdezo.R;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Stays null when the window has no action bar or it already had a custom view; every wrapper
     * below then does nothing.
     */
    protected CommonActionBar mBaseActionBar;
    
    private View.OnClickListener mDefaultBackListener = new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			// setElevation exists on ActionBar only from API 21, which is what SDK_INT > 20
			// checks.
			if (Build.VERSION.SDK_INT > 20) {
				actionBar.setElevation(0);
			}
		}
		
		// Inflates the shared bar only when no custom view is set yet, so an existing custom view
		// is kept.
		if (actionBar != null && actionBar.getCustomView() == null) {
			mBaseActionBar = (CommonActionBar) View.inflate(this, R.layout.action_bar_common, null);
			actionBar.setCustomView(mBaseActionBar);
			// The bar's colour fills the action bar's whole width.
			((Toolbar) mBaseActionBar.getParent()).setContentInsetsAbsolute(0, 0);
			// Has effect only if the back icon in the inflated layout is visible; see
			// setActionBarBackListener.
			setActionBarBackListener(mDefaultBackListener);
		}
		
		// These hooks and canInit are called before the subclass's own onCreate body runs, so
		// overrides must not rely on fields that body sets.
		if (isTransparentActionBar()) {
		    setSystemBarColor(R.color.transparent);
		    setActionBarColor(R.color.transparent);
		} else {
		    setSystemBarColor(R.color.v5_blue_color);
            setActionBarColor(R.color.v5_blue_color);
		}
		
		if (useDarkStatusBar()) {
		    setDarkImmerseStatusBar();
		}

		if (canInit()) {
			AppStateHelper.init();
		}
		
		// super.onCreate comes after all window and action-bar setup.
		super.onCreate(savedInstanceState);
    }

    /**
     * Subclasses return false to skip AppStateHelper.init in onCreate.
     */
    protected boolean canInit()  {
        return true;
    }

    @Override
    protected void onPause() {
		super.onPause();
  		// Exceptions from the statistics call are only logged, so onPause always finishes
  		// normally.
  		try
  		{
  			if(AppConfig.isStatisticsEnabled())
              f.c();
  		}
  		catch(Exception e)
  		{
  			e.printStackTrace();
  		}
    }

    @Override
    protected void onResume() {
		super.onResume();
        try
        {
		    if(AppConfig.isStatisticsEnabled())
		    f.a(BaseActivity.this);
	    }
	    catch(Exception e)
	    {
		    e.printStackTrace();
	    }
	    // Recorded on every resume, including returns from other activities; getCanonicalName is
	    // null for anonymous or local subclasses.
	    EventTracker.track(new PageViewEvent(this.getClass().getCanonicalName()));
    }
    
    /**
     * Titles go only to the custom bar and are not passed to the platform, so when mBaseActionBar
     * is null the title is dropped.
     */
    @Override
    public void setTitle(int resId) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setTitle(resId);
        }
    }
    
    @Override
    public void setTitle(CharSequence title) {
         if (mBaseActionBar != null) {
             mBaseActionBar.setTitle(title);
         }
    }
    
    /**
     * Returns null when there is no custom bar.
     */
    public TextView getTitleView() {
    	 if (mBaseActionBar != null) {
    		 return mBaseActionBar.getTitleView();
    	 }
    	 return null;
    }
    
    @Override
    public void setTitleColor(int color) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setTitleColor(color);
        }
    }
    
    public void setTitleTextSize(int size) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setTitleTextSize(size);
        }
    }
    
    public void setDividerColor(int color) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setDividerColor(color);
        }
    }
    
    /*
     * 返回的那个小箭头
     */
    public void setBackIcon(int resId) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setBackIcon(resId);
        }
    }
    
    public void setActionTextColor(int color) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setActionTextColor(color);
        }
    }
    
    public void setActionText(int resId) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setActionText(resId);
        }
    }
    
    public void setActionEnabled(boolean enabled) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setActionEnabled(enabled);
        }
    }
    
    public void setActionBarTitleGravity(int gravity) {
        if ( mBaseActionBar != null) {
            mBaseActionBar.setTitleGravity(gravity);
        }
    }
    
    /**
     * Uses INVISIBLE rather than GONE, so the bar keeps its space when hidden.
     */
    public void setActionVisible(boolean visible) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    /**
     * Same as the four-argument form with enabled set to false.
     */
    public void setAction(int resId1, int resId2, View.OnClickListener listener) {
        setAction(resId1, resId2, false, listener);
    }

    public void setAction(int resId1, int resId2, boolean enabled, View.OnClickListener listener) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setAction(resId1, resId2, enabled, listener);
        }
    }
    
    /**
     * Resource ids above 0 count as set. With an icon id the text is cleared, the icon is drawn on
     * the right, and any text id becomes the content description. With only a text id, the text is
     * shown and the background removed. With both at 0 only the listener changes.
     */
    public void setAction2(int resId, int resId2, View.OnClickListener listener) {
        if (mBaseActionBar != null) {
            TextView actionView = (TextView) mBaseActionBar.findViewById(R.id.btn_action2);
            if (resId2 > 0) {
                // 有图标时只显示图标，文字作为无障碍描述
                actionView.setText("");
                actionView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        mBaseActionBar.getResources().getDrawable(resId2), null);
                if (resId > 0) {
                    actionView.setContentDescription(mBaseActionBar.getResources().getText(resId));
                }
            } else if (resId > 0) {
                actionView.setText(resId);
                actionView.setBackground(null);
            }
            actionView.setOnClickListener(listener);
        }
    }
    
    public void setAction3(int resId, int resId2, View.OnClickListener listener) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setAction3(resId, resId2, listener);
        }
    }
    
    /**
     * A null view restores the shared bar; whichever view is used fills the action bar in both
     * directions.
     */
    public void switchActionBar(View v) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        if (v == null) {
	            actionBar.setCustomView(mBaseActionBar, params);
	        } else {
	            actionBar.setCustomView(v, params);
	        }
		}
    }
    
    public void setActionBarColor(int colorResId) {
        if (mBaseActionBar != null) {
            mBaseActionBar.setBackgroundResource(colorResId);
        }
    }
    
    /**
     * The listener goes on both btn_back_icon and btn_back, but only while the icon is visible; if
     * it is hidden, neither view gets it.
     */
    protected void setActionBarBackListener(View.OnClickListener l) {
        if (mBaseActionBar != null) {
            View btn = mBaseActionBar.findViewById(R.id.btn_back_icon);
            if (btn != null && btn.getVisibility() == View.VISIBLE) {
                btn.setOnClickListener(l);
                mBaseActionBar.findViewById(R.id.btn_back).setOnClickListener(l);
            }
        }
    }
    
    public void disableActionDivider() {
        if (mBaseActionBar != null) {
            mBaseActionBar.findViewById(R.id.divider).setVisibility(View.GONE);
        }
    }
    
    public void showAction() {
        if (mBaseActionBar != null) {
            mBaseActionBar.findViewById(R.id.btn_action).setVisibility(View.VISIBLE);
        }
    }
    
    public void hideAction() {
        if (mBaseActionBar != null) {
            mBaseActionBar.findViewById(R.id.btn_action).setVisibility(View.INVISIBLE);
        }
    }
    
    public void hideBackPressButton() {
        if ( mBaseActionBar != null) {
            TextView backButton = (TextView) mBaseActionBar.findViewById(R.id.btn_back);
            backButton.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * On API 23+ the light-status-bar flag is added only when darkmode is true. The MIUI call
     * passes the flag, or 0, as its first argument and always the flag as its second.
     */
    private void setStatusBarDarkMode(boolean darkmode) {
        Window window = getWindow();
        Class clazz = window.getClass();
        try {
            if (darkmode && android.os.Build.VERSION.SDK_INT  >= 23) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); //使能修改status bar字体颜色属性位
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);//黑色字体
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDarkImmerseStatusBar() {
    	setStatusBarDarkMode(true);
    }
    
    /**
     * color is a resource id resolved through getColor; below API 21 nothing happens.
     */
    protected void setSystemBarColor(int color) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(color));
        }
    }
    
    @SuppressWarnings("rawtypes")
    public void enableTranslucentStatus() {
        // The translucent-status flag needs API 19, so older versions return without change.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        
        boolean res = true;
        Window window = getWindow();
        if (!ApkInstaller.isMiui()) {
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
            // ORs the flag into the existing window flags, so flags already set are kept.
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
            window.setAttributes(localLayoutParams);
            return;
        }
        try {
            Class clazz = window.getClass();
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
            int tranFlag = field.getInt(layoutParams);
            int darkFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // Passes the transparent and dark-mode flags combined as both arguments, then sets the
            // standard translucent flag as well.
            extraFlagField.invoke(window, tranFlag | darkFlag, darkFlag | tranFlag);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } catch (Exception e) {
            res = false;
        }
        // If any reflection step failed, the same standard translucent flag is applied as a
        // fallback.
        if (!res){
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
            window.setAttributes(localLayoutParams);
        }
    }

    /**
     * Default is an opaque bar in v5_blue_color; subclasses override this to make both bars
     * transparent.
     */
    protected boolean isTransparentActionBar() {
        return false;
    }

    protected boolean useDarkStatusBar() {
        return false;
    }
}
