/*
 * Fills a RecyclerView with notification setting rows, each with a label, a description, a switch
 * and a text showing the switch's state. The constructor loads two font assets, reads opaque
 * primary and secondary colors from the "colors" preferences, and resolves the on and off texts.
 * If Localize.translate returns null for one of these texts, a string resource is used instead.
 * Each bind sets the switch from the item's value, where only 1 counts as on, and styles the state
 * text to match. It then attaches a listener that forwards every later change of the switch to the
 * callback set through setOnCheckedChanged. The adapter itself never updates the item or the state
 * text on a toggle.
 */
package me.mibenia.destinationservices.MenuViews.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.mibenia.destinationservices.FWLAlert.MibeniaSwitch;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.MenuViews.Listeners.NotificationCenterDetailsOnCheckedChanged;
import me.mibenia.destinationservices.MenuViews.Model.NotificationCenterDetailsFeedItem;
import me.mibenia.destinationservices.R;

public class NotificationCenterDetailsAdapter  extends RecyclerView.Adapter<NotificationCenterDetailsAdapter.CustomViewHolder> {

    private List<NotificationCenterDetailsFeedItem> feedItemList;
    /**
     * This callback is read when a switch changes, so it must be set before the user flips any
     * switch.
     */
    private NotificationCenterDetailsOnCheckedChanged onCheckedChangedListener;
    private Typeface SLEEKL;
    private Typeface SLEEKB;
    /**
     * The on and off texts are resolved once in the constructor, so all rows share them for the
     * adapter's lifetime.
     */
    private String on_label;
    private String off_label;

    private int secondary_color;
    private int primary_color;

    private static final String FWL_COLORS = "colors";

    public NotificationCenterDetailsAdapter(Context mContext, List<NotificationCenterDetailsFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        AssetManager mgr = mContext.getAssets();
        SLEEKL = Typeface.createFromAsset(mgr,"fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(mgr,"fonts/weblysleekuisb.ttf");
        this.createPrimaryColor(mContext);
        this.createSecondaryColor(mContext);
        // These locals have the same names as the fields, which is why the assignments go through
        // this.on_label and this.off_label.
        String on_label = Localize.translate(mContext, "MenuViews", "NotificationSettings", "toggleTextOn");
        this.on_label = on_label != null ? on_label : mContext.getString(R.string.notification_settings_on);
        String off_label = Localize.translate(mContext, "MenuViews", "NotificationSettings", "toggleTextOff");
        this.off_label = off_label != null ? off_label : mContext.getString(R.string.notification_settings_off);
    }

    /**
     * A missing key defaults to 0, giving opaque black. For example, primary_r 255, primary_g 165
     * and primary_b 0 give 0xFFFFA500.
     */
    private void createPrimaryColor(Context context) {

        SharedPreferences colorPrefs = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        primary_color = Color.argb(255,colorPrefs.getInt("primary_r", 0),colorPrefs.getInt("primary_g", 0),colorPrefs.getInt("primary_b", 0));

    }

    /**
     * Uses the same rule with the secondary keys; this color marks the on state text.
     */
    private void createSecondaryColor(Context context) {

        SharedPreferences colorPrefs = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        secondary_color = Color.argb(255,colorPrefs.getInt("secondary_r", 0),colorPrefs.getInt("secondary_g", 0),colorPrefs.getInt("secondary_b", 0));

    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_center_details_custom_row, parent, false);
        CustomViewHolder viewHolder = new CustomViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {

        final NotificationCenterDetailsFeedItem feedItem = feedItemList.get(position);
        final CustomViewHolder customViewHolder = holder;

        holder.notification_label.setTypeface(this.SLEEKB);
        holder.notification_label.setTextSize(15);
        holder.notification_description.setTypeface(this.SLEEKL);
        holder.notification_description.setTextSize(12);

        holder.notification_label.setText(feedItem.getLabel());
        holder.notification_description.setText(feedItem.getDescription());
        // Detach the old listener so restoring the state of a recycled row does not fire it
        holder.notifications_toggle.setOnCheckedChangeListener(null);
        // Only the value 1 checks the switch; 0 and any other value, such as 2 or -1, leave it
        // off.
        holder.notifications_toggle.setChecked((feedItem.getValue() == 1));
        holder.notification_toggle_label.setTypeface(this.SLEEKL);

        // Uses the same test as the switch, so the text and the switch agree: on shows in the
        // secondary color and off in the primary color. Both branches set the text and the color,
        // so a recycled row is fully overwritten.
        if(feedItem.getValue() == 1) {
            holder.notification_toggle_label.setText(on_label);
            holder.notification_toggle_label.setTextColor(secondary_color);
        } else {
            holder.notification_toggle_label.setText(off_label);
            holder.notification_toggle_label.setTextColor(primary_color);
        }

        // Built per bind around this row's item and its state text view, it replaces the listener
        // of the row's previous item. The callback receives the item, the switch, the new state
        // and the state text, and it must update the item and the text itself if they are to
        // follow the switch.
        holder.notifications_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCheckedChangedListener.onCheckedChanged(feedItem, buttonView, isChecked, customViewHolder.notification_toggle_label);
            }
        });

    }

    public NotificationCenterDetailsOnCheckedChanged getOnCheckedChangeListener() {
        return onCheckedChangedListener;
    }

    public void setOnCheckedChanged(NotificationCenterDetailsOnCheckedChanged onCheckedChangedListener) {
        this.onCheckedChangedListener = onCheckedChangedListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never reads it.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Finds the four row views once when the row is created.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView notification_label;
        TextView notification_description;
        MibeniaSwitch notifications_toggle;
        TextView notification_toggle_label;

        CustomViewHolder(View view) {
            super(view);

            this.notification_label = view.findViewById(R.id.notification_label);
            this.notification_description = view.findViewById(R.id.notification_description);
            this.notifications_toggle = view.findViewById(R.id.notifications_toggle);
            this.notification_toggle_label = view.findViewById(R.id.notification_toggle_label);
        }
    }
}
