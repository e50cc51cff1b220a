/*
 * Lets the user rename or delete one custom tag, whose id comes from the "tagId" argument.
 * onCreateView wires the back and save buttons and captures that id for the save. A successful
 * rename opens CustomPlaylistActivity and finishes this one. onResume fills the name field from
 * the cached model, or fetches it when it is not cached, and wires the delete button. The delete
 * confirmation sends the request and finishes the activity without waiting for the answer.
 */
package com.zalrodor.zalrodor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.zalrodor.components.managers.CustomTagManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.CustomTagModel;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;
import com.zalrodor.zalrodor.activities.CustomPlaylistActivity;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Screen for renaming or deleting a custom tag, whose id is the "tagId" argument. The save uses
 * tag.getId(), and onResume overwrites tag when the "tagId" model is cached or fetched.
 */
public class EditCustomPlaylistTagFragment extends BaseFragment {

    /**
     * Shows the toast_deleted layout centred for the short duration. No exception is caught here,
     * so an inflation failure reaches the delete success callback that calls it.
     */
    public void displayDeletedToast(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_deleted,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Used to log the error text when fetching the tag fails.
     */
    private static final Logger logger = LoggerFactory.getLogger(EditCustomPlaylistTagFragment.class.getSimpleName());
    /**
     * Built on the activity, so aq.id lookups search the whole activity window.
     */
    private AQuery aq;
    private View view;
    /**
     * This fragment's own activity. The delete callbacks use it after this activity has
     * already been finished.
     */
    BaseActivity activity;
    /**
     * Left empty; onCreateView hides the navigation bar's action button and views.
     */
    @Override
    public void onActionClicked(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    /**
     * Set from the cache in onCreateView and again in onResume. The save and delete requests take
     * their id from the arguments, not from this field.
     */
    CustomTagModel tag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_edit_custom_playlist_tag, container, false);
        aq = new AQuery(getActivity());
        activity = (BaseActivity) getActivity();

        // Back button listener
        navBarView.findViewById(R.id.navBarBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Stays -1 when there are no arguments or the key is missing.
        int tagId = -1;
        Bundle bundle = getArguments();
        if (bundle != null) {
            tagId = bundle.getInt("tagId", -1);
        }

        // Fixed when the view is created. The save handler uses it, so saving does not wait for
        // the tag to load.
        final int editId = tagId;
        tag = Managers.getCustomTagManager().getCustomTagModel(tagId);

        // Save button listener
        view.findViewById(R.id.edit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the exact empty string is ignored. There is no check on tag, so a rename
                // can be sent before the model has loaded.
                final String newName = ((EditText) view.findViewById(R.id.tagNameEditText)).getText().toString();
                if (newName.equals("")) {
                    return;
                }

                Managers.getCustomTagManager().editCustomTag(editId, newName, new CustomTagManager.CustomTagPostRequestListener() {
                    @Override
                    public void networkUnavailable() {
                        activity.setNetworkStatus(false);
                    }
                    @Override
                    public void onCustomTagRequestSuccess(int tagId) {
                        activity.setNetworkStatus(true);
                        activity.displayToastMessage(activity.getString(R.string.edited_tag_successfully), false);
                        // Only while this screen is still shown: after back, the user has left it already.
                        if (isAdded()) {
                            // Passes "VIEW_ID" as the long 9. Finishing afterwards removes this
                            // edit screen, so back does not return to it.
                            final Intent intent = new Intent(getActivity(), CustomPlaylistActivity.class);
                            intent.putExtra("VIEW_ID", 9L);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onCustomTagRequestFailure(String error) {
                        // On failure the screen stays open with the typed name kept.
                        activity.displayToastMessage(activity.getString(R.string.couldnt_edit_tag), false);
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
        navBar.id(R.id.navBarActionText).visibility(View.GONE);
        navBar.id(R.id.navBarActionImage).visibility(View.GONE);
        navBar.id(R.id.navBarTitle).text(getString(R.string.edit_tag));
        navBar.id(R.id.navBarBackImage).image(R.drawable.back);
        navBar.id(R.id.navBarActionButton).visibility(View.GONE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read again here, so the delete listener below uses the argument id even when the model
        // never loads.
        int tagId = -1;
        Bundle bundle = getArguments();
        if (bundle != null) {
            tagId = bundle.getInt("tagId", -1);
        }
        final int deleteId = tagId;
        // On a cache miss the tag is fetched and only the name field is filled; the else branch
        // also installs the key listener.
        if (Managers.getCustomTagManager().getCustomTagModel(tagId) == null) {
            final BaseActivity baseActivity = (BaseActivity) getActivity();
            Managers.getCustomTagManager().getCustomTagById(tagId, new CustomTagManager.CustomTagResponseListener() {
                @Override
                public void networkUnavailable() {
                    baseActivity.setNetworkStatus(false);
                }

                @Override
                public void onCustomTagResponseListenerFailure(String error) {
                    // Failures are logged and a generic error toast is shown; the field stays
                    // empty.
                    logger.error(error);
                    baseActivity.displayToastMessage(baseActivity.getString(R.string.an_unknown_error_has_occurred), false);
                }

                @Override
                public void onCustomTagResponseListenerSuccess(CustomTagModel tag) {
                    // Replaces the field, so tag now holds the fetched model.
                    EditCustomPlaylistTagFragment.this.tag = tag;
                    ((EditText)view.findViewById(R.id.tagNameEditText)).setText(EditCustomPlaylistTagFragment.this.tag.getName());
                    baseActivity.setNetworkStatus(true);
                }

                @Override
                public void onCustomTagResponseListenerSuccess(Map<Integer, CustomTagModel> tags) {

                }
                @Override
                public void onSneakPeekExpired() {
                    baseActivity.sneakPeekExpired();
                }
            }, 0);
        } else {
            // On a cache hit the model is read again and its name is shown at once.
            tag = Managers.getCustomTagManager().getCustomTagModel(tagId);
            ((EditText)view.findViewById(R.id.tagNameEditText)).setText(tag.getName());
            final EditText tagNameEdit = (EditText) view.findViewById(R.id.tagNameEditText);
            tagNameEdit.setFocusableInTouchMode(true);
            tagNameEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Enter or Space on key-down only hides the keyboard and is consumed, so the
                    // field never receives a newline or a space from these keys.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SPACE)) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        return true;
                    }

                    return false;
                }
            });
        }
        // Delete button listener
        aq.id(R.id.delete_button).getView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap. Its delete_button belongs to the dialog, not
                // to the fragment's layout.
                final Dialog dialog = new Dialog(getActivity(),
                        R.style.FullscreenTransparentTheme);
                dialog.setContentView(R.layout.delete_tag_dialog);
                Button deleteButton = (Button) dialog.findViewById(R.id.delete_button);
                Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);

                // Button listeners depending on pressed button

                // Delete the tag and exit the fragment
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sent with the argument id. The dismiss and finish below run immediately,
                        // not after the reply.
                        Managers.getCustomTagManager().deleteCustomTag(deleteId, new CustomTagManager.CustomTagPostRequestListener() {
                            @Override
                            public void networkUnavailable() {
                                activity.setNetworkStatus(false);
                            }
                            @Override
                            public void onCustomTagRequestSuccess(int id) {
                                activity.setNetworkStatus(true);
                                displayDeletedToast(activity);
                                // Uses the stored activity rather than getActivity(), because this
                                // fragment's activity is finished right after the request is sent.
                                final Intent intent = new Intent(activity, CustomPlaylistActivity.class);
                                intent.putExtra("VIEW_ID", 9L);
                                // With FLAG_ACTIVITY_CLEAR_TOP, an existing CustomPlaylistActivity
                                // in the task is brought forward and the activities above it are
                                // cleared.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                            }

                            @Override
                            public void onCustomTagRequestFailure(String error) {

                            }
                            @Override
                            public void onSneakPeekExpired() {
                                activity.sneakPeekExpired();
                            }
                        }, 0);
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                RelativeLayout dialogLayout = (RelativeLayout) dialog.findViewById(R.id.delete_tag_dialog_layout);
                // The root layout fills the dialog. Taps on it that no button handles dismiss the
                // dialog, as a tap outside would.
                dialogLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Back and touches outside the window also dismiss the dialog.
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.show();
            }
        });
    }


}
