package com.evlerio.mdnssd.listener;

/**
 * Answers the Bluetooth service query: checks the known services again.
 */
public class PoolingThread$3 implements Runnable {
    private final PoolingThread thread;

    public PoolingThread$3(PoolingThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        new PoolingThread.Check().run();
    }
}
