/*
 * Handles incoming view links with the "hooh" scheme. For the hosts findGroups and groups it opens
 * GroupsTabBar, but only when a "photo" value is stored in the "mainDelegate" preferences. Every
 * branch calls finish(), so this screen never stays open.
 */
package me.mibenia.destinationservices.MainDelegate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupsTabBar;
import me.mibenia.destinationservices.R;

public class Deeplink extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeplink);

        // Only ACTION_VIEW intents go on. Any other action, or none at all, falls through to the
        // final finish().
        if (getIntent().getAction() != null && getIntent().getAction().equals(android.content.Intent.ACTION_VIEW)) {
            Uri appLinkData = getIntent().getData();
            if (appLinkData != null && appLinkData.getScheme() != null) {
                String scheme = appLinkData.getScheme();
                if (scheme != null && scheme.equals("hooh")) {
                    String host = appLinkData.getHost();
                    // The stored photo is the gate: when it is absent, both known hosts close
                    // without opening anything.
                    SharedPreferences pref = getSharedPreferences("mainDelegate", MODE_PRIVATE);
                    String photo = pref.getString("photo", null);
                    if (host != null && host.equals("findGroups")) {
                        if (photo == null) {
                            finish();
                        } else {
                            // finish() only marks the activity to close, so the startActivity and
                            // overridePendingTransition calls after it still take effect.
                            finish();
                            Intent myIntent = new Intent(Deeplink.this, GroupsTabBar.class);
                            // Only findGroups sends "position", as the String "1". The groups host
                            // opens the same screen with no extra.
                            myIntent.putExtra("position", "1");
                            startActivity(myIntent);
                            // This must follow startActivity so that slide_in applies to the
                            // screen just opened.
                            overridePendingTransition(R.anim.slide_in,R.anim.nothing);
                        }
                    } else if (host != null && host.equals("groups")) {
                        if (photo == null) {
                            finish();
                        } else {
                            finish();
                            Intent myIntent = new Intent(Deeplink.this, GroupsTabBar.class);
                            startActivity(myIntent);
                            overridePendingTransition(R.anim.slide_in,R.anim.nothing);
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
}
