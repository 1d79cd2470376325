/*
 * Binds guest home feed items to inflated rows, loading each row's resort and avatar images with
 * Picasso and styling its text with one light typeface and a secondary color read from saved
 * preferences. The constructor resolves the font, the color and the "who else" label once, and
 * every row reuses them. Holders are recycled across positions, so each bind resets every view it
 * touches. A tap on a row's button is passed, together with that row's item, to the listener set
 * through setOnItemClickListener.
 */
package me.mibenia.destinationservices.GuestViews.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.mibenia.destinationservices.GuestViews.Listeners.GuestHomeItemOnItemClickListener;
import me.mibenia.destinationservices.GuestViews.Model.GuestHomeViewFeedItem;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.R;

public class GuestHomeRecyclerViewAdapter extends RecyclerView.Adapter<GuestHomeRecyclerViewAdapter.CustomViewHolder> {

    /**
     * The caller's list is kept by reference, not copied, so a caller that changes it must notify
     * this adapter afterwards.
     */
    private List<GuestHomeViewFeedItem> feedItemList;
    private Typeface SLEEKL;
    private GuestHomeItemOnItemClickListener onItemClickListener;
    private String whoElseString;
    /**
     * Opaque color built in createSecondaryColor and applied to the title and button text of every
     * row.
     */
    private int secondary_color;
    private static final String PREFS = "colors";

    class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView title, desc, subtitle;
        ImageView resortImage;
        Button whoElseButton;
        CircleImageView avatarImage;

        CustomViewHolder(View view) {
            super(view);
            avatarImage = view.findViewById(R.id.avatarImage);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
            desc = view.findViewById(R.id.desc);
            resortImage = view.findViewById(R.id.resortImage);
            whoElseButton = view.findViewById(R.id.whoElseButton);
        }
    }

    public GuestHomeRecyclerViewAdapter(Context context, List<GuestHomeViewFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        // Loaded once here and shared by all rows, instead of being read from assets on every
        // bind.
        this.SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
        createSecondaryColor(context);
        String whoElseTranslation = Localize.translate(context, "CustomCells", "JustAHintCustomCell", "whoElseButton");
        // When there is no translation (a null result), the label falls back to the bundled string
        // resource.
        this.whoElseString = (whoElseTranslation != null) ? whoElseTranslation : context.getString(R.string.guest_see_who_else_is_going_text);
    }

    /**
     * Each missing component defaults to 0, so with nothing saved the color is opaque black. With
     * r=200, g=30 and b=60 saved, the result is 0xFFC81E3C.
     */
    private void createSecondaryColor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int secondary_red = prefs.getInt("secondary_r", 0);
        int secondary_green = prefs.getInt("secondary_g", 0);
        int secondary_blue = prefs.getInt("secondary_b", 0);
        secondary_color = Color.argb(255, secondary_red, secondary_green, secondary_blue);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.guest_home_view_custom_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        final GuestHomeViewFeedItem feedItem = feedItemList.get(i);

        // TextUtils.isEmpty is true for both null and "". In that case the pending request is
        // cancelled before the image is cleared; otherwise a load started for this holder's
        // previous item could still finish and show the wrong picture.
        if (!TextUtils.isEmpty(feedItem.getResortImageString())) {
            // centerInside scales the image to fit within 360x240 while keeping its aspect ratio.
            Picasso.get().load(feedItem.getResortImageString()).resize(360, 240).centerInside().into(customViewHolder.resortImage);
        } else {
            Picasso.get().cancelRequest(customViewHolder.resortImage);
            customViewHolder.resortImage.setImageDrawable(null);
        }

        customViewHolder.title.setTypeface(SLEEKL);
        customViewHolder.title.setTextSize(16f);
        customViewHolder.title.setTextColor(secondary_color);

        customViewHolder.subtitle.setTypeface(SLEEKL);
        customViewHolder.subtitle.setTextSize(12f);

        customViewHolder.desc.setTypeface(SLEEKL);
        customViewHolder.desc.setTextSize(14f);

        customViewHolder.whoElseButton.setTypeface(SLEEKL);
        customViewHolder.whoElseButton.setTextSize(16f);
        customViewHolder.whoElseButton.setTextColor(secondary_color);
        customViewHolder.whoElseButton.setText(whoElseString);

        // As with the resort image, any earlier load into this recycled view is cancelled before
        // the placeholder icon is set.
        if (!TextUtils.isEmpty(feedItem.getAvatarImageString())) {
            Picasso.get().load(feedItem.getAvatarImageString()).resize(80, 80).into(customViewHolder.avatarImage);
        } else {
            Picasso.get().cancelRequest(customViewHolder.avatarImage);
            customViewHolder.avatarImage.setImageResource(R.drawable.upload_waiting_icon);
        }

        customViewHolder.title.setText(feedItem.getTitleString());
        customViewHolder.subtitle.setText(feedItem.getSubtitleString());
        customViewHolder.desc.setText(feedItem.getDescString());

        // Only holiday items offer the "who else" button; recycled holders must be reset
        if (!feedItem.getShowButtonString().equals("holiday")) {
            customViewHolder.whoElseButton.setVisibility(View.GONE);
        } else {
            customViewHolder.whoElseButton.setVisibility(View.VISIBLE);
        }

        // Created on every bind so that it captures the item now at this position. A listener left
        // from an earlier bind of the same holder would report the old item.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(feedItem);
            }
        };

        customViewHolder.whoElseButton.setOnClickListener(onClickListener);
    }

    public GuestHomeItemOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(GuestHomeItemOnItemClickListener itemClickListener) {
        onItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows rather than failing.
        return (null != feedItemList ? feedItemList.size() : 0);
    }
}
