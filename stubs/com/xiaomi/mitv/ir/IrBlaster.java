package com.xiaomi.mitv.ir;

import android.hardware.IConsumerIrService;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's IR blaster: the service behind android.hardware.ConsumerIrManager.
 * It has an emitter and keeps each transmit (carrier frequency and on/off pattern) in
 * {@link #SENT}, so a run can read what was sent. The host registers it as the service
 * "consumer_ir" (under Robolectric: ShadowServiceManager.addBinderService).
 */
public class IrBlaster implements IConsumerIrService {
    public static final List<Frame> SENT = new ArrayList<Frame>();

    public static class Frame {
        public final int frequency;
        public final int[] pattern;

        Frame(int frequency, int[] pattern) {
            this.frequency = frequency;
            this.pattern = pattern;
        }
    }

    private final Binder binder = new Binder();

    public IrBlaster() {
        binder.attachInterface(this, "android.hardware.IConsumerIrService");
    }

    @Override
    public boolean hasIrEmitter() {
        return true;
    }

    @Override
    public void transmit(String packageName, int frequency, int[] pattern) {
        synchronized (SENT) {
            SENT.add(new Frame(frequency, pattern.clone()));
        }
    }

    @Override
    public int[] getCarrierFrequencies() {
        // Fixed here, not read from hardware; taken as min/max pairs, it is one 30 to 60 kHz
        // range.
        return new int[] {30000, 60000};
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
