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
    public FirstRunInfo firstRunInfo = new FirstRunInfo();
    /**
     * Sections added to the starting sections on matching devices.
     */
    public List<UsageNavigation> tocOverrides = new ArrayList<>();
    public List<FeedInfo> services = new ArrayList<>();
    public boolean accountRequired;

    /**
     * Whether a new user must create an account before the first sections are built.
     */
    public boolean isAccountRequired() {
        return accountRequired;
    }
}
