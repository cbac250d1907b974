package com.miui.unifiedAdSdk;

import android.os.RemoteException;
import android.util.Log;

import com.miui.systemAdSolution.changeSkin.IChangeSkinService;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's link to the MIUI system ad service. No ad service runs here: its side
 * keeps the last arguments of each command type in {@link #EXECUTED} and answers with them.
 */
public class RemoteUnifiedAdService {
    private static final String TAG = "RemoteUnifiedAdService";
    private static final RemoteUnifiedAdService INSTANCE = new RemoteUnifiedAdService();
    /** Command type name → the arguments last given. */
    public static final Map<String, String> EXECUTED = new HashMap<>();

    private final IChangeSkinService service = (pracle, args) -> {
        EXECUTED.put(String.valueOf(pracle.getValue()), args);
        return args;
    };

    public static RemoteUnifiedAdService getInstance() {
        return INSTANCE;
    }

    /** One call to the ad service: callRemoteMethod runs on it, dealResult takes the answer. */
    public abstract class CommonRunable<T, R> implements Runnable {
        private final T args;

        public CommonRunable(T args) {
            this.args = args;
        }

        abstract R callRemoteMethod(IChangeSkinService service, T args) throws RemoteException;

        abstract void dealResult(R result);

        @Override
        public void run() {
            try {
                dealResult(callRemoteMethod(service, args));
            } catch (RemoteException e) {
                Log.e(TAG, "ad service failed", e);
            }
        }
    }
}
