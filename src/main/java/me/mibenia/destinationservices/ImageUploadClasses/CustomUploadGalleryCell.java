/*
 * Adapter for a grid of selected images: each entry is a path string, loaded as a 200x200
 * center-cropped thumbnail with Picasso. One position, chosen with setBorderToItem, gets a border
 * drawable as its background. The list is held by reference, not copied, so the owner's changes
 * show after notifyDataSetChanged. Cell views are recycled through a ViewHolder stored in the
 * view's tag.
 */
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

class CustomUploadGalleryCell extends BaseAdapter{

	private Context ctx;
	private ArrayList<String> selectedIndexes;

	/**
	 * -1 means no cell is bordered; any other value is the position that gets the border.
	 */
	private int selected = -1;

	/**
	 * Held per instance, so it lives only as long as this adapter.
	 */
	private LayoutInflater inflater = null;
	CustomUploadGalleryCell(Context context, ArrayList<String> selectedIndexes ) {
		this.ctx = context;
		this.selectedIndexes = selectedIndexes;

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private int getBorderForItem(){
		return selected;
	}

	void setBorderToItem(int position){
		selected = position;
	}

	public int getCount() {
		return selectedIndexes.size();
	}

	public Object getItem(int position) {
		return selectedIndexes.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		SquareImageView image;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;

		// A new cell is inflated only when there is no view to recycle; otherwise the holder saved
		// in the tag gives the image view without another lookup.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.custom_upload_gallery_cell, parent, false);

			holder = new ViewHolder();
			holder.image = (SquareImageView) vi.findViewById(R.id.image);

			vi.setTag(holder);
		}else {
			holder = (ViewHolder)vi.getTag();
		}
		
		// Every branch sets the background, because a recycled view may still carry the border
		// from the position it showed before.
		if(this.getBorderForItem() != -1){
			if(position == this.getBorderForItem()){
				holder.image.setBackground(ContextCompat.getDrawable(ctx, R.drawable.image_border));
			}else{
				holder.image.setBackground(null);
			}
		}else{
			holder.image.setBackground(null);
		}

		// Cancelling the pending load and clearing the drawable first stops a recycled cell from
		// showing the previous position's image if that older request finishes late.
		Picasso.get().cancelRequest(holder.image);
		holder.image.setImageDrawable(null);
		// The entry is parsed as a Uri and its path is used as a file, so a plain path such as
		// "/sdcard/a.jpg" comes back unchanged; if the file does not exist the cell stays empty.
		Uri uri = Uri.parse((selectedIndexes.get(position)));
		if(uri != null){
			if(uri.getPath() != null){
				File f = new File(uri.getPath());
				if(f.exists()){
					Picasso.get()
						   .load(f)
						   .resize(200, 200)
						   .centerCrop()
						   .into(holder.image);
				}
			}
		}

		return vi;
	}
}
