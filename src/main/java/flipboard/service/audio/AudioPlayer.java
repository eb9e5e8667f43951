/*
 * Holds at most one MediaPlayer: play frees the previous one, then creates and loads a new one
 * with this object as its listener. Every way an item ends (stop, completion, error or failed
 * setup) goes through finish. state keeps the last PlayerState, while currentItem alone decides
 * isActive. toldActive keeps the active and inactive events paired across songs.
 */
package flipboard.service.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import flipboard.model.FeedItem;
import flipboard.util.Log;
import flipboard.util.Observable;

import java.io.IOException;

/**
 * Plays the audio of feed items (their sourceURL), one at a time, with Android's MediaPlayer, and
 * tells its observers each step (AudioEvent). The MediaPlayer reports to the thread that called
 * play, so play and stop are called on the main thread, and the events come there. The app's one
 * player is FlipboardManager.getAudioPlayer(); instance is null until that made it.
 */
public final class AudioPlayer extends Observable<AudioPlayer, AudioEvent, Object>
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static AudioPlayer instance;
    public static final Log log = Log.getLog("audio");

    /**
     * Null before the first play and after every finish.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Keeps STOPPED, COMPLETED or ERROR after an item ends and is not reset to IDLE. Use isActive
     * to know whether an item is loaded.
     */
    private PlayerState state = PlayerState.IDLE;
    /**
     * Non-null from play until finish, and the only thing isActive checks.
     */
    private FeedItem currentItem;
    /**
     * AUDIO_BECAME_ACTIVE was told and AUDIO_BECAME_INACTIVE not yet.
     */
    private boolean toldActive;

    /**
     * Plays the item's audio, in place of any item playing. The audio loads (SONG_CHANGED); once
     * loaded it starts (PREPARED), the player becoming active (AUDIO_BECAME_ACTIVE) if it wasn't,
     * and plays (STARTED).
     */
    public void play(FeedItem item) {
        // Only the old MediaPlayer is freed; finish is not called. Switching straight to a new
        // item therefore tells no AUDIO_BECAME_INACTIVE, and with toldActive still true, no second
        // AUDIO_BECAME_ACTIVE.
        release();
        currentItem = item;
        state = PlayerState.PREPARING;
        // Sent before the MediaPlayer exists, so observers already see isPreparing() true and the
        // new item as the current one.
        notifyObservers(AudioEvent.SONG_CHANGED, item);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(item.sourceUrl);
            // prepareAsync returns at once. onPrepared or onError follows later, on the thread
            // that called play.
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            log.warning("cannot play %s: %s", item.sourceUrl, e);
            state = PlayerState.ERROR;
            finish(AudioEvent.PLAYER_ERROR, MediaPlayer.MEDIA_ERROR_UNKNOWN);
        }
    }

    /**
     * Stops playing or loading; the player becomes inactive.
     */
    public void stop() {
        // Does nothing when no item is loaded, so a second stop tells nothing. Stopping while
        // loading frees the MediaPlayer before onPrepared can come.
        if (isActive()) {
            state = PlayerState.STOPPED;
            finish(AudioEvent.PLAYERSTATE_CHANGED, PlayerState.STOPPED);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // PREPARED lasts only through its own notification; isBuffering is true then.
        state = PlayerState.PREPARED;
        notifyObservers(AudioEvent.PLAYERSTATE_CHANGED, PlayerState.PREPARED);
        mp.start();
        // Set before AUDIO_BECAME_ACTIVE is told, so those observers already see isPlaying() true.
        state = PlayerState.STARTED;
        if (!toldActive) {
            toldActive = true;
            notifyObservers(AudioEvent.AUDIO_BECAME_ACTIVE, null);
        }
        notifyObservers(AudioEvent.PLAYERSTATE_CHANGED, PlayerState.STARTED);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        state = PlayerState.COMPLETED;
        finish(AudioEvent.PLAYERSTATE_CHANGED, PlayerState.COMPLETED);
    }

    /**
     * A dead media server is told as MEDIAPLAYERSERVICE_UNREACHABLE, any other error as
     * PLAYER_ERROR with the error code; either way the player stops.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        log.warning("playback error %d/%d for %s", what, extra, currentItem != null ? currentItem.sourceUrl : null);
        state = PlayerState.ERROR;
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            finish(AudioEvent.MEDIAPLAYERSERVICE_UNREACHABLE, null);
        } else {
            finish(AudioEvent.PLAYER_ERROR, what);
        }
        // Returning true tells MediaPlayer the error was handled, so onCompletion is not called as
        // well, and finish runs once.
        return true;
    }

    /**
     * True while an item is loading or playing.
     */
    public boolean isActive() {
        return currentItem != null;
    }

    public boolean isPlaying() {
        return state == PlayerState.STARTED;
    }

    public boolean isPreparing() {
        return state == PlayerState.PREPARING;
    }

    /**
     * True while the item's audio loads, before it plays.
     */
    public boolean isBuffering() {
        // Example: true right after play (PREPARING) and during the PREPARED notification, then
        // false once onPrepared moves to STARTED.
        return state == PlayerState.PREPARING || state == PlayerState.PREPARED;
    }

    /**
     * The item loading or playing, or null.
     */
    public FeedItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Ends the item: drops the MediaPlayer, tells the event, and then that the player is inactive
     * if it had become active.
     */
    private void finish(AudioEvent event, Object data) {
        // The MediaPlayer is freed and currentItem cleared before observers hear the event, so
        // isActive() is already false for them.
        release();
        currentItem = null;
        notifyObservers(event, data);
        // An item that failed before ever starting, while the player was inactive, ends without an
        // inactive event, because none was told active.
        if (toldActive) {
            toldActive = false;
            notifyObservers(AudioEvent.AUDIO_BECAME_INACTIVE, null);
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
