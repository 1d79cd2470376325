package me.mibenia.destinationservices.Viewers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.mibenia.destinationservices.R;

/**
 * The gallery strip of the resort home and the detail pages, one page per entry. A photo shows
 * photo_link; a tap reports the entry and the row. A video (type "video") plays inline, muted, in
 * the one shared player, which the screens drive through the public player field. Its buttons
 * (overlayButton, expandButton, pauseButton, audioButton and videoButton, the replay button shown
 * once playback has ended) are reported to the click listener as the tapped view.
 * The player belongs to the video row bound last, so the screens rebind the row on screen once a
 * swipe settles. It pauses when its row leaves the screen and is released when the list leaves
 * the window.
 */
public class VideoGalleryAdapter extends RecyclerView.Adapter<VideoGalleryAdapter.CustomViewHolder> {

    private List<GalleryFeedItem> feedItemList;
    private Context mContext;
    /**
     * True when storage may be used: a video is then kept in the cache folder and played from
     * there the next time. Otherwise it is streamed. The screens ask for the permission after
     * building the adapter, so a permission granted since then counts too.
     */
    private boolean video_permission;
    private VideoGalleryClickListener onItemClickListener;

    public SimpleExoPlayer player;
    private String playerLink;
    private CustomViewHolder playerHolder;
    private boolean released = false;

    private static final String USER_AGENT = "DestinationServices";

    // Links whose download into the cache is running; touched on the main thread only.
    private static final Set<String> DOWNLOADING = new HashSet<>();

    public VideoGalleryAdapter(Context context, List<GalleryFeedItem> feedItemList, boolean video_permission) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.video_permission = video_permission;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_gallery_cell, parent, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
        final GalleryFeedItem feedItem = feedItemList.get(customViewHolder.getAdapterPosition());

        // Cancels the load of the holder's previous binding so an older image cannot arrive late.
        Picasso.get().cancelRequest(customViewHolder.gallery_photo);
        if (!TextUtils.isEmpty(feedItem.getPhoto_link())) {
            Picasso.get().load(feedItem.getPhoto_link()).fit().centerCrop().into(customViewHolder.gallery_photo);
        } else {
            customViewHolder.gallery_photo.setImageDrawable(null);
        }

        if ("video".equals(feedItem.getType())) {
            customViewHolder.gallery_video.setVisibility(View.VISIBLE);
            customViewHolder.overlayButton.setVisibility(View.VISIBLE);
            customViewHolder.video_controls.setVisibility(View.VISIBLE);
            setupPlayer(customViewHolder, feedItem);
        } else {
            customViewHolder.gallery_video.setVisibility(View.GONE);
            customViewHolder.overlayButton.setVisibility(View.GONE);
            customViewHolder.video_controls.setVisibility(View.GONE);
            customViewHolder.videoButton.setVisibility(View.GONE);
            if (customViewHolder == playerHolder) {
                customViewHolder.gallery_video.setPlayer(null);
                playerHolder = null;
            }
        }

        // The position is read at tap time, so it reflects moves made after binding.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(feedItem, v, customViewHolder.getAdapterPosition());
                }
            }
        };

        customViewHolder.itemView.setOnClickListener(onClickListener);
        customViewHolder.overlayButton.setOnClickListener(onClickListener);
        customViewHolder.expandButton.setOnClickListener(onClickListener);
        customViewHolder.pauseButton.setOnClickListener(onClickListener);
        customViewHolder.audioButton.setOnClickListener(onClickListener);
        customViewHolder.videoButton.setOnClickListener(onClickListener);
    }

    private void setupPlayer(CustomViewHolder holder, GalleryFeedItem feedItem) {
        if (player == null) {
            createPlayer();
        }

        // The player is shown by one row at a time.
        if (playerHolder != null && playerHolder != holder) {
            playerHolder.gallery_video.setPlayer(null);
        }
        playerHolder = holder;
        holder.gallery_video.setPlayer(player);
        holder.gallery_video.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        holder.gallery_video.setShutterBackgroundColor(Color.TRANSPARENT);

        String link = feedItem.getVideo_link();
        if (!TextUtils.isEmpty(link) && !link.equals(playerLink)) {
            playerLink = link;
            prepareVideo(link);
        }
        player.setPlayWhenReady(true);
        updateControls();
    }

    private void createPlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        player = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector);
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        // Inline videos start muted; audioButton turns the sound on.
        player.setVolume(0.0f);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                updateControls();
            }
        });
        released = false;
    }

    private void prepareVideo(String link) {
        Uri uri = Uri.parse(link);
        if (video_permission || ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File cached = getCacheFile(link);
            if (cached.exists()) {
                uri = Uri.fromFile(cached);
            } else if (DOWNLOADING.add(link)) {
                // streamed this time, played from the cache once downloaded
                new CacheVideo(link, cached).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        DataSource.Factory factory = new DefaultDataSourceFactory(mContext, USER_AGENT);
        player.prepare(new ExtractorMediaSource.Factory(factory).createMediaSource(uri));
    }

    private File getCacheFile(String link) {
        File dir = mContext.getExternalCacheDir();
        if (dir == null) dir = mContext.getCacheDir();
        return new File(new File(dir, "gallery_videos"), Integer.toHexString(link.hashCode()) + ".mp4");
    }

    // The icons follow the player: replay once ended, play or pause, sound on or off.
    private void updateControls() {
        if (playerHolder == null || player == null) return;
        boolean ended = player.getPlaybackState() == Player.STATE_ENDED;
        playerHolder.videoButton.setVisibility(ended ? View.VISIBLE : View.GONE);
        playerHolder.pauseButton.setImageResource(player.getPlayWhenReady() && !ended ? R.drawable.videopauseicon : R.drawable.videoplayicon);
        playerHolder.audioButton.setImageResource(player.getVolume() == 0.0f ? R.drawable.video_audio_on : R.drawable.video_audio_off);
    }

    @Override
    public void onViewDetachedFromWindow(CustomViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder == playerHolder && player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onViewRecycled(CustomViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder == playerHolder) {
            holder.gallery_video.setPlayer(null);
            playerHolder = null;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // a list shown again gets a new player
                if (released) {
                    released = false;
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                releasePlayer();
                released = true;
            }
        });
    }

    private void releasePlayer() {
        if (playerHolder != null) {
            playerHolder.gallery_video.setPlayer(null);
            playerHolder = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        playerLink = null;
    }

    public void setOnItemClickListener(VideoGalleryClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Downloads a video into the cache folder, through a temporary file so a broken download never
     * counts as cached.
     */
    private static class CacheVideo extends AsyncTask<Void, Void, Void> {

        private String link;
        private File target;

        CacheVideo(String link, File target) {
            this.link = link;
            this.target = target;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File temp = new File(target.getPath() + ".part");
            HttpURLConnection connection = null;
            try {
                File dir = target.getParentFile();
                if (dir != null && !dir.exists() && !dir.mkdirs()) return null;

                connection = (HttpURLConnection) new URL(link).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;

                InputStream in = connection.getInputStream();
                OutputStream out = null;
                try {
                    out = new FileOutputStream(temp);
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    try {
                        if (out != null) out.close();
                    } finally {
                        in.close();
                    }
                }
                if (!temp.renameTo(target)) temp.delete();
            } catch (Exception e) {
                e.printStackTrace();
                temp.delete();
            } finally {
                if (connection != null) connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            DOWNLOADING.remove(link);
        }
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView gallery_photo;
        protected PlayerView gallery_video;
        protected LinearLayout video_controls;
        protected AppCompatImageButton overlayButton;
        protected AppCompatImageButton expandButton;
        protected AppCompatImageButton pauseButton;
        protected AppCompatImageButton audioButton;
        protected AppCompatImageButton videoButton;

        CustomViewHolder(View view) {
            super(view);
            this.gallery_photo = (ImageView) view.findViewById(R.id.gallery_photo);
            this.gallery_video = (PlayerView) view.findViewById(R.id.gallery_video);
            this.video_controls = (LinearLayout) view.findViewById(R.id.video_controls);
            this.overlayButton = (AppCompatImageButton) view.findViewById(R.id.overlayButton);
            this.expandButton = (AppCompatImageButton) view.findViewById(R.id.expandButton);
            this.pauseButton = (AppCompatImageButton) view.findViewById(R.id.pauseButton);
            this.audioButton = (AppCompatImageButton) view.findViewById(R.id.audioButton);
            this.videoButton = (AppCompatImageButton) view.findViewById(R.id.videoButton);
        }
    }
}
