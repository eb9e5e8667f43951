/*
 * Holds the action bar's items in a list kept sorted by order, where add inserts each item at its
 * place. The group methods walk the list and change every item whose groupId matches. FLActionBar
 * reads the items through size and getItem, and attaches itself in the bar field. The Menu
 * operations the bar doesn't use throw UnsupportedOperationException.
 */
package flipboard.gui.actionbar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The menu an FLActionBar shows: a MenuInflater can fill it from a menu resource, and code can add
 * items and labels. Its items are ActionBarItems, in the order of their order values (items with
 * equal order values keep the order they were added in).
 * <p>
 * The bar's items are reached by tapping them: this menu has no submenus, intent options or
 * keyboard shortcuts, and the Menu calls for those throw UnsupportedOperationException.
 */
public class ActionBarBuilder implements Menu {
    final Context context;
    /**
     * Always sorted by ascending order value, and stable for equal values. getItem's indices
     * follow this order.
     */
    private final List<ActionBarItem> items = new ArrayList<ActionBarItem>();
    /**
     * The bar that shows the menu (FLActionBar.setMenu), or null.
     */
    FLActionBar bar;

    public ActionBarBuilder(Context context) {
        this.context = context;
    }

    @Override
    public ActionBarItem add(CharSequence title) {
        // Menu.NONE is 0, so the item has group 0, id 0 and order 0, and sorts after any order-0
        // items added before it.
        return add(Menu.NONE, Menu.NONE, Menu.NONE, title);
    }

    @Override
    public ActionBarItem add(int titleRes) {
        // The title resource is resolved once, at add time.
        return add(Menu.NONE, Menu.NONE, Menu.NONE, context.getString(titleRes));
    }

    @Override
    public ActionBarItem add(int groupId, int itemId, int order, CharSequence title) {
        ActionBarItem item = new ActionBarItem(this, groupId, itemId, order, title);
        int index = items.size();
        // Walks back from the end past items with a larger order only. Example: orders [0, 2] with
        // a new 0 stop at index 1, after the existing 0. Orders [0, 0, 2] with a new 1 give [0, 0,
        // 1, 2].
        while (index > 0 && items.get(index - 1).order > order) {
            index--;
        }
        items.add(index, item);
        return item;
    }

    @Override
    public ActionBarItem add(int groupId, int itemId, int order, int titleRes) {
        return add(groupId, itemId, order, context.getString(titleRes));
    }

    /**
     * Adds a line of text that is listed in the overflow popup and takes no taps.
     */
    public final ActionBarItem addLabel(String text) {
        // A label gets id 0 and order 0 like any item added by title alone.
        ActionBarItem label = add(text);
        label.setEnabled(false);
        return label;
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        throw new UnsupportedOperationException("the action bar has no submenus");
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        throw new UnsupportedOperationException("the action bar has no submenus");
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        throw new UnsupportedOperationException("the action bar has no submenus");
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        throw new UnsupportedOperationException("the action bar has no submenus");
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
                                Intent intent, int flags, MenuItem[] outSpecificItems) {
        throw new UnsupportedOperationException("the action bar has no intent options");
    }

    @Override
    public void removeItem(int id) {
        // Only the first item with the id is removed, even if others share it.
        Iterator<ActionBarItem> it = items.iterator();
        while (it.hasNext()) {
            if (it.next().id == id) {
                it.remove();
                return;
            }
        }
    }

    @Override
    public void removeGroup(int groupId) {
        // Every item of the group is removed. The iterator's remove is used so that the loop can
        // go on after a removal.
        Iterator<ActionBarItem> it = items.iterator();
        while (it.hasNext()) {
            if (it.next().groupId == groupId) {
                it.remove();
            }
        }
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        for (ActionBarItem item : items) {
            if (item.groupId == group) {
                // The exclusive argument isn't stored, so checkable is the only state each item
                // keeps.
                item.setCheckable(checkable);
            }
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        for (ActionBarItem item : items) {
            if (item.groupId == group) {
                // Goes through setVisible, so unavailable items stay hidden and each item asks for
                // a new layout.
                item.setVisible(visible);
            }
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (ActionBarItem item : items) {
            if (item.groupId == group) {
                item.setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean hasVisibleItems() {
        for (ActionBarItem item : items) {
            // Reads the stored flag only, which already folds in availability.
            if (item.visible) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first item with the id, or null.
     */
    @Override
    public ActionBarItem findItem(int id) {
        for (ActionBarItem item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public ActionBarItem getItem(int index) {
        // The index follows the sorted order. Out-of-range indices throw IndexOutOfBoundsException
        // from the list.
        return items.get(index);
    }

    @Override
    public void close() {
        throw new UnsupportedOperationException("the action bar closes its own overflow popup");
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        throw new UnsupportedOperationException("the action bar has no keyboard shortcuts");
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        throw new UnsupportedOperationException("the action bar has no keyboard shortcuts");
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        throw new UnsupportedOperationException("the action bar's items are reached by tapping them");
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
        throw new UnsupportedOperationException("the action bar has no keyboard shortcuts");
    }
}
