/*
 * Feeds a ListView-style widget with one text row per partner tag. Each call to getCount, getItem,
 * getItemId and getView reads the tag list from the partner manager again, so the rows follow
 * whatever list it holds at the time. Rows are recycled through a holder stored in the view's tag.
 */
package com.zalrodor.zalrodor.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.TagModel;
import com.zalrodor.zalrodor.R;

/**
 * Adapter for the tag list item
 */
public class TagListSliderAdapter extends BaseAdapter {
    private final Activity context;
    private final AQuery aq;

    public TagListSliderAdapter(Activity context) {
        this.context = context;
        aq = new AQuery(context);
    }

    @Override
    public int getCount() {
        return Managers.getPartnerManager().getPartner().getTags().size();
    }

    @Override
    public Object getItem(int position) {
        return Managers.getPartnerManager().getPartner().getTags().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The tag's own id serves as the row id, not its position.
        return Managers.getPartnerManager().getPartner().getTags().get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View rowView = view;

        // A recycled view is reused only if it carries a holder; otherwise a fresh row is inflated
        // and given one.
        if (rowView == null || rowView.getTag() == null)
        {
            rowView = context.getLayoutInflater().inflate(R.layout.tag_list_element, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView)rowView.findViewById(R.id.tag_list_item_name);
            rowView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder)rowView.getTag();

        TagModel tagModel = Managers.getPartnerManager().getPartner().getTags().get(position);
        viewHolder.nameText.setText(tagModel.getName());
        aq.id(viewHolder.nameText).text(tagModel.getName());

        return rowView;
    }
    class ViewHolder
    {
        TextView nameText;
    }
}
