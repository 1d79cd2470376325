/*
 * Lists calendar items as titled rows. In editing mode, each row shows a select button and a
 * toggle image that reflects the item's is_selected flag. The mode starts as editing and is
 * changed through setEditing, but it takes effect only when rows are rebound, and triggering that
 * is left to the caller. Binding outside editing mode hides the controls and clears each bound
 * item's selection in the model, so switching back starts with those items unselected. Taps on the
 * row or the button pass the item and its current position to the listener set with
 * setOnItemClickListener.
 */
package me.mibenia.destinationservices.UserTabBar.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.Listeners.CoreEventsCalendarClickListener;
import me.mibenia.destinationservices.UserTabBar.Model.CoreEventsCalendarItem;

@SuppressWarnings("FieldCanBeLocal")
public class CoreEventsCalendarAdapter extends RecyclerView.Adapter<CoreEventsCalendarAdapter.CustomViewHolder> {

    private static final String FWL_COLORS = "colors";
    private Typeface SLEEKB;

    private List<CoreEventsCalendarItem> feedItems;
    /**
     * Kept so the toggle drawable can be loaded on each bind.
     */
    private Context mContext;
    /**
     * Defaults to true, so a new adapter shows the selection controls.
     */
    private boolean isEditing = true;
    private int primary_color;

    private CoreEventsCalendarClickListener onItemClickListener;

    public CoreEventsCalendarAdapter(Context context, List<CoreEventsCalendarItem> feedItems) {
        this.feedItems = feedItems;
        this.mContext = context;
        SLEEKB = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisb.ttf");
        createPrimaryColor(context);
    }

    private void createPrimaryColor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        // Missing channel keys default to 0, which gives opaque black. This one color both tints
        // the title and the selected toggle image.
        primary_color = Color.argb(255, prefs.getInt("primary_r", 0), prefs.getInt("primary_g", 0), prefs.getInt("primary_b", 0));
    }

    /**
     * Holds the title, button and toggle views, looked up once per inflated row.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        Button selectButton;

        RelativeLayout toggleLayout;

        ImageView toggleImage;

        CustomViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            toggleImage = view.findViewById(R.id.toggleImage);
            toggleLayout = view.findViewById(R.id.toggleLayout);
            selectButton = view.findViewById(R.id.selectButton);
        }
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.core_events_calendar_custom_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder customViewHolder, int i) {
        // Reads the item at the holder's adapter position, not at the bind argument.
        final CoreEventsCalendarItem feedItem = feedItems.get(customViewHolder.getAdapterPosition());

        customViewHolder.title.setTypeface(SLEEKB);
        customViewHolder.title.setTextColor(primary_color);
        // A null or empty title becomes an empty string.
        customViewHolder.title.setText(TextUtils.isEmpty(feedItem.getTitle()) ? "" : feedItem.getTitle());

        // A fresh drawable is fetched and mutate() is called before tinting, so the tint changes
        // only this copy and not other views sharing the resource's state. The drawable is
        // prepared even when the tinted image is not used.
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.placetoggleyes);
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, primary_color);
        }

        if (isEditing) {
            // Visibility changes only when it differs, restoring controls that a recycled row may
            // have hidden while not editing.
            if (customViewHolder.selectButton.getVisibility() == View.GONE) {
                customViewHolder.selectButton.setVisibility(View.VISIBLE);
            }
            if (customViewHolder.toggleLayout.getVisibility() == View.GONE) {
                customViewHolder.toggleLayout.setVisibility(View.VISIBLE);
            }

            // The toggle image's tag holds the resource id last applied, so the image is replaced
            // only when the state differs. A null tag marks a freshly inflated row, which always
            // gets an image. Example: with tag placetoggleno and a selected item, the tinted image
            // is set and the tag becomes placetoggleyes; binding the same item again then skips
            // the work.
            if (feedItem.getIs_selected()) {
                if (customViewHolder.toggleImage.getTag() != null) {
                    if ((int) customViewHolder.toggleImage.getTag() != R.drawable.placetoggleyes) {
                        if (drawable != null) {
                            customViewHolder.toggleImage.setImageDrawable(drawable);
                        } else {
                            // If the drawable could not be loaded, the untinted resource is used,
                            // and the tag is still set to the selected id.
                            customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleyes);
                        }
                        customViewHolder.toggleImage.setTag(R.drawable.placetoggleyes);
                    }
                } else {
                    if (drawable != null) {
                        customViewHolder.toggleImage.setImageDrawable(drawable);
                    } else {
                        customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleyes);
                    }
                    customViewHolder.toggleImage.setTag(R.drawable.placetoggleyes);
                }
            } else {
                // An unselected item shows the untinted placetoggleno image, again compared
                // through the tag.
                if (customViewHolder.toggleImage.getTag() != null) {
                    if ((int) customViewHolder.toggleImage.getTag() != R.drawable.placetoggleno) {
                        customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleno);
                        customViewHolder.toggleImage.setTag(R.drawable.placetoggleno);
                    }
                } else {
                    customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleno);
                    customViewHolder.toggleImage.setTag(R.drawable.placetoggleno);
                }
            }
        } else {
            if (customViewHolder.selectButton.getVisibility() == View.VISIBLE) {
                customViewHolder.selectButton.setVisibility(View.GONE);
            }
            if (customViewHolder.toggleLayout.getVisibility() == View.VISIBLE) {
                customViewHolder.toggleLayout.setVisibility(View.GONE);
            }
            // Outside editing, the image and tag are reset without checking the tag. The item's
            // selection is cleared in the model as it is bound.
            customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleno);
            customViewHolder.toggleImage.setTag(R.drawable.placetoggleno);
            feedItem.setIs_selected(false);
        }

        // Captures this bind's item but reads the position at tap time.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem, v, customViewHolder.getAdapterPosition());
            }
        };

        customViewHolder.selectButton.setOnClickListener(onClickListener);
        customViewHolder.itemView.setOnClickListener(onClickListener);
    }

    /**
     * Only stores the flag. Rows keep their old look until the caller triggers a rebind, for
     * example with notifyDataSetChanged.
     */
    public void setEditing(boolean _isEditing) {
        isEditing = _isEditing;
    }

    public CoreEventsCalendarClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(CoreEventsCalendarClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return (null != feedItems ? feedItems.size() : 0);
    }

    /**
     * Clears the caller's list in place without notifying observers, so the caller must notify
     * afterwards.
     */
    public void clearData() {
        feedItems.clear();
    }
}
