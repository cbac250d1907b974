/*
 * Base class with empty hooks; subclasses override only the events they need, and TcpConnection
 * calls all three from its own thread.
 */
package com.evlerio.net.tcp;

/**
 * The owner of a {@link TcpConnection}: told when it connects, of each frame it reads, and when it
 * fails.
 */
public class TcpClient {
    public TcpConnection connection;

    public void onConnected(TcpConnection connection) {
    }

    public void onFrame(TcpConnection connection, byte tag, String payload) {
    }

    public void onFailed(TcpConnection connection) {
    }
}
