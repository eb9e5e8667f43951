/*
 * Names each lightbox series and the key that selects its entry in lightboxes.json.
 */
package flipboard.gui.hints;

/**
 * The hint lightbox series the app has (HintLightboxFragment.setLightboxType); each is found in
 * the assets' lightboxes.json by its key.
 */
public enum LightboxType {
    /** How the app works, ending with a page that offers to connect accounts. */
    WELCOME("welcome"),
    /** What magazines are, ending with creating one. */
    MAGAZINES("magazines");

    /**
     * getKey returns this value as the lookup key, so it must match the entry's key in
     * lightboxes.json exactly.
     */
    private final String key;

    LightboxType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
