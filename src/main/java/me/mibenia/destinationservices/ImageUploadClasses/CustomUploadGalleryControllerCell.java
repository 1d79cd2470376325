/*
 * Supplies the grid cells of an upload screen, one per image path in the list it is given, each
 * drawn as a square thumbnail loaded from disk. Only the first cell carries an overlay, and its
 * look follows the grid state string: a spinning progress view and waiting icon for "upload", a
 * tinted check icon for "done", and retry and remove buttons for "error". Those buttons pass their
 * clicks to the hosting GridView as item clicks, so the screen's item listener handles them.
 * setState only stores the new value, so it shows once getView runs again for the first cell.
 */
package me.mibenia.destinationservices.ImageUploadClasses;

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

class CustomUploadGalleryControllerCell extends BaseAdapter {

    private Context ctx;
    /**
     * Held per instance, so it lives only as long as this adapter.
     */
    private LayoutInflater inflater = null;
    /**
     * The list is kept as given, not copied, so the caller's later changes show up when the
     * adapter is notified and redrawn.
     */
    private ArrayList<String> imagesArray;
    /**
     * Expected to be "upload", "done" or "error"; any other value leaves the first cell's overlay
     * as its recycled view last had it.
     */
    private String gridState;

    // color
    private int secondary_color;
    /**
     * Name of the preferences file that stores the secondary colour as three separate channel
     * ints.
     */
    private static final String FWL_COLORS = "colors";

    CustomUploadGalleryControllerCell(Context context, ArrayList<String> als, String gridState) {
        this.ctx = context;
        this.imagesArray = als;
        this.gridState = gridState;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        createSecondaryColor(ctx);
    }

    private void createSecondaryColor(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        // Alpha is fixed at 255 and each missing channel defaults to 0, so with nothing saved the
        // colour is opaque black.
        this.secondary_color = Color.argb(255, settings.getInt("secondary_r", 0), settings.getInt("secondary_g", 0), settings.getInt("secondary_b", 0));
    }

    public String getState() {
        return gridState;
    }
    public void setState(String state) {
        this.gridState = state;
    }

    @Override
    public int getCount() {
        return imagesArray.size();
    }

    @Override
    public Object getItem(int position) {
        return imagesArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so removing an item shifts the id of every later item down by one.
        return position;
    }

    /**
     * Stored in the cell's tag so a recycled cell reuses its child views without repeating the
     * findViewById lookups.
     */
    private class ViewHolder {
        SquareImageView image;
        SquareImageView overlay;
        ImageView doneIcon;
        LinearLayout buttonsLayout;
        ImageButton retryButton;
        ImageButton removeButton;
        CircularProgressView progressView;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final ViewHolder holder;
        // A null convertView means no cell is available for reuse, so a new one is inflated;
        // otherwise the holder saved in its tag is taken back.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.custom_upload_controller_cell, parent, false);
            holder = new ViewHolder();

            holder.image = convertView.findViewById(R.id.image);
            holder.overlay = convertView.findViewById(R.id.overlay);
            holder.doneIcon = convertView.findViewById(R.id.doneIcon);
            holder.buttonsLayout = convertView.findViewById(R.id.buttonsLayout);
            holder.retryButton = convertView.findViewById(R.id.retryButton);
            holder.removeButton = convertView.findViewById(R.id.removeButton);
            holder.progressView = convertView.findViewById(R.id.progressView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled cell may still have a pending load for its old path; cancelling it and
        // clearing the image keeps the old picture out of the new position and leaves the cell
        // blank if the new file is missing.
        Picasso.get().cancelRequest(holder.image);
        holder.image.setImageDrawable(null);
        Uri uri = Uri.parse(imagesArray.get(position));
        if (uri.getPath() != null) {
            File file_to_load = new File(uri.getPath());

            if (file_to_load.exists()) {

                Uri uri_ = Uri.fromFile(file_to_load);

                // Decoding at 400 by 400 and centre-cropping fills the square cell without loading
                // the full-size photo into it.
                Picasso.get()
                        .load(uri_)
                        .resize(400,400)
                        .centerCrop()
                        .into(holder.image);
            }
        }

        // Every branch sets each visibility explicitly because a recycled cell keeps whatever
        // state it showed last.
        if (position == 0) { // first item

            // gridState must be non-null whenever position 0 is drawn, since a switch on a null
            // String throws NullPointerException.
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
                    Drawable drawableDone = ContextCompat.getDrawable(this.ctx,R.drawable.uploadselectedicon);
                    if (drawableDone != null) {
                        // mutate gives this drawable its own state, so the tint does not spread to
                        // other users of the same icon resource.
                        drawableDone = DrawableCompat.wrap(drawableDone).mutate();
                        DrawableCompat.setTint(drawableDone, this.secondary_color);
                        holder.doneIcon.setImageDrawable(drawableDone);
                    } else {
                        // When getDrawable returns null, the icon resource is set untinted.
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

            holder.overlay.setVisibility(View.INVISIBLE);
            holder.progressView.stopAnimation();
            holder.progressView.setVisibility(View.INVISIBLE);
            holder.buttonsLayout.setVisibility(View.INVISIBLE);
            holder.doneIcon.setVisibility(View.INVISIBLE);
            holder.doneIcon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.upload_waiting_icon));
        }

        // The button itself is passed as the clicked view so the grid's item listener can tell a
        // retry or remove click from a tap on the image; parent must be a GridView for the cast.
        // Listeners are reset on every bind so a recycled cell reports its current position.
        holder.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GridView) parent).performItemClick(v, position, 0);
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GridView) parent).performItemClick(v, position, 0);
            }
        });

        // The progress colour and retry tint are reapplied on every bind, from the colour read
        // once in the constructor.
        holder.progressView.setColor(this.secondary_color);

        Drawable retry_drawable = holder.retryButton.getBackground();
        if (retry_drawable != null) {
            retry_drawable = DrawableCompat.wrap(retry_drawable).mutate();
            DrawableCompat.setTint(retry_drawable, this.secondary_color);
            holder.retryButton.setBackground(retry_drawable);
        }

        return convertView;
    }
}
