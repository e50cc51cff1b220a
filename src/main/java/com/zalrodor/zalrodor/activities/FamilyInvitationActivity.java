/*
 * Shows the user's Facebook friends so they can be invited to the family plan, with a search box
 * that filters the list as the user types. On every resume the friend list is fetched again
 * through the family manager. On success the list is bound to a RecyclerView, and a new
 * TextWatcher replaces the previous one so that filtering always runs against the latest list.
 * Failures surface as a toast, and a network outage updates the shared network status.
 */
package com.zalrodor.zalrodor.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.FamilyManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.FacebookFriendModel;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.adapters.FacebookFriendsAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FamilyInvitationActivity extends BaseActivity
{
    private static final Logger logger = LoggerFactory.getLogger(FamilyInvitationActivity.class.getSimpleName());
    private AQuery aq;
    /**
     * Kept so that the watcher added on the previous successful load can be removed before a new
     * one is added.
     */
    private TextWatcher searchTextWatcher;

    public void onBackClicked(View v)
    {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_family_invitation);
        aq = new AQuery(this);
        aq.hardwareAccelerated11();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Managers.getAnalyticsManager().trackScreen("Family Invitation Screen");

        // This runs on every resume, so coming back to the screen reloads the friends and rebuilds
        // both the adapter and the search watcher.
        Managers.getFamilyManager().getFacebookFriends(new FamilyManager.FacebookFriendListResponseListener()
        {
            @Override
            public void networkUnavailable()
            {
                setNetworkStatus(false);
            }

            @Override
            public void onFacebookFriendListResponseListenerFailure(String message)
            {
                displayToastMessage(getString(R.string.couldnt_get_facebook_friends), true);
            }

            @Override
            public void onFacebookFriendListResponseListenerSuccess(Map<String, FacebookFriendModel> linkedHashFacebookFriendModelsMap)
            {
                final RecyclerView recyclerView = (RecyclerView) aq.id(R.id.facebookFriendsRecyclerView).getView();
                recyclerView.setLayoutManager(new LinearLayoutManager(FamilyInvitationActivity.this));
                // The friends are copied out of the map's values in the map's iteration order.
                // This copy is the unfiltered source that every search filters from.
                final ArrayList<FacebookFriendModel> facebookFriendModels = new ArrayList<>(linkedHashFacebookFriendModelsMap.values());
                recyclerView.setAdapter(new FacebookFriendsAdapter(facebookFriendModels, FamilyInvitationActivity.this));

                // Removing the old watcher first keeps a single watcher in place. Otherwise,
                // watchers from earlier loads would stack up and each would push its own stale
                // list into the adapter.
                aq.id(R.id.edtSearchText).getEditText().removeTextChangedListener(searchTextWatcher);
                searchTextWatcher = new TextWatcher()
                {
                    @Override
                    public void afterTextChanged(Editable s)
                    {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count)
                    {
                        ArrayList<FacebookFriendModel> friendsMatchingSearch = new ArrayList<>();

                        // An empty query restores the label and shows the full list again.
                        if (charSequence.toString().isEmpty())
                        {
                            aq.id(R.id.txtSearchBoxLabel).text(getString(R.string.search));
                            friendsMatchingSearch = facebookFriendModels;
                        }

                        else
                        {
                            aq.id(R.id.txtSearchBoxLabel).text("");
                            // The match is a case-insensitive substring test, so typing "an" keeps
                            // a friend named "Dana".
                            final String compareString = charSequence.toString().toLowerCase();

                            for (final FacebookFriendModel facebookFriendModel : facebookFriendModels)
                            {
                                if (facebookFriendModel.getName().toLowerCase().contains(compareString))
                                {
                                    friendsMatchingSearch.add(facebookFriendModel);
                                }
                            }
                        }

                        ((FacebookFriendsAdapter) recyclerView.getAdapter()).updateArray(friendsMatchingSearch);
                    }
                };
                aq.id(R.id.edtSearchText).getEditText().addTextChangedListener(searchTextWatcher);
                // Network status is set to available only after the list and search are fully
                // wired.
                setNetworkStatus(true);
            }

            @Override
            public void onSneakPeekExpired()
            {
                sneakPeekExpired();
            }

        }, 0);
    }
}
