/*
 * Shows event categories as titled rows, inflated from the calendar row layout and bound the same
 * way as the calendar list. While editing is on, each row has a select button and a toggle image
 * driven by the item's is_selected flag. Turning editing off with setEditing hides those controls
 * and resets each item's selection as it is rebound, but no rebind happens until the caller
 * requests one. Row and button taps share a listener that reports the item and its position at tap
 * time.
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
import me.mibenia.destinationservices.UserTabBar.Listeners.CoreEventsCategoryClickListener;
import me.mibenia.destinationservices.UserTabBar.Model.CoreEventsCategoryItem;

@SuppressWarnings("FieldCanBeLocal")
public class CoreEventsCategoryAdapter extends RecyclerView.Adapter<CoreEventsCategoryAdapter.CustomViewHolder> {

    private static final String FWL_COLORS = "colors";
    private Typeface SLEEKB;

    private List<CoreEventsCategoryItem> feedItems;
    /**
     * Used to load the toggle drawable during each bind.
     */
    private Context mContext;
    /**
     * Starts in editing mode, so selection controls appear until setEditing(false) is followed by
     * a rebind.
     */
    private boolean isEditing = true;
    private int primary_color;

    private CoreEventsCategoryClickListener onItemClickListener;

    public CoreEventsCategoryAdapter(Context context, List<CoreEventsCategoryItem> feedItems) {
        this.feedItems = feedItems;
        this.mContext = context;
        SLEEKB = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisb.ttf");
        createPrimaryColor(context);
    }

    private void createPrimaryColor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        // Channels missing from the "colors" file read as 0, giving opaque black. The result
        // colors the title and tints the selected toggle.
        primary_color = Color.argb(255, prefs.getInt("primary_r", 0), prefs.getInt("primary_g", 0), prefs.getInt("primary_b", 0));
    }

    /**
     * Keeps the four row views found when the row is inflated.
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
        // Reuses the calendar row layout, so the ids looked up in the holder must exist in that
        // layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.core_events_calendar_custom_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder customViewHolder, int i) {
        // The item is taken from the holder's adapter position rather than from the bind argument.
        final CoreEventsCategoryItem feedItem = feedItems.get(customViewHolder.getAdapterPosition());

        customViewHolder.title.setTypeface(SLEEKB);
        customViewHolder.title.setTextColor(primary_color);
        // An empty string replaces a null or empty title.
        customViewHolder.title.setText(TextUtils.isEmpty(feedItem.getTitle()) ? "" : feedItem.getTitle());

        // mutate() gives this drawable its own state, so tinting it leaves other users of the same
        // resource untinted. It is prepared on every bind, whether or not it ends up displayed.
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.placetoggleyes);
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, primary_color);
        }

        if (isEditing) {
            // Each control is shown only if currently hidden, undoing the hiding a recycled row
            // got while not editing.
            if (customViewHolder.selectButton.getVisibility() == View.GONE) {
                customViewHolder.selectButton.setVisibility(View.VISIBLE);
            }
            if (customViewHolder.toggleLayout.getVisibility() == View.GONE) {
                customViewHolder.toggleLayout.setVisibility(View.VISIBLE);
            }

            // The tag remembers which toggle resource was last put on this image, so an unchanged
            // state costs nothing. A missing tag means a new row, which always gets an image. For
            // example, rebinding a selected item whose tag is already placetoggleyes changes
            // nothing.
            if (feedItem.getIs_selected()) {
                if (customViewHolder.toggleImage.getTag() != null) {
                    if ((int) customViewHolder.toggleImage.getTag() != R.drawable.placetoggleyes) {
                        if (drawable != null) {
                            customViewHolder.toggleImage.setImageDrawable(drawable);
                        } else {
                            // Falls back to the untinted selected resource when the drawable could
                            // not be obtained; the tag is still updated.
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
                // Unselected items get the untinted placetoggleno image, set only when the tag
                // shows otherwise.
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
            // With editing off, the image is reset unconditionally and the item's selection in the
            // model is cleared.
            customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleno);
            customViewHolder.toggleImage.setTag(R.drawable.placetoggleno);
            feedItem.setIs_selected(false);
        }

        // The item is fixed when the listener is built, while the position is looked up when the
        // tap happens.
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
     * Changes only the flag; the rows update at the next bind the caller triggers.
     */
    public void setEditing(boolean _isEditing) {
        isEditing = _isEditing;
    }

    public CoreEventsCategoryClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(CoreEventsCategoryClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Zero items when the list is null.
        return (null != feedItems ? feedItems.size() : 0);
    }

    /**
     * Clears the caller's list without notifying; a notify call must follow.
     */
    public void clearData() {
        feedItems.clear();
    }
}
