// Stand-in for ExoPlayer 2 (<=2.11 API) RawResourceDataSource: opens an app raw resource named by a
// "rawresource:///<id>" URI through Resources.openRawResourceFd.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;

import java.io.IOException;

public final class RawResourceDataSource implements DataSource {

    public static final String RAW_RESOURCE_SCHEME = "rawresource";

    public static class RawResourceDataSourceException extends IOException {

        public RawResourceDataSourceException(String message) {
            super(message);
        }

        public RawResourceDataSourceException(IOException cause) {
            super(cause);
        }
    }

    public static Uri buildRawResourceUri(int rawResourceId) {
        return Uri.parse(RAW_RESOURCE_SCHEME + ":///" + rawResourceId);
    }

    private final Resources resources;
    private Uri uri;
    private AssetFileDescriptor assetFileDescriptor;

    public RawResourceDataSource(Context context) {
        this.resources = context.getResources();
    }

    @Override
    public long open(DataSpec dataSpec) throws RawResourceDataSourceException {
        uri = dataSpec.uri;
        if (uri == null || !RAW_RESOURCE_SCHEME.equals(uri.getScheme())) {
            throw new RawResourceDataSourceException("URI must use scheme " + RAW_RESOURCE_SCHEME + ": " + uri);
        }
        int resourceId;
        try {
            resourceId = Integer.parseInt(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            throw new RawResourceDataSourceException("Resource identifier must be an integer: " + uri);
        }
        try {
            assetFileDescriptor = resources.openRawResourceFd(resourceId);
        } catch (Resources.NotFoundException e) {
            throw new RawResourceDataSourceException(e.getMessage());
        }
        if (assetFileDescriptor == null) {
            throw new RawResourceDataSourceException("Resource is compressed: " + uri);
        }
        // Returns the whole resource length and opens no stream, since this DataSpec has no
        // position or length; ExoPlayer's version opens an input stream, skips to the requested
        // position and returns the bytes left.
        return assetFileDescriptor.getLength();
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws RawResourceDataSourceException {
        if (assetFileDescriptor == null) return;
        try {
            assetFileDescriptor.close();
        } catch (IOException e) {
            throw new RawResourceDataSourceException(e);
        } finally {
            assetFileDescriptor = null;
        }
    }
}
