/*
 * Lists the three states an audio item can display: idle, buffering or playing.
 */
package flipboard.service.audio;

/**
 * What an audio item shows of the player: nothing, loading, or playing.
 */
public enum AudioState {
    NOT_PLAYING,
    BUFFERING,
    PLAYING
}
