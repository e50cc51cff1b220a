package com.zalrodor.zalrodor.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The recent search terms, one plain text row each, in the order given.
 */
public class SearchRecentAdapter extends ArrayAdapter<String> {

    public SearchRecentAdapter(Context context, ArrayList<String> searchTerms) {
        super(context, android.R.layout.simple_list_item_1, searchTerms);
    }
}
