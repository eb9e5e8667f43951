/*
 * Starts an Android activity to play a feed item's video and records the play as a tracking event.
 */
package flipboard.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import flipboard.io.TrackingEvent;
import flipboard.model.FeedItem;

/**
 * Plays videos.
 */
public final class VideoUtil {

    private VideoUtil() {
    }

    /**
     * Plays the video item (its sourceURL) in the device's video player, or opens it in the app
     * that shows its address when there is none, and reports a "video" event with the section it
     * was played from.
     */
    public static void play(Activity activity, FeedItem item, String sectionId) {
        // Without an address nothing starts and no event is sent.
        if (item.sourceUrl == null) {
            Log.main.warning("video %s has no address", item.id);
            return;
        }
        Uri uri = Uri.parse(item.sourceUrl);
        // The typed intent asks for a video player. When no app takes it, a plain view intent for
        // the same address lets, for example, a browser open it.
        Intent play = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*");
        if (play.resolveActivity(activity.getPackageManager()) == null) {
            play = new Intent(Intent.ACTION_VIEW, uri);
        }
        // Starting can still fail, so the event is sent only once an app has taken the intent.
        try {
            activity.startActivity(play);
        } catch (ActivityNotFoundException e) {
            Log.main.warning("no app plays %s", item.sourceUrl);
            return;
        }
        TrackingEvent event = new TrackingEvent("video");
        event.set("action", "play");
        event.set("itemIdentifier", item.id);
        event.set("sectionIdentifier", sectionId);
        event.setServiceName(item.service);
        event.send();
    }
}
