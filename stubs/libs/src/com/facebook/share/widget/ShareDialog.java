// Stand-in for the Facebook SDK share.widget.ShareDialog: the app only creates it for its activity.
package com.facebook.share.widget;

import android.app.Activity;

public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }
}
