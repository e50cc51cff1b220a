/*
 * Builds a form with a name field, a selectable tag list and a create button. onCreateView shows
 * an empty tag list, and each onResume fetches the user's tags and puts in a new adapter, so every
 * return to this screen starts with no tag selected. The create button posts the playlist with the
 * trimmed name and the selected tag ids; on success each song of the comma-separated "guid"
 * argument is posted into the new playlist and the fragment pops itself. When a navigation bar was
 * handed in, only its back button and title stay visible.
 */
package com.zalrodor.zalrodor.fragments;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.CustomPlaylistManager;
import com.zalrodor.components.managers.CustomPlaylistSongManager;
import com.zalrodor.components.managers.CustomTagManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.CustomTagModel;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.adapters.PlaylistTagsAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Creates a custom playlist with a name and any of the user's tags, adds the song(s) of its "guid"
 * argument to it, then returns to the list it was opened from, where the new playlist shows up.
 */
public class AddCustomPlaylistFragment extends BaseFragment {

    /**
     * Kept because the listeners run after onCreateView returns and still need the button and the
     * tag list.
     */
    private View view;
    /**
     * The create click reads this field when tapped, so it sees the adapter that onResume put in,
     * not the first one.
     */
    private PlaylistTagsAdapter adapter;

    /**
     * The bar's action button is hidden at the end of onCreateView, so this has nothing to do.
     */
    @Override
    public void onActionClicked(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_new_custom_playlist, container, false);
        final BaseActivity activity = (BaseActivity) getActivity();

        adapter = new PlaylistTagsAdapter(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.newPlaylistTagListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.newPlaylistCreateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = ((EditText) view.findViewById(R.id.newPlaylistNameEditText)).getText().toString().trim();
                // A blank or all-space name posts nothing; a name typed as "  Rock  " is sent as
                // "Rock".
                if (name.equals("")) {
                    return;
                }
                ArrayList<Integer> tagIds = new ArrayList<>();
                // The second element of each selected pair is the tag's id.
                for (Pair<String, Integer> tag : adapter.getSelectedTags()) {
                    tagIds.add(tag.second);
                }
                // Disabled so a second tap can't post a second playlist; networkUnavailable and
                // request failure enable it again, while success leaves it off as the screen is
                // left.
                v.setEnabled(false);
                Managers.getCustomPlaylistManager().createCustomPlaylist(name, false, 0, tagIds, new CustomPlaylistManager.CustomPlaylistPostRequestListener() {
                    @Override
                    public void networkUnavailable() {
                        activity.setNetworkStatus(false);
                        view.findViewById(R.id.newPlaylistCreateButton).setEnabled(true);
                    }

                    @Override
                    public void onCustomPlaylistRequestSuccess(int playlistId) {
                        activity.setNetworkStatus(true);
                        // The song(s) of the "guid" argument, comma-separated, go into the new playlist.
                        String guids = getArguments() == null ? "" : getArguments().getString("guid", "");
                        // Example: "a,,b" splits into "a", "" and "b", and the empty part is
                        // skipped; a missing argument becomes "", which splits into one empty
                        // part, so no song is added.
                        for (String guid : guids.split(",")) {
                            if (!guid.equals("")) {
                                // A song's success is ignored; only its failure message, an
                                // expired sneak peek or a lost connection reaches the activity.
                                Managers.getCustomPlaylistSongManager().addCustomPlaylistSong(playlistId, 100, guid, new CustomPlaylistSongManager.CustomPlaylistSongPostListener() {
                                    @Override
                                    public void onCustomPlaylistSongPostListenerSuccess(int id) {
                                    }

                                    @Override
                                    public void onCustomPlaylistSongPostListenerFailure(String message) {
                                        activity.displayToastMessage(message, false);
                                    }

                                    @Override
                                    public void onSneakPeekExpired() {
                                        activity.sneakPeekExpired();
                                    }

                                    @Override
                                    public void networkUnavailable() {
                                        activity.setNetworkStatus(false);
                                    }
                                }, 0);
                            }
                        }
                        // Shown once the playlist exists, whatever the songs' own outcome.
                        activity.displayToastMessage(activity.getString(R.string.new_custom_playlist_created), false);
                        // Only while this screen is still shown, and not after Home: after back, the pop would take
                        // another screen, and a stopped activity's back stack can't change.
                        if (isAdded() && !activity.getSupportFragmentManager().isStateSaved()) {
                            activity.getSupportFragmentManager().popBackStack();
                        }
                    }

                    @Override
                    public void onCustomPlaylistRequestFailure(String error) {
                        // The button comes back so the user can try again with the same form.
                        activity.displayToastMessage(activity.getString(R.string.new_custom_playlist_failed), false);
                        view.findViewById(R.id.newPlaylistCreateButton).setEnabled(true);
                    }

                    @Override
                    public void onSneakPeekExpired() {
                        activity.sneakPeekExpired();
                    }
                }, 0);
            }
        });

        // navBarView stays null unless setNavBarControl was called before this view is built.
        if (navBarView != null) {
            navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity's back handling leaves this screen, as the hardware back key
                    // would.
                    getActivity().onBackPressed();
                }
            });
            AQuery navBar = new AQuery(navBarView);
            // Action text, image and button are all hidden, leaving the title and the back arrow.
            navBar.id(R.id.navBarActionText).visibility(View.GONE);
            navBar.id(R.id.navBarActionImage).visibility(View.GONE);
            navBar.id(R.id.navBarTitle).text(getString(R.string.new_custom_playlist_title));
            navBar.id(R.id.navBarBackImage).image(R.drawable.back);
            navBar.id(R.id.navBarActionButton).visibility(View.GONE);
        }
        return view;
    }

    /**
     * Lists the user's tags, none selected.
     */
    @Override
    public void onResume() {
        super.onResume();
        final BaseActivity activity = (BaseActivity) getActivity();
        // The activity is captured here so the answer's callbacks can report network state and an
        // expired sneak peek through it.
        Managers.getCustomTagManager().getCustomTags(new CustomTagManager.CustomTagResponseListener() {
            @Override
            public void networkUnavailable() {
                activity.setNetworkStatus(false);
            }

            // On failure the list already shown, empty or from an earlier resume, stays as it is.
            @Override
            public void onCustomTagResponseListenerFailure(String error) {

            }

            @Override
            public void onCustomTagResponseListenerSuccess(Map<Integer, CustomTagModel> tagsMap) {
                // A new adapter for each answer, so tags selected before the screen was left are
                // cleared and no tag is listed twice.
                adapter = new PlaylistTagsAdapter(AddCustomPlaylistFragment.this);
                for (Map.Entry<Integer, CustomTagModel> tagEntry : tagsMap.entrySet()) {
                    // The map key becomes the tag's id and the value supplies its name; every tag
                    // starts unselected (false).
                    adapter.addTag(new Pair<CustomTagModel, Boolean>(new CustomTagModel(tagEntry.getValue().getName(), tagEntry.getKey(), -1), false));
                }
                ((RecyclerView) view.findViewById(R.id.newPlaylistTagListView)).setAdapter(adapter);
                // A successful answer marks the connection as working again.
                activity.setNetworkStatus(true);
            }

            @Override
            public void onCustomTagResponseListenerSuccess(CustomTagModel tag) {

            }

            @Override
            public void onSneakPeekExpired() {
                activity.sneakPeekExpired();
            }
        }, 0);
    }
}
