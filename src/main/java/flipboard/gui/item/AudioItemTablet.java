/*
 * Binds an audio feed item to a title and a single play/stop button. bind resets the button to the
 * not-playing state. setAudioState, called on each player change, decides whether the change
 * concerns this item and sets the button text. onClick reads the resulting state field to either
 * play this item or stop the shared player.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section2;
import flipboard.service.audio.AudioPlayer;
import flipboard.service.audio.AudioState;

/**
 * An audio item on a tablet page: its title and a button that plays its audio, or stops it while
 * it loads or plays. The page passes every change of the player on (setAudioState).
 */
public class AudioItemTablet extends LinearLayout implements FeedItemHolder, View.OnClickListener {
    TextView titleView;
    Button playButton;
    FeedItem item;
    /**
     * Mirrors only this item's playback, and is the value onClick acts on.
     */
    AudioState state = AudioState.NOT_PLAYING;

    public AudioItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.audio_title);
        playButton = (Button) findViewById(R.id.audio_play_button);
        playButton.setOnClickListener(this);
    }

    @Override
    public void bind(Section2 section, FeedItem item) {
        this.item = item;
        titleView.setText(item.getTitle());
        setAudioState(AudioState.NOT_PLAYING, null);
    }

    @Override
    public FeedItem getFeedItem() {
        return item;
    }

    /**
     * The player is in state with currentItem; this item shows that state if it is the one,
     * otherwise that it is not playing.
     */
    public void setAudioState(AudioState state, FeedItem currentItem) {
        // This item is the player's item if it is the same object or, when this item has an id,
        // the ids are equal. If either item is null it never matches, so a null currentItem resets
        // the button to play.
        boolean isThisItem = item != null && currentItem != null
                && (currentItem == item || item.id != null && item.id.equals(currentItem.id));
        this.state = isThisItem ? state : AudioState.NOT_PLAYING;
        switch (this.state) {
            case BUFFERING:
                playButton.setText(R.string.audio_buffering);
                break;
            case PLAYING:
                playButton.setText(R.string.audio_stop);
                break;
            default:
                playButton.setText(R.string.audio_play);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        AudioPlayer player = FlipboardManager.instance.getAudioPlayer();
        // Any state other than NOT_PLAYING, including BUFFERING, stops the player, so a tap while
        // the audio loads cancels it.
        if (state == AudioState.NOT_PLAYING) {
            player.play(item);
        } else {
            player.stop();
        }
    }
}
