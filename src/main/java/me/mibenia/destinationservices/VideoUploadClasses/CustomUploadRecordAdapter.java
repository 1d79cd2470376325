/*
 * Supplies the preview pager's pages, one per path in a list it shares with the activity and the
 * grid adapter. Each page shows a thumbnail, loaded through VideoRequestHandler's Picasso loader
 * when the file exists, and a play button that opens the video in an external viewer.
 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged rebuilds all pages, which
 * keeps the positions captured in click listeners in line with the list after a deletion.
 */
package me.mibenia.destinationservices.VideoUploadClasses;

import android.annotation.SuppressLint;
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

class CustomUploadRecordAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> videosArray;
    private Picasso picassoInstance;

    CustomUploadRecordAdapter(Context context, ArrayList<String> videosArray) {
        this.context = context;
        this.videosArray = videosArray;
        // Previews load through the shared Picasso instance, which includes VideoRequestHandler and
        // is addressed by the SCHEME_VIDEO prefix.
        picassoInstance = VideoRequestHandler.loader(context);
    }

    @Override
    public int getCount() {return videosArray.size();}

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // With no inflater, the page is a plain empty View that is returned without being added to
        // the container.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("ViewHolder") View layout = new View(context);

        if (inflater != null) {
            layout = inflater.inflate(R.layout.custom_upload_gallery_new_row, container, false);

            ImageView imagePreview = layout.findViewById(R.id.imagePreview);

            ImageButton playButton = layout.findViewById(R.id.playButton);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is looked up at click time, using the position captured when the
                    // page was built.
                    String video = videosArray.get(position);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(video));
                    intent.setDataAndType(Uri.parse(video), "video/*");
                    try {
                        context.startActivity(intent);
                    } catch (RuntimeException e) {
                        // Covers a missing video player and a file URI the platform refuses to share.
                    }
                }
            });
            playButton.setVisibility(View.VISIBLE);

            Uri uri = Uri.parse(videosArray.get(position));
            // A path whose file does not exist gets no thumbnail, and the preview stays blank.
            if(uri.getPath() != null) {
                File file = new File(uri.getPath());
                if (file.exists()) {
                    // fit() scales the frame to the ImageView's measured size.
                    picassoInstance.load(VideoRequestHandler.SCHEME_VIDEO + ":" + videosArray.get(position)).fit().into(imagePreview);
                }
            }

            container.addView(layout);
        }

        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes the pager discard and recreate every page on notifyDataSetChanged, since items
        // shift down after a deletion.
        return POSITION_NONE;
    }
}
