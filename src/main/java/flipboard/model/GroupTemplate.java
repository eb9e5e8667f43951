/*
 * Holds a page template bound from JSON: the flags, frequency and tags limit where the page
 * builder may place it, and areas give the boxes its items fill.
 */
package flipboard.model;

import java.util.List;

/**
 * A page template: the areas a page's items are laid out in. The app's templates are read from
 * assets/templates.json; the page builder scores each template that fits against the next items.
 */
public final class GroupTemplate extends BaseModel {
    public String name;
    /**
     * Never picked by the page builder, only by name.
     */
    public boolean disabled;
    /**
     * May be the first page of a section.
     */
    public boolean firstPageAllowed;
    /**
     * May be the first page of any section, news digests included.
     */
    public boolean firstPageAlways;
    /**
     * How often the template may be used: at most once in about 1/frequency pages; 0 for no limit.
     */
    public float frequency;
    /**
     * Kinds of look; a page that shares a tag with one of the pages just before scores lower.
     */
    public List<String> tags;
    public List<LayoutArea> areas;

    /**
     * The number of areas, i.e. of items a page of this template takes.
     */
    public int getMaxItems() {
        // Each area counts as one, list areas included.
        return areas.size();
    }

    /**
     * The areas; each holds both orientations, which its getters choose.
     */
    public List<LayoutArea> getAreas(boolean portrait) {
        return areas;
    }
}
