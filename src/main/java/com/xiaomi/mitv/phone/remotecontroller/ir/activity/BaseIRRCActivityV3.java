package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel.BaseIRRCActivity;

/** The v3/v5 panels' base: the same contract as the panel base, under the name they import. */
public abstract class BaseIRRCActivityV3 extends BaseIRRCActivity {
}
