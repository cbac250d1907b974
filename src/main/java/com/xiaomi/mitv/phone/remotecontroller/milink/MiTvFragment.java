package com.xiaomi.mitv.phone.remotecontroller.milink;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.activity.BackHandlingFragment;

import valdezo.valdezo.R;

/**
 * The Mi TV tab. While it shows, its refresher searches the network for TVs every few seconds;
 * the home stops it when the tab is left.
 */
public class MiTvFragment extends BackHandlingFragment {
    private static final long REFRESH_INTERVAL = 10000L;

    public Refresher refresher;
    private boolean active;

    /** Repeats the TV search until stopped. */
    public static final class Refresher implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());

        public void start() {
            handler.removeCallbacks(this);
            handler.post(this);
        }

        public void stop() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            MilinkManager.getInstance().startDiscovery();
            handler.postDelayed(this, REFRESH_INTERVAL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setText(R.string.shell_tab_mitv);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refresher == null) {
            refresher = new Refresher();
        }
        refresher.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refresher != null) {
            refresher.stop();
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
