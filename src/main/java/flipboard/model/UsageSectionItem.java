/*
 * Key, value and label triple with value equality over exactly those three fields.
 */
package flipboard.model;

import flipboard.util.ObjectUtil;

public final class UsageSectionItem extends BaseModel {
    public String key;
    public String value;
    public String label;

    /**
     * name and domain are ignored, so two cookies that differ only in domain compare equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (o instanceof UsageSectionItem) {
            UsageSectionItem b = (UsageSectionItem) o;
            return ObjectUtil.equals(key, b.key) &&
                    ObjectUtil.equals(value, b.value) &&
                    ObjectUtil.equals(label, b.label);
        }
        return false;
    }

    /**
     * Starts at 3 and folds in 23 * hash + fieldHash, e.g. key "k" (107) gives 176.
     */
    @Override
    public final int hashCode() {
        int hash = 3;
        hash = 23 * hash + (key != null ? key.hashCode() : 0);
        hash = 23 * hash + (value != null ? value.hashCode() : 0);
        hash = 23 * hash + (label != null ? label.hashCode() : 0);
        return hash;
    }

    /**
     * For a web cookie: its name and the domain it is for (its value is value).
     */
    public String name;
    public String domain;
}
