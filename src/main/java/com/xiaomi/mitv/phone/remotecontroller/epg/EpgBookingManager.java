/*
 * Keeps booked EPG events as a JSON array in EpgDataManager.PREFS and pairs each with an
 * RTC_WAKEUP alarm. book drops any booking with the same bookKey, takes a fresh request code from
 * a counter in the same preferences, saves the list and sets the alarm. cancelBooking cancels and
 * removes every matching booking. An event's bookedIntentId is its alarm's request code, so
 * cancelling must rebuild the PendingIntent with that code to match it.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.EPGEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import valdezo.valdezo.R;

/**
 * Books programmes: a booking is kept in the preferences and sets an alarm five minutes before the
 * start, whose broadcast reaches EPGBookAlarmReceiver with the programme's extras.
 */
public class EpgBookingManager {
    public static final String ACTION_BOOK_ALARM = "com.xiaomi.mitv.phone.remotecontroller.epg.BOOK_ALARM";
    public static final String EXTRA_MESSAGE = "msg";
    private static final String KEY_BOOKINGS = "bookings";
    /**
     * Created on first getInstance; it holds no fields of its own, since every call reads the
     * preferences.
     */
    private static EpgBookingManager instance;

    public static synchronized EpgBookingManager getInstance() {
        if (instance == null) {
            instance = new EpgBookingManager();
        }
        return instance;
    }

    private Context context() {
        return XMRCApplication.getInstance();
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences(EpgDataManager.PREFS, Context.MODE_PRIVATE);
    }

    /** A new code for an alarm's or a notification's PendingIntent. */
    public synchronized int nextRequestCode() {
        // The counter starts at 0, so the first code is 1; apply updates the in-memory value at
        // once, so the next call reads the new one.
        int code = prefs().getInt("request_code", 0) + 1;
        prefs().edit().putInt("request_code", code).apply();
        return code;
    }

    /** The booked events, in booking order. */
    public List<EPGEvent> getBookings() {
        List<EPGEvent> list = new ArrayList<EPGEvent>();
        try {
            // Read fresh from the preferences each time into new event objects, so changes count
            // only once the list is passed to save.
            JSONArray array = new JSONArray(prefs().getString(KEY_BOOKINGS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                EPGEvent e = new EPGEvent();
                e.parseFromJSONObject(array.getJSONObject(i));
                list.add(e);
            }
        } catch (Exception e) {
            // A parse error ends the read, and the events parsed before it are returned.
            e.printStackTrace();
        }
        return list;
    }

    private void save(List<EPGEvent> list) {
        JSONArray array = new JSONArray();
        for (EPGEvent e : list) {
            array.put(e.getJSONObject());
        }
        prefs().edit().putString(KEY_BOOKINGS, array.toString()).apply();
    }

    /** The request code of the event's alarm, or -1 when it is not booked. */
    public int queryBookIntentId(EPGEvent event) {
        for (EPGEvent e : getBookings()) {
            if (e.bookKey == event.bookKey) {
                return e.bookedIntentId;
            }
        }
        return -1;
    }

    public void book(EPGEvent event) {
        // Called first so a re-booking replaces the old alarm and entry instead of leaving two.
        cancelBooking(event);
        event.bookedIntentId = nextRequestCode();
        List<EPGEvent> list = getBookings();
        list.add(event);
        save(list);
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        // startTime is in seconds: a start of 1,000,000 s gives an alarm at 1,000,000,000 -
        // 300,000 ms.
        alarms.set(AlarmManager.RTC_WAKEUP, event.startTime * 1000L - 5 * 60 * 1000,
                alarmIntent(event));
    }

    public void cancelBooking(EPGEvent event) {
        List<EPGEvent> list = getBookings();
        // Iterates a copy so removing from list does not break the loop; every match is cancelled,
        // not just the first.
        for (EPGEvent e : new ArrayList<EPGEvent>(list)) {
            if (e.bookKey == event.bookKey) {
                AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
                alarms.cancel(alarmIntent(e));
                list.remove(e);
            }
        }
        save(list);
        // -1 is what queryBookIntentId reports for an unbooked event.
        event.bookedIntentId = -1;
    }

    private PendingIntent alarmIntent(EPGEvent event) {
        Intent intent = new Intent(ACTION_BOOK_ALARM).setClass(context(), EPGBookAlarmReceiver.class)
                .putExtra("PROGRAM_ID", event.program)
                .putExtra("PROGRAM_NAME", event.name)
                .putExtra("PROGRAM_POSTER", event.poster)
                .putExtra("CHANNEL_NUMBER", event.number)
                .putExtra("CHANNEL_NAME", event.channel)
                .putExtra(EXTRA_MESSAGE, context().getString(R.string.epg_book_alarm_message,
                        event.name, event.channel));
        // Alarms match by request code and the intent's action and class, not its extras, so
        // cancelling finds the alarm from the saved code; FLAG_UPDATE_CURRENT swaps in the new
        // extras.
        return PendingIntent.getBroadcast(context(), event.bookedIntentId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
