/*
 * Shows a horizontal strip of day cells, each with a day number and a day name, and highlights at
 * most one cell. The constructor loads two asset fonts and reads a colour from the "colors"
 * preferences once, and onBindViewHolder reuses them for every row. The selected index is plain
 * state: setSelected only records it, and the styling changes on the next bind. Taps on either
 * label go to the listener registered with setOnItemClickListener, which must be set before the
 * user can tap a cell.
 */
package me.mibenia.destinationservices.CustomCells;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.mibenia.destinationservices.R;

public class CalendarDayAdapter extends RecyclerView.Adapter<CalendarDayAdapter.CustomViewHolder> {

    private List<CalendarDayFeedItem> feedItemList;
    private Context mContext;
    /**
     * Index of the highlighted cell, or -1 when no cell is highlighted; the constructor starts it
     * at -1.
     */
    private int selected;
    private Typeface SLEEKL;
    private Typeface SLEEKB;
    private CalendarDayClickListener onItemClickListener;
    /**
     * Opaque colour built from stored red, green and blue parts, used for the underline and for
     * the selected cell's text.
     */
    private int secondary_color;
    private static final String FWL_COLORS = "colors";

    public CalendarDayAdapter(Context mContext, List<CalendarDayFeedItem> feedItemList) {
        this.selected = -1;
        this.feedItemList = feedItemList;
        this.mContext = mContext;
        this.SLEEKL = Typeface.createFromAsset(mContext.getAssets(), "fonts/weblysleekuisl.ttf");
        this.SLEEKB = Typeface.createFromAsset(mContext.getAssets(), "fonts/weblysleekuisb.ttf");
        createSecondaryColor(mContext);
    }

    private int getSelected() {
        return selected;
    }

    /**
     * Only stores the index and notifies nothing, so the caller has to request a rebind for the
     * highlight to move.
     */
    public void setSelected(int _selected) {
        this.selected = _selected;
    }

    /**
     * Missing keys read as 0, so with nothing stored the colour is opaque black.
     */
    private void createSecondaryColor(Context mContext) {
        SharedPreferences FWLColors = mContext.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        int secondary_r =  FWLColors.getInt("secondary_r",0);
        int secondary_g =  FWLColors.getInt("secondary_g",0);
        int secondary_b =  FWLColors.getInt("secondary_b",0);
        secondary_color = Color.argb(255, secondary_r,secondary_g,secondary_b);
    }

    @NonNull
    @Override
    public CalendarDayAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_day_view, parent, false);
        return new CalendarDayAdapter.CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CalendarDayAdapter.CustomViewHolder customViewHolder, int i) {
        //get the latest feed item based off position
        final CalendarDayFeedItem feedItem = feedItemList.get(customViewHolder.getAdapterPosition());

        //day number
        customViewHolder.dayNumber.setTypeface(SLEEKB);
        customViewHolder.dayNumber.setTextSize(11f);
        customViewHolder.dayNumber.setText(feedItem.getDayNumber());

        //day name
        customViewHolder.dayName.setTypeface(SLEEKL);
        customViewHolder.dayName.setTextSize(10f);
        customViewHolder.dayName.setText(feedItem.getDayText());

        //line view
        customViewHolder.horizontal_line.setBackgroundColor(this.secondary_color);

        //set selected styling effects
        if (getSelected() != -1 && customViewHolder.getAdapterPosition() == getSelected()){
            // Selected cell: both labels take the secondary colour and the underline is shown.
            customViewHolder.dayNumber.setTextColor(this.secondary_color);
            customViewHolder.dayName.setTextColor(this.secondary_color);
            customViewHolder.horizontal_line.setVisibility(View.VISIBLE);
        }else{
            customViewHolder.dayNumber.setTextColor(Color.parseColor("#555555"));
            customViewHolder.dayName.setTextColor(Color.parseColor("#555555"));
            // INVISIBLE, unlike GONE, still takes its layout space.
            customViewHolder.horizontal_line.setVisibility(View.INVISIBLE);
        }

        // The position is read when the tap happens rather than when the row is bound, so the
        // listener gets the cell's current position even if items moved since binding.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem, customViewHolder.getAdapterPosition());
            }
        };

        //set click on each of the views
        customViewHolder.dayNumber.setOnClickListener(listener);
        customViewHolder.dayName.setOnClickListener(listener);

        int screen_width;
        int item_width;
        int item_height;

        // Cell size is a fraction of the screen width in pixels; on a 1080 px phone a cell is
        // 1080/8 = 135 px wide and 1080/10 = 108 px tall.
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        screen_width = displayMetrics.widthPixels;
        item_width = screen_width/8;
        item_height = screen_width/10;

        // The isTablet resource switches to smaller fractions. In landscape 30 percent of the
        // width is subtracted first, so 2000 px gives 1400 and cells of 1400/12 = 116 by 1400/14 =
        // 100 px. In portrait, 1200 px gives cells of 100 by 85 px.
        if (mContext.getResources().getBoolean(R.bool.isTablet)) {
            if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                screen_width = (displayMetrics.widthPixels)-((displayMetrics.widthPixels * 30)/100);
                item_width = screen_width/12;
                item_height = screen_width/14;
            }else{
                screen_width = displayMetrics.widthPixels;
                item_width = screen_width/12;
                item_height = screen_width/14;
            }
        }

        //adjust the width and height of each item based off the screen size
        customViewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(Math.max(1, item_width), item_height));
    }

    //set click listeners
    public void setOnItemClickListener(CalendarDayClickListener listener) {
        // The click handlers set in onBindViewHolder call this field with no null check, so it
        // must be set before any tap.
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Keeps the three views of calendar_day_view so binding does not look them up again.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView dayNumber;
        TextView dayName;
        View horizontal_line;

        CustomViewHolder(View view) {
            super(view);
            this.dayNumber = view.findViewById(R.id.day_number);
            this.dayName = view.findViewById(R.id.day_name);
            this.horizontal_line = view.findViewById(R.id.horizontal_line);
        }

    }

}
