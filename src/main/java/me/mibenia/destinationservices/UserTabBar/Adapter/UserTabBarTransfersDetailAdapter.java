/*
 * Binds the stops of a transfer route into RecyclerView rows, each with a stop description, a
 * time, a round marker and a remote icon. The constructor loads a bold font and reads primary and
 * secondary colors from the "colors" preferences. onBindViewHolder then chooses a marker color and
 * size for each row from whether the item is a pickup stop and whether it is the last row.
 * changeColorToView recolors the marker's background drawable in place, and clicks on a row go to
 * the listener set through setOnItemClickListener.
 */
package me.mibenia.destinationservices.UserTabBar.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.Listeners.UserTabBarTransfersDetailListener;
import me.mibenia.destinationservices.UserTabBar.Model.UserTabBarTransfersDetailItem;

public class UserTabBarTransfersDetailAdapter extends RecyclerView.Adapter<UserTabBarTransfersDetailAdapter.CustomViewHolder> {

    private static final String FWL_COLORS = "colors";

    private List<UserTabBarTransfersDetailItem> feedItemList;

    private Context mContext;

    private Typeface SLEEKB;

    private UserTabBarTransfersDetailListener onItemClickListener;

    /**
     * Both colors are opaque and built from stored RGB parts; missing parts read as 0, so with
     * nothing stored each is black.
     */
    private int primary_color;
    private int secondary_color;

    public UserTabBarTransfersDetailAdapter(Context context, List<UserTabBarTransfersDetailItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;

        SLEEKB = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisb.ttf");

        createSecondaryColor(context);
        createPrimaryColor(context);
    }

    // Create Secondary Color
    private void createSecondaryColor(Context context){
        SharedPreferences generalPreferences = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);

        secondary_color = Color.argb(255, generalPreferences.getInt("secondary_r", 0), generalPreferences.getInt("secondary_g", 0), generalPreferences.getInt("secondary_b", 0));
    }

    // Create Primary Color
    private void createPrimaryColor(Context context){
        SharedPreferences generalPreferences = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);

        primary_color = Color.argb(255, generalPreferences.getInt("primary_r", 0), generalPreferences.getInt("primary_g", 0), generalPreferences.getInt("primary_b", 0));
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //Inflate the row layout
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_tab_bar_transfers_detail_custom_row, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int i) {
        // Rows index straight into the list given to the constructor; there is no filtered copy
        // here.
        final UserTabBarTransfersDetailItem feedItem = feedItemList.get(i);

        //Setting text view title
        holder.route_name.setTypeface(SLEEKB);
        holder.route_name.setTextSize(15);
        holder.route_name.setTextColor(primary_color);
        holder.route_time.setTypeface(SLEEKB);
        holder.route_time.setTextSize(15);

        // Setting the background color
        if (feedItem.getIs_pickup_stop()) {
            // A pickup stop, wherever it sits in the list, gets a primary-colored marker, a
            // visible icon and the size MibeniaUtils.DP_PX returns for 40.
            changeColorToView(holder.background, primary_color);
            holder.icon.setVisibility(View.VISIBLE);
            holder.background.getLayoutParams().width = (int) MibeniaUtils.DP_PX(40, mContext);
            holder.background.getLayoutParams().height = (int) MibeniaUtils.DP_PX(40, mContext);
        } if (!feedItem.getIs_pickup_stop() && (holder.getAdapterPosition() == feedItemList.size() - 1)) {
            // A stop that is not a pickup but is the last row gets the secondary color at the same
            // larger size; the three conditions exclude each other, so exactly one branch styles
            // each row.
            changeColorToView(holder.background, secondary_color);
            holder.icon.setVisibility(View.VISIBLE);
            holder.background.getLayoutParams().width = (int) MibeniaUtils.DP_PX(40, mContext);
            holder.background.getLayoutParams().height = (int) MibeniaUtils.DP_PX(40, mContext);
        } if (!feedItem.getIs_pickup_stop() && (holder.getAdapterPosition() != feedItemList.size() - 1)) {
            // Every other stop gets a light gray marker, no icon and the smaller size; each branch
            // sets color, icon visibility and size because recycled holders keep the last row's
            // styling.
            changeColorToView(holder.background, Color.argb(255, 241, 241, 241));
            holder.icon.setVisibility(View.GONE);
            holder.background.getLayoutParams().width = (int) MibeniaUtils.DP_PX(30, mContext);
            holder.background.getLayoutParams().height = (int) MibeniaUtils.DP_PX(30, mContext);
        }

        holder.route_name.setText(feedItem.getPickup_description());
        holder.route_time.setText(feedItem.getPickup_time());
        // The white color filter stays on the view, so it applies to whatever image Picasso loads
        // into the icon.
        holder.icon.setColorFilter(Color.parseColor("#FFFFFF"));

        // Setting the icon
        Picasso.get().load(feedItem.getIcon()).fit().into(holder.icon);

        // Setting onclick listener
        View.OnClickListener click_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem, v);
            }
        };

        // The whole row is clickable and reports the item that was bound to it.
        holder.itemView.setOnClickListener(click_listener);
    }

    public UserTabBarTransfersDetailListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Must be set before any row is clicked, since the click handler calls the listener directly.
     */
    public void setOnItemClickListener(UserTabBarTransfersDetailListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    private void changeColorToView(ImageView image_view, int color) {
        // Mutating first gives this view its own drawable state, so recoloring one marker does not
        // recolor others inflated from the same background resource; a null background or any
        // other drawable type is left unchanged.
        Drawable background = image_view.getBackground() != null ? image_view.getBackground().mutate() : null;
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).getPaint().setColor(color);
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).setColor(color);
        }
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView background;
        ImageView icon;
        TextView route_name;
        TextView route_time;

        CustomViewHolder(View view) {
            super(view);

            this.background = view.findViewById(R.id.background);
            this.icon = view.findViewById(R.id.icon);
            this.route_name = view.findViewById(R.id.route_name);
            this.route_time = view.findViewById(R.id.route_time);
        }
    }
}
