/*
 * Fills RecyclerView rows for inviting friends to a group: each row shows a user's name, photo, an
 * online/offline bulb and a selection toggle. The constructor loads a typeface from the app's
 * assets and reads a secondary colour from the "colors" shared preferences once. onBindViewHolder
 * then uses both for every row it binds. Every visible part of a row shares one click listener,
 * which forwards the feed item, the tapped view and the row's current adapter position to the
 * listener given through setOnItemClickListener. onClick calls that listener directly, so it is
 * expected to be set before rows can be tapped.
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

import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Listeners.GroupsInviteFriendsOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.GroupsInviteFriendsFeedItem;
import me.mibenia.destinationservices.R;

public class GroupsInviteFriendsAdapter extends RecyclerView.Adapter<GroupsInviteFriendsAdapter.CustomViewHolder> {
    /**
     * Holds the caller's own list object, not a copy, so clearData empties the caller's list as
     * well.
     */
    private List<GroupsInviteFriendsFeedItem> feedItemList;
    private Context mContext;
    /**
     * Created once per adapter from the asset font and reused for the name of every bound row.
     */
    private Typeface SLEEKL;
    /**************** SHARED PREFERENCES FOR COLORS ********************/
    private final static String FWL_COLORS = "colors";
    /**
     * Opaque colour built from stored components in createSecondaryColor; it is used only to tint
     * the selected toggle image.
     */
    private int secondary_color;

    public GroupsInviteFriendsAdapter(Context context, List<GroupsInviteFriendsFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
        createSecondaryColor(context);
    }

    /**
     * Builds the colour with full alpha from the integer keys secondary_r, secondary_g and
     * secondary_b. A missing key reads as 0, so an empty preference file gives opaque black. For
     * example, r=30, g=144 and b=255 give Color.argb(255, 30, 144, 255), which is 0xFF1E90FF.
     */
    private void createSecondaryColor(Context context) {
        SharedPreferences sharedpreferences_color = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        secondary_color = Color.argb(255, sharedpreferences_color.getInt("secondary_r", 0),
                sharedpreferences_color.getInt("secondary_g", 0), sharedpreferences_color.getInt("secondary_b", 0));
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the row's layout params be resolved.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.groups_invite_friends_custom_row, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        // The index comes from the holder's current adapter position, not from the passed i.
        final GroupsInviteFriendsFeedItem feedItem = feedItemList.get((customViewHolder.getAdapterPosition()));

        customViewHolder.user_name.setTypeface(SLEEKL);
        customViewHolder.user_name.setTextSize(15.0F);
        customViewHolder.user_name.setText(feedItem.getUser_name());
        // A null or empty URL clears the photo. Cancelling first stops a load started for the user
        // this recycled holder showed before from landing on it later. fit() scales the image to
        // the view's measured size, so that request waits until the view is laid out.
        if (!TextUtils.isEmpty(feedItem.getUser_photo())) {
            Picasso.get().load(feedItem.getUser_photo()).fit().into(customViewHolder.user_photo);
        } else {
            Picasso.get().cancelRequest(customViewHolder.user_photo);
            customViewHolder.user_photo.setImageDrawable(null);
        }

        // Only the exact, case-sensitive value "offline" gives the red bulb. Any other value, such
        // as "online" or "away", gives the green one.
        if (feedItem.getAvailability().equals("offline")) {
            Drawable customDrawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_red_bulb, null);
            customViewHolder.status_image.setBackground(customDrawable);
        } else {
            Drawable customDrawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_green_bulb, null);
            customViewHolder.status_image.setBackground(customDrawable);
        }

        // Built on each bind so it captures this row's feed item. The position is read again at
        // click time, so a row that moved since binding reports its new index.
        View.OnClickListener mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem, v, customViewHolder.getAdapterPosition());
            }
        };

        // mutate() gives this copy its own state, so tinting it with the secondary colour does not
        // tint other uses of the same drawable resource.
        Drawable d = ContextCompat.getDrawable(mContext, R.drawable.placetoggleyes);
        if (d != null) {
            d = DrawableCompat.wrap(d).mutate();
            DrawableCompat.setTint(d, secondary_color);
        }

        if (d == null) {
            d = ContextCompat.getDrawable(mContext, R.drawable.placetoggleyes);
        }

        // The toggle's tag stores the resource id it last showed. A recycled holder is only given
        // a new image when the selected state differs from that tag, and a new holder with no tag
        // is always set. The selected image is the tinted copy; the unselected one is the plain
        // resource.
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

        // Every part of the row, including the toggle, reports to the same listener. The receiver
        // tells taps apart by the view passed in.
        customViewHolder.parentLayout.setOnClickListener(mListener);
        customViewHolder.childLayout.setOnClickListener(mListener);
        customViewHolder.toggleLayout.setOnClickListener(mListener);
        customViewHolder.toggleImage.setOnClickListener(mListener);
        customViewHolder.user_photo.setOnClickListener(mListener);
        customViewHolder.status_image.setOnClickListener(mListener);
        customViewHolder.user_name.setOnClickListener(mListener);

    }

    public GroupsInviteFriendsOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(final GroupsInviteFriendsOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private GroupsInviteFriendsOnItemClickListener onItemClickListener;

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Only the data is cleared here; no notify call is made, so the shown rows change once the
     * caller notifies the adapter.
     */
    public void clearData() {
        feedItemList.clear();
    }

    /**
     * Looks up the row's views once when the holder is created, so binding reuses them without
     * searching the layout again.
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
