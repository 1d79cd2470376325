/*
 * Feeds a RecyclerView with operator rows, each showing a name, a description, an optional logo
 * and a selected or unselected toggle icon. The constructor loads the fonts and reads a primary
 * color from the "colors" preferences once. onBindViewHolder then fills a recycled holder from the
 * item at its index, tints the selected icon with that color and routes clicks on every part of
 * the row to one listener. Selection state lives in the feed items, so the toggle changes only
 * after the items are updated and the row is bound again.
 */
package me.mibenia.destinationservices.Operators.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.mibenia.destinationservices.Operators.Listeners.OperatorsOnItemClickListener;
import me.mibenia.destinationservices.Operators.Model.OperatorsFeedItem;
import me.mibenia.destinationservices.R;

public class OperatorsAdapter extends RecyclerView.Adapter<OperatorsAdapter.CustomViewHolder> {

    private Typeface SLEEKL;
    private Typeface SLEEKB;

    private List<OperatorsFeedItem> feedItemList;
    private Context mContext;
    private static final String FWL_COLORS = "colors";
    /**
     * Opaque ARGB color built from stored RGB components; it is read once, so preference changes
     * apply only to adapters created afterwards.
     */
    private int primary_color;

    private OperatorsOnItemClickListener onItemClickListener;

    public OperatorsAdapter(Context context, List<OperatorsFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;

        SLEEKL = Typeface.createFromAsset(mContext.getAssets(),"fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(mContext.getAssets(),"fonts/weblysleekuisb.ttf");

        createPrimaryColor();
    }

    private void createPrimaryColor() {
        SharedPreferences prefs = mContext.getSharedPreferences(FWL_COLORS,Context.MODE_PRIVATE);
        // Missing keys default to 0, so with no stored color the tint is opaque black; stored
        // r=30, g=144, b=255 gives 0xFF1E90FF.
        primary_color = Color.argb(255 , prefs.getInt("primary_r", 0) ,prefs.getInt("primary_g",0),prefs.getInt("primary_b",0));
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but with attachToRoot false, because
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.operators_custom_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        // Reads the item at the bind-time index.
        final OperatorsFeedItem operatorsFeedItem = feedItemList.get(i);

        customViewHolder.operator_name.setTypeface(SLEEKB);
        customViewHolder.operator_name.setText(operatorsFeedItem.getName());

        customViewHolder.operator_desc.setTypeface(SLEEKL);
        customViewHolder.operator_desc.setText(operatorsFeedItem.getDescription());

        // Rows are recycled, so the empty-logo branch cancels any pending load still aimed at this
        // ImageView and clears it; otherwise a previous item's logo could show or arrive late.
        if (!TextUtils.isEmpty(operatorsFeedItem.getLogo())){
            Picasso.get()
                    .load(operatorsFeedItem.getLogo())
                    .fit()
                    .into(customViewHolder.logo);
        } else {
            Picasso.get().cancelRequest(customViewHolder.logo);
            customViewHolder.logo.setImageDrawable(null);
        }


        // One listener serves every view in the row. It reports getAdapterPosition at click time
        // rather than the bind index, so the position stays right after items move.
        // setOnItemClickListener must have been called before any click reaches a row.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(operatorsFeedItem, view, customViewHolder.getAdapterPosition());
            }
        };

        // Tint the "selected" toggle with the stored primary color
        Drawable drawableYes = ContextCompat.getDrawable(mContext, R.drawable.placetoggleyes);
        if (drawableYes != null) {
            // mutate gives this drawable its own state, so tinting it does not recolor other uses
            // of the same resource.
            drawableYes = DrawableCompat.wrap(drawableYes).mutate();
            DrawableCompat.setTint(drawableYes, primary_color);
        }
        if (drawableYes == null)
            drawableYes = ContextCompat.getDrawable(mContext, R.drawable.placetoggleyes);
        // The toggle's tag holds the resource id currently shown, so a rebind skips setting the
        // image when it already matches; an untagged view is always set.
        if ((operatorsFeedItem.getSelected())) {
            if (customViewHolder.toggleImage.getTag() != null) {
                if (((int) customViewHolder.toggleImage.getTag()) != R.drawable.placetoggleyes) {
                    customViewHolder.toggleImage.setImageDrawable(drawableYes);
                    customViewHolder.toggleImage.setTag(R.drawable.placetoggleyes);
                }
            }
            else {
                customViewHolder.toggleImage.setImageDrawable(drawableYes);
                customViewHolder.toggleImage.setTag(R.drawable.placetoggleyes);
            }
        }
        else {
            if (customViewHolder.toggleImage.getTag() != null) {
                if (((int) customViewHolder.toggleImage.getTag()) != R.drawable.placetoggleno) {
                    customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleno);
                    customViewHolder.toggleImage.setTag(R.drawable.placetoggleno);
                }
            }
            else {
                customViewHolder.toggleImage.setImageResource(R.drawable.placetoggleno);
                customViewHolder.toggleImage.setTag(R.drawable.placetoggleno);
            }
        }

        customViewHolder.mainLayout.setOnClickListener(onClickListener);

        customViewHolder.toggleImage.setOnClickListener(onClickListener);

        customViewHolder.textLayout.setOnClickListener(onClickListener);
        customViewHolder.operator_name.setOnClickListener(onClickListener);
        customViewHolder.operator_desc.setOnClickListener(onClickListener);

        customViewHolder.logo.setOnClickListener(onClickListener);

        customViewHolder.itemView.setOnClickListener(onClickListener);
    }

    public OperatorsOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OperatorsOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of failing.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void clearData() {
        // Empties the shared list in place and does not notify the adapter of the change itself.
        feedItemList.clear();
    }

    /**
     * Looks up each child view once per inflated row, so binding avoids repeated findViewById
     * calls.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout;
        ImageView toggleImage;
        RelativeLayout textLayout;
        TextView operator_name;
        TextView operator_desc;
        ImageView logo;

        CustomViewHolder(View view) {
            super(view);
            this.mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            this.toggleImage = (ImageView) view.findViewById(R.id.toggleImage);
            this.textLayout = (RelativeLayout) view.findViewById(R.id.textLayout);
            this.operator_name = (TextView) view.findViewById(R.id.operator_name);
            this.operator_desc = (TextView) view.findViewById(R.id.operator_desc);
            this.logo = (ImageView) view.findViewById(R.id.logo);
        }
    }
}
