/*
 * Feeds the drawer's ListView from the DrawerItem list it is given. It keeps that list itself
 * rather than a copy, so changes to it, such as a new count, appear when the rows are next drawn.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/** The adapter of the navigation drawer list. */
public class DrawerAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<DrawerItem> drawerItems;

    public DrawerAdapter(Context applicationContext, ArrayList<DrawerItem> drawerItems) {
        this.context = applicationContext;
        this.drawerItems = drawerItems;
    }

    @Override
    public int getCount() {
        return drawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return drawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so an item's id changes when it moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when the ListView has none to recycle. A recycled row gets all three
        // views set again below, so nothing of its former item remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        }
        DrawerItem item = drawerItems.get(position);
        ((ImageView) convertView.findViewById(R.id.drawerItemIcon)).setImageResource(item.icon);
        ((TextView) convertView.findViewById(R.id.drawerItemTitle)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.drawerItemCount)).setText(item.count);
        return convertView;
    }
}
