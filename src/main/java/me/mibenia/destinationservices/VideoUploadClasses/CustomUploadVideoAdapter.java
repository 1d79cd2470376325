/*
 * Pager adapter that shows one page per video URI string, each with a thumbnail and a play button
 * that opens the video in an external viewer. It reads the list it was given at each call, so it
 * follows removals made by CustomUploadVideo.
 */
package me.mibenia.destinationservices.VideoUploadClasses;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import me.mibenia.destinationservices.R;

class CustomUploadVideoAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> videosArray;
    private Picasso picassoInstance;

    /**
     * Keeps the list by reference, so changes the activity makes appear at the next
     * notifyDataSetChanged.
     */
    CustomUploadVideoAdapter(Context context, ArrayList<String> videosArray) {
        this.context = context;
        this.videosArray = videosArray;
        picassoInstance = VideoRequestHandler.loader(context);
    }

    @Override
    public int getCount() {
        return videosArray.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        // If the inflater service is unavailable, a blank View is returned without being added to
        // the container.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = new View(context);

        if (layoutInflater != null) {
            itemView = layoutInflater.inflate(R.layout.custom_upload_gallery_new_row, container, false);

            ImageView imagePreviewView = itemView.findViewById(R.id.imagePreview);
            ImageButton playButton = itemView.findViewById(R.id.playButton);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured position is read from the list at click time, not when the page
                    // is built.
                    Uri videoURI = Uri.parse(videosArray.get(position));
                    Intent intent = new Intent(Intent.ACTION_VIEW, videoURI);
                    intent.setDataAndType(videoURI, "video/*");
                    try {
                        context.startActivity(intent);
                    } catch (RuntimeException e) {
                        // Covers a missing video player and a file URI the platform refuses to share.
                    }
                }
            });
            playButton.setVisibility(View.VISIBLE);

            // A thumbnail loads only when the URI path names an existing file; the loader gets the
            // string prefixed with VideoRequestHandler.SCHEME_VIDEO and a colon.
            Uri uri = Uri.parse(videosArray.get(position));
            if (uri.getPath() != null) {
                File file = new File(uri.getPath());
                if (file.exists()) {
                    picassoInstance.load(VideoRequestHandler.SCHEME_VIDEO + ":" + videosArray.get(position)).fit().into(imagePreviewView);
                }
            }
            container.addView(itemView);
        }

        return itemView;

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast relies on the inflated row layout's root being a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so after a
        // removal each page shows the video now at its position.
        return POSITION_NONE;
    }
}
