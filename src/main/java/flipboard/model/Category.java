package flipboard.model;

/**
 * A category of UsageSet; no field is read yet.
 */
public final class Category extends BaseModel {
}
