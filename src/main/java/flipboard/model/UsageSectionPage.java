/*
 * Content group whose children are its targets, built lazily.
 */
package flipboard.model;

import java.util.ArrayList;
import java.util.List;

public final class UsageSectionPage extends ContentGroup {
    public boolean featured;
    public String sectionId;
    public String title;
    public String query;
    public List<UsageTarget> targets;
    public int count;
    public String origin;

    /**
     * Builds the list once from targets and caches it, so targets changed later don't show until
     * setChildren resets children; the list is empty when targets is null.
     */
    @Override
    public final List<ContentNode> getChildren() {
        if (children == null) {
            children = new ArrayList<ContentNode>();
            if (targets != null) {
                children.addAll(targets);
            }
        }
        return children;
    }

    /**
     * Passing null makes the next getChildren rebuild from targets.
     */
    @Override
    public final void setChildren(List<ContentNode> nodes) {
        children = nodes;
    }

    @Override
    public final int getType() {
        return 3;
    }

    /**
     * The kind of the content guide's section, e.g. "new" or "simplifiedui"; null for none.
     */
    public String type;
}
