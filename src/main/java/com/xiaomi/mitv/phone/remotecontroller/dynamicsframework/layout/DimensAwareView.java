/*
 * Lets a block view report its size; Dimens carries only a width.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

/** A block view of a known size, which the block list centres. */
public interface DimensAwareView {
    Dimens getDimens();

    class Dimens {
        public int width;
    }
}
