/*
 * Shows a row of language flag images, each loaded by Picasso from the item's URL. The list can be
 * swapped with updateData or emptied with clearData. Neither method notifies the adapter, so the
 * caller has to trigger a refresh afterwards.
 */
package me.mibenia.destinationservices.CustomCells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.mibenia.destinationservices.R;

public class MyAccountLangsAdapter extends RecyclerView.Adapter<MyAccountLangsAdapter.CustomViewHolder> {

    private List<MyAccountLangsFeedItem> feedItems;
    private Context mContext;

    public MyAccountLangsAdapter(Context mContext, List<MyAccountLangsFeedItem> feedItemList) {
        this.feedItems = feedItemList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.rep_langs_custom_view, parent, false);
        return new CustomViewHolder(view);
    }

    /**
     * fit() scales each flag to the size of its image view once the view has been measured.
     */
    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder customViewHolder, int i) {
        //get the latest feed item based off position
        MyAccountLangsFeedItem feedItem = feedItems.get(customViewHolder.getAdapterPosition());

        //load the flag image
        Picasso.get().load(feedItem.getFlag_url()).fit().into(customViewHolder.flag);
    }

    @Override
    public int getItemCount() {
        return (null != feedItems ? feedItems.size() : 0);
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView flag;

        CustomViewHolder(View view) {
            super(view);
            this.flag = view.findViewById(R.id.flag);
        }
    }

    /**
     * Copies the elements into a new list, so later changes to the passed list do not reach the
     * adapter.
     */
    public void updateData(List<MyAccountLangsFeedItem> newFeedItems) {
        this.feedItems = new ArrayList<>();
        feedItems.addAll(newFeedItems);
    }

    /**
     * Until updateData has run, this is the list given to the constructor, so clearing it also
     * empties the caller's list.
     */
    public void clearData() {
        this.feedItems.clear();
    }

}
