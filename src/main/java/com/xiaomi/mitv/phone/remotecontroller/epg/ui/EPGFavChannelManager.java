/*
 * Provides a lazily created singleton that keeps favourite channels and events for the programme
 * guide. It also defines FavChannel, a Channel subclass that converts favourites to and from JSON,
 * a Parcel and a ",,"-separated text form. The manager reloads favourites from EpgDataManager and
 * calls the listener only when the list has changed. tuneToEvent switches the connected TV to an
 * event's channel number, or starts playback when nothing is connected. FavChannel stores a
 * four-digit zero-padded numberKey so that maps keyed by it sort numerically.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry.DeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDataManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.PlaybackLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPGFavChannelManager {

    private static final String TAG = EPGFavChannelManager.class.getCanonicalName();

    /**
     * Starts as an empty list and is replaced by the data manager's list whenever
     * refreshFavChannels sees a difference.
     */
    List<FavChannel> favChannels;
    List<Event> events;
    private Context context;

    private EpgDataManager epgManager;
    Set<String> pendingNumbers;

    private static EPGFavChannelManager instance;

    /**
     * Keeps the application context, so the singleton does not hold the caller's Activity alive.
     */
    private EPGFavChannelManager(Context context) {
        this.context = context.getApplicationContext();
        epgManager = (EpgDataManager)AppConfig.getEpgDataManager();
        favChannels = new ArrayList<FavChannel>();
        events = new ArrayList<Event>();
    }

    /**
     * The first call creates the instance; later calls ignore their context argument and return
     * that same instance.
     */
    public static EPGFavChannelManager getInstance(Context context) {
        if (instance == null) {
            instance = new EPGFavChannelManager(context);
        }
        return instance;
    }


    private void tuneToEvent(int pos) {
        // pos must be non-negative. An empty list or a pos past the end returns without doing
        // anything.
        if (events.size() == 0 || pos >= events.size()) {
            return;
        }
        Event eventLast = events.get(pos);

        if (!DeviceManager.getInstance().isConnected()) {
            PlaybackLauncher.launch(context);
        } else {
            if (eventLast.number == null) {
                return;
            }
            try {
                String channel = eventLast.number;
                // The channel number is parsed as an int. A non-numeric number throws, and the
                // exception is caught and printed, so nothing switches.
                DeviceManager.getInstance().switchChannel(Integer.parseInt(channel), "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshFavChannels(EpgManager.OnDataUpdated listener) {
        // The load is retried once if the list is still null afterwards.
        epgManager.loadFavChannels();
        if (epgManager.favChannels == null) {
            epgManager.loadFavChannels();
        }
        List<FavChannel> favChannels = epgManager.favChannels;
        // List.equals compares element by element through FavChannel.equals. The listener is
        // therefore called, with the new list, only when some id, number, name or poster differs,
        // ignoring case, or the length changes.
        if (!this.favChannels.equals(favChannels)) {
            this.favChannels = favChannels;
            listener.onDataUpdated(this.favChannels);
        }
    }

    public static class FavChannel extends Channel {
        /**
         * Fields are read in a fixed order: _id, code, name, number, cust_number, type,
         * watchTimes, ky_id, poster, phone_id, then a category count followed by that many
         * strings. The matching writer must use the same order. owner and numberKey are not read;
         * they keep the defaults set by the no-argument constructor.
         */
        public static final Parcelable.Creator<FavChannel> CREATOR = new Parcelable.Creator() {
            @Override
            public final Object createFromParcel(Parcel parcel) {
                FavChannel channel = new FavChannel();
                channel._id = parcel.readString();
                channel.code = parcel.readString();
                channel.name = parcel.readString();
                channel.number = parcel.readString();
                channel.cust_number = parcel.readString();
                channel.type = parcel.readInt();
                channel.watchTimes = parcel.readInt();
                channel.ky_id = parcel.readInt();
                channel.poster = parcel.readString();
                channel.phone_id = parcel.readString();
                channel.category = new String[parcel.readInt()];
                parcel.readStringArray(channel.category);
                return channel;
            }

            @Override
            public final Object[] newArray(int size) {
                return new FavChannel[size];
            }
        };

        private final String SEPARATOR = ",,";
        /**
         * Favourites from the no-argument, Channel and text constructors start with the current
         * device id. The JSON constructor does not set owner, so it keeps this initializer.
         */
        public String owner = ""; // 设备标签唯一ID，用以区分不同设备间的收藏
        public String numberKey = ""; // 进行4位补齐后的数字
        public int watchTimes = 0; // 观看次数

        /**
         * Every string starts empty rather than null, so equals never meets a null. isValid is
         * false until a name and a number are filled in.
         */
        public FavChannel() {
            _id = "";
            name = "";
            number = "";
            cust_number = "";
            poster = "";
            owner = DeviceManager.getInstance().deviceId;
            numberKey = "";
            watchTimes = 0;
        }

        /**
         * category is shared with the source channel rather than copied. watchTimes stays 0.
         */
        public FavChannel(Channel channel) {
            _id = channel._id;
            name = channel.name;
            number = channel.number;
            code = channel.code;
            cust_number = channel.cust_number;
            poster = channel.poster;
            type = channel.type;
            category = channel.category;

            // Extension of shared channel
            owner = DeviceManager.getInstance().deviceId;
            numberKey = padNumber(number);
        }

        // Parses "owner,,name,,number,,poster"; on failure the whole text is taken as the channel name
        public FavChannel(String name) {
            if (name != null && !name.isEmpty()) {
                try {
                    // A limit of 4 keeps any further ",," inside the poster. With fewer than four
                    // parts an index throws and the catch takes over. For example,
                    // "dev,,Sports,,12,,p.png" gives owner dev, name Sports, number 12 and
                    // numberKey 0012.
                    String[] parts = name.split(SEPARATOR, 4);
                    owner = parts[0];
                    if (owner.isEmpty()) {
                        owner = DeviceManager.getInstance().deviceId;
                    }
                    this.name = parts[1];
                    number = parts[2];
                    if (number.isEmpty()) {
                        number = "0";
                    }
                    poster = parts[3];
                    numberKey = padNumber(number);
                } catch (Exception e) {
                    // Fallback for text such as plain "Sports": the whole text becomes the name,
                    // the number becomes "0", and the first channel whose name matches
                    // case-insensitively supplies its poster and number.
                    e.printStackTrace();
                    owner = DeviceManager.getInstance().deviceId;
                    this.name = name;
                    poster = "";
                    number = "0";
                    numberKey = padNumber(number);
                    EpgDataManager dataManager = (EpgDataManager) AppConfig.getEpgDataManager();
                    if (dataManager != null) {
                        List<Channel> channels = dataManager.getChannels();
                        if (channels != null && channels.size() != 0) {
                            for (Channel channel : channels) {
                                if (channel.name.equalsIgnoreCase(this.name)) {
                                    poster = channel.poster;
                                    number = channel.number;
                                    numberKey = padNumber(number);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }


        /**
         * Entries failing isValid are skipped. A JSONException ends the loop and returns the
         * entries collected so far.
         */
        public static List<FavChannel> fromJsonArray(JSONArray values) {
            List<FavChannel> favChannels = new ArrayList<FavChannel>();
            try {
                for (int i = 0; i < values.length(); i++) {
                    FavChannel fav = new FavChannel((JSONObject) values.get(i));
                    if (fav.isValid()) {
                        favChannels.add(fav);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return favChannels;
        }

        /**
         * Keys are raw number strings, so the map orders them as text: "10" comes before "9". A
         * later entry with the same number replaces an earlier one.
         */
        public static TreeMap<String, FavChannel> toNumberMap(JSONArray values) {
            TreeMap<String, FavChannel> map = new TreeMap<String, FavChannel>();
            try {
                for (int i = 0; i < values.length(); i++) {
                    FavChannel fav = new FavChannel((JSONObject) values.get(i));
                    if (fav.isValid()) {
                        map.put(fav.number, fav);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return map;
        }


        /**
         * Keys are padded, so "0009" sorts before "0010". Every non-numeric number pads to "0", so
         * such entries collide and only the last one is kept.
         */
        public static TreeMap<String, FavChannel> toNumberKeyMap(JSONArray json) {
            TreeMap<String, FavChannel> map = new TreeMap<String, FavChannel>();
            try {
                for (int i = 0; i < json.length(); i++) {
                    FavChannel fav = new FavChannel((JSONObject) json.get(i));
                    if (fav.isValid()) {
                        map.put(fav.numberKey, fav);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return map;
        }

        /**
         * Expects the array as JSON text stored under the string key "values", as written by
         * toJsonValues. A null object, a missing key or bad text gives an empty list.
         */
        public static List<Channel> fromJsonValues(JSONObject values) {
            List<Channel> familiars = new ArrayList<Channel>();

            try {
                if (values != null) {
                    String channels = values.getString("values");
                    familiars = FavChannel.channelsFromJsonArray(new JSONArray(channels));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return familiars;
        }

        /**
         * Each channel is wrapped in a FavChannel before serializing, so watch_times is written as
         * 0. The array is stored as a string, not a nested array.
         */
        public static JSONObject toJsonValues(List<Channel> channels) {
            JSONObject values = new JSONObject();

            try {
                values.put("values",
                        channelsToJsonArray(channels).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return values;
        }

        public static JSONArray toJsonArray(List<FavChannel> list) {
            JSONArray favs = new JSONArray();
            for (FavChannel fav : list) {
                favs.put(fav.toJson());
            }
            return favs;
        }

        public static JSONArray mapToJsonArray(Map<String, FavChannel> map) {
            JSONArray favs = new JSONArray();
            for (Map.Entry<String, FavChannel> entry : map.entrySet()) {
                favs.put(entry.getValue().toJson());
            }
            return favs;
        }

        /**
         * _id is written under "id", and category only when it is non-null. owner and numberKey
         * are not written; the JSON constructor rebuilds numberKey from number.
         */
        private JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", _id);
                json.put("name", name);
                json.put("number", number);
                json.put("cust_number", cust_number);
                json.put("poster", poster);
                json.put("type", type);
                json.put("code", code);
                json.put("watch_times", watchTimes);

                if (category != null) {
                    JSONArray categories = new JSONArray();
                    for (String c : category) {
                        categories.put(c);
                    }
                    json.put("category", categories);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Examples: "7" becomes "0007", "-5" becomes "-005", and "12345" stays as it is. Null, ""
         * or non-numeric text such as "abc" becomes "0".
         */
        private static String padNumber(String n) {
            if (n == null || n.isEmpty()) {
                n = "0";
            } else {
                try {
                    n = String.format("%04d", Integer.parseInt(n));
                } catch (Exception e) {
                    n = "0";
                    e.printStackTrace();
                }
            }

            return n;
        }

        /**
         * The required fields are read in order, and the first missing one ends parsing, leaving
         * the fields after it at their defaults. code and watch_times share an inner try, so a
         * missing code also skips watch_times. A favourite missing name or number fails isValid,
         * and the readers above drop it.
         */
        private FavChannel(JSONObject json) {
            if (json != null) {
                try {
                    _id = json.getString("id");
                    name = json.getString("name");
                    number = json.getString("number");
                    numberKey = padNumber(number);
                    cust_number = json.getString("cust_number");
                    poster = json.getString("poster");
                    type = json.getInt("type");
                    try {
                        code = json.getString("code");
                        watchTimes = json.getInt("watch_times");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    JSONArray categories = json.getJSONArray("category");
                    if (categories != null) {
                        category = new String[categories.length()];
                        for (int i = 0; i < categories.length(); i++) {
                            category[i] = categories.getString(i);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Sets number and numberKey together, so the sort key always follows the number.
         */
        private void setNumber(String n) {
            number = n;
            numberKey = padNumber(number);
        }

        /**
         * The plain Channel drops code, category, owner, numberKey and watchTimes.
         */
        private Channel toChannel() {
            Channel channel = new Channel();
            channel._id = _id;
            channel.name = name;
            channel.number = number;
            channel.cust_number = cust_number;
            channel.poster = poster;
            channel.type = type;
            return channel;
        }

        private static JSONArray channelsToJsonArray(List<Channel> channels) {
            JSONArray data = new JSONArray();
            for (Channel c : channels) {
                data.put(new FavChannel(c).toJson());
            }
            return data;
        }

        /**
         * Returns FavChannel instances typed as Channel; invalid entries are left out.
         */
        private static List<Channel> channelsFromJsonArray(JSONArray jsonValues) {
            List<Channel> channels = new ArrayList<Channel>();
            try {
                for (int i = 0; i < jsonValues.length(); i++) {
                    FavChannel fav = new FavChannel((JSONObject) jsonValues.get(i));
                    if (fav.isValid()) {
                        channels.add(fav);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return channels;
        }

        /**
         * Overwrites this object in place and returns it for chaining. owner and watchTimes are
         * left unchanged.
         */
        public final FavChannel copyFrom(Channel c) {
            _id = c._id;
            name = c.name;
            number = c.number;
            cust_number = c.cust_number;
            poster = c.poster;
            type = c.type;
            category = c.category;

            numberKey = padNumber(number);

            return this;
        }

        public final boolean isValid() {
            return name != null && !name.isEmpty()
                    && number != null && !number.isEmpty();
        }

        /**
         * Compares only _id, number, name and poster, ignoring case. owner, code, type and
         * category are not compared. A null field in either object throws inside the try and the
         * method returns false.
         */
        @Override
        public boolean equals(Object obj) {
            FavChannel fav = (FavChannel) obj;
            try {
                return _id.equalsIgnoreCase(fav._id)
                        && number.equalsIgnoreCase(fav.number)
                        && name.equalsIgnoreCase(fav.name)
                        && poster.equalsIgnoreCase(fav.poster);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }



    }
}
