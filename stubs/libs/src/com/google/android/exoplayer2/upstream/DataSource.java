// Stand-in for ExoPlayer 2 (<=2.11 API) DataSource (+ Factory): something that opens the data a DataSpec names.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the data; returns its length in bytes, or -1 if not known. */
    long open(DataSpec dataSpec) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
