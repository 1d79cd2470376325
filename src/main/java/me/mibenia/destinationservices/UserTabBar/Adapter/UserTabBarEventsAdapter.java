/*
 * Shows a searchable list of events, keeping the full list alongside the list currently displayed.
 * Both start as the same list. The filter from getFilter matches titles against a search text on a
 * worker thread, then swaps in the matching items and refreshes the view. Binding and the item
 * count read only the displayed list, so positions always refer to the filtered results. Each row
 * gets fonts, sizes and the stored secondary color, hides the hour and play icon when an event
 * lacks them, and sends clicks on six of its views to the listener with the item and the clicked
 * view.
 */
package me.mibenia.destinationservices.UserTabBar.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.Listeners.UserTabBarEventsOnItemClickListener;
import me.mibenia.destinationservices.UserTabBar.Model.UserTabBarEventsFeedItem;

public class UserTabBarEventsAdapter extends RecyclerView.Adapter<UserTabBarEventsAdapter.CustomViewHolder> implements Filterable {
    /**
     * Full, unfiltered list; every filter pass searches this one.
     */
    private List<UserTabBarEventsFeedItem> feedItemList;
    /**
     * Items currently shown; publishResults replaces it after each filter pass, and
     * onBindViewHolder and getItemCount read it.
     */
    private List<UserTabBarEventsFeedItem> feedItemFilterList;
    private Typeface SLEEKL;
    private Typeface SLEEKB;
    private UserTabBarEventsOnItemClickListener onItemClickListener;
    private int secondary_color;
    private static final String FWL_COLORS = "colors";
    private ValueFilter valueFilter;

    public UserTabBarEventsAdapter(Context context, List<UserTabBarEventsFeedItem> UserTabBarEventsFeedItemList) {
        this.feedItemList = UserTabBarEventsFeedItemList;
        this.feedItemFilterList = UserTabBarEventsFeedItemList;
        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisb.ttf");
        // Creates the single filter instance up front; later calls return the same object.
        getFilter();
        createSecondaryColor(context);

    }

    private void createSecondaryColor(Context context){
        SharedPreferences colors = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        // Components missing from the preferences default to 0, so the fallback color is opaque
        // black.
        secondary_color = Color.argb(255, colors.getInt("secondary_r",0), colors.getInt("secondary_g",0), colors.getInt("secondary_b",0));
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_tab_bar_events_custom_row, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        // Indexes the filtered list, because RecyclerView positions follow getItemCount.
        final UserTabBarEventsFeedItem feedItem = feedItemFilterList.get(i);

        customViewHolder.title.setTypeface(SLEEKL);
        customViewHolder.title.setTextSize(14);

        customViewHolder.eventHour.setTypeface(SLEEKL);
        customViewHolder.eventHour.setTextSize(14);

        customViewHolder.subtitle.setTypeface(SLEEKL);
        customViewHolder.subtitle.setTextSize(10);

        customViewHolder.location.setTypeface(SLEEKB);
        customViewHolder.location.setTextSize(12);
        customViewHolder.location.setTextColor(secondary_color);

        customViewHolder.desc.setTypeface(SLEEKL);
        customViewHolder.desc.setTextSize(11);

        customViewHolder.title.setText(feedItem.getTitleString());

        // Without an hour, the hour view is removed and the title gets full width with weight 1,
        // so it takes the space the hour would have used.
        if(feedItem.getEventHour()==null){
            customViewHolder.eventHour.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f
            );
            customViewHolder.title.setLayoutParams(params);
        }else{
            // recycled holders may have hidden the hour
            customViewHolder.eventHour.setVisibility(View.VISIBLE);
            // Restores the title's inflated layout params, undoing the full-width params that an
            // earlier event without an hour may have set on this holder.
            customViewHolder.title.setLayoutParams(customViewHolder.titleParams);
            customViewHolder.eventHour.setText(feedItem.getEventHour());
        }

        customViewHolder.subtitle.setText(feedItem.getSubtitleString());
        customViewHolder.location.setText(feedItem.getLocationString());
        customViewHolder.desc.setText(feedItem.getDescString());
        // An empty URL cancels any load still pending for the holder's earlier item, so a stale
        // image cannot arrive later.
        if (!TextUtils.isEmpty(feedItem.getResortImageString())) {
            // fit() sizes the image to the view's measured bounds.
            Picasso.get().load(feedItem.getResortImageString()).fit().into(customViewHolder.resortImage);
        } else {
            Picasso.get().cancelRequest(customViewHolder.resortImage);
            customViewHolder.resortImage.setImageDrawable(null);
        }
        // Reset on every bind, because holders are reused between events with and without video.
        if(feedItem.getHasVideo()){
            customViewHolder.playImage.setVisibility(View.VISIBLE);
        }else{
            customViewHolder.playImage.setVisibility(View.GONE);
        }

        // The clicked view is passed too, so the listener can tell which part of the row was
        // tapped.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem,v);


            }
        };

        customViewHolder.resortImage.setOnClickListener(onClickListener);
        customViewHolder.title.setOnClickListener(onClickListener);
        customViewHolder.eventHour.setOnClickListener(onClickListener);
        customViewHolder.subtitle.setOnClickListener(onClickListener);
        customViewHolder.location.setOnClickListener(onClickListener);
        customViewHolder.desc.setOnClickListener(onClickListener);

    }

    public UserTabBarEventsOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(UserTabBarEventsOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return (null != feedItemFilterList ? feedItemFilterList.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView eventHour;
        TextView title;
        TextView subtitle;
        TextView location;
        TextView desc;
        ImageView resortImage;
        ImageView playImage;
        ViewGroup.LayoutParams titleParams;
        CustomViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.title);
            // Captured before any bind changes it, so this keeps the params the row layout
            // declared.
            this.titleParams = this.title.getLayoutParams();
            this.eventHour = (TextView) view.findViewById(R.id.event_hour);
            this.subtitle = (TextView) view.findViewById(R.id.subtitle);
            this.location = (TextView) view.findViewById(R.id.location);
            this.desc = (TextView) view.findViewById(R.id.desc);
            this.resortImage = (ImageView) view.findViewById(R.id.resortImage);
            this.playImage = (ImageView) view.findViewById(R.id.playImage);
        }
    }

    @Override
    public Filter getFilter() {
        // Lazily creates one filter and reuses it, so repeated searches share the same instance.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty search restores the full list.
            if (constraint != null && constraint.length() > 0) {
                List<UserTabBarEventsFeedItem> filterList = new ArrayList<>();
                for (int i = 0; i < feedItemList.size(); i++) {
                    // Case-insensitive substring match on the title only: searching "Jaz" matches
                    // "Live Jazz Night" because "jaz" occurs in "live jazz night".
                    if ((feedItemList.get(i).getTitleString().toLowerCase()).contains(constraint.toString().toLowerCase())) {

                        filterList.add(feedItemList.get(i));

                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = feedItemList.size();
                results.values = feedItemList;
            }
            return results;

        }


        //Invoked in the UI thread to publish the filtering results in the user interface.
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list on the UI thread, then redraws every row, since changes
            // are not worked out item by item.
            feedItemFilterList = (List<UserTabBarEventsFeedItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
