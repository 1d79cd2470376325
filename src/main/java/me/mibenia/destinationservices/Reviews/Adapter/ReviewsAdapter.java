/*
 * Binds review items to rows that show the reviewer's avatar, name, unescaped review text and a
 * coloured bar whose width reflects the rating. The constructor loads two asset fonts and reads
 * one opaque colour from stored preferences, and every bind reuses them. onBindViewHolder sets
 * each view on both branches, so a recycled row keeps nothing from the item it showed before. It
 * also defers sizing the bar until the stars image can be measured. Row taps go to the listener
 * set with setOnItemClickListener.
 */
package me.mibenia.destinationservices.Reviews.Adapter;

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

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Reviews.Listeners.ReviewsOnItemClickListener;
import me.mibenia.destinationservices.Reviews.Model.ReviewsFeedItem;

import org.apache.commons.lang3.StringEscapeUtils;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.CustomViewHolder> {
    private List<ReviewsFeedItem> feedItemList;
    private ReviewsOnItemClickListener onItemClickListener;
    private Typeface SLEEKL;
    private Typeface SLEEKB;
    /**
     * Opaque colour built once from stored components and applied to every row's rating bar.
     */
    private int secondary_color;
    private static final String FWL_COLORS = "colors";

    public ReviewsAdapter(Context context, List<ReviewsFeedItem> feedItemList) {
        this.feedItemList = feedItemList;

        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisb.ttf");

        createSecondaryColor(context);
    }

    /**
     * Reads red, green and blue from the "colors" preferences, each defaulting to 0, and forces
     * alpha to 0xff, so with nothing stored the bar is opaque black.
     */
    private void createSecondaryColor(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        int secondary_r = preferences.getInt("secondary_r", 0);
        int secondary_g = preferences.getInt("secondary_g", 0);
        int secondary_b = preferences.getInt("secondary_b", 0);
        secondary_color = Color.argb(0xff, secondary_r, secondary_g, secondary_b);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reviews_custom_row, parent, false);
        return new CustomViewHolder(view);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView user_name;
        RelativeLayout reviewStars;
        View rating_bar;
        ImageView stars;
        TextView review_text;
        View separator;

        CustomViewHolder(View view) {
            super(view);

            avatar = (CircleImageView) view.findViewById(R.id.avatar);
            user_name = (TextView) view.findViewById(R.id.user_name);
            reviewStars = (RelativeLayout) view.findViewById(R.id.reviewStars);
            rating_bar = (View) view.findViewById(R.id.rating_bar);
            stars = (ImageView) view.findViewById(R.id.stars);
            review_text = (TextView) view.findViewById(R.id.review_text);
            separator = (View) view.findViewById(R.id.separator);
        }
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        // The item is looked up by the index i that is passed in.
        final ReviewsFeedItem feedItem = feedItemList.get(i);

        // Only the last row hides its separator; the else branch restores it because a recycled
        // holder may have been the last row earlier.
        if (i == feedItemList.size()-1){
            customViewHolder.separator.setVisibility(View.GONE);
        } else {
            customViewHolder.separator.setVisibility(View.VISIBLE);
        }

        customViewHolder.user_name.setTypeface(SLEEKB);
        customViewHolder.user_name.setTextSize(14);
        customViewHolder.review_text.setTypeface(SLEEKL);
        customViewHolder.review_text.setTextSize(12);

        // When the photo URL is null or empty, the avatar is cleared.
        if (!TextUtils.isEmpty(feedItem.getUser_photo())){
            Picasso.get().load(feedItem.getUser_photo())
                    .fit()
                    .into(customViewHolder.avatar);
        } else {
            // Cancelling stops a load started for an earlier item on this recycled view from
            // filling the avatar after it has been cleared.
            Picasso.get().cancelRequest(customViewHolder.avatar);
            customViewHolder.avatar.setImageDrawable(null);
        }

        if (!TextUtils.isEmpty(feedItem.getUser_name()))
            customViewHolder.user_name.setText(feedItem.getUser_name());
        else
            customViewHolder.user_name.setText("");

        if (!TextUtils.isEmpty(feedItem.getRating_text())){
            // unescapeJava turns escape sequences stored in the text into real characters, so a
            // backslash followed by n shows as a line break.
            String desc = StringEscapeUtils.unescapeJava(feedItem.getRating_text());
            customViewHolder.review_text.setText(desc);
        } else {
            customViewHolder.review_text.setText("");
        }

        customViewHolder.rating_bar.setBackgroundColor(secondary_color);

        // Sizing is posted to the view's message queue so the stars image width is read after the
        // pending layout pass; during binding a freshly inflated view can still report a width of
        // 0.
        customViewHolder.stars.post(new Runnable() {
            @Override
            public void run() {
                double stars = 0;
                // A null or unparsable rating leaves stars at 0, so percent stays 0 and the bar
                // gets zero width.
                try{
                    if (feedItem.getRating_value() != null)
                        stars = Double.parseDouble(feedItem.getRating_value());
                }catch (NumberFormatException nfe){}
                // Rating bar width as a percentage of the stars image width
                int percent = 0;
                // The fractional part is dropped before scaling: a rating of 3.7 becomes 3, giving
                // 10 + 60 = 70 percent, so a 200 px stars image gets a 140 px bar.
                if (stars > 0)
                    percent = 10+(((int)stars)*20);

                int width = customViewHolder.stars.getWidth();
                ViewGroup.LayoutParams params = customViewHolder.rating_bar.getLayoutParams();
                // Multiplying before dividing keeps integer precision: 200 * 70 / 100 = 140.
                params.width = (width*percent)/100;
                customViewHolder.rating_bar.setLayoutParams(params);
            }
        });

        View.OnClickListener onButtonClickListener = new View.OnClickListener() {

            public void onClick(View v) {
                // The position is read when the tap happens rather than taken from i, so it
                // follows inserts or removals made after binding.
                onItemClickListener.onItemClick(feedItem, v, customViewHolder.getAdapterPosition());
            }
        };

        customViewHolder.itemView.setOnClickListener(onButtonClickListener);

    }

    public ReviewsOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(ReviewsOnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (null != feedItemList ? feedItemList.size() : 0);
    }
}
