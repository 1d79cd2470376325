/*
 * Binds a list of thumbnail URL strings to grid cells, and each cell shows a themed progress
 * spinner until its image arrives. The constructor reads the spinner colour once from preferences.
 * getView then reuses or inflates a cell and waits for the picture view's first layout to learn
 * its width. It strips the URL's own query, appends size and crop parameters, and lets Picasso
 * load the result, whose callback hides the spinner whether the load succeeds or fails.
 */
package me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import me.mibenia.destinationservices.NormalUser.MostPopularSquareImageView;
import me.mibenia.destinationservices.R;

public class MyPhotosAdapter extends BaseAdapter {

    private static final String FWL_COLORS = "colors";

    /**
     * The same list object the caller passed in, read directly by getCount and getItem, so items
     * the caller appends appear after notifyDataSetChanged.
     */
    private ArrayList<String> myPhotosImages;
    /**
     * Held per instance, so it lives only as long as this adapter.
     */
    private LayoutInflater inflater = null;
    /**
     * Opaque colour built from preferences once, at construction, so later preference changes do
     * not reach this adapter.
     */
    private int secondary_color;

    public MyPhotosAdapter(Context context, ArrayList<String> myPhotosImages) {
        this.myPhotosImages = myPhotosImages;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        createSecondaryColor(context);
    }

    private void createSecondaryColor(Context context) {

        SharedPreferences colorPreferences = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        // Each channel defaults to 0, so missing keys give opaque black; stored values 255, 128
        // and 0 give 0xFFFF8000.
        secondary_color = Color.argb(255,
                colorPreferences.getInt("secondary_r", 0),
                colorPreferences.getInt("secondary_g", 0),
                colorPreferences.getInt("secondary_b", 0)
        );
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A freshly inflated cell keeps its looked-up views in a ViewHolder set as its tag, so a
        // recycled cell skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_photos_item, parent, false);
            holder = new ViewHolder();

            holder.picture = convertView.findViewById(R.id.picture);
            holder.overlay = convertView.findViewById(R.id.overlay);
            holder.progressView = convertView.findViewById(R.id.progress_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The spinner is restarted on every bind because a recycled cell may have had it hidden by
        // an earlier load.
        holder.progressView.setVisibility(View.VISIBLE);
        holder.progressView.startAnimation();
        holder.progressView.setColor(secondary_color);

        ViewTreeObserver observer = holder.picture.getViewTreeObserver();
        // The picture's width is 0 before layout, so the request waits for the next global layout,
        // and the listener removes itself first so its body runs once per registration.
        if (observer.isAlive()) {
            final ViewHolder finalHolder = holder;
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    finalHolder.picture.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    try {
                        String image = getUrlWithoutParameters(myPhotosImages.get(position)) + "?w=" + finalHolder.picture.getWidth() +"&h="+ finalHolder.picture.getWidth() +"&auto=compress&fit=crop&crop=focalpoint";
                        Picasso.get().load(image).fit().centerCrop().into(finalHolder.picture, new Callback() {
                            @Override
                            public void onSuccess() {
                                finalHolder.progressView.setVisibility(View.GONE);
                                finalHolder.progressView.stopAnimation();
                            }

                            @Override
                            public void onError(Exception e) {
                                finalHolder.progressView.setVisibility(View.GONE);
                                finalHolder.progressView.stopAnimation();
                            }
                        });
                    } catch (URISyntaxException e) {
                        // A malformed URL is logged. No load starts, so the cell is cleared and
                        // the spinner is hidden.
                        e.printStackTrace();
                        Picasso.get().cancelRequest(finalHolder.picture);
                        finalHolder.picture.setImageDrawable(null);
                        finalHolder.progressView.setVisibility(View.GONE);
                        finalHolder.progressView.stopAnimation();
                    }
                }
            });
        }

        return convertView;
    }

    private class ViewHolder {
        MostPopularSquareImageView picture;
        MostPopularSquareImageView overlay;
        CircularProgressView progressView;
    }

    private String getUrlWithoutParameters(String urlString) throws URISyntaxException {
        URI uri = new URI(urlString);
        return new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment()).toString();
    }
}
