package com.xiaomi.mitv.phone.remotecontroller.common.database;

/**
 * Hears that a remote's stored data is there (onLoaded) or could not be had (onLoadFailed);
 * the other names are the same two events as the panels spell them.
 */
public interface DatabaseListener {
    default void onLoaded() {
        onDataChanged();
        onDataLoaded();
        onUpdated();
        onChanged();
        onDeviceChanged();
        onAcRecordChanged();
    }

    default void onLoadFailed() {
        onFailed();
        onDataError();
        onDataCleared();
    }

    default void onDataChanged() {
    }

    default void onDataLoaded() {
    }

    default void onUpdated() {
    }

    default void onChanged() {
    }

    default void onDeviceChanged() {
    }

    default void onAcRecordChanged() {
    }

    default void onFailed() {
    }

    default void onDataError() {
    }

    default void onDataCleared() {
    }
}
