/*
 * Fills a RecyclerView with notification rows, each showing a title, an upper-cased time-ago text,
 * a message and a photo. Two font assets are loaded once in the constructor and reused on every
 * bind. Each bind copies one item into the row views. It then puts a single click listener, built
 * around that item, on the four child views, so a tap on any of them reports the item to the
 * listener set through setOnItemClickListener.
 */
package me.mibenia.destinationservices.MenuViews.Adapter;

import android.content.Context;
import android.content.res.AssetManager;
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

import me.mibenia.destinationservices.MenuViews.Listeners.NotificationCenterOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.Model.NotificationCenterFeedItem;
import me.mibenia.destinationservices.R;

public class NotificationCenterAdapter extends RecyclerView.Adapter<NotificationCenterAdapter.CustomViewHolder> {

    /**
     * The caller's list itself is kept, so changes made to it show up once the adapter is
     * notified.
     */
    private List<NotificationCenterFeedItem> feedItemList;
    private NotificationCenterOnItemClickListener onItemClickListener;
    private Typeface SLEEKL;
    private Typeface SLEEKB;

    public NotificationCenterAdapter(Context mContext, List<NotificationCenterFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        AssetManager mgr = mContext.getAssets();
        SLEEKL = Typeface.createFromAsset(mgr,"fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(mgr,"fonts/weblysleekuisb.ttf");
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_center_custom_row, parent, false);
        CustomViewHolder viewHolder = new CustomViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {

        final NotificationCenterFeedItem feedItem = feedItemList.get(position);

        holder.notification_title.setTypeface(this.SLEEKB);
        holder.notification_title.setTextSize(16);
        holder.notification_time_ago.setTypeface(this.SLEEKL);
        // setTextSize takes scaled pixels; the time-ago text is the smallest at 9sp, against 16
        // for the title and 13 for the message.
        holder.notification_time_ago.setTextSize(9);
        holder.notification_message.setTypeface(this.SLEEKL);
        holder.notification_message.setTextSize(13);

        holder.notification_title.setText(feedItem.getNotificationTitleString());
        // Upper-casing uses the device's default locale, so "2 hours ago" shows as "2 HOURS AGO".
        holder.notification_time_ago.setText(feedItem.getNotificationTimeAgoString().toUpperCase());
        holder.notification_message.setText(feedItem.getNotificationMessageString());

        String photoString = feedItem.getNotificationPhotoString();
        // An empty path is turned into null, which Picasso treats as no image: it starts no
        // request and cancels any load still pending for this view from its previous item.
        Picasso.get().load(TextUtils.isEmpty(photoString) ? null : photoString).fit().into(holder.notification_photo);

        // This listener captures the row's item and reads the adapter's listener at tap time, so
        // setOnItemClickListener must be called before any tap.
        View.OnClickListener mibeniaOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(feedItem);
            }
        };

        holder.notification_title.setOnClickListener(mibeniaOnClickListener);
        holder.notification_time_ago.setOnClickListener(mibeniaOnClickListener);
        holder.notification_message.setOnClickListener(mibeniaOnClickListener);
        // Only these four views get the listener; the row's own itemView is not given one here.
        holder.notification_photo.setOnClickListener(mibeniaOnClickListener);

    }

    public NotificationCenterOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(NotificationCenterOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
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

        TextView notification_title;
        ImageView notification_photo;
        TextView notification_time_ago;
        TextView notification_message;

        CustomViewHolder(View view) {
            super(view);

            this.notification_title = view.findViewById(R.id.notification_title);
            this.notification_photo = view.findViewById(R.id.notification_photo);
            this.notification_time_ago = view.findViewById(R.id.notification_time_ago);
            this.notification_message = view.findViewById(R.id.notification_message);
        }
    }
}
