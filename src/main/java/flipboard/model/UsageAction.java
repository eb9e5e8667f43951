/*
 * Lists the actions a usage event records; UsageEvent stores one as its action.
 */
package flipboard.model;

/**
 * Action of a usage event.
 */
public enum UsageAction {
    display_item,
    enter,
    exit,
    activated,
    flip_response_dialog,
    flip_response_also_flipped_tap,
    like,
    unlike,
    show_default_mag_opts,
    flip_to_default_mag,
    subscribe,
    show_user_profile,
}
