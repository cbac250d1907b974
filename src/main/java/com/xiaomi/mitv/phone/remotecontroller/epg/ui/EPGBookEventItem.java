/*
 * Renders one row of a programme-guide booking list and handles its action button. setData wraps
 * the given Event in an EPGEvent and either shows it as a timeslot header or fills in name,
 * channel and start time. It then picks a BookState from the current time and EpgBookingManager.
 * The button listener installed in onFinishInflate acts on that state, booking, cancelling or
 * switching the connected device's channel, then reports to the BookClickCallback. Views are
 * looked up in onFinishInflate, so setData must follow inflation from the layout that contains
 * them.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry.DeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgBookingManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.EPGEvent;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.PlaybackLauncher;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import valdezo.valdezo.R;

public class EPGBookEventItem extends RelativeLayout {
    private static final String LOG_TAG = "EPGBookEventItem";

    TextView nameView;
    TextView channelView;
    /**
     * Wrapped copy of the last bound Event; the button handler books, cancels or switches channel
     * with it.
     */
    EPGEvent event;
    BookClickCallback bookClickCallback;
    /**
     * Context for PlaybackLauncher, set by setData or setContext; the view's own context is used
     * when this is null.
     */
    Context context;
    /**
     * Set only by setData and updateBookState; it decides what a button press does.
     */
    BookState state;

    private TextView bookButton;
    /**
     * Does nothing, but attaching it makes the mask clickable, so taps on it are consumed instead
     * of reaching the views beneath.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };
    private View maskView;
    private TextView timeView;
    private TextView playNowView;
    private RelativeLayout normalGroup;
    private LinearLayout daySlotGroup;
    private TextView timeslotNameView;
    private View headerView;
    private TextView subtitleView;

    public EPGBookEventItem(Context context) {
        super(context);
    }

    public EPGBookEventItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPGBookEventItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * BookedInHalfHour is set when a booked event is within five minutes of its start; the button
     * listener has no branch for it, so such a press only triggers the callback.
     */
    private enum BookState {
        Booked,
        BookedInHalfHour,
        NotBooked,
        Playing,
    }

    public final void setData(Context context, Event event) {
        this.context = context;
        this.event = new EPGEvent(event);
        // It's a timeslot header
        if (this.event.id == -2) {
            daySlotGroup.setVisibility(VISIBLE);
            normalGroup.setVisibility(GONE);
            timeslotNameView.setText(this.event.name);
            return;
        } else {
            daySlotGroup.setVisibility(GONE);
            normalGroup.setVisibility(VISIBLE);
        }

        LogUtil.trace();

        try {
            if (this.nameView != null) {
                if (TextUtils.isEmpty(this.event.name)) {
                    nameView.setVisibility(View.GONE);
                } else {
                    nameView.setVisibility(View.VISIBLE);
                    // A positive episode is appended in parentheses, e.g. name "News" with episode
                    // 3 shows "News(3)".
                    if (this.event.episode > 0) {
                        nameView.setText(this.event.name + "(" + this.event.episode + ")");
                    } else {
                        nameView.setText(this.event.name);
                    }
                    // Channel text is updated only when there is a name to show.
                    this.channelView.setText(this.event.channel);
                }
            }
            this.setClickable(true);

            if (this.timeView != null) {
                if (!TextUtils.isEmpty(event.name)) {
                    // start is in seconds, hence the × 1000 for Date. The time is formatted in the
                    // device's default time zone; Locale.US only fixes the digits.
                    DateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
                    Date date = new Date(event.start * 1000L);
                    this.timeView.setText(formatter.format(date));
                    this.timeView.setVisibility(View.VISIBLE);
                } else {
                    this.timeView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Seconds, matching startTime and endTime. With startTime <= endTime the two tests
        // together hold for any time from startTime on, so ended programmes also get the Playing
        // state.
        long time = System.currentTimeMillis() / 1000;
        if ((time >= this.event.startTime && time <= this.event.endTime) || (time > this.event.endTime)) {        //program is playing or has ended
            state = BookState.Playing;
            if (AppConfig.isChannelChangeEnabled()) {
                bookButton.setVisibility(View.VISIBLE);
                bookButton.setText(R.string.epg_change_channel);
            } else {
                // INVISIBLE keeps the button's space in the layout, so rows line up whether or not
                // channel changing is enabled.
                bookButton.setVisibility(View.INVISIBLE);
            }
            bookButton.setTextColor(getResources().getColor(R.color.blue_press_100_white));
            bookButton.setBackgroundResource(R.drawable.btn_change_channel_blue);
            playNowView.setVisibility(View.VISIBLE);
        } else {
            getContext();
            // A negative intent id means the booking manager holds no booking for this event.
            this.event.bookedIntentId = EpgBookingManager.getInstance().queryBookIntentId(this.event);
            if (this.event.bookedIntentId < 0) {
                updateBookState(false);
            } else {
                updateBookState(true);
            }
        }
    }

    /**
     * Always hides the play-now label. now is in milliseconds here, so startTime is scaled up:
     * with startTime 1000 s, any now at or after 700000 ms counts as within five minutes. Both
     * booked states share the same text and styling.
     */
    final void updateBookState(boolean booked) {
        playNowView.setVisibility(View.GONE);
        if (booked) {
            long now = System.currentTimeMillis();
            if (now >= (this.event.startTime * 1000L - 5 * 60 * 1000)) {        //5 minutes to start
                state = BookState.BookedInHalfHour;
                this.bookButton.setText(R.string.epg_booked);
                bookButton.setTextColor(getResources().getColor(R.color.v5_orange_color));
                bookButton.setBackgroundResource(R.drawable.btn_reserved_ch);
            } else {
                state = BookState.Booked;
                this.bookButton.setText(R.string.epg_booked);
                bookButton.setTextColor(getResources().getColor(R.color.v5_orange_color));
                bookButton.setBackgroundResource(R.drawable.btn_reserved_ch);
            }
        } else {
            state = BookState.NotBooked;
            this.bookButton.setText(R.string.epg_bookable);
            bookButton.setTextColor(getResources().getColor(R.color.main_theme_text_color));
            bookButton.setBackgroundResource(R.drawable.btn_order_ch);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        normalGroup = (RelativeLayout) findViewById(R.id.normal_bookepg_group);
        daySlotGroup = (LinearLayout) findViewById(R.id.epg_book_dayslot_group);
        timeslotNameView = (TextView) findViewById(R.id.timeslot_name);
        nameView = (TextView) findViewById(R.id.event_name);
        channelView = (TextView) findViewById(R.id.channel_name);
        bookButton = (TextView) findViewById(R.id.btn_book);
        timeView = (TextView) findViewById(R.id.epg_book_event_time);
        playNowView = (TextView) findViewById(R.id.event_play_now);
        maskView = findViewById(R.id.image_mask);

        // Listeners are skipped in the layout editor preview.
        if (!isInEditMode()) {
            if (maskView != null) {
                maskView.setOnClickListener(emptyClickListener);
            }
            bookButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (state == BookState.NotBooked) {
                        getContext();
                        // The row is redrawn as booked straight after the call, and the toast
                        // names the channel and programme shown in the row.
                        EpgBookingManager.getInstance().book(event);
                        updateBookState(true);
                        Toast.makeText(getContext(), getResources().getString(R.string.epg_book_program, channelView.getText(), nameView.getText()), Toast.LENGTH_SHORT).show();
                    } else if (state == BookState.Booked) {
                        getContext();
                        EpgBookingManager.getInstance().cancelBooking(event);
                        updateBookState(false);
                        Toast.makeText(getContext(), getResources().getString(R.string.epg_cancel_book_program, channelView.getText(), nameView.getText()), Toast.LENGTH_SHORT).show();
                    } else if (state == BookState.Playing) {
                        // Without a connected device the playback screen is opened instead. With
                        // one, the event's number must parse as an integer; otherwise the
                        // exception is caught and no channel switch is sent.
                        if (!DeviceManager.getInstance().isConnected()) {
                            LogUtil.trace();
                            if (context != null) {
                                PlaybackLauncher.launch(context);
                            } else {
                                PlaybackLauncher.launch(getContext());
                            }
                        } else {
                            try {
                                String number = event.number;
                                DeviceManager.getInstance().switchChannel(Integer.parseInt(number), event.program);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Runs after every press whatever the state, so setBookBtnClickCallback must
                    // be called before the button can be pressed.
                    bookClickCallback.onBookAction();
                }
            });
        }
    }

    public void setBookBtnClickCallback(BookClickCallback bookButtonClickListener) {
        this.bookClickCallback = bookButtonClickListener;
    }

    /**
     * setData overwrites this value on every bind.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Same branching as the listener set up in onFinishInflate, including the callback call at the
     * end.
     */
    private void onBookButtonClicked() {
        if (state == BookState.NotBooked) {
            getContext();
            EpgBookingManager.getInstance().book(event);
            updateBookState(true);
            Toast.makeText(getContext(), getResources().getString(R.string.epg_book_program, channelView.getText(), nameView.getText()), Toast.LENGTH_SHORT).show();
        } else if (state == BookState.Booked) {
            getContext();
            EpgBookingManager.getInstance().cancelBooking(event);
            updateBookState(false);
            Toast.makeText(getContext(), getResources().getString(R.string.epg_cancel_book_program, channelView.getText(), nameView.getText()), Toast.LENGTH_SHORT).show();
        } else if (state == BookState.Playing) {
            if (!DeviceManager.getInstance().isConnected()) {
                LogUtil.trace();
                if (context != null) {
                    PlaybackLauncher.launch(context);
                } else {
                    PlaybackLauncher.launch(getContext());
                }
            } else {
                try {
                    String number = event.number;
                    DeviceManager.getInstance().switchChannel(Integer.parseInt(number), event.program);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        bookClickCallback.onBookAction();
    }

    public interface BookClickCallback {
        void onBookAction();
    }
}
