package com.jallevo.educatednumbers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/** The adapter of the number statistics list. */
public class NumbersStatsAdapter extends BaseAdapter {
    public NumbersStatsAdapter(Context context, ArrayList<StatsRow> items) {
        // GAP
    }

    @Override
    public int getCount() {
        // GAP
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // GAP
        return null;
    }

    @Override
    public long getItemId(int position) {
        // GAP
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // GAP
        return null;
    }
}
