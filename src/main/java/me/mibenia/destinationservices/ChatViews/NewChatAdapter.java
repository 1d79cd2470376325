/*
 * Feeds a RecyclerView list that mixes header rows and chat group rows, choosing the row kind by
 * the runtime class of each list element. getItemViewType decides header or item,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the element at that
 * position and fills the views. A tint color is read once from shared preferences at construction
 * and used for the owner star. The custom typeface is loaded once and shared by every row. Taps on
 * item rows are forwarded to the listener set through setOnItemClickListener.
 */
package me.mibenia.destinationservices.ChatViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.mibenia.destinationservices.R;

import org.apache.commons.lang3.StringEscapeUtils;

public class NewChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private NewChatOnItemClickListener onItemClickListener;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Holds the same list object the caller passed in, so clearData empties the caller's list as
     * well.
     */
    private List<NewChatBean> feedItemList;
    private Context mContext;
    private Typeface SLEEKL;
    /**
     * Opaque ARGB color built from stored RGB parts; in this class it only tints the owner star.
     */
    private int primary_color;
    private static final String FWL_COLORS = "colors";

    public NewChatAdapter(Context context, List<NewChatBean> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;


        // load the user's primary color
        createPrimaryColor(context);

        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
    }

    /**
     * Missing keys default to 0, so with nothing stored the color is opaque black; for example
     * r=33, g=150, b=243 gives 0xFF2196F3.
     */
    private void createPrimaryColor(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        primary_color = Color.argb(255, settings.getInt("primary_r", 0), settings.getInt("primary_g", 0), settings.getInt("primary_b", 0));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType comes from getItemViewType, so the holder class matches the element type at
        // that position.
        if (viewType == TYPE_HEADER) {
            v = inflater.inflate(R.layout.new_chat_custom_row_header, parent, false);
            viewHolder = new CustomViewHolderHeader(v);
        } else {
            v = inflater.inflate(R.layout.new_chat_custom_row_item, parent, false);
            viewHolder = new CustomViewHolderItem(v);
        }


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the holder's current adapter position; the casts below hold because the holder was
        // created for the same element type.
        if (holder instanceof CustomViewHolderHeader) {
            NewChatHeader newChatHeader = (NewChatHeader) feedItemList.get(holder.getAdapterPosition());
            CustomViewHolderHeader customViewHolderHeader = (CustomViewHolderHeader) holder;
            customViewHolderHeader.header_title.setTypeface(SLEEKL);
            customViewHolderHeader.header_title.setTextSize(13);
            customViewHolderHeader.header_title.setText(newChatHeader.getHeader());
        } else if (holder instanceof CustomViewHolderItem) {
            final NewChatItem newChatItem = (NewChatItem) feedItemList.get(holder.getAdapterPosition());
            final CustomViewHolderItem customViewHolderItem = (CustomViewHolderItem) holder;

            // Resolves the position when the tap happens, so it reflects moves made since binding.
            // The listener must be set before any tap, since it is not checked for null.
            final View.OnClickListener mListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(newChatItem, view, holder.getAdapterPosition());
                }
            };

            customViewHolderItem.group_name.setTypeface(SLEEKL);
            customViewHolderItem.group_name.setTextSize(16);
            String group_name = StringEscapeUtils.unescapeJava(newChatItem.getGroup_name());
            customViewHolderItem.group_name.setText(group_name);

            if(newChatItem.getIs_group_owner()) {
                Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.moderator_star, null);
                if (drawable != null) {
                    // Wrapping and mutating give this row its own drawable state, so the tint does
                    // not change the star drawn elsewhere from the same resource.
                    drawable = DrawableCompat.wrap(drawable);
                    drawable = drawable.mutate();
                    DrawableCompat.setTint(drawable, primary_color);
                }
                if (drawable != null) {
                    customViewHolderItem.group_name.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }
            } else {
                // Cleared explicitly because holders are recycled and may still carry a star from
                // an earlier owner row.
                customViewHolderItem.group_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            customViewHolderItem.group_count.setTypeface(SLEEKL);
            customViewHolderItem.group_count.setTextSize(10);
            customViewHolderItem.group_count.setText(newChatItem.getCount_users());
            // Cancels any load still pending for this recycled ImageView, so an earlier row's
            // photo cannot land here; fit() scales the image to the view's measured size.
            Picasso.get().cancelRequest(customViewHolderItem.group_photo);
            Picasso.get()
                    .load(newChatItem.getGroup_photo())
                    .fit()
                    .into(customViewHolderItem.group_photo);

            // Any privacy value other than exactly public shows the indicator, and the value must
            // not be null.
            customViewHolderItem.privateImage.setVisibility(newChatItem.getPrivacy().equals("public") ? View.GONE : View.VISIBLE);

            customViewHolderItem.itemView.setOnClickListener(mListener);

        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    /**
     * Also drives getItemViewType, so any element that is a NewChatHeader becomes a header,
     * wherever it sits in the list.
     */
    private boolean isPositionHeader(int position) {
        return feedItemList.get(position) instanceof NewChatHeader;
    }

    public NewChatOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(NewChatOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of failing.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Looks up the title view once at creation, so each bind can use it without searching the
     * layout again.
     */
    static class CustomViewHolderHeader extends RecyclerView.ViewHolder {
        TextView header_title;

        CustomViewHolderHeader(View view) {
            super(view);
            this.header_title = view.findViewById(R.id.header_title);
        }
    }

    /**
     * Finds all row views once at creation; onBindViewHolder then fills them for whichever item
     * the holder is reused for.
     */
    public static class CustomViewHolderItem extends RecyclerView.ViewHolder {
        ImageView group_photo;
        TextView group_name;
        TextView group_count;
        ImageButton privateImage;
        RelativeLayout myGroupsRelativeLayout;

        CustomViewHolderItem(View view) {
            super(view);
            this.group_photo = view.findViewById(R.id.group_photo);
            this.group_name = view.findViewById(R.id.group_name);
            this.group_count = view.findViewById(R.id.group_count);
            this.privateImage = view.findViewById(R.id.privateImage);
            this.myGroupsRelativeLayout = view.findViewById(R.id.myGroupsRelativeLayout);
        }
    }

    /**
     * Does not notify the adapter, so the caller must signal the change before the list redraws.
     */
    public void clearData() {
        feedItemList.clear();
    }

}
