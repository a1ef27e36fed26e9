/*
 * Binds the consignment's item array to RecyclerView cards, one per entry, with each card showing
 * six fields: bar code, item name, packing, quantity, unit and weight. CargoDetailActivity builds
 * it from the parsed items section. Binding reads the object at the given position from the array
 * on every call, and the item count is the array length, so the array is the adapter's only state.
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

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
    private static final String TAG = ItemAdapter.class.getSimpleName();

    private JSONArray itemDataArray;

    public ItemAdapter(JSONArray myDataset) {
        // Only the reference is stored, so rows are bound from the array as it stands when they
        // are drawn.
        itemDataArray = myDataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_card, parent, false);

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

            // If any key is missing, getString throws and the remaining fields keep the text of a
            // recycled card; for example, a missing "packing" key leaves packing, quantity, unit
            // and weight unchanged.
            holder.barCode.setText(itemObj.getString("bar_code"));
            holder.itemName.setText(itemObj.getString("item_name"));
            holder.itemPacking.setText(itemObj.getString("packing"));
            // getString turns numbers into text, so a quantity of 3 shows as "3" and a weight of
            // 2.5 shows as "2.5".
            holder.itemQty.setText(itemObj.getString("quantity"));
            holder.itemUnit.setText(itemObj.getString("unit"));
            holder.itemWeight.setText(itemObj.getString("weight"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // An empty items array gives zero, so the list stays empty while the section is still
        // shown.
        return itemDataArray.length();
    }

    /**
     * Looks up the six text views once per inflated card, so that binding a reused card only sets
     * text.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        public TextView barCode;
        public TextView itemName;
        public TextView itemWeight;
        public TextView itemQty;
        public TextView itemUnit;
        public TextView itemPacking;

        public ItemViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.itemCard);
            barCode = (TextView) itemView.findViewById(R.id.itemBarCode);
            itemName = (TextView) itemView.findViewById(R.id.itemName);
            itemPacking = (TextView) itemView.findViewById(R.id.itemPacking);
            itemQty = (TextView) itemView.findViewById(R.id.itemQty);
            itemUnit = (TextView) itemView.findViewById(R.id.itemUnit);
            itemWeight = (TextView) itemView.findViewById(R.id.itemWeight);
        }
    }
}
