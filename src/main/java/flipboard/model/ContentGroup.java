/*
 * Base of the guide nodes that hold other nodes; getChildren returns whatever list setChildren
 * last stored, and null before any call.
 */
package flipboard.model;

import java.util.List;

public abstract class ContentGroup extends ContentNode {
    /**
     * Not read from JSON: subclasses build it from their own lists.
     */
    public transient List<ContentNode> children;

    public List<ContentNode> getChildren() {
        return children;
    }

    public void setChildren(List<ContentNode> children) {
        this.children = children;
    }
}
