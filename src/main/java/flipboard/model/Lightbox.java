/*
 * Binds one hint series from JSON; tablet and phone each hold an ordered list of LightboxPage.
 */
package flipboard.model;

import java.util.List;

/**
 * One hint lightbox series, with its pages for tablets and for phones.
 */
public final class Lightbox extends BaseModel {
    public Pages tablet;
    public Pages phone;

    /**
     * A series' pages on one kind of device, in order.
     */
    public static final class Pages extends BaseModel {
        public List<LightboxPage> pages;
    }
}
