/*
 * Displays offers, each row holding a place photo, title, subtitle, location, description and a
 * label shown only for redeemed offers. The constructor loads two typefaces, reads the secondary
 * color from the "colors" preferences, and resolves the redeemed label text, falling back to a
 * string resource. Binding restyles each row and clears any text or image left from a recycled
 * row. Taps anywhere in the row, including its child views, call the listener set through
 * setOnItemClickListener with the item and the tapped view.
 */
package me.mibenia.destinationservices.UserTabBar.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.Listeners.UserTabBarOffersOnItemClickListener;
import me.mibenia.destinationservices.UserTabBar.Model.UserTabBarOffersFeedItem;

public class UserTabBarOffersAdapter extends RecyclerView.Adapter<UserTabBarOffersAdapter.CustomViewHolder> {
    private List<UserTabBarOffersFeedItem> feedItemList;
    private Typeface SLEEKL;
    private Typeface SLEEKB;
    private int secondary_color;
    private static final String FWL_COLORS = "colors";
    private UserTabBarOffersOnItemClickListener onItemClickListener;
    /**
     * Text for the redeemed label, resolved once so that binding does no lookup.
     */
    private String redeemed_label;

    public UserTabBarOffersAdapter(Context context, List<UserTabBarOffersFeedItem> UserTabBarOffersFeedItemList) {
        this.feedItemList = UserTabBarOffersFeedItemList;
        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisb.ttf");
        createSecondaryColor(context);

        String redeemed = Localize.translate(context,"UserTabBarHoliday","UserTabBarOffersHoliday","activeLabel");
        // Only a null lookup result falls back to the resource; an empty translation is kept.
        if(redeemed==null) redeemed = context.getString(R.string.my_offers_redeemed);
        redeemed_label = redeemed;

    }

    private void createSecondaryColor(Context context){
        SharedPreferences colors = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        // Missing components default to 0, so with nothing saved the color is opaque black; saved
        // values 0, 150 and 136 give 0xFF009688.
        secondary_color = Color.argb(255, colors.getInt("secondary_r",0), colors.getInt("secondary_g",0), colors.getInt("secondary_b",0));
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_tab_bar_offers_custom_row, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        // Reads the item at the holder's current adapter position rather than at the passed index.
        final UserTabBarOffersFeedItem feedItem = feedItemList.get(customViewHolder.getAdapterPosition());

        customViewHolder.title.setTypeface(SLEEKL);
        customViewHolder.title.setTextSize(16);

        customViewHolder.subtitle.setTypeface(SLEEKL);
        customViewHolder.subtitle.setTextSize(11);

        customViewHolder.location.setTypeface(SLEEKB);
        customViewHolder.location.setTextSize(12);
        customViewHolder.location.setTextColor(secondary_color);

        customViewHolder.desc.setTypeface(SLEEKL);
        customViewHolder.desc.setTextSize(12);

        // Each text is set from its field when it is non-empty. A null or empty field clears the
        // view's text.
        if(!TextUtils.isEmpty(feedItem.getTitleString())){
            customViewHolder.title.setText(feedItem.getTitleString());
        }else{
            customViewHolder.title.setText("");
        }

        if(!TextUtils.isEmpty(feedItem.getSubtitleString())){
            customViewHolder.subtitle.setText(feedItem.getSubtitleString());
        }else{
            customViewHolder.subtitle.setText("");
        }

        if(!TextUtils.isEmpty(feedItem.getLocationString())){
            customViewHolder.location.setText(feedItem.getLocationString());
        }else{
            customViewHolder.location.setText("");
        }

        if(!TextUtils.isEmpty(feedItem.getDescString())){
            customViewHolder.desc.setText(feedItem.getDescString());
        }else{
            customViewHolder.desc.setText("");
        }

        // Without a photo URL, the pending request for this view is cancelled and the image
        // cleared, so a load for the holder's earlier offer cannot appear here.
        if (!TextUtils.isEmpty(feedItem.getPlacePhotoString())) {
            Picasso.get().load(feedItem.getPlacePhotoString()).fit().into(customViewHolder.resortImage);
        } else {
            Picasso.get().cancelRequest(customViewHolder.resortImage);
            customViewHolder.resortImage.setImageDrawable(null);
        }

        customViewHolder.expiredLabel.setTypeface(SLEEKB);
        customViewHolder.expiredLabel.setTextSize(10);
        // The label shows only for redeemed offers and is otherwise removed from layout; its text
        // is set only when it is shown.
        if(feedItem.getIsRedeemed()){
            customViewHolder.expiredLabel.setText(redeemed_label);
            customViewHolder.expiredLabel.setVisibility(View.VISIBLE);
        }else{
            customViewHolder.expiredLabel.setVisibility(View.GONE);
        }


        // Created on each bind, so the captured item is the one this row now shows.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem,v);


            }
        };
        customViewHolder.title.setOnClickListener(onClickListener);
        customViewHolder.subtitle.setOnClickListener(onClickListener);
        customViewHolder.location.setOnClickListener(onClickListener);
        customViewHolder.desc.setOnClickListener(onClickListener);
        customViewHolder.expiredLabel.setOnClickListener(onClickListener);
        customViewHolder.resortImage.setOnClickListener(onClickListener);
        // The whole row is clickable as well, so taps outside the child views still reach the
        // listener, with the row view passed as the view.
        customViewHolder.itemView.setOnClickListener(onClickListener);

    }

    public UserTabBarOffersOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(UserTabBarOffersOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        /**
         * The five text views and the image are found once per created row.
         */
        TextView title,subtitle,location,desc,expiredLabel;
        ImageView resortImage;
        CustomViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.title);
            this.subtitle = (TextView) view.findViewById(R.id.subtitle);
            this.location = (TextView) view.findViewById(R.id.location);
            this.desc = (TextView) view.findViewById(R.id.desc);
            this.resortImage = (ImageView) view.findViewById(R.id.resortImage);
            this.expiredLabel = (TextView) view.findViewById(R.id.expiredLabel);
        }
    }
}
