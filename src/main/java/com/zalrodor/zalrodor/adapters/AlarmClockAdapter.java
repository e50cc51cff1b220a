/*
 * Feeds a list of alarm clock media items into a RecyclerView, showing each item's name and cover
 * and marking at most one cell with an overlay. The cover comes from the item's own image string
 * when it has one, and otherwise from a background download of its cover URLs, which is kept on
 * the holder. The marked cell depends on two values read from the preferences manager on every
 * bind: the saved content type must match this adapter's type and the saved position must equal
 * the cell's position.
 */
package com.zalrodor.zalrodor.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.AlarmClockItemModel;
import com.zalrodor.components.util.ImageDownloaderTask;
import com.zalrodor.zalrodor.R;

import java.util.ArrayList;

public class AlarmClockAdapter extends RecyclerView.Adapter<AlarmClockViewHolder> {
    /**
     * Kept by reference, not copied, so binding and getItemCount read the caller's list directly.
     */
    ArrayList<AlarmClockItemModel> items;

    private int tagSize = 0;
    private String strAlarmClockContentType;
    private AQuery aq;

    /**
     * contentType names the media list this adapter shows; binding compares it with the stored
     * selection to decide the overlay.
     */
    public AlarmClockAdapter(ArrayList<AlarmClockItemModel> items, Context context, String contentType) {

        this.aq = new AQuery(context);
        this.items = items;
        this.strAlarmClockContentType = contentType;
    }

    public void addImagesView(AlarmClockViewHolder holder, AlarmClockItemModel model) {
        Uri imgUri = Uri.parse(model.getItemImage());
        holder.coverImage.setImageURI(imgUri);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AlarmClockViewHolder viewHolder, int position) {
        String contentType = Managers.getPreferencesManager().getAlarmClockMediaContentType();
        int setItemPosition = Managers.getPreferencesManager().getAlarmClockMediaHorizontalListPosition();

        AlarmClockItemModel item = items.get(position);

        viewHolder.name.setText(item.getItemName());

        // A recycled holder may still hold a download started for an earlier item, so that
        // download is cancelled before this item's cover is set.
        if (viewHolder.imgTask != null) {
            viewHolder.imgTask.cancel(true);
        }
        if(item.getItemImage() != null){
            addImagesView(viewHolder, item);
        }
        else {
            viewHolder.imgTask = new ImageDownloaderTask(viewHolder.coverImage);
            viewHolder.imgTask.execute(item.getItemImageCovers());
        }

        // Example: if the stored type equals this adapter's type, ignoring case, and the stored
        // position is 2, only the cell at position 2 shows the overlay. Every other cell, and
        // every cell in an adapter of another type, is set to GONE so a recycled view drops a
        // stale overlay.
        if (contentType.equalsIgnoreCase(strAlarmClockContentType) && (position == setItemPosition)) {
            viewHolder.coverImageOverlay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.coverImageOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public AlarmClockViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.alarm_clock_element, viewGroup, false);

        return new AlarmClockViewHolder(itemView);
    }
}
