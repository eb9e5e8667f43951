/*
 * Stores one menu item's state and mirrors its title, icon and enabled state into its button once
 * the button exists. The setters that change what the button shows call updateView. updateView
 * does nothing until getActionView inflates the default button or setActionView supplies another.
 * The owning ActionBarBuilder provides the Context for resources and the bar that layout requests
 * are posted to.
 */
package flipboard.gui.actionbar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.app.R;

/**
 * An item of an ActionBarBuilder. FLActionBar shows it as a button (its action view: the icon, or
 * the title when it has no icon) or lists it in the overflow popup, after its showAsAction flags
 * and the room in the bar.
 * <p>
 * Showing or hiding an item takes effect when the bar is next measured, which setVisible asks
 * for (as FLActionBar.updateMenu does); collapseActionView takes the button out of the bar at once.
 */
public class ActionBarItem implements MenuItem {
    /**
     * Source of the Context for strings, drawables and inflation, and of the bar that setVisible
     * asks to lay out again.
     */
    final ActionBarBuilder menu;
    final int groupId;
    final int id;
    /**
     * Fixed at creation, because the builder sorts on it only when the item is inserted.
     */
    final int order;
    CharSequence title;
    CharSequence titleCondensed;
    /**
     * Second line of the item's row in the overflow popup, or null.
     */
    String subtitle;
    Drawable icon;
    /**
     * 0 means no resource. setIcon keeps at most one of icon and iconRes set.
     */
    int iconRes;
    Intent intent;
    char numericShortcut;
    char alphabeticShortcut;
    boolean checkable;
    boolean checked;
    /**
     * Always stored as the value given to setVisible AND available.
     */
    boolean visible = true;
    /**
     * False for an item whose feature is off: it stays hidden whatever setVisible is given.
     */
    boolean available = true;
    boolean enabled = true;
    /**
     * By default an item goes to the overflow popup until other showAsAction flags are set.
     */
    int showAsAction = MenuItem.SHOW_AS_ACTION_NEVER;
    /**
     * The item's button in the bar, made on first use.
     */
    View view;
    OnMenuItemClickListener clickListener;

    ActionBarItem(ActionBarBuilder menu, int groupId, int id, int order, CharSequence title) {
        this.menu = menu;
        this.groupId = groupId;
        this.id = id;
        this.order = order;
        this.title = title;
    }

    @Override
    public int getItemId() {
        return id;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        this.title = title;
        // Refreshes the button's title and content description when the button exists.
        updateView();
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        return setTitle(menu.context.getString(title));
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        titleCondensed = title;
        return this;
    }

    /**
     * The short title, or the title when no short one was given.
     */
    @Override
    public CharSequence getTitleCondensed() {
        // Example: with no condensed title set, the full title is returned.
        return titleCondensed != null ? titleCondensed : title;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        this.icon = icon;
        // Clearing the resource id lets getIcon and updateView use the drawable.
        iconRes = 0;
        updateView();
        return this;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        this.icon = null;
        this.iconRes = iconRes;
        updateView();
        return this;
    }

    @Override
    public Drawable getIcon() {
        if (icon == null && iconRes != 0) {
            // Loads the drawable from resources when only an id was set. Each call goes back to
            // Resources.
            return menu.context.getResources().getDrawable(iconRes);
        }
        return icon;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        numericShortcut = numericChar;
        alphabeticShortcut = alphaChar;
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        numericShortcut = numericChar;
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return numericShortcut;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        alphabeticShortcut = alphaChar;
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return alphabeticShortcut;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    @Override
    public boolean isCheckable() {
        return checkable;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        // Stored whether or not the item is checkable.
        this.checked = checked;
        return this;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * The bar shows the change when it is next measured; an item with a button in the bar asks
     * for that.
     */
    @Override
    public MenuItem setVisible(boolean visible) {
        // Making an item available again doesn't show it. After setAvailable(false), visible is
        // false, so setAvailable(true) passes false on and setVisible(true) must follow.
        this.visible = visible && available;
        if (view != null) {
            // The button's layout request travels up to the bar, which measures again.
            view.requestLayout();
        } else if (menu.bar != null) {
            // An overflow item: the bar sorts its items again when measured, asked on its thread.
            menu.bar.post(menu.bar::requestLayout);
        }
        return this;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * An unavailable item is hidden, and setVisible can't show it.
     */
    public final void setAvailable(boolean available) {
        this.available = available;
        // Reapplies the current flag so that it is recombined with the new availability.
        setVisible(visible);
    }

    /**
     * A disabled item's button and popup row take no taps.
     */
    @Override
    public MenuItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (view != null) {
            // A button made later by getActionView picks up the flag then.
            view.setEnabled(enabled);
        }
        return this;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean hasSubMenu() {
        return false;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        clickListener = listener;
        return this;
    }

    /**
     * Only context menu items carry extra information; these don't.
     */
    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
        showAsAction = actionEnum;
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        setShowAsAction(actionEnum);
        return this;
    }

    /**
     * Replaces the item's button in the bar. Set it before the menu is given to the bar.
     */
    @Override
    public MenuItem setActionView(View view) {
        this.view = view;
        // Gives the view the item's id, so that findViewById on the bar finds it.
        view.setId(id);
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        // Inflated without a parent, so the bar decides the layout params when it adds the view.
        return setActionView(View.inflate(menu.context, resId, null));
    }

    /**
     * The item's button in the bar: the icon, or the title when the item has no icon. It carries
     * the item's id, so the bar's findViewById finds it.
     */
    @Override
    public View getActionView() {
        if (view == null) {
            // view is assigned before updateView, which returns at once while view is null.
            view = View.inflate(menu.context, R.layout.action_bar_item, null);
            view.setId(id);
            view.setEnabled(enabled);
            updateView();
        }
        return view;
    }

    /**
     * The icon of the item's button.
     */
    public final ImageView getIconView() {
        // Inflates the default button first if it doesn't exist yet. On a button from
        // setActionView without this child, the result is null.
        return (ImageView) getActionView().findViewById(R.id.action_item_icon);
    }

    /**
     * Items are plain buttons: they have no action provider.
     */
    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        throw new UnsupportedOperationException("action bar items take no action provider");
    }

    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

    /**
     * Items have no expanded form, so there is nothing to expand.
     */
    @Override
    public boolean expandActionView() {
        return false;
    }

    /**
     * Takes the item's button out of the bar at once, without waiting for the bar to be measured
     * again. True when the item had a button.
     */
    @Override
    public boolean collapseActionView() {
        if (view == null) {
            return false;
        }
        // The visible flag is left as it was, so isVisible still returns true.
        view.setVisibility(View.GONE);
        return true;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        throw new UnsupportedOperationException("action bar items have no expanded form");
    }

    /**
     * Shows the icon in the item's own button, or the title when there is no icon.
     */
    private void updateView() {
        if (view == null) {
            return;
        }
        ImageView iconView = (ImageView) view.findViewById(R.id.action_item_icon);
        TextView titleView = (TextView) view.findViewById(R.id.action_item_title);
        if (iconView == null || titleView == null) {
            // A button set with setActionView shows what it was made with.
            return;
        }
        // When both an icon and a resource id are absent, the icon view is hidden and the title
        // text shows instead.
        boolean hasIcon = icon != null || iconRes != 0;
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        }
        iconView.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
        titleView.setText(title);
        titleView.setVisibility(hasIcon ? View.GONE : View.VISIBLE);
        // Set even when only the icon shows, so the button keeps its title as a description.
        view.setContentDescription(title);
    }

    /**
     * The count shown on the item's button (e.g. of unread notifications), hidden until
     * setBadgeVisible shows it.
     */
    public final TextView getBadgeView() {
        // Inflates the default button if needed, like getIconView.
        return (TextView) getActionView().findViewById(R.id.action_item_badge);
    }

    public final void setBadgeVisible(boolean visible) {
        getBadgeView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The colour (a colour resource) behind the badge's count.
     */
    public final void setBadgeColor(int colorRes) {
        // The resource is resolved to a colour value before it is applied.
        getBadgeView().setBackgroundColor(menu.context.getResources().getColor(colorRes));
    }
}
