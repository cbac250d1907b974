/*
 * Extends a Glide module class and, in its override of a, passes three new objects to the given
 * builder: one built from MEMORY_CACHE_SIZE, one from BITMAP_POOL_SIZE and one from the context.
 * The override of c always returns false.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.glide;

import android.content.Context;

import com.bumptech.glide.d.b.a.k;
import com.bumptech.glide.d.b.b.g;
import com.bumptech.glide.d.b.b.h;
import com.bumptech.glide.e_2;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

public class RCAppGlideModule extends com.bumptech.glide.f.a_2 {
    private static final String TAG = "RCAppGlideModule";
    private static final String CACHE_DIR_NAME = "/glide_image_cache";
    /**
     * 5 * 1024 * 1024 = 5,242,880; BITMAP_POOL_SIZE below is 2 * 1024 * 1024 = 2,097,152.
     */
    private static final int MEMORY_CACHE_SIZE = 5 * 1024 * 1024;
    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;
	private static final int BITMAP_POOL_SIZE = 2 * 1024 * 1024;

    @Override
    public final void a(Context context, e_2 builder) {
		LogUtil.isDebugEnabled();
        builder.a(new h(MEMORY_CACHE_SIZE));
		builder.a(new k(BITMAP_POOL_SIZE));
        builder.a(new g(context, (byte) 0));
    }

    @Override
    public final boolean c() {
        return false;
    }
}
