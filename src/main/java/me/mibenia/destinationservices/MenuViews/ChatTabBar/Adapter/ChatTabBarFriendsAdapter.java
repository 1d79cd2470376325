/*
 * Backs a RecyclerView of friends, one row per feed item, with search by first name and
 * initial-letter headers. The constructor shows the whole list and flags headers over it. Later,
 * the Filter builds a matching sublist on a worker thread and, back on the UI thread, swaps it in
 * as the shown list and re-flags its headers. onBindViewHolder and getItemCount read only the
 * shown list, so row positions refer to the last published result. Taps on any part of a row go to
 * the one listener set through setOnItemClickListener.
 */
package me.mibenia.destinationservices.MenuViews.ChatTabBar.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.mibenia.destinationservices.MenuViews.ChatTabBar.Listeners.ChatTabBarFriendsOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.Model.ChatTabBarFriendsFeedItem;
import me.mibenia.destinationservices.R;

public class ChatTabBarFriendsAdapter extends RecyclerView.Adapter<ChatTabBarFriendsAdapter.CustomViewHolder> implements Filterable {

    /**
     * Created lazily by getFilter and then reused, so every caller filters through one instance.
     */
    private ValueFilter valueFilter;
    /**
     * Initials already given a header in the latest markHeaders pass; rebuilt empty at the start
     * of each pass.
     */
    private ArrayList<String> strings;

    private ChatTabBarFriendsOnItemClickListener onItemClickListener;

    /**
     * Full list passed in by the caller and the source every filter pass reads from.
     */
    private List<ChatTabBarFriendsFeedItem> feedItemList;
    /**
     * List the rows are drawn from. It starts as the same object as feedItemList, and an empty
     * search sets it back to that object, so clearData then empties the source list as well; after
     * a non-empty search it is a separate list.
     */
    private List<ChatTabBarFriendsFeedItem> feedItemFilterList;
    private Context mContext;
    /**
     * Light and bold fonts are loaded once from assets here rather than on every bind.
     */
    private Typeface SLEEKL;
    private Typeface SLEEKB;

    public ChatTabBarFriendsAdapter(Context context, List<ChatTabBarFriendsFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.feedItemFilterList = feedItemList;
        this.mContext = context;
        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisb.ttf");
        // Builds the filter now so it exists before any search; later getFilter calls return this
        // same instance.
        getFilter();
        markHeaders(feedItemList);
    }

    // Flags the first row of each initial letter in the given list; runs on the UI thread.
    private void markHeaders(List<ChatTabBarFriendsFeedItem> list) {
        strings = new ArrayList<>();
        if (list == null) {
            return;
        }
        // Only the first item with a given initial, in list order, becomes a header, so the flags
        // assume the list is grouped by initial. For Anna, Ben, Amy the pass flags Anna and Ben,
        // and Amy gets no header of its own.
        for (ChatTabBarFriendsFeedItem feedItem : list) {
            String string = feedItem.getFriendsFirstNameString().substring(0,1).toUpperCase();
            if(strings.contains(string)) {
                feedItem.setIsHeader(false);
            } else {
                strings.add(string);
                // The item objects are shared with feedItemList, so a filtered pass overwrites
                // flags the full list had; the next full-list pass recomputes them.
                feedItem.setIsHeader(true);
            }
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_friends_custom_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        ChatTabBarFriendsFeedItem feedItem = feedItemFilterList.get(i);

        // Fonts and sizes are set on every bind because a recycled holder may come from any row.
        customViewHolder.friends_title.setTypeface(SLEEKB);
        customViewHolder.friends_title.setTextSize(15);

        customViewHolder.alphabet.setTypeface(SLEEKL);
        customViewHolder.alphabet.setTextSize(22);

        customViewHolder.confirmButton.setTypeface(SLEEKL);
        customViewHolder.confirmButton.setTextSize(10);

        // Title is the first and last name formatted by the username_concatenation string
        // resource.
        customViewHolder.friends_title.setText(mContext.getString(R.string.username_concatenation, feedItem.getFriendsFirstNameString(), feedItem.getFriendsLastNameString()));

        // isHeader is set whenever the shown list is set. Only rows flagged as headers show their first
        // initial, so a first name must have at least one character.
        if(feedItem.getIsHeader()) {
            customViewHolder.alphabet.setVisibility(View.VISIBLE);
            customViewHolder.alphabet.setText(feedItem.getFriendsFirstNameString().substring(0, 1).toUpperCase());
        } else {
            customViewHolder.alphabet.setVisibility(View.GONE);
        }

        // Only the exact value "friend" shows the chat button; any other status shows the confirm
        // button instead. Both visibilities are set in each branch so a recycled row never keeps
        // the other state.
        if (feedItem.getFriendsStatusString().equals("friend")) {
            customViewHolder.chatButton.setVisibility(View.VISIBLE);
            //show chat
            customViewHolder.confirmButton.setVisibility(View.GONE); //confirm pending button
        } else {
            customViewHolder.chatButton.setVisibility(View.GONE);
            //else show pending
            customViewHolder.confirmButton.setVisibility(View.VISIBLE); //confirm pending button
        }

        // fit() resizes the photo to the ImageView's measured size, deferring the load until the
        // view is laid out.
        Picasso.get().load(feedItem.getFriendsPhotoString()).fit().into(customViewHolder.friends_photo);

        Drawable drawable;

        // Every clickable view in the row reports the same item, with the tapped view as v so the
        // listener can tell them apart. onItemClickListener must be set before any tap, since it
        // is called without a null check.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem, v);
            }
        };

        // Only the exact value "offline" gives the red bulb; any other value shows green.
        if (feedItem.getFriendsIsOnline().equals("offline")) {
            drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_red_bulb, null);
            customViewHolder.statusImage.setBackground(drawable);
        } else {
            drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_green_bulb, null);
            customViewHolder.statusImage.setBackground(drawable);
        }

        customViewHolder.friends_title.setOnClickListener(clickListener);
        customViewHolder.friends_photo.setOnClickListener(clickListener);
        customViewHolder.statusImage.setOnClickListener(clickListener);
        customViewHolder.chatButton.setOnClickListener(clickListener);
        customViewHolder.confirmButton.setOnClickListener(clickListener);
    }

    public ChatTabBarFriendsOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(ChatTabBarFriendsOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (feedItemFilterList != null ? feedItemFilterList.size() : 0);
    }

    public void clearData() {
        // Does not call notifyDataSetChanged, so the caller must refresh the view after clearing.
        this.feedItemFilterList.clear();
    }

    @Override
    public Filter getFilter() {
        if (valueFilter==null) {
            valueFilter= new ValueFilter();
            strings = new ArrayList<>();
        }
        return valueFilter;
    }

    /**
     * performFiltering runs on a worker thread, so it only reads feedItemList and builds a new
     * list, leaving the shown list untouched until publishResults.
     */
    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Header flags are computed in publishResults, on the UI thread. Each pass starts a
            // fresh initial-letter set, so header flags match this result only.
            // For example, matches Anna, Alex and Ben flag Anna and Ben. The check ignores
            // case, as the fragment's sort does: "anna" and "Alex" share one header.

            FilterResults results = new FilterResults();

            // A null or empty query returns feedItemList itself rather than a copy.
            if (constraint != null && constraint.length()>0) {
                ArrayList<ChatTabBarFriendsFeedItem> filterList = new ArrayList<>();

                for (int i=0; i<feedItemList.size(); i++) {
                    ChatTabBarFriendsFeedItem feedItem = feedItemList.get(i);
                    // Case-insensitive substring match on the first name only; last names are not
                    // searched. Query "an" matches Anna and Dan.
                    if (feedItem.getFriendsFirstNameString().toLowerCase().contains(constraint.toString().toLowerCase())) {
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
            // Swaps the shown list, recomputes its headers, then redraws every row.
            feedItemFilterList = (List<ChatTabBarFriendsFeedItem>) results.values;
            // Must run before notifyDataSetChanged so the rebound rows read the new header flags.
            markHeaders(feedItemFilterList);
            notifyDataSetChanged();
        }

    }

    /**
     * Holds the row's views, looked up once per inflated layout so binding avoids repeated
     * findViewById calls.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView alphabet;
        TextView friends_title;
        ImageView friends_photo;
        View statusImage;
        Button confirmButton;
        ImageButton chatButton;

        CustomViewHolder(View view) {
            super(view);
            this.alphabet = view.findViewById(R.id.alphabet);
            this.friends_title = view.findViewById(R.id.friends_title);
            this.friends_photo = view.findViewById(R.id.friends_photo);
            this.statusImage = view.findViewById(R.id.statusImage);
            this.confirmButton = view.findViewById(R.id.confirmButton);
            this.chatButton = view.findViewById(R.id.chatButton);
        }

    }

}
