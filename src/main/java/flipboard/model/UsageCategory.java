/*
 * Fixed set of usage category constants with no fields or behavior.
 */
package flipboard.model;

public enum UsageCategory {
    sstream,

    web,

    widget,

    push_notification,

    share,

    system_settings,

    reminder_notification,

    flipboard_data_lib,

    facebook_app
}
