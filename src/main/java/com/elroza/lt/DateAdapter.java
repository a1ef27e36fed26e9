/*
 * ArrayAdapter over Date entries that adds nothing, so each row shows Date.toString and item ids
 * stay the list positions.
 */
package com.elroza.lt;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows each travel date in a spinner.
 */
public class DateAdapter extends ArrayAdapter<Date> {

    public DateAdapter(Context context, int resource, ArrayList<Date> dates) {
        super(context, resource, dates);
    }
}
