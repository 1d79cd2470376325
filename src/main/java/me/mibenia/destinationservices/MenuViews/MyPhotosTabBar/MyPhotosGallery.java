/*
 * Full-screen pager over the photo URLs passed in the intent. It opens at the tapped position and
 * shows a header with the title and a 1-based "current of total" counter. The counter is updated
 * each time a page is selected, and the close button finishes the activity with a fade.
 */
package me.mibenia.destinationservices.MenuViews.MyPhotosTabBar;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.Adapter.MyPhotosGalleryAdapter;
import me.mibenia.destinationservices.R;

public class MyPhotosGallery extends AppCompatActivity {

    /**
     * Light and bold typefaces loaded from assets, used for the counter and the title.
     */
    Typeface SLEEKL;
    Typeface SLEEKB;
    private ArrayList<String> photos;
    private int previousPosition;
    private String userName;
    private TextView imageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photos_gallery);

        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        imageCount = (TextView) findViewById(R.id.imageCount);
        ImageButton closeGallery = (ImageButton) findViewById(R.id.closeGallery);
        TextView imageTitle = (TextView) findViewById(R.id.imageTitle);

        imageCount.setTypeface(SLEEKL);
        imageCount.setTextSize(14);

        imageTitle.setTypeface(SLEEKB);
        imageTitle.setTextSize(14);

        closeGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            photos = extras.getStringArrayList("photos");
            // getInt returns 0 when no position extra is present, so the gallery then starts at
            // the first photo.
            previousPosition = extras.getInt("position");
            userName = extras.getString("username");
        }

        //set username and imageCount
        imageTitle.setText(userName);
        // The counter is 1-based: with position 2 and 10 photos it formats "3" and "10" into the
        // resource string.
        imageCount.setText(getString(R.string.gallery_count_concatenation,String.valueOf(previousPosition+1),String.valueOf(photos.size())));

        MyPhotosGalleryAdapter galleryAdapter =  new MyPhotosGalleryAdapter(this,photos);
        viewPager.setAdapter(galleryAdapter);

        // Set after the adapter is attached so the requested index exists in the pager.
        viewPager.setCurrentItem(previousPosition, true);

        //use this listener to set index label as the user scrolls through different indexes
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Uses the same 1-based formula as the initial counter for the newly selected
                // page.
                imageCount.setText(getString(R.string.gallery_count_concatenation,String.valueOf(position+1),String.valueOf(photos.size())));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
