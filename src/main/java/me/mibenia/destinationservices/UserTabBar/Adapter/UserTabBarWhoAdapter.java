/*
 * Shows a list of UserTabBarWhoFeedItem entries as RecyclerView rows, each inflated from
 * who_else_custom_row and held in a CustomViewHolder that caches its five child views.
 * onBindViewHolder fills a row from the item at its position: the full name in a font loaded once
 * in the constructor, chat button and separator visibility from the item's flags, the photo
 * through Picasso, and a red or green status bulb. Taps on the title, photo, status image or chat
 * button all reach the one listener given to setOnItemClickListener, together with the bound item
 * and the tapped view.
 */
package me.mibenia.destinationservices.UserTabBar.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.Listeners.UserTabBarWhoOnItemClickListener;
import me.mibenia.destinationservices.UserTabBar.Model.UserTabBarWhoFeedItem;

public class UserTabBarWhoAdapter extends RecyclerView.Adapter<UserTabBarWhoAdapter.CustomViewHolder> {

    /**
     * The caller's list is kept as given, not copied, so later edits to it reach rows bound
     * afterwards; a null list means no rows.
     */
    private List<UserTabBarWhoFeedItem> feedItemList;
    private UserTabBarWhoOnItemClickListener onItemClickListener;

    private Context mContext;
    /**
     * Loaded once in the constructor and shared by every bound row, so the font asset is not read
     * again on each bind.
     */
    private Typeface SLEEKL;


    public UserTabBarWhoAdapter(Context context, List<UserTabBarWhoFeedItem> feedItemList){
        this.feedItemList = feedItemList;
        this.mContext = context;
        SLEEKL = Typeface.createFromAsset(mContext.getAssets(), "fonts/weblysleekuisl.ttf");

    }


    @Override
    public UserTabBarWhoAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's params are resolved against it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.who_else_custom_row,viewGroup,false);
        return new CustomViewHolder(view);
    }


    @Override
    public void onBindViewHolder(UserTabBarWhoAdapter.CustomViewHolder customViewHolder, int i) {

        final UserTabBarWhoFeedItem feedItem = feedItemList.get(i);
        customViewHolder.friends_title.setTypeface(SLEEKL);
        customViewHolder.friends_title.setTextSize(16);
        // The no-unit setTextSize overload uses sp, so the name is drawn at 16sp; the first and
        // last names fill the two arguments of username_concatenation in that order.
        customViewHolder.friends_title.setText(mContext.getString(R.string.username_concatenation, feedItem.getFriendsFirstNameString(),  feedItem.getFriendsLastNameString()));

        // Both branches set visibility, here and for the separator, because holders are recycled
        // and would otherwise keep the previous row's state.
        if (feedItem.getShowChatButton()){
            customViewHolder.chatButton.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.chatButton.setVisibility(View.GONE);
        }

        if (feedItem.getShowSeparator()){
            customViewHolder.separator.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.separator.setVisibility(View.GONE);
        }

        // fit() scales the image to the ImageView's measured size, so Picasso waits until the view
        // has been laid out before loading.
        Picasso.get().load(feedItem.getFriendsPhotoString())
                .fit()
                .into(customViewHolder.friends_photo);

        // Built on every bind so it captures this position's item; a recycled holder then reports
        // its new item, not the one it showed before. setOnItemClickListener must have been called
        // before any tap, since onClick calls the listener directly.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(feedItem, view);
            }
        };

        // Only the exact, case-sensitive text "offline" picks the red bulb; anything else, such as
        // "Offline" or "online", shows green. The value must be non-null because equals is called
        // on it.
        if (feedItem.getFriendsIsOnline().equals("offline")){
            Drawable redLight = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_red_bulb, null);
            customViewHolder.statusImage.setBackground(redLight);
        } else {
            Drawable greenLight = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.circle_status_green_bulb, null);
            customViewHolder.statusImage.setBackground(greenLight);
        }

        customViewHolder.friends_title.setOnClickListener(listener);
        customViewHolder.friends_photo.setOnClickListener(listener);
        customViewHolder.statusImage.setOnClickListener(listener);
        customViewHolder.chatButton.setOnClickListener(listener);
    }


    /**
     * Static, so it holds no reference to the adapter; the five child views are looked up once per
     * holder rather than on every bind.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView friends_title;
        ImageView friends_photo;
        View statusImage;
        ImageButton chatButton;
        View separator;


        CustomViewHolder(View view){
            super(view);
            this.friends_title = view.findViewById(R.id.friends_title);
            this.friends_photo = view.findViewById(R.id.friends_photo);
            this.statusImage = view.findViewById(R.id.statusImage);
            this.chatButton = view.findViewById(R.id.chatButton);
            this.separator = view.findViewById(R.id.separator);
        }

    }


    public UserTabBarWhoOnItemClickListener getOnItemClickListener(){
        return onItemClickListener;
    }

    public void setOnItemClickListener(UserTabBarWhoOnItemClickListener itemClickListenerIn){
        this.onItemClickListener = itemClickListenerIn;
    }

    @Override
    public int getItemCount() {
        // A null list counts as 0 rows, so onBindViewHolder is never reached for it.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

}
