package flipboard.model;

/**
 * One named count of a feed group, e.g. key "readers", value "12", label "Readers".
 */
public final class KeyValue extends BaseModel {
    public String key;
    public String value;
    /**
     * The count's name as the reader sees it.
     */
    public String label;
}
