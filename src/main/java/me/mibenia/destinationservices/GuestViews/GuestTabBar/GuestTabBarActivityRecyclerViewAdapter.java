/*
 * Fills the guest home feed list. Each row shows a resort picture, an avatar, three lines of text
 * and a button that appears only for some items. The constructor does the per-adapter setup once:
 * it loads the typeface, reads the secondary color from the "colors" preferences and resolves the
 * button label. After that, onBindViewHolder only copies item data into the views that
 * CustomViewHolder cached for the recycled row. A click on a row's button is passed, with that
 * row's feed item, to the listener given to setOnItemClickListener.
 */
package me.mibenia.destinationservices.GuestViews.GuestTabBar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.R;

class GuestTabBarActivityRecyclerViewAdapter extends RecyclerView.Adapter<GuestTabBarActivityRecyclerViewAdapter.CustomViewHolder>
{

    /**
     * Name of the preferences file that holds the secondary color components read by
     * createSecondaryColor.
     */
    private static final String FWL_COLORS = "colors";

    /**
     * Backing rows in display order; getItemCount treats null as an empty list. The reference is
     * stored as given, so later changes to the list need a RecyclerView notify call to appear.
     */
    private List<GuestTabBarActivityFeedItem> feedItemList;

    private Typeface SLEEKL;

    /**
     * Opaque color for every row's title and button text, computed once in the constructor.
     */
    private int secondary_color;

    /**
     * Button label shared by every row, resolved once instead of on each bind.
     */
    private String whoElseString;

    /**
     * Read only when a button is clicked, so a listener set after rows were bound still receives
     * their clicks.
     */
    private GuestTabBarActivityOnItemClickListener onItemClickListener;

    GuestTabBarActivityRecyclerViewAdapter(Context context, List<GuestTabBarActivityFeedItem> feedItemList)
    {
        this.feedItemList = feedItemList;

        this.SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");

        createSecondaryColor(context);

        // The localized label wins, and the bundled string resource is the fallback when translate
        // returns null.
        String translate = Localize.translate(context, "CustomCells", "JustAHintCustomCell", "whoElseButton");

        if(translate == null)
        {
            translate = context.getString(R.string.guest_see_who_else_is_going_text);
        }

        this.whoElseString = translate;
    }

    private void createSecondaryColor(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);

        // Missing keys default to 0, so with nothing stored the color is opaque black. For
        // example, stored values 30, 144 and 255 give 0xFF1E90FF.
        this.secondary_color = Color.argb(255, sp.getInt("secondary_r", 0), sp.getInt("secondary_g", 0), sp.getInt("secondary_b", 0));
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.guest_home_view_custom_row, parent, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i)
    {
        final GuestTabBarActivityFeedItem feedItem = feedItemList.get(i);

        // Picasso only loads a non-empty URL; otherwise the recycled view is cleared.
        if(!TextUtils.isEmpty(feedItem.getResortImageString()))
        {
            // Scales the image to fit within 360 by 240 pixels while keeping its aspect ratio.
            Picasso.get().load(feedItem.getResortImageString()).resize(360, 240).centerInside().into(customViewHolder.resortImage);
        }
        else
        {
            // Cancelling first keeps a load started for this holder's earlier item from landing in
            // the row after it has been cleared.
            Picasso.get().cancelRequest(customViewHolder.resortImage);
            customViewHolder.resortImage.setImageDrawable(null);
        }

        // Fonts and sizes are set on every bind, reapplying the same values to each holder.
        customViewHolder.title.setTypeface(SLEEKL);
        customViewHolder.title.setTextSize(16);
        customViewHolder.title.setTextColor(this.secondary_color);

        customViewHolder.subtitle.setTypeface(SLEEKL);
        customViewHolder.subtitle.setTextSize(12);

        customViewHolder.desc.setTypeface(SLEEKL);
        customViewHolder.desc.setTextSize(14);

        customViewHolder.whoElseButton.setTypeface(SLEEKL);
        customViewHolder.whoElseButton.setTextSize(16);

        if(!TextUtils.isEmpty(feedItem.getAvatarImageString()))
        {
            Picasso.get().load(feedItem.getAvatarImageString()).resize(80, 80).into(customViewHolder.avatarImage);
        }
        else
        {
            Picasso.get().cancelRequest(customViewHolder.avatarImage);
            // Rows without an avatar URL get a placeholder, so a recycled row never keeps the
            // previous item's avatar.
            customViewHolder.avatarImage.setImageResource(R.drawable.upload_waiting_icon);
        }

        customViewHolder.title.setText(feedItem.getTitleString());
        customViewHolder.subtitle.setText(feedItem.getSubtitleString());
        customViewHolder.desc.setText(feedItem.getDescString());
        customViewHolder.whoElseButton.setTextColor(this.secondary_color);
        customViewHolder.whoElseButton.setText(whoElseString);

        // Only an exact, case-sensitive "holiday" shows the button, and getShowButtonString must
        // not return null here.
        if(!feedItem.getShowButtonString().equals("holiday"))
        {
            customViewHolder.whoElseButton.setVisibility(View.GONE);
        }
        else
        {
            // Recycled holders may have had the button hidden
            customViewHolder.whoElseButton.setVisibility(View.VISIBLE);
        }

        // The listener captures the final feedItem, so a click reports the item bound at that
        // moment rather than a holder position.
        View.OnClickListener l = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onItemClickListener.onItemClick(feedItem);
            }
        };

        customViewHolder.whoElseButton.setOnClickListener(l);
    }

    public GuestTabBarActivityOnItemClickListener getOnItemClickListener()
    {
        return onItemClickListener;
    }

    void setOnItemClickListener(GuestTabBarActivityOnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount()
    {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Looks up the row's child views by id once per inflated row, so later binds reuse the cached
     * references.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder
    {
        CircleImageView avatarImage;
        TextView title;
        TextView subtitle;
        TextView desc;
        ImageView resortImage;
        Button whoElseButton;

        CustomViewHolder(View view)
        {
            super(view);

            avatarImage = view.findViewById(R.id.avatarImage);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
            desc = view.findViewById(R.id.desc);
            resortImage = view.findViewById(R.id.resortImage);
            whoElseButton = view.findViewById(R.id.whoElseButton);
        }
    }
}
