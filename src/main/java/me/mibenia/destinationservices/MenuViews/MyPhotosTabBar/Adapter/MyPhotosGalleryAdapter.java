/*
 * Supplies full-size photo pages to a ViewPager from a list of URL strings. Each page is inflated,
 * added to the pager container and returned as its own key. Its image is requested only after the
 * first layout, so the target width is known.
 */
package me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import me.mibenia.destinationservices.R;

public class MyPhotosGalleryAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> photosArray;

    public MyPhotosGalleryAdapter(Context context, ArrayList<String> photosArray) {
        this.context = context;
        this.photosArray = photosArray;
    }

    @Override
    public int getCount() {
        return photosArray.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup parent, final int position) {
        View itemView = new View(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, a bare View is returned without being added to the parent.
        if (inflater != null) {
            itemView = inflater.inflate(R.layout.gallery_new_row, parent, false);

            final ImageView imageView = itemView.findViewById(R.id.resortImage);

            ViewTreeObserver observer = imageView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed at once so the image is requested only once, on the first layout
                        // pass.
                        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        try {
                            String url = getUrlWithoutParameters(photosArray.get(position));
                            // A height of 0 keeps the aspect ratio at the view's width;
                            // onlyScaleDown leaves images narrower than that width at their own
                            // size.
                            Picasso.get().load(url).resize(imageView.getWidth(), 0).onlyScaleDown().into(imageView);

                        } catch (URISyntaxException e) {
                            // A URL that fails to parse is loaded exactly as given, with any query
                            // left in place.
                            Picasso.get().load(photosArray.get(position)).resize(imageView.getWidth(), 0).onlyScaleDown().into(imageView);
                        }
                    }
                });
            }
            parent.addView(itemView);
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added to the container.
        container.removeView((RelativeLayout) object);
    }

    private String getUrlWithoutParameters(String urlString) throws URISyntaxException {
        URI uri = new URI(urlString);
        return new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment()).toString();
    }
}
