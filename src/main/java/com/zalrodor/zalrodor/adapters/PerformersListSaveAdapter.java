/*
 * Lists performers from "name:guid" entries and lets the user save or unsave each one. A row is
 * yellow when its guid is in the saved list given at construction. A tap toggles it through the
 * saved playlist manager. On success it shows a custom centred toast, marks the network as
 * available and goes back. A failure shows a generic error toast. Offline and expired-preview
 * states go to the hosting BaseActivity, which the context must be.
 */
package com.zalrodor.zalrodor.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.SavedPlaylistManager;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;

import java.util.List;

public class PerformersListSaveAdapter extends RecyclerView.Adapter<PerformersListSaveViewHolder> {

    Context context;
    private AQuery aq;
    List<String> performers;
    /**
     * Guids of performers already saved. Used to choose each row's colour and the tap action; this
     * adapter never changes it.
     */
    List<String> savedPerformers;
    public PerformersListSaveAdapter(Context context,List<String> performers, List<String> savedPerformers) {
        super();
        aq = new AQuery(context);
        this.performers = performers;
        this.savedPerformers = savedPerformers;
        this.context = context;
    }

    @Override
    public PerformersListSaveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.performers_list_item, parent, false);
        return new PerformersListSaveViewHolder(view);
    }

    /**
     * Inflates the deleted-toast layout, with the activity's toast root as parent, and shows it
     * centred for a short time. The context must be a BaseActivity.
     */
    public void displayDeletedToast() {
        LayoutInflater inflater = ((BaseActivity) context).getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_deleted,
                (ViewGroup) ((BaseActivity) context).findViewById(R.id.toast_layout_root));

        Toast toast = new Toast((BaseActivity) context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);

        toast.show();
    }

    /**
     * Works like displayDeletedToast, but with the saved layout.
     */
    public void displaySavedToast() {
        LayoutInflater inflater = ((BaseActivity) context).getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_saved,
                (ViewGroup) ((BaseActivity) context).findViewById(R.id.toast_layout_root));

        Toast toast = new Toast((BaseActivity) context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);

        toast.show();
    }

    @Override
    public void onBindViewHolder(PerformersListSaveViewHolder holder, final int position) {
        // The guid is the text after the colon: "Name:abc" gives "abc". Both branches below set
        // the background, so a recycled row never keeps the previous row's highlight.
        final String guid = performers.get(position).split(":")[1];
        if (savedPerformers.contains(guid)) {
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow));
        } else {
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }
        holder.text.setText(performers.get(position).split(":")[0]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position <= performers.size()) {
                    // The add call takes guids as an array, so the single guid is wrapped in one.
                    String []guidsArray = new String[]{guid};
                    // The saved state is judged against the list as given at construction. After
                    // either call succeeds the screen is left via back, not refreshed in place.
                    if (!savedPerformers.contains(guid)) {
                        Managers.getSavedPlaylistManager()
                                .addSavedPlaylistItems(SavedPlaylistManager.TYPE_PERFORMER, "savedPerformer", guidsArray, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                            @Override
                            public void onSavedPlaylistPostListenerSuccess() {
                                // On success the steps run in order: toast, then network status,
                                // then back navigation.
                                displaySavedToast();
                                ((BaseActivity) context).setNetworkStatus(true);
                                ((BaseActivity)context).onBackPressed();
                            }

                            @Override
                            public void onSavedPlaylistPostListenerFailure(String errorReason) {
                                Toast.makeText(context, R.string.an_unknown_error_has_occurred, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSneakPeekExpired() {
                                ((BaseActivity) context).sneakPeekExpired();
                            }

                            @Override
                            public void networkUnavailable() {
                                ((BaseActivity) context).setNetworkStatus(false);
                            }
                        }, 0);
                    } else {
                        // Removal takes a single guid; the add branch passes an array.
                        Managers.getSavedPlaylistManager()
                                .deleteSavedPlaylistItem(SavedPlaylistManager.TYPE_PERFORMER,guid, "savedPerformer", new SavedPlaylistManager.SavedPlaylistItemsPostListener() {
                            @Override
                            public void onSavedPlaylistPostListenerSuccess() {
                                ((BaseActivity)context).setNetworkStatus(true);
                                displayDeletedToast();
                                ((BaseActivity)context).onBackPressed();
                            }

                            @Override
                            public void onSavedPlaylistPostListenerFailure(String errorReason) {
                                Toast.makeText(context, R.string.an_unknown_error_has_occurred, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSneakPeekExpired() {
                                ((BaseActivity) context).sneakPeekExpired();
                            }

                            @Override
                            public void networkUnavailable() {
                                ((BaseActivity) context).setNetworkStatus(false);
                            }
                        }, 0);
                    }

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return performers.size();
    }

}
