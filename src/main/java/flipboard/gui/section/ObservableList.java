/*
 * List that forwards reads, writes and removals to the List it was given, so the backing list's
 * storage and iteration rules apply. AbstractList builds add-at-end, contains and indexOf on top
 * of these methods.
 */
package flipboard.gui.section;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A list kept in the backing list it was made with, which decides how it is stored (e.g. a
 * copy-on-write list that may be iterated while it changes).
 */
public final class ObservableList<T> extends AbstractList<T> {
    /**
     * Stored as given, so changes made through this list and direct changes to the backing list
     * are the same changes.
     */
    private final List<T> backing;

    public ObservableList(List<T> backing) {
        this.backing = backing;
    }

    @Override
    public T get(int index) {
        return backing.get(index);
    }

    @Override
    public int size() {
        return backing.size();
    }

    @Override
    public T set(int index, T element) {
        return backing.set(index, element);
    }

    @Override
    public void add(int index, T element) {
        backing.add(index, element);
    }

    @Override
    public T remove(int index) {
        return backing.remove(index);
    }

    @Override
    public boolean remove(Object o) {
        return backing.remove(o);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        // Forwarded instead of using AbstractList's version, which removes through iterator().
        return backing.removeAll(c);
    }

    /**
     * The backing list's own iterator, e.g. a copy-on-write list's snapshot.
     */
    @Override
    public Iterator<T> iterator() {
        return backing.iterator();
    }
}
