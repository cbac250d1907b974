/*
 * Each start spawns a "voice" thread that reads microphone PCM into memory until stop, or another
 * start, replaces it. That thread then posts all the bytes in one request to the TV, but only if
 * an ip is set and some audio was read. The reply body is discarded.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.evlerio.net.NetSettings;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Press-to-talk for a TV: records while the voice key is held and, on release, posts the speech
 * (16 kHz mono 16-bit PCM) to the TV's HTTP control service (port 6095, or the setting
 * "tv_http_port"; /controller?action=voice),
 * which recognises it.
 */
public class VoiceController {
    private static final int RATE = 16000;
    /** TVs of platform 600 and above take speech. */
    private static final int FIRST_VOICE_PLATFORM = 600;

    private String ip;
    /**
     * The running thread keeps recording only while this field points to it; volatile so the loop
     * sees a stop made from the caller's thread.
     */
    private volatile Thread recorder;

    /**
     * For example, 599 gives false and 600 gives true.
     */
    public static boolean isSupported(int platform) {
        return platform >= FIRST_VOICE_PLATFORM;
    }

    public void init(String ip) {
        this.ip = ip;
    }

    public void start() {
        // Clearing the old thread first ends its loop; it still uploads what it recorded, in
        // parallel with the new thread.
        stop();
        recorder = new Thread(this::record, "voice");
        recorder.start();
    }

    public void stop() {
        recorder = null;
    }

    public void release() {
        stop();
    }

    private void record() {
        Thread self = Thread.currentThread();
        // getMinBufferSize returns a negative error code for unsupported settings, so max falls
        // back to 2048 bytes.
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 2048);
        // One second of speech is 16000 samples of 2 bytes each, so 32000 bytes pile up for every
        // second the key is held.
        ByteArrayOutputStream speech = new ByteArrayOutputStream();
        AudioRecord audio = null;
        try {
            audio = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            audio.startRecording();
            byte[] buf = new byte[size];
            while (recorder == self) {
                int n = audio.read(buf, 0, buf.length);
                if (n > 0) {
                    speech.write(buf, 0, n);
                }
            }
            audio.stop();
            if (ip != null && speech.size() > 0) {
                HttpURLConnection c = (HttpURLConnection) new URL("http://" + ip + ":"
                        + NetSettings.getInt(XMRCApplication.getInstance(), "tv_http_port", 6095)
                        + "/controller?action=voice").openConnection();
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    speech.writeTo(out);
                }
                // Asking for the response code makes the request complete before disconnect; the
                // code itself is ignored.
                c.getResponseCode();
                c.disconnect();
            }
        } catch (Exception e) {
            LogUtil.log("VoiceController", "voice failed: " + e);
        } finally {
            if (audio != null) {
                audio.release();
            }
        }
    }
}
