/*
 * Binds place feed items into RecyclerView rows, showing text in a font loaded from assets, an
 * online or offline icon, a remote image, a rating bar and, in editing mode, a selection toggle.
 * The constructor loads the font, creates the filter and reads the secondary color from the
 * "colors" preferences. onBindViewHolder then reads rows from feedItemFilterList, which
 * ValueFilter replaces with the matches for a search string. Clicks on a row's views go to the
 * listener set through setOnItemClickListener, along with the item and its adapter position, and
 * setEditing switches modes once rows are rebound.
 */
package me.mibenia.destinationservices.UserTabBar.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.Listeners.UserTabBarPlacesOnItemClickListener;
import me.mibenia.destinationservices.UserTabBar.Model.UserTabBarPlacesFeedItem;

public class UserTabBarPlacesAdapter extends RecyclerView.Adapter<UserTabBarPlacesAdapter.CustomViewHolder> implements Filterable {

    private static final String FWL_COLORS = "colors";

    /**
     * Full list passed in by the caller; every search runs against it, never against the currently
     * shown list.
     */
    private List<UserTabBarPlacesFeedItem> feedItemList;
    /**
     * List the rows are bound from and counted by; it starts as the same list object as
     * feedItemList and is replaced by each published filter result.
     */
    private List<UserTabBarPlacesFeedItem> feedItemFilterList;

    private Context mContext;

    /**
     * Opaque color built from the stored secondary RGB parts, used to fill the rating bar and to
     * tint the selected toggle.
     */
    private int secondary_color;

    private Typeface SLEEKL;

    private UserTabBarPlacesOnItemClickListener onItemClickListener;

    private ValueFilter valueFilter;

    /**
     * When true, rows show the select button and toggle; when false, binding hides them and clears
     * the selection of each item it binds.
     */
    private boolean isEditing = false;

    public UserTabBarPlacesAdapter(Context context, List<UserTabBarPlacesFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.feedItemFilterList = feedItemList;
        this.mContext = context;

        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");

        // Creates the filter up front so that later getFilter calls return this same instance.
        getFilter();

        createSecondaryColor(context);
    }

    // Create Secondary Color
    private void createSecondaryColor(Context context){
        SharedPreferences generalPreferences = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);

        // Any channel missing from preferences defaults to 0, so with nothing stored the color is
        // opaque black, argb(255, 0, 0, 0).
        secondary_color = Color.argb(255, generalPreferences.getInt("secondary_r", 0), generalPreferences.getInt("secondary_g", 0), generalPreferences.getInt("secondary_b", 0));
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //Inflate the row layout
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_tab_bar_places_custom_row, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        // Reads the item at the holder's current adapter position in the filtered list, so rows
        // match what a search last published.
        final UserTabBarPlacesFeedItem feedItem = feedItemFilterList.get(customViewHolder.getAdapterPosition());

        //Setting text view title
        customViewHolder.title.setTypeface(SLEEKL);
        customViewHolder.title.setTextSize(14);
        customViewHolder.subtitle.setTypeface(SLEEKL);
        customViewHolder.subtitle.setTextSize(10);
        customViewHolder.desc.setTypeface(SLEEKL);
        customViewHolder.desc.setTextSize(11);
        customViewHolder.title.setText(feedItem.getTitleString());
        customViewHolder.subtitle.setText(feedItem.getSubtitleString());
        customViewHolder.desc.setText(feedItem.getDescString());

        // Only the exact string "online" selects the online icon; null or any other value shows
        // the offline icon.
        if (feedItem.getAvailability() != null && feedItem.getAvailability().equals("online")) customViewHolder.statusIcon.setImageResource(R.drawable.placeonlineicon);
        else customViewHolder.statusIcon.setImageResource(R.drawable.placeofflineicon);

        //Loading image from url
        if (!TextUtils.isEmpty(feedItem.getResortImageString())) Picasso.get().load(feedItem.getResortImageString()).fit().into(customViewHolder.resortImage);
        else { Picasso.get().cancelRequest(customViewHolder.resortImage); customViewHolder.resortImage.setImageDrawable(null); }

        //Rating Bar
        customViewHolder.rating_bar.setBackgroundColor(secondary_color);

        // The bar width depends on the stars view width, which is only known after layout, so the
        // calculation is posted to run once the view has been measured.
        customViewHolder.stars.post(new Runnable() {
            @Override
            public void run() {
                double rating = 0;
                // A rating text that does not parse as a number is ignored and leaves the rating
                // at 0.
                try { rating = Double.parseDouble(feedItem.getRating()); } catch (NumberFormatException nfe) {}
                int rating_int = 0;
                // The cast applies before the multiplication, so the fraction is dropped: 4.5
                // gives 4 * 20 + 10 = 90, 0.5 gives 10, and 0 or less gives 0.
                if (rating > 0) rating_int = (int) rating * 20 + 10;

                int parent_width = customViewHolder.stars.getWidth();

                ViewGroup.LayoutParams layoutParams = customViewHolder.rating_bar.getLayoutParams();

                // The bar takes that percentage of the stars width; for 90 and a 200 px stars view
                // it becomes 200 * 90 / 100 = 180 px.
                layoutParams.width = (parent_width * rating_int)/100;

                customViewHolder.rating_bar.setLayoutParams(layoutParams);
            }
        });

        Drawable toggle_between;

        // Builds a copy of the yes toggle tinted with the secondary color; mutate keeps the tint
        // from changing other drawables loaded from the same resource.
        Drawable toggleYes = ContextCompat.getDrawable(mContext, R.drawable.placetoggleyes);

        if (toggleYes != null) {
            toggleYes = DrawableCompat.wrap(toggleYes).mutate();
            DrawableCompat.setTint(toggleYes, secondary_color);
            toggle_between = toggleYes;
        }else toggle_between = null;

        // Views are recycled, so each branch sets visibility and the toggle image explicitly
        // instead of relying on what the previous item left behind.
        if (isEditing){
            if (customViewHolder.selectButton.getVisibility() == View.GONE) customViewHolder.selectButton.setVisibility(View.VISIBLE);
            if (customViewHolder.toggleLayout.getVisibility() == View.GONE) customViewHolder.toggleLayout.setVisibility(View.VISIBLE);

            if (feedItem.getSelected()){
                // The tag holds the resource id of the image last put into toggleImage, letting a
                // rebind skip setting an image that is already shown.
                if (customViewHolder.toggleImage.getTag() != null){
                    int image_resource_code = (Integer)customViewHolder.toggleImage.getTag();

                    if (image_resource_code != R.drawable.placetoggleyes) {
                        if (toggle_between != null) customViewHolder.toggleImage.setImageDrawable(toggle_between);
                        else customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleyes);
                        customViewHolder.toggleImage.setTag(R.drawable.placetoggleyes);
                    }

                }else{
                    // A holder whose toggle has no tag yet has never had its toggle image set, so
                    // the image is set unconditionally.
                    if (toggle_between != null) customViewHolder.toggleImage.setImageDrawable(toggle_between);
                    else customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleyes);
                    customViewHolder.toggleImage.setTag(R.drawable.placetoggleyes);
                }
            } else {
                if (customViewHolder.toggleImage.getTag() != null){
                    int image_resource_code = (Integer)customViewHolder.toggleImage.getTag();

                    if (image_resource_code != R.drawable.placetoggleno){
                        customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleno);
                        customViewHolder.toggleImage.setTag(R.drawable.placetoggleno);
                    }

                }else{
                    customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleno);
                    customViewHolder.toggleImage.setTag(R.drawable.placetoggleno);
                }
            }

        } else {
            if (customViewHolder.selectButton.getVisibility() == View.VISIBLE) customViewHolder.selectButton.setVisibility(View.GONE);
            if (customViewHolder.toggleLayout.getVisibility() == View.VISIBLE) customViewHolder.toggleLayout.setVisibility(View.GONE);

            customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleno);
            customViewHolder.toggleImage.setTag(R.drawable.placetoggleno);

            // Leaving editing mode clears the selected flag only on items as they are rebound;
            // items not bound again keep their previous flag.
            feedItem.setSelected(false);
        }

        if (feedItem.getHasVideo()) customViewHolder.playImage.setVisibility(View.VISIBLE);
        else customViewHolder.playImage.setVisibility(View.GONE);

        // One listener serves the image, texts, status icon and select button; it reports the
        // position at click time, which can differ from the bind-time position after the list
        // changes.
        View.OnClickListener click_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem, v, customViewHolder.getAdapterPosition());
            }
        };

        customViewHolder.resortImage.setOnClickListener(click_listener);
        customViewHolder.title.setOnClickListener(click_listener);
        customViewHolder.subtitle.setOnClickListener(click_listener);
        customViewHolder.desc.setOnClickListener(click_listener);
        customViewHolder.statusIcon.setOnClickListener(click_listener);
        customViewHolder.selectButton.setOnClickListener(click_listener);
    }

    /**
     * Only stores the flag; the caller must rebind rows, for example with notifyDataSetChanged,
     * for the new mode to appear.
     */
    public void setEditing(boolean isEditing) {
        this.isEditing = isEditing;
    }

    public UserTabBarPlacesOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(UserTabBarPlacesOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null displayed list counts as empty.
        return (null != feedItemFilterList ? feedItemFilterList.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;
        TextView desc;
        ImageView resortImage;
        ImageView stars;
        View rating_bar;
        ImageView playImage;
        ImageView statusIcon;
        RelativeLayout toggleLayout;
        ImageView toggleImage;
        Button selectButton;

        CustomViewHolder(View view) {
            super(view);

            this.title = view.findViewById(R.id.title);
            this.subtitle = view.findViewById(R.id.subtitle);
            this.desc = view.findViewById(R.id.desc);
            this.resortImage = view.findViewById(R.id.resortImage);
            this.statusIcon = view.findViewById(R.id.statusIcon);
            this.rating_bar = view.findViewById(R.id.rating_bar);
            this.stars = view.findViewById(R.id.stars);
            this.toggleImage = view.findViewById(R.id.toggleImage);
            this.toggleLayout = view.findViewById(R.id.toggleLayout);
            this.selectButton = view.findViewById(R.id.selectButton);
            this.playImage = view.findViewById(R.id.playImage);
        }
    }

    /* Filter */

    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so every call returns the same filter.
        if(valueFilter==null) {
            valueFilter=new ValueFilter();
        }
        return valueFilter;
    }

    /**
     * As with any Filter, performFiltering runs on a background thread and publishResults on the
     * main thread; only publishResults changes the list the rows read.
     */
    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            //Filter search
            if(constraint!=null && constraint.length()> 0) {
                List<UserTabBarPlacesFeedItem> filterList = new ArrayList<UserTabBarPlacesFeedItem>();
                for (int i = 0; i< feedItemList.size(); i++) {
                    // Case-insensitive substring match on either the title or the place type;
                    // "bea" matches a title "Beach Resort".
                    if ((feedItemList.get(i).getTitleString().toLowerCase()).contains(constraint.toString().toLowerCase()) || (feedItemList.get(i).getPlaceType().toLowerCase()).contains(constraint.toString().toLowerCase())) {
                        filterList.add(feedItemList.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;

            }else {
                // A null or empty query restores the full list object itself rather than a copy.
                results.count = feedItemList.size();
                results.values = feedItemList;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swapping the list and notifying rebinds every row against the new result.
            feedItemFilterList = (List<UserTabBarPlacesFeedItem>) results.values;
            notifyDataSetChanged();
        }
    }

}
