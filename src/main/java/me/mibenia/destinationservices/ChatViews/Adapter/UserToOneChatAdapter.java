/*
 * Renders a one-to-one chat as a RecyclerView with eight row kinds: text, image, video or file,
 * each drawn on the left or the right. getItemViewType maps each item's direction and type strings
 * to a view-type constant. onCreateViewHolder inflates the layout and holder for that constant,
 * and onBindViewHolder casts the holder back by the same constant and fills it. Right-hand rows
 * tint their bubble with a secondary colour built once from shared preferences in the constructor.
 * Video thumbnails come from a shared LRU cache keyed by file name, or are extracted off the main
 * thread by GetVideoThumb, which caches each frame and draws it only if the image view still shows
 * the same video.
 */
package me.mibenia.destinationservices.ChatViews.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.ChatViews.Model.UserToOneChatFeedItem;
import me.mibenia.destinationservices.Helpers.ChatVideoCache;
import me.mibenia.destinationservices.Helpers.SquareImageView;
import me.mibenia.destinationservices.Helpers.SquareImageViewChat;
import me.mibenia.destinationservices.R;


public class UserToOneChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each right type is always the matching left type plus 10.
     */
    private static final int ITEM_TYPE_LEFT_TEXT = 0;
    private static final int ITEM_TYPE_LEFT_IMAGE = 1;
    private static final int ITEM_TYPE_LEFT_VIDEO = 2;
    private static final int ITEM_TYPE_LEFT_FILE = 3;
    private static final int ITEM_TYPE_RIGHT_TEXT = 10;
    private static final int ITEM_TYPE_RIGHT_IMAGE = 11;
    private static final int ITEM_TYPE_RIGHT_VIDEO = 12;
    private static final int ITEM_TYPE_RIGHT_FILE = 13;

    /**
     * Used for inflating every row layout and handed to GetVideoThumb, which holds it only weakly.
     */
    private Context mContext;
    private List<UserToOneChatFeedItem> feedItemList;
    private Typeface SLEEKL;
    /**
     * Name of the private shared-preferences file that holds the secondary colour components.
     */
    private static final String FWL_COLORS = "colors";
    /**
     * Opaque ARGB tint computed once in the constructor, so this adapter instance does not see
     * preference changes made later.
     */
    private int secondary_color;

    public UserToOneChatAdapter(Context mContext, List<UserToOneChatFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = mContext;
        SLEEKL = Typeface.createFromAsset(mContext.getAssets(), "fonts/weblysleekuisl.ttf");
        createSecondaryColor(mContext);
    }

    /**
     * Reads secondary_r, secondary_g and secondary_b, each defaulting to 0, and packs them with
     * alpha 255. For example, r=34, g=139, b=34 gives 0xFF228B22, and missing keys give opaque
     * black 0xFF000000.
     */
    private void createSecondaryColor(Context mContext) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);

        int secondary_alpha = 255;
        int secondary_r = sharedPref.getInt("secondary_r", 0);
        int secondary_g= sharedPref.getInt("secondary_g", 0);
        int secondary_b = sharedPref.getInt("secondary_b", 0);

        secondary_color = Color.argb(secondary_alpha, secondary_r, secondary_g, secondary_b);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;

        // Each constant gets its own layout and holder class, and onBindViewHolder casts by the
        // same constant, so a case added here needs a matching branch there. Any other value falls
        // back to a left text row.
        switch (viewType) {
            case ITEM_TYPE_LEFT_TEXT:
                v = LayoutInflater.from(mContext).inflate(R.layout.user_one_to_one_left_text_row, parent, false);
                viewHolder = new CustomViewHolderLeftText(v);
                break;
            case ITEM_TYPE_LEFT_IMAGE:
                v = LayoutInflater.from(mContext).inflate(R.layout.user_one_to_one_left_image_row, parent, false);
                viewHolder = new CustomViewHolderLeftImage(v);
                break;
            case ITEM_TYPE_LEFT_VIDEO:
                v = LayoutInflater.from(mContext).inflate(R.layout.user_one_to_one_left_video_row, parent, false);
                viewHolder = new CustomViewHolderLeftVideo(v);
                break;
            case ITEM_TYPE_LEFT_FILE:
                v = LayoutInflater.from(mContext).inflate(R.layout.user_one_to_one_left_file_row, parent, false);
                viewHolder = new CustomViewHolderLeftFile(v);
                break;
            case ITEM_TYPE_RIGHT_TEXT:
                v = LayoutInflater.from(mContext).inflate(R.layout.user_one_to_one_right_text_row, parent, false);
                viewHolder = new CustomViewHolderRightText(v);
                break;
            case ITEM_TYPE_RIGHT_IMAGE:
                v = LayoutInflater.from(mContext).inflate(R.layout.user_one_to_one_right_image_row, parent, false);
                viewHolder = new CustomViewHolderRightImage(v);
                break;
            case ITEM_TYPE_RIGHT_VIDEO:
                v = LayoutInflater.from(mContext).inflate(R.layout.user_one_to_one_right_video_row, parent, false);
                viewHolder = new CustomViewHolderRightVideo(v);
                break;
            case ITEM_TYPE_RIGHT_FILE:
                v = LayoutInflater.from(mContext).inflate(R.layout.user_one_to_one_right_file_row, parent, false);
                viewHolder = new CustomViewHolderRightFile(v);
                break;
            default:
                v = LayoutInflater.from(mContext).inflate(R.layout.user_one_to_one_left_text_row, parent, false);
                viewHolder = new CustomViewHolderLeftText(v);
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The direction must equal "left" exactly for a left row, and any other value is drawn on
        // the right. Neither direction nor type may be null, since equals and a String switch are
        // applied to them. Any type other than image, video or file, such as "audio", shows as
        // text.
        UserToOneChatFeedItem feedItem = this.feedItemList.get(position);

        if(feedItem.getDirection().equals("left")) {
            switch(feedItem.getType()) {
                case "image":
                    return ITEM_TYPE_LEFT_IMAGE;
                case "video":
                    return ITEM_TYPE_LEFT_VIDEO;
                case "file":
                    return ITEM_TYPE_LEFT_FILE;
                default:
                    return ITEM_TYPE_LEFT_TEXT;

            }
        } else {
            switch(feedItem.getType()) {
                case "image":
                    return ITEM_TYPE_RIGHT_IMAGE;
                case "video":
                    return ITEM_TYPE_RIGHT_VIDEO;
                case "file":
                    return ITEM_TYPE_RIGHT_FILE;
                default:
                    return ITEM_TYPE_RIGHT_TEXT;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is the one the holder was created for. The cast in each
        // branch relies on it matching the holder that onCreateViewHolder built for that type.
        int viewType = holder.getItemViewType();

        // Unlike ResortUsersAdapter, this reads the item by the position parameter.
        final UserToOneChatFeedItem feedItem = feedItemList.get(position);

        if (viewType == ITEM_TYPE_LEFT_TEXT) {
            CustomViewHolderLeftText customViewHolder = (CustomViewHolderLeftText) holder;

            // Typeface and size are reapplied on every bind because holders are recycled across
            // rows of the same type.
            customViewHolder.text.setTypeface(SLEEKL);
            customViewHolder.text.setTextSize(12);
            customViewHolder.text.setLinkTextColor(Color.parseColor("#000000"));

            // The message is unescaped first, then Linkify.ALL turns web addresses, e-mail
            // addresses, phone numbers and map addresses in the text into links. Links are black
            // here and white in right-hand bubbles.
            String msgResult = MibeniaUtils.unescapeMessage(feedItem.getMessage());
            customViewHolder.text.setText(msgResult);
            Linkify.addLinks(customViewHolder.text, Linkify.ALL);

            customViewHolder.timeAgo.setTypeface(SLEEKL);
            customViewHolder.timeAgo.setTextSize(9);
            // An empty time clears the label so a recycled row does not show the previous
            // message's time.
            if(!TextUtils.isEmpty(feedItem.getTimeAgo())) {
                customViewHolder.timeAgo.setText(feedItem.getTimeAgo());
            } else {
                customViewHolder.timeAgo.setText("");
            }
        } else if (viewType == ITEM_TYPE_LEFT_IMAGE) {
            CustomViewHolderLeftImage customViewHolder = (CustomViewHolderLeftImage) holder;

            if (!TextUtils.isEmpty(feedItem.getThumb())) {
                // resize plus centerInside scales the thumb to fit within 400x400 and keeps its
                // aspect ratio. When the thumb is empty, any pending load is cancelled and the image cleared.
                Picasso.get()
                        .load(feedItem.getThumb())
                        .resize(400, 400)
                        .centerInside()
                        .into(customViewHolder.image);
            } else {
                Picasso.get().cancelRequest(customViewHolder.image);
                customViewHolder.image.setImageDrawable(null);
            }

            customViewHolder.timeAgo.setTypeface(SLEEKL);
            customViewHolder.timeAgo.setTextSize(9);

            if (!TextUtils.isEmpty(feedItem.getTimeAgo())) {
                customViewHolder.timeAgo.setText(feedItem.getTimeAgo());
            } else {
                customViewHolder.timeAgo.setText("");
            }
        } else if (viewType == ITEM_TYPE_LEFT_VIDEO) {
            CustomViewHolderLeftVideo customViewHolder = (CustomViewHolderLeftVideo) holder;

            // The file name is the text after the last '/', so "media/v/clip.mp4" gives
            // "clip.mp4". With no slash, lastIndexOf returns -1 and the whole message is used. It
            // serves as the cache key, so two videos with the same file name in different folders
            // share one thumbnail. The message must not be null here.
            String filename = feedItem.getMessage().substring(feedItem.getMessage().lastIndexOf('/') + 1);
            // The full video path is stored under the R.id.image key so that GetVideoThumb can
            // check, when it finishes, whether this view has since been rebound to another video.
            customViewHolder.image.setTag(R.id.image, feedItem.getMessage());

            // A cache hit draws the frame at once. A miss starts a new extraction task, even if
            // one for the same video is still running from an earlier bind.
            if(ChatVideoCache.getInstance().getLru().get(filename) != null) {
                Bitmap bitmap = (Bitmap) ChatVideoCache.getInstance().getLru().get(filename);
                if(bitmap != null) {
                    customViewHolder.image.setImageBitmap(bitmap);
                }
            } else {
                new GetVideoThumb(feedItem.getMessage(), mContext, customViewHolder.image).execute();
            }

            customViewHolder.timeAgo.setTypeface(SLEEKL);
            customViewHolder.timeAgo.setTextSize(9);

            if (!TextUtils.isEmpty(feedItem.getTimeAgo())) {
                customViewHolder.timeAgo.setText(feedItem.getTimeAgo());
            } else {
                customViewHolder.timeAgo.setText("");
            }
        } else if (viewType == ITEM_TYPE_LEFT_FILE) {
            CustomViewHolderLeftFile customViewHolder = (CustomViewHolderLeftFile) holder;

            // fit() scales the file thumbnail to the image view's measured size, unlike the fixed
            // 400x400 used for image rows.
            if (!TextUtils.isEmpty(feedItem.getThumb())) {
                Picasso.get()
                        .load(feedItem.getThumb())
                        .fit()
                        .into(customViewHolder.image);
            } else {
                Picasso.get().cancelRequest(customViewHolder.image);
                customViewHolder.image.setImageDrawable(null);
            }

            customViewHolder.fileName.setTypeface(SLEEKL);
            customViewHolder.fileName.setTextSize(12);

            if (!TextUtils.isEmpty(feedItem.getMessage())) {
                // For example, "docs/2/report.pdf" shows "report.pdf" as the file name.
                String filename = feedItem.getMessage().substring(feedItem.getMessage().lastIndexOf('/') + 1);
                customViewHolder.fileName.setText(filename);
            }

            customViewHolder.timeAgo.setTypeface(SLEEKL);
            customViewHolder.timeAgo.setTextSize(9);

            if (!TextUtils.isEmpty(feedItem.getTimeAgo())) {
                customViewHolder.timeAgo.setText(feedItem.getTimeAgo());
            } else {
                customViewHolder.timeAgo.setText("");
            }
        } else if (viewType == ITEM_TYPE_RIGHT_TEXT) {
            CustomViewHolderRightText customViewHolder = (CustomViewHolderRightText) holder;

            customViewHolder.text.setTypeface(SLEEKL);
            customViewHolder.text.setTextSize(12);
            customViewHolder.text.setLinkTextColor(Color.parseColor("#FFFFFF"));

            // The background is wrapped and mutated before tinting so the tint applies to this
            // view's own drawable state. Without mutate, every drawable sharing that resource's
            // constant state would be tinted too.
            final Drawable drawable = customViewHolder.text.getBackground();

            if (drawable != null) {
                Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTint(wrapped, secondary_color);
                customViewHolder.text.setBackground(wrapped);
            }

            // The same unescape and Linkify steps as the left text row, but with white links on
            // the tinted bubble.
            String msgResult = MibeniaUtils.unescapeMessage(feedItem.getMessage());
            customViewHolder.text.setText(msgResult);
            Linkify.addLinks(customViewHolder.text, Linkify.ALL);

            customViewHolder.timeAgo.setTypeface(SLEEKL);
            customViewHolder.timeAgo.setTextSize(9);
            if (!TextUtils.isEmpty(feedItem.getTimeAgo())) {
                customViewHolder.timeAgo.setText(feedItem.getTimeAgo());
            } else {
                customViewHolder.timeAgo.setText("");
            }
        } else if (viewType == ITEM_TYPE_RIGHT_IMAGE) {
            CustomViewHolderRightImage customViewHolder = (CustomViewHolderRightImage) holder;

            if (!TextUtils.isEmpty(feedItem.getThumb())) {
                Picasso.get()
                        .load(feedItem.getThumb())
                        .resize(400, 400)
                        .centerInside()
                        .into(customViewHolder.image);
            } else {
                Picasso.get().cancelRequest(customViewHolder.image);
                customViewHolder.image.setImageDrawable(null);
            }

            customViewHolder.timeAgo.setTypeface(SLEEKL);
            customViewHolder.timeAgo.setTextSize(9);

            // Right image rows tint the image_bg container rather than the image itself. The frame
            // around the thumbnail therefore takes the secondary colour.
            final Drawable drawable = customViewHolder.image_bg.getBackground();

            if (drawable != null) {
                Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTint(wrapped, secondary_color);
                customViewHolder.image_bg.setBackground(wrapped);
            }

            if (!TextUtils.isEmpty(feedItem.getTimeAgo())) {
                customViewHolder.timeAgo.setText(feedItem.getTimeAgo());
            } else {
                customViewHolder.timeAgo.setText("");
            }
        } else if (viewType == ITEM_TYPE_RIGHT_VIDEO) {
            CustomViewHolderRightVideo customViewHolder = (CustomViewHolderRightVideo) holder;

            // Same file-name key and tag as the left video branch, so both sides share cached
            // thumbnails for the same file name.
            String filename = feedItem.getMessage().substring(feedItem.getMessage().lastIndexOf('/') + 1);
            customViewHolder.image.setTag(R.id.image, feedItem.getMessage());

            if(ChatVideoCache.getInstance().getLru().get(filename) != null) {
                Bitmap bitmap = (Bitmap) ChatVideoCache.getInstance().getLru().get(filename);
                if(bitmap != null) {
                    customViewHolder.image.setImageBitmap(bitmap);
                }
            } else {
                new GetVideoThumb(feedItem.getMessage(), mContext, customViewHolder.image).execute();
            }

            customViewHolder.timeAgo.setTypeface(SLEEKL);
            customViewHolder.timeAgo.setTextSize(9);

            // Tinted the same way as the image row's container, with wrap and mutate, so the tint
            // does not spread to other views using that background.
            final Drawable drawable = customViewHolder.image_bg.getBackground();

            if (drawable != null) {
                Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTint(wrapped, secondary_color);
                customViewHolder.image_bg.setBackground(wrapped);
            }

            if (!TextUtils.isEmpty(feedItem.getTimeAgo())) {
                customViewHolder.timeAgo.setText(feedItem.getTimeAgo());
            } else {
                customViewHolder.timeAgo.setText("");
            }
        } else if (viewType == ITEM_TYPE_RIGHT_FILE) {
            CustomViewHolderRightFile customViewHolder = (CustomViewHolderRightFile) holder;

            if (!TextUtils.isEmpty(feedItem.getThumb())) {
                Picasso.get()
                        .load(feedItem.getThumb())
                        .fit()
                        .into(customViewHolder.image);
            } else {
                Picasso.get().cancelRequest(customViewHolder.image);
                customViewHolder.image.setImageDrawable(null);
            }

            customViewHolder.fileName.setTypeface(SLEEKL);
            customViewHolder.fileName.setTextSize(12);

            if (!TextUtils.isEmpty(feedItem.getMessage())) {
                String filename = feedItem.getMessage().substring(feedItem.getMessage().lastIndexOf('/') + 1);
                customViewHolder.fileName.setText(filename);
            }

            customViewHolder.timeAgo.setTypeface(SLEEKL);
            customViewHolder.timeAgo.setTextSize(9);

            // File rows on the right also tint their image_bg container with the secondary colour.
            final Drawable drawable = customViewHolder.image_bg.getBackground();

            if (drawable != null) {
                Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTint(wrapped, secondary_color);
                customViewHolder.image_bg.setBackground(wrapped);
            }

            if (!TextUtils.isEmpty(feedItem.getTimeAgo())) {
                customViewHolder.timeAgo.setText(feedItem.getTimeAgo());
            } else {
                customViewHolder.timeAgo.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Extracts one frame of a video as its thumbnail. The class is static, and it holds the
     * context and image view through weak references so a running task keeps neither the adapter,
     * the screen nor a recycled view alive. If either reference is gone, the result is dropped.
     */
    private static class GetVideoThumb extends AsyncTask<String, Integer, Bitmap> {
        /**
         * Set when extraction throws in the background. onPostExecute then skips the result
         * entirely, so nothing is cached for that video.
         */
        private Exception exception = null;
        private String video_link;
        private WeakReference<Context> activityReference;
        private WeakReference<SquareImageViewChat> imageReference;

        GetVideoThumb(String video_link, Context context, SquareImageViewChat imageView) {
            this.video_link = video_link;
            this.activityReference = new WeakReference<>(context);
            this.imageReference = new WeakReference<>(imageView);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before the background work. It clears the view's old bitmap
            // so a recycled row does not show another video's frame while this one loads.
            SquareImageViewChat imageView = imageReference.get();
            if (imageView == null) {
                return;
            }

            imageView.setImageBitmap(null);
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Extraction is skipped when the context has been collected, and the null bitmap then
            // leads onPostExecute to do nothing.
            Context activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            Bitmap bitmap = null;
            MediaMetadataRetriever retriever = null;
            try
            {
                retriever = new MediaMetadataRetriever();
                // The string overload with an empty header map lets the retriever read a remote
                // link as well as a local path. getFrameAtTime() with no arguments returns a
                // representative frame, or null if none can be decoded.
                retriever.setDataSource(this.video_link, new HashMap<String, String>());
                bitmap = retriever.getFrameAtTime();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                this.exception = e;
            }
            finally
            {
                // Release runs in finally so the retriever is freed whether extraction succeeded
                // or threw. An IOException from release is only logged and does not change the
                // returned bitmap.
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, so the image view and the cache can be touched here.
            Context activity = activityReference.get();
            if (activity == null || exception != null) {
                return;
            }

            if(bitmap != null) {
                SquareImageViewChat imageView = imageReference.get();
                if (imageView == null) {
                    return;
                }

                // The frame is cached under the file name before the tag check. A later bind of
                // the same video then hits the cache even when this view has moved on to another
                // row.
                String filename = this.video_link.substring(this.video_link.lastIndexOf('/') + 1);
                ChatVideoCache.getInstance().getLru().put(filename, bitmap);

                // If the holder was rebound while the task ran, its tag holds a different path and
                // the frame is not drawn there. For example, a view first bound to "a/x.mp4" and
                // rebound to "a/y.mp4" ignores x's frame.
                if (this.video_link.equals(imageView.getTag(R.id.image))) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Each holder registers itself as the click listener of its item view and looks up its
     * children by id once, at creation. A left text row has no tinted container, so its bubble
     * keeps the colour from its layout.
     */
    private class CustomViewHolderLeftText extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView text;
        protected TextView timeAgo;
        protected LinearLayout linearLayoutContainer;

        CustomViewHolderLeftText(View view) {
            super(view);

            view.setOnClickListener(this);

            this.text = (TextView) view.findViewById(R.id.text);
            this.timeAgo = (TextView) view.findViewById(R.id.timeAgo);
            this.linearLayoutContainer = (LinearLayout) view.findViewById(R.id.linearLayoutContainer);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Uses SquareImageViewChat because image rows share that view class with video rows.
     */
    private class CustomViewHolderLeftImage extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected SquareImageViewChat image;
        protected TextView timeAgo;

        CustomViewHolderLeftImage(View view) {
            super(view);

            view.setOnClickListener(this);

            this.image = (SquareImageViewChat) view.findViewById(R.id.image);
            this.timeAgo = (TextView) view.findViewById(R.id.timeAgo);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * The image must stay a SquareImageViewChat, since GetVideoThumb accepts only that type.
     */
    private class CustomViewHolderLeftVideo extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected SquareImageViewChat image;
        protected TextView timeAgo;
        protected ImageView play;

        CustomViewHolderLeftVideo(View view) {
            super(view);

            view.setOnClickListener(this);

            this.image = (SquareImageViewChat) view.findViewById(R.id.image);
            this.timeAgo = (TextView) view.findViewById(R.id.timeAgo);
            this.play = (ImageView) view.findViewById(R.id.play);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * File rows use SquareImageView rather than the chat variant, and their thumbnails load only
     * through Picasso.
     */
    private class CustomViewHolderLeftFile extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected SquareImageView image;
        protected TextView fileName;
        protected TextView timeAgo;

        CustomViewHolderLeftFile(View view) {
            super(view);

            view.setOnClickListener(this);

            this.image = (SquareImageView) view.findViewById(R.id.image);
            this.fileName = (TextView) view.findViewById(R.id.fileName);
            this.timeAgo = (TextView) view.findViewById(R.id.timeAgo);
        }

        @Override
        public void onClick(View view) {

        }
    }

    private class CustomViewHolderRightText extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView text;
        protected TextView timeAgo;

        CustomViewHolderRightText(View view) {
            super(view);

            view.setOnClickListener(this);

            this.text = (TextView) view.findViewById(R.id.text);
            this.timeAgo = (TextView) view.findViewById(R.id.timeAgo);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Adds image_bg, the container that onBindViewHolder tints with the secondary colour.
     */
    private class CustomViewHolderRightImage extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected SquareImageViewChat image;
        protected TextView timeAgo;
        protected LinearLayout image_bg;

        CustomViewHolderRightImage(View view) {
            super(view);

            view.setOnClickListener(this);

            this.image = (SquareImageViewChat) view.findViewById(R.id.image);
            this.timeAgo = (TextView) view.findViewById(R.id.timeAgo);
            this.image_bg = (LinearLayout) view.findViewById(R.id.image_bg);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Combines the video image, which is handed to GetVideoThumb, with the image_bg container that
     * gets tinted.
     */
    private class CustomViewHolderRightVideo extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected SquareImageViewChat image;
        protected TextView timeAgo;
        protected ImageView play;
        protected LinearLayout image_bg;

        CustomViewHolderRightVideo(View view) {
            super(view);

            view.setOnClickListener(this);

            this.image = (SquareImageViewChat) view.findViewById(R.id.image);
            this.timeAgo = (TextView) view.findViewById(R.id.timeAgo);
            this.play = (ImageView) view.findViewById(R.id.play);
            this.image_bg = (LinearLayout) view.findViewById(R.id.image_bg);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Holds the file thumbnail, the name label, the time label and the tinted image_bg container
     * of a right file row.
     */
    private class CustomViewHolderRightFile extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected SquareImageView image;
        protected TextView fileName;
        protected TextView timeAgo;
        protected LinearLayout image_bg;

        CustomViewHolderRightFile(View view) {
            super(view);

            view.setOnClickListener(this);

            this.image = (SquareImageView) view.findViewById(R.id.image);
            this.fileName = (TextView) view.findViewById(R.id.fileName);
            this.timeAgo = (TextView) view.findViewById(R.id.timeAgo);
            this.image_bg = (LinearLayout) view.findViewById(R.id.image_bg);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
