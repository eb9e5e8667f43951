/*
 * Plain data for a section from the server: a title and lists of followers, contributors and
 * charges. Each field stays null unless it is set.
 */
package flipboard.model;

import java.util.List;

/**
 * Extra data of a section from the server (a UsageSection's, or a Section2's, see
 * Section2.fetchMetadata): its title, the people who follow it and who contribute to it (a
 * magazine's), and what it charges (see ShareUtil.showCharges).
 */
public final class SectionMetadata extends BaseModel {
    public String title;
    public List<Author> followers;
    public List<Author> contributors;
    public List<Charge> charges;
}
