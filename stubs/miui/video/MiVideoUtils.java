package miui.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for MIUI's video-app helper. The video app is asked with VIEW intents on a
 * "mivideo" URI: a live channel by its phone id, or a video by its id; nothing happens when no
 * installed app answers.
 */
public final class MiVideoUtils {
    private MiVideoUtils() {
    }

    private static Intent liveIntent(String channelId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("mivideo://live?channel=" + Uri.encode(channelId)));
    }

    /** Whether an installed app answers the live intent (asked through the running app). */
    public static boolean isSupportTVLiveIntent(String channelId) {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return liveIntent(channelId).resolveActivity(app.getPackageManager()) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static void play(Context context, String channelId) {
        start(context, liveIntent(channelId));
    }

    public static void playMiVideo(Context context, String videoId) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("mivideo://video?id=" + Uri.encode(videoId))));
    }

    private static void start(Context context, Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
