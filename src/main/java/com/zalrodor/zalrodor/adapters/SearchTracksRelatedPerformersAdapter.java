/*
 * Turns a list of performer view models into rows that show a name and an image, and opens that
 * performer's search results when a row is tapped. Rows are recycled through a ViewHolder stored
 * as the row's tag. Each holder records the position it was last bound to, and the click listener
 * reads that position when the tap happens. Inside SearchActivity a tap swaps in a
 * SearchArtistFragment carrying the performer id and the search term. From any other context it
 * starts SearchActivity in its artist view instead.
 */
package com.zalrodor.zalrodor.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.components.models.SearchTrackRelatedPerformersViewModel;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.SearchActivity;
import com.zalrodor.zalrodor.fragments.SearchArtistFragment;

import java.util.ArrayList;

/**
 * Adapter used to display a list of artists which have tracks related to the search query
 */
public class SearchTracksRelatedPerformersAdapter extends BaseAdapter {
    /**
     * Kept by reference, so getCount and every lookup follow whatever the caller's list holds at
     * the time of the call.
     */
    private final ArrayList<SearchTrackRelatedPerformersViewModel> arrRelatedPerformers;
    private Context context;
    private AQuery aq;
    /**
     * Only forwarded to the artist fragment in the SearchActivity branch; the Intent branch does
     * not pass it.
     */
    private String strSearchTerm;

    public SearchTracksRelatedPerformersAdapter(Context context, ArrayList<SearchTrackRelatedPerformersViewModel> arrRelatedPerformers, String strSearchTerm) {
        this.context = context;
        aq = new AQuery(context);
        this.arrRelatedPerformers = arrRelatedPerformers;
        this.strSearchTerm = strSearchTerm;
    }

    @Override
    public int getCount() {
        return arrRelatedPerformers.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed here; code that needs a row's data reads arrRelatedPerformers
        // directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;

        // The click listener is attached once per inflated row, so it cannot capture the position
        // argument; it reads it from the holder instead.
        if (rowView == null) {
            holder = new ViewHolder();
            // Final alias so the anonymous listener can reach the holder whose position is
            // refreshed on every bind.
            final ViewHolder rowHolder = holder;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.search_tracks_related_performers_row, parent, false);
            holder.text = (TextView) rowView.findViewById(R.id.txtTrackName);
            holder.image = (SimpleDraweeView) rowView.findViewById(R.id.imvPerformerImage);

            RelativeLayout rlyTrackTextAndArrow = (RelativeLayout) rowView.findViewById(R.id.rlyContentRelatedPerformers);
            rlyTrackTextAndArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When already in SearchActivity, the fragment replaces the search container
                    // and is pushed under the back stack name "searchmain", so Back returns to
                    // these results.
                    if (context instanceof SearchActivity) {
                        SearchArtistFragment subSearchFragment = new SearchArtistFragment();

                        Bundle arguments = new Bundle();
                        arguments.putString("KEY_ARTIST_GUID", arrRelatedPerformers.get(rowHolder.position).getId());
                        arguments.putString("KEY_SEARCH_STRING", strSearchTerm);
                        subSearchFragment.setArguments(arguments);

                        // The activity's nav bar is handed to the fragment before the transaction
                        // is committed.
                        subSearchFragment.setNavBarControl(((SearchActivity) context).findViewById(R.id.navBar));
                        ((SearchActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.search_fragment, subSearchFragment).addToBackStack("searchmain").commit();
                    } else {
                        // Outside SearchActivity a new activity is launched, and it gets only the
                        // artist id without the search term.
                        Intent intentSearchActivity = new Intent(context, SearchActivity.class);
                        intentSearchActivity.putExtra("SEARCH_VIEW", SearchActivity.KEY_ARTIST);
                        intentSearchActivity.putExtra("ARTIST_GUID", arrRelatedPerformers.get(rowHolder.position).getId());
                        context.startActivity(intentSearchActivity);
                    }
                }
            });

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Set on both fresh and recycled rows. A row first bound at position 0 and then reused for
        // position 7 opens performer 7 when tapped.
        holder.position = position;

        //set performer name
        holder.text.setText(this.arrRelatedPerformers.get(position).getName());

        //load the performer image, or clear it when there is none
        String avatarURL = this.arrRelatedPerformers.get(position).getImage();
        // The literal text "null" counts as no image, the same as a null or empty value.
        if (avatarURL != null && !avatarURL.isEmpty() && !avatarURL.equals("null")) {
            Uri uri = Uri.parse(avatarURL);
            holder.image.setImageURI(uri);

        } else {
            // Clears any image left from the performer this recycled row showed before.
            holder.image.setImageURI("");
        }

        return rowView;
    }

    /**
     * This class defines the layout items
     */
    static class ViewHolder {
        private TextView text;
        private SimpleDraweeView image;
        private int position;
    }
}
