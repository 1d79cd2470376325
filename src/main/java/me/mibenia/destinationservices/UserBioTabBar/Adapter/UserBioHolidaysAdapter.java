/*
 * Feeds a RecyclerView of holiday cards, each with a title, subtitle, description, resort image
 * and time-left badge. The constructor reads a secondary color once from the "colors" shared
 * preferences. Every bind then uses that color as the badge background and as the subtitle text
 * color. onCreateViewHolder inflates a card and caches its views in CustomViewHolder.
 * onBindViewHolder sets fonts, text and image, and routes taps to the listener set through
 * setOnItemClickListener, passing the item and the tapped view.
 */
package me.mibenia.destinationservices.UserBioTabBar.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.Listeners.UserBioHolidaysOnItemClickListener;
import me.mibenia.destinationservices.UserBioTabBar.Model.UserBioHolidaysFeedItem;

@SuppressWarnings("FieldCanBeLocal")
public class UserBioHolidaysAdapter extends RecyclerView.Adapter<UserBioHolidaysAdapter.CustomViewHolder> {
    /**
     * Name of the shared-preferences file that holds the secondary color channels.
     */
    private static final String FWL_COLORS = "colors";

    private List<UserBioHolidaysFeedItem> feedItemList;
    private Typeface SLEEKL, SLEEKB;

    private UserBioHolidaysOnItemClickListener onItemClickListener;

    /**
     * Packed ARGB color, fixed for the adapter's life, so a color saved to preferences later shows
     * only in a newly built adapter.
     */
    private int secondary_color;

    public UserBioHolidaysAdapter(Context context, List<UserBioHolidaysFeedItem> feedItemList) {
        this.feedItemList = feedItemList;

        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisb.ttf");

        // Runs in the constructor so that secondary_color is ready before the first
        // onBindViewHolder call.
        createSecondaryColor(context);
    }

    private void createSecondaryColor(Context context) {
        final SharedPreferences sh_Pref = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);

        // Alpha is always 255 and each missing channel defaults to 0, so with no saved color the
        // result is opaque black; r=200, g=30, b=30 gives 0xFFC81E1E.
        secondary_color = Color.argb(255, sh_Pref.getInt("secondary_r", 0), sh_Pref.getInt("secondary_g", 0), sh_Pref.getInt("secondary_b", 0));
    }

    @NonNull
    @Override
    public UserBioHolidaysAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_bio_holidays_custom_row, viewGroup, false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserBioHolidaysAdapter.CustomViewHolder customViewHolder, final int i) {
        final UserBioHolidaysFeedItem feedItem = feedItemList.get(i);

        // Fonts and sizes (in sp) are set again on every bind, so recycled cards always match.
        customViewHolder.title.setTypeface(SLEEKL);
        customViewHolder.title.setTextSize(16);
        customViewHolder.subtitle.setTypeface(SLEEKB);
        customViewHolder.subtitle.setTextSize(11);
        customViewHolder.desc.setTypeface(SLEEKL);
        customViewHolder.desc.setTextSize(12);
        customViewHolder.timeLeftText.setTypeface(SLEEKB);
        customViewHolder.timeLeftText.setTextSize(10);

        //Setting text view title
        customViewHolder.title.setText(feedItem.getTitleString());
        customViewHolder.subtitle.setText(feedItem.getSubtitleString());
        customViewHolder.desc.setText(feedItem.getDescString());

        // TextUtils.isEmpty treats null and "" alike, so either value sends the card down the
        // clearing branch.
        if (!TextUtils.isEmpty(feedItem.getResortImageString())) {
            Picasso.get()
                    .load(feedItem.getResortImageString())
                    .fit()
                    .into(customViewHolder.resortImage);
        } else {
            // Cancelling first stops a request started for this view by an earlier item from
            // landing after the view is recycled. Clearing the drawable then keeps the old picture
            // from staying visible.
            Picasso.get().cancelRequest(customViewHolder.resortImage);
            customViewHolder.resortImage.setImageDrawable(null);
        }

        customViewHolder.timeLeftText.setBackgroundColor(secondary_color);
        customViewHolder.timeLeftText.setText(feedItem.getTimeLeftString());

        // A new listener per bind captures this card's item. It calls the adapter's listener
        // directly, so one must be set before a card is tapped.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem, v);
            }
        };

        customViewHolder.subtitle.setTextColor(secondary_color);

        // The same listener goes on all five views, so a tap on any part of the card reports the
        // same item.
        customViewHolder.resortImage.setOnClickListener(clickListener);
        customViewHolder.title.setOnClickListener(clickListener);
        customViewHolder.subtitle.setOnClickListener(clickListener);
        customViewHolder.desc.setOnClickListener(clickListener);
        customViewHolder.timeLeftText.setOnClickListener(clickListener);
    }

    public UserBioHolidaysOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(UserBioHolidaysOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;
        TextView desc;
        ImageView resortImage;
        TextView timeLeftText;
        RelativeLayout foreground;

        CustomViewHolder(View view) {
            super(view);

            this.title = view.findViewById(R.id.title);
            this.subtitle = view.findViewById(R.id.subtitle);
            this.desc = view.findViewById(R.id.desc);
            this.resortImage = view.findViewById(R.id.resortImage);
            this.timeLeftText = view.findViewById(R.id.timeLeftText);
            this.foreground = view.findViewById(R.id.foreground);
        }
    }
}
