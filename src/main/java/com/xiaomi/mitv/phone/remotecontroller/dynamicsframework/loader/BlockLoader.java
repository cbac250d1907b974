/*
 * Overrides none of Loader's hooks, and the base onStartLoading and onForceLoad do nothing, so
 * deliverResult is never called from here.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.loader;

import android.content.Context;
import android.content.Loader;

/**
 * The block test page's loader. The page takes its blocks from the Volley reply and starts no
 * load, so this loader delivers nothing.
 */
public class BlockLoader<T> extends Loader<T> {
    public BlockLoader(Context context) {
        super(context);
    }
}
