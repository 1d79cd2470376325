/*
 * Closes itself right after creation, showing nothing and doing no other work.
 */
package me.mibenia.destinationservices.MainDelegate;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();
    }

}
