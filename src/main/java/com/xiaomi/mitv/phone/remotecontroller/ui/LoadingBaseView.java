/*
 * An abstract RelativeLayout that only adds the start and stop pair; subclasses decide what
 * loading looks like, and the constructors serve creation in code and from XML.
 */
package com.xiaomi.mitv.phone.remotecontroller.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A view that shows work in progress between startLoading and stopLoading. */
public abstract class LoadingBaseView extends RelativeLayout {

    public LoadingBaseView(Context context) {
        super(context);
    }

    public LoadingBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void startLoading();

    public abstract void stopLoading();
}
