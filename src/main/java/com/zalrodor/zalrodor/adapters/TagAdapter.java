/*
 * Shows the partner's tags as an endlessly repeating list of square cover cards with a name under
 * each. The item count is the largest int, and onBindViewHolder maps each position back onto the
 * current tag list with a modulo, so scrolling cycles through the tags. onCreateViewHolder sizes
 * every card from the screen width. addImagesView then fills either the plain cover view or the
 * Ken Burns view, depending on the preference the holder was built with.
 */
package com.zalrodor.zalrodor.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.TagModel;
import com.zalrodor.zalrodor.R;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter<TagViewHolder> {
    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    private AQuery aq;
    private Activity context;

    public TagAdapter(Activity context) {
        aq = new AQuery(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int index) {
        // Any exception here is caught and ignored, so the row keeps what it showed before; an
        // empty tag list ends here too, since the modulo divides by zero.
        try {
            ArrayList<TagModel> tagModels = Managers.getPartnerManager().getPartner().getTags();

            // The tag list is read fresh on every bind and indexed by position modulo its size;
            // with 3 tags, position 7 gives 7 % 3 = 1, the second tag.
            final TagModel tagModel = tagModels.get(index % tagModels.size());
            holder.name.setText(tagModel.getName());

            addImagesView(holder, tagModel);
        } catch (Exception e) {

        }
    }

    /**
     * Loads a tag's cover into whichever image view the current Ken Burns preference selects,
     * matching the visibility TagViewHolder set.
     */
    public void addImagesView(final TagViewHolder holder, final TagModel model) {

        // Posting defers the work to the view's message queue, after the layout params set in
        // onCreateViewHolder are in place; the width read below depends on them.
        holder.coverImage.post(new Runnable() {
            @Override
            public void run() {

                if (!Managers.getPreferencesManager().getKenBurnsSetting()) {
                    Uri imageUri = Uri.parse(model.getCoverImage());
                    holder.coverImage.setImageURI(imageUri);
                } else {

                    // A bitmap already in AQuery's memory cache is shown straight away. Otherwise
                    // it is downloaded with memory and file caching, sized to the cover width,
                    // with the bg drawable as fallback and preset.
                    Bitmap inMemory = aq.getCachedImage(model.getCoverImage());
                    if (inMemory == null) {

                        Bitmap def = aq.getCachedImage(R.drawable.bg);
                        aq.id(holder.kenBurnsView).image(model.getCoverImage(), true, true, holder.coverImage.getLayoutParams().width, R.drawable.bg, def, -1);
                    } else {

                        aq.id(holder.kenBurnsView).image(inMemory);
                    }
                }
            }
        });
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tag_element, parent, false);

        final TagViewHolder tagViewHolder = new TagViewHolder(view);

        // The display width in pixels drives all sizes below; for example, 1080 gives a 1070 x
        // 1070 cover.
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;


        ViewGroup.LayoutParams layoutParams = tagViewHolder.coverImage.getLayoutParams();
        layoutParams.height = width - 10;
        layoutParams.width = width - 10;

        tagViewHolder.coverImage.setLayoutParams(layoutParams);
        // Both image views share the same LayoutParams object, so they get the same square size.
        tagViewHolder.kenBurnsView.setLayoutParams(layoutParams);

        Resources r = context.getResources();
        // Converts 120dp to pixels, rounding to nearest: at density 2.0 it is 240.5, which
        // truncates to 240, so a 1080 screen leaves 840 px for the name.
        int px = (int) (120.0f * r.getDisplayMetrics().density + 0.5);
        width = width - px;

        ViewGroup.LayoutParams layoutParamsText = tagViewHolder.name.getLayoutParams();
        layoutParamsText.width = width;
        tagViewHolder.name.setLayoutParams(layoutParamsText);

        view.setTag(tagViewHolder);

        return tagViewHolder;
    }
}
