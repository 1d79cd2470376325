/*
 * Binds a list of ScheduleFeedItem rows, each a weekday label and a value string, into a
 * RecyclerView using the schedule_custom_row layout. The constructor loads two asset typefaces
 * once, and every bind reuses them: the bold one for the day and the light one for the time.
 * Callers may replace the backing list with updateData or empty it with clearData. Neither call
 * notifies the RecyclerView, so the caller has to request a refresh afterwards for the change to
 * show.
 */
package me.mibenia.destinationservices.CustomCells;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.mibenia.destinationservices.R;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.CustomViewHolder> {

    /**
     * Shared with the caller until updateData swaps in a private copy, so before the first
     * updateData, clearData empties the caller's own list.
     */
    private List<ScheduleFeedItem> feedItems;
    private Typeface SLEEKL;
    private Typeface SLEEKB;

    public ScheduleAdapter(Context context, List<ScheduleFeedItem> feedItems) {
        this.feedItems = feedItems;
        this.SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
        this.SLEEKB = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisb.ttf");
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {

        View separator;
        TextView day;
        TextView time;

        CustomViewHolder(View v) {
            super(v);

            this.day = (TextView) v.findViewById(R.id.day);
            this.time = (TextView) v.findViewById(R.id.time);
            this.separator = (View) v.findViewById(R.id.separator);
        }
    }

    @Override
    public ScheduleAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.schedule_custom_row, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScheduleAdapter.CustomViewHolder customViewHolder, int i) {
        // Reads the item by the holder's adapter position, the same position the separator check
        // below compares against the list size.
        ScheduleFeedItem feedItem = feedItems.get(customViewHolder.getAdapterPosition());

        customViewHolder.day.setTypeface(SLEEKB);
        customViewHolder.day.setTextSize(15);

        customViewHolder.time.setTypeface(SLEEKL);
        customViewHolder.time.setTextSize(15);

        // A null day or value hides the view with INVISIBLE, so it keeps its space and the row
        // stays aligned. The visible branch must set VISIBLE again because a recycled holder may
        // come from a row that hid it.
        if (feedItem.getWeek_day_string() != null) {
            customViewHolder.day.setVisibility(View.VISIBLE);
            customViewHolder.day.setText(feedItem.getWeek_day_string());
        } else {
            customViewHolder.day.setVisibility(View.INVISIBLE);
        }

        if (feedItem.getValue() != null) {
            customViewHolder.time.setVisibility(View.VISIBLE);
            customViewHolder.time.setText(feedItem.getValue());
        } else {
            customViewHolder.time.setVisibility(View.INVISIBLE);
        }

        // Only the last row drops its separator, with GONE; with 7 items, position 6 hides it.
        // Other rows restore VISIBLE because a recycled holder may come from the last row.
        if (customViewHolder.getAdapterPosition() == feedItems.size() - 1) {
            customViewHolder.separator.setVisibility(View.GONE);
        } else {
            customViewHolder.separator.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return (null != feedItems ? feedItems.size() : 0);
    }

    // Clean all elements of the recycler
    public void clearData() {
        feedItems.clear();
    }

    // Replace the items with a copy of the given list
    public void updateData(List<ScheduleFeedItem> list) {
        // Copies into a new list, so later changes to the caller's list do not reach the adapter.
        this.feedItems = new ArrayList<>();
        this.feedItems.addAll(list);
    }

}
