/*
 * Serves location and weather values read from a private preferences file and delivers every
 * result on the main thread through a Handler. A load marks the config as loaded, sends the done
 * broadcast to this app's package only, and calls every registered callback. It then reports the
 * stored location to the caller's callback. fetch, refresh and requestLocation are aliases of
 * load, and the weather calls read the same file. Because every step is posted to the main looper
 * in order, a callback posted after a load always runs after that load.
 */
package com.xiaomi.mitv.phone.remotecontroller.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cloud config: the phone's location (place, province, city, nearby addresses) and the
 * weather there. Stand-in for the config server: the values are the settings of the preferences
 * file "cloud_config" (keys latitude, longitude, location, province, city, addresses separated by
 * "|", temperature, humidity, pm25). Each load ends with the broadcast
 * "com.mi.remoter.controller.get_cloud_config_done".
 */
public class ConfigLoader {
    public static final String ACTION_DONE = "com.mi.remoter.controller.get_cloud_config_done";
    private static final ConfigLoader INSTANCE = new ConfigLoader();

    public interface Callback {
        void onSuccess();

        default void onFailure() {
        }
    }

    public interface LocationCallback {
        void onLocationResult(Boolean ok, double latitude, double longitude, String location, String province,
                String city, List<String> addresses);
    }

    public interface WeatherCallback {
        default void onWeatherResult(Boolean ok, int temperature, int humidity, int pm25) {
        }

        default void onWeatherLoaded(Boolean ok, int temperature, int humidity, int pm25) {
        }
    }

    /**
     * loaded is read and written only inside posted tasks, which run one at a time on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Callback> registered = new ArrayList<>();
    /**
     * Set by the first load and never reset, so later unforced loads skip the broadcast and the
     * registered callbacks.
     */
    private boolean loaded;

    public static ConfigLoader getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return XMRCApplication.getInstance().getSharedPreferences("cloud_config", Context.MODE_PRIVATE);
    }

    private boolean hasLocation() {
        // Both coordinates must be stored; one alone counts as no location.
        return prefs().contains("latitude") && prefs().contains("longitude");
    }

    /** Loads the config (again when forced or not yet loaded); the callback hears the location. */
    public void load(boolean force, LocationCallback callback) {
        handler.post(() -> {
            // For example, a first load(false, cb) broadcasts, notifies and reports; a second
            // load(false, cb) only reports; load(true, cb) does all three again.
            if (force || !loaded) {
                loaded = true;
                Context ctx = XMRCApplication.getInstance();
                // setPackage limits delivery to receivers inside this app.
                ctx.sendBroadcast(new Intent(ACTION_DONE).setPackage(ctx.getPackageName()));
                // Iterates over a copy, so a callback that registers another does not break the
                // loop; the new callback hears only later loads.
                for (Callback c : new ArrayList<>(registered)) {
                    c.onSuccess();
                }
            }
            if (callback != null) {
                SharedPreferences p = prefs();
                String addresses = p.getString("addresses", "");
                // Missing keys give 0 and empty strings, with the first argument false when either
                // coordinate is missing. Coordinates are stored as floats and widened to double.
                callback.onLocationResult(hasLocation(), p.getFloat("latitude", 0f), p.getFloat("longitude", 0f),
                        p.getString("location", ""), p.getString("province", ""), p.getString("city", ""),
                        addresses.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(addresses.split("\\|"))));
            }
        });
    }

    public void fetch(boolean force, LocationCallback callback) {
        load(force, callback);
    }

    public void refresh(boolean force, LocationCallback callback) {
        load(force, callback);
    }

    public void requestLocation(boolean force, LocationCallback callback) {
        load(force, callback);
    }

    /** Loads the config; the callback hears that it is there. */
    public void load(Callback callback) {
        // Posts an unforced load first; the handler runs posts in order, so the check below sees
        // the state after that load.
        load(false, (LocationCallback) null);
        handler.post(() -> {
            // Success here means both coordinates are stored, whether or not the load did
            // anything.
            if (hasLocation()) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        });
    }

    /** Hears every later config load. */
    public void register(Callback callback) {
        // Not deduplicated, so a callback registered twice hears each load twice. The add happens
        // on the caller's thread, not through the handler.
        registered.add(callback);
    }

    public void requestWeather(WeatherCallback callback) {
        handler.post(() -> {
            // Both weather callbacks get the same values, read fresh from the file, and are called
            // one after the other in this order.
            boolean ok = isLocCityWeather();
            callback.onWeatherResult(ok, getTemperature(), getHumidity(), getPm25());
            callback.onWeatherLoaded(ok, getTemperature(), getHumidity(), getPm25());
        });
    }

    public void loadWeather(WeatherCallback callback) {
        requestWeather(callback);
    }

    /** Whether there is weather for the phone's city. */
    public boolean isLocCityWeather() {
        // Only temperature is checked; humidity and pm25 may still be missing and then read as 0.
        return prefs().contains("temperature");
    }

    public int getTemperature() {
        return prefs().getInt("temperature", 0);
    }

    public int getHumidity() {
        return prefs().getInt("humidity", 0);
    }

    public int getPm25() {
        return prefs().getInt("pm25", 0);
    }
}
