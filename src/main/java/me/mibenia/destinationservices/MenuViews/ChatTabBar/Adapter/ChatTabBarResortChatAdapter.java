/*
 * Lists resort chat threads in a RecyclerView, one row per feed item taken directly from the
 * constructor's list. Each bind loads the resort image and shows the uppercased resort name, the
 * sender name with a colon, the message styled by read state and the uppercased time. It then
 * points taps on all seven row views, including the action button, at one listener. Unlike the
 * other two chat lists, it draws no online indicator.
 */
package me.mibenia.destinationservices.MenuViews.ChatTabBar.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.Listeners.ChatTabBarResortChatOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.Model.ChatTabBarResortChatFeedItem;
import me.mibenia.destinationservices.R;


public class ChatTabBarResortChatAdapter extends RecyclerView.Adapter<ChatTabBarResortChatAdapter.CustomViewHolder> {

    /**
     * The caller's list, shared rather than copied; clearData empties it in place.
     */
    private List<ChatTabBarResortChatFeedItem> feedItemList;
    private ChatTabBarResortChatOnItemClickListener onItemClickListener;
    private Context mContext;
    private Typeface SLEEKL;
    /**
     * Fonts are loaded once from assets in the constructor and reused on every bind.
     */
    private Typeface SLEEKB;

    public ChatTabBarResortChatAdapter(Context context, List<ChatTabBarResortChatFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisb.ttf");
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate your layout and pass it to view holder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.resort_chat_recent_messages_custom_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        final ChatTabBarResortChatFeedItem feedItem = feedItemList.get(i);
        // fit() sizes the image to the ImageView once it is laid out.
        Picasso.get().load(feedItem.getRecentResortPhotoString()).fit().into(customViewHolder.resort_image);

        customViewHolder.resort_name.setTypeface(SLEEKB);
        customViewHolder.resort_name.setTextSize(16);
        // Uppercased for display only; the item keeps its original text.
        customViewHolder.resort_name.setText(feedItem.getRecentResortTitleString().toUpperCase());

        customViewHolder.user_name.setTypeface(SLEEKB);
        customViewHolder.user_name.setTextSize(13);
        // The sender title and ":" are passed as the two arguments to the no_space_concatenation
        // string resource.
        customViewHolder.user_name.setText(mContext.getString(R.string.no_space_concatenation, feedItem.getRecentTitleString(), ":"));

        // Unread messages are bold and black, read ones light and grey. Each branch sets size and
        // colour so a recycled row never keeps the other style.
        if (feedItem.isUnread()) {
            customViewHolder.recent_message.setTypeface(SLEEKB);
            customViewHolder.recent_message.setTextSize(13);
            customViewHolder.recent_message.setTextColor(Color.BLACK);
        } else {
            customViewHolder.recent_message.setTypeface(SLEEKL);
            customViewHolder.recent_message.setTextSize(13);
            customViewHolder.recent_message.setTextColor(Color.parseColor("#999999"));
        }

        // Message text passes through MibeniaUtils.unescapeMessage before display.
        customViewHolder.recent_message.setText(MibeniaUtils.unescapeMessage(feedItem.getRecentMessageString()));

        customViewHolder.recent_time_ago.setTypeface(SLEEKL);
        customViewHolder.recent_time_ago.setTextSize(10);
        customViewHolder.recent_time_ago.setText(feedItem.getRecentTimeAgoString().toUpperCase());

        // The listener receives the tapped view, which lets it tell the action button from the
        // rest of the row. It must be set before any tap, since it is called without a null check.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem, v);
            }
        };

        //On Click Listener Container
        customViewHolder.resort_image.setOnClickListener(clickListener);
        customViewHolder.resort_name.setOnClickListener(clickListener);
        customViewHolder.actionButton.setOnClickListener(clickListener);
        customViewHolder.user_name.setOnClickListener(clickListener);
        customViewHolder.recent_message.setOnClickListener(clickListener);
        customViewHolder.recent_time_ago.setOnClickListener(clickListener);
        customViewHolder.resortMessagesRelativeLayout.setOnClickListener(clickListener);
    }

    public ChatTabBarResortChatOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(ChatTabBarResortChatOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (feedItemList != null ? feedItemList.size() : 0);
    }

    public void clearData() {
        // Does not notify the adapter, so the caller must refresh the view after clearing.
        this.feedItemList.clear();
    }

    /**
     * Holds the row's views, looked up once per inflated layout and reused on every rebind.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView resort_image;
        TextView resort_name;
        ImageButton actionButton;
        TextView user_name;
        TextView recent_message;
        TextView recent_time_ago;
        RelativeLayout resortMessagesRelativeLayout;

        CustomViewHolder(View view) {
            super(view);
            this.resort_image = view.findViewById(R.id.resort_image);
            this.resort_name = view.findViewById(R.id.resort_name);
            this.actionButton = view.findViewById(R.id.actionButton);
            this.user_name = view.findViewById(R.id.user_name);
            this.recent_message = view.findViewById(R.id.recent_message);
            this.recent_time_ago = view.findViewById(R.id.recent_time_ago);
            this.resortMessagesRelativeLayout = view.findViewById(R.id.resortMessagesRelativeLayout);
        }

    }

}
