/*
 * Shows event feed items in a RecyclerView, one inflated row per item, styled with two typefaces
 * loaded from assets and two opaque colors read once from the "colors" preferences when the
 * adapter is built. Each bind copies an item's text fields, thumbnail and video flag into a
 * recycled row. Taps on the row or its button go to the listener given to setOnItemClickListener,
 * which must be set before the first tap. The list passed in is kept by reference, so clearData
 * empties the caller's list too.
 */
package me.mibenia.destinationservices.UserTabBar.Adapter;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.Listeners.CoreEventsClickListener;
import me.mibenia.destinationservices.UserTabBar.Model.CoreEventsFeedItem;

@SuppressWarnings("FieldCanBeLocal")
public class CoreEventsAdapter extends RecyclerView.Adapter<CoreEventsAdapter.CustomViewHolder> {

    /**
     * Name of the SharedPreferences file that both color methods read.
     */
    private static final String FWL_COLORS = "colors";
    private Typeface SLEEKL;
    private Typeface SLEEKB;

    private List<CoreEventsFeedItem> feedItems;
    private int primary_color;
    private int secondary_color;

    private CoreEventsClickListener onItemClickListener;

    /**
     * Fonts and colors are read only here, so a later change to the stored colors appears only in
     * a newly built adapter.
     */
    public CoreEventsAdapter(Context context, List<CoreEventsFeedItem> feedItems) {
        this.feedItems = feedItems;
        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisb.ttf");
        createSecondaryColor(context);
        createPrimaryColor(context);
    }

    private void createSecondaryColor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        // Each channel defaults to 0 when its key is missing, so an empty preference file gives
        // opaque black (alpha 255, r=g=b=0). Stored values of 0, 120 and 255 give an opaque color
        // with exactly those channels.
        secondary_color = Color.argb(255, prefs.getInt("secondary_r", 0), prefs.getInt("secondary_g", 0), prefs.getInt("secondary_b", 0));
    }

    private void createPrimaryColor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        primary_color = Color.argb(255, prefs.getInt("primary_r", 0), prefs.getInt("primary_g", 0), prefs.getInt("primary_b", 0));
    }

    /**
     * Caches a row's child views, looked up once when the row is inflated, so binding does no view
     * searches.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView event_image;

        ImageView video_icon;

        TextView event_when;

        TextView event_title;

        TextView event_location;

        TextView event_category;

        Button selectButton;

        CustomViewHolder(View view) {
            super(view);
            this.event_image = view.findViewById(R.id.event_image);
            this.video_icon = view.findViewById(R.id.video_icon);
            this.event_when = view.findViewById(R.id.event_when);
            this.event_title = view.findViewById(R.id.event_title);
            this.event_location = view.findViewById(R.id.event_location);
            this.event_category = view.findViewById(R.id.event_category);
            this.selectButton = view.findViewById(R.id.selectButton);
        }
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.core_events_custom_row, parent, false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder customViewHolder, int i) {

        // Reads the item at the `i` argument passed to this bind.
        final CoreEventsFeedItem feedItem = feedItems.get(i);

        // Typeface and color are applied on every bind rather than only at creation, since a
        // holder can be reused for any position.
        customViewHolder.event_when.setTypeface(SLEEKB);
        customViewHolder.event_when.setTextColor(secondary_color);
        // A null or empty value is shown as a single space.
        customViewHolder.event_when.setText(TextUtils.isEmpty(feedItem.getWhen_desc()) ? " " : feedItem.getWhen_desc());

        customViewHolder.event_title.setTypeface(SLEEKB);
        customViewHolder.event_title.setTextColor(primary_color);
        customViewHolder.event_title.setText(TextUtils.isEmpty(feedItem.getName()) ? " " : feedItem.getName());

        customViewHolder.event_location.setTypeface(SLEEKL);
        customViewHolder.event_location.setText(TextUtils.isEmpty(feedItem.getRoute()) ? " " : feedItem.getRoute());

        customViewHolder.event_category.setTypeface(SLEEKL);
        customViewHolder.event_category.setText(TextUtils.isEmpty(feedItem.getCategory()) ? " " : feedItem.getCategory());

        // With no thumbnail, any pending Picasso load for this recycled view is cancelled first.
        // Without that, an image requested for an earlier item could arrive after the view has
        // been cleared.
        if (!TextUtils.isEmpty(feedItem.getThumb())) {
            Picasso.get().load(feedItem.getThumb()).fit().into(customViewHolder.event_image);
        } else {
            Picasso.get().cancelRequest(customViewHolder.event_image);
            customViewHolder.event_image.setImageDrawable(null);
        }

        // Both branches set visibility because a recycled row may still show the icon from its
        // previous item.
        if (feedItem.getHas_video()) {
            customViewHolder.video_icon.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.video_icon.setVisibility(View.GONE);
        }

        // A new listener is built on each bind so it captures this item. The position is read at
        // tap time, so it reflects moves made since binding.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem, v, customViewHolder.getAdapterPosition());
            }
        };

        // The button and the whole row share one listener, so either reports the same item and
        // position.
        customViewHolder.selectButton.setOnClickListener(onClickListener);
        customViewHolder.itemView.setOnClickListener(onClickListener);
    }

    public CoreEventsClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(CoreEventsClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items instead of throwing.
        return (null != feedItems ? feedItems.size() : 0);
    }

    /**
     * Empties the shared list without notifying the RecyclerView. The caller must call a notify
     * method afterwards, or rows would be bound against a list that no longer holds them.
     */
    public void clearData() {
        feedItems.clear();
    }
}
