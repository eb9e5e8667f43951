package flipboard.service.audio;

/**
 * Events of the AudioPlayer to its observers.
 */
public enum AudioEvent {
    /**
     * The player's state changed (data: the new PlayerState).
     */
    PLAYERSTATE_CHANGED,
    /**
     * Another item is being played (data: the FeedItem).
     */
    SONG_CHANGED,
    /**
     * The item could not be played (data: the MediaPlayer error code).
     */
    PLAYER_ERROR,
    /**
     * The system's media server went away while playing.
     */
    MEDIAPLAYERSERVICE_UNREACHABLE,
    /**
     * The player took up an item to play.
     */
    AUDIO_BECAME_ACTIVE,
    /**
     * The player has no item any more.
     */
    AUDIO_BECAME_INACTIVE
}
