/*
 * Binds the lightbox file: one Lightbox per type key, looked up by that key.
 */
package flipboard.model;

import java.util.Map;

/**
 * The app's hint lightboxes (assets' lightboxes.json), by the key of their type
 * (gui.hints.LightboxType.getKey()).
 */
public final class LightboxSet extends BaseModel {
    public Map<String, Lightbox> byType;
}
