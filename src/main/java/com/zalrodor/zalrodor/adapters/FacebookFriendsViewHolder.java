/*
 * Caches the views of one friend row. The invite control is a TextView that takes a click
 * listener, and the profile picture is a Fresco SimpleDraweeView so it can be loaded from a URI.
 * rowLayout must be a RelativeLayout for the cast to succeed.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.zalrodor.R;

class FacebookFriendsViewHolder extends RecyclerView.ViewHolder {
    public TextView text;
    public TextView inviteButton;
    public SimpleDraweeView profileImage;
    public RelativeLayout rowLayout;
    public FacebookFriendsViewHolder(View v) {
        super(v);
        text = (TextView) v.findViewById(R.id.name);
        inviteButton = (TextView)v.findViewById(R.id.inviteButton);
        profileImage = (SimpleDraweeView)v.findViewById(R.id.profileImage);
        rowLayout = (RelativeLayout) v.findViewById(R.id.item_layout);
    }
}
