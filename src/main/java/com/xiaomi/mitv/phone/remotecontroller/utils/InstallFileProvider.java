/*
 * Declares a separate FileProvider subclass that adds no behaviour of its own.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.support.v4.content.FileProvider;

public class InstallFileProvider extends FileProvider {
}
