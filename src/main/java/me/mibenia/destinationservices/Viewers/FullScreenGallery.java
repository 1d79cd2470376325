/*
 * Shows a list of gallery items full screen as swipeable pages. onCreate reads the list and the
 * starting index from the extras and closes at once if there is no list. Otherwise it attaches
 * GalleryPagerAdapter, moves to the index and keeps currentPosition and the count and title labels
 * in step with each page change. Both the close button and back go through closeGallery, which
 * returns the current index to the caller as a result before finishing.
 */
package me.mibenia.destinationservices.Viewers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.mibenia.destinationservices.R;

/**
 * Full-screen pager over the "photos" extra (the caller's whole gallery strip), opened at
 * "position". Closing returns the page shown last as the "gallery_position" string, so the caller
 * can scroll its strip to the same item.
 */
public class FullScreenGallery extends AppCompatActivity {

    /**
     * currentPosition is shared by updateLabels and closeGallery, and it must stay a valid index
     * into photos.
     */
    private ArrayList<GalleryFeedItem> photos;
    private int currentPosition;
    private TextView imageCount;
    private TextView imageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_gallery);

        Typeface SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        Typeface SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        ViewPager viewPager = findViewById(R.id.view_pager);
        ImageButton closeGallery = findViewById(R.id.closeGallery);

        imageCount = findViewById(R.id.imageCount);
        imageCount.setTypeface(SLEEKL);
        imageCount.setTextSize(14);

        imageTitle = findViewById(R.id.imageTitle);
        imageTitle.setTypeface(SLEEKB);
        imageTitle.setTextSize(14);

        closeGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeGallery();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing "photos" key gives null, and the check below then closes the screen.
            photos = extras.getParcelableArrayList("photos");
            // getInt returns 0 when "position" is absent, so the gallery opens at the first item.
            currentPosition = extras.getInt("position");
        }

        // Without a list there is nothing to show.
        if (photos == null) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }

        viewPager.setAdapter(new GalleryPagerAdapter(this, photos));
        // Passing false jumps straight to the start page without a scroll animation.
        viewPager.setCurrentItem(currentPosition, false);
        // The labels are set once here because the listener below is added only after the start
        // page is chosen.
        updateLabels();

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateLabels();
            }
        });
    }

    /**
     * Shows "current of total" (one-based) and the title of the shown item.
     */
    private void updateLabels() {
        // Index 0 of 5 items gives the strings "1" and "5" for the format resource.
        imageCount.setText(getString(R.string.gallery_count_concatenation, String.valueOf(currentPosition + 1), String.valueOf(photos.size())));
        // Uses currentPosition directly as an index, so a starting position beyond the list makes
        // this call throw.
        imageTitle.setText(photos.get(currentPosition).getTitle());
    }

    private void closeGallery() {
        Intent intent = new Intent();
        // The index goes back as a String, so the caller must parse it.
        intent.putExtra("gallery_position", String.valueOf(currentPosition));
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // Routing back through closeGallery means the caller always receives the last index and
        // RESULT_OK.
        closeGallery();
    }

    /**
     * One page per gallery item. Items without a photo link (videos without a still) show an empty
     * page, so the page positions stay those of the caller's strip.
     */
    private static class GalleryPagerAdapter extends PagerAdapter {

        /**
         * Keeps the activity context for inflating pages and holds the same list the activity
         * uses.
         */
        private Context context;
        private ArrayList<GalleryFeedItem> items;

        GalleryPagerAdapter(Context context, ArrayList<GalleryFeedItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.gallery_new_row, container, false);
            ImageView imageView = itemView.findViewById(R.id.resortImage);

            String link = items.get(position).getPhoto_link();
            // Picasso is called only for a non-empty link; otherwise the page stays blank.
            if (!TextUtils.isEmpty(link)) {
                Picasso.get().load(link).fit().centerInside().into(imageView);
            }
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page key is the view, so removing it from the container frees that page.
            container.removeView((View) object);
        }
    }
}
