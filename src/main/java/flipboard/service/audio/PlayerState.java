/*
 * Names the media player's lifecycle stages, including its stopped and error ends.
 */
package flipboard.service.audio;

/**
 * The state of the AudioPlayer's MediaPlayer.
 */
public enum PlayerState {
    IDLE,
    PREPARING,
    PREPARED,
    STARTED,
    COMPLETED,
    STOPPED,
    ERROR
}
