/*
 * A single constant; renaming it changes the platform string that is sent.
 */
package flipboard.model;

/**
 * name() is the string sent.
 */
public enum UsagePlatform {
    android
}
