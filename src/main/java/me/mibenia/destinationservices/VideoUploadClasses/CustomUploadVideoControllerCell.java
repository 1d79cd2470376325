/*
 * Adapts the upload queue into grid cells, each showing a video thumbnail loaded by Picasso
 * through a custom video scheme. Only the cell at position 0 reflects gridState ("upload", "done"
 * or "error"), because the controller always works on the head of the list; every other cell shows
 * the bare thumbnail. The controller shares its list object with this adapter, changes the list or
 * calls setState, then calls notifyDataSetChanged. The retry and remove buttons forward their
 * clicks to the GridView's item click listener, and the spinner, done icon and retry background
 * are tinted with a colour read from the "colors" preferences.
 */
package me.mibenia.destinationservices.VideoUploadClasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import me.mibenia.destinationservices.Helpers.SquareImageView;
import me.mibenia.destinationservices.R;

class CustomUploadVideoControllerCell extends BaseAdapter {

    /**
     * Held per instance, so it lives only as long as this adapter.
     */
    private LayoutInflater inflater;

    /**
     * Loader built by VideoRequestHandler, so it understands its SCHEME_VIDEO URIs.
     */
    private Picasso picassoInstance;
    private ArrayList<String> videosArray;
    /**
     * Compared against "upload", "done" and "error" in getView; any other value leaves cell 0's
     * views as they were.
     */
    private String gridState;
    private Context ctx;

    private static final String FWL_COLORS = "colors";

    private int secondary_color;

    private class ViewHolder {
        SquareImageView image;
        SquareImageView overlay;
        ImageView doneIcon;
        LinearLayout buttonsLayout;
        ImageButton retryButton;
        ImageButton removeButton;
        CircularProgressView progressView;
    }

    CustomUploadVideoControllerCell(Context ctx, ArrayList<String> videosArray, String actualGridState) {
        this.ctx = ctx;
        this.videosArray = videosArray;
        this.gridState = actualGridState;
        picassoInstance = VideoRequestHandler.loader(ctx);
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        createSecondaryColor(ctx);
    }

    /**
     * Missing keys default to 0, giving opaque black. Example: r=255, g=128, b=0 gives 0xFFFF8000.
     */
    private void createSecondaryColor(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        int secondary_r = settings.getInt("secondary_r", 0);
        int secondary_b = settings.getInt("secondary_b", 0);
        int secondary_g = settings.getInt("secondary_g", 0);
        secondary_color = Color.argb(255, secondary_r, secondary_g, secondary_b);
    }

    public String getState() {
        return gridState;
    }

    public void setState(String value) {
        this.gridState = value;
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

    /**
     * Recycles cells through a ViewHolder stored in the view's tag, so each bind must reset every
     * view it uses.
     */
    public View getView(final int position,View view,final ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.custom_upload_controller_cell, parent, false);
            holder = new ViewHolder();
            holder.image = view.findViewById(R.id.image);
            holder.overlay = view.findViewById(R.id.overlay);
            holder.doneIcon = view.findViewById(R.id.doneIcon);
            holder.buttonsLayout = view.findViewById(R.id.buttonsLayout);
            holder.retryButton = view.findViewById(R.id.retryButton);
            holder.removeButton = view.findViewById(R.id.removeButton);
            holder.progressView = view.findViewById(R.id.progressView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Uri uri = Uri.parse(videosArray.get(position));
        // Cancels any pending load for a recycled view and clears its image, so a late result or
        // an old thumbnail cannot appear in the wrong cell.
        picassoInstance.cancelRequest(holder.image);
        holder.image.setImageDrawable(null);
        if (uri.getPath() != null) {
            File newFile = new File(uri.getPath());
            // A thumbnail is loaded only when the path names a file on disk, as a 400×400 centre
            // crop.
            if (newFile.exists()) {
                picassoInstance
                        .load(VideoRequestHandler.SCHEME_VIDEO
                                + ":" + videosArray.get(position))
                        .resize(400, 400)
                        .centerCrop()
                        .into(holder.image);
            }
        }


        // The head cell mirrors the controller's progress; during "upload" the done icon shows the
        // waiting image beside the spinner.
        if (position == 0) {
            switch (gridState) {
                case "upload":
                    holder.overlay.setVisibility(View.VISIBLE);
                    holder.progressView.startAnimation();
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.doneIcon.setVisibility(View.VISIBLE);
                    holder.buttonsLayout.setVisibility(View.INVISIBLE);
                    holder.doneIcon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.upload_waiting_icon));
                    break;
                case "done":
                    holder.overlay.setVisibility(View.VISIBLE);
                    holder.doneIcon.setVisibility(View.VISIBLE);
                    Drawable uploadDoneIcon = ContextCompat.getDrawable(ctx, R.drawable.uploadselectedicon);
                    if (uploadDoneIcon != null) {
                        // mutate gives this drawable its own state, so the tint does not spread to
                        // other uses of the same resource.
                        Drawable wrappedDrawable = DrawableCompat.wrap(uploadDoneIcon).mutate();
                        DrawableCompat.setTint(wrappedDrawable, secondary_color);
                        holder.doneIcon.setImageDrawable(wrappedDrawable);
                    } else {
                        holder.doneIcon.setImageResource(R.drawable.uploadselectedicon);
                    }
                    holder.buttonsLayout.setVisibility(View.INVISIBLE);
                    holder.progressView.stopAnimation();
                    holder.progressView.setVisibility(View.INVISIBLE);
                    break;
                case "error":
                    holder.overlay.setVisibility(View.VISIBLE);
                    holder.buttonsLayout.setVisibility(View.VISIBLE);
                    holder.progressView.stopAnimation();
                    holder.progressView.setVisibility(View.INVISIBLE);
                    holder.doneIcon.setVisibility(View.INVISIBLE);
                    holder.doneIcon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.upload_waiting_icon));
                    break;
            }
        } else {
            // Resets every view, because a recycled holder may come from the head cell in the
            // "done" or "error" state.
            holder.overlay.setVisibility(View.INVISIBLE);
            holder.progressView.stopAnimation();
            holder.progressView.setVisibility(View.INVISIBLE);
            holder.buttonsLayout.setVisibility(View.INVISIBLE);
            holder.doneIcon.setVisibility(View.INVISIBLE);
            holder.doneIcon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.upload_waiting_icon));
        }

        // Listeners are set again on each bind so they capture the current position; passing the
        // button as the view lets the controller tell retry from remove by id.
        holder.retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {GridView gridView = (GridView) parent;gridView.performItemClick(v, position, 0);}
        });
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {GridView gridView = (GridView) parent;gridView.performItemClick(v, position, 0);}
        });

        holder.progressView.setColor(secondary_color);

        Drawable buttonsBackground = holder.retryButton.getBackground();
        if (buttonsBackground != null) {
            Drawable wrappedBackgroundIcon = DrawableCompat.wrap(buttonsBackground).mutate();
            DrawableCompat.setTint(wrappedBackgroundIcon, secondary_color);
            holder.retryButton.setBackground(wrappedBackgroundIcon);
        }




        return view;
    }
}
