/*
 * Displays permission entries, one row each with the display name and the description. There is no
 * click handling, and the adapter holds the caller's list instance, so the caller must notify the
 * adapter after changing that list.
 */
package com.zalrodor.zalrodor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrodor.components.models.FBPermissionsModel;
import com.zalrodor.zalrodor.R;

import java.util.ArrayList;

public class FBPermissionsAdapter extends RecyclerView.Adapter<FBPermissionsViewHolder> {

    ArrayList<FBPermissionsModel> permissions;

    public FBPermissionsAdapter(ArrayList<FBPermissionsModel> permissions) {
        this.permissions = permissions;
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }

    @Override
    public void onBindViewHolder(FBPermissionsViewHolder holder, int position) {
        holder.title.setText(permissions.get(position).getDisplayName());
        holder.description.setText(permissions.get(position).getDescription());
    }

    @Override
    public FBPermissionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fb_permissions_item, parent, false);
        return new FBPermissionsViewHolder(itemView);
    }
}
