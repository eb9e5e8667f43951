// Stand-in for the adapter of the DynamicGrid library (org.askerov.dynamicgid), a drag-and-drop
// grid that no registry serves: the grid's items, which DynamicGridView reorders while an item is
// dragged. Only the members the app calls.
package org.askerov.dynamicgid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a copy of the items given; subclasses make the items' views. The grid asks canReorder
 * before it moves an item to a position, and reorderItems moves it.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<Object> items = new ArrayList<>();

    protected BaseDynamicGridAdapter(Context context, List<?> items) {
        this.context = context;
        this.items.addAll(items);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replaces the items with a copy of the list.
     */
    public void set(List<?> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Adds the item at the end.
     */
    public void add(Object item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Adds the item at the position, the items from there on moving one further.
     */
    public void add(int position, Object item) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    /**
     * Moves the item at originalPosition to newPosition, the items between shifting by one.
     */
    public void reorderItems(int originalPosition, int newPosition) {
        items.add(newPosition, items.remove(originalPosition));
        notifyDataSetChanged();
    }

    /**
     * Whether an item may be dragged from or dropped at the position; all may.
     */
    public boolean canReorder(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * An item's id stays with it while it moves.
     */
    @Override
    public long getItemId(int position) {
        // Ids are identity hash codes here; the library instead numbers each item as it is added
        // and looks that number up.
        return System.identityHashCode(items.get(position));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
