/*
 * Shows one programme guide event as a card. onFinishInflate looks up the child views, and setData
 * then fills them from an Event: channel name, HD badge, event name, channel number, poster,
 * channel logo and a start–end time. setData also wires the click listeners, and passing null
 * clears the card and unhooks them. Poster or mask clicks open either the event detail screen or
 * the channel's week schedule, depending on clickTarget. The change-channel control switches the
 * TV when a device is connected, and otherwise calls PlaybackLauncher. onFinishInflate must run
 * before setData, because setData uses the views it finds.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry.DeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDataManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.EPGDetailActivityV53;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGWeekActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.PlaybackLauncher;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoadConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import valdezo.valdezo.R;

public class EPGEventItem extends RelativeLayout {
    private static final String TAG = "EPGEventItem";

    public static final int CLICK_TARGET_EXTERNAL = 0;
    public static final int CLICK_TARGET_CHANNEL = 1;
    /**
     * Defaults to CLICK_TARGET_EXTERNAL, so a tap opens the event detail until
     * setClickTarget(CLICK_TARGET_CHANNEL) is called.
     */
    private int clickTarget = 0;

    /**
     * Set by setData and read by the click listeners when a click happens, so clicks always act on
     * the most recently bound event.
     */
    private Event event;

    private TextView channelNameView;
    private TextView eventNameView;
    private ImageView hdIconView;

    private View changeChannelGroup;
    private TextView changeChannelButton;
    private TextView channelNumView;

    /**
     * Shares posterClickListener with maskView, so tapping either one behaves the same.
     */
    protected ImageView posterView;

    protected View maskView;

    private ImageView channelLogoView;
    private TextView eventTimeView;

    private OnItemClickCallback itemClickCallback;

    public EPGEventItem(Context context) {
        super(context);
    }

    public EPGEventItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPGEventItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected View.OnClickListener posterClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any target other than CLICK_TARGET_EXTERNAL goes to the week schedule. Only the
            // external path notifies itemClickCallback, and it does so before the detail activity
            // starts.
            if (clickTarget == CLICK_TARGET_EXTERNAL) {
                if (itemClickCallback != null) {
                    itemClickCallback.onItemClick();
                }
                openEventDetail();
            } else {
                openChannelWeek();
            }
        }
    };

    /**
     * Passes the event's programme, name, poster, id, channel number and channel name as
     * string-keyed extras. FLAG_ACTIVITY_NEW_TASK lets the start work even when the view's context
     * is not an Activity.
     */
    private void openEventDetail() {
        Intent intent = new Intent(getContext(), EPGDetailActivityV53.class);
        intent.putExtra("PROGRAM_ID", event.program);
        intent.putExtra("PROGRAM_NAME", event.name);
        intent.putExtra("PROGRAM_POSTER", event.poster);
        intent.putExtra("EVENT_ID", event._id);
        intent.putExtra("CHANNEL_NUMBER", event.number);
        intent.putExtra("CHANNEL_NAME", event.channel);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    public final void openChannelWeek() {
        final EpgDataManager dataManager = (EpgDataManager)AppConfig.getEpgDataManager();
        Channel channel = null;
        // TextUtils.isEmpty treats null and "" alike, so the name lookup is used whenever the
        // number is null or empty. Otherwise the lookup is by number.
        if (TextUtils.isEmpty(event.number)) {
            channel = dataManager.findChannelByName(event.channel);
        } else {
            channel = dataManager.findChannelByNumber(event.number);
        }
        // No match means no navigation: the miss is only logged.
        if (channel == null) {
            LogUtil.log(TAG, "cannot find channel name " + event.channel);
            return;
        }
        EPGWeekActivity.start(getContext(), channel);
    }

    private View.OnClickListener changeChannelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no connected device the playback launcher opens instead. With a device but a
            // null event number nothing happens, and any failure from switchChannel is printed and
            // swallowed.
            if (!DeviceManager.getInstance().isConnected()) {
                PlaybackLauncher.launch(getContext());
            } else {
                if (event.number != null) {
                    try {
                        EpgDataManager.switchChannel(event.number);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Returns the group when the layout has one, otherwise the bare button. This is the same view
     * setData gives the change-channel listener, so clearing through this method removes the
     * listener that was actually set.
     */
    public View getButtonView() {
        if (changeChannelGroup != null) {
            return changeChannelGroup;
        } else {
            return changeChannelButton;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        channelNumView = (TextView) findViewById(R.id.channel_num);
        // The channel number is drawn in a font loaded from the app's assets on each inflation.
        Typeface typeFace = Typeface.createFromAsset(getResources().getAssets(), "fonts/clock17-Regular.ttf");
        channelNumView.setTypeface(typeFace);

        channelNameView = (TextView) findViewById(R.id.channel_name);
        eventNameView = (TextView) findViewById(R.id.event_name);

        // The layout may lack change_channel_group; the null checks below then fall back to
        // btn_change_channel.
        changeChannelGroup = findViewById(R.id.change_channel_group);
        changeChannelButton = (TextView) findViewById(R.id.btn_change_channel);

        posterView = (ImageView) findViewById(R.id.poster);

        eventTimeView = (TextView) findViewById(R.id.event_time);

        maskView = findViewById(R.id.image_mask);

        channelLogoView = (ImageView) findViewById(R.id.channel_logo);

        hdIconView = (ImageView) findViewById(R.id.hd_icon);

        if (isInEditMode()) {
            return;
        }
    }

    public void setClickTarget(int target) {
        clickTarget = target;
    }

    /**
     * Binding the same card to a new event overwrites every field. A null event takes the clearing
     * branch at the end.
     */
    public void setData(Event event) {
        this.event = event;
        if (this.event != null) {

            if (maskView != null) {
                maskView.setOnClickListener(posterClickListener);
            }

            if (posterView != null) {
                posterView.setOnClickListener(posterClickListener);
            }

            // When channel changing is off the button is hidden. Otherwise the listener goes on
            // the group if it exists, or else on the button itself.
            if (AppConfig.isChangeChannelEnabled()) {
                changeChannelButton.setVisibility(View.VISIBLE);
                if (changeChannelGroup != null) {
                    changeChannelGroup.setClickable(true);
                    changeChannelGroup.setOnClickListener(changeChannelClickListener);
                } else {
                    changeChannelButton.setClickable(true);
                    changeChannelButton.setOnClickListener(changeChannelClickListener);
                }
            } else {
                changeChannelButton.setVisibility(View.GONE);
            }

            LogUtil.debug();
            // Any exception stops the filling part-way and is only printed, so the views bound
            // before the failure keep their new values.
            try {
                // Built up below as number, then channel, then name, then time, with no
                // separators. For number "5", channel "Sports", name "News" and "19:00 - 19:30"
                // the result is "5SportsNews19:00 - 19:30".
                String contentDescription = "";

                // channel name view
                channelNameView.setText(this.event.channel);


                EpgDataManager dataManager = (EpgDataManager)AppConfig.getEpgDataManager();
                // The HD badge shows only when hdChannels maps this event's number to a non-null
                // value.
                String exists = dataManager.hdChannels.get(this.event.number);
                if(exists!=null) {
                    // show hd icon
                    hdIconView.setVisibility(View.VISIBLE);
                } else {
                    hdIconView.setVisibility(View.GONE);
                }

                // event name view
                if (eventNameView != null) {
                    if (TextUtils.isEmpty(this.event.name)) {
                        eventNameView.setVisibility(View.GONE);
                    } else {
                        eventNameView.setVisibility(View.VISIBLE);
                        eventNameView.setText(this.event.name);
                    }
                }

                // channel number view
                if (!TextUtils.isEmpty(DeviceManager.getInstance().deviceId)) {
                    channelNumView.setVisibility(View.VISIBLE);
                    if (this.event.number != null) {
                        channelNumView.setText(this.event.number);
                        channelNumView.setVisibility(View.VISIBLE);
                        contentDescription += this.event.number;
                    } else {
                        channelNumView.setVisibility(View.GONE);
                    }
                } else {
                    channelNumView.setVisibility(View.GONE);
                }

                // event detail
                setClickable(true);


                // event poster
                if (posterView != null) {
                    // The default poster drawable is shown until the event poster loads.
                    ImageLoadConfig.Request request = ImageLoader.with(getContext()).load(this.event.poster);
                    request.placeholderResId = R.drawable.pic_poster_defalt;
                    request.into(posterView);
                    // The poster is hidden from accessibility services; the spoken description is
                    // put on maskView instead.
                    posterView.setImportantForAccessibility(ImageView.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }

                if (channelLogoView != null) {
                    // The logo is looked up by channel name, not number. url stays null when no
                    // channel matches or its poster is empty, and that null is still handed to the
                    // loader.
                    Channel channel =
                            ((EpgDataManager)AppConfig.getEpgDataManager()).findChannelByName(this.event.channel);
                    String url = null;
                    if (channel != null) {
                        if (!TextUtils.isEmpty(channel.poster)) {
                            url = channel.poster;
                        }
                    }
                    ImageLoader.with(this.getContext())
                            .load(url)
                            .into(channelLogoView);
                }

                if (this.event.channel != null) {
                    contentDescription += this.event.channel;
                }
                if (this.event.name != null) {
                    contentDescription += this.event.name;
                }

                if (eventTimeView != null) {
                    // Times are shown only for events with a name. start and end are treated as
                    // seconds and multiplied by 1000L; the long operand keeps the millisecond
                    // product from overflowing int. HH:mm is formatted in the default time zone,
                    // so an event from 19:00 to 19:30 shows "19:00 - 19:30".
                    if (!TextUtils.isEmpty(event.name)) {
                        Date startDate = new Date(event.start * 1000L);
                        Date endDate = new Date(event.end * 1000L);
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                        String dateTime = sdf.format(startDate) + " - " + sdf.format(endDate);
                        eventTimeView.setText(dateTime);
                        eventTimeView.setVisibility(View.VISIBLE);
                        contentDescription += String.valueOf(eventTimeView.getText());
                    } else {
                        eventTimeView.setVisibility(View.GONE);
                    }
                }
                if (maskView != null) {
                    maskView.setContentDescription(contentDescription);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Clearing: both texts are emptied, the card stops being clickable, and the poster,
            // mask and change-channel listeners are removed, so a recycled card does not act on a
            // previous event.
            channelNameView.setText(null);
            eventNameView.setText(null);
            setClickable(false);
            if (maskView != null) {
                maskView.setOnClickListener(null);
            }
            if (posterView != null) {
                posterView.setOnClickListener(null);
            }
            if (getButtonView() != null) {
                getButtonView().setOnClickListener(null);
            }
        }
    }

    public static interface OnItemClickCallback {
        public void onItemClick();
    }

    /**
     * Invoked only for CLICK_TARGET_EXTERNAL taps, just before the event detail screen opens.
     */
    public void setExternalOnItemClickCallback(OnItemClickCallback callback) {
        this.itemClickCallback = callback;
    }
}
