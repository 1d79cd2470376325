/*
 * Shows a horizontal strip of month labels and highlights at most one of them by giving it the
 * secondary colour as background. The font and the colour are prepared once in the constructor,
 * and onBindViewHolder styles, sizes and wires each label. The selection is plain state set
 * through setSelected. It is read when rows are bound and by getItem, which returns the selected
 * month. Taps go to the CalendarMonthClickListener given to setOnItemClickListener.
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

public class CalendarMonthAdapter extends RecyclerView.Adapter<CalendarMonthAdapter.CustomViewHolder> {

    private List<CalendarMonthFeedItem> feedItemList;
    private Context mContext;
    /**
     * -1 means no month is selected; the constructor starts here.
     */
    private int selected;
    private Typeface SLEEKB;
    private CalendarMonthClickListener onItemClickListener;
    /**
     * Opaque colour from the stored red, green and blue parts, used as the selected label's
     * background.
     */
    private int secondary_color;
    private static final String FWL_COLORS = "colors";

    public CalendarMonthAdapter(Context mContext, List<CalendarMonthFeedItem> feedItemList) {
        this.selected = -1;
        this.feedItemList = feedItemList;
        this.mContext = mContext;
        this.SLEEKB = Typeface.createFromAsset(mContext.getAssets(), "fonts/weblysleekuisb.ttf");
        createSecondaryColor(mContext);
    }

    private int getSelected() {
        return selected;
    }

    /**
     * Only stores the index; labels restyle on their next bind, and getItem reads the item at this
     * index.
     */
    public void setSelected(int _selected) {
        this.selected = _selected;
    }

    /**
     * Missing parts read as 0, which gives opaque black.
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
    public CalendarMonthAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_month_view, parent, false);
        return new CalendarMonthAdapter.CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CalendarMonthAdapter.CustomViewHolder customViewHolder, int i) {
        //get the latest feed item based off position
        final CalendarMonthFeedItem feedItem = feedItemList.get(customViewHolder.getAdapterPosition());

        //month text
        customViewHolder.monthLabel.setTypeface(SLEEKB);
        customViewHolder.monthLabel.setTextSize(12f);
        customViewHolder.monthLabel.setText(feedItem.getMonthText());

        //set selected styling effects
        if (getSelected() != -1 && customViewHolder.getAdapterPosition() == getSelected()){
            // Selected label: white text on the secondary colour. Every other label gets dark grey
            // text on light grey.
            customViewHolder.monthLabel.setTextColor(Color.parseColor("#FFFFFF"));
            customViewHolder.monthLabel.setBackgroundColor(this.secondary_color);
        }else{
            customViewHolder.monthLabel.setTextColor(Color.parseColor("#555555"));
            customViewHolder.monthLabel.setBackgroundColor(Color.parseColor("#F0F0F0"));
        }

        // The position is read when the tap happens, so it matches the label's current place in
        // the list.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem, customViewHolder.getAdapterPosition());
            }
        };

        //set click on each of the views
        customViewHolder.monthLabel.setOnClickListener(listener);

        int screen_width;
        int item_width;
        int item_height;

        // Phone sizing: a 1080 px wide screen gives labels 1080/5 = 216 px wide and 1080/10 = 108
        // px tall.
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        screen_width = displayMetrics.widthPixels;
        item_width = screen_width/5;
        item_height = screen_width/10;

        // Tablet sizing: in landscape a 2000 px width is cut by 30 percent to 1400, giving 1400/7
        // = 200 by 1400/14 = 100 px. In portrait a 1400 px width gives the same 200 by 100 px.
        if (mContext.getResources().getBoolean(R.bool.isTablet)) {
            if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                screen_width = (displayMetrics.widthPixels)-((displayMetrics.widthPixels * 30)/100);
                item_width = screen_width/7;
                item_height = screen_width/14;
            }else{
                screen_width = displayMetrics.widthPixels;
                item_width = screen_width/7;
                item_height = screen_width/14;
            }
        }

        //adjust the width and height of each item based off the screen size
        customViewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(Math.max(1, item_width), item_height));
    }

    //set click listeners
    public void setOnItemClickListener(CalendarMonthClickListener listener) {
        // Must be set before any tap, since the click handlers call it without a null check.
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Precondition: setSelected must first have been given a valid index; with the initial -1,
     * List.get throws IndexOutOfBoundsException.
     */
    public CalendarMonthFeedItem getItem(){
        return feedItemList.get(getSelected());
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView monthLabel;

        CustomViewHolder(View view) {
            super(view);
            this.monthLabel = view.findViewById(R.id.month_label);
        }
    }
}
