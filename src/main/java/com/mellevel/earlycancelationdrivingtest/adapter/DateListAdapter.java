/*
 * Lists date strings in the platform's one-line item layout, one row per entry of the given list.
 */
package com.mellevel.earlycancelationdrivingtest.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class DateListAdapter extends ArrayAdapter<String> {

    public DateListAdapter(Context context, ArrayList<String> dates) {
        super(context, android.R.layout.simple_list_item_1, dates);
    }
}
