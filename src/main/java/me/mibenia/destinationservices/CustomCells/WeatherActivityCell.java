/*
 * RecyclerView adapter that shows WeatherActivityFeedItem entries as weather cells: a day label,
 * an image loaded by Picasso, a degrees text and a description. Two asset typefaces are loaded
 * once in the constructor and reused on each bind. Every bind also recomputes the cell's pixel
 * size from the display width, the isTablet resource flag and the current orientation. That way a
 * fixed number of square cells fills a row.
 */
package me.mibenia.destinationservices.CustomCells;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.mibenia.destinationservices.Helpers.SquareImageView;
import me.mibenia.destinationservices.R;

public class WeatherActivityCell extends RecyclerView.Adapter<WeatherActivityCell.CustomViewHolder> {

    private List<WeatherActivityFeedItem> feedItemList;
    /**
     * Kept for inflating cells and for reading resources and display metrics on every bind.
     */
    private Context mContext;

    private Typeface SLEEKL;
    private Typeface SLEEKB;

    public WeatherActivityCell(Context context, List<WeatherActivityFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;

        this.SLEEKB = Typeface.createFromAsset(mContext.getAssets(), "fonts/weblysleekuisb.ttf");
        this.SLEEKL = Typeface.createFromAsset(mContext.getAssets(), "fonts/weblysleekuisl.ttf");
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView day_text;
        SquareImageView weather_image;
        TextView degrees_text;
        TextView desc_text;

        CustomViewHolder(View v) {
            super(v);

            this.day_text = (TextView) v.findViewById(R.id.day_text);
            this.weather_image = (SquareImageView) v.findViewById(R.id.weather_image);
            this.degrees_text = (TextView) v.findViewById(R.id.degrees_text);
            this.desc_text = (TextView) v.findViewById(R.id.desc_text);


        }
    }

    @Override
    public WeatherActivityCell.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with no parent, so the XML root's layout params are not applied;
        // onBindViewHolder sets the item's LayoutParams itself instead.
        View view = View.inflate(mContext, R.layout.weather_custom_cell, null);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WeatherActivityCell.CustomViewHolder customViewHolder, int i) {

        WeatherActivityFeedItem feedItem = feedItemList.get(customViewHolder.getAdapterPosition());

        customViewHolder.day_text.setTypeface(SLEEKL);
        customViewHolder.day_text.setTextSize(11.0f);
        customViewHolder.day_text.setText((feedItem.getDayText()));

        customViewHolder.degrees_text.setTypeface(SLEEKB);
        customViewHolder.degrees_text.setTextSize(15.0f);
        customViewHolder.degrees_text.setText(feedItem.getDegreesText());

        customViewHolder.desc_text.setTypeface(SLEEKL);
        customViewHolder.desc_text.setTextSize(11.0f);
        customViewHolder.desc_text.setText(feedItem.getDescText());

        // MARK: Setting Image

        if (feedItem.getImageURL() != null) {
            // A load starts only for a non-null URL, decoded to 200 by 200 pixels and
            // center-cropped. With a null URL the image view is left as it is.
            Picasso.get()
                    .load(feedItem.getImageURL())
                    .resize(200, 200)
                    .centerCrop()
                    .into(customViewHolder.weather_image);
        }

        // MARK: Resizing cell
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());

        // isTablet comes from a boolean resource, so its value follows the resource qualifiers the
        // device matches.
        boolean tabletSize = mContext.getResources().getBoolean(R.bool.isTablet);
        boolean isInLandscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        int width = 0;
        int height = 0;

        // Tablet in landscape: 30% of the width is reserved, then the rest minus a 20dp margin is
        // split in five. For example, at 2000px wide and density 2, reserved is 600 and px is 40,
        // so each side is (2000-600-40)/5 = 272.
        if ((tabletSize && isInLandscape)) {
            // 30% of the screen width is left out of the cell row
            int reserved = (dm.widthPixels * 30) / 100;
            width = (dm.widthPixels - reserved - Math.round(px)) / 5;
            height = (dm.widthPixels - reserved - Math.round(px)) / 5;
        }

        // Tablet in portrait: the full width minus the 20dp margin is split in five. For example,
        // at 1200px and density 2, each side is (1200-40)/5 = 232.
        if ((tabletSize && !isInLandscape)) {
            width = dm.widthPixels - Math.round(px);
            width = width / 5;
            height = dm.widthPixels - Math.round(px);
            height = height / 5;
        }

        // Phones: the same margin, split in three. For example, at 1080px and density 3, px is 60,
        // so each side is (1080-60)/3 = 340; width and height are always equal.
        if (!tabletSize) {
            width = dm.widthPixels - Math.round(px);
            width = width / 3;
            height = dm.widthPixels - Math.round(px);
            height = height / 3;
        }

        // Width is floored at 1 pixel, while height is passed as computed.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams((Math.max(1, width)), height);

        customViewHolder.itemView.setLayoutParams(params);

    }

    @Override
    public int getItemCount() {
        // A null list gives zero cells.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

}
