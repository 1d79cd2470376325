/*
 * Feeds the full-size preview pager, building one page per image path in the list it is given, the
 * same list the activity edits, and loading each file with Picasso scaled to fit inside its view.
 * Every page counts as gone after a data change, so notifying the adapter rebuilds all pages from
 * the list as it now stands.
 */
package me.mibenia.destinationservices.ImageUploadClasses;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import me.mibenia.destinationservices.R;

class CustomUploadPhotosAdapter extends PagerAdapter {

    private ArrayList<String> photosArray;
    private Context context;

    CustomUploadPhotosAdapter(Context context, ArrayList<String> photosArray) {
        this.context = context;
        this.photosArray = photosArray;

    }

    @Override
    public int getCount() {
        return photosArray.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
        // which is how a deleted photo's page disappears.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Returned only when no inflater is available, and in that case it is not added to the
        // container.
        View rootView = new View(context);
        if (inflater != null) {
            rootView = inflater.inflate(R.layout.custom_upload_gallery_new_row, container, false);

            final ImageView imagePreview = rootView.findViewById(R.id.imagePreview);

            Uri uri = Uri.parse(photosArray.get(position));
            if (uri.getPath() != null) {
                File file_to_load = new File(uri.getPath());

                if (file_to_load.exists()) {
                    // fit waits for the view's measured size and centerInside scales the whole
                    // image to fit without cropping; a missing file leaves the page blank.
                    Picasso.get()
                            .load(file_to_load)
                            .fit()
                            .centerInside()
                            .into(imagePreview);
                }
            }

            container.addView(rootView);
        }

        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the inflated row's root view to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }
}
