/*
 * Holds the menu that opens from one item of a parent MenuBuilder, reusing MenuBuilder for its own
 * items and exposing them through the SubMenu interface. Icon calls are passed on to that parent
 * item, and getItem returns the same item, so the opening row and its menu share one icon.
 */
package com.syteza.internal.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * The menu under one item of a MenuBuilder.
 */
public class SubMenuBuilder extends MenuBuilder implements SubMenu {

    /**
     * The parent menu's row that opens this menu; it is fixed at construction and receives every
     * icon change made here.
     */
    private final MenuItemImpl item;

    SubMenuBuilder(Context context, MenuItemImpl item) {
        super(context);
        this.item = item;
    }

    @Override
    public SubMenu setHeaderTitle(int titleRes) {
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(CharSequence title) {
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(int iconRes) {
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(Drawable icon) {
        return this;
    }

    @Override
    public SubMenu setHeaderView(View view) {
        return this;
    }

    @Override
    public void clearHeader() {
    }

    /**
     * The icon goes on the parent row, not on a header, and the menu is returned so calls can be
     * chained.
     */
    @Override
    public SubMenu setIcon(int iconRes) {
        item.setIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setIcon(Drawable icon) {
        item.setIcon(icon);
        return this;
    }

    @Override
    public MenuItem getItem() {
        return item;
    }
}
