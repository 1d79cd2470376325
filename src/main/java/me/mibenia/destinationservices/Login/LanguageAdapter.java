/*
 * Renders the rows of the language picker: each row shows the language name, a flag image that
 * Picasso loads from the item's flag string, and a background that marks the selected row. The
 * adapter shares its list with the activity and forwards every tap to a single
 * LanguageOnItemClickListener, which must be set before the first tap. Selection state lives in
 * the items themselves, so the activity changes it and then notifies the adapter to rebind.
 */
package me.mibenia.destinationservices.Login;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.mibenia.destinationservices.R;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.CustomViewHolder> {
    private List<LanguageFeedItem> feedItemList;
    private Context mContext;
    private Typeface SLEEKB;
    private LanguageOnItemClickListener onItemClickListener;

    public LanguageAdapter(Context context, List<LanguageFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;

        SLEEKB = Typeface.createFromAsset(context.getAssets(),"fonts/weblysleekuisb.ttf");
    }

    @Override
    public LanguageAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_custom_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        final LanguageFeedItem feedItem = feedItemList.get(customViewHolder.getAdapterPosition());

        /* Lang */
        customViewHolder.language.setTypeface(SLEEKB);
        customViewHolder.language.setText(feedItem.getLanguage());

        if (feedItem.getFlag() != null) {
            Picasso.get().load(feedItem.getFlag()).into(customViewHolder.flag);
        } else {
            // Without a flag, any pending load is cancelled and the image is cleared, so a
            // recycled view cannot keep showing an earlier row's flag.
            Picasso.get().cancelRequest(customViewHolder.flag);
            customViewHolder.flag.setImageDrawable(null);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so it reflects the row's current
                // place in the adapter.
                onItemClickListener.onItemClick(feedItem, v, customViewHolder.getAdapterPosition());
            }
        };

        /* Selected */
        if (feedItem.getSelected()) {
            customViewHolder.parentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.backgroundColorPrim));
        } else {
            customViewHolder.parentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        }

        // The same listener goes on the row and on each of its children, so a tap anywhere on the
        // row reaches it.
        customViewHolder.parentLayout.setOnClickListener(onClickListener);
        customViewHolder.language.setOnClickListener(onClickListener);
        customViewHolder.flag.setOnClickListener(onClickListener);

        customViewHolder.itemView.setOnClickListener(onClickListener);
    }

    public LanguageOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(LanguageOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (feedItemList != null ? feedItemList.size() : 0);
    }

    /**
     * Empties the list that the activity also holds; the caller has to notify the adapter
     * afterwards.
     */
    public void clearData() {
        feedItemList.clear();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView language;
        CircleImageView flag;
        RelativeLayout parentLayout;

        CustomViewHolder(View view) {
            super(view);
            this.parentLayout = view.findViewById(R.id.parentLayout);
            this.flag = view.findViewById(R.id.flag);
            this.language = view.findViewById(R.id.language);
        }
    }
}
