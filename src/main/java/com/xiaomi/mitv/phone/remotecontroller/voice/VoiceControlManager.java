package com.xiaomi.mitv.phone.remotecontroller.voice;

/**
 * The app's link to the voice assistant: one per process.
 */
public class VoiceControlManager {
    private static volatile VoiceControlManager instance;

    public static VoiceControlManager getInstance() {
        if (instance == null) {
            synchronized (VoiceControlManager.class) {
                if (instance == null) {
                    instance = new VoiceControlManager();
                }
            }
        }
        return instance;
    }
}
