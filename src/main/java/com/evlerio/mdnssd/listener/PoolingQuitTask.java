/*
 * Calls PoolingThread.quit, which stops the looper of the calling thread, so this task has to run
 * on the pooling thread's handler.
 */
package com.evlerio.mdnssd.listener;

/**
 * Stops the pooling thread.
 */
public class PoolingQuitTask implements Runnable {
    private final PoolingThread thread;

    public PoolingQuitTask(PoolingThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.quit();
    }
}
