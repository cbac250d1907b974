package com.evlerio.mdnssd.listener;

/**
 * Checks the known services again (the network changed).
 */
public class PoolingThread$2 implements Runnable {
    private final PoolingThread thread;

    public PoolingThread$2(PoolingThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        new PoolingThread.Check().run();
    }
}
