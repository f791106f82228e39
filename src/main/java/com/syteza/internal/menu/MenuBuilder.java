/*
 * Implements android.view.Menu over a plain list of items for the library's own menus. Items are
 * made as MenuItemImpl by the four-argument add, which every other add reaches, and each insertion
 * re-sorts the list. Sub-menus are ordinary items that carry a SubMenuBuilder, which findItem and
 * performIdentifierAction search into. Shortcut and qwerty calls do nothing, and intent options
 * add no items.
 */
package com.syteza.internal.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A plain menu that the library's dialogs and toolbars fill and show themselves. Items are kept
 * in order of their order value, then of insertion.
 */
public class MenuBuilder implements Menu {

    final Context context;
    private final List<MenuItem> items = new ArrayList<>();

    public MenuBuilder(Context context) {
        this.context = context;
    }

    /**
     * Adds an item that another menu made, keeping the item itself.
     */
    public void addItemInternal(MenuItem item) {
        items.add(item);
        // Items added without an order get NONE, which is 0, so they stay together in arrival
        // order ahead of any item with a larger order; the whole list is re-sorted on every add.
        items.sort(Comparator.comparingInt(MenuItem::getOrder));
    }

    @Override
    public MenuItem add(CharSequence title) {
        return add(NONE, NONE, NONE, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return add(context.getString(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        // Every add overload ends here; a resource title has already been turned into text once,
        // at add time.
        MenuItemImpl item = new MenuItemImpl(context, groupId, itemId, order, title);
        addItemInternal(item);
        return item;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return add(groupId, itemId, order, context.getString(titleRes));
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return addSubMenu(NONE, NONE, NONE, title);
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return addSubMenu(context.getString(titleRes));
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        // The sub-menu's parent item is added to this menu like any other; linking it through
        // item.subMenu is what makes hasSubMenu true and lets findItem reach into it.
        MenuItemImpl item = (MenuItemImpl) add(groupId, itemId, order, title);
        SubMenuBuilder subMenu = new SubMenuBuilder(context, item);
        item.subMenu = subMenu;
        return subMenu;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return addSubMenu(groupId, itemId, order, context.getString(titleRes));
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
            Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        return 0;
    }

    @Override
    public void removeItem(int id) {
        // Removes every top-level item with this id, not only the first; items inside sub-menus
        // are untouched.
        items.removeIf(item -> item.getItemId() == id);
    }

    @Override
    public void removeGroup(int groupId) {
        items.removeIf(item -> item.getGroupId() == groupId);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        // Only top-level items of the group are changed.
        for (MenuItem item : items) {
            if (item.getGroupId() == group) {
                item.setCheckable(checkable);
            }
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        for (MenuItem item : items) {
            if (item.getGroupId() == group) {
                item.setVisible(visible);
            }
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (MenuItem item : items) {
            if (item.getGroupId() == group) {
                item.setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean hasVisibleItems() {
        // Looks at top-level items only.
        return items.stream().anyMatch(MenuItem::isVisible);
    }

    /**
     * Searches sub-menus too.
     */
    @Override
    public MenuItem findItem(int id) {
        // Depth first in sorted order: an item is checked before its own sub-menu, and the first
        // match wins when ids repeat; null when nothing matches.
        for (MenuItem item : items) {
            if (item.getItemId() == id) {
                return item;
            }
            if (item.hasSubMenu()) {
                MenuItem found = item.getSubMenu().findItem(id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int index) {
        // The index follows the sorted order, not insertion order; an index out of range throws
        // from the list.
        return items.get(index);
    }

    @Override
    public void close() {
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        // False when no item has the id or it is not a MenuItemImpl; otherwise the result of the
        // item's click listener. flags is not read.
        MenuItem item = findItem(id);
        return item instanceof MenuItemImpl && ((MenuItemImpl) item).invoke();
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
    }
}
