/*
 * One drawer entry: a fixed title and icon resource, and a count text that starts empty and can be
 * reassigned.
 */
package com.jallevo.educatednumbers;

/** One entry of the navigation drawer: its title, its icon and a count shown beside it. */
public class DrawerItem {
    public final CharSequence title;
    public final int icon;
    public String count = "";

    public DrawerItem(CharSequence title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
