/*
 * ViewPagerEx asks shouldIntercept on each touch event until it returns true, then calls reset
 * when the gesture ends.
 */
package com.evlerio.phone.remotecontroller.widget;

/**
 * Lets a page keep a touch from the pager: while shouldIntercept() is true the pager ignores the
 * touch. reset (= onRelease) runs when the finger lifts.
 */
public interface TouchInterceptor {
    boolean shouldIntercept();

    default void onRelease() {
    }

    default void reset() {
        onRelease();
    }
}
