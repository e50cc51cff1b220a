/*
 * Lists friends with their name, a profile picture and an invite button that asks the family
 * manager to add that friend as a family member. The request reports back through a listener that
 * drives the owning FamilyInvitationActivity. Success shows a toast, marks the network as up,
 * opens the subscription manager and closes the invitation screen. Failure only shows a toast.
 * updateArray swaps in a new list and rebinds every row.
 */
package com.zalrodor.zalrodor.adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.FamilyManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.FacebookFriendModel;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.FamilyInvitationActivity;
import com.zalrodor.zalrodor.activities.FamilySubscriptionManagerActivity;

import java.util.ArrayList;

public class FacebookFriendsAdapter extends RecyclerView.Adapter<FacebookFriendsViewHolder> {

    FamilyInvitationActivity activity;
    private AQuery aq = null;
    ArrayList<FacebookFriendModel> friends;
    public FacebookFriendsAdapter(ArrayList<FacebookFriendModel> friends, FamilyInvitationActivity activity) {
        aq = new AQuery(activity);
        this.friends = friends;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public void onBindViewHolder(FacebookFriendsViewHolder holder, final int position) {
        holder.text.setText(friends.get(position).getName());

        // The picture is requested from the Facebook Graph API by the friend's Facebook id, with
        // type=large, and Fresco loads it into the view.
        Uri imageUri = Uri.parse("https://graph.facebook.com/" + friends.get(position).getFacebookId() + "/picture?type=large");
        holder.profileImage.setImageURI(imageUri);

        holder.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The friend is read at click time at the position captured during bind, so if
                // updateArray has swapped the list since then, the id comes from the new list at
                // that index.
                Managers.getFamilyManager().addFamilyMember(friends.get(position).getFacebookId(),
                        new FamilyManager.AddFamilyMemberRequestListener() {
                            @Override
                            public void networkUnavailable() {
                                // When the network is unavailable, only the activity's network
                                // status changes; no toast is shown.
                                activity.setNetworkStatus(false);
                            }

                            @Override
                            public void onAddFamilyMemberRequestListenerFailure(String message) {
                                activity.displayToastMessage(activity.getString(R.string.couldnt_add_family_member), false);
                            }

                            @Override
                            public void onAddFamilyMemberRequestListenerSuccess() {
                                activity.displayToastMessage(activity.getString(R.string.added_family_member_successfully), false);
                                activity.setNetworkStatus(true);
                                Intent intent = new Intent(activity, FamilySubscriptionManagerActivity.class);
                                activity.startActivity(intent);
                                // Finishing removes the invitation screen so that back navigation
                                // from the subscription manager does not return to it.
                                activity.finish();
                            }

                            @Override
                            public void onSneakPeekExpired() {
                                activity.sneakPeekExpired();
                            }
                        }, 0);
            }
        });
    }

    @Override
    public FacebookFriendsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.facebook_friend_item, parent, false);
        return new FacebookFriendsViewHolder(itemView);
    }

    /**
     * Replaces the list reference with the caller's list instead of merging into it, then rebinds
     * all rows.
     */
    public void updateArray(ArrayList<FacebookFriendModel> friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }
}
