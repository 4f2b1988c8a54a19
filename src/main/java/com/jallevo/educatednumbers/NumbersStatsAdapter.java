/*
 * Binds StatsRow items to seven-cell list rows, colours header rows light gray and the number cell
 * by its mark, and turns cell taps into item clicks on the owning ListView. The list's click
 * listener receives the tapped cell as the view and id 0 for a tap or 1 for a long press. Rows are
 * recycled, so every listener and clickable state is reset before it is set again.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/** The adapter of the number statistics list. */
public class NumbersStatsAdapter extends BaseAdapter {
    /**
     * The cell order matches StatsRow.cells as built by NumbersStatsHelper: number, delay,
     * previous delay, average delay, total, percentage, hot count.
     */
    private static final int[] CELL_IDS = {R.id.txtViewNumbersStatsNumber, R.id.txtViewNumbersStatsDelay, R.id.txtViewNumbersStatsDelayPrevious,
            R.id.txtViewNumbersStatsDelayAvg, R.id.txtViewNumbersStatsTotal, R.id.txtViewNumbersStatsTotalPerc, R.id.txtViewNumbersStatsHotCold};
    private final Context context;
    private final ArrayList<StatsRow> items;

    public NumbersStatsAdapter(Context context, ArrayList<StatsRow> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0; the id that tells the gestures apart is passed to
        // performItemClick separately.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled view may still carry a number row's listeners, which is why every cell is
        // reset below even for headers.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.numbers_stats_row, parent, false);
        StatsRow row = items.get(position);
        view.setBackgroundColor(row.isHeader() ? Color.LTGRAY : Color.TRANSPARENT);
        for (int i = 0; i < CELL_IDS.length; i++) {
            TextView cell = (TextView) view.findViewById(CELL_IDS[i]);
            // Cells past the end of the row's own cells are blanked.
            cell.setText(i < row.cells.length ? row.cells[i] : "");
            cell.setOnClickListener(null);
            cell.setOnLongClickListener(null);
            // Clearing a listener does not undo the clickable state that setting one turned on, so
            // clickability is reset explicitly.
            cell.setClickable(false);
            cell.setLongClickable(false);
        }
        TextView numberCell = (TextView) view.findViewById(R.id.txtViewNumbersStatsNumber);
        numberCell.setBackgroundColor(markColor(row));
        // Header rows stop here, with no listeners on their cells.
        if (row.isHeader())
            return view;
        // The list's item click listener tells the cells apart by the view's id; id 1 (a long press
        // on the number) opens the number's menu.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View cell) {
                ((ListView) parent).performItemClick(cell, position, 0);
            }
        };
        numberCell.setOnClickListener(click);
        view.findViewById(R.id.txtViewNumbersStatsDelay).setOnClickListener(click);
        view.findViewById(R.id.txtViewNumbersStatsTotal).setOnClickListener(click);
        numberCell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View cell) {
                ((ListView) parent).performItemClick(cell, position, 1);
                // Returning true consumes the long press, so no tap follows it.
                return true;
            }
        });
        return view;
    }

    private int markColor(StatsRow row) {
        // A row with any other mark gets a transparent number cell.
        switch (row.mark) {
            case StatsRow.MARK_SELECTED:
                // Selected jokers and selected numbers use different colours.
                return context.getResources().getColor(row.joker ? R.color.bgJokersColor : R.color.bgNumbersColor);
            case StatsRow.MARK_STANDARD:
                return context.getResources().getColor(R.color.numbersTitleColor);
            case StatsRow.MARK_EXCLUDED:
                return Color.GRAY;
            default:
                return Color.TRANSPARENT;
        }
    }
}
