// Stand-in for ExoPlayer 2 (<=2.11 API) DefaultDataSourceFactory: makes DataSources that open a URI by its
// scheme (rawresource, file, content/android.resource, http(s) with the given user agent) and report its length.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private Uri uri;
            private Closeable opened;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                uri = dataSpec.uri;
                String scheme = uri.getScheme();
                if (RawResourceDataSource.RAW_RESOURCE_SCHEME.equals(scheme)) {
                    RawResourceDataSource raw = new RawResourceDataSource(context);
                    long length = raw.open(dataSpec);
                    opened = raw::close;
                    return length;
                }
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                    connection.setRequestProperty("User-Agent", userAgent);
                    int code = connection.getResponseCode();
                    // Any non-2xx response throws a plain IOException here, where ExoPlayer's
                    // DefaultHttpDataSource throws its InvalidResponseCodeException.
                    if (code / 100 != 2) {
                        connection.disconnect();
                        throw new IOException("HTTP " + code + " for " + uri);
                    }
                    opened = connection::disconnect;
                    return connection.getContentLengthLong();
                }
                if (scheme == null || "file".equals(scheme)) {
                    File file = new File(uri.getPath());
                    if (!file.isFile()) throw new FileNotFoundException(uri.toString());
                    return file.length();
                }
                AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                if (fd == null) throw new FileNotFoundException(uri.toString());
                opened = fd;
                return fd.getLength();
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public void close() throws IOException {
                if (opened == null) return;
                try {
                    opened.close();
                } finally {
                    opened = null;
                }
            }
        };
    }
}
