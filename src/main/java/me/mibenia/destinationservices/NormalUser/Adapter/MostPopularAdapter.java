/*
 * Binds three parallel string lists (titles, country labels and image URLs) to list rows, one row
 * per position. The constructor loads two font assets and the inflater once. getView then inflates
 * or reuses a row, caches its three child views in a ViewHolder tag, loads that position's image
 * through Picasso and styles both labels. All three lists are read at the same index, so they must
 * stay aligned in order and length.
 */
package me.mibenia.destinationservices.NormalUser.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.mibenia.destinationservices.R;

public class MostPopularAdapter extends BaseAdapter{
    private LayoutInflater inflater = null;

    private ArrayList<String> topResortsNames;
    private ArrayList<String> topResortsCountryNames;
    private ArrayList<String> topResortsImages;

    private class ViewHolder {
        ImageView picture;
        TextView textView;
        TextView countryTextView;
    }

    private Typeface SLEEKB;
    private Typeface SLEEKL;

    public MostPopularAdapter(Context mContext, ArrayList<String> mTopResortsNames, ArrayList<String> mTopResortsCountryNames,ArrayList<String> mTopResortsImages) {
        topResortsNames = mTopResortsNames;
        topResortsCountryNames = mTopResortsCountryNames;
        topResortsImages = mTopResortsImages;

        SLEEKB = Typeface.createFromAsset(mContext.getAssets(),"fonts/weblysleekuisb.ttf");
        SLEEKL = Typeface.createFromAsset(mContext.getAssets(),"fonts/weblysleekuisl.ttf");

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override
    public int getCount() {
        // The row count comes from the names list alone, so the country and image lists need at
        // least as many entries, or getView throws for the extra positions.
        return topResortsNames.size();
    }

    @Override
    public Object getItem(int position) {
        return topResortsNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so only then is the layout
        // inflated and its views looked up; later calls reuse the holder stored in the tag.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.most_popular_item, parent, false);
            holder = new ViewHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.picture);
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            holder.countryTextView = (TextView) convertView.findViewById(R.id.countryTextView);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // fit() waits until the ImageView has been measured and then scales the image to its
        // bounds.
        Picasso.get()
                .load(topResortsImages.get(position))
                .fit()
                .into(holder.picture);

        holder.textView.setTypeface(SLEEKB);
        holder.textView.setTextSize(15);
        holder.textView.setText(topResortsNames.get(position));

        holder.countryTextView.setTypeface(SLEEKL);
        holder.countryTextView.setTextSize(13);
        holder.countryTextView.setText(topResortsCountryNames.get(position));

        return convertView;
    }

}
