package com.jallevo.educatednumbers;

/** One entry of the navigation drawer. */
public class DrawerItem {
    // GAP
}
