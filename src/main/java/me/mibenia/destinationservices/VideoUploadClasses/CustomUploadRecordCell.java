package me.mibenia.destinationservices.VideoUploadClasses;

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

/**
 * Grid of square thumbnails for the same path list, with a border on the selected position.
 */
class CustomUploadRecordCell extends BaseAdapter {

    private Context ctx; // Holds the Context
    private ArrayList<String> selectedIndexes;
    /**
     * -1 means no cell has a border. Values outside the list also match no cell.
     */
    private int selected = -1; // Holds the int value of the border
    private Picasso picassoInstance;
    /**
     * Held per instance, so it lives only as long as this adapter.
     */
    private LayoutInflater inflater = null;

    private class ViewHolder {
        SquareImageView image;
    }

    /**
     * Constructor
     *
     * @param ctx                   passes the Context
     */
    CustomUploadRecordCell(Context ctx, ArrayList<String> selectedIndexes) {
        super();
        this.ctx = ctx;
        this.selectedIndexes = selectedIndexes;
        picassoInstance = VideoRequestHandler.loader(ctx);
        // Create an instance of LayoutInflater which is responsible for loading a xml layout for a new Layout.
        inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the int of the selected item which is used to set a border
     *
     * @return Returns the selected int for the border
     */
    private int getBorderForItem() {
        return this.selected;
    }

    /**
     * @param value int
     *              Sets the var selected to the int
     */
    void setBorderToItem(int value) {
        // Does not redraw. Callers follow it with notifyDataSetChanged.
        this.selected = value;
    }

    @Override
    public int getCount() {
        return selectedIndexes.size();
    }

    @Override
    public Object getItem(int position) {
        return selectedIndexes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they move when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder; // The object which holds the objects from the viewholder class

        if (convertView == null) { // If the object is empty then create an object of the Layout
            convertView = inflater.inflate(R.layout.custom_upload_gallery_cell, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.image); // Find the view
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The background is set on every path because convertView is reused, and a kept border
        // would mark the wrong cell.
        if (getBorderForItem() != -1) {
            if (position == getBorderForItem()) {
                holder.image.setBackground(ContextCompat.getDrawable(ctx, R.drawable.image_border));
            } else {
                holder.image.setBackground(null);
            }
        } else {
            holder.image.setBackground(null);
        }
        picassoInstance.cancelRequest(holder.image);
        holder.image.setImageDrawable(null);
        Uri uri = Uri.parse(selectedIndexes.get(position));
        if(uri.getPath() != null) {
            File file = new File(uri.getPath());
            if (file.exists()) {
                // Thumbnails are decoded at 200x200 and centre-cropped to fill the square cell.
                picassoInstance.load(VideoRequestHandler.SCHEME_VIDEO + ":" + selectedIndexes.get(position)).resize(200, 200).centerCrop().into(holder.image);
            }
        }

        return convertView;
    }
}
