/*
 * Binds a list of place items to rows inflated from user_core_places_custom_row, styling them with
 * two asset fonts and a secondary colour read once from the "colors" preferences in the
 * constructor. onBindViewHolder fills the texts, an online/offline bulb, a Picasso image, a rating
 * bar sized against the stars view, and a video icon. It then routes row and select-button clicks
 * to the CorePlacesClickListener. The editing flag from setEditing decides whether the selection
 * toggle shows and whether each bound item's selected flag is kept or cleared.
 */
package me.mibenia.destinationservices.DetailPages.Adapter;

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
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.mibenia.destinationservices.DetailPages.Listeners.CorePlacesClickListener;
import me.mibenia.destinationservices.DetailPages.Model.CorePlacesFeedItem;
import me.mibenia.destinationservices.R;

public class CorePlacesAdapter extends RecyclerView.Adapter<CorePlacesAdapter.CustomViewHolder> {
    /**
     * Name of the preferences file holding the colour components; the alert views read the same
     * file and keys.
     */
    private static final String FWL_COLORS = "colors";

    /**
     * Stored by reference, so clearData empties the caller's list; a null list is counted as empty
     * by getItemCount.
     */
    private List<CorePlacesFeedItem> feedItems;
    private Context mContext;
    /**
     * Both fonts are loaded once per adapter so binding a row does not re-read the asset files.
     */
    private Typeface SLEEKL;
    private Typeface SLEEKB;
    /**
     * Read only while binding, so a change is seen only by rows bound afterwards.
     */
    private boolean isEditing = false;

    /**
     * Must be set before any row is clicked, since the click handler calls it directly.
     */
    private CorePlacesClickListener onItemClickListener;

    /**
     * Fully opaque colour used for the title text, the rating bar and the tinted toggle image.
     */
    private int secondary_color;

    public CorePlacesAdapter(Context context, List<CorePlacesFeedItem> feedItems){
        this.feedItems = feedItems;
        this.mContext = context;
        this.SLEEKL = Typeface.createFromAsset(context.getAssets(),"fonts/weblysleekuisl.ttf");
        this.SLEEKB = Typeface.createFromAsset(context.getAssets(),"fonts/weblysleekuisb.ttf");
        createSecondaryColor(context);
    }

    /**
     * Missing components default to 0, so an empty preferences file gives opaque black; alpha is
     * fixed at 255.
     */
    private void createSecondaryColor(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        secondary_color = Color.argb(255,
                prefs.getInt("secondary_r",0),
                prefs.getInt("secondary_g",0),
                prefs.getInt("secondary_b",0));

    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_core_places_custom_row,parent,false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder customViewHolder, int position) {

        // Uses the holder's adapter position rather than the position argument to pick the item.
        final CorePlacesFeedItem feedItem = feedItems.get(customViewHolder.getAdapterPosition());
        customViewHolder.place_title.setTypeface(SLEEKB);
        customViewHolder.place_title.setTextSize(17);
        customViewHolder.place_title.setTextColor(secondary_color);

        customViewHolder.place_type.setTypeface(SLEEKL);
        customViewHolder.place_type.setTextSize(13);

        customViewHolder.place_desc.setTypeface(SLEEKL);
        customViewHolder.place_desc.setTextSize(14);
        customViewHolder.place_title.setText(feedItem.getPlace_title());
        customViewHolder.place_type.setText(feedItem.getPlace_type());
        customViewHolder.place_desc.setText(feedItem.getPlace_desc());
        // LOAD PLACE STATUS
        if ((feedItem.getPlace_availability() != null) && (feedItem.getPlace_availability().equals("online"))) {
            // Only the exact, case-sensitive value "online" reaches this branch.
            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_green_bulb, null);
            customViewHolder.status_image.setBackground(drawable);
        }else{
            // Reached for null availability and for any value other than "online".
            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_red_bulb, null);
            customViewHolder.status_image.setBackground(drawable);
        }
        if(!TextUtils.isEmpty(feedItem.getPlace_image())){
            // fit() scales the image to the ImageView's laid-out size.
            Picasso.get().load(feedItem.getPlace_image()).fit().into(customViewHolder.place_image);
        }else{
            // A recycled view may still have a pending load from an earlier item, so it is
            // cancelled before the image is cleared.
            Picasso.get().cancelRequest(customViewHolder.place_image);
            customViewHolder.place_image.setImageDrawable(null);
        }

        // Set on every bind so a recycled row never keeps another item's bar colour.
        customViewHolder.rating_bar.setBackgroundColor(secondary_color);

        // A recycled row may still hold an earlier item's bar width, so a missing rating sets it
        // to zero explicitly.
        if(feedItem.getPlace_rating() == null){
            ViewGroup.LayoutParams params = customViewHolder.rating_bar.getLayoutParams();
            params.width = 0;
            customViewHolder.rating_bar.setLayoutParams(params);
        }else {
            // The stars view's width is read inside a posted runnable, on a later UI-thread
            // message, so that it reflects the laid-out view.
            customViewHolder.stars.post(new Runnable() {
                @Override
                public void run() {
                    // An unparsable rating string leaves this at 0, which yields a zero-width bar.
                    double rating = 0;
                    try {
                        rating = Double.parseDouble(feedItem.getPlace_rating());
                    } catch (NumberFormatException ignored) {
                    }

                    // Percent of the stars width: the integer part times 20, plus 10. For example
                    // "3.7" gives (int) 3.7 = 3, so 10 + 60 = 70; a rating of 0 or below stays 0.
                    int rating_scaled = 0;
                    if (rating > 0) {
                        rating_scaled = 10 + ((int) rating * 20);
                    }
                    int starView_width = customViewHolder.stars.getWidth();
                    // Integer arithmetic: a 200-pixel stars view at 70 percent gives 200 * 70 /
                    // 100 = 140 pixels.
                    int new_width = (starView_width * rating_scaled / 100);

                    ViewGroup.LayoutParams params = customViewHolder.rating_bar.getLayoutParams();
                    params.width = new_width;
                    customViewHolder.rating_bar.setLayoutParams(params);

                }
            });
        }
        // The drawable is wrapped and mutated so the tint applies to this copy only, not to the
        // drawable state shared by the resource; if it cannot be loaded, the untinted resource is
        // used below.
        Drawable s_img = ContextCompat.getDrawable(mContext, R.drawable.placetoggleyes);
        if(s_img != null){
            s_img = DrawableCompat.wrap(s_img);
            s_img = s_img.mutate();
            DrawableCompat.setTint(s_img, secondary_color);
        }
        // In editing mode the select button and toggle area are shown, and the toggle mirrors the
        // item's selected flag.
        if(isEditing){
            if (customViewHolder.selectButton.getVisibility() == View.GONE) {
                customViewHolder.selectButton.setVisibility(View.VISIBLE);
            }
            if (customViewHolder.toggleLayout.getVisibility() == View.GONE) {
                customViewHolder.toggleLayout.setVisibility(View.VISIBLE);
            }
            if(feedItem.getIs_selected()) {
                // The tag records which toggle drawable the view shows, so the image is replaced
                // only when it differs; an untagged view is always set.
                if(customViewHolder.toggleImage.getTag() != null){
                    if(((int)customViewHolder.toggleImage.getTag()) != R.drawable.placetoggleyes) {
                        if(s_img != null){
                            customViewHolder.toggleImage.setImageDrawable(s_img);
                        }else{
                            customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleyes);
                        }
                        customViewHolder.toggleImage.setTag(R.drawable.placetoggleyes);
                    }
                }else{
                    if(s_img != null){
                        customViewHolder.toggleImage.setImageDrawable(s_img);
                    }else{
                        customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleyes);
                    }
                    customViewHolder.toggleImage.setTag(R.drawable.placetoggleyes);
                }
            }else{
                if(customViewHolder.toggleImage.getTag() != null){
                    if(((int)customViewHolder.toggleImage.getTag()) != R.drawable.placetoggleno) {
                        customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleno);
                        customViewHolder.toggleImage.setTag(R.drawable.placetoggleno);
                    }
                }else{
                    customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleno);
                    customViewHolder.toggleImage.setTag(R.drawable.placetoggleno);
                }
            }
        }else{
            // Outside editing the toggle is reset to the "no" image and the item's selection
            // cleared, so leaving edit mode drops selections as rows rebind.
            if (customViewHolder.selectButton.getVisibility() == View.VISIBLE) {
                customViewHolder.selectButton.setVisibility(View.GONE);
            }
            if (customViewHolder.toggleLayout.getVisibility() == View.VISIBLE) {
                customViewHolder.toggleLayout.setVisibility(View.GONE);
            }
            customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleno);
            customViewHolder.toggleImage.setTag(R.drawable.placetoggleno);
            feedItem.setIs_selected(false);
        }
        // Both branches set visibility so a recycled row does not keep the previous item's icon
        // state.
        if(feedItem.getPlace_has_video()){
            customViewHolder.video_icon.setVisibility(View.VISIBLE);
        }else{
            customViewHolder.video_icon.setVisibility(View.GONE);
        }

        // One handler for both the row and its select button; the position is read at click time
        // so it follows moves made after binding.
        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem,v, customViewHolder.getAdapterPosition());
            }
        };

        customViewHolder.selectButton.setOnClickListener(click);
        customViewHolder.itemView.setOnClickListener(click);
    }

    /**
     * Sends no change notification, so only rows bound afterwards show the new mode.
     */
    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    public CorePlacesClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener( CorePlacesClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != feedItems ? feedItems.size() : 0);
    }

    /**
     * Empties the list shared with the caller in place; no change notification is sent from here.
     */
    public void clearData() {
        feedItems.clear();
    }

    /**
     * Looks up each child view once when the row is created, so binding reuses the references.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView place_title;
        TextView place_type;
        TextView place_desc;
        ImageView place_image;
        ImageView status_image;
        ImageView stars;
        /**
         * A plain view whose width is set during binding to draw the rating as a bar over the
         * stars.
         */
        View rating_bar;
        ImageView toggleImage;
        RelativeLayout toggleLayout;
        Button selectButton;
        ImageView video_icon;

        CustomViewHolder(View view){
            super(view);
            this.place_title = view.findViewById(R.id.place_title);
            this.place_type = view.findViewById(R.id.place_type);
            this.place_desc = view.findViewById(R.id.place_desc);
            this.place_image = view.findViewById(R.id.place_image);
            this.status_image = view.findViewById(R.id.status_image);
            this.rating_bar = view.findViewById(R.id.rating_bar);
            this.stars = view.findViewById(R.id.stars);
            this.toggleImage = view.findViewById(R.id.toggleImage);
            this.toggleLayout = view.findViewById(R.id.toggleLayout);
            this.selectButton = view.findViewById(R.id.selectButton);
            this.video_icon = view.findViewById(R.id.video_icon);
        }
    }
}
