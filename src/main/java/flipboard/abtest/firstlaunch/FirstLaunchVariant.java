/*
 * The first-launch variants; FirstLaunchTest matches the stored preference against these constant
 * names.
 */
package flipboard.abtest.firstlaunch;

public enum FirstLaunchVariant {
    CONTROL,
    HIGHER_MINIMUM_SELECTED,
    MORE_PRESELECTED_CATEGORIES
}
