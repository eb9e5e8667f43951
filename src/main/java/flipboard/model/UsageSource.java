/*
 * Fixed set of usage source constants with no fields or behavior.
 */
package flipboard.model;

public enum UsageSource {
    user_section_list,

    search,

    section_item,

    startup,

    simple_content_guide,

    back_to_home_feed,

    fast_section_switcher,

    content_guide,

    content_guide_brick
}
