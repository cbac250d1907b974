/*
 * Called by ListViewEx in this order: onSwipeStart once, onSwipe on each move, then onSwipeEnd on
 * lift or cancel.
 */
package com.evlerio.phone.remotecontroller.swipe;

/**
 * Hears a pull down past the top of a list: onSwipe gets the most the pull can go (dis) and how
 * far it went (slide), in pixels.
 */
public interface SwipeScrollListener {
    void onSwipeStart();

    void onSwipe(int dis, int slide);

    void onSwipeEnd();
}
