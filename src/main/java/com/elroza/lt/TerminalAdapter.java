/*
 * ArrayAdapter over Terminal entries whose only change is what it reports as the item id.
 */
package com.elroza.lt;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows each terminal's name in a spinner. The item id is the terminal's id, so the placeholder
 * entry (id -1) can be told from a real terminal.
 */
public class TerminalAdapter extends ArrayAdapter<Terminal> {

    public TerminalAdapter(Context context, int resource, ArrayList<Terminal> terminals) {
        super(context, resource, terminals);
    }

    @Override
    public long getItemId(int position) {
        // Gives the terminal's own id in place of the position that ArrayAdapter would return; for
        // example, a terminal with id 7 at position 2 reports 7.
        return getItem(position).getId();
    }
}
