/*
 * Binds trip feed items into RecyclerView rows with a title, a subtitle in the secondary color, a
 * description, a remote image and a play marker for items with video. The constructor loads a
 * light and a bold font, creates the filter and reads the secondary color from the "colors"
 * preferences. Rows are read from feedItemFilterList, which ValueFilter replaces with the items
 * whose title contains a search string. Clicks on a row's image or texts go to the listener set
 * through setOnItemClickListener.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.Listeners.UserTabBarTripsOnItemClickListener;
import me.mibenia.destinationservices.UserTabBar.Model.UserTabBarTripsFeedItem;

public class UserTabBarTripsAdapter extends RecyclerView.Adapter<UserTabBarTripsAdapter.CustomViewHolder> implements Filterable {

    private static final String FWL_COLORS = "colors";

    /**
     * Full list that every search runs against, never the currently shown list.
     */
    private List<UserTabBarTripsFeedItem> feedItemList;
    /**
     * List the rows are counted and bound from; it starts as the same object as feedItemList and
     * is replaced by each published filter result.
     */
    private List<UserTabBarTripsFeedItem> feedItemFilterList;

    private int secondary_color;

    private Typeface SLEEKL;

    private Typeface SLEEKB;

    private UserTabBarTripsOnItemClickListener onItemClickListener;

    private ValueFilter valueFilter;

    public UserTabBarTripsAdapter(Context context, List<UserTabBarTripsFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.feedItemFilterList = feedItemList;

        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");

        SLEEKB = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisb.ttf");

        getFilter();

        createSecondaryColor(context);
    }

    // Create Secondary Color
    private void createSecondaryColor(Context context){
        SharedPreferences generalPreferences = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);

        // Missing channels default to 0, giving opaque black when nothing is stored.
        secondary_color = Color.argb(255, generalPreferences.getInt("secondary_r", 0), generalPreferences.getInt("secondary_g", 0), generalPreferences.getInt("secondary_b", 0));
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //Inflate the row layout
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_tab_bar_trips_custom_row, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int i) {
        // Position i indexes the filtered list, so rows follow the last published search.
        final UserTabBarTripsFeedItem feedItem = feedItemFilterList.get(i);

        //Setting text view title
        holder.title.setTypeface(SLEEKL);
        holder.title.setTextSize(16);
        holder.subtitle.setTypeface(SLEEKB);
        holder.subtitle.setTextSize(11);
        holder.subtitle.setTextColor(secondary_color);
        holder.desc.setTypeface(SLEEKL);
        holder.desc.setTextSize(12);
        holder.title.setText(feedItem.getTitleString());
        holder.subtitle.setText(feedItem.getSubtitleString());
        holder.desc.setText(feedItem.getDescString());

        //Loading image from url
        if (!TextUtils.isEmpty(feedItem.getResortImageString())) Picasso.get().load(feedItem.getResortImageString()).fit().into(holder.resortImage);
        else { Picasso.get().cancelRequest(holder.resortImage); holder.resortImage.setImageDrawable(null); }

        // The play marker is shown or hidden on every bind because a recycled holder may still
        // carry the previous item's state.
        if (feedItem.getHasVideo()) holder.playImage.setVisibility(View.VISIBLE);
        else holder.playImage.setVisibility(View.GONE);

        // The handler calls the listener directly, so setOnItemClickListener must run before the
        // first click; the image and the three texts share this one listener.
        View.OnClickListener click_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem, v);
            }
        };

        holder.resortImage.setOnClickListener(click_listener);
        holder.title.setOnClickListener(click_listener);
        holder.subtitle.setOnClickListener(click_listener);
        holder.desc.setOnClickListener(click_listener);
    }

    public UserTabBarTripsOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(UserTabBarTripsOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return (null != feedItemFilterList ? feedItemFilterList.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;
        TextView desc;
        ImageView resortImage;
        ImageView playImage;
        CustomViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.title);
            this.subtitle = view.findViewById(R.id.subtitle);
            this.desc = view.findViewById(R.id.desc);
            this.resortImage = view.findViewById(R.id.resortImage);
            this.playImage = view.findViewById(R.id.playImage);
        }
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused by every later call, including the one in the
        // constructor.
        if(valueFilter==null) {
            valueFilter=new ValueFilter();
        }
        return valueFilter;
    }

    /**
     * As with any Filter, performFiltering runs off the main thread and publishResults on it; the
     * adapter's list is only swapped in publishResults.
     */
    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            //Filter search
            if(constraint!=null && constraint.length()> 0) {
                List<UserTabBarTripsFeedItem> filterList = new ArrayList<UserTabBarTripsFeedItem>();
                for (int i = 0; i< feedItemList.size(); i++) {
                    // Matches by case-insensitive substring of the title only; "isl" matches a
                    // title "Island Hopping".
                    if ((feedItemList.get(i).getTitleString().toLowerCase()).contains(constraint.toString().toLowerCase())) {
                        filterList.add(feedItemList.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            }else {
                // A null or empty query hands back the full list object itself rather than a copy.
                results.count = feedItemList.size();
                results.values = feedItemList;
            }
            return results;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            feedItemFilterList = (List<UserTabBarTripsFeedItem>) results.values;
            // Rebinds every row against the newly published list.
            notifyDataSetChanged();
        }
    }

}
