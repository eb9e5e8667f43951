/*
 * Usage event kinds, named in lowercase so name() can be sent unchanged.
 */
package flipboard.model;

/**
 * Category of a usage event; name() is the string sent.
 */
public enum EventType {
    firstlaunch,
    section,
    /**
     * An action on an item, e.g. a like.
     */
    item
}
