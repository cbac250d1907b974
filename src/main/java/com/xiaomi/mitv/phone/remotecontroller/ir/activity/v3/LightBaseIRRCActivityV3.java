package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.xiaomi.mitv.phone.remotecontroller.ir.activity.BaseIRRCActivityV3;

import valdezo.valdezo.R;

/**
 * Base for light-themed V3 panels. Subclasses call super.initViews() to get the grey back icon,
 * the 60% black title and a dark status bar.
 */
public abstract class LightBaseIRRCActivityV3 extends BaseIRRCActivityV3 {
    public LightBaseIRRCActivityV3() {
    }

    @Override
    protected void initViews() {
        this.disableActionDivider();
        this.setBackIcon(R.drawable.btn_back_grey_v5);
        this.setTitleColor(R.color.black_60_percent);
        this.setDarkImmerseStatusBar();
    }

    @Override
    @SuppressLint({"ResourceAsColor"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
