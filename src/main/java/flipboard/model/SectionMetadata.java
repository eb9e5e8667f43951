package flipboard.model;

/**
 * Extra data of a UsageSection; no field is read yet.
 */
public final class SectionMetadata extends BaseModel {
}
