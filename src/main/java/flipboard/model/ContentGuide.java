/*
 * Binds the guide's JSON: each UsageSectionPage in sections is a titled group node of the guide
 * tree.
 */
package flipboard.model;

import java.util.List;

/**
 * The content guide (the server's file contentGuide.json): its sections, each a titled group of
 * sections to open, and the names of the editions the guide comes in.
 */
public final class ContentGuide extends BaseModel {
    public List<UsageSectionPage> sections;
    public List<String> groups;
}
