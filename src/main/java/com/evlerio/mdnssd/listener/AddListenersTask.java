/*
 * Runnable that hands a client's service types to PoolingThread.addListeners on whichever thread
 * runs it, so the types are kept and the matching known services announced.
 */
package com.evlerio.mdnssd.listener;

import java.util.List;

/**
 * Adds a client's listener types on the pooling thread.
 */
public class AddListenersTask implements Runnable {
    private final PoolingThread thread;
    private final List<String> types;

    public AddListenersTask(PoolingThread thread, List<String> types) {
        this.thread = thread;
        this.types = types;
    }

    @Override
    public void run() {
        thread.addListeners(types);
    }
}
