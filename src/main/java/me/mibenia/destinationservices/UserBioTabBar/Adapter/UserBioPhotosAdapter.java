/*
 * Supplies a list or grid widget with square thumbnails loaded from a list of image path strings.
 * getView reuses row views through a ViewHolder stored in each view's tag. It shows a progress
 * spinner tinted with the secondary color from the "colors" preferences, then starts a Picasso
 * load whose callback hides the spinner whether the image arrives or fails.
 */
package me.mibenia.destinationservices.UserBioTabBar.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.mibenia.destinationservices.NormalUser.MostPopularSquareImageView;
import me.mibenia.destinationservices.R;

public class UserBioPhotosAdapter extends BaseAdapter {
    private static final String FWL_COLORS = "colors";

    /**
     * Read directly by getCount and getItem with no null check, so it must not be null.
     */
    private ArrayList<String> myPhotosImages;

    /**
     * Held per instance, so it lives only as long as this adapter.
     */
    private LayoutInflater inflater;

    /**
     * An opaque color built from preference channels, black when none are saved; read once in the
     * constructor.
     */
    private int secondary_color;

    public UserBioPhotosAdapter(Context context, ArrayList<String> myPhotosImages) {
        this.myPhotosImages = myPhotosImages;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        createSecondaryColor(context);
    }

    private void createSecondaryColor(Context context) {
        final SharedPreferences sh_Pref = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);

        secondary_color = Color.argb(255, sh_Pref.getInt("secondary_r", 0), sh_Pref.getInt("secondary_g", 0), sh_Pref.getInt("secondary_b", 0));
    }

    @Override
    public int getCount() {
        return myPhotosImages.size();
    }

    @Override
    public Object getItem(int position) {
        return myPhotosImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id, so ids change when items are inserted or
        // removed before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when no recycled view is passed in; otherwise its holder is
        // read back from the tag set below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_photos_item, parent, false);
            holder = new ViewHolder();
            holder.picture = (MostPopularSquareImageView) convertView
                    .findViewById(R.id.picture);
            holder.overlay = (MostPopularSquareImageView) convertView.findViewById(R.id.overlay);
            holder.progressView = (CircularProgressView) convertView.findViewById(R.id.progress_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The spinner is shown and restarted on every call because a recycled row may have had it
        // hidden by an earlier load.
        holder.progressView.setVisibility(View.VISIBLE);
        holder.progressView.startAnimation();
        holder.progressView.setColor(secondary_color);

        // Images are decoded at 120x120 pixels with centerInside, so the whole picture fits inside
        // that box without cropping.
        Picasso.get()
                .load(myPhotosImages.get(position))
                .resize(120, 120)
                .centerInside()
                .into(holder.picture, new Callback() {
                    // Both callbacks hide and stop the spinner, so it stops after a load finishes
                    // whether the load succeeded or failed.
                    @Override
                    public void onSuccess() {
                        holder.progressView.setVisibility(View.GONE);
                        holder.progressView.stopAnimation();
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.progressView.setVisibility(View.GONE);
                        holder.progressView.stopAnimation();
                    }
                });

        return convertView;
    }

    private class ViewHolder {
        MostPopularSquareImageView picture, overlay;
        CircularProgressView progressView;
    }
}
