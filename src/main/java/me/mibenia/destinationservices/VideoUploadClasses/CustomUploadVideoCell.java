/*
 * Grid adapter that shows a square thumbnail for each URI string in the shared list and draws a
 * border around one highlighted cell. CustomUploadVideo sets the highlighted position through
 * setBorderToItem and then notifies the adapter to redraw.
 */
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

class CustomUploadVideoCell extends BaseAdapter {

    private Context ctx;
    private ArrayList<String> selectedIndexes;
    /**
     * Held per instance, so it lives only as long as this adapter.
     */
    private LayoutInflater inflater = null;
    /**
     * Highlighted position, where -1 means none; a new value shows only after
     * notifyDataSetChanged.
     */
    private int selected = -1;
    private Picasso picassoInstance;

    CustomUploadVideoCell(Context context, ArrayList<String> selectedIndexes) {
        ctx = context;
        this.selectedIndexes = selectedIndexes;
        picassoInstance = VideoRequestHandler.loader(ctx);
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private int getBorderForItem() {
        return selected;
    }

    void setBorderToItem(int position) {
        selected = position;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates a cell only when no recycled view is supplied, caching its image view in a
        // tag-held ViewHolder for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_upload_gallery_cell, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the background, so a recycled cell cannot keep the border from its
        // earlier position.
        if (getBorderForItem() != -1 && position == getBorderForItem()) {
            holder.image.setBackground(ContextCompat.getDrawable(ctx, R.drawable.image_border));
        } else {
            holder.image.setBackground(null);
        }
        // Cancelling the pending load and clearing the image stops a slow load for a cell's old
        // position from landing after reuse, and leaves missing files blank.
        picassoInstance.cancelRequest(holder.image);
        holder.image.setImageDrawable(null);
        Uri uri = Uri.parse(selectedIndexes.get(position));
        if (uri.getPath() != null) {
            File file = new File(uri.getPath());
            if (file.exists()) {
                // Thumbnails are decoded at 400 by 400 and centre-cropped to fill the square cell.
                picassoInstance.load(VideoRequestHandler.SCHEME_VIDEO + ":" + selectedIndexes.get(position)).resize(400, 400).centerCrop().into(holder.image);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        SquareImageView image;
    }

}
