/*
 * Supplies category rows, each an image and a name, to an AdapterView. It reuses convertView rows
 * and keeps a holder in each row's tag, so views are looked up once per inflated row. Images load
 * through Picasso and names use one typeface loaded from assets. Tapping a row's image hands its
 * item to the listener given to setOnItemClickListener. The list is kept by reference, and
 * clearData empties it in place.
 */
package me.mibenia.destinationservices.UserTabBar.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.Listeners.UserCorePlacesCategoriesClickListener;
import me.mibenia.destinationservices.UserTabBar.Model.UserCorePlacesCategoriesFeedItem;

@SuppressWarnings("FieldCanBeLocal")
public class UserCorePlacesCategoriesAdapter extends BaseAdapter {

    private List<UserCorePlacesCategoriesFeedItem> feedsList;

    /**
     * Held per instance, so it lives only as long as this adapter.
     */
    private LayoutInflater inflater = null;
    private Typeface SLEEKB;

    private UserCorePlacesCategoriesClickListener onItemClickListener;

    public UserCorePlacesCategoriesAdapter(Context context, List<UserCorePlacesCategoriesFeedItem> feedsList) {
        this.feedsList = feedsList;
        SLEEKB = Typeface.createFromAsset(context.getAssets(), "fonts/weblysleekuisb.ttf");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list must be non-null, since its size is read directly.
        return feedsList.size();
    }

    @Override
    public Object getItem(int position) {
        return feedsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are list positions, so an id follows the position, not the item, when the list
        // changes.
        return position;
    }

    /**
     * Stored in each row's tag so a reused row gets its views back without findViewById.
     */
    private static class ViewHolder {
        ImageView category_image;
        TextView category_name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        final ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and given a new
        // holder. Otherwise the holder is read back from the tag.
        if (vi == null) {
            vi = inflater.inflate(R.layout.user_core_places_categories_custom_row, parent,
                    false);
            holder = new ViewHolder();
            holder.category_image = vi.findViewById(R.id.category_image);
            holder.category_name = vi.findViewById(R.id.category_name);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        final UserCorePlacesCategoriesFeedItem user_core_places_categories_feeditem = feedsList
                .get(position);

        // Image
        if (!TextUtils.isEmpty(user_core_places_categories_feeditem.getCategory_image())) {
            Picasso.get().load(user_core_places_categories_feeditem.getCategory_image()).fit().into(holder.category_image);
        } else {
            // Cancelling first keeps an earlier load for this reused image view from filling it
            // after it has been cleared.
            Picasso.get().cancelRequest(holder.category_image);
            holder.category_image.setImageDrawable(null);
        }

        // Place Category Name
        holder.category_name.setTypeface(SLEEKB);
        // With a null name the text is left as it was, so a reused row keeps the name it showed
        // before.
        if (user_core_places_categories_feeditem.getCategory_name() != null) {
            holder.category_name.setText(user_core_places_categories_feeditem.getCategory_name());
        }

        // Only the image gets this listener, so taps elsewhere on the row do not reach it.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(user_core_places_categories_feeditem);
            }
        };

        holder.category_image.setOnClickListener(onClickListener);

        return vi;
    }

    public UserCorePlacesCategoriesClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(UserCorePlacesCategoriesClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must, so the view stops asking for positions
     * that are gone.
     */
    public void clearData() {
        feedsList.clear();
    }
}
