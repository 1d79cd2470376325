/*
 * Shows recent conversations in a RecyclerView, one row per feed item drawn straight from the list
 * given to the constructor. Each bind styles the message by read state, fills in the title, time,
 * message text and photo, picks an online bulb and routes taps on every part of the row to one
 * listener. There is no filtering; the caller owns the list, and changes to it, including
 * clearData, show only after the caller notifies the adapter.
 */
package me.mibenia.destinationservices.MenuViews.ChatTabBar.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.Listeners.ChatTabBarRecentMessagesOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.Model.ChatTabBarRecentMessagesFeedItem;
import me.mibenia.destinationservices.R;


public class ChatTabBarRecentMessagesAdapter extends RecyclerView.Adapter<ChatTabBarRecentMessagesAdapter.CustomViewHolder> {

    private ChatTabBarRecentMessagesOnItemClickListener onItemClickListener;

    /**
     * Same list object the caller passed in; the adapter keeps no copy.
     */
    private List<ChatTabBarRecentMessagesFeedItem> feedItemList;
    private Context mContext;
    /**
     * Fonts are loaded once from assets in the constructor and reused on every bind.
     */
    private Typeface SLEEKL;
    private Typeface SLEEKB;

    public ChatTabBarRecentMessagesAdapter(Context context, List<ChatTabBarRecentMessagesFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisb.ttf");
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate your layout and pass it to view holder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_messages_custom_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        // Reads the item using the bound index i.
        final ChatTabBarRecentMessagesFeedItem feedItem = feedItemList.get(i);

        customViewHolder.recent_title.setTypeface(SLEEKB);
        customViewHolder.recent_title.setTextSize(16);

        customViewHolder.recent_time_ago.setTypeface(SLEEKL);
        customViewHolder.recent_time_ago.setTextSize(10);

        // Unread rows use the bold font in black, read rows the light font in grey. Size and
        // colour are set in both branches so a recycled row never keeps the other style.
        if (feedItem.isUnread()) {
            customViewHolder.recent_message.setTypeface(SLEEKB);
            customViewHolder.recent_message.setTextSize(13);
            customViewHolder.recent_message.setTextColor(Color.BLACK);
        } else {
            customViewHolder.recent_message.setTypeface(SLEEKL);
            customViewHolder.recent_message.setTextSize(13);
            customViewHolder.recent_message.setTextColor(Color.parseColor("#999999"));
        }

        customViewHolder.recent_title.setText(feedItem.getRecentTitleString());
        // The time label is uppercased for display only; the item keeps its original text.
        customViewHolder.recent_time_ago.setText(feedItem.getRecentTimeAgoString().toUpperCase());
        // Message text passes through MibeniaUtils.unescapeMessage before it is shown.
        customViewHolder.recent_message.setText(MibeniaUtils.unescapeMessage(feedItem.getRecentMessageString()));
        // fit() scales the photo to the ImageView's measured size once the view is laid out.
        Picasso.get().load(feedItem.getRecentPhotoString()).fit().into(customViewHolder.recent_photo);
        final Drawable drawable;

        // Taps report this row's item and the tapped view. The listener must be set before any
        // tap, since it is called without a null check.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem, v);
            }
        };

        // Only the exact value "offline" shows red; any other value shows green.
        if (feedItem.getRecentIsOnline().equals("offline")) {
            drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_red_bulb, null);
            customViewHolder.statusImage.setBackground(drawable);
        } else {
            drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_green_bulb, null);
            customViewHolder.statusImage.setBackground(drawable);
        }

        //On Click Listener
        customViewHolder.recent_title.setOnClickListener(clickListener);
        customViewHolder.recent_time_ago.setOnClickListener(clickListener);
        customViewHolder.recent_message.setOnClickListener(clickListener);
        customViewHolder.recent_photo.setOnClickListener(clickListener);
        customViewHolder.statusImage.setOnClickListener(clickListener);
        // The whole row layout also forwards taps, so touches outside the child views still reach
        // the listener.
        customViewHolder.recentMessagesRelativeLayout.setOnClickListener(clickListener);
    }

    public ChatTabBarRecentMessagesOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(ChatTabBarRecentMessagesOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (feedItemList != null ? feedItemList.size() : 0);
    }

    public void clearData() {
        // Empties the caller's list in place without notifying, so the caller must refresh the
        // view.
        this.feedItemList.clear();
    }

    /**
     * Holds the row's views, looked up once per inflated layout and reused on every rebind.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView recent_title;
        ImageView recent_photo;
        TextView recent_time_ago;
        TextView recent_message;
        View statusImage;
        RelativeLayout recentMessagesRelativeLayout;

        CustomViewHolder(View view) {
            super(view);
            this.recent_title = view.findViewById(R.id.recent_title);
            this.recent_photo = view.findViewById(R.id.recent_photo);
            this.recent_time_ago = view.findViewById(R.id.recent_time_ago);
            this.recent_message = view.findViewById(R.id.recent_message);
            this.statusImage = view.findViewById(R.id.statusImage);
            this.recentMessagesRelativeLayout = view.findViewById(R.id.recentMessagesRelativeLayout);
        }

    }

}
