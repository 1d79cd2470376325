/*
 * Pager adapter that shows one full page per string in a shared list, treating each string as a
 * file URI and loading that file with Picasso, scaled to fit inside the preview. Because
 * getItemPosition always returns POSITION_NONE, every notifyDataSetChanged rebuilds all pages,
 * which is how removals from the shared list appear.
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

class CustomUploadGalleryAdapter extends PagerAdapter {

    /**
     * Same list object the caller holds; no copy is made, so the page count follows the caller's
     * later changes.
     */
    private ArrayList<String> arrayList;
    private Context context;

    CustomUploadGalleryAdapter(Context context, ArrayList<String> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
            return arrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its own root view, which instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View imageLayout = new View(context);
        if (inflater != null) {
            imageLayout = inflater.inflate(R.layout.custom_upload_gallery_new_row, container, false);
            ImageView imagePreview = (ImageView) imageLayout.findViewById(R.id.imagePreview);
            Uri imageUri = Uri.parse(arrayList.get(position));
            // Only the URI's path is used; when no file exists there, the page is still added with
            // an empty preview.
            if (imageUri.getPath() != null) {
                File imgFile = new File(imageUri.getPath());

                if (imgFile.exists()) {
                    Picasso.get().load(imgFile).fit().centerInside().into(imagePreview);
                }
                container.addView(imageLayout);
            }
        }
        return imageLayout;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE; // Forces pages to be recreated on notifyDataSetChanged()
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

}
