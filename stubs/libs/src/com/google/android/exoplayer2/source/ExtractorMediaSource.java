// Stand-in for ExoPlayer 2 (<=2.11 API) ExtractorMediaSource (+ Factory): a media file at a URI. Only the
// container's duration is read (MediaMetadataRetriever, local sources only); demuxing/decoding is a renderer's job.
package com.google.android.exoplayer2.source;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

public final class ExtractorMediaSource implements MediaSource {

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            // The data source factory is ignored here, whereas the library's source reads the
            // media through it; this stub reads only the duration from the URI.
            return new ExtractorMediaSource(uri);
        }
    }

    private final Uri uri;

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public long getPeriodDurationMs(Context context) {
        if (uri == null) return C.TIME_UNSET;
        String scheme = uri.getScheme();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (RawResourceDataSource.RAW_RESOURCE_SCHEME.equals(scheme)) {
                try (AssetFileDescriptor fd = context.getResources().openRawResourceFd(Integer.parseInt(uri.getLastPathSegment()))) {
                    retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            } else if (scheme == null || "file".equals(scheme)) {
                retriever.setDataSource(uri.getPath());
            } else if ("content".equals(scheme) || "android.resource".equals(scheme)) {
                retriever.setDataSource(context, uri);
            } else {
                return C.TIME_UNSET; // remote media: its length is known only once streamed
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : C.TIME_UNSET;
        } catch (Exception e) {
            return C.TIME_UNSET;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public boolean isLooping() {
        return false;
    }
}
