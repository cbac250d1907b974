/*
 * Holds one programme-guide entry as public fields and converts it from an Event, to a JSONObject
 * and back. The Event constructor and parseFromJSONObject both derive bookKey as startTime * 1000
 * plus the numeric channel number. When that number is absent or not an integer, they fall back to
 * setDefaultBookKey, which looks the channel up by name in the EpgDataManager channel list. equals
 * treats two events as the same airing when their channels match ignoring case and their start and
 * end each differ by at most 60.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.def;

import android.text.TextUtils;

import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDataManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EPGEvent {
    private static final String TAG = EPGEvent.class.getCanonicalName();

    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_START_TIME = "startTime";
    public static final String KEY_END_TIME = "endTime";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_PROGRAM_ID = "programId";
    public static final String KEY_BOOKED_INTENT_ID = "bookIntentId";

    public static final String KEY_BOOKED_NUMBER = "number";
    public static final String KEY_EPISODE = "episode";
    public static final String KEY_POSTER = "poster";

    /**
     * -2 marks a timeslot header row in EPGBookEventItem.
     */
    public int id;
    public String name;
    public long startTime;
    public long endTime;
    public String channel;
    public String program;
    /**
     * -1 means no key could be derived; it stays so when neither the event's number nor a
     * same-named channel yields an integer.
     */
    public long bookKey = -1L;
    /**
     * -1 means not booked; EPGBookEventItem replaces it with the result of
     * EpgBookingManager.queryBookIntentId.
     */
    public int bookedIntentId = -1;

    public String number;
    public int episode;
    public String poster;

    public EPGEvent() {
    }

    public EPGEvent(Event event) {
        if (event != null) {
            id = event._id;
            name = event.name;
            startTime = event.start;
            endTime = event.end;
            channel = event.channel;
            bookedIntentId = -1;
            number = event.number;
            episode = event.episode;
            program = event.program;
            poster = event.poster;
            try {
                // Example: startTime 1700 with number "12" gives 1700012. Integer.parseInt throws
                // on a null or non-numeric number, which sends control to the channel-list lookup.
                bookKey = startTime * 1000 + Integer.parseInt(number);
            } catch (Exception ex) {
                setDefaultBookKey();
            }
        }
    }

    /**
     * Same formula as the constructor but without the channel fallback: returns -1 when number is
     * null or not an integer, and reads no field of this object.
     */
    public long calculateBookKey(long msTime, String number) {
        long key = -1;
        try {
            key = msTime * 1000 + Integer.parseInt(number);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof EPGEvent) {
            EPGEvent other = (EPGEvent) o;
            // Dereferences other.channel, so both events need a channel. The 60 tolerance is in
            // the units of startTime, which EPGBookEventItem treats as seconds.
            return other.channel.equalsIgnoreCase(channel) &&
                    Math.abs(other.startTime - startTime) <= 60 &&
                    Math.abs(other.endTime - endTime) <= 60;
        } else {
            return super.equals(o);
        }
    }

    /**
     * bookKey is not written; parseFromJSONObject recomputes it. An empty or null number or poster
     * is written as an empty string, so those two keys are always present.
     */
    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_ID, id);
            json.put(KEY_NAME, name);
            json.put(KEY_START_TIME, startTime);
            json.put(KEY_END_TIME, endTime);
            json.put(KEY_CHANNEL, channel);
            json.put(KEY_PROGRAM_ID, program);
            json.put(KEY_BOOKED_INTENT_ID, bookedIntentId);
            if (TextUtils.isEmpty(number)) {
                json.put(KEY_BOOKED_NUMBER, "");
            } else {
                json.put(KEY_BOOKED_NUMBER, number);
            }
            json.put(KEY_EPISODE, episode);
            if (TextUtils.isEmpty(poster)) {
                json.put(KEY_POSTER, "");
            } else {
                json.put(KEY_POSTER, poster);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.error(TAG, "getJSONObject exception");
        }
        return json;
    }

    /**
     * Each getX throws JSONException on a missing or mistyped key, which skips every later
     * assignment: fields read before the failure keep their new values and the rest keep their old
     * ones. Only number is optional.
     */
    public void parseFromJSONObject(JSONObject json) {
        if (json == null) {
            LogUtil.trace();
            return;
        }
        try {
            id = json.getInt(KEY_ID);
            name = json.getString(KEY_NAME);
            startTime = json.getLong(KEY_START_TIME);
            endTime = json.getLong(KEY_END_TIME);
            channel = json.getString(KEY_CHANNEL);
            try {
                number = json.getString(KEY_BOOKED_NUMBER);
            } catch (Exception ex) {
                number = null;
            }
            try {
                // An empty number, as getJSONObject writes for events without one, fails parseInt
                // and falls back to the channel lookup.
                bookKey = startTime * 1000 + Integer.parseInt(number);
            } catch (Exception ex) {
                setDefaultBookKey();
            }
            program = json.getString(KEY_PROGRAM_ID);
            bookedIntentId = json.getInt(KEY_BOOKED_INTENT_ID);
            episode = json.getInt(KEY_EPISODE);
            poster = json.getString(KEY_POSTER);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.error(TAG, "parseFromJSONObject exception");
        }
    }

    /**
     * Scans channels in order and uses the first whose name equals channel ignoring case. bookKey
     * is left as it was when the list is empty, when no name matches, or when that channel's
     * number is not an integer. Example: a match numbered "7" with startTime 100 gives 100007.
     */
    public void setDefaultBookKey() {
        List<Channel> channels = ((EpgDataManager)AppConfig.getEpgManager()).getChannels();
        if (channels == null || channels.size() <= 0) {
            return;
        }
        for (int i = 0; i <channels.size(); i ++) {
            Channel ch = channels.get(i);
            if (!TextUtils.isEmpty(ch.name)&&ch.name.equalsIgnoreCase(channel)) {
                try {
                    bookKey = startTime * 1000 + Integer.parseInt(ch.number);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
