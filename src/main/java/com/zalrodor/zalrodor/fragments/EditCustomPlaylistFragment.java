/*
 * Lets the user rename a custom playlist, change which tags it carries, or delete it, using the id
 * from the "playlistId" argument. onCreateView inflates the layout, wires the back and save
 * buttons and reads any cached model into playlist. onResume then takes the model from the
 * manager's cache or fetches it, fills the name field and builds the tag list adapter: the
 * playlist's own tags are paired with true and every tag from getCustomTags is paired with false.
 * Saving sends existing tag ids with the edit request and creates typed-in tags only after the
 * edit succeeds. Deleting asks for confirmation, sends the request and finishes the activity
 * without waiting for the reply.
 */
package com.zalrodor.zalrodor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.CustomPlaylistManager;
import com.zalrodor.components.managers.CustomPlaylistTagManager;
import com.zalrodor.components.managers.CustomTagManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.CustomPlaylistModel;
import com.zalrodor.components.models.CustomTagModel;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.adapters.EditPlaylistTagsAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditCustomPlaylistFragment extends BaseFragment {

    /**
     * Shows the toast_deleted layout centred on screen for the short duration. Any exception from
     * inflating or showing it is caught and only its message is logged, so a failure here never
     * reaches the delete callback that calls it. The root view looked up in the given activity
     * only supplies layout parameters.
     */
    public void displayDeletedToast(Activity activity) {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_deleted,
                    (ViewGroup) activity.findViewById(R.id.toast_layout_root));
            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(EditCustomPlaylistFragment.class.getSimpleName());
    /**
     * Built on the activity rather than on view, so aq.id lookups search the whole activity
     * window.
     */
    private AQuery aq;
    /**
     * Root of the inflated layout. onResume and the key listeners read fields from it, so they
     * depend on onCreateView having already run, which the fragment lifecycle ensures.
     */
    private View view;
    /**
     * The activity that ran this instance's onCreateView. The save callbacks report through it.
     */
    BaseActivity activity;
    /**
     * Left empty; onCreateView hides the navigation bar's action button, text and image, so this
     * is not reached from that bar.
     */
    @Override
    public void onActionClicked(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for options-menu callbacks, though this class overrides none of them.
        setHasOptionsMenu(true);
    }


    /**
     * Model being edited. It is null until the manager's cache holds it or the fetch in onResume
     * succeeds. The save handler reads its id, privacy and order.
     */
    CustomPlaylistModel playlist;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_edit_custom_playlist, container, false);
        aq = new AQuery(getActivity());
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        activity = (BaseActivity) getActivity();

        // Back button listener
        navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Stays -1 when there are no arguments or the key is missing, and the manager is then
        // queried with -1.
        int playlistId = -1;
        Bundle bundle = getArguments();
        if (bundle != null) {
            playlistId = bundle.getInt("playlistId", -1);
        }

        // This is a cache-only lookup and may return null. onResume later fetches the model and
        // fills this field.
        playlist = Managers.getCustomPlaylistManager().getCustomPlaylistModel(playlistId);

        // Save button listener
        view.findViewById(R.id.edit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the exact empty string is rejected, so a name made only of spaces is still
                // sent.
                final String newName = ((EditText) view.findViewById(R.id.playlistNameEditText)).getText().toString();
                if (newName.equals("")) {
                    return;
                }
                // Nothing is saved before the playlist has loaded.
                if (playlist == null) {
                    return;
                }

                // Privacy and order are passed back unchanged, so the request changes only the
                // name and the tag list.
                final boolean currentPrivacy = playlist.isPrivate();
                final int currentOrder = playlist.getOrder();

                // Determine the final list of tags
                final ArrayList newStringTags = new ArrayList<>();
                // Ids of tags that already exist. They are sent with the edit request as the
                // playlist's tag list.
                final ArrayList newTags = new ArrayList<>();
                playlist.getTags();

                RecyclerView recyclerView = (RecyclerView) aq.id(R.id.playlistTagListView).getView();
                EditPlaylistTagsAdapter adapter = (EditPlaylistTagsAdapter) recyclerView.getAdapter();
                // Each selected pair holds a name and an id. An id of -1 with a non-empty name
                // marks a tag typed in the field. For example, ("rock", -1) adds "rock" to
                // newStringTags, while ("jazz", 12) adds 12 to newTags. Any other pair, including
                // one with an empty name, adds its id to newTags.
                for (Pair object : adapter.getSelectedTags()) {
                    if (((Integer) object.second) == -1 && !((String) object.first).equals("")) {
                        newStringTags.add(object.first);
                    } else {
                        newTags.add(object.second);
                    }
                }
                Managers.getCustomPlaylistManager().editCustomPlaylist(playlist.getId(), newName, currentPrivacy, currentOrder, newTags, new CustomPlaylistManager.CustomPlaylistPostRequestListener() {
                    @Override
                    public void networkUnavailable() {
                        activity.setNetworkStatus(false);
                    }
                    @Override
                    public void onCustomPlaylistRequestSuccess(int playlistId) {
                        activity.displayToastMessage(activity.getString(R.string.playlist_edited_successfully), false);
                        // New tags are created against the id handed to this callback, so a failed
                        // edit creates none of them.
                        if (newStringTags.size() > 0) {
                            Managers.getCustomPlaylistTagManager().createMultipleCustomPlaylistTags(newStringTags, playlistId, new CustomPlaylistTagManager.CustomPlaylistTagPostRequestListener() {
                                @Override
                                public void networkUnavailable() {
                                    activity.setNetworkStatus(false);
                                }
                                @Override
                                public void onCustomPlaylistTagRequestFailure(String error) {

                                }

                                @Override
                                public void onCustomPlaylistTagRequestSuccess(int customPlaylistTagId) {
                                    // Called for each created tag. It only marks the network as
                                    // reachable; the edit screen stays as it is.
                                    activity.setNetworkStatus(true);
                                }
                                @Override
                                public void onSneakPeekExpired() {
                                    activity.sneakPeekExpired();
                                }
                            }, 0);
                        }
                        // Runs as soon as the tag creation request has been issued, not when it
                        // finishes.
                        activity.setNetworkStatus(true);
                    }

                    @Override
                    public void onCustomPlaylistRequestFailure(String error) {
                        activity.displayToastMessage(activity.getString(R.string.couldnt_edit_playlist), false);
                    }
                    @Override
                    public void onSneakPeekExpired() {
                        activity.sneakPeekExpired();
                    }
                }, 0);
            }
        });

        // Navigation bar
        AQuery navBar = new AQuery(navBarView);
        // The navigation bar shows only the back arrow and the edit title; the action text, image
        // and button are all hidden.
        navBar.id(R.id.navBarActionText).visibility(View.GONE);
        navBar.id(R.id.navBarActionImage).visibility(View.GONE);
        navBar.id(R.id.navBarTitle).text(getString(R.string.edit_playlist));
        navBar.id(R.id.navBarBackImage).image(R.drawable.back);
        navBar.id(R.id.navBarActionButton).visibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        // This runs on every resume. It builds a new adapter and resets the name field each time,
        // so unsaved tag selections and name edits are replaced by the stored values.
        super.onResume();

        int playlistId = -1;
        Bundle bundle = getArguments();
        if (bundle != null) {
            playlistId = bundle.getInt("playlistId", -1);
        }
        // Captured for the delete dialog's listener. It is the argument id, not playlist.getId(),
        // so delete works even when the model never loaded.
        final int deleteId = playlistId;
        final BaseActivity baseActivity = (BaseActivity) getActivity();
        // On a cache miss the model is fetched and the list is built in the callback. On a hit,
        // the else branch builds the same screen at once.
        if (Managers.getCustomPlaylistManager().getCustomPlaylistModel(playlistId) == null) {
            final EditCustomPlaylistFragment fragment = this;
            Managers.getCustomPlaylistManager().getCustomPlaylistById(true, playlistId, new CustomPlaylistManager.CustomPlaylistResponseListener() {
                @Override
                public void onCustomPlaylistResponseListenerFailure(String error) {

                }

                @Override
                public void networkUnavailable() {
                    baseActivity.setNetworkStatus(false);
                }

                @Override
                public void onCustomPlaylistResponseListenerSuccess(CustomPlaylistModel playlist) {
                    // Assigning the field here is what lets the save handler proceed past its null
                    // check.
                    EditCustomPlaylistFragment.this.playlist = playlist;
                    ((EditText)view.findViewById(R.id.playlistNameEditText)).setText(EditCustomPlaylistFragment.this.playlist.getName());
                    final ArrayList<CustomTagModel> subscribedTags = EditCustomPlaylistFragment.this.playlist.getTags();
                    final RecyclerView recyclerView = (RecyclerView) aq.id(R.id.playlistTagListView).getView();
                    // A new layout manager is installed because a fresh adapter replaces any
                    // earlier one on each resume.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    EditPlaylistTagsAdapter adapter = new EditPlaylistTagsAdapter(fragment);
                    for (CustomTagModel tag : subscribedTags) {
                        // Each playlist tag is copied into a new model with -1 as its third
                        // constructor value and paired with true. The user's tags from
                        // getCustomTags are later paired with false.
                        adapter.addTag(new Pair<CustomTagModel, Boolean>(new CustomTagModel(tag.getName(), tag.getId(), -1), true));
                    }
                    recyclerView.setAdapter(adapter);
                    final EditText tagNameEdit = (EditText) view.findViewById(R.id.tagNameEditText);
                    tagNameEdit.setFocusableInTouchMode(true);
                    tagNameEdit.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {

                            // Only the key-down of Enter or Space acts. Returning true consumes
                            // the key, so a space never reaches the field.
                            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SPACE)) {
                                if (!tagNameEdit.getText().toString().equals("")) {
                                    EditPlaylistTagsAdapter adapter = (EditPlaylistTagsAdapter) recyclerView.getAdapter();
                                    // Spaces are stripped, so "my tag" becomes "mytag". The -1 id
                                    // is what makes the save loop treat the entry as a new name.
                                    adapter.addTag(new Pair<CustomTagModel, Boolean>(new CustomTagModel(tagNameEdit.getText().toString().replace(" ", ""), -1, -1), true));
                                }
                                // The field is cleared and the keyboard hidden even when the text
                                // was empty and no tag was added.
                                tagNameEdit.setText("");
                                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                return true;
                            }

                            return false;
                        }
                    });
                    // Get the user's tags
                    Managers.getCustomTagManager().getCustomTags(new CustomTagManager.CustomTagResponseListener() {
                        @Override
                        public void networkUnavailable() {
                            baseActivity.setNetworkStatus(false);
                        }

                        @Override
                        public void onCustomTagResponseListenerFailure(String error) {

                        }

                        @Override
                        public void onCustomTagResponseListenerSuccess(Map<Integer, CustomTagModel> tagsMap) {
                            for (Map.Entry<Integer, CustomTagModel> tagEntry : tagsMap.entrySet()) {
                                // The adapter is read back from the RecyclerView, so entries go
                                // into whichever adapter is current when the reply arrives.
                                EditPlaylistTagsAdapter adapter = (EditPlaylistTagsAdapter) recyclerView.getAdapter();
                                // The map key is used as the tag id. Every returned tag is added
                                // unselected, including those already added from the playlist.
                                adapter.addTag(new Pair<CustomTagModel, Boolean>(new CustomTagModel(tagEntry.getValue().getName(), tagEntry.getKey(), -1), false));
                            }
                            baseActivity.setNetworkStatus(true);
                        }

                        @Override
                        public void onCustomTagResponseListenerSuccess(CustomTagModel tag) {
                            baseActivity.setNetworkStatus(true);
                        }

                        @Override
                        public void onSneakPeekExpired() {
                            baseActivity.sneakPeekExpired();
                        }
                    }, 0);
                    // Marks the network as reachable right after the tag request is issued, before
                    // it answers.
                    baseActivity.setNetworkStatus(true);
                }

                @Override
                public void onCustomPlaylistResponseListenerSuccess(Map<Integer, CustomPlaylistModel> playlists) {

                }
                @Override
                public void onSneakPeekExpired() {
                    baseActivity.sneakPeekExpired();
                }
            }, 0);
        } else {
            // On a cache hit, the same setup as the fetched branch runs synchronously, with this
            // fragment passed to the adapter.
            playlist = Managers.getCustomPlaylistManager().getCustomPlaylistModel(playlistId);
            ((EditText)view.findViewById(R.id.playlistNameEditText)).setText(playlist.getName());
            final ArrayList<CustomTagModel> subscribedTags = playlist.getTags();
            final RecyclerView recyclerView = (RecyclerView) aq.id(R.id.playlistTagListView).getView();
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            EditPlaylistTagsAdapter adapter = new EditPlaylistTagsAdapter(this);
            for (CustomTagModel tag : subscribedTags) {
                adapter.addTag(new Pair<CustomTagModel, Boolean>(new CustomTagModel(tag.getName(), tag.getId(), -1), true));
            }
            recyclerView.setAdapter(adapter);
            final EditText tagNameEdit = (EditText) view.findViewById(R.id.tagNameEditText);
            tagNameEdit.setFocusableInTouchMode(true);
            tagNameEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Same handling as in the fetched branch: a non-empty field becomes a tag
                    // without spaces and id -1, then the field is cleared and the keyboard hidden.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SPACE)) {
                        if (!tagNameEdit.getText().toString().equals("")) {
                            EditPlaylistTagsAdapter adapter = (EditPlaylistTagsAdapter) recyclerView.getAdapter();
                            adapter.addTag(new Pair<CustomTagModel, Boolean>(new CustomTagModel(tagNameEdit.getText().toString().replace(" ", ""), -1, -1), true));
                        }
                        tagNameEdit.setText("");
                        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        return true;
                    }

                    return false;
                }
            });
            // Get the user's tags
            Managers.getCustomTagManager().getCustomTags(new CustomTagManager.CustomTagResponseListener() {
                @Override
                public void networkUnavailable() {
                    baseActivity.setNetworkStatus(false);
                }

                @Override
                public void onCustomTagResponseListenerFailure(String error) {

                }

                @Override
                public void onCustomTagResponseListenerSuccess(Map<Integer, CustomTagModel> tagsMap) {
                    // Adds each of the user's tags paired with false, keyed by the map's id, after
                    // the playlist's own tags.
                    for (Map.Entry<Integer, CustomTagModel> tagEntry : tagsMap.entrySet()) {
                        EditPlaylistTagsAdapter adapter = (EditPlaylistTagsAdapter) recyclerView.getAdapter();
                        adapter.addTag(new Pair<CustomTagModel, Boolean>(new CustomTagModel(tagEntry.getValue().getName(), tagEntry.getKey(), -1), false));
                    }
                    baseActivity.setNetworkStatus(true);
                }

                // Left empty here, whereas the fetched branch's single-tag success marks the
                // network as reachable.
                @Override
                public void onCustomTagResponseListenerSuccess(CustomTagModel tag) {

                }

                @Override
                public void onSneakPeekExpired() {
                    baseActivity.sneakPeekExpired();
                }
            }, 0);
        }
        // Delete button listener
        aq.id(R.id.delete_button).getView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap. Its delete_button is the dialog's own and is
                // separate from the fragment's delete_button that opened it.
                final Dialog dialog = new Dialog(getActivity(),
                        R.style.FullscreenTransparentTheme);
                dialog.setContentView(R.layout.delete_playlist_dialog);
                Button deleteButton = (Button) dialog.findViewById(R.id.delete_button);
                Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);

                // Button listeners depending on pressed button

                // Delete the playlist and exit the fragment
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sent with the argument id captured at resume. Lines after this call run
                        // immediately rather than after the reply.
                        Managers.getCustomPlaylistManager().deleteCustomPlaylist(deleteId, new CustomPlaylistManager.CustomPlaylistPostRequestListener() {
                            @Override
                            public void networkUnavailable() {
                                baseActivity.setNetworkStatus(false);
                            }
                            @Override
                            public void onCustomPlaylistRequestSuccess(int id) {
                                // Shown through the stored baseActivity, because the activity is
                                // finished right after the request is sent.
                                displayDeletedToast(baseActivity);
                                baseActivity.setNetworkStatus(true);
                            }

                            // A failed delete shows nothing, and the activity has already been
                            // finished by then.
                            @Override
                            public void onCustomPlaylistRequestFailure(String error) {

                            }
                            @Override
                            public void onSneakPeekExpired() {
                                baseActivity.sneakPeekExpired();
                            }
                        }, 0);
                        dialog.dismiss();
                        // Finishing here, without waiting for the reply, closes the edit screen
                        // whether or not the delete succeeds.
                        getActivity().finish();

                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                RelativeLayout dialogLayout = (RelativeLayout) dialog.findViewById(R.id.delete_playlist_dialog_layout);
                // The layout is the dialog's full-screen root. Taps on it that no button handles
                // dismiss the dialog, which acts as tapping outside.
                dialogLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The dialog can also be dismissed with back or a touch outside its window.
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.show();
            }
        });
    }


}
