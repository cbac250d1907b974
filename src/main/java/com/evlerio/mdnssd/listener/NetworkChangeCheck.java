/*
 * Runs one PoolingThread.Check pass where it is called, dropping each known service that no longer
 * accepts a connection.
 */
package com.evlerio.mdnssd.listener;

/**
 * Checks the known services again (the network changed).
 */
public class NetworkChangeCheck implements Runnable {
    private final PoolingThread thread;

    public NetworkChangeCheck(PoolingThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        new PoolingThread.Check().run();
    }
}
