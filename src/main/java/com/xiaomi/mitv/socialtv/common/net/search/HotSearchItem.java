package com.xiaomi.mitv.socialtv.common.net.search;

/** An entry of a hot-search list. */
public abstract class HotSearchItem {
}
