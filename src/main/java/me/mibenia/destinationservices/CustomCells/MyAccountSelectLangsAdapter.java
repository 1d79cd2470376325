/*
 * Lists selectable languages; each row has a flag, a country name and a toggle image, and the rows
 * can be narrowed by name. Two lists are kept: feedItemList holds every item and
 * feedItemFilterList holds the rows shown, and both start as the same list passed in. getFilter
 * returns one ValueFilter, whose result replaces the shown list and redraws the whole list. A tap
 * on a row sends the item, the tapped view and its position to the listener set through
 * setOnItemClickListener. Each toggle image follows the item's own selected flag.
 */
package me.mibenia.destinationservices.CustomCells;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import me.mibenia.destinationservices.R;

public class MyAccountSelectLangsAdapter extends RecyclerView.Adapter<MyAccountSelectLangsAdapter.CustomViewHolder>
        implements Filterable {

    /**
     * The full list the filter searches; the adapter itself never changes it.
     */
    private List<MyAccountSelectLangsFeedItem> feedItemList;
    /**
     * The rows shown; positions in binding and in click callbacks refer to this list, not to
     * feedItemList.
     */
    private List<MyAccountSelectLangsFeedItem> feedItemFilterList;
    private Context mContext;
    private Typeface SLEEKL;
    private MyAccountSelectLangsOnItemClickListener onItemClickListener;
    private ValueFilter valueFilter;
    private int secondary_color;
    private static final String FWL_COLORS = "colors";

    public MyAccountSelectLangsAdapter(Context mContext, List<MyAccountSelectLangsFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.feedItemFilterList = feedItemList;
        this.mContext = mContext;
        SLEEKL = Typeface.createFromAsset(mContext.getAssets(), "fonts/weblysleekuisl.ttf");
        createSecondaryColor(mContext);
    }

    private void createSecondaryColor(Context mContext) {
        SharedPreferences FWLColors = mContext.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        int secondary_r =  FWLColors.getInt("secondary_r",0);
        int secondary_g =  FWLColors.getInt("secondary_g",0);
        int secondary_b =  FWLColors.getInt("secondary_b",0);
        secondary_color = Color.argb(255, secondary_r,secondary_g,secondary_b);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_account_select_langs_custom_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder customViewHolder, int i) {
        //get the latest feed item based off position
        final MyAccountSelectLangsFeedItem feedItem = feedItemFilterList.get(customViewHolder.getAdapterPosition());

        //get and apply text typeface to the country name
        customViewHolder.country_name.setTypeface(SLEEKL);
        customViewHolder.country_name.setTextSize(15f);
        customViewHolder.country_name.setText(feedItem.getFlag_name());

        //load the flag image
        if(!TextUtils.isEmpty(feedItem.getFlag_url())) {
            Picasso.get().load(feedItem.getFlag_url()).fit().into(customViewHolder.flag);
        } else {
            // With an empty URL, any Picasso load still pending for this recycled view is
            // cancelled so it cannot fill the row later, and the old image is cleared.
            Picasso.get().cancelRequest(customViewHolder.flag);
            customViewHolder.flag.setImageDrawable(null);
        }

        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem, v, customViewHolder.getAdapterPosition());
            }
        };

        //get the selected toggle image tinted with the secondary color
        Drawable yes = ContextCompat.getDrawable(mContext, R.drawable.placetoggleyes);
        // Wrapping and mutating gives this drawable its own state, so the tint does not change
        // other uses of placetoggleyes. If the load returned null, a second plain, untinted load
        // is tried.
        if (yes != null) {
            yes = DrawableCompat.wrap(yes).mutate();
            DrawableCompat.setTint(yes, secondary_color);
        }
        if (yes == null) {
            yes = ContextCompat.getDrawable(mContext, R.drawable.placetoggleyes);
        }

        //if selected show the tinted toggle, otherwise the unselected one
        if (feedItem.getSelected()) {
            // The view's tag records which toggle resource is showing, so the image is replaced
            // only when the state changed. A recycled view with no tag always gets one.
            if(customViewHolder.toggleImage.getTag() != null){
                if ((int) customViewHolder.toggleImage.getTag() != R.drawable.placetoggleyes) {
                    customViewHolder.toggleImage.setImageDrawable(yes);
                    customViewHolder.toggleImage.setTag(R.drawable.placetoggleyes);
                }
            }else{
                customViewHolder.toggleImage.setImageDrawable(yes);
                customViewHolder.toggleImage.setTag(R.drawable.placetoggleyes);
            }
        } else {
            if(customViewHolder.toggleImage.getTag() != null){
                if ((int) customViewHolder.toggleImage.getTag() != R.drawable.placetoggleno){
                    customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleno);
                    customViewHolder.toggleImage.setTag(R.drawable.placetoggleno);
                }
            }else{
                customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleno);
                customViewHolder.toggleImage.setTag(R.drawable.placetoggleno);
            }
        }

        //set click on each of the views
        customViewHolder.parentLayout.setOnClickListener(listener);
        // The same listener goes on all six views, so a tap anywhere in the row is reported.
        customViewHolder.childLayout.setOnClickListener(listener);
        customViewHolder.toggleLayout.setOnClickListener(listener);
        customViewHolder.toggleImage.setOnClickListener(listener);
        customViewHolder.flag.setOnClickListener(listener);
        customViewHolder.country_name.setOnClickListener(listener);
    }

    //set click listeners
    public MyAccountSelectLangsOnItemClickListener getOnItemClickListener(){
        return onItemClickListener;
    }
    public void setOnItemClickListener(MyAccountSelectLangsOnItemClickListener listener) {
        // The click handlers call this field with no null check, so it must be set before any tap.
        this.onItemClickListener = listener;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout parentLayout;
        RelativeLayout childLayout;
        RelativeLayout toggleLayout;
        ImageView toggleImage;
        CircleImageView flag;
        TextView country_name;

        CustomViewHolder(View view) {
            super(view);
            this.parentLayout = view.findViewById(R.id.parentLayout);
            this.childLayout = view.findViewById(R.id.childLayout);
            this.toggleLayout = view.findViewById(R.id.toggleLayout);
            this.toggleImage = view.findViewById(R.id.toggleImage);
            this.flag = view.findViewById(R.id.flag);
            this.country_name = view.findViewById(R.id.country_name);
        }

    }

    @Override
    public int getItemCount() {
        // Counts the shown rows, not the full list.
        return (null != feedItemFilterList ? feedItemFilterList.size() : 0);
    }

    /**
     * With no filter applied, the shown list is the same object as feedItemList and as the
     * constructor's list, so all of them are emptied. Nothing is notified.
     */
    public void clearData() {
        this.feedItemFilterList.clear();
    }

    @Override
    public Filter getFilter() {
        // Made once on first use, then reused for every search.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Matches by substring of the flag name, ignoring case; for "an", both "France" and
            // "Japan" match. A null or empty text restores the full list.
            if (constraint != null && constraint.length() > 0) {
                List<MyAccountSelectLangsFeedItem> filterList = new ArrayList<>();
                for (int i = 0; i < feedItemList.size(); i++) {
                    if (feedItemList.get(i).getFlag_name().toLowerCase().contains((constraint).toString().toLowerCase())) {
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

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the main thread after performFiltering has run on a worker
            // thread. The shown list is replaced and every row is rebound.
            feedItemFilterList = (List<MyAccountSelectLangsFeedItem>) results.values;
            notifyDataSetChanged();
        }

    }

}
