/*
 * Sends GET requests for device types, brands, cities, lineups, match trees, codes and slogans to
 * the code server. Each task builds its path and name/value query, fetches the answer on the
 * shared pool through DKNetworkHelper.get, and hands the result to its callback on the main
 * thread. RequestTask's subclasses only pick the path and parameters. The loader is a process-wide
 * singleton that also gives DKNetworkHelper its context.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchPathInfo;
import com.xiaomi.mitv.socialtv.common.net.NetResponses;

import org.json.JSONObject;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The requests to the IR code server (through {@link DKNetworkHelper#get}): device types, brands,
 * carriers of a place, cities of a province, match trees and code sets. Each answer reaches its
 * callback on the main thread: OK with the answer, or an error code (with null) when there is none.
 */
public class DKDeviceTypeLoader {
    /**
     * A cached pool gives each waiting request its own thread, so requests run at the same time
     * and may finish in any order.
     */
    public static final Executor EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Same pool under another name.
     */
    public static final Executor TASK_EXECUTOR = EXECUTOR;
    /**
     * Same pool again.
     */
    public static final Executor executor = EXECUTOR;
    private static DKDeviceTypeLoader instance;

    /**
     * Always the application context, so a stored task keeps no activity alive.
     */
    public final Context context;
    public final Context appContext;

    /** Hears the answer of a request. */
    public interface ResultCallback {
        void onResult(NetResponses.NetResultCode resultCode, JSONObject response);

        default void onError(JSONObject response) {
        }

        default void onData(JSONObject data) {
        }

        default void onCancel(JSONObject response) {
        }
    }

    /** Hears the answer of a request that may also come from the kept answers. */
    public interface ResponseListener {
        void onResponse(NetResponses.Status status, JSONObject result);

        void onCacheLoaded(JSONObject result);
    }

    private DKDeviceTypeLoader(Context context) {
        this.context = context.getApplicationContext();
        this.appContext = this.context;
        // Gives DKNetworkHelper a context, so its static request helpers work once a loader
        // exists.
        DKNetworkHelper.init(this.context);
    }

    /**
     * The first caller's context builds the instance; contexts passed later are ignored.
     */
    public static synchronized DKDeviceTypeLoader getInstance(Context context) {
        if (instance == null) {
            instance = new DKDeviceTypeLoader(context);
        }
        return instance;
    }

    public AsyncTask loadDeviceTypes(ResultCallback callback) {
        // Sends no query parameters.
        return new RequestTask(context, callback, "/ir/device_types").executeOnExecutor(EXECUTOR);
    }

    public AsyncTask requestBrands(int deviceType, ResultCallback callback) {
        return new RequestTask(context, callback, "/ir/brands", "device", String.valueOf(deviceType))
                .executeOnExecutor(EXECUTOR);
    }

    /** The code set (key name to code) of a matched id. */
    public AsyncTask requestCodes(int deviceType, int vendorId, String codeId, ResultCallback callback) {
        return new RequestTask(context, callback, "/ir/codes", "device", String.valueOf(deviceType),
                "vendor", String.valueOf(vendorId), "id", codeId).executeOnExecutor(EXECUTOR);
    }

    /** One GET of the code server. */
    public static class RequestTask extends AsyncTask<Void, Void, JSONObject> {
        private final Context context;
        private final ResultCallback callback;
        private final String path;
        private final String[] query;

        public RequestTask(Context context, ResultCallback callback, String path, String... query) {
            this.context = context;
            this.callback = callback;
            this.path = path;
            this.query = query;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            return DKNetworkHelper.get(context, path, query);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (callback == null) {
                return;
            }
            // Null means neither the server nor the kept answers had this request.
            if (json == null) {
                callback.onResult(NetResponses.NetResultCode.NETWORK_ERROR, null);
            } else if (json.optInt("status", -1) != 0) {
                callback.onResult(NetResponses.NetResultCode.SERVER_ERROR, json);
            } else {
                callback.onResult(NetResponses.NetResultCode.OK, json);
            }
        }
    }

    /** The match tree of a brand (or, with brandId -1, of a carrier's set-top boxes, by spid). */
    public static class MatchTask extends RequestTask {
        public MatchTask(Context context, ResultCallback callback, int deviceType, int brandId, String spid,
                boolean powerOn) {
            super(context, callback, "/ir/match", "device", String.valueOf(deviceType), "brand",
                    String.valueOf(brandId), "spid", spid, "power", powerOn ? "1" : "0");
        }
    }

    /** The match tree for fixing one key of a device matched before. */
    public static class MatchTreeTask extends RequestTask {
        public MatchTreeTask(Context context, ResultCallback callback, MatchPathInfo path) {
            super(context, callback, "/ir/match", "device", String.valueOf(path.device), "brand",
                    String.valueOf(path.brand), "spid", path.spid, "id", path.id, "vendor", path.vendor,
                    "keyname", path.keyname);
        }
    }

    public static class CityListTask extends RequestTask {
        /**
         * Asks for the cities of one province.
         */
        public CityListTask(Context context, String province, ResultCallback callback) {
            super(context, callback, "/ir/cities", "province", province);
        }
    }

    public static class LineupTask extends RequestTask {
        /**
         * A null district (as requestLineups passes) is left out of the query.
         */
        public LineupTask(Context context, ResultCallback callback, String province, String city,
                String district) {
            super(context, callback, "/ir/lineups", "province", province, "city", city, "district", district);
        }
    }

    /** The assistant's slogan for the Wi-Fi remote (ott: the TV's platform). */
    public static class SloganTask extends AsyncTask<Void, Void, JSONObject> {
        private final Context context;
        private final ResponseListener listener;
        private final int ott;

        public SloganTask(Context context, ResponseListener listener, int ott) {
            this.context = context;
            this.listener = listener;
            this.ott = ott;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            return DKNetworkHelper.get(context, "/ir/slogan", "ott", String.valueOf(ott));
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A missing or non-zero status, or no answer at all, gives FAILED; the JSON, possibly
            // null, is passed either way.
            listener.onResponse(json != null && json.optInt("status", -1) == 0
                    ? NetResponses.Status.OK : NetResponses.Status.FAILED, json);
        }
    }
}
