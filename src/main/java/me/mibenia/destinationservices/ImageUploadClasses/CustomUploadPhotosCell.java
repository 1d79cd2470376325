package me.mibenia.destinationservices.ImageUploadClasses;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import me.mibenia.destinationservices.Helpers.SquareImageView;
import me.mibenia.destinationservices.R;

/*
 * The CustomUploadPhotosCell adapter notifies the user of its selected photos within the App's
 * gallery and handles the displaying of the photos themselves.
 */

class CustomUploadPhotosCell extends BaseAdapter {

    /* Variables */
    private LayoutInflater inflater = null;
    private Context ctx;
    /**
     * The caller's list is kept by reference and read on every getView, so the caller's changes
     * show up after notifyDataSetChanged.
     */
    private ArrayList<String> selectedIndexes = null;
    /**
     * -1 means no thumbnail carries the border; any other value is the position that does.
     */
    private int selected = -1;

    /* Initializer */
    CustomUploadPhotosCell(Context context, ArrayList<String> indexes) {
        ctx = context;
        selectedIndexes = indexes;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /* Get border for the selected image view */
    private int getBorderForItem() {
        return selected;
    }

    /* Set border for the indicated selected image view */
    void setBorderToItem(int position) {
        selected = position;
    }

    /* Method to get the number of selected photos */
    public int getCount() {
        return selectedIndexes.size();
    }

    /* Method to get object at selected image view's postition */
    public Object getItem(int position) {
        return selectedIndexes.get(position);
    }

    /* Method to get ID of indicated position */
    public long getItemId(int position) {
        return position;
    }

    /* Method to setup cell's images */
    public View getView(int position, View convertView, ViewGroup parent) {
        /* Displays the photos that a user has selected as thumbnail views. */
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_upload_gallery_cell, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /* Check for selected */
        if (getBorderForItem() != -1) {
            if (position == getBorderForItem()) {
                holder.image.setBackground(ContextCompat.getDrawable(ctx, R.drawable.image_border));
            } else {
                holder.image.setBackground(null);
            }
        } else {
            holder.image.setBackground(null);
        }

        /* Display Images with Picasso */
        Uri URI = Uri.parse(selectedIndexes.get(position));
        Picasso.get().cancelRequest(holder.image);
        holder.image.setImageDrawable(null);
        // A plain file path parses to a URI whose path is that file path. Nothing is loaded when
        // the path is null or the file is gone.
        if (URI.getPath() != null) {
            File selectedImage = new File(URI.getPath());
            if (selectedImage.exists()) {
                // centerCrop fills the whole 200x200 square and trims the longer side of the
                // photo.
                Picasso.get().load(selectedImage).resize(200, 200).centerCrop().into(holder.image);
            }
        }

        return convertView;
    }


    /* Class to represent the view holder of a photo thumbnail within the collection view */
    private class ViewHolder {
        /* Variables */
        SquareImageView image;
    }

}
