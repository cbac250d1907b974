package com.evlerio.mdnssd.listener;

import java.util.List;

/**
 * Adds a client's listener types on the pooling thread.
 */
public class PoolingThread$11 implements Runnable {
    private final PoolingThread thread;
    private final List<String> types;

    public PoolingThread$11(PoolingThread thread, List<String> types) {
        this.thread = thread;
        this.types = types;
    }

    @Override
    public void run() {
        thread.addListeners(types);
    }
}
