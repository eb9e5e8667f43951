/*
 * Binds, from JSON, the device lists a TOC override is matched against.
 */
package flipboard.model;

import java.util.List;

/**
 * Devices a TOC override applies to; a null list is not checked.
 */
public final class OverrideFilter extends BaseModel {
    public List<String> models;
    public List<String> brands;
    public List<String> locales;
    public List<String> manufacturers;
}
