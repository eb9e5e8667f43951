/*
 * No logic: every field is package-private. Fields the reply leaves out keep Java's defaults, null
 * for objects and false for flags, so a reply without success counts as failed.
 */
package flipboard.service;

import flipboard.model.ContributorInvite;
import flipboard.model.FeedGroup;
import flipboard.model.FeedItem;

import java.util.List;

/**
 * The server's answer for a section's feed (see FlapClient.getFeed; buildToc answers one per
 * section): items newest first, the key of the page after them (none at the end of the feed),
 * whether they replace the items the client has, the section's info and, on a first page or with
 * the newest items, its sidebar groups and cover items, and an open invite for the user to
 * contribute to the section.
 */
final class FeedReply {
    boolean success;
    String errormessage;
    String remoteId;
    List<FeedItem> items;
    String pageKey;
    /**
     * When true the items take the place of the client's; when false they are merged with them.
     */
    boolean replace;
    SectionInfo sectionInfo;
    List<FeedGroup> sidebarGroups;
    List<FeedItem> coverItems;
    ContributorInvite invite;
}
