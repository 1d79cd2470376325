/*
 * Fills a RecyclerView with holiday rows, each showing a title, subtitle, description, picture and
 * time-left text. The constructor loads two font assets and one opaque color from the "colors"
 * preferences once, and every bind reuses them. Each bind copies one item into the row views that
 * the view holder found when the row was created. A single click listener per bind, built around
 * that row's item, goes on every child view and on the row itself, so a tap anywhere reports the
 * same item to the listener set through setOnItemClickListener.
 */
package me.mibenia.destinationservices.MenuViews.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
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

import me.mibenia.destinationservices.MenuViews.Listeners.MyHolidaysOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.Model.MyHolidaysFeedItem;
import me.mibenia.destinationservices.R;

public class MyHolidaysAdapter  extends RecyclerView.Adapter<MyHolidaysAdapter.CustomViewHolder> {

    /**
     * The caller's list itself is kept, so changes made to it show up once the adapter is
     * notified; a null list gives zero rows.
     */
    private List<MyHolidaysFeedItem> feedItemList;
    private Typeface SLEEKL;
    private Typeface SLEEKB;
    /**
     * A packed ARGB int computed once in the constructor and used for the time-left background,
     * the row background and the subtitle text.
     */
    private int secondary_color;
    private MyHolidaysOnItemClickListener onItemClickListener;

    private static final String FWL_COLORS = "colors";

    public MyHolidaysAdapter(Context mContext, List<MyHolidaysFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        AssetManager mgr = mContext.getAssets();
        SLEEKL = Typeface.createFromAsset(mgr,"fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(mgr,"fonts/weblysleekuisb.ttf");
        this.createSecondaryColor(mContext);
    }

    /**
     * A missing key defaults to 0, so with no saved color the result is opaque black; alpha is
     * always 255. For example, secondary_r 200, secondary_g 40 and secondary_b 40 give 0xFFC82828.
     */
    private void createSecondaryColor(Context context) {

        SharedPreferences colorPrefs = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        secondary_color = Color.argb(255,colorPrefs.getInt("secondary_r", 0),colorPrefs.getInt("secondary_g", 0),colorPrefs.getInt("secondary_b", 0));

    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the root layout params resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_holidays_custom_row, parent, false);
        MyHolidaysAdapter.CustomViewHolder viewHolder = new MyHolidaysAdapter.CustomViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // RecyclerView passes a position from 0 to getItemCount()-1, so the list is non-null
        // whenever this runs.
        final MyHolidaysFeedItem feedItem = feedItemList.get(position);

        // Fonts and sizes are applied again on every bind; setTextSize takes scaled pixels, so 16
        // here means 16sp.
        holder.title.setTypeface(this.SLEEKL);
        holder.title.setTextSize(16);
        holder.subtitle.setTypeface(this.SLEEKB);
        holder.subtitle.setTextSize(11);
        holder.desc.setTypeface(this.SLEEKL);
        holder.desc.setTextSize(12);
        holder.timeLeftText.setTypeface(this.SLEEKB);
        holder.timeLeftText.setTextSize(10);

        holder.title.setText(feedItem.getTitleString());
        holder.subtitle.setText(feedItem.getSubtitleString());
        holder.desc.setText(feedItem.getDescString());

        // An empty or null image path starts no Picasso request and clears the row's old picture.
        if(!TextUtils.isEmpty(feedItem.getResortImageString())) {
            Picasso.get().load(feedItem.getResortImageString()).fit().into(holder.resortImage);
        } else {
            // Cancelling matters for a recycled row, because a load started for its previous item
            // could otherwise finish later and put that item's picture back.
            Picasso.get().cancelRequest(holder.resortImage);
            holder.resortImage.setImageDrawable(null);
        }

        holder.timeLeftText.setBackgroundColor(secondary_color);
        holder.timeLeftText.setText(feedItem.getTimeLeftString());

        // Built on each bind around the final feedItem, so it replaces the listener a recycled row
        // had for its previous item. onItemClickListener is read at tap time, so it must be set
        // before the first tap, and a listener set after binding still takes effect.
        View.OnClickListener mibeniaOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem);
            }
        };

        holder.background.setBackgroundColor(secondary_color);
        holder.subtitle.setTextColor(secondary_color);

        holder.resortImage.setOnClickListener(mibeniaOnClickListener);
        holder.title.setOnClickListener(mibeniaOnClickListener);
        holder.subtitle.setOnClickListener(mibeniaOnClickListener);
        holder.desc.setOnClickListener(mibeniaOnClickListener);
        holder.timeLeftText.setOnClickListener(mibeniaOnClickListener);
        // itemView catches taps on the row outside the five child views.
        holder.itemView.setOnClickListener(mibeniaOnClickListener);
    }

    public MyHolidaysOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(MyHolidaysOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Returning zero for a null list means onBindViewHolder, which reads the list, is never
        // called.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Looks up the row's views once at creation, so binds don't search the layout again.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView subtitle;
        TextView desc;
        ImageView resortImage;
        TextView timeLeftText;
        public RelativeLayout foreground;
        public RelativeLayout background;

        CustomViewHolder(View view) {
            super(view);

            this.title = view.findViewById(R.id.title);
            this.subtitle = view.findViewById(R.id.subtitle);
            this.desc = view.findViewById(R.id.desc);
            this.resortImage = view.findViewById(R.id.resortImage);
            this.timeLeftText = view.findViewById(R.id.timeLeftText);

            this.foreground = view.findViewById(R.id.foreground);
            this.background = view.findViewById(R.id.background);
        }
    }
}
