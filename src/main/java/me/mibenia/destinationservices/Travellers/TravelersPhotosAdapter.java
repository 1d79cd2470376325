/*
 * Binds travellers' photos to square grid cells that show a like icon and a like count. Each bind
 * first clears any pending or shown image. It then waits for the picture view to be laid out and
 * requests a thumbnail cropped to the view's pixel width. That URL is built by stripping the
 * stored thumbnail URL's query in getUrlWithoutParameters and appending size and crop parameters.
 * Taps on the picture, not on the rest of the cell, go to the listener set with
 * setOnItemClickListener.
 */
package me.mibenia.destinationservices.Travellers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import me.mibenia.destinationservices.NormalUser.MostPopularSquareImageView;
import me.mibenia.destinationservices.R;

public class TravelersPhotosAdapter extends RecyclerView.Adapter<TravelersPhotosAdapter.CustomViewHolder> {
    private List<TravelersPhotosFeedItem> feedItemList;
    private TravelersPhotosOnItemClickListener onItemClickListener;
    private Typeface SLEEKL;

    public TravelersPhotosAdapter(Context context, List<TravelersPhotosFeedItem> feedItemList) {
        this.feedItemList = feedItemList;

        SLEEKL = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisl.ttf");
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trevelers_photos_custom_row, parent, false);
        return new CustomViewHolder(view);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        MostPopularSquareImageView picture;
        ImageView likes_image;
        TextView likes_count;

        CustomViewHolder(View view) {
            super(view);

            picture = (MostPopularSquareImageView) view.findViewById(R.id.picture);
            likes_image = (ImageView) view.findViewById(R.id.likes_image);
            likes_count = (TextView) view.findViewById(R.id.likes_count);
        }
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        final TravelersPhotosFeedItem feedItem = feedItemList.get(i);

        // Clearing first means a recycled cell never shows, or later receives, the previous item's
        // picture; with an empty thumbnail URL the cell stays blank.
        Picasso.get().cancelRequest(customViewHolder.picture);
        customViewHolder.picture.setImageDrawable(null);

        if (!TextUtils.isEmpty(feedItem.getThumb_url())){
            // The URL needs the view's width, which is only known after layout, so the load waits
            // for the next global layout.
            ViewTreeObserver vto = customViewHolder.picture.getViewTreeObserver();
            if (vto.isAlive()){
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener at once makes the load run only on the first
                        // layout after binding, not on every later layout pass.
                        customViewHolder.picture.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        try {
                            // Request a square crop sized to the laid-out view width
                            // The original query is dropped and the width is used for both w and
                            // h, giving a square crop. For example, /p.jpg?x=1 at 300 px becomes
                            // /p.jpg?w=300&h=300&auto=compress&fit=crop&crop=focalpoint.
                            String new_url = getUrlWithoutParameters(feedItem.getThumb_url())+"?w="+customViewHolder.picture.getWidth()+"&h="+customViewHolder.picture.getWidth()+"&auto=compress&fit=crop&crop=focalpoint";
                            Picasso.get().load(new_url)
                                    .fit()
                                    .centerCrop()
                                    .into(customViewHolder.picture);
                        } catch (URISyntaxException e) {
                            // A thumbnail URL that cannot be parsed as a URI leaves the picture
                            // blank; the error is only printed.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        customViewHolder.likes_count.setTypeface(SLEEKL);
        customViewHolder.likes_count.setTextSize(12);

        // Only a value of exactly 1 shows the red icon; any other value shows the white one.
        if (feedItem.getUser_liked() == 1)
            customViewHolder.likes_image.setImageResource(R.drawable.likebuttonred);
        else
            customViewHolder.likes_image.setImageResource(R.drawable.likebuttonwhite);

        // likes is a string, so it is shown exactly as stored, with no number formatting.
        customViewHolder.likes_count.setText(feedItem.getLikes());

        View.OnClickListener onButtonClickListener = new View.OnClickListener() {

            public void onClick(View v) {
                // The position is read when the tap happens, so it tracks changes made after
                // binding.
                onItemClickListener.onItemClick(feedItem, v, customViewHolder.getAdapterPosition());
            }
        };

        customViewHolder.picture.setOnClickListener(onButtonClickListener);

    }

    public TravelersPhotosOnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(TravelersPhotosOnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Rebuilds the URI from scheme, authority, path and fragment with a null query, so everything
     * after '?' is dropped while a '#' fragment is kept; a string that is not a valid URI throws
     * URISyntaxException to the caller.
     */
    private String getUrlWithoutParameters(String url)
            throws URISyntaxException {
        URI uri = new URI(url);
        return new URI(uri.getScheme(),
                uri.getAuthority(),
                uri.getPath(),
                null,
                uri.getFragment()).toString();
    }
}
