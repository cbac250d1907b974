/*
 * Declares the three calls a page receives as the search bar changes state; each page decides what
 * they do.
 */
package com.xiaomi.mitv.phone.remotecontroller.common;

/**
 * A page of a BaseMultiTabActivity that follows the search bar: cancel the input, leave the
 * search, load again.
 */
public interface TabPageView {
    void onSearchCancel();

    void onSearchExit();

    void refresh();
}
