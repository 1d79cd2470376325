/*
 * Binds a list of activity feed items to rows, each with a resort image, an avatar, three text
 * lines and a "who else" button. The constructor does three things once: it loads a typeface from
 * assets, builds an opaque text color from three components stored in the "colors" preferences,
 * and resolves the button label. onBindViewHolder applies all three to every row it binds. Images
 * load through Picasso. The button passes the row's item to the listener set with
 * setOnItemClickListener, which is read only when the button is clicked.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.Listeners.UserTabBarActivityOnItemClickListener;
import me.mibenia.destinationservices.UserTabBar.Model.UserTabBarActivityFeedItem;

public class UserTabBarActivityAdapter extends RecyclerView.Adapter<UserTabBarActivityAdapter.CustomViewHolder> {
    /**
     * Held by reference, not copied, so later changes to it appear once the owner notifies the
     * adapter.
     */
    private List<UserTabBarActivityFeedItem> feedItemList;
    private Typeface SLEEKL;
    private UserTabBarActivityOnItemClickListener onItemClickListener;
    private int secondary_color;
    private static final String FWL_COLORS = "colors";
    /**
     * Button label, resolved once in the constructor so that binding does no lookup.
     */
    private String whoElseString;

    public UserTabBarActivityAdapter(Context context, List<UserTabBarActivityFeedItem> UserTabBarActivityFeedItemList) {
        this.feedItemList = UserTabBarActivityFeedItemList;
        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
        createSecondaryColor(context);

        String wels = Localize.translate(context,"CustomCells","JustAHintCustomCell","whoElseButton");
        // Only a null from the localized lookup falls back to the bundled string resource; any
        // non-null value, even an empty one, is used as is.
        if(wels==null) wels = context.getString(R.string.guest_see_who_else_is_going_text);

        whoElseString = wels;

    }

    private void createSecondaryColor(Context context){
        SharedPreferences colors = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        // Each missing component defaults to 0, so with nothing saved the color is opaque black;
        // saved values 255, 128 and 0 give 0xFFFF8000.
        secondary_color = Color.argb(255, colors.getInt("secondary_r",0), colors.getInt("secondary_g",0), colors.getInt("secondary_b",0));
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.guest_home_view_custom_row, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        final UserTabBarActivityFeedItem feedItem = feedItemList.get(i);
        // With a null or empty URL, the pending request for this reused view is cancelled and the
        // image cleared, so a load started for the holder's earlier item cannot fill this row.
        if (!TextUtils.isEmpty(feedItem.getResortImageString())) {
            // Scales the image to fit inside 360 by 240 pixels, keeping its aspect ratio.
            Picasso.get().load(feedItem.getResortImageString()).resize(360,240).centerInside().into(customViewHolder.resortImage);
        } else {
            Picasso.get().cancelRequest(customViewHolder.resortImage);
            customViewHolder.resortImage.setImageDrawable(null);
        }

        // Sizes are in scaled pixels, the default unit of TextView.setTextSize.
        customViewHolder.title.setTypeface(SLEEKL);
        customViewHolder.title.setTextSize(16);
        customViewHolder.title.setTextColor(secondary_color);

        customViewHolder.subtitle.setTypeface(SLEEKL);
        customViewHolder.subtitle.setTextSize(12);

        customViewHolder.desc.setTypeface(SLEEKL);
        customViewHolder.desc.setTextSize(14);

        customViewHolder.whoElseButton.setTypeface(SLEEKL);
        customViewHolder.whoElseButton.setTextSize(16);
        customViewHolder.whoElseButton.setTextColor(secondary_color);
        customViewHolder.whoElseButton.setText(whoElseString);

        if (!TextUtils.isEmpty(feedItem.getAvatarImageString())) {
            Picasso.get().load(feedItem.getAvatarImageString()).resize(80,80).into(customViewHolder.avatarImage);

        } else {
            Picasso.get().cancelRequest(customViewHolder.avatarImage);
            // Rows without an avatar URL show a placeholder drawable instead of staying blank.
            customViewHolder.avatarImage.setImageResource(R.drawable.upload_waiting_icon);
        }
        customViewHolder.title.setText(feedItem.getTitleString());
        customViewHolder.subtitle.setText(feedItem.getSubtitleString());
        customViewHolder.desc.setText(feedItem.getDescString());

        // The match is exact and case-sensitive; any other value hides the button and removes it
        // from layout.
        if (!feedItem.getShowButtonString().equals("holiday")) {
            customViewHolder.whoElseButton.setVisibility(View.GONE);
        } else {
            // recycled holders may have hidden the button
            customViewHolder.whoElseButton.setVisibility(View.VISIBLE);
        }

        // A fresh listener is created on each bind and captures this row's item, so a recycled
        // holder never reports the item it showed before.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem);


            }
        };
        customViewHolder.whoElseButton.setOnClickListener(onClickListener);

    }

    public UserTabBarActivityOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(UserTabBarActivityOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than an error.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Looks up each child view once when the row is created, so binding does no view searches.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarImage;
        TextView title;
        TextView subtitle;
        TextView desc;
        ImageView resortImage;
        Button whoElseButton;
        CustomViewHolder(View view) {
            super(view);
            this.avatarImage = (CircleImageView) view.findViewById(R.id.avatarImage);
            this.title = (TextView) view.findViewById(R.id.title);
            this.subtitle = (TextView) view.findViewById(R.id.subtitle);
            this.desc = (TextView) view.findViewById(R.id.desc);
            this.resortImage = (ImageView) view.findViewById(R.id.resortImage);
            this.whoElseButton = (Button) view.findViewById(R.id.whoElseButton);
        }
    }
}
