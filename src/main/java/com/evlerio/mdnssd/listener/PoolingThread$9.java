package com.evlerio.mdnssd.listener;

/**
 * Stops the pooling thread.
 */
public class PoolingThread$9 implements Runnable {
    private final PoolingThread thread;

    public PoolingThread$9(PoolingThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.quit();
    }
}
