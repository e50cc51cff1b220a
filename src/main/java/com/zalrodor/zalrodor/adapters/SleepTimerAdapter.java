/*
 * Gives a grid of six fixed sleep timer durations, each shown with a localized minutes label. The
 * cell whose position equals the preference manager's saved index is drawn in yellow. A new cell
 * is inflated on every getView call.
 */
package com.zalrodor.zalrodor.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;

import java.util.ArrayList;

/**
 * Adapter for the Sleep Timer Minutes GridView
 */
public class SleepTimerAdapter extends BaseAdapter {
    /**
     * The layout inflater
     */
    private LayoutInflater inflater = null;
    /**
     * The possible times that the Sleep Timer will pause player after
     */
    public Integer[] sleep_timer_times = {45, 30, 20, 15, 10, 5};
    /**
     * The text labels to display for each time
     */
    public ArrayList<String> sleep_timer_text;
    private Context mContext;

    /**
     * Constructor
     *
     * @param context the context used for inflating and string lookup
     */
    public SleepTimerAdapter(Context context) {
        // Labels are added in the same order as sleep_timer_times, because position indexes both
        // lists. Reordering one without the other would show a label that does not match the
        // minutes returned by getItem.
        sleep_timer_text = new ArrayList<String>();

        mContext = context;
        // Each adapter keeps its own inflater.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        sleep_timer_text.add("45 " + mContext.getString(R.string.minutes_abbreviated));
        sleep_timer_text.add("30 " + mContext.getString(R.string.minutes_abbreviated));
        sleep_timer_text.add("20 " + mContext.getString(R.string.minutes_abbreviated));
        sleep_timer_text.add("15 " + mContext.getString(R.string.minutes_abbreviated));
        sleep_timer_text.add("10 " + mContext.getString(R.string.minutes_abbreviated));
        sleep_timer_text.add("5 " + mContext.getString(R.string.minutes_abbreviated));
    }

    @Override
    public int getCount() {
        return sleep_timer_times.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the minute value; position 3 gives 15.
        return sleep_timer_times[position];
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, and the cell is inflated without a parent, so size and text
        // styling are set in code below.
        Holder holder = new Holder();
        View row = inflater.inflate(R.layout.gridview_sleeptimer_element, null);

        holder.text = (TextView) row.findViewById(R.id.txtText);
        holder.text.setText(sleep_timer_text.get(position));
        // setWidth and setHeight take pixels, while setTextSize with a single float takes scaled
        // pixels.
        holder.text.setWidth(120);
        holder.text.setHeight(60);
        holder.text.setTextSize(15.0f);
        holder.text.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        // The saved index is a position in this array, so a saved 1 highlights the 30-minute cell.
        // Cells that don't match keep the layout's color, because each one is freshly inflated.
        if (position == Managers.getPreferencesManager().getSleepTimerSelectedIndex()) {
            holder.text.setTextColor(mContext.getResources().getColor(R.color.yellow));
        }

        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every cell can be selected.
        return true;
    }

    public class Holder {
        TextView text;
    }
}
