/*
 * Binds a list of group feed items to recycled RecyclerView rows, one row per item. The
 * constructor loads three asset fonts and reads the owner-star tint from shared preferences once,
 * and every bind reuses them. Because holders are recycled, each bind restyles all of a row's
 * views again. It then attaches one listener that forwards a click on any part of the row to the
 * callback given to setOnItemClickListener. The list is kept by reference, so clearData also
 * empties the caller's list.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Listeners.GroupsTabBarMyGroupsOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.GroupsTabBarMyGroupsFeedItem;
import me.mibenia.destinationservices.R;

import org.apache.commons.lang3.StringEscapeUtils;

public class GroupsTabBarMyGroupsAdapter extends RecyclerView.Adapter<GroupsTabBarMyGroupsAdapter.CustomViewHolder> {
    /**
     * Name of the shared preferences file that createPrimaryColor reads the primary_r, primary_g
     * and primary_b channels from.
     */
    private static final String FWL_COLORS = "colors";
    private List<GroupsTabBarMyGroupsFeedItem> feedItemList;
    private Context mContext;
    private GroupsTabBarMyGroupsOnItemClickListener onItemClickListener;
    /**
     * Opaque tint for the owner star, computed only in the constructor, so a stored colour that
     * changes later reaches rows only through a new adapter.
     */
    private int primary_color;

    /**
     * Loaded once per adapter and shared by all rows: SLEEKB styles names and unread messages,
     * SLEEKL read messages and metadata, SLEEKI messages of items without a chat id.
     */
    private Typeface SLEEKL;
    private Typeface SLEEKB;
    private Typeface SLEEKI;

    public GroupsTabBarMyGroupsAdapter(Context context, List<GroupsTabBarMyGroupsFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        SLEEKL = Typeface.createFromAsset(mContext.getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(mContext.getAssets(), "fonts/weblysleekuisb.ttf");
        SLEEKI = Typeface.createFromAsset(mContext.getAssets(), "fonts/weblysleekuili.ttf");
        // Must run before any row is bound, since the owner-star tint in onBindViewHolder reads
        // primary_color.
        createPrimaryColor(context);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.groups_my_groups_custom_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder customViewHolder, int i) {
        final GroupsTabBarMyGroupsFeedItem feedItem = feedItemList.get(customViewHolder.getAdapterPosition());

        // Drops any photo load still pending for this recycled holder, so an earlier row's image
        // cannot land in this row.
        Picasso.get().cancelRequest(customViewHolder.group_photo);
        // bind the values with the views
        Picasso.get()
                .load(feedItem.getGroup_photo())
                .fit()
                .into(customViewHolder.group_photo);

        customViewHolder.group_name.setTypeface(SLEEKB);
        customViewHolder.group_name.setTextSize(16.0f);
		String group_name = StringEscapeUtils.unescapeJava(feedItem.getGroup_name());
        customViewHolder.group_name.setText(group_name.toUpperCase());


        customViewHolder.user_name.setTypeface(SLEEKB);
        customViewHolder.user_name.setTextSize(13.0f);
        // Formats the sender name with a trailing colon through a string resource, ahead of the
        // message preview.
        customViewHolder.user_name.setText(mContext.getString(R.string.no_space_concatenation, feedItem.getUser_name(), ":"));


        customViewHolder.recent_user_message.setTextSize(13.0f);
        // Both branches set the typeface and the colour, so a recycled holder never keeps the bold
        // black style of an unread row.
        if (feedItem.getIs_unread()) {
            customViewHolder.recent_user_message.setTypeface(SLEEKB);
            customViewHolder.recent_user_message.setTextColor(Color.BLACK);

        } else {
            // recent_user_message normal
            customViewHolder.recent_user_message.setTypeface(SLEEKL);
            customViewHolder.recent_user_message.setTextColor(Color.parseColor("#999999"));
        }

        if (feedItem.getIs_group_owner()) {
			Drawable more_drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.moderator_star, null);
			Drawable use_more = null;
			if (more_drawable != null) {
				// mutate() gives this wrapped drawable its own state, so tinting it does not
				// recolour other drawables loaded from the same resource.
				use_more = DrawableCompat.wrap(more_drawable).mutate();
				DrawableCompat.setTint(use_more, primary_color);
			}

            if (use_more != null) {
                customViewHolder.group_name.setCompoundDrawablesWithIntrinsicBounds(null, null, use_more, null);
            }
        } else {
            // Clears the star explicitly, because a recycled holder may still show it from an
            // owner's row.
            customViewHolder.group_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Runs after the unread branch and replaces only the typeface, so an unread item with no
        // chat id shows in black italic and a read one in grey italic.
        if (feedItem.getChat_id() == null) {
            // no chat id: show the message in italics
            customViewHolder.recent_user_message.setTypeface(SLEEKI);
        }
		String recentMessage = MibeniaUtils.unescapeMessage(feedItem.getMessage());
        customViewHolder.recent_user_message.setText(recentMessage);


        customViewHolder.time_ago.setTypeface(SLEEKL);
        customViewHolder.time_ago.setTextSize(10.0f);
        // A null time gives empty text rather than leaving the previous row's value in a recycled
        // holder.
        if (feedItem.getTime_ago() != null) {
            customViewHolder.time_ago.setText(feedItem.getTime_ago().toUpperCase());
        } else {
            customViewHolder.time_ago.setText("");
        }


        customViewHolder.members_count.setTypeface(SLEEKL);
        customViewHolder.members_count.setTextSize(10.0f);
        customViewHolder.members_count.setText(feedItem.getCount_users());


        // Assign a click listener to every view of the row
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The position is read when the click happens, not when the row was bound; the
                // listener must be set before rows are tapped or this call throws
                // NullPointerException.
                onItemClickListener.onItemClick(feedItem, v, customViewHolder.getAdapterPosition());
            }
        };
        customViewHolder.group_photo.setOnClickListener(clickListener);
        customViewHolder.group_name.setOnClickListener(clickListener);
        customViewHolder.actionButton.setOnClickListener(clickListener);
        customViewHolder.user_name.setOnClickListener(clickListener);
        customViewHolder.recent_user_message.setOnClickListener(clickListener);
        customViewHolder.time_ago.setOnClickListener(clickListener);
        customViewHolder.members_count.setOnClickListener(clickListener);
        customViewHolder.myGroupsRelativeLayout.setOnClickListener(clickListener);

    }

    public GroupsTabBarMyGroupsOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(GroupsTabBarMyGroupsOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (feedItemList != null ? feedItemList.size() : 0);
    }

    /**
     * Missing channels default to 0, giving opaque black; e.g. stored values 0, 150, 136 give
     * 0xFF009688.
     */
    private void createPrimaryColor(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        int primary_r = sp.getInt("primary_r", 0);
        int primary_g = sp.getInt("primary_g", 0);
        int primary_b = sp.getInt("primary_b", 0);
        primary_color = Color.argb(255, primary_r, primary_g, primary_b);
    }

    /**
     * Looks up each row view once, when the holder is created, so binds reuse the references.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView group_photo;
        TextView group_name;
        ImageButton actionButton;
        TextView user_name;
        TextView recent_user_message;
        TextView time_ago;
        TextView members_count;
        RelativeLayout myGroupsRelativeLayout;

        CustomViewHolder(View view) {
            super(view);
            this.group_photo = view.findViewById(R.id.group_photo);
            this.group_name = view.findViewById(R.id.group_name);
            this.actionButton = view.findViewById(R.id.actionButton);
            this.user_name = view.findViewById(R.id.user_name);
            this.recent_user_message = view.findViewById(R.id.recent_user_message);
            this.time_ago = view.findViewById(R.id.time_ago);
            this.members_count = view.findViewById(R.id.members_count);
            this.myGroupsRelativeLayout = view.findViewById(R.id.myGroupsRelativeLayout);
        }
    }


	/**
	 * Empties the shared list without notifying the adapter, so the caller must signal the change
	 * for the RecyclerView to redraw.
	 */
	public void clearData() {
		feedItemList.clear();
	}
}
