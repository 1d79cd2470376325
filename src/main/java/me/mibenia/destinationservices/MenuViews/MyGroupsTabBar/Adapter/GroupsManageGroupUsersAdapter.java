/*
 * Fills RecyclerView rows for managing a group's users, with the same row shape as the invite
 * screen: name, photo, an availability bulb and a selection toggle. When the adapter is built, it
 * loads the asset typeface and reads the secondary colour stored under secondary_r, secondary_g
 * and secondary_b in the "colors" preferences. Each bind reuses these, tints the "selected" toggle
 * image with that colour, and wires one click listener across the row's views. That listener hands
 * the feed item, the tapped view and the current adapter position to the listener set through
 * setOnItemClickListener, which onClick calls directly.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Listeners.GroupsManageGroupUsersOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.GroupsManageGroupUsersFeedItem;
import me.mibenia.destinationservices.R;

public class GroupsManageGroupUsersAdapter extends RecyclerView.Adapter<GroupsManageGroupUsersAdapter.CustomViewHolder> {
    /**
     * Stored by reference, so the caller and this adapter share one list and clearData empties it
     * for both.
     */
    private List<GroupsManageGroupUsersFeedItem> feedItemList;
    private Context mContext;
    /**
     * Loaded once here and applied to each row's name on every bind.
     */
    private Typeface SLEEKL;
    /**************** SHARED PREFERENCES FOR COLORS ********************/
    private final static String FWL_COLORS = "colors";
    /**
     * Full-alpha colour from stored red, green and blue parts; it only tints the selected toggle.
     */
    private int secondary_color;

    public GroupsManageGroupUsersAdapter(Context context, List<GroupsManageGroupUsersFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
        createSecondaryColor(context);
    }

    /**
     * Each missing component defaults to 0, so with nothing stored the tint is opaque black. With
     * stored values r=200, g=0 and b=0, Color.argb(255, 200, 0, 0) gives 0xFFC80000.
     */
    private void createSecondaryColor(Context context) {
        SharedPreferences sharedpreferences_color = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        secondary_color = Color.argb(255, sharedpreferences_color.getInt("secondary_r", 0),
                sharedpreferences_color.getInt("secondary_g", 0), sharedpreferences_color.getInt("secondary_b", 0));
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates against the parent without attaching, leaving RecyclerView to add the row while
        // the layout params still resolve.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.groups_manage_group_users_custom_row, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        // Uses the holder's adapter position at bind time; the index argument i is not read.
        final GroupsManageGroupUsersFeedItem feedItem = feedItemList.get((customViewHolder.getAdapterPosition()));

        customViewHolder.user_name.setTypeface(SLEEKL);
        customViewHolder.user_name.setTextSize(15.0F);
        customViewHolder.user_name.setText(feedItem.getUser_name());

        // A null or empty photo URL cancels any pending load for this recycled view before
        // clearing it, so an older user's photo cannot appear afterwards. Otherwise the loaded
        // image is fitted to the view's size once it has been laid out.
        if (!TextUtils.isEmpty(feedItem.getUser_photo())) {
            Picasso.get().load(feedItem.getUser_photo()).fit().into(customViewHolder.user_photo);
        } else {
            Picasso.get().cancelRequest(customViewHolder.user_photo);
            customViewHolder.user_photo.setImageDrawable(null);
        }

        // The comparison is exact and case-sensitive: "offline" shows red, while every other
        // string, including "", shows green.
        if (feedItem.getAvailability().equals("offline")) {
            Drawable customDrawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_red_bulb, null);
            customViewHolder.status_image.setBackground(customDrawable);
        } else {
            Drawable customDrawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_green_bulb, null);
            customViewHolder.status_image.setBackground(customDrawable);
        }

        // A new listener per bind keeps this row's item. It reads the adapter position when tapped
        // rather than when bound.
        View.OnClickListener mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem, v, customViewHolder.getAdapterPosition());
            }
        };

        // The drawable is wrapped and mutated before tinting so the secondary colour stays on this
        // copy and does not spread to the shared placetoggleyes resource.
        Drawable d = ContextCompat.getDrawable(mContext, R.drawable.placetoggleyes);
        if (d != null) {
            d = DrawableCompat.wrap(d).mutate();
            DrawableCompat.setTint(d, secondary_color);
        }

        if (d == null) {
            d = ContextCompat.getDrawable(mContext, R.drawable.placetoggleyes);
        }

        // The resource id kept in the toggle's tag lets a reused holder skip resetting the image
        // when its selected state has not changed. With no tag yet, the image is always set. For
        // example, a holder tagged placetoggleno bound to a selected user gets the tinted image
        // and the tag placetoggleyes.
        if (feedItem.getSelected()) {
            if (customViewHolder.toggleImage.getTag() != null) {
                int set_toggle = (int) customViewHolder.toggleImage.getTag();
                if (set_toggle != (R.drawable.placetoggleyes)) {
                    customViewHolder.toggleImage.setImageDrawable(d);
                    customViewHolder.toggleImage.setTag((R.drawable.placetoggleyes));
                }
            } else {
                customViewHolder.toggleImage.setImageDrawable(d);
                customViewHolder.toggleImage.setTag((R.drawable.placetoggleyes));
            }
        } else {
            if (customViewHolder.toggleImage.getTag() != null) {
                int set_toggle = (int) customViewHolder.toggleImage.getTag();
                if (set_toggle != (R.drawable.placetoggleno)) {
                    customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleno);
                    customViewHolder.toggleImage.setTag((R.drawable.placetoggleno));
                }
            } else {
                customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleno);
                customViewHolder.toggleImage.setTag((R.drawable.placetoggleno));
            }
        }

        // All seven row views share one listener, so a tap anywhere in the row, including the
        // toggle, reaches the same callback with the tapped view.
        customViewHolder.parentLayout.setOnClickListener(mListener);
        customViewHolder.childLayout.setOnClickListener(mListener);
        customViewHolder.toggleLayout.setOnClickListener(mListener);
        customViewHolder.toggleImage.setOnClickListener(mListener);
        customViewHolder.user_photo.setOnClickListener(mListener);
        customViewHolder.status_image.setOnClickListener(mListener);
        customViewHolder.user_name.setOnClickListener(mListener);

    }

    public GroupsManageGroupUsersOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(final GroupsManageGroupUsersOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private GroupsManageGroupUsersOnItemClickListener onItemClickListener;

    @Override
    public int getItemCount() {
        // A null list gives a count of 0 rather than an exception.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Empties the shared list without notifying the adapter; the caller must notify it before the
     * rows on screen change.
     */
    public void clearData() {
        feedItemList.clear();
    }

    /**
     * Finds each row view once when the holder is created so later binds do not search the layout
     * again.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout parentLayout;
        RelativeLayout childLayout;
        CircleImageView user_photo;
        View status_image;
        TextView user_name;
        RelativeLayout toggleLayout;
        ImageView toggleImage;

        CustomViewHolder(View view) {
            super(view);
            this.parentLayout = (RelativeLayout) view.findViewById(R.id.parentLayout);
            this.childLayout = (RelativeLayout) view.findViewById(R.id.childLayout);
            this.toggleLayout = (RelativeLayout) view.findViewById(R.id.toggleLayout);
            this.toggleImage = (ImageView) view.findViewById(R.id.toggleImage);
            this.user_photo = (CircleImageView) view.findViewById(R.id.user_photo);
            this.status_image = (View) view.findViewById(R.id.status_image);
            this.user_name = (TextView) view.findViewById(R.id.user_name);
        }
    }
}
