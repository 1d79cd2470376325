// Stand-in for ExoPlayer 2 (<=2.11 API) DataSpec: names the data (a URI) a DataSource opens.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {

    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
