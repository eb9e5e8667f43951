/*
 * Holds one field, the video's url, which is null unless set.
 */
package flipboard.model;

/**
 * A video item's video.
 */
public final class VideoInfo extends BaseModel {
    public String url;
}
