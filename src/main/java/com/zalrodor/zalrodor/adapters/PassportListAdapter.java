/*
 * Lists saved passports, each showing a region label, an identity label and a remove button.
 * Stored English values become localized strings through getPassportName, and two identities show
 * a universal label in place of the region. Removal goes through the preferences manager and posts
 * a delete analytics event. The adapter then reloads the whole list from preferences and
 * refreshes. The last remaining passport cannot be removed.
 */
package com.zalrodor.zalrodor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.ActionAnalyticsModel;
import com.zalrodor.components.models.PassportModel;
import com.zalrodor.zalrodor.R;

import java.util.ArrayList;

public class PassportListAdapter extends RecyclerView.Adapter<PassportListViewHolder> {

    Context context;
    private AQuery aq;
    ArrayList<PassportModel> passports;
    public PassportListAdapter(ArrayList<PassportModel> _passports, Context _context) {
        super();
        aq = new AQuery(_context);
        passports = _passports;
        context = _context;
    }

    @Override
    public PassportListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.passport_item, parent, false);
        return new PassportListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PassportListViewHolder holder, int position) {

        final PassportModel passport = passports.get(position);
        // For these two identities the region itself is never shown; the universal label takes its
        // place.
        if(passport.getIdentity().equals("Holy Muslim") || passport.getIdentity().equals("Intellect")){
            holder.region.setText(context.getString(R.string.universal));
        }
        else{
            holder.region.setText(getPassportName(passport.getRegion()));
        }
        holder.identity.setText(getPassportName(passport.getIdentity()));
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one passport is always kept. With two entries, one removal leaves one;
                // with one entry left, a click only shows a message.
                if(passports.size() > 1) {
                    Managers.getPreferencesManager().deleteSavedPassportByModelId(passport.getModelId());
                    //Analytics
                    //region-identity
                    Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_DELETED, ActionAnalyticsModel.TARGET_PASSPORT, passport.getRegion() + "-" + passport.getIdentity()), 0);
                    // The list is replaced by a fresh read from preferences instead of being
                    // edited in place, so the adapter shows what is stored. notifyDataSetChanged
                    // then rebinds every row.
                    passports = Managers.getPreferencesManager().getSavedPassports();
                    notifyDataSetChanged();
                }
                else {
                    Toast.makeText(context, context.getString(R.string.only_one_identity_message), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return passports.size();
    }

    /**
     * Maps a stored region or identity value to its localized display string. Matching is exact
     * and case-sensitive, so "egypt" or any unlisted value falls through. A null value makes the
     * string switch throw NullPointerException.
     */
    private String getPassportName(String value){
        switch(value) {
            case "Arabia":
                return context.getString(R.string.arabia);
            case "Egypt":
                return context.getString(R.string.egypt);
            case "Horn of Africa":
                return context.getString(R.string.africa);
            case "Iraq":
                return context.getString(R.string.iraq);
            case "Levant":
                return context.getString(R.string.levant);
            case "Maghreb":
                return context.getString(R.string.maghreb);
            case "Young":
                return context.getString(R.string.discoverer);
            case "Popular":
                return context.getString(R.string.mainstream);
            case "Classic":
                return context.getString(R.string.classic);
            case "Shaaby":
                return context.getString(R.string.shaaby);
            case "Holy":
                return context.getString(R.string.holy);
            case "Holy Muslim":
                return context.getString(R.string.islamic);
            case "Holy Christian":
                return context.getString(R.string.christian);
            case "Holy Both":
                return context.getString(R.string.both);
            case "Intellect":
                return context.getString(R.string.intellect);

        }
        // Any value with no case shows as blank text.
        return "";

    }
}
