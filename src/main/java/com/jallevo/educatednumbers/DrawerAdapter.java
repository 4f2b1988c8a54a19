package com.jallevo.educatednumbers;

import android.content.Context;

import java.util.ArrayList;

/** The adapter of the navigation drawer list. */
public class DrawerAdapter {
    public DrawerAdapter(Context applicationContext, ArrayList<DrawerItem> drawerItems) {
        // GAP
    }
}
