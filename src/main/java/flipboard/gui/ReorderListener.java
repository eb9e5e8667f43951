/*
 * A drag reports the dragged item object when it is picked and when it is dropped. In between,
 * onItemMoved reports only pairs of row positions.
 */
package flipboard.gui;

/**
 * Hears the rows an EditableListView's user drags: the row picked up, each move of it by one or
 * more places, and its drop.
 */
public interface ReorderListener {
    /**
     * The dragged row went from fromPosition to toPosition; the list's data is to follow.
     */
    void onItemMoved(int fromPosition, int toPosition);

    void onItemPicked(Object item);

    void onItemDropped(Object item);
}
