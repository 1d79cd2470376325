/*
 * Shows a list of resort users in a RecyclerView, one inflated row per item, each with a circular
 * avatar, a name and a separator line. The adapter renders the list it received at construction
 * and loads avatars through Picasso. Taps on a whole row go to the listener set with
 * setOnItemClickListener, which receives the bound item and the tapped view. That listener must be
 * set before any row can be tapped, because the click handler calls it directly.
 */
package me.mibenia.destinationservices.ChatViews.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.mibenia.destinationservices.ChatViews.Listeners.ResortUsersOnItemClickListener;
import me.mibenia.destinationservices.ChatViews.Model.ResortUsersFeedItem;
import me.mibenia.destinationservices.R;

public class ResortUsersAdapter extends RecyclerView.Adapter<ResortUsersAdapter.CustomViewHolder> {

    private List<ResortUsersFeedItem> feedItemList;
    /**
     * Loaded once from the app assets in the constructor and reused for every bound row, so no
     * font file is read during scrolling.
     */
    private Typeface SLEEKL;
    private ResortUsersOnItemClickListener onItemClickListener;

    /**
     * The list is kept by reference, so the caller must call the adapter's notify methods after
     * changing it.
     */
    public ResortUsersAdapter(Context mContext, List<ResortUsersFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        SLEEKL = Typeface.createFromAsset(mContext.getAssets(), "fonts/weblysleekuisl.ttf");
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.resort_users_custom_row, parent, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        // The item is looked up by the holder's current adapter position, not by the position
        // parameter.
        final ResortUsersFeedItem feedItem = feedItemList.get(customViewHolder.getAdapterPosition());

        // Only the last row hides its separator; with three items, only position 2 does. Both
        // branches are needed because recycled holders keep the visibility set by their previous
        // bind.
        if(customViewHolder.getAdapterPosition() == feedItemList.size()-1) {
            customViewHolder.separator.setVisibility(View.GONE);
        } else {
            customViewHolder.separator.setVisibility(View.VISIBLE);
        }

        customViewHolder.user_name.setTypeface(SLEEKL);
        customViewHolder.user_name.setTextSize(12);

        // A row with a photo shows it at full opacity with a grey border. A row without one shows
        // the waiting icon at 40% opacity with a fully transparent border.
        if(!TextUtils.isEmpty(feedItem.getUser_photo())) {
            Picasso.get()
                    .load(feedItem.getUser_photo())
                    .fit()
                    .into(customViewHolder.avatar);
            customViewHolder.avatar.setAlpha((float)1);
            customViewHolder.avatar.setBorderColor(Color.parseColor("#aaaaaa"));
        } else {
            Picasso.get()
                    .load(R.drawable.upload_waiting_icon)
                    .fit()
                    .into(customViewHolder.avatar);
            customViewHolder.avatar.setAlpha((float)0.4);
            customViewHolder.avatar.setBorderColor(0x00000000);
        }

        // Setting an empty string clears the name a recycled row showed for its previous item.
        if(!TextUtils.isEmpty(feedItem.getUser_name())) {
            customViewHolder.user_name.setText(feedItem.getUser_name());
        } else {
            customViewHolder.user_name.setText("");
        }

        // A new listener is made on each bind and captures this bind's feedItem, so a click always
        // reports the item the row currently shows.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem, v);
            }
        };

        customViewHolder.itemView.setOnClickListener(onClickListener);
    }

    public ResortUsersOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(ResortUsersOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected CircleImageView avatar;
        protected TextView user_name;
        protected View separator;

        CustomViewHolder(View view) {
            super(view);
            this.avatar = (CircleImageView) view.findViewById(R.id.avatar);
            this.user_name = (TextView) view.findViewById(R.id.user_name);
            this.separator = (View) view.findViewById(R.id.separator);
        }
    }
}
