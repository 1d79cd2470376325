/*
 * Binds group members to RecyclerView rows. Each row shows the member's name in the light font,
 * their profile photo and a red or green status bulb. Every bind sets the photo and the bulb
 * again, so a recycled holder never keeps another member's image or status. One listener per row
 * passes any click to the callback set through setOnItemClickListener, together with the item, the
 * view that was tapped and the row's current position.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Listeners.GroupsViewGroupMembersOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.GroupsViewGroupMembersFeedItem;
import me.mibenia.destinationservices.R;

public class GroupsViewGroupMembersAdapter extends RecyclerView.Adapter<GroupsViewGroupMembersAdapter.CustomViewHolder> {
    private List<GroupsViewGroupMembersFeedItem> feedItemList;
    private Context mContext;
    private GroupsViewGroupMembersOnItemClickListener onItemClickListener;

    private Typeface SLEEKL;

    public GroupsViewGroupMembersAdapter(Context context, List<GroupsViewGroupMembersFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;

        // Loaded once in the constructor and shared by every row's name text.
        SLEEKL = Typeface.createFromAsset(mContext.getAssets(), "fonts/weblysleekuisl.ttf");
    }


    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.groups_view_group_members_custom_row, parent, false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder customViewHolder, int i) {
        // Reads the position from the holder; during a bind this matches the parameter i.
        final GroupsViewGroupMembersFeedItem feedItem = feedItemList.get(customViewHolder.getAdapterPosition());

        customViewHolder.user_name.setTypeface(SLEEKL);
        customViewHolder.user_name.setTextSize(15.0f);
        customViewHolder.user_name.setText(feedItem.getUser_name());

        // TextUtils.isEmpty is true for both null and "", so members without a photo take the else
        // branch.
        if (!TextUtils.isEmpty(feedItem.getUser_photo())) {
            // Load the profile picture
            Picasso.get()
                    .load(feedItem.getUser_photo())
                    .fit()
                    .into(customViewHolder.user_photo);
        } else {
            // Cancels any load still pending for this recycled holder and blanks the image, so it
            // cannot keep or later receive an earlier member's photo.
            Picasso.get().cancelRequest(customViewHolder.user_photo);
            customViewHolder.user_photo.setImageDrawable(null);
        }

        // Only the exact string "offline" gives the red bulb; any other value, e.g. "online" or
        // "away", shows green. Availability must not be null, or equals throws.
        if (feedItem.getAvailability().equals("offline")) {
            // offline
            Drawable redBulb = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_red_bulb, null);
            customViewHolder.status_image.setBackground(redBulb);
        } else {
            // online
            Drawable greenBulb = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_green_bulb, null);
            customViewHolder.status_image.setBackground(greenBulb);
        }
        // Assign a click listener to every view of the row
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The position is taken at click time; this throws NullPointerException if
                // setOnItemClickListener was never called.
                onItemClickListener.onItemClick(feedItem, v, customViewHolder.getAdapterPosition());
            }
        };
        customViewHolder.parentLayout.setOnClickListener(clickListener);
        customViewHolder.childLayout.setOnClickListener(clickListener);
        customViewHolder.user_photo.setOnClickListener(clickListener);
        customViewHolder.status_image.setOnClickListener(clickListener);
        customViewHolder.user_name.setOnClickListener(clickListener);
    }

    public GroupsViewGroupMembersOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(GroupsViewGroupMembersOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (feedItemList != null ? feedItemList.size() : 0);
    }


    /**
     * Caches the row's views so binds avoid repeated findViewById calls.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout parentLayout;
        RelativeLayout childLayout;
        CircleImageView user_photo;
        View status_image;
        TextView user_name;

        CustomViewHolder(View itemView) {
            super(itemView);
            this.parentLayout = itemView.findViewById(R.id.parentLayout);
            this.childLayout = itemView.findViewById(R.id.childLayout);
            this.user_photo = itemView.findViewById(R.id.user_photo);
            this.status_image = itemView.findViewById(R.id.status_image);
            this.user_name = itemView.findViewById(R.id.user_name);
        }
    }

	/**
	 * Clears the caller's list too, since it is held by reference, and does not notify the
	 * adapter, so the caller must trigger a redraw.
	 */
	public void clearData() {
		feedItemList.clear();
	}
}
