/*
 * Shows a chat feed in a RecyclerView, using one of eight row layouts picked from each item's
 * direction ("left", or anything else for right) and its type ("image", "video", "file", or
 * anything else for text). The constructor loads two typefaces and reads a primary and a secondary
 * color from the "colors" preferences. Binding uses the primary color to tint the owner star on
 * left rows and the secondary color to tint right-row backgrounds. Text rows go through
 * createSpannableText, which rewrites [[id:name]] mentions to @name and attaches ClickableURLSpan
 * for mentions, emails, web addresses and phone numbers; tapping a span starts the matching
 * intent. Video rows take a thumbnail from ChatVideoCache by file name, or start GetVideoThumb,
 * which grabs a frame in the background, caches it and shows it only if the view's tag still holds
 * that video link.
 */
package me.mibenia.destinationservices.ChatViews.Adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.mibenia.destinationservices.ChatViews.Model.ResortToOneChatFeedItem;
import me.mibenia.destinationservices.Helpers.ChatVideoCache;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.SquareImageView;
import me.mibenia.destinationservices.Helpers.SquareImageViewChat;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.UserBioTabBar;


public class ResortToOneChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Name of the SharedPreferences file holding the color components; both color builders read
     * from it.
     */
    private static final String FWL_COLORS = "colors";
    /**
     * The caller's list is kept as the same reference, so items are read by position at bind time
     * and changes made by the caller show up only after the adapter is notified.
     */
    private List<ResortToOneChatFeedItem> feedItemList;
    private Context mContext;
    /**
     * SLEEKL is used for message bodies, file names and time labels, and SLEEKB for sender names;
     * both are created once here instead of on every bind.
     */
    private Typeface SLEEKL, SLEEKB;

    /**
     * Left row types are 0 to 3 and right row types are 10 to 13. All eight must stay distinct,
     * because onCreateViewHolder and onBindViewHolder both branch on these values.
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
     * Both colors are opaque ARGB ints filled in by the constructor before any row is bound.
     */
    private int secondary_color;
    private int primary_color;

    /**
     * The context must be an Activity, because span clicks cast mContext to Activity to start
     * screens.
     */
    public ResortToOneChatAdapter(Context context, List<ResortToOneChatFeedItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;

        SLEEKL = Typeface.createFromAsset(mContext.getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(mContext.getAssets(), "fonts/weblysleekuisb.ttf");

        createSecondaryColor(mContext);
        createPrimaryColor(mContext);
    }

    /**
     * Builds an opaque color from three stored ints. Keys that are missing default to 0, so with
     * nothing saved the color is opaque black. With r=30, g=144 and b=255 the result is
     * 0xFF1E90FF.
     */
    private void createSecondaryColor(Context mContext) {

        SharedPreferences colorPrefs = mContext.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        secondary_color = Color.argb(255, colorPrefs.getInt("secondary_r", 0), colorPrefs.getInt("secondary_g", 0), colorPrefs.getInt("secondary_b", 0));
    }

    /**
     * Same as the secondary color but reads the primary_r, primary_g and primary_b keys.
     */
    private void createPrimaryColor(Context mContext) {

        SharedPreferences colorPrefs = mContext.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        primary_color = Color.argb(255, colorPrefs.getInt("primary_r", 0), colorPrefs.getInt("primary_g", 0), colorPrefs.getInt("primary_b", 0));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        switch (viewType) {
            case ITEM_TYPE_LEFT_IMAGE:

                view = LayoutInflater.from(mContext).inflate(R.layout.resort_to_one_left_image_row, parent, false);
                return new CustomViewHolderLeftImage(view);
            case ITEM_TYPE_LEFT_VIDEO:

                view = LayoutInflater.from(mContext).inflate(R.layout.resort_to_one_left_video_row, parent, false);
                return new CustomViewHolderLeftVideo(view);
            case ITEM_TYPE_LEFT_FILE:

                view = LayoutInflater.from(mContext).inflate(R.layout.resort_to_one_left_file_row, parent, false);
                return new CustomViewHolderLeftFile(view);
            case ITEM_TYPE_RIGHT_TEXT:

                view = LayoutInflater.from(mContext).inflate(R.layout.resort_to_one_right_text_row, parent, false);
                return new CustomViewHolderRightText(view);
            case ITEM_TYPE_RIGHT_IMAGE:

                view = LayoutInflater.from(mContext).inflate(R.layout.resort_to_one_right_image_row, parent, false);
                return new CustomViewHolderRightImage(view);
            case ITEM_TYPE_RIGHT_VIDEO:

                view = LayoutInflater.from(mContext).inflate(R.layout.resort_to_one_right_video_row, parent, false);
                return new CustomViewHolderRightVideo(view);
            case ITEM_TYPE_RIGHT_FILE:

                view = LayoutInflater.from(mContext).inflate(R.layout.resort_to_one_right_file_row, parent, false);
                return new CustomViewHolderRightFile(view);
            default:

                view = LayoutInflater.from(mContext).inflate(R.layout.resort_to_one_left_text_row, parent, false);
                return new CustomViewHolderLeftText(view);

        }
    }

    @Override
    public int getItemViewType(int position) {

        ResortToOneChatFeedItem resortToOneChatFeedItem = feedItemList.get(position);
        if (resortToOneChatFeedItem.getDirection().equals("left")) {

            switch (resortToOneChatFeedItem.getType()) {
                case "image":
                    return ITEM_TYPE_LEFT_IMAGE;
                case "video":
                    return ITEM_TYPE_LEFT_VIDEO;
                case "file":
                    return ITEM_TYPE_LEFT_FILE;
                default:
                    return ITEM_TYPE_LEFT_TEXT;
            }
        }

        // Return 10, 11, 12 or 13 depending on view type
        switch (resortToOneChatFeedItem.getType()) {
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

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final int viewType = getItemViewType(holder.getAdapterPosition());
        final ResortToOneChatFeedItem resortToOneChatFeedItem = feedItemList.get(holder.getAdapterPosition());

        if (viewType == ITEM_TYPE_LEFT_TEXT) {

            CustomViewHolderLeftText customViewHolderLeftText = (CustomViewHolderLeftText) holder;

            // With no photo, the pending Picasso request is cancelled and the drawable cleared, so
            // a late load started for an earlier item can't land in this reused view.
            if (resortToOneChatFeedItem.getUserPhoto() != null) {

                Picasso.get().load(resortToOneChatFeedItem.getUserPhoto()).fit().into(customViewHolderLeftText.userPhoto);
            } else {

                Picasso.get().cancelRequest(customViewHolderLeftText.userPhoto);
                customViewHolderLeftText.userPhoto.setImageDrawable(null);
            }

            // setTextSize(float) takes scaled pixels, so 12 here is 12sp.
            customViewHolderLeftText.userTitle.setTypeface(SLEEKB);
            customViewHolderLeftText.userTitle.setTextSize(12);
            customViewHolderLeftText.userTitle.setText(resortToOneChatFeedItem.getUserName());

            // The star is wrapped and mutated before tinting, so the tint changes only this copy
            // and not the drawable state shared by other rows that load the same resource.
            if (resortToOneChatFeedItem.getIs_owner()) {
                // Set drawable image here
                Drawable img = ResourcesCompat.getDrawable(mContext.getResources(),
                        R.drawable.moderator_star, null);
                if (img != null) {
                    img = DrawableCompat.wrap(img).mutate();
                    DrawableCompat.setTint(img, primary_color);
                }
                if (img != null) {

                    customViewHolderLeftText.userTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    // The padding value 3 passes through MibeniaUtils.DP_PX and is cut to an int
                    // before it is applied.
                    customViewHolderLeftText.userTitle.setCompoundDrawablePadding((int) MibeniaUtils.DP_PX(3, mContext));
                }
            } else {

                // Non-owners get their compound drawables cleared, so a recycled owner row doesn't
                // keep its star.
                customViewHolderLeftText.userTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            customViewHolderLeftText.text.setTypeface(SLEEKL);
            customViewHolderLeftText.text.setTextSize(12);
            // The message is unescaped first, and the spans are then built on the unescaped text,
            // so span offsets match what is displayed.
            String st = MibeniaUtils.unescapeMessage(resortToOneChatFeedItem.getMessage());
            customViewHolderLeftText.text.setText(createSpannableText(st, "left"));
            // LinkMovementMethod is needed for taps to reach ClickableURLSpan.onClick; without it
            // the links are drawn but do nothing.
            customViewHolderLeftText.text.setMovementMethod(LinkMovementMethod.getInstance());

            customViewHolderLeftText.timeAgo.setTypeface(SLEEKL);
            customViewHolderLeftText.timeAgo.setTextSize(9);
            // The time label is cleared when there is no text to show.
            if (!TextUtils.isEmpty(resortToOneChatFeedItem.getTimeAgo())) {

                customViewHolderLeftText.timeAgo.setText(resortToOneChatFeedItem.getTimeAgo());
            } else {

                customViewHolderLeftText.timeAgo.setText("");
            }

        } else if (viewType == ITEM_TYPE_LEFT_IMAGE) {

            CustomViewHolderLeftImage customViewHolderLeftImage = (CustomViewHolderLeftImage) holder;

            if (resortToOneChatFeedItem.getUserPhoto() != null) {

                Picasso.get().load(resortToOneChatFeedItem.getUserPhoto()).fit().into(customViewHolderLeftImage.userPhoto);
            } else {

                Picasso.get().cancelRequest(customViewHolderLeftImage.userPhoto);
                customViewHolderLeftImage.userPhoto.setImageDrawable(null);
            }

            customViewHolderLeftImage.userTitle.setTypeface(SLEEKB);
            customViewHolderLeftImage.userTitle.setTextSize(12);
            customViewHolderLeftImage.userTitle.setText(resortToOneChatFeedItem.getUserName());
            if (resortToOneChatFeedItem.getIs_owner()) {
                // Set drawable image here
                Drawable img = ResourcesCompat.getDrawable(mContext.getResources(),
                        R.drawable.moderator_star, null);
                if (img != null) {
                    img = DrawableCompat.wrap(img).mutate();
                    DrawableCompat.setTint(img, primary_color);
                }
                if (img != null) {

                    customViewHolderLeftImage.userTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    customViewHolderLeftImage.userTitle.setCompoundDrawablePadding((int) MibeniaUtils.DP_PX(3, mContext));
                }
            } else {

                customViewHolderLeftImage.userTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // TextUtils.isEmpty treats null and "" alike. resize(400, 400) with centerInside
            // scales the image to fit inside a 400 by 400 box and keeps its aspect ratio.
            if (!TextUtils.isEmpty(resortToOneChatFeedItem.getThumb())) {

                Picasso.get().load(resortToOneChatFeedItem.getThumb()).resize(400, 400).centerInside().into(customViewHolderLeftImage.image);
            } else {

                Picasso.get().cancelRequest(customViewHolderLeftImage.image);
                customViewHolderLeftImage.image.setImageDrawable(null);
            }

            customViewHolderLeftImage.timeAgo.setTypeface(SLEEKL);
            customViewHolderLeftImage.timeAgo.setTextSize(9);
            if (!TextUtils.isEmpty(resortToOneChatFeedItem.getTimeAgo())) {

                customViewHolderLeftImage.timeAgo.setText(resortToOneChatFeedItem.getTimeAgo());
            } else {

                customViewHolderLeftImage.timeAgo.setText("");
            }

        } else if (viewType == ITEM_TYPE_LEFT_VIDEO) {

            CustomViewHolderLeftVideo customViewHolderLeftVideo = (CustomViewHolderLeftVideo) holder;

            if (resortToOneChatFeedItem.getUserPhoto() != null) {

                Picasso.get().load(resortToOneChatFeedItem.getUserPhoto()).fit().into(customViewHolderLeftVideo.userPhoto);
            } else {

                Picasso.get().cancelRequest(customViewHolderLeftVideo.userPhoto);
                customViewHolderLeftVideo.userPhoto.setImageDrawable(null);
            }

            customViewHolderLeftVideo.userTitle.setTypeface(SLEEKB);
            customViewHolderLeftVideo.userTitle.setTextSize(12);
            customViewHolderLeftVideo.userTitle.setText(resortToOneChatFeedItem.getUserName());
            if (resortToOneChatFeedItem.getIs_owner()) {
                // Set drawable image here
                Drawable img = ResourcesCompat.getDrawable(mContext.getResources(),
                        R.drawable.moderator_star, null);
                if (img != null) {
                    img = DrawableCompat.wrap(img).mutate();
                    DrawableCompat.setTint(img, primary_color);
                }
                if (img != null) {

                    customViewHolderLeftVideo.userTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    customViewHolderLeftVideo.userTitle.setCompoundDrawablePadding((int) MibeniaUtils.DP_PX(3, mContext));
                }
            } else {

                customViewHolderLeftVideo.userTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // The cache key is the part of the link after the last '/'. For ".../media/clip.mp4"
            // the key is "clip.mp4"; with no '/', lastIndexOf gives -1, the start index becomes 0
            // and the whole link is the key.
            String fileName = resortToOneChatFeedItem.getMessage().substring(resortToOneChatFeedItem.getMessage().lastIndexOf('/') + 1);
            // The full link is stored as the view's tag so GetVideoThumb can check, when it
            // finishes, that this view still shows the same video.
            customViewHolderLeftVideo.image.setTag(resortToOneChatFeedItem.getMessage());
            // On a cache hit the bitmap is shown at once; on a miss a new task is started, which
            // clears the view before it loads.
            if ((ChatVideoCache.getInstance().getLru().get(fileName)) != null) {

                Bitmap b = (Bitmap) ChatVideoCache.getInstance().getLru().get(fileName);
                if (b != null) {

                    customViewHolderLeftVideo.image.setImageBitmap(b);
                }
            } else {

                // Each bind that misses the cache starts its own task; the result is applied only
                // if the tag still matches.
                GetVideoThumb tn = new GetVideoThumb(resortToOneChatFeedItem.getMessage(), mContext, customViewHolderLeftVideo.image);
                tn.execute();
            }

            customViewHolderLeftVideo.timeAgo.setTypeface(SLEEKL);
            customViewHolderLeftVideo.timeAgo.setTextSize(9);
            if (!TextUtils.isEmpty(resortToOneChatFeedItem.getTimeAgo())) {

                customViewHolderLeftVideo.timeAgo.setText(resortToOneChatFeedItem.getTimeAgo());
            } else {

                customViewHolderLeftVideo.timeAgo.setText("");
            }

        } else if (viewType == ITEM_TYPE_LEFT_FILE) {

            CustomViewHolderLeftFile customViewHolderLeftFile = (CustomViewHolderLeftFile) holder;

            if (resortToOneChatFeedItem.getUserPhoto() != null) {

                Picasso.get().load(resortToOneChatFeedItem.getUserPhoto()).fit().into(customViewHolderLeftFile.userPhoto);
            } else {

                Picasso.get().cancelRequest(customViewHolderLeftFile.userPhoto);
                customViewHolderLeftFile.userPhoto.setImageDrawable(null);
            }

            customViewHolderLeftFile.userTitle.setTypeface(SLEEKB);
            customViewHolderLeftFile.userTitle.setTextSize(12);
            customViewHolderLeftFile.userTitle.setText(resortToOneChatFeedItem.getUserName());
            if (resortToOneChatFeedItem.getIs_owner()) {
                // Set drawable image here
                Drawable img = ResourcesCompat.getDrawable(mContext.getResources(),
                        R.drawable.moderator_star, null);
                if (img != null) {
                    img = DrawableCompat.wrap(img).mutate();
                    DrawableCompat.setTint(img, primary_color);
                }
                if (img != null) {

                    customViewHolderLeftFile.userTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    customViewHolderLeftFile.userTitle.setCompoundDrawablePadding((int) MibeniaUtils.DP_PX(3, mContext));
                }
            } else {

                customViewHolderLeftFile.userTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // File thumbnails use fit(), which sizes the image to the view's measured bounds.
            if (!TextUtils.isEmpty(resortToOneChatFeedItem.getThumb())) {

                Picasso.get().load(resortToOneChatFeedItem.getThumb()).fit().into(customViewHolderLeftFile.image);
            } else {

                Picasso.get().cancelRequest(customViewHolderLeftFile.image);
                customViewHolderLeftFile.image.setImageDrawable(null);
            }

            customViewHolderLeftFile.fileName.setTypeface(SLEEKL);
            customViewHolderLeftFile.fileName.setTextSize(12);
            // The label shows only the file name after the last '/', and it is set only when the
            // message is non-empty.
            if (!TextUtils.isEmpty(resortToOneChatFeedItem.getMessage())) {

                String fileName = resortToOneChatFeedItem.getMessage().substring(resortToOneChatFeedItem.getMessage().lastIndexOf('/') + 1);
                customViewHolderLeftFile.fileName.setText(fileName);
            }

            customViewHolderLeftFile.timeAgo.setTypeface(SLEEKL);
            customViewHolderLeftFile.timeAgo.setTextSize(9);
            if (!TextUtils.isEmpty(resortToOneChatFeedItem.getTimeAgo())) {

                customViewHolderLeftFile.timeAgo.setText(resortToOneChatFeedItem.getTimeAgo());
            } else {

                customViewHolderLeftFile.timeAgo.setText("");
            }

        } else if (viewType == ITEM_TYPE_RIGHT_TEXT) {

            // Right rows carry no sender photo or name; only the bubble, its links and the time
            // label are set.
            CustomViewHolderRightText customViewHolderRightText = (CustomViewHolderRightText) holder;

            customViewHolderRightText.text.setTypeface(SLEEKL);
            customViewHolderRightText.text.setTextSize(12);
            // Links in right rows are drawn white, which matches the "right" color in
            // ClickableURLSpan.updateDrawState.
            customViewHolderRightText.text.setLinkTextColor(Color.parseColor("#FFFFFF"));

            // The text's own background is the bubble. It is wrapped, mutated and tinted with the
            // secondary color, then set back on the view.
            Drawable drawable = customViewHolderRightText.text.getBackground();

            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTint(drawable, secondary_color);
                customViewHolderRightText.text.setBackground(drawable);
            }

            String st = MibeniaUtils.unescapeMessage(resortToOneChatFeedItem.getMessage());
            customViewHolderRightText.text.setText(createSpannableText(st, "right"));
            customViewHolderRightText.text.setMovementMethod(LinkMovementMethod.getInstance());

            customViewHolderRightText.timeAgo.setTypeface(SLEEKL);
            customViewHolderRightText.timeAgo.setTextSize(9);
            if (!TextUtils.isEmpty(resortToOneChatFeedItem.getTimeAgo())) {

                customViewHolderRightText.timeAgo.setText(resortToOneChatFeedItem.getTimeAgo());
            } else {

                customViewHolderRightText.timeAgo.setText("");
            }

        } else if (viewType == ITEM_TYPE_RIGHT_IMAGE) {

            CustomViewHolderRightImage customViewHolderRightImage = (CustomViewHolderRightImage) holder;

            if (!TextUtils.isEmpty(resortToOneChatFeedItem.getThumb())) {

                Picasso.get().load(resortToOneChatFeedItem.getThumb()).resize(400, 400).centerInside().into(customViewHolderRightImage.image);
            } else {

                Picasso.get().cancelRequest(customViewHolderRightImage.image);
                customViewHolderRightImage.image.setImageDrawable(null);
            }

            customViewHolderRightImage.timeAgo.setTypeface(SLEEKL);
            customViewHolderRightImage.timeAgo.setTextSize(9);

            // On right image rows the tint goes on the image_bg container and not on the image
            // itself.
            Drawable drawable = customViewHolderRightImage.image_bg.getBackground();

            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTint(drawable, secondary_color);
                customViewHolderRightImage.image_bg.setBackground(drawable);
            }

            if (!TextUtils.isEmpty(resortToOneChatFeedItem.getTimeAgo())) {

                customViewHolderRightImage.timeAgo.setText(resortToOneChatFeedItem.getTimeAgo());
            } else {

                customViewHolderRightImage.timeAgo.setText("");
            }

        } else if (viewType == ITEM_TYPE_RIGHT_VIDEO) {

            CustomViewHolderRightVideo customViewHolderRightVideo = (CustomViewHolderRightVideo) holder;

            // This uses the same file-name cache key and tag handshake as the left video branch.
            String fileName = resortToOneChatFeedItem.getMessage().substring(resortToOneChatFeedItem.getMessage().lastIndexOf('/') + 1);
            customViewHolderRightVideo.image.setTag(resortToOneChatFeedItem.getMessage());
            if ((ChatVideoCache.getInstance().getLru().get(fileName)) != null) {

                Bitmap b = (Bitmap) ChatVideoCache.getInstance().getLru().get(fileName);
                if (b != null) {

                    customViewHolderRightVideo.image.setImageBitmap(b);
                }
            } else {

                GetVideoThumb tn = new GetVideoThumb(resortToOneChatFeedItem.getMessage(), mContext, customViewHolderRightVideo.image);
                tn.execute();
            }

            customViewHolderRightVideo.timeAgo.setTypeface(SLEEKL);
            customViewHolderRightVideo.timeAgo.setTextSize(9);

            // The video bubble's container background is tinted the same way as the image and file
            // rows.
            Drawable drawable = customViewHolderRightVideo.image_bg.getBackground();

            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTint(drawable, secondary_color);
                customViewHolderRightVideo.image_bg.setBackground(drawable);
            }

            if (!TextUtils.isEmpty(resortToOneChatFeedItem.getTimeAgo())) {

                customViewHolderRightVideo.timeAgo.setText(resortToOneChatFeedItem.getTimeAgo());
            } else {

                customViewHolderRightVideo.timeAgo.setText("");
            }

        } else if (viewType == ITEM_TYPE_RIGHT_FILE) {

            CustomViewHolderRightFile customViewHolderRightFile = (CustomViewHolderRightFile) holder;

            // With no thumb, the request is cancelled and the drawable cleared so a recycled row
            // shows no stale icon.
            if (!TextUtils.isEmpty(resortToOneChatFeedItem.getThumb())) {

                Picasso.get().load(resortToOneChatFeedItem.getThumb()).fit().into(customViewHolderRightFile.image);
            } else {

                Picasso.get().cancelRequest(customViewHolderRightFile.image);
                customViewHolderRightFile.image.setImageDrawable(null);
            }

            customViewHolderRightFile.fileName.setTypeface(SLEEKL);
            customViewHolderRightFile.fileName.setTextSize(12);
            if (!TextUtils.isEmpty(resortToOneChatFeedItem.getMessage())) {

                String fileName = resortToOneChatFeedItem.getMessage().substring(resortToOneChatFeedItem.getMessage().lastIndexOf('/') + 1);
                customViewHolderRightFile.fileName.setText(fileName);
            }

            customViewHolderRightFile.timeAgo.setTypeface(SLEEKL);
            customViewHolderRightFile.timeAgo.setTextSize(9);

            // The file row's container background gets the secondary tint.
            Drawable drawable = customViewHolderRightFile.image_bg.getBackground();

            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTint(drawable, secondary_color);
                customViewHolderRightFile.image_bg.setBackground(drawable);
            }

            if (!TextUtils.isEmpty(resortToOneChatFeedItem.getTimeAgo())) {

                customViewHolderRightFile.timeAgo.setText(resortToOneChatFeedItem.getTimeAgo());
            } else {

                customViewHolderRightFile.timeAgo.setText("");
            }

        }
    }

    /**
     * Holds the views of a left text row. The child views are looked up once here, so each bind
     * only sets content; the click listener registered on the row does nothing.
     */
    private static class CustomViewHolderLeftText extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView text, userTitle, timeAgo;
        CircleImageView userPhoto;
        LinearLayout linearLayoutContainer;
        public CustomViewHolderLeftText(View view) {
            super(view);
            view.setOnClickListener(this);

            userPhoto = view.findViewById(R.id.userPhoto);
            userTitle = view.findViewById(R.id.userTitle);
            text = view.findViewById(R.id.text);
            timeAgo = view.findViewById(R.id.timeAgo);
            linearLayoutContainer = view.findViewById(R.id.linearLayoutContainer);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Holds the views of a right text row: only the bubble text and the time label.
     */
    private static class CustomViewHolderRightText extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView text, timeAgo;
        public CustomViewHolderRightText(View view) {
            super(view);
            view.setOnClickListener(this);

            text = view.findViewById(R.id.text);
            timeAgo = view.findViewById(R.id.timeAgo);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Holds the views of a right image row; image_bg is the container whose background gets
     * tinted.
     */
    private static class CustomViewHolderRightImage extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView timeAgo;
        SquareImageViewChat image;
        LinearLayout image_bg;
        public CustomViewHolderRightImage(View view) {
            super(view);
            view.setOnClickListener(this);

            image = view.findViewById(R.id.image);
            timeAgo = view.findViewById(R.id.timeAgo);
            image_bg = view.findViewById(R.id.image_bg);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Holds the views of a right video row; the play overlay is looked up but bind doesn't change
     * it.
     */
    private static class CustomViewHolderRightVideo extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView timeAgo;
        SquareImageViewChat image;
        ImageView play;
        LinearLayout image_bg;
        public CustomViewHolderRightVideo(View view) {
            super(view);
            view.setOnClickListener(this);

            image = view.findViewById(R.id.image);
            timeAgo = view.findViewById(R.id.timeAgo);
            play = view.findViewById(R.id.play);
            image_bg = view.findViewById(R.id.image_bg);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Holds the views of a right file row: the icon, the file name label, the time label and the
     * tinted container.
     */
    private static class CustomViewHolderRightFile extends RecyclerView.ViewHolder implements View.OnClickListener {

        SquareImageView image;
        TextView fileName, timeAgo;
        LinearLayout image_bg;
        public CustomViewHolderRightFile(View view) {
            super(view);
            view.setOnClickListener(this);

            image = view.findViewById(R.id.image);
            fileName = view.findViewById(R.id.fileName);
            timeAgo = view.findViewById(R.id.timeAgo);
            image_bg = view.findViewById(R.id.image_bg);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Holds the views of a left image row: the sender photo, the name, the image and the time
     * label.
     */
    private static class CustomViewHolderLeftImage extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView userTitle, timeAgo;
        CircleImageView userPhoto;
        SquareImageViewChat image;
        public CustomViewHolderLeftImage(View view) {
            super(view);
            view.setOnClickListener(this);

            userPhoto = view.findViewById(R.id.userPhoto);
            userTitle = view.findViewById(R.id.userTitle);
            image = view.findViewById(R.id.image);
            timeAgo = view.findViewById(R.id.timeAgo);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Holds the views of a left video row: the sender views, the thumbnail target and the play
     * overlay.
     */
    private static class CustomViewHolderLeftVideo extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView userTitle, timeAgo;
        CircleImageView userPhoto;
        SquareImageViewChat image;
        ImageView play;
        public CustomViewHolderLeftVideo(View view) {
            super(view);
            view.setOnClickListener(this);

            userPhoto = view.findViewById(R.id.userPhoto);
            userTitle = view.findViewById(R.id.userTitle);
            image = view.findViewById(R.id.image);
            timeAgo = view.findViewById(R.id.timeAgo);
            play = view.findViewById(R.id.play);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Holds the views of a left file row: the sender views, the file icon, the name and the time
     * label.
     */
    private static class CustomViewHolderLeftFile extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView userTitle, fileName, timeAgo;
        CircleImageView userPhoto;
        SquareImageView image;
        public CustomViewHolderLeftFile(View view) {
            super(view);
            view.setOnClickListener(this);

            userPhoto = view.findViewById(R.id.userPhoto);
            userTitle = view.findViewById(R.id.userTitle);
            image = view.findViewById(R.id.image);
            fileName = view.findViewById(R.id.fileName);
            timeAgo = view.findViewById(R.id.timeAgo);
        }

        @Override
        public void onClick(View v) {

        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows and isn't treated as an error.
        return (feedItemList != null ? feedItemList.size() : 0);
    }

    /**
     * Runs four passes: mentions first, because they change the text, then emails, web addresses
     * and phone numbers. The last three only add spans, so their offsets stay valid on the final
     * text. The flag 0 is passed to every setSpan call.
     */
    private SpannableStringBuilder createSpannableText(String message, String direction) {

        SpannableStringBuilder ssb = new SpannableStringBuilder(message);

        // Matches two '[' and then the shortest run up to "]]". In "hi [[42:guest one]]!" the
        // match is "[[42:guest one]]".
        Pattern MENTION_MATCHER = Pattern.compile("\\[{2}.*?]{2}");
        Matcher mm = MENTION_MATCHER.matcher(ssb.toString());
        // The mentions are counted first, because replacing text while this matcher is still
        // scanning would break its offsets.
        int count_mentions=0;
        while (mm.find()) {

            count_mentions++;
        }

        if (count_mentions > 0) {
            // The matcher is rebuilt on every pass because each replace below shortens the text
            // and shifts all later offsets, so positions from the first matcher would no longer
            // line up. Each search starts after the text that replaced the previous match, so the
            // first match each time is the next unreplaced mention.
            int from = 0;
            for (int i = 0; i < count_mentions; i++) {

                Pattern MENTION_MATCHER2 = Pattern.compile("\\[{2}.*?]{2}");
                Matcher mm2 = MENTION_MATCHER2.matcher(ssb.toString());
                // find(from) resets the matcher and searches from index from, skipping any mention
                // already handled.
                if (mm2.find(from)) {

                    int start = mm2.start();
                    int end = mm2.end();
                    String word = ssb.toString().subSequence(start, end).toString();
                    // The span stores the raw "[[id:name]]" as its URL, together with the name and
                    // id parsed out of it.
                    ssb.setSpan(new ClickableURLSpan(word, "mentions", direction, getUserInfo("username", word), getUserInfo("user_id", word)), start, end, 0);
                    // Gives "@" plus the name when one can be parsed; otherwise the raw match is
                    // kept. "[[42:guest one]]" (16 chars) becomes "@guest one" (10 chars).
                    String replacement = getUserInfo("username", word) != null ? "@" + getUserInfo("username", word) : word;
                    ssb.replace(start, end, replacement);
                    // This moves past the inserted text so the next search starts after it. If the
                    // mention started at index 3 and became "@guest one", from becomes 13, so a
                    // raw mention left unchanged is not matched again.
                    from = start + replacement.length();
                }
            }
        }

        // Each of the remaining passes builds its matcher on a fresh toString() snapshot. Setting
        // spans doesn't change the text, so the snapshot offsets line up with ssb.
        Matcher emailm = Patterns.EMAIL_ADDRESS.matcher(ssb.toString());
        while (emailm.find()) {

            int start = emailm.start();
            int end = emailm.end();

            String word = ssb.toString().subSequence(start, end).toString();

            ssb.setSpan(new ClickableURLSpan(word, "email", direction, null, null), start, end, 0);
        }

        // Web addresses use the platform Patterns.WEB_URL; a match without a scheme gets one added
        // only when it is tapped.
        Matcher urlm = Patterns.WEB_URL.matcher(ssb.toString());
        while (urlm.find()) {

            int start = urlm.start();
            int end = urlm.end();

            String word = ssb.toString().subSequence(start, end).toString();

            ssb.setSpan(new ClickableURLSpan(word, "url", direction, null, null), start, end, 0);
        }

        // Phone numbers use Patterns.PHONE; the matched text becomes the number that is dialled.
        Matcher phonem = Patterns.PHONE.matcher(ssb.toString());
        while (phonem.find()) {

            int start = phonem.start();
            int end = phonem.end();

            String word = ssb.toString().subSequence(start, end).toString();

            ssb.setSpan(new ClickableURLSpan(word, "phone", direction, null, null), start, end, 0);
        }

        return ssb;
    }

    // Mentions are written as [[user_id:username]]
    private String getUserInfo(String whatToGet, String input) {

        // Removes every '[' and ']', then splits on ':'. At least two parts are needed; otherwise
        // both values stay null. "[[42:guest one]]" becomes "42:guest one", then ["42", "guest
        // one"]: "username" returns "guest one", and any other request returns "42". A name
        // containing ':' is cut at it, so "[[42:a:b]]" gives "a".
        if (whatToGet == null || input == null)
            return null;

        String name = null, user_id = null;
        String[] stringArray = input.replace("[", "").replace("]", "").split(":");

        if (stringArray.length >= 2) {

            user_id = stringArray[0];
            name = stringArray[1];
        }
        if (whatToGet.equals("username"))
            return name;

        return user_id;
    }

    /**
     * A non-static inner class, so it can reach mContext. type selects what a tap does, and
     * direction selects the link color.
     */
    private class ClickableURLSpan extends URLSpan {

        private String type;
        private String direction;
        private String username, user_id;

        ClickableURLSpan(String url, String type, String direction, String username, String user_id) {
            super(url);
            this.type = type;
            this.direction = direction;
            this.username = username;
            this.user_id = user_id;
        }

        @Override
        public void onClick(View widget) {

            // getURL() returns the matched text that was passed to the constructor as the url.
            String newurl = getURL();
            switch (type) {

                case "mentions":

                    // A mention opens a profile only when both the name and the id were parsed,
                    // and only when the id differs from the "user_id" stored in "mainDelegate". If
                    // nothing is stored, the lookup returns null, equals gives false, and the
                    // profile opens.
                    if (username != null && user_id != null) {

                        String loggedInUserIDStr = mContext.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getString("user_id", null);
                        if (!user_id.equals(loggedInUserIDStr)) {

                            // The name is split on single spaces; the first token becomes the
                            // first name and the second the last name, and any further tokens are
                            // dropped. "guest one two" gives "guest" and "one"; "guest" alone
                            // gives an empty last name.
                            String[] full_name = username.split(" ");
                            String first_name = full_name[0];
                            String last_name = full_name.length > 1 ? full_name[1] : "";

                            Intent intent = new Intent(mContext, UserBioTabBar.class);

                            intent.putExtra("user_id", user_id);
                            intent.putExtra("user_first_name", first_name);
                            intent.putExtra("user_last_name", last_name);

                            if (mContext != null) {

                                ((Activity) mContext).startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        }
                    }
                    break;

                case "phone":

                    if (mContext != null) {

                        try {

                            // ACTION_DIAL opens the dialer with the number filled in and doesn't
                            // place the call. If no app handles it, the exception is only logged.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", newurl, null));
                            ((Activity) mContext).startActivity(intent);

                        } catch (ActivityNotFoundException e) {

                            e.printStackTrace();
                        }
                    }
                    break;

                case "url":

                    if (mContext != null) {

                        try {

                            if (!newurl.startsWith("http://") && !newurl.startsWith("https://"))
                                newurl = "http://" + newurl;

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newurl));
                            ((Activity) mContext).startActivity(intent);

                        } catch (ActivityNotFoundException e) {

                            e.printStackTrace();
                        }
                    }
                    break;

                case "email":

                    if (mContext != null) {

                        // Builds a send intent with the address as the only recipient and empty
                        // subject, body and CC, typed text/html. It is shown through a chooser
                        // titled "Send email", and unlike the other branches it isn't wrapped in a
                        // try.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{newurl});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        intent.putExtra(Intent.EXTRA_TEXT   , "");
                        intent.putExtra(Intent.EXTRA_CC   , "");
                        intent.setType("text/html");
                        ((Activity) mContext).startActivity(Intent.createChooser(intent, "Send email"));
                    }
                    break;

            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Left rows get black links and every other direction gets white ones; both are
            // underlined.
            if (direction.equals("left"))
                ds.setColor(Color.parseColor("#000000"));
            else
                ds.setColor(Color.parseColor("#FFFFFF"));

            ds.setUnderlineText(true);
        }
    }

    /**
     * A static class holding weak references, so a running task doesn't keep the activity or the
     * row view alive. The link comes through the constructor, and the varargs passed to
     * doInBackground are ignored.
     */
    private static class GetVideoThumb extends AsyncTask<String, Integer, Bitmap> {

        private WeakReference<Context> activityReference;
        private WeakReference<SquareImageViewChat> imageReference;
        private Exception exception = null;
        private String video_link;

        GetVideoThumb(String video_link, Context activity, SquareImageViewChat image) {
            this.video_link = video_link;
            activityReference = new WeakReference<>(activity);
            imageReference = new WeakReference<>(image);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work starts. It blanks the view so a
            // recycled row doesn't show the previous video's frame while this one loads.
            SquareImageViewChat image = imageReference.get();
            if (image == null)
                return;

            image.setImageBitmap(null);
        }
        @Override
        protected Bitmap doInBackground(String... strings) {

            // Runs off the UI thread. If the context is already gone, nothing is fetched and null
            // is returned.
            Context activity = activityReference.get();
            if (activity == null)
                return null;

            MediaMetadataRetriever retriever = null;
            Bitmap bitmap = null;

            try {
                retriever = new MediaMetadataRetriever();
                // The retriever reads the remote link with an empty header map, then
                // getFrameAtTime() with no argument returns a frame the retriever chooses. Any
                // failure is logged and stored in exception, and bitmap stays null.
                retriever.setDataSource(video_link, new HashMap<String, String>());
                bitmap = retriever.getFrameAtTime();
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
            } finally {
                // release runs in finally so the retriever is freed on both success and failure.
                // It is declared to throw IOException in the SDK used here, so the exception is
                // caught and logged.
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

            // Runs on the UI thread. If the context is gone, the frame is dropped without being
            // cached.
            Context activity = activityReference.get();
            if (activity == null)
                return;

            if (exception == null && bitmap != null) {

                SquareImageViewChat image = imageReference.get();
                if (image == null)
                    return;

                // The key is built exactly as in onBindViewHolder, and the frame is cached even
                // when the view has moved on, so later binds of this video hit the cache.
                String fileName = video_link.substring(video_link.lastIndexOf('/') + 1);
                ChatVideoCache.getInstance().getLru().put(fileName, bitmap);
                // The view may have been rebound to another video while the task ran; the frame is
                // shown only if the tag still equals this link.
                if (video_link.equals(image.getTag()))
                    image.setImageBitmap(bitmap);
            }
        }
    }
}
