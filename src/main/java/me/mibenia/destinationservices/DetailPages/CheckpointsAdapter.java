/*
 * ListView adapter that pairs two parallel lists, checkpoint names and image URLs, by index and
 * shows each pair in a checkpoints_item row. The row count comes from the names list alone, so the
 * image list needs at least as many entries or getView throws for the missing index. Rows are
 * recycled through a ViewHolder kept in the view's tag. The bold typeface is loaded once in the
 * constructor.
 */
package me.mibenia.destinationservices.DetailPages;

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

class CheckpointsAdapter extends BaseAdapter {

    /**
     * Each adapter holds its own inflater, obtained from the context it was created with.
     */
    private LayoutInflater inflater = null;
    private ArrayList<String> checkpointsNames;
    private ArrayList<String> checkpointsImages;
    private Typeface SLEEKB;

    public int getCount() {
        return checkpointsNames.size();
    }

    CheckpointsAdapter(Context mContext, ArrayList<String> checkpointsNames, ArrayList<String> checkpointsImages) {
        this.checkpointsNames = checkpointsNames;
        this.checkpointsImages = checkpointsImages;

        this.SLEEKB = Typeface.createFromAsset(mContext.getAssets(), "fonts/weblysleekuisb.ttf");

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Object getItem(int position) {
        // Returns the checkpoint name, not its image URL.
        return checkpointsNames.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the items
        // themselves.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Create a new view into the list.
            convertView = inflater.inflate(R.layout.checkpoints_item, parent, false);
            holder = new ViewHolder();
            holder.picture = convertView.findViewById(R.id.picture);
            holder.textView = convertView.findViewById(R.id.textView);
            // Storing the holder in the tag lets the reuse branch recover the child views without
            // calling findViewById again.
            convertView.setTag(holder);
        } else {
            // Reuse an old view that was scrolled off the list
            holder = (ViewHolder) convertView.getTag();
        }

        // Each call starts a fresh load for this position, replacing the image from the view's
        // earlier use. fit() waits for the view to be measured and scales the image to its size.
        Picasso.get()
                .load(checkpointsImages.get(position))
                .fit()
                .into(holder.picture);

        // Typeface and size are set on every bind, for new and recycled rows alike.
        holder.textView.setTypeface(SLEEKB);
        holder.textView.setTextSize(15);
        holder.textView.setText(checkpointsNames.get(position));

        return convertView;
    }

    private class ViewHolder {
        ImageView picture;
        TextView textView;
    }

}
