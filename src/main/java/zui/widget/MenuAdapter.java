/*
 * Adapts a MenuBuilder into list rows, one row per visible item, with one level of submenu
 * drill-down. setMenu and refreshItems put the top-level items into a new flatMenu and rebuild the
 * entries from it. expandSubMenu replaces the entries with the submenu's header plus its copied
 * children, with icons shown. The skipRebuild flag makes the next refreshItems after an expansion
 * keep the submenu rows once. setMenu must run before the count, item or view methods, because
 * they read the entries list it creates.
 */
package zui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syteza.internal.menu.MenuBuilder;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

    private Context context;
    private MenuBuilder menu;
    private MenuBuilder flatMenu;
    private ArrayList<MenuItemEntry> items;
    private int itemLayout;
    private boolean skipRebuild;

    public MenuAdapter(Context context, int layout) {
        this.context = context;
        this.itemLayout = layout;
    }

    /**
     * The copy keeps the group, id and title at the given order, along with visibility, checkable,
     * checked, enabled and icon; any submenu of the source is not copied. If add returns null,
     * nothing else is set.
     */
    private void copyMenuItem(Menu menu, MenuItem origItem, int order) {
        MenuItem copyItem = menu.add(origItem.getGroupId(),
                                     origItem.getItemId(),
                                     order,
                                     origItem.getTitle());
        if (copyItem != null) {
            copyItem.setVisible(origItem.isVisible());
            copyItem.setCheckable(origItem.isCheckable());
            copyItem.setChecked(origItem.isChecked());
            copyItem.setEnabled(origItem.isEnabled());
            copyItem.setIcon(origItem.getIcon());
        }
    }

    /**
     * Hidden items are skipped, so positions index only visible items. For example, menu [A,
     * hidden B, C] gives position 0 = A and 1 = C. Submenu items get only a flag, and their
     * children stay out of the list.
     */
    private void buildItems(Menu menu, boolean showIconIfExists) {
        items.clear();

        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.isVisible()) {
                MenuItemEntry item =
                        new MenuItemEntry(menuItem.getItemId(), menuItem.getTitle());
                if (menuItem.hasSubMenu())
                    item.setSubMenu(true);
                item.setIcon(menuItem.getIcon());
                item.setIconVisible(showIconIfExists);
                items.add(item);
            }
        }
    }

    /**
     * Before setMenu has built the list, the position itself is returned as the id.
     */
    public int getItemIdAt(int position) {
        return (items != null ?
                items.get(position).getMenuItemId() : position);
    }

    public void setMenu(MenuBuilder menu) {
        this.menu = menu;
        // Each call starts a new MenuBuilder and adds the original item objects to it, not copies.
        this.flatMenu = new MenuBuilder(this.context);

        for (int i = 0; i < this.menu.size(); i++)
            this.flatMenu.addItemInternal(this.menu.getItem(i));

        // The entries list is created once and then cleared and refilled on each rebuild.
        if (this.items == null)
            this.items = new ArrayList<MenuItemEntry>();
        buildItems(this.flatMenu, false);
    }

    public void refreshItems() {
        // Requires setMenu first, since this reads this.menu.
        if (!this.skipRebuild) {
            this.flatMenu = new MenuBuilder(this.context);

            for (int i = 0; i < this.menu.size(); i++)
                this.flatMenu.addItemInternal(this.menu.getItem(i));

            buildItems(this.flatMenu, false);
        } else {
            // The skip is used up here, so only one refresh per expansion is skipped.
            this.skipRebuild = false;
        }
    }

    /**
     * Returns true only when the row has a submenu and the rows were replaced. With no entries or
     * no submenu it returns false; the no-submenu case also clears any pending skip.
     */
    public boolean expandSubMenu(int position) {
        if (this.items != null) {
            MenuItemEntry parentItem = items.get(position);

            if (parentItem.hasSubMenu()) {
                // The row stores only the menu id, so the submenu is looked up again in the
                // original menu.
                SubMenu subMenu = this.menu.findItem(parentItem.getMenuItemId()).getSubMenu();

                this.flatMenu = new MenuBuilder(this.context);
                // The submenu's own header item is copied first. Integer.MIN_VALUE as its order
                // sorts it ahead of every child.
                copyMenuItem(flatMenu, subMenu.getItem(), Integer.MIN_VALUE);

                // copy the submenu items
                for (int i = 0; i < subMenu.size(); i++)
                    copyMenuItem(this.flatMenu, subMenu.getItem(i), subMenu.getItem(i).getOrder());

                // Icons are shown only in this drilled-down view.
                buildItems(this.flatMenu, true);

                this.skipRebuild = true;
                return true;
            }
            this.skipRebuild = false;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        // A new row is inflated only when nothing can be recycled. Its views are cached in a
        // holder in the tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context)
                    .inflate(this.itemLayout, parent, false);

            holder = new ItemViewHolder();
            // The item layout must contain text1; icon and icon1 are optional, and the null checks
            // below allow for them.
            holder.titleView = (android.widget.TextView) convertView.findViewById(android.R.id.text1);
            holder.iconView  = (ImageView) convertView.findViewById(android.R.id.icon);
            holder.arrowView = (ImageView) convertView.findViewById(android.R.id.icon1);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        MenuItemEntry item = this.items.get(position);
        holder.titleView.setText(item.getTitle());

        if (holder.arrowView != null) {
            // The arrow marks rows that open a submenu, which expandSubMenu expects.
            if (item.hasSubMenu()) {
                holder.arrowView.setVisibility(View.VISIBLE);
            } else {
                holder.arrowView.setVisibility(View.GONE);
            }
        }

        if (holder.iconView != null) {
            // Both a drawable and the visible flag are needed, so top-level rows never show icons.
            if (item.getIcon() != null && item.isIconVisible()) {
                holder.iconView.setImageDrawable(item.getIcon());
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object getItem(int index) {
        return this.items.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Returns the menu item id rather than the position, so ids stay tied to menu items after
        // the rows are rebuilt.
        return this.items.get(position).getMenuItemId();
    }

    private int getItemCount() {
        return this.items.size();
    }

    /**
     * A snapshot of one visible menu item taken when the rows were built. Later changes to the
     * menu show up only after a rebuild.
     */
    private class MenuItemEntry {
        private CharSequence title;
        private Drawable icon;
        private int itemId;
        private boolean subMenu;
        private boolean iconVisible;

        public MenuItemEntry(int id, CharSequence title) {
            this.itemId = id;
            this.title = title;
            this.icon = null;
            this.subMenu = false;
            this.iconVisible = false;
        }

        public CharSequence getTitle() {
            return this.title;
        }

        public Drawable getIcon() {
            return this.icon;
        }

        public int getMenuItemId() {
            return this.itemId;
        }

        public boolean hasSubMenu() {
            return this.subMenu;
        }

        public boolean isIconVisible() {
            return this.iconVisible;
        }

        public void setSubMenu(boolean subMenu) {
            this.subMenu = subMenu;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public void setIconVisible(boolean visible) {
            this.iconVisible = visible;
        }
    }

    private class ItemViewHolder {
        public android.widget.TextView titleView;
        public ImageView iconView;
        public ImageView arrowView;
    }
}
