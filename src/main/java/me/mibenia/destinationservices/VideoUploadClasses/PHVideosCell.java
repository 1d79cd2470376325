package me.mibenia.destinationservices.VideoUploadClasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import me.mibenia.destinationservices.Helpers.SquareImageView;
import me.mibenia.destinationservices.R;

/**
 * Grid adapter for the video picker; position N uses videosArray, durationsArray and the thumbnail
 * of the same index. selectedIndexes holds file paths, not positions, and is the same list the
 * picker edits, so toggles show after notifyDataSetChanged.
 */
class PHVideosCell extends BaseAdapter {

    private static final String FWL_COLORS = "colors";
    /**
     * Held per instance, so it lives only as long as this adapter.
     */
    private LayoutInflater inflater = null;
    private ArrayList<String> videosArray;
    private ArrayList<String> durationsArray;
    private ArrayList<String> selectedIndexes;
    private int secondary_color;

    private Context ctx;

    private Picasso picassoInstance;

    private Typeface SLEEKL;

    PHVideosCell(Context context, ArrayList<String> videosArray, ArrayList<String> durationsArray, ArrayList<String> selectedIndexes) {

        this.videosArray = videosArray;
        this.durationsArray = durationsArray;
        this.selectedIndexes = selectedIndexes;
        this.ctx = context;

        SLEEKL = Typeface.createFromAsset(ctx.getAssets(), "fonts/weblysleekuisl.ttf");

        // A separate, shared Picasso instance carries the video handler, so "video:" requests are answered
        // by VideoRequestHandler rather than the default handlers.
        picassoInstance = VideoRequestHandler.loader(context);

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        createSecondaryColor(context);
    }

    private void createSecondaryColor(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        // Missing keys fall back to 0, giving opaque black.
        secondary_color = Color.argb(255, prefs.getInt("secondary_r", 0), prefs.getInt("secondary_g", 0), prefs.getInt("secondary_b", 0));
    }

    public int getCount() {
        return videosArray.size();
    }

    public Object getItem(int position) {
        return videosArray.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View vi, ViewGroup parent) {

        ViewHolder holder;
        if (vi == null) {

            // no view yet, inflate new one!
            vi = inflater.inflate(R.layout.ph_videos_cell, parent, false);

            // define your UI elements
            holder = new ViewHolder();

            holder.image = vi.findViewById(R.id.image);
            holder.overlay = vi.findViewById(R.id.overlay);
            holder.toggle = vi.findViewById(R.id.toggle);
            holder.durationTextView = vi.findViewById(R.id.durationTextView);

            // attach holder to view
            vi.setTag(holder);
        } else {

            // get holder from view
            holder = (ViewHolder) vi.getTag();
        }

        // update UI with data values
        holder.durationTextView.setVisibility(View.GONE);


        Drawable draw = ContextCompat.getDrawable(ctx, R.drawable.uploadselectedicon);
        if (draw != null) {
            // mutate() gives this drawable its own state, so tinting it does not change other
            // instances loaded from the same resource.
            draw = DrawableCompat.wrap(draw).mutate();
            // tint the selection icon with the secondary color
            DrawableCompat.setTint(draw, secondary_color);
            holder.toggle.setImageDrawable(draw);
        } else {
            holder.toggle.setImageResource(R.drawable.uploadselectedicon);
        }

        // Selection is matched by path string, so it holds even if positions shift.
        if (selectedIndexes.contains(videosArray.get(position))) {

            holder.toggle.setVisibility(View.VISIBLE);
            holder.overlay.setVisibility(View.VISIBLE);
        } else {

            holder.toggle.setVisibility(View.INVISIBLE);
            holder.overlay.setVisibility(View.INVISIBLE);
        }

        Uri videoUri = Uri.parse(this.videosArray.get(position));
        if (videoUri != null && videoUri.getPath() != null) {

            File file = new File(videoUri.getPath());

            // When the file is missing no request starts, and the duration stays hidden for this
            // cell.
            if (file.exists()) {

                final ViewHolder finalHolder = holder;
                // The request URI is "video:" plus the path, e.g. "video:/sdcard/a.mp4"; its path
                // part is what VideoRequestHandler reads.
                picassoInstance.load(VideoRequestHandler.SCHEME_VIDEO + ":" + videosArray.get(position)).into(holder.image, new Callback() {
                    @Override
                    public void onSuccess() {

                        finalHolder.durationTextView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {

                        finalHolder.durationTextView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        holder.durationTextView.setTypeface(SLEEKL);
        holder.durationTextView.setTextSize(10);
        // durationsArray must have at least as many entries as videosArray.
        holder.durationTextView.setText(durationsArray.get(position));

        return vi;
    }

    private class ViewHolder {
        SquareImageView image;
        SquareImageView overlay;
        ImageView toggle;
        TextView durationTextView;
    }
}
