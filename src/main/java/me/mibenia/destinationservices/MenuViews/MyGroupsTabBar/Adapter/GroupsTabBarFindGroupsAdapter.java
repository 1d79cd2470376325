/*
 * Shows found groups in a RecyclerView, each row with the group's name, user count, photo and a
 * lock button for groups that are not public. The constructor only stores the list and loads the
 * asset typeface. onBindViewHolder fills a cached holder and attaches a per-row click listener.
 * That listener passes the feed item, the tapped view and the current adapter position to the
 * listener set through setOnItemClickListener.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Adapter;

import android.content.Context;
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

import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Listeners.GroupsTabBarFindGroupsOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.GroupsTabBarFindGroupsFeedItem;
import me.mibenia.destinationservices.R;

import org.apache.commons.lang3.StringEscapeUtils;

public class GroupsTabBarFindGroupsAdapter extends RecyclerView.Adapter<GroupsTabBarFindGroupsAdapter.CustomViewHolder> {
    /**
     * The same list object the caller passed in; clearData empties it in place.
     */
    private List<GroupsTabBarFindGroupsFeedItem> feedItemList;
    /**
     * Loaded once from assets and applied to both the name and the count text of every row.
     */
    private Typeface SLEEKL;

    public GroupsTabBarFindGroupsAdapter(Context context, List<GroupsTabBarFindGroupsFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.groups_find_groups_custom_row, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        // The item is picked by the holder's adapter position, not by the i argument.
        final GroupsTabBarFindGroupsFeedItem feedItem = feedItemList.get((customViewHolder.getAdapterPosition()));

        customViewHolder.group_name.setTypeface(SLEEKL);
        customViewHolder.group_name.setTextSize(16.0F);
        String group_name_unescaped = StringEscapeUtils.unescapeJava((feedItem.getGroup_name()));
        customViewHolder.group_name.setText(group_name_unescaped);

        customViewHolder.group_count.setTypeface(SLEEKL);
        customViewHolder.group_count.setTextSize(10.0F);
        customViewHolder.group_count.setText((feedItem.getCount_users()));

        // Cancelling first drops any load still pending for the group this recycled view showed
        // before. fit() then scales the new image to the view's measured size.
        Picasso.get().cancelRequest(customViewHolder.group_photo);
        Picasso.get().load(feedItem.getGroup_photo()).fit().into(customViewHolder.group_photo);

        // The position is read when tapped, so a row that moved after binding reports its new
        // index.
        View.OnClickListener mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem, v, customViewHolder.getAdapterPosition());
            }
        };

        // Only the exact string "public" hides the lock button; "private", an empty string or any
        // other value shows it. Both branches set visibility, so a recycled row never keeps the
        // state of the group it showed before.
        if (feedItem.getPrivacy().equals("public")) {
            customViewHolder.privateImage.setVisibility(View.GONE);
        } else {
            customViewHolder.privateImage.setVisibility(View.VISIBLE);
        }

        // The name, count, photo and whole-row layout share one listener; the lock button is not
        // given it.
        customViewHolder.group_name.setOnClickListener(mListener);
        customViewHolder.group_count.setOnClickListener(mListener);
        customViewHolder.group_photo.setOnClickListener(mListener);
        customViewHolder.myGroupsRelativeLayout.setOnClickListener(mListener);
    }

    public GroupsTabBarFindGroupsOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(final GroupsTabBarFindGroupsOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private GroupsTabBarFindGroupsOnItemClickListener onItemClickListener;

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void clearData() {
        feedItemList.clear();
    }

    /**
     * Holds the row views found once in the inflated layout, so each bind reuses them.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView group_photo;
        TextView group_name;
        TextView group_count;
        RelativeLayout myGroupsRelativeLayout;
        ImageButton privateImage;

        CustomViewHolder(View view) {
            super(view);
            this.group_photo = (ImageView) view.findViewById(R.id.group_photo);
            this.group_name = (TextView) view.findViewById(R.id.group_name);
            this.group_count = (TextView) view.findViewById(R.id.group_count);
            this.privateImage = (ImageButton) view.findViewById(R.id.privateImage);
            this.myGroupsRelativeLayout = (RelativeLayout) view.findViewById(R.id.myGroupsRelativeLayout);
        }
    }
}
