/*
 * Holds one field, the address where the section's goods are bought.
 */
package flipboard.model;

/**
 * Where a section's goods are bought, if it sells any.
 */
public final class PurchaseInfo extends BaseModel {
    public String buyUrl;
}
