package flipboard.service;

import flipboard.model.BaseModel;

/**
 * What the server tells about a section besides its items.
 */
public final class SectionInfo extends BaseModel {
    /**
     * How prominent the section's items are laid out, when it is not the default (see
     * SettingsDensityActivity); null for the default.
     */
    public String prominenceOverride;
}
