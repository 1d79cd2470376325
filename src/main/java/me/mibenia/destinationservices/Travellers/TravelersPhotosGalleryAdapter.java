/*
 * Supplies the gallery's pages, one per item in the list shared with the activity. Each page
 * inflates the row layout and loads the photo only after the image view has been laid out, so its
 * width is known. Tapping a photo fades the shared like/report bar in or out. Pages are added to
 * the pager container when built and removed when destroyed, and each page's key is the view
 * itself.
 */
package me.mibenia.destinationservices.Travellers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import me.mibenia.destinationservices.R;

/**
 *
 * this is the view pager adapter for the gallery
 * it shows each item's image and toggles the "Like"/"Report" container on tap
 *
 */

class TravelersPhotosGalleryAdapter extends PagerAdapter {

	/**
	 * Used both for the layout inflater and for the placeholder view when no inflater is
	 * available.
	 */
	private Context context;
	private LinearLayout likeReportContainer;

	/**
	 * The same list instance the activity holds, so getCount tracks its size.
	 */
	private List<TravelersPhotosFeedItem> photosArray;

	TravelersPhotosGalleryAdapter(Context context, List<TravelersPhotosFeedItem> resultsList, LinearLayout container) {
        this.context = context;
        photosArray = resultsList;
        likeReportContainer = container;
	}

	@Override
	public int getCount() {
        return photosArray.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Returned as is when no inflater is found; this placeholder is never added to the
		// container.
		View viewLayout = new View(context);

        if (inflater != null) {

			viewLayout = inflater.inflate(R.layout.gallery_new_row, container, false);

            final TravelersPhotosFeedItem feedItem = photosArray.get(position);

            final ImageView imageView= (ImageView) viewLayout.findViewById(R.id.resortImage);

            //measuring imageView for picasso
            ViewTreeObserver vto = imageView.getViewTreeObserver();
            // The listener removes itself on its first call, so the photo is requested once per
            // page, after layout has given the view a real width.
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        //loading image with Picasso

                        try {
                            // The query string is dropped before loading; resize with height 0
                            // keeps the aspect ratio at the view's width, and onlyScaleDown leaves
                            // smaller images at their own size.
                            String photo_url = getUrlWithoutParameters(feedItem.getPhoto_url());
                            Picasso.get().load(photo_url).resize(imageView.getWidth(), 0).onlyScaleDown().into(imageView);
                        } catch (URISyntaxException exception) {
                            // If the URL cannot be parsed as a URI, the unmodified URL is loaded
                            // with the same sizing.
                            Picasso.get().load(feedItem.getPhoto_url()).resize(imageView.getWidth(), 0).onlyScaleDown().into(imageView);
                        }

                    }
                });
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A hidden bar is made visible and faded to full opacity; a visible one is
                    // faded to transparent and set to GONE only when that animation ends.
                    if (likeReportContainer.getVisibility() == View.GONE) {

                        likeReportContainer.setVisibility(View.VISIBLE);
                        likeReportContainer.animate()
                                .alpha(1.0f)
                                .setDuration(300)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);

                                    }
                                });

                    } else {

                        likeReportContainer.animate()
                                .alpha(0.0f)
                                .setDuration(300)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);

                                        likeReportContainer.setVisibility(View.GONE);

                                    }
                                });
                    }
                }
            });

			container.addView(viewLayout);
		}
		return viewLayout;
	}


    /**
     * Rebuilds the URL from scheme, authority, path and fragment, dropping only the query; e.g.
     * "/img/a.jpg?w=100#x" becomes "/img/a.jpg#x".
     */
    private String getUrlWithoutParameters(String url) throws URISyntaxException {
        URI uri = new URI(url);
        return new URI(uri.getScheme(),
                uri.getAuthority(),
                uri.getPath(),
                null, // Ignore the query part of the input url
                uri.getFragment()).toString();
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the page view that instantiateItem added to this container.
		container.removeView((RelativeLayout) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}
}
