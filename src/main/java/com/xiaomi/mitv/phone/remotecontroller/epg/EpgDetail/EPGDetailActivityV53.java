/*
 * Shows the detail page for one programme named by intent extras and keeps it in step with later
 * data. onCreate resolves the channel, builds a placeholder Program from the extras and shows it
 * at once, then asks the EPG manager for the full programme. The reply reaches loadProgram again
 * through a weakly held listener. loadProgram picks the event to show by event id or by matching
 * start time, binds the channel, collects channel keys and rebuilds the pull layout, so it may run
 * several times per page. If the channel list has not loaded yet, a channel listener is
 * registered, and onDestroy removes it. The action button toggles the favourite, and media info
 * for the title arrives through a signed request.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.epg.model.Program;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgBookingManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDataManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.FavoriteManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.EPGEvent;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.FavoriteProgram;
import com.xiaomi.mitv.phone.remotecontroller.milink.DeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.statistics.ProgramViewEvent;
import com.xiaomi.mitv.phone.remotecontroller.statistics.event.ProgramDetailGotoStb;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.PlaybackLauncher;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.VolleyHelper;
import com.xiaomi.mitv.socialtv.common.utils.DeviceUuidFactory;
import com.xiaomi.mitv.tv.RequestSigner;
import com.xiaomi.mitv.tv.model.MediaInfo;
import com.xiaomi.mitv.tv.model.MediaInfoResponse;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

import valdezo.valdezo.R;

public class EPGDetailActivityV53 extends BaseActivity {

    /**
     * Extra keys read by onCreate; the booking alarm receiver fills its notification intents under
     * the same strings.
     */
    public static final String EXTRA_PROGRAM_ID = "PROGRAM_ID";
    public static final String EXTRA_CHANNEL_NUMBER = "CHANNEL_NUMBER";
    public static final String EXTRA_CHANNEL_NAME = "CHANNEL_NAME";
    public static final String EXTRA_PROGRAM_POSTER = "PROGRAM_POSTER";
    public static final String EXTRA_PROGRAM_NAME = "PROGRAM_NAME";
    public static final String EXTRA_EVENT_ID = "EVENT_ID";
    public static final String EXTRA_EPISODE_POSITION = "EPISODE_POSITION";
    public static final String EXTRA_START_TIME = "START_TIME";
    public static final String EXTRA_PARENT_ACTIVITY = "PARENT_ACTIVITY";
    private static final String TAG = EPGDetailActivityV53.class.getCanonicalName();

    /**
     * Entries of the form channel number, underscore, event channel name, one for each guide
     * channel that matches one of the programme's events; filled by loadProgram.
     */
    private HashSet<String> channelKeys = new HashSet<String>();

    /**
     * Event id as text. "0" means none was given; loadProgram then looks for the event whose start
     * equals startTime and writes that event's id here.
     */
    public String eventId;
    private long startTime;
    private boolean matchByStartTime;

    public Program program;
    private EPGEvent event;
    public Channel channel;

    private View goToStbButton;

    private EpgDetailPullLayout pullLayout;

    public EpgDataManager epgManager;
    private EpgDataManager.ChannelUpdateListener epgListener;

    public List<MediaInfo> mediaInfos;

    /**
     * Static, reassigned on each onCreate to the booking manager singleton.
     */
    public static EpgBookingManager epgInstance;


    View.OnClickListener actionClickListener = v -> toggleFavorite();

    /**
     * Holds the activity only weakly, so a pending programme request does not keep a closed page
     * in memory.
     */
    private EpgManager.OnDataUpdated dataUpdateListener = new ProgramUpdateListener(this);

    @Override
    protected boolean isTransparentActionBar() {
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Everything below needs a programme id, so without one the page closes at once.
        if(intent == null || intent.getStringExtra(EXTRA_PROGRAM_ID) == null){
            finish();
            return;
        }

        epgManager = (EpgDataManager) AppConfig.getEpgDataManager();
        epgInstance = EpgBookingManager.getInstance();

        // Views must exist before loadProgram, which ends by rebuilding pullLayout.
        initViews();

        String chName = intent.getStringExtra(EXTRA_CHANNEL_NAME);
        String chNum = intent.getStringExtra(EXTRA_CHANNEL_NUMBER);

        // A channel number wins over a name; with both empty the channel stays null until a
        // programme event supplies one.
        if (!TextUtils.isEmpty(chNum))
            channel = epgManager.getChannelByNumber(chNum);
        else if (!TextUtils.isEmpty(chName))
            channel = epgManager.getChannelByName(chName);
        if (channel == null) {
            // A listener is registered only while the channel list is still unloaded; a loaded
            // list with no match leaves channel null here.
            if (!epgManager.loaded) {
                epgListener = new EpgDetailChannelListener(this);
                epgManager.listeners.add(epgListener);
            }
        }

        try {
            // A missing EVENT_ID reads as 0, which gives "0" and start-time matching; start()
            // never sends one.
            eventId = Integer.toString(intent.getIntExtra(EXTRA_EVENT_ID, 0));
        } catch (Exception e) {
            eventId = "0";
        }
        startTime = intent.getLongExtra(EXTRA_START_TIME, 0L);
        matchByStartTime = eventId.equalsIgnoreCase("0");

        Program p = new Program();
        p._id = intent.getStringExtra(EXTRA_PROGRAM_ID);
        p.poster = intent.getStringExtra(EXTRA_PROGRAM_POSTER);
        p.title = intent.getStringExtra(EXTRA_PROGRAM_NAME);

        // The placeholder is shown straight away; the full programme replaces it when the reply to
        // loadProgramById arrives.
        loadProgram(p);

        loadProgramById(p._id);

        ProgramViewEvent se = new ProgramViewEvent();
        se.programId = this.program._id;
        EventTracker.track(se);

    }

    private void initViews(){
        setContentView(R.layout.activity_epg_detail_v53);

        enableTranslucentStatus();
        disableActionDivider();

        pullLayout = (EpgDetailPullLayout)findViewById(R.id.main_content);
        pullLayout.setZoomEnabled(false);
        pullLayout.setActivity(this);

        goToStbButton = findViewById(R.id.go_to_stb_btn);
        if (goToStbButton != null){
            // With the setting off, the button is hidden and gets no click handler.
            if (AppConfig.isStbButtonVisible()) {
                goToStbButton.setVisibility(View.VISIBLE);
                goToStbButton.setOnClickListener(v -> gotoStb());
            }else{
                goToStbButton.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Opens the page for a guide event. No EVENT_ID is sent, so the page finds the event by its
     * start time, and event.program serves as the programme id.
     */
    public static void start(Context context, Event event){
        Intent intent = new Intent(context, EPGDetailActivityV53.class);
        intent.putExtra("PROGRAM_ID", event.program);
        intent.putExtra("PROGRAM_NAME", event.name);
        intent.putExtra("PROGRAM_POSTER", event.poster);
        intent.putExtra("CHANNEL_NAME", event.channel);
        intent.putExtra("CHANNEL_NUMBER", event.number);
        intent.putExtra(EXTRA_START_TIME, event.start);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    private void loadProgram(Program p) {
        program = p;
        // Media info is requested by title, so an untitled programme skips it; each call with a
        // title, reloads included, sends a new request.
        if (program != null && !TextUtils.isEmpty(program.title)) {
            fetchMediaInfo();
        }
        setTitle(program.title);
        // The action button mirrors the stored favourite state for this programme id.
        if (FavoriteManager.getInstance().isFavorite(program._id))
            setAction(R.string.fav_cancel, R.drawable.ic_epgdetail_collect_pressed, actionClickListener);
        else
            setAction(R.string.fav, R.drawable.ic_epgdetail_collect_normal, actionClickListener);

        // Falls back to the first event's channel name when the intent gave no usable channel, for
        // example an alarm without channel extras.
        if ((channel == null || TextUtils.isEmpty(channel.name)) && program.events != null && program.events.length > 0) {
            Event evento = program.events[0];
            channel = epgManager.getChannelByName(evento.channel);
        }

        int eventPosition = 0;
        // with a known event id the first event is used; without one the event is matched by start time
        boolean found = true;

        if(program.events != null && program.events.length > 0) {
            // Example: with eventId "0", startTime 1000 and event starts [900, 1000], position 1
            // is chosen and eventId becomes that event's _id. With no match, position 0 is kept
            // and its start time is overwritten with startTime below, when one was sent.
            if(matchByStartTime){
                found = false;
                for(int i = 0; i < program.events.length; i++){
                    if(program.events[i].start == startTime){
                        found = true;
                        eventPosition = i;
                        break;
                    }
                }

                if(found){
                    eventId = Integer.toString(program.events[eventPosition]._id);
                }
            }

            // The chosen event inside program.events itself gets the channel number before it is
            // copied into the EPGEvent.
            if (channel != null) {
                program.events[eventPosition].number = channel.number;
            }
            event = new EPGEvent(program.events[eventPosition]);
            event.poster = program.poster;
            event.program = program._id;
            // A non-empty event name replaces the programme title in the header; an empty one is
            // filled from the title.
            if (TextUtils.isEmpty(event.name)) {
                event.name = program.title;
            } else {
                setTitle(event.name);
            }
            if(!found && startTime > 0){
                event.startTime = startTime;
            }
        }



        List<Channel> channels = epgManager.getChannels();
        if (program.events != null && program.events.length > 0 && channels != null) {
            // Keys are cleared only when both events and the channel list exist; otherwise the
            // keys from the previous load remain.
            channelKeys.clear();
            for (int i=0; i<program.events.length; ++i) {
                String ch = program.events[i].channel;
                for (int j=0; j<channels.size(); ++j) {
                    // Example: event channel "news" and guide channel number "5" named "NEWS" give
                    // the key "5_news", because the name part comes from the event. Duplicate
                    // matches collapse in the set.
                    if (ch.equalsIgnoreCase(channels.get(j).name)) {
                        channelKeys.add(channels.get(j).number + "_" + ch);
                    }
                }
            }
        }

        // Rebuilt on every load, so the layout shows the newest program, event and channel.
        pullLayout.initLayout();
    }

    private void loadProgramById(String programId) {
        LogUtil.d(TAG, "programId: " + programId);
        if (programId != null && !programId.isEmpty()) {
            // Sends whatever eventId holds at this point; a null or empty programme id sends no
            // request.
            epgManager.getProgramByEventIdAsync(programId, eventId, 1, 20, dataUpdateListener);
        }
    }

    private static final class ProgramUpdateListener implements EpgManager.OnDataUpdated {
        private final WeakReference<EPGDetailActivityV53> activityRef;
        public ProgramUpdateListener(EPGDetailActivityV53 activity) {
            activityRef = new WeakReference<EPGDetailActivityV53>(activity);
        }

        @Override
        public void onDataUpdated(Object data) {
            // A collected activity or a null reply is dropped; any other reply must be a Program.
            EPGDetailActivityV53 activity = activityRef.get();
            if (activity != null && data != null) {
                Program p = (Program) data;
                activity.loadProgram(p);
            }
        }
    }

    /**
     * Once the channel list has loaded, takes the intent's channel (number first, then name) and
     * shows the programme again.
     */
    private static final class EpgDetailChannelListener implements EpgDataManager.ChannelUpdateListener {
        /**
         * Held strongly, so the manager's listener list keeps the activity alive until onDestroy
         * removes this listener.
         */
        private final EPGDetailActivityV53 activity;

        EpgDetailChannelListener(EPGDetailActivityV53 activity) {
            this.activity = activity;
        }

        @Override
        public void onChannelsUpdated() {
            Intent intent = activity.getIntent();
            String chNum = intent.getStringExtra(EXTRA_CHANNEL_NUMBER);
            // Unlike onCreate, an empty number always falls through to a name lookup, which may
            // yield null.
            activity.channel = !TextUtils.isEmpty(chNum) ? activity.epgManager.getChannelByNumber(chNum)
                    : activity.epgManager.getChannelByName(intent.getStringExtra(EXTRA_CHANNEL_NAME));
            // Re-shows only a program that is already set; the channel found here feeds the
            // event's number and the channel keys.
            activity.reloadProgram();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // epgListener is set only after onCreate passed the id check, so epgManager exists
        // whenever this removal runs.
        if (epgListener != null)
            epgManager.listeners.remove(epgListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // stb

    private void gotoStb() {

        // When not connected, the connect screen opens; when connected without a device MAC,
        // device selection opens.
        if (!DeviceRegistry.Connection.getInstance().isConnected()) {
            PlaybackLauncher.launchConnect(EPGDetailActivityV53.this);
        } else {
            if (TextUtils.isEmpty(DeviceRegistry.Connection.getInstance().mac))
                PlaybackLauncher.launchDeviceSelect(EPGDetailActivityV53.this);
        }


        // Runs on every path after the launch, clearing the registry's device entry.
        DeviceRegistry.Connection.getInstance().setDevice(null, -1, false);

        EventTracker.track(new ProgramDetailGotoStb("Program Detail Page goto STB"));
    }

    private void reloadProgram() {
        if (program != null) {
            loadProgram(program);
        }
    }

    /**
     * A null list keeps the previous media info.
     */
    private void setMediaInfos(List<MediaInfo> mediaInfo) {
        if(mediaInfo != null){
            mediaInfos = mediaInfo;
        }
    }

    // favorite

    private void toggleFavorite() {

        if (FavoriteManager.getInstance().isFavorite(program._id)) {
            FavoriteManager favoriteManager = FavoriteManager.getInstance();
            String programId = program._id;
            // When no favourites are loaded, nothing is removed or saved, but the button still
            // switches back.
            if (favoriteManager.favorites != null) {
                favoriteManager.favorites.remove(programId);
                EventTracker.getInstance().trackFavorite(false, "");
                favoriteManager.save();
            }
            setAction(R.string.fav, R.drawable.ic_epgdetail_collect_normal, actionClickListener);

        } else {
            FavoriteManager favoriteManager = FavoriteManager.getInstance();
            Program favoriteProgram = program;
            // Stored favourites are loaded before adding, and an empty container is created when
            // none exists.
            favoriteManager.load();
            if (favoriteManager.favorites == null) {
                favoriteManager.favorites = new FavoriteProgram();
            }
            // An existing item for this id is reused and its fields refreshed from the current
            // program.
            FavoriteProgram.Item item = favoriteManager.favorites.get(favoriteProgram._id);
            if (item == null) {
                item = new FavoriteProgram.Item();
            }
            item._id = favoriteProgram._id;
            item.title = favoriteProgram.title;
            item.poster = favoriteProgram.poster;
            item.year = favoriteProgram.year;
            item.genre = favoriteProgram.genre;
            favoriteManager.favorites.record(item);
            EventTracker.getInstance().trackFavorite(true, favoriteProgram.title);
            favoriteManager.save();
            setAction(R.string.fav_cancel, R.drawable.ic_epgdetail_collect_pressed, actionClickListener);
        }
    }

    // handy method

    private void connectAndGotoStb() {
        if (!DeviceRegistry.Connection.getInstance().isConnected()) {
            PlaybackLauncher.launchConnect(EPGDetailActivityV53.this);
        } else {
            if (TextUtils.isEmpty(DeviceRegistry.Connection.getInstance().mac))
                PlaybackLauncher.launchDeviceSelect(EPGDetailActivityV53.this);
        }



        DeviceRegistry.Connection.getInstance().setDevice(null, -1, false);

        EventTracker.track(new ProgramDetailGotoStb("Program Detail Page goto STB"));
    }


    private void fetchMediaInfo() {

        if (program != null && !TextUtils.isEmpty(program.title)){
            ParcelDeviceData currentDevice = DeviceManager.getInstance().getCurrentDevice();
            String endPoint = "";
            // This local shadows the channel field and holds the programme title, which is sent as
            // medianame.
            String channel = program.title;

            VolleyHelper.ResponseCallback callback = new MediaInfoCallbackHolder(EPGDetailActivityV53.this).callback;

            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("/tv/live/media?");
            // Uri.encode escapes the title, so spaces or '&' in it cannot split the query.
            urlBuilder.append("medianame").append("=").append(Uri.encode((channel))).append("&");
            urlBuilder.append("deviceid").append("=").append(new DeviceUuidFactory(getApplicationContext()).getUuid()).append("&");
            urlBuilder.append("ptf").append("=").append("301").append("&");
            urlBuilder.append("codever").append("=").append("1");

            // The signature covers only the path and the four parameters built so far. opaque and
            // the endpoint are added afterwards, so a parameter placed before this line changes
            // the signature, and one added after it is outside the signature.
            String sign = RequestSigner.sign(urlBuilder.toString());

            urlBuilder.append("&");
            urlBuilder.append("opaque").append("=").append(sign);


            // A device whose sourceType is 0 uses catalog a. Any other value, or no current device, uses
            // catalog b. Both addresses are settings; by default the guide server answers.
            if ( currentDevice != null) {
                if (currentDevice.sourceType == 0){
                    endPoint = catalogUrl("catalog_a_url");
                }else{
                    endPoint = catalogUrl("catalog_b_url");
                }
            }else{
                endPoint = catalogUrl("catalog_b_url");
            }

            // The endpoint is prefixed last, so the signed string never includes the host.
            urlBuilder.insert(0, endPoint);

            String url = urlBuilder.toString();

            // The reply reaches the activity only through the weakly held callback.
            VolleyHelper.get(url, MediaInfoResponse.class, callback);
        }
    }

    private String catalogUrl(String key) {
        // Reads the private "app_config" preferences; a missing key falls back to the EPG
        // manager's server URL.
        return getSharedPreferences("app_config", MODE_PRIVATE).getString(key, epgManager.getServerUrl());
    }

    private static final class MediaInfoCallbackHolder {
        WeakReference<EPGDetailActivityV53> activityRef;
        VolleyHelper.ResponseCallback callback;

        MediaInfoCallbackHolder(EPGDetailActivityV53 activity) {
            // A null activity leaves activityRef null, and onSuccess then changes nothing.
            if (activity != null) {
                activityRef = new WeakReference<EPGDetailActivityV53>(activity);
            }
            callback = new VolleyHelper.ResponseCallback() {
                @Override
                public final void onFailure() {}

                @Override
                public final <T> void onSuccess(T result) {
                    if (result != null && result instanceof MediaInfoResponse) {
                        MediaInfoResponse response = (MediaInfoResponse) result;
                        // Only a successful response for a live activity that is not finishing is
                        // applied.
                        if (response.isSuccess() && activityRef != null && activityRef.get() != null
                                && !activityRef.get().isFinishing()) {
                            activityRef.get().setMediaInfos(response.data);
                        }
                    }
                }
            };
        }
    }


}
