/*
 * The constant names are sent as they are, so renaming one changes the key on the wire.
 */
package flipboard.model;

/**
 * Keys of usage event values; toString() is the key sent.
 */
public enum UsageKey {
    type,
    success,
    section_id,
    nav_from
}
