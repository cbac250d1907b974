/*
 * Runs one PoolingThread.Check pass where it is called, dropping each known service that no longer
 * accepts a connection.
 */
package com.evlerio.mdnssd.listener;

/**
 * Answers the Bluetooth service query: checks the known services again.
 */
public class BtQueryCheck implements Runnable {
    private final PoolingThread thread;

    public BtQueryCheck(PoolingThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        new PoolingThread.Check().run();
    }
}
