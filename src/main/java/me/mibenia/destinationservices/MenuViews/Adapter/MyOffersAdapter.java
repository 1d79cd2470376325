/*
 * Fills a RecyclerView with offer rows, each showing a title, subtitle, location, description,
 * photo and status badge. The constructor keeps the context, loads two font assets, reads an
 * opaque primary color and an opaque secondary color from the "colors" preferences, and resolves
 * the expired and active badge texts. These values stay fixed for the adapter's lifetime. Each
 * bind fills a recycled row from one item, choosing the badge text and color by whether the item
 * is expired. It then wires one click listener, built around that item, to every child view and to
 * the row, and that listener reports to the one set through setOnItemClickListener.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.MenuViews.Listeners.MyOffersOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.Model.MyOffersFeedItem;
import me.mibenia.destinationservices.R;

public class MyOffersAdapter extends RecyclerView.Adapter<MyOffersAdapter.CustomViewHolder> {

    private List<MyOffersFeedItem> feedItemList;
    private Typeface SLEEKL;
    private Typeface SLEEKB;
    private MyOffersOnItemClickListener onItemClickListener;
    private int secondary_color;
    private int primary_color;

    private static final String FWL_COLORS = "colors";

    /**
     * The two color helpers take no argument and read preferences through this field, so it must
     * be assigned before they run.
     */
    private Context mContext;
    private String active_label;
    private String expired_label;

    public MyOffersAdapter(Context mContext, List<MyOffersFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = mContext;
        AssetManager mgr = mContext.getAssets();
        SLEEKL = Typeface.createFromAsset(mgr,"fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(mgr,"fonts/weblysleekuisb.ttf");
        // Both helpers dereference mContext, so these calls must stay after the assignment above.
        this.createPrimaryColor();
        this.createSecondaryColor();
        // A null result from translate means no translation was found, and the bundled string
        // resource is used instead; any non-null result is used as it is.
        String exp_label = Localize.translate(mContext, "MenuViews", "MyOffers", "activeLabelExpired");
        expired_label = exp_label != null ? exp_label : mContext.getString(R.string.my_offers_expired);
        String act_label = Localize.translate(mContext, "MenuViews", "MyOffers", "activeLabelActive");
        active_label = act_label != null ? act_label : mContext.getString(R.string.my_offers_active);
    }

    /**
     * A missing key defaults to 0, giving opaque black. For example, primary_r 0, primary_g 120
     * and primary_b 215 give 0xFF0078D7.
     */
    private void createPrimaryColor() {

        SharedPreferences colorPrefs = mContext.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        primary_color = Color.argb(255,colorPrefs.getInt("primary_r", 0),colorPrefs.getInt("primary_g", 0),colorPrefs.getInt("primary_b", 0));

    }

    /**
     * Uses the same rule with the secondary keys; this color goes on the location text and the
     * expired badge.
     */
    private void createSecondaryColor() {

        SharedPreferences colorPrefs = mContext.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        secondary_color = Color.argb(255,colorPrefs.getInt("secondary_r", 0),colorPrefs.getInt("secondary_g", 0),colorPrefs.getInt("secondary_b", 0));

    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_offers_custom_row, parent, false);
        MyOffersAdapter.CustomViewHolder viewHolder = new MyOffersAdapter.CustomViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {

        final MyOffersFeedItem feedItem = feedItemList.get(holder.getAdapterPosition());

        holder.title.setTypeface(this.SLEEKL);
        holder.title.setTextSize(16);
        holder.subtitle.setTypeface(this.SLEEKL);
        holder.subtitle.setTextSize(11);
        holder.location.setTypeface(this.SLEEKB);
        holder.location.setTextSize(12);
        holder.location.setTextColor(secondary_color);
        holder.desc.setTypeface(this.SLEEKL);
        holder.desc.setTextSize(12);

        // Each text is set even when the item's value is empty, so a recycled row never keeps text
        // from its previous item; TextUtils.isEmpty treats null and zero-length strings alike.
        if(!TextUtils.isEmpty(feedItem.getTitleString())) {
            holder.title.setText(feedItem.getTitleString());
        } else {
            holder.title.setText("");
        }
        if(!TextUtils.isEmpty(feedItem.getSubtitleString())) {
            holder.subtitle.setText(feedItem.getSubtitleString());
        } else {
            holder.subtitle.setText("");
        }
        if(!TextUtils.isEmpty(feedItem.getLocationString())) {
            holder.location.setText(feedItem.getLocationString());
        } else {
            holder.location.setText("");
        }
        if(!TextUtils.isEmpty(feedItem.getDescString())) {
            holder.desc.setText(feedItem.getDescString());
        } else {
            holder.desc.setText("");
        }

        // A null or empty photo URL cancels any load still pending for this view and clears the
        // image, so a recycled row shows no stale picture.
        if(!TextUtils.isEmpty(feedItem.getPlacePhotoString())) {
            Picasso.get().load(feedItem.getPlacePhotoString()).fit().into(holder.resortImage);
        } else {
            Picasso.get().cancelRequest(holder.resortImage);
            holder.resortImage.setImageDrawable(null);
        }

        holder.expiredLabel.setTypeface(this.SLEEKB);
        holder.expiredLabel.setTextSize(10);
        // The badge is made visible on every bind, so every row shows one whatever the item's
        // state.
        holder.expiredLabel.setVisibility(View.VISIBLE);

        // An expired item gets the expired text on the secondary color, and an active one gets the
        // active text on the primary color. Both branches set the text and the color, so a
        // recycled badge is fully overwritten.
        if(feedItem.getIsExpired()) {
            holder.expiredLabel.setText(expired_label);
            holder.expiredLabel.setBackgroundColor(secondary_color);
        } else {
            holder.expiredLabel.setText(active_label);
            holder.expiredLabel.setBackgroundColor(primary_color);
        }

        // Built per bind around this row's item, it replaces the listener of the row's previous
        // item. onItemClickListener is read when the tap happens, so it must be set before any
        // tap.
        View.OnClickListener mibeniaOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem);
            }
        };

        holder.title.setOnClickListener(mibeniaOnClickListener);
        holder.subtitle.setOnClickListener(mibeniaOnClickListener);
        holder.location.setOnClickListener(mibeniaOnClickListener);
        holder.desc.setOnClickListener(mibeniaOnClickListener);
        holder.expiredLabel.setOnClickListener(mibeniaOnClickListener);
        holder.resortImage.setOnClickListener(mibeniaOnClickListener);

        // itemView catches taps on the row outside the six child views.
        holder.itemView.setOnClickListener(mibeniaOnClickListener);

    }

    public MyOffersOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(MyOffersOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never reads it.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Finds the six row views once when the row is created.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView subtitle;
        TextView location;
        TextView desc;
        ImageView resortImage;
        TextView expiredLabel;

        CustomViewHolder(View view) {
            super(view);

            this.title = view.findViewById(R.id.title);
            this.subtitle = view.findViewById(R.id.subtitle);
            this.location = view.findViewById(R.id.location);
            this.desc = view.findViewById(R.id.desc);
            this.resortImage = view.findViewById(R.id.resortImage);
            this.expiredLabel = view.findViewById(R.id.expiredLabel);
        }
    }
}
