/*
 * When run, reads VoiceControlManager.pendingQuery and, if a query is still waiting, sends its
 * result through the manager's assistant client without the exit flag.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

/**
 * Sends the answer to the query that waited for consent, once the home has had time to open.
 */
public final class PendingResultRunnable implements Runnable {
    private final VoiceControlManager manager;

    private PendingResultRunnable(VoiceControlManager manager) {
        this.manager = manager;
    }

    public static Runnable create(VoiceControlManager manager) {
        return new PendingResultRunnable(manager);
    }

    @Override
    public void run() {
        String query = manager.pendingQuery;
        // Null means buildResult has already answered and cleared the query, so nothing is sent
        // twice.
        if (query != null) {
            manager.mvsClient.sendResult(manager.buildResult(query, false));
        }
    }
}
