/*
 * A process-wide singleton that fetches guide data through the inherited request call, keeps the
 * channel list and the lookups built from it, and sends channel switches to the device. The
 * constructor starts a channel load. loaded turns true only when a load returns data, and the
 * listeners are told at that point. getAllEventsAsync waits for the channels through loadChannels
 * before it asks for all events, and keepCurrentEvents then lines cachedEvents up with the channel
 * list. A channel switch swaps in the channel's custom number when it has one, parses it to an int
 * and records it in the "epg" preferences.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.EpgHome;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.epg.model.EventList;
import com.xiaomi.mitv.epg.model.Program;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGFavChannelManager.FavChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The guide data of the box's lineup: the channel list, the events of every channel, programmes,
 * favourite channels and the last channel sent. Listeners hear when the channel list has loaded.
 */
public class EpgDataManager extends EpgManager {
    /**
     * The name of the preferences file. FavoriteManager stores its favourites in the same file, so
     * the keys "fav_channels", "last_channel" and "favorite_programs" share one namespace.
     */
    public static final String PREFS = "epg";

    /** Told when the channel list has been (re)loaded. */
    public interface ChannelUpdateListener {
        void onChannelsUpdated();
    }

    /** The channel screen's search state. */
    public static class SearchState {
    }

    /**
     * Built lazily by getInstance, and never reset in the shown code.
     */
    private static EpgDataManager instance;

    /**
     * Replaced as a whole on each successful load rather than changed in place. It stays empty
     * until the first load answers, so every lookup returns null until then.
     */
    private List<Channel> channels = new ArrayList<Channel>();
    /** The events airing at the last load, one per channel in channel order. */
    public List<Event> cachedEvents = new ArrayList<Event>();
    /**
     * Null until loadFavChannels parses the stored array. It keeps its previous value if parsing
     * fails.
     */
    public List<FavChannel> favChannels;
    /** The HD channels' names by number. */
    public Map<String, String> hdChannels = new HashMap<String, String>();
    /** The home page's entries. */
    public List<Object> entries = new ArrayList<Object>();
    public int lastTab;
    /** The notifications screen's last tab. */
    public int notificationTab;
    /**
     * Set true only by a load that returned data. reload sets it back to false, and resume and
     * getAllEventsAsync check it to decide whether a load is needed first.
     */
    public boolean loaded;
    /**
     * Notified on the thread that delivers the channel reply, after channels and hdChannels have
     * been updated.
     */
    public List<ChannelUpdateListener> listeners = new ArrayList<ChannelUpdateListener>();

    /**
     * getInstance is the only caller, so the first getInstance call also starts the first network
     * request.
     */
    private EpgDataManager(Context context) {
        super(context);
        loadChannels(null);
    }

    /**
     * Synchronized so two threads cannot each build a manager. The application context is used so
     * the singleton holds no activity.
     */
    public static synchronized EpgDataManager getInstance() {
        if (instance == null) {
            instance = new EpgDataManager(XMRCApplication.getInstance());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Loads the channel list, then tells the listeners and runs next (if any) with the result. */
    private void loadChannels(final OnDataUpdated next) {
        // On a null reply, channels, hdChannels and loaded keep their old values, but next still
        // runs with null so callers can report the failure.
        request("/epg/channels", new TypeToken<List<Channel>>() {}.getType(), true, data -> {
            if (data != null) {
                channels = (List<Channel>) data;
                // Rebuilt from scratch on each load. A channel counts as HD when its category
                // array holds exactly "hd". If two HD channels share a number, the later one's
                // name wins.
                hdChannels.clear();
                for (Channel ch : channels) {
                    if (ch.category != null && Arrays.asList(ch.category).contains("hd")) {
                        hdChannels.put(ch.number, ch.name);
                    }
                }
                loaded = true;
                // Iterates over a copy, so a listener can add or remove listeners during its
                // callback without breaking the loop.
                for (ChannelUpdateListener l : new ArrayList<ChannelUpdateListener>(listeners)) {
                    l.onChannelsUpdated();
                }
            }
            // Runs after the listeners, so next sees the new channel list and loaded already set.
            if (next != null) {
                next.onDataUpdated(data);
            }
        });
    }

    public List<Channel> getChannels() {
        return channels;
    }

    /**
     * Returns the first match. TextUtils.equals lets a null number match a channel whose number is
     * null. The result is null when nothing matches or no channels have loaded.
     */
    public Channel getChannelByNumber(String number) {
        for (Channel ch : channels) {
            if (TextUtils.equals(ch.number, number)) {
                return ch;
            }
        }
        return null;
    }

    /**
     * Matching ignores case. A null name matches nothing, because equalsIgnoreCase(null) is false.
     */
    public Channel getChannelByName(String name) {
        for (Channel ch : channels) {
            if (ch.name != null && ch.name.equalsIgnoreCase(name)) {
                return ch;
            }
        }
        return null;
    }

    public Channel findChannelByNumber(String number) {
        return getChannelByNumber(number);
    }

    public Channel findChannelByName(String name) {
        return getChannelByName(name);
    }

    /** The number of the channel with the name, or null. */
    public static String getChannelNumber(String name) {
        // Goes through the singleton, so the result depends on the channel list having loaded.
        Channel ch = getInstance().getChannelByName(name);
        return ch == null ? null : ch.number;
    }

    /** The home page: banner, hot programmes, categories (an EpgHome, or null). */
    public void getEpgHomeAsync(OnDataUpdated listener) {
        request("/epg/home", EpgHome.class, false, listener);
    }

    /**
     * The channel's events of the seven days from today, one OneDayEvents a day (a List, or null).
     * The path's cache policy tells whether a kept reply may be used.
     */
    public void getEventsByChannelAsync(Channel channel, final OnDataUpdated listener) {
        // The bare path is kept apart so the cache policy is looked up without the query string.
        String path = "/epg/channel/events";
        request(path + "?code=" + channel.code, new TypeToken<List<Event>>() {}.getType(),
                (getApiCachePolicy(path).flags & 32) == 0, data -> {
            List<EventList.OneDayEvents> days = null;
            if (data != null) {
                days = new ArrayList<EventList.OneDayEvents>();
                // The day windows start at local midnight today.
                Calendar day = Calendar.getInstance();
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                // Each of the seven windows runs from one midnight up to, but not including, the
                // next, compared in seconds. An event starting at 23:59 today goes to day 0 and
                // one at 00:00 tomorrow to day 1. Events before today or seven or more days ahead
                // are dropped. Calendar.add handles month ends and days of unusual length. The
                // whole list is scanned once per day.
                for (int i = 0; i < 7; i++) {
                    EventList.OneDayEvents oneDay = new EventList.OneDayEvents();
                    oneDay.date = day.getTime();
                    oneDay.events = new ArrayList<Event>();
                    long from = day.getTimeInMillis() / 1000;
                    day.add(Calendar.DAY_OF_MONTH, 1);
                    for (Event e : (List<Event>) data) {
                        if (e.start >= from && e.start < day.getTimeInMillis() / 1000) {
                            oneDay.events.add(e);
                        }
                    }
                    days.add(oneDay);
                }
            }
            // The listener gets null when the request failed, otherwise exactly seven days, some
            // of which may be empty.
            listener.onDataUpdated(days);
        });
    }

    /** Loads the channels if needed, then the events of every channel (an AllEvents, or null). */
    public void getAllEventsAsync(final OnDataUpdated listener, final boolean useCache) {
        if (!loaded) {
            // The retry happens only after a reply with data, which has set loaded. The second
            // call therefore goes straight to the events request and cannot loop.
            loadChannels(data -> {
                if (data == null) {
                    listener.onDataUpdated(null);
                } else {
                    getAllEventsAsync(listener, useCache);
                }
            });
            return;
        }
        request("/epg/events/all", EventList.AllEvents.class, useCache, data -> {
            if (data != null) {
                // On failure the previous cachedEvents are kept.
                keepCurrentEvents((EventList.AllEvents) data);
            }
            listener.onDataUpdated(data);
        });
    }

    /**
     * For each channel in list order, finds the ChannelEvents with the same code and takes the
     * event with start <= now < end. If several match, the last one wins. A channel with no match
     * gets a blank Event carrying only its name and number, so cachedEvents always has one entry
     * per channel. For example, with now=1000, an event from 900 to 1000 is not current, but one
     * from 1000 to 1100 is.
     */
    private void keepCurrentEvents(EventList.AllEvents all) {
        long now = System.currentTimeMillis() / 1000;
        cachedEvents.clear();
        for (Channel ch : channels) {
            Event current = new Event();
            for (EventList.ChannelEvents chEvents : all.channel) {
                if (TextUtils.equals(chEvents.code, ch.code)) {
                    for (Event e : chEvents.events) {
                        if (e.start <= now && e.end > now) {
                            // The chosen event goes through the Event(Event) constructor before
                            // channel and number are set on the result.
                            current = new Event(e);
                        }
                    }
                }
            }
            current.channel = ch.name;
            current.number = ch.number;
            cachedEvents.add(current);
        }
    }

    public void clearCachedEvents() {
        cachedEvents.clear();
    }

    /** The programme with its events (a Program, or null). */
    public void getProgramByEventIdAsync(String programId, String eventId, int page, int size,
            OnDataUpdated listener) {
        // page and size are passed through unchanged, so paging is decided by the caller.
        request("/epg/program?id=" + programId + "&event=" + eventId + "&page=" + page
                + "&size=" + size, Program.class, true, listener);
    }

    /** Loads the channel list again if it has not loaded yet. */
    public void resume() {
        if (!loaded) {
            loadChannels(null);
        }
    }

    /** Drops every kept reply and loads the channel list again. */
    public void reload() {
        // Kept replies are dropped and loaded is cleared before the load starts, so a
        // getAllEventsAsync call made meanwhile waits for the fresh channel list.
        clearCache();
        loaded = false;
        loadChannels(null);
    }

    /** Follows the lineup of the box now chosen and loads its guide anew. */
    public void refresh() {
        // The lineup is set before reload, so the requests that follow are made after the new
        // lineup id is in place.
        setLineupId(DeviceRegistry.DeviceManager.getInstance().lineupId);
        reload();
    }

    public void loadFavChannels() {
        try {
            // The default "[]" gives an empty list when nothing is stored. On any exception the
            // trace is printed and favChannels is left as it was.
            favChannels = FavChannel.fromJsonArray(new JSONArray(prefs().getString("fav_channels", "[]")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveLastChannel(String number) {
        // apply writes in the background and returns at once.
        prefs().edit().putString("last_channel", number).apply();
    }

    /** The number the box knows the channel by (its custom number), or null if it has none. */
    public static String getRealNumber(String number) {
        Channel ch = getInstance().getChannelByNumber(number);
        // An empty custom number counts as none, so callers fall back to the plain number.
        return ch == null || TextUtils.isEmpty(ch.cust_number) ? null : ch.cust_number;
    }

    /** Sends the channel number (the box's own number if it has one) to the box. */
    public static void switchChannel(String number) {
        String real = getRealNumber(number);
        // The name always carries the number passed in, not the custom one. For example, number
        // "5" with custom "105" sends 105 under the name "channel_5".
        changeChannelNumber(TextUtils.isEmpty(real) ? number : real, "channel_" + number);
    }

    private static void changeChannelNumber(String number, String name) {
        try {
            // A number that is not a plain integer throws NumberFormatException and nothing is
            // sent or saved. The saved value is the number actually sent, which may be the custom
            // one.
            DeviceRegistry.DeviceManager.getInstance().switchChannel(Integer.parseInt(number), name);
            getInstance().saveLastChannel(number);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /** Switches the box to the channel (its custom number if it has one) for the programme. */
    public static void changeChannel(Channel channel, String programId) {
        // Unlike switchChannel, the programme id is passed as the name.
        changeChannelNumber(TextUtils.isEmpty(channel.cust_number) ? channel.number : channel.cust_number,
                programId);
    }
}
