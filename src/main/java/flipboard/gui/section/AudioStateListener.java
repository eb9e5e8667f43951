/*
 * Observes audio events and reduces each one to a single playback state. It pushes that state,
 * together with the audio service's current item, to every page view in the section's pager.
 * Player-state changes map PREPARED to buffering and STARTED to playing; a song change means
 * buffering; errors and an unreachable service mean not playing. Audio becoming active or inactive
 * also switches the activity's volume keys between the music stream and the default stream, and
 * posts a scrubber refresh to the main thread.
 */
package flipboard.gui.section;

import android.content.Context;
import android.media.AudioManager;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.Dialogs;
import flipboard.gui.flip.PageHolder;
import flipboard.io.NetworkManager;
import flipboard.service.audio.AudioEvent;
import flipboard.service.audio.AudioState;
import flipboard.service.audio.PlayerState;
import flipboard.util.Observer;

final class AudioStateListener implements Observer {
    final SectionFragment section;

    AudioStateListener(SectionFragment sectionFragment) {
        this.section = sectionFragment;
    }

    @Override
    public final void onEvent(Object sender, Object event, Object data) {
        AudioEvent audioEvent = (AudioEvent) event;
        Context activity = this.section.getActivity();
        // Stays the result for AUDIO_BECAME_INACTIVE and for events not listed below.
        // AUDIO_BECAME_ACTIVE keeps it unless the service is active and still preparing.
        AudioState playbackState = AudioState.NOT_PLAYING;
        switch (audioEvent) {
            case PLAYERSTATE_CHANGED:
                switch ((PlayerState) data) {
                    case PREPARED:
                        playbackState = AudioState.BUFFERING;
                        break;
                    case STARTED:
                        playbackState = AudioState.PLAYING;
                        break;
                    default:
                        playbackState = AudioState.NOT_PLAYING;
                        break;
                }
                break;
            case SONG_CHANGED:
                playbackState = AudioState.BUFFERING;
                break;
            case PLAYER_ERROR:
                // The message is shown only on a FlipboardActivity that is still active. Offline
                // and online failures get different texts, and both end as not playing.
                if (activity instanceof FlipboardActivity) {
                    FlipboardActivity flipboardActivity = (FlipboardActivity) activity;
                    if (flipboardActivity.isActive()) {
                        if (!NetworkManager.instance.isOnline()) {
                            Dialogs.showMessage(flipboardActivity, activity.getString(R.string.audioOfflineError));
                        } else {
                            Dialogs.showMessage(flipboardActivity, activity.getString(R.string.audioPlaybackError));
                        }
                    }
                }
                playbackState = AudioState.NOT_PLAYING;
                break;
            case MEDIAPLAYERSERVICE_UNREACHABLE:
                playbackState = AudioState.NOT_PLAYING;
                break;
            case AUDIO_BECAME_ACTIVE:
                ((FlipboardActivity) activity).setVolumeControlStream(AudioManager.STREAM_MUSIC);
                if (this.section.audioService.isActive() && this.section.audioService.isPreparing()) {
                    playbackState = AudioState.BUFFERING;
                }
                this.section.appState.postOnMainThread(new AudioActiveTask(this));
                break;
            case AUDIO_BECAME_INACTIVE:
                ((FlipboardActivity) activity).setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                this.section.appState.postOnMainThread(new AudioInactiveTask(this));
                break;
        }
        // Skipped when there is no pager. Otherwise every pager page is taken to hold a
        // SectionLayout.
        if (this.section.pagerView != null) {
            for (PageHolder pageItem : this.section.pagerView.getPageHolders()) {
                ((SectionLayout) pageItem.getView()).updateAudioState(playbackState, this.section.audioService.getCurrentItem());
            }
        }
    }
}
