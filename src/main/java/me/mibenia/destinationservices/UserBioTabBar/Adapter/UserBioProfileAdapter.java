/*
 * Feeds a RecyclerView of profile activity entries, one row per UserBioProfileFeedItem, each
 * showing the item's message as a bold title and its time-ago text as a lighter subtitle. The
 * constructor keeps the caller's list and loads both typefaces from assets once.
 * onCreateViewHolder inflates a row and caches its views in CustomViewHolder, and onBindViewHolder
 * fills them for each position. Taps on either text view go to the listener set through
 * setOnItemClickListener, along with the row's item and the tapped view.
 */
package me.mibenia.destinationservices.UserBioTabBar.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.Listeners.UserBioProfileOnItemClickListener;
import me.mibenia.destinationservices.UserBioTabBar.Model.UserBioProfileFeedItem;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class UserBioProfileAdapter extends RecyclerView.Adapter<UserBioProfileAdapter.CustomViewHolder> {
    // Held by reference, so the RecyclerView sees caller changes only after it is notified; a null
    // list gives zero rows in getItemCount.
    private List<UserBioProfileFeedItem> feedItemList;
    private Typeface SLEEKL, SLEEKB;

    private UserBioProfileOnItemClickListener onItemClickListener;

    public UserBioProfileAdapter(Context context, List<UserBioProfileFeedItem> feedItemList) {
        this.feedItemList = feedItemList;

        // Both fonts are created once per adapter and reused for every bound row instead of being
        // loaded again on each bind.
        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisb.ttf");
    }

    @NonNull
    @Override
    public UserBioProfileAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_bio_profile_activities_custom_row, viewGroup, false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserBioProfileAdapter.CustomViewHolder customViewHolder, int i) {
        final UserBioProfileFeedItem feedItem = feedItemList.get(i);

        // Typeface and size are set again on every bind; setTextSize(float) uses scaled pixels, so
        // these are 12sp and 11sp.
        customViewHolder.title.setTypeface(SLEEKB);
        customViewHolder.title.setTextSize(12);
        customViewHolder.subtitle.setTypeface(SLEEKL);
        customViewHolder.subtitle.setTextSize(11);

        //Setting text view title
        customViewHolder.title.setText(feedItem.getMessageString());
        customViewHolder.subtitle.setText(feedItem.getTimeAgoString());

        // A new listener is built on each bind so that it captures this position's item. It calls
        // the adapter's listener directly, so a listener must be set before a row is tapped.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem, v);
            }
        };

        // Hides the divider under the last row only: with 4 items, position 3 equals size - 1 and
        // gets GONE while 0 to 2 stay VISIBLE. Both branches are needed because a recycled holder
        // keeps its previous row's visibility.
        if (i == feedItemList.size() - 1) {
            customViewHolder.separator.setVisibility(View.GONE);
        } else {
            customViewHolder.separator.setVisibility(View.VISIBLE);
        }

        // Title and subtitle share one listener, so the callback gets the same item whichever is
        // tapped, plus the tapped view to tell them apart.
        customViewHolder.title.setOnClickListener(clickListener);
        customViewHolder.subtitle.setOnClickListener(clickListener);
    }

    public UserBioProfileOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(UserBioProfileOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;

        View separator;

        CustomViewHolder(View view) {
            super(view);

            this.title = view.findViewById(R.id.title);
            this.subtitle = view.findViewById(R.id.subtitle);

            this.separator = view.findViewById(R.id.separator);
        }
    }
}
