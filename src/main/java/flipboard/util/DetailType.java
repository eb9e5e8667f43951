/*
 * The kinds of detail view an item can open into, from web page to audio.
 */
package flipboard.util;

/**
 * How an item's detail screen shows it (see ContentUtil.getDetailType); NONE when it has none.
 */
public enum DetailType {
    NONE,
    WEB,
    IMAGE,
    ALBUM,
    VIDEO,
    AUDIO
}
