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
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import me.mibenia.destinationservices.Helpers.SquareImageView;
import me.mibenia.destinationservices.R;

/*
 * PHAssetsCell is the adapter that serves as the cell prototype for the images in the picker
 * grid. Selected images are shown with a tinted checkmark and an overlay.
 */

class PHAssetsCell extends BaseAdapter {

    /* Static reference to App-specific Preference File */
    private static final String FWL_COLORS = "colors";

    /* Variables */
    private LayoutInflater inflater = null;
    private ArrayList<String> imagesArray = null;
    /**
     * This is the picker's own selection list, shared by reference. Each getView checks it again,
     * so a click shows up after notifyDataSetChanged.
     */
    private ArrayList<String> selectedIndexes = null;
    private Context ctx;
    private int secondary_color;

    /* Initializer */
    PHAssetsCell(Context context, ArrayList<String> images, ArrayList<String> indexes) {
        imagesArray = images;
        selectedIndexes = indexes;
        ctx = context;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The tint is read once, here. A color saved later only applies to an adapter created
        // after it.
        createSecondaryColor(context);
    }

    /* Create secondary color for checkmark icons to be tinted. */
    private void createSecondaryColor(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        // Missing keys default to 0, so an unset color tints the checkmark opaque black.
        int red = prefs.getInt("secondary_r", 0);
        int green = prefs.getInt("secondary_g", 0);
        int blue = prefs.getInt("secondary_b", 0);
        secondary_color = Color.argb(255, red, green, blue);
    }

    /* Returns the number of images (paths to image data). */
    public int getCount() {
        return imagesArray.size();
    }

    /* Returns the object associated with the indicated image*/
    public Object getItem(int position) {
        return imagesArray.get(position);
    }

    /* Method to set up cell views within a specific collection */
    public View getView(int position, View convertView, ViewGroup parent) {

        /* Initialize and adapter cell and populate with photo data. */
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ph_assets_cell, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.image);
            holder.overlay = convertView.findViewById(R.id.overlay);
            holder.toggle = convertView.findViewById(R.id.toggle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /* Set secondary color for UI element tint */
        Drawable wrappedDrawable = null;
        Drawable drawable = ContextCompat.getDrawable(ctx, R.drawable.uploadselectedicon);
        if (drawable != null) {
            wrappedDrawable = DrawableCompat.wrap(drawable);
            // mutate gives this drawable its own state. Without it the tint could spread to other
            // drawables loaded from the same resource.
            wrappedDrawable = wrappedDrawable.mutate();
            DrawableCompat.setTint(wrappedDrawable, secondary_color);
        }

        /* If we have a wrapped drawable, set it, otherwise set by resource */
        if (wrappedDrawable != null) {
            holder.toggle.setImageDrawable(wrappedDrawable);
        } else {
            // Fallback when the resource could not be loaded; the checkmark is then shown
            // untinted.
            holder.toggle.setImageResource(R.drawable.uploadselectedicon);
        }

        /* Set image states */
        if (selectedIndexes.contains(imagesArray.get(position))) {
            // Both states are set on every call because recycled cells keep the visibility of
            // their previous position.
            holder.toggle.setVisibility(View.VISIBLE);
            holder.overlay.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the overlay and toggle in the layout, so the cell
            // keeps its size.
            holder.toggle.setVisibility(View.INVISIBLE);
            holder.overlay.setVisibility(View.INVISIBLE);
        }

        /* Display Images with Picasso */
        Picasso.get().cancelRequest(holder.image);
        holder.image.setImageDrawable(null);
        Uri URI = Uri.parse(imagesArray.get(position));
        if (URI.getPath() != null) {
            File selectedImage = new File(URI.getPath());
            if (selectedImage.exists()) {
                // centerInside fits the whole photo inside 200x200 without cropping, unlike the
                // upload cell's centerCrop.
                Picasso.get().load(selectedImage).resize(200, 200).centerInside().into(holder.image);
            }
        }

        return convertView;

    }

    /* Method to get the ID of a given cell */
    public long getItemId(int position) {
        return position;
    }

    /* Class to represent the View Holder of a PH Assets Cell */
    private class ViewHolder {
        /* Variables */
        SquareImageView image;
        SquareImageView overlay;
        ImageView toggle;
    }

}
