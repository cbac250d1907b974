/*
 * A TouchInterceptor whose default onRelease, and therefore reset, forwards to onTouchReleased.
 */
package com.evlerio.phone.remotecontroller.widget;

/** The TouchInterceptor whose release call is named onTouchReleased. */
public interface OnTouchInterceptor extends TouchInterceptor {
    void onTouchReleased();

    @Override
    default void onRelease() {
        onTouchReleased();
    }
}
