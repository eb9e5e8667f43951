/*
 * Holds the settings from the server, with defaults in the field initializers. The lists therefore
 * start empty rather than null, and maxItemsToSave starts at 100 unless the data overrides it.
 */
package flipboard.service;

import flipboard.model.FeedInfo;
import flipboard.model.UsageNavigation;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings from the server's "config.json"; fields missing there keep the defaults here.
 */
public final class Config {
    /**
     * How many items of a section are stored.
     */
    public int maxItemsToSave = 100;
    public String nytimesKindleUrl;
    /**
     * Starts as a fresh FirstRunInfo, not null.
     */
    public FirstRunInfo firstRunInfo = new FirstRunInfo();
    /**
     * Sections added to the starting sections on matching devices.
     */
    public List<UsageNavigation> tocOverrides = new ArrayList<>();
    /**
     * Starts empty, so code looping over the services works before any config is read.
     */
    public List<FeedInfo> services = new ArrayList<>();
    /**
     * Defaults to false; read through isAccountRequired.
     */
    public boolean accountRequired;

    /**
     * Whether a new user must create an account before the first sections are built.
     */
    public boolean isAccountRequired() {
        // A plain getter with no logic of its own; the public field can also be set directly.
        return accountRequired;
    }
    /**
     * Seconds to wait on the cover stories' last page before loading more; 0 for the default
     * (half a second).
     */
    public float loadMoreDelay;
    /**
     * Whether the cover stories' cover page is also shown as an interstitial.
     */
    public boolean showInterstitial;

    /**
     * Whether web views tell pages the app's version in their user agent.
     */
    public boolean userAgentVersion;
    /**
     * Whether web views send a Referer header, made from refererFormat with the encoded page
     * address in place of its "%@".
     */
    public boolean sendReferer;
    /**
     * Only used together with sendReferer; its "%@" is replaced by the encoded page address.
     */
    public String refererFormat;
    /**
     * Whether the notifications list is one plain list, without headers and the shared items.
     */
    public boolean compactNotifications;
}
