package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for the push SDK's command result (the answer to a command such as register); the app
 * only logs it.
 */
public class MiPushCommandMessage implements Serializable {
}
