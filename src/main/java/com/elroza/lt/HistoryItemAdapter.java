/*
 * Binds a JSONArray of history entries to RecyclerView cards. Each position's object supplies the
 * bar_code, activity_date and activity_status text. The item count is the array length, and
 * binding reads the object at the given position on every call, so the array is the adapter's only
 * state.
 */
package com.elroza.lt;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryItemAdapter extends RecyclerView.Adapter<HistoryItemAdapter.ItemViewHolder> {
    private static final String TAG = HistoryItemAdapter.class.getSimpleName();

    private JSONArray itemDataArray;

    public HistoryItemAdapter(JSONArray myDataset) {
        // Only the reference is stored, so the list reflects the array as it stands whenever a row
        // is bound.
        itemDataArray = myDataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item_card, parent, false);

        ItemViewHolder holder = new ItemViewHolder(itemView);

        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {

        try {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element

            JSONObject itemObj = itemDataArray.getJSONObject(position);

            // getString throws when a key is missing and turns numbers into text. After a throw,
            // the remaining fields keep whatever the recycled card showed before.
            holder.barCode.setText(itemObj.getString("bar_code"));
            holder.activityDate.setText(itemObj.getString("activity_date"));
            holder.activityStatus.setText(itemObj.getString("activity_status"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // An empty array gives zero, so no cards are drawn.
        return itemDataArray.length();
    }

    /**
     * Looks up the card's text views once per inflated card, so that binding a reused card does
     * not search the view tree again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        public TextView barCode;
        public TextView activityDate;
        public TextView activityStatus;

        public ItemViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.historyItemCard);
            barCode = (TextView) itemView.findViewById(R.id.historyBarCode);
            activityDate = (TextView) itemView.findViewById(R.id.activityDate);
            activityStatus = (TextView) itemView.findViewById(R.id.activityStatus);
        }
    }
}
