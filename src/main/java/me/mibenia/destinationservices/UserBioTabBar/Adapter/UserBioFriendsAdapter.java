/*
 * Shows a searchable list of friends in a RecyclerView. Each row has a name, a photo loaded with
 * Picasso, an online-status dot and an optional chat button. The adapter keeps two lists:
 * feedItemList, the full set passed in, and feedItemFilterList, the rows actually shown, which
 * start as the same list. ValueFilter, reached through getFilter, searches the full list by first
 * or last name, then swaps the shown list in publishResults and calls notifyDataSetChanged.
 * Binding and counting both read feedItemFilterList. Taps anywhere on a row go to the listener set
 * through setOnItemClickListener.
 */
package me.mibenia.destinationservices.UserBioTabBar.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.Listeners.UserBioFriendsOnItemClickListener;
import me.mibenia.destinationservices.UserBioTabBar.Model.UserBioFriendsFeedItem;

public class UserBioFriendsAdapter extends RecyclerView.Adapter<UserBioFriendsAdapter.CustomViewHolder> implements Filterable {
    /**
     * The full, unfiltered list; the filter always searches this one, so each new search narrows
     * from all friends and not from the previous result.
     */
    private List<UserBioFriendsFeedItem> feedItemList;
    /**
     * The rows currently displayed; publishResults replaces this reference as a whole and does not
     * change the list's contents.
     */
    private List<UserBioFriendsFeedItem> feedItemFilterList;

    private Typeface SLEEKL;

    private ValueFilter valueFilter;
    private Context mContext;

    private UserBioFriendsOnItemClickListener onItemClickListener;

    public UserBioFriendsAdapter(Context context, List<UserBioFriendsFeedItem> feedItemList) {
        //noinspection ConstantConditions
        this.feedItemList = feedItemList;
        this.feedItemFilterList = feedItemList;
        this.mContext = context;

        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");

        // Creates the filter up front; getFilter then returns this same instance on every later
        // call.
        getFilter();
    }

    @NonNull
    @Override
    public UserBioFriendsAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_bio_friends_custom_row, viewGroup, false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserBioFriendsAdapter.CustomViewHolder customViewHolder, final int i) {
        // Positions index the filtered list, which is the same list getItemCount sizes, so they
        // stay in range after a search.
        final UserBioFriendsFeedItem feedItem = feedItemFilterList.get(i);

        customViewHolder.friends_title.setTypeface(SLEEKL);
        customViewHolder.friends_title.setTextSize(16);

        // The label is built by formatting the first and last name into the
        // resort_name_concatenation string resource.
        customViewHolder.friends_title.setText(mContext.getString(R.string.resort_name_concatenation, feedItem.getFriendsFirstNameString(), feedItem.getFriendsLastNameString()));

        // The chat button and the separator follow per-item flags. Both branches are set so that a
        // recycled row does not keep the previous item's state.
        if (feedItem.getShowChatButton()) {
            customViewHolder.chatButton.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.chatButton.setVisibility(View.GONE);
        }

        if (feedItem.getShowSeparator()) {
            customViewHolder.separator.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.separator.setVisibility(View.GONE);
        }

        // fit() resizes the loaded photo to the ImageView's measured bounds instead of decoding it
        // at full size.
        Picasso.get()
                .load(feedItem.getFriendsPhotoString())
                .fit()
                .into(customViewHolder.friends_photo);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem, v);
            }
        };

        // Only the exact lowercase string "offline" gives the red dot; any other value, such as
        // "online" or "Offline", gives the green one.
        if (feedItem.getFriendsIsOnline().equals("offline")) {
            Drawable d = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_red_bulb, null);
            customViewHolder.statusImage.setBackground(d);
        } else {
            Drawable d = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_green_bulb, null);
            customViewHolder.statusImage.setBackground(d);
        }

        // All four views share one listener, so the callback gets the same item whichever is
        // tapped, plus the tapped view to tell them apart.
        customViewHolder.friends_title.setOnClickListener(clickListener);
        customViewHolder.friends_photo.setOnClickListener(clickListener);
        customViewHolder.statusImage.setOnClickListener(clickListener);
        customViewHolder.chatButton.setOnClickListener(clickListener);
    }

    public UserBioFriendsOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(UserBioFriendsOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so after a search the RecyclerView shows only the matching
        // rows.
        return (null != feedItemFilterList ? feedItemFilterList.size() : 0);
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter=new ValueFilter();
        }

        return valueFilter;
    }

    @SuppressWarnings("FieldCanBeLocal")
    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView friends_title;
        ImageView friends_photo;
        View statusImage;
        ImageButton chatButton;

        View separator;

        CustomViewHolder(View view) {
            super(view);

            this.friends_title = view.findViewById(R.id.friends_title);
            this.friends_photo = view.findViewById(R.id.friends_photo);
            this.statusImage = view.findViewById(R.id.statusImage);
            this.chatButton = view.findViewById(R.id.chatButton);

            this.separator = view.findViewById(R.id.separator);
        }
    }

    private class ValueFilter extends Filter {
        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint restores the full list, so clearing the search shows
            // every friend again.
            if(constraint != null && constraint.length() > 0) {
                List<UserBioFriendsFeedItem> filterList = new ArrayList<>();
                for (int i = 0; i < feedItemList.size(); i++) {
                    // Case-insensitive substring match on either name: "an" keeps "Anna Smith" and
                    // "Dan Lee" but drops "Lee Park".
                    if ((feedItemList.get(i).getFriendsFirstNameString().toLowerCase()).contains(constraint.toString().toLowerCase()) || (feedItemList.get(i).getFriendsLastNameString().toLowerCase()).contains(constraint.toString().toLowerCase())) {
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
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, so the list swap and the notify happen where the RecyclerView
            // reads. The cast holds because performFiltering only stores a list of feed items in
            // values.
            feedItemFilterList = (List<UserBioFriendsFeedItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
