package com.sohu.kuaizhan.wrapper.navi.module;

/**
 * An entry of the drawer menu: its title, its icon glyph, and whether it is the selected one.
 */
public class MenuItem {

    /**
     * Public fields with no defaults: title and icon stay null until set.
     */
    public boolean selected;

    public String title;

    public String icon;
}
