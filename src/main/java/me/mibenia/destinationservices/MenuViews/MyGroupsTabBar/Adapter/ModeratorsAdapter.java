/*
 * Binds moderator feed items to RecyclerView rows. Each row shows the moderator's name, photo and
 * a status bulb, with a chat button and a separator whose visibility comes from per-item flags.
 * Each bind sets visibility in both directions so a recycled holder never keeps an earlier row's
 * state. Clicks on the name, photo, bulb or chat button go to the listener set through
 * setOnItemClickListener, with the item and the tapped view but no position.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Listeners.ModeratorsOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.ModeratorsFeedItem;
import me.mibenia.destinationservices.R;

public class ModeratorsAdapter extends RecyclerView.Adapter<ModeratorsAdapter.CustomViewHolder> {
    private List<ModeratorsFeedItem> feedItemList;
    private Context mContext;
    private ModeratorsOnItemClickListener onItemClickListener;

    private Typeface SLEEKL;

    public ModeratorsAdapter(Context context, List<ModeratorsFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        // Loaded once here and reused for every row's title.
        SLEEKL = Typeface.createFromAsset(mContext.getAssets(), "fonts/weblysleekuisl.ttf");
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.who_else_custom_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder customViewHolder, int i) {

        // Uses the bind parameter directly, so the item is the one at the position being bound.
        final ModeratorsFeedItem feedItem = feedItemList.get(i);

        //Setting the fields
        customViewHolder.friends_title.setTypeface(SLEEKL);
        customViewHolder.friends_title.setTextSize(16.0f);
        customViewHolder.friends_title.setText(feedItem.getUser_name());

        // VISIBLE and GONE are both set explicitly, because holders are recycled across rows with
        // different flags.
        if (feedItem.getShow_chat_button()) {
            // show the chatButton
            customViewHolder.chatButton.setVisibility(View.VISIBLE);
        } else {
            // hide the chatButton
            customViewHolder.chatButton.setVisibility(View.GONE);
        }

        // GONE rather than INVISIBLE removes the separator from layout, so it takes no space in
        // the row.
        if (feedItem.getShow_separator()) {
            // show the separator
            customViewHolder.separator.setVisibility(View.VISIBLE);
        } else {
            // hide the separator
            customViewHolder.separator.setVisibility(View.GONE);
        }

        // No empty-URL check is made here, unlike the members adapter, so the item's photo value
        // goes straight to Picasso.
        Picasso.get()
                .load(feedItem.getUser_photo())
                .fit()
                .into(customViewHolder.friends_photo);


        // Assign a click listener to every view of the row
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The callback gets the item and the tapped view, so it can tell a chatButton tap
                // from a tap on the name or photo by checking the view. It throws
                // NullPointerException if no listener was set.
                onItemClickListener.onItemClick(feedItem, v);
            }
        };

        // Only "offline" gives the red bulb and every other value shows green; a null availability
        // makes equals throw.
        if (feedItem.getAvailability().equals("offline")) {
            // offline
            Drawable redBulb = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_red_bulb, null);
            customViewHolder.statusImage.setBackground(redBulb);
        } else {
            // online
            Drawable greenBulb = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_green_bulb, null);
            customViewHolder.statusImage.setBackground(greenBulb);
        }

        customViewHolder.friends_title.setOnClickListener(clickListener);
        customViewHolder.friends_photo.setOnClickListener(clickListener);
        customViewHolder.statusImage.setOnClickListener(clickListener);
        customViewHolder.chatButton.setOnClickListener(clickListener);

    }

    public ModeratorsOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(ModeratorsOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return (feedItemList != null ? feedItemList.size() : 0);
    }


    /**
     * Holds the row's views, found once when the holder is created.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView friends_title;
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

	/**
	 * Empties the list shared with the caller without notifying the adapter, so a redraw must be
	 * triggered separately.
	 */
	public void clearData() {
		feedItemList.clear();
	}
}
