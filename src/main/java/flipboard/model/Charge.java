/*
 * A paid section's charge, bound from JSON as two plain strings.
 */
package flipboard.model;

/**
 * What a section charges for, and the price as the server shows it (e.g. "$1.99").
 */
public final class Charge extends BaseModel {
    public String title;
    public String price;
}
