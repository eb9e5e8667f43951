/*
 * Wraps a server UsageSection as an account. It reads identity straight from that section and adds
 * a primary-or-magazine flag and a Profile for each account. getKey joins the service and user id
 * into the key under which the account is stored and listed, and toString returns the same key.
 * The subscription and full-access checks always answer false.
 */
package flipboard.service;

import flipboard.model.UsageSection;
import flipboard.model.UsageSectionItem;

import java.util.List;

/**
 * One of the user's accounts with a service, as the server lists it. Magazine accounts are the
 * accounts of magazines the user contributes to; the others are primary.
 */
public final class Account {
    /**
     * Every getter reads this object directly, so later changes to it show through the account.
     */
    final UsageSection info;
    /**
     * False when the one-argument constructor is used.
     */
    final boolean magazineAccount;
    /**
     * Created once per Account and never replaced; premium starts false, and nothing in this class
     * sets it.
     */
    private final Profile profile = new Profile();

    public Account(UsageSection info) {
        // Defaults to a primary account.
        this(info, false);
    }

    public Account(UsageSection info, boolean magazineAccount) {
        this.info = info;
        this.magazineAccount = magazineAccount;
    }

    /**
     * "service:userId", the key of User.accounts.
     */
    String getKey() {
        // Two accounts with the same service and userId get the same key, so adding the second
        // replaces the first. A null part becomes the text "null" in the key.
        return info.service + ":" + info.userId;
    }

    public String getService() {
        return info.service;
    }

    public String getId() {
        return info.id;
    }

    public String getTitle() {
        return info.title;
    }

    public String getUrl() {
        return info.url;
    }

    public String getName() {
        return info.displayName;
    }

    public String getSectionId() {
        return info.sectionKey;
    }

    public String getImageUrl() {
        // Returns the section's item id as read by UsageSection.getItemId().
        return info.getItemId();
    }

    public boolean isPrimary() {
        return !magazineAccount;
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * Subscriptions are billing, which this build doesn't offer: no account has one.
     */
    public boolean hasSubscription() {
        return false;
    }

    public boolean hasFullAccess() {
        return false;
    }

    @Override
    public String toString() {
        return getKey();
    }

    /**
     * The account holder's standing with the service; never premium without billing.
     */
    public static final class Profile {
        public boolean premium;
    }

    /**
     * The account's user name with the service (its login), or null.
     */
    public String getUserName() {
        return info.userName;
    }

    /**
     * The web cookies the account signs in with, each {name, value, domain}, or null.
     */
    public List<UsageSectionItem> getCookies() {
        return info.cookies;
    }
}
