/*
 * Shows a JSON array of bus timings as a scrolling list of cards. RecyclerView asks for the item
 * count, inflates a card layout per holder and then binds one array element to a holder by
 * position. Each element's departure and arrival times pass through a 24-hour to 12-hour
 * conversion before display, and the other fields are shown as they are.
 */
package com.elroza.lt;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimingsItemAdapter extends RecyclerView.Adapter<TimingsItemAdapter.ItemViewHolder> {
    private static final String TAG = TimingsItemAdapter.class.getSimpleName();
    /**
     * Held by reference and never copied, and each element must be a JSON object with the seven
     * keys read in onBindViewHolder.
     */
    private JSONArray itemDataArray;
    /**
     * Looks up the card and its seven text views once per inflated card, so rebinding a recycled
     * holder does no view searches.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        CardView timingCardView;
        public TextView depart_time, arrival_time, status, fare, bus_type, seats, stops;

        public ItemViewHolder(View v) {
            super(v);

            timingCardView = (CardView) v.findViewById(R.id.timingsItemCard);
            depart_time = (TextView) v.findViewById(R.id.departTime);
            arrival_time = (TextView) v.findViewById(R.id.arrivalTime);
            status = (TextView) v.findViewById(R.id.busStatus);
            fare = (TextView) v.findViewById(R.id.ticketFare);
            bus_type = (TextView) v.findViewById(R.id.busType);
            seats = (TextView) v.findViewById(R.id.busSeats);
            stops = (TextView) v.findViewById(R.id.busStops);

        }

    }
    public TimingsItemAdapter(JSONArray myDataset) {
        itemDataArray = myDataset;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the card itself.
     */
    @Override
    public TimingsItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.timings_item_card, parent, false);

        ItemViewHolder vh = new ItemViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        JSONObject itemObj = null;
        // If a key is missing, getString throws and binding stops there, so fields after it keep
        // text from the holder's previous item.
        try {
            itemObj = itemDataArray.getJSONObject(position);
            holder.depart_time.setText(Convert24to12(itemObj.getString("depart_time")));
            holder.arrival_time.setText(Convert24to12(itemObj.getString("arrival_time")));
            holder.status.setText(itemObj.getString("status"));
            holder.fare.setText(itemObj.getString("fare"));
            holder.bus_type.setText(itemObj.getString("bus_type"));
            holder.seats.setText(itemObj.getString("seats"));
            holder.stops.setText(itemObj.getString("stops"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        // Ties the list size to the array, so an empty array shows no cards.
        return itemDataArray.length();
    }

    /**
     * Parses with HH:mm and prints with hh:mm a, so "14:05" becomes "02:05 PM". The AM/PM text
     * follows the default locale, and an unparseable input returns the empty string.
     */
    private static String Convert24to12(String time){
        String convertedTime = "";
        try {
            SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm");

            Date date = parseFormat.parse(time);
            convertedTime = displayFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return  convertedTime;
    }
}
