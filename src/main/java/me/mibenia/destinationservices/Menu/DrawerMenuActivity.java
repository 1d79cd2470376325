/*
 * Sets up screens that have a side drawer. onCreate sets the layout from layoutId() and reads the
 * theme colours from the "colors" preferences. It then tints the system bars, sets the phone
 * orientation, loads the two fonts and fills the drawer list. onResume reloads the profile photo
 * in the toolbar menu and starts a BadgeTask that updates the drawer's badge counts. Log-out is
 * confirmed in a dialog and posted to the server in a background task; on a non-empty reply, the
 * activity signs out, clears the "mainDelegate" preferences and returns to LoginScreen.
 */
package me.mibenia.destinationservices.Menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.Helpers.BadgeTask;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.SharedPrefManager;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.R;

/**
 * What the one-to-one chats (ChatViews.ToOneChat) and My Photos share: the colours, fonts, window
 * and orientation, the side drawer with its rows (drawerMenuListener()) and badges, the options
 * menu, the alert texts and log-out.
 */
public abstract class DrawerMenuActivity extends AppCompatActivity implements BadgeTaskCompleted {

    /**
     * Name of the preferences holding the server's "link" and "key", from which the logout URL is
     * built.
     */
    protected static final String API_DATA = "API";
    /**
     * Preferences holding the red, green and blue parts of the primary and secondary colours.
     */
    private static final String FWL_COLORS = "colors";
    protected static final int PREFERENCE_MODE_PRIVATE = 0;

    /**
     * Light and bold fonts, loaded from assets in onCreate; they are null before it runs.
     */
    public Typeface SLEEKL;
    public Typeface SLEEKB;
    public int primary_color;
    public int secondary_color;
    /**
     * Read from the isTablet resource; only phones get an orientation set.
     */
    public boolean isTablet = false;

    protected DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private MibeniaHUD hud;
    /**
     * Kept in a field so the photo target stays reachable while it loads, since Picasso holds
     * targets only weakly.
     */
    private Target photoTarget;

    // ---------- HOOKS ----------

    /**
     * The layout, and the id of the DrawerLayout in it.
     */
    protected abstract int layoutId();

    protected abstract int drawerLayoutId();

    /**
     * The colour of the system navigation bar.
     */
    protected abstract int navigationBarColor();

    /**
     * What the drawer's rows do; My Photos gives its own for its row.
     */
    protected DrawerMenuListener drawerMenuListener() {
        // Called from onCreate after mDrawerLayout is found, so the default listener gets the real
        // layout.
        return new DrawerMenuListener(this, mDrawerLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before any findViewById below.
        setContentView(layoutId());

        // The colours are read first because the status bar below is tinted with primary_color.
        createPrimaryColor();
        createSecondaryColor();

        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(navigationBarColor());
        }

        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            // Phones are held in portrait, except on Android 8.0 (API 26 exactly), where the
            // orientation is left unspecified.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        mDrawerList = findViewById(R.id.navList);
        mDrawerLayout = findViewById(drawerLayoutId());
        // The layout must hold a ListView with id navList and a DrawerLayout with id
        // drawerLayoutId(), since both are used right away.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        addDrawerItems();
    }

    // ---------- DRAWER ----------

    private void addDrawerItems() {
        mDrawerList.setAdapter(new DrawerMenuAdapter(this, MibeniaUtils.menuButtonTitles(this), MibeniaUtils.menuImagesID(), MibeniaUtils.notificationsArray()));
        mDrawerList.setOnItemClickListener(drawerMenuListener());
    }

    /**
     * Stores the badges and shows each count on its drawer row (rows 3 to 11).
     */
    @Override
    public void onBadgeTaskComplete(String output) {
        HOOHSingleton application = (HOOHSingleton) getApplicationContext();
        // A null or empty result keeps the badges stored earlier, and those are what the rows show
        // below.
        if (output != null && output.length() > 0) {
            application.setBadges(output);
        }
        DrawerMenuAdapter drawerAdapter = (DrawerMenuAdapter) mDrawerList.getAdapter();
        if (drawerAdapter != null && drawerAdapter.getNotificationsArray() != null) {
            String[] keys = {"menu-resorts", "menu-my-holidays", "menu-my-trips", "menu-my-photos", "menu-offers-vouchers",
                    "menu-live-chat", "menu-groups", "menu-my-account", "menu-notification-center"};
            // Key i goes to row i + 3, so "menu-resorts" goes to row 3 and
            // "menu-notification-center" to row 11; a key with no badge sets an empty string.
            for (int i = 0; i < keys.length; i++) {
                String badge = MibeniaUtils.parseBadges(application.getBadges(), keys[i]);
                drawerAdapter.getNotificationsArray().set(i + 3, badge != null ? badge : "");
            }
            drawerAdapter.notifyDataSetChanged();
        }
    }

    // ---------- MENU ----------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem settingsItem = menu.findItem(R.id.action_name);
        // With no saved photo URL, the menu item keeps the icon from R.menu.menu.
        String photo = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).getString("photo", null);
        if (photo != null) {
            Picasso.get().load(photo).into(photoTarget = new Target() {
                // Picasso may deliver the bitmap after this method has returned, so the icon
                // changes once the image has loaded; a failed load leaves the icon as it is.
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    settingsItem.setIcon(new BitmapDrawable(getResources(), bitmap));
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_name) {
            startActivity(new Intent(this, MyAccount.class));
            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, so the photo is
        // reloaded each time the screen resumes.
        invalidateOptionsMenu();
        // This activity is handed to the task as its BadgeTaskCompleted.
        new BadgeTask(this).execute();
    }

    // ---------- LOGOUT ----------

    public void showHUD() {
        // No dialog is shown on an activity that is finishing.
        if (!isFinishing()) {
            hud = new MibeniaHUD();
            hud.showDialog(this);
        }
    }

    public void hideHUD() {
        // Only the most recent HUD is dismissed; a call before any showHUD does nothing.
        if (hud != null && hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    public void tryLogout() {
        String title = Localize.translate(this, "Menu", "HOOHMenu2", "menu_cell_logout");
        String message = Localize.translate(this, "Menu", "HOOHMenu2", "menu_cell_logout_question");
        String yes = Localize.translate(this, "alert", "alert_button_yes", null);
        String no = Localize.translate(this, "alert", "alert_button_no", null);

        // Each text falls back to English when its translation is null.
        AlertDialog alert = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(title == null ? "Logout" : title)
                .setMessage(message == null ? "Are you sure?" : message)
                .setPositiveButton(yes == null ? "Yes" : yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showHUD();
                        // Without a network, the HUD is closed and the same question is asked
                        // again.
                        if (MibeniaUtils.isNetworkAvailable(DrawerMenuActivity.this)) {
                            new Logout(DrawerMenuActivity.this).execute();
                        } else {
                            hideHUD();
                            tryLogout();
                        }
                    }
                })
                .setNegativeButton(no == null ? "No" : no, null)
                .show();
        // AlertDialog creates its buttons when it is shown, so they can be coloured only after
        // show().
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(secondary_color);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(secondary_color);
    }

    /**
     * Localized alert texts with English fallbacks: "title", "content", anything else the button.
     */
    public String alertText(String type) {
        String alert_title = Localize.translate(this, "alert", "alert_title", null);
        String alert_content = Localize.translate(this, "alert", "alert_content", null);
        String alert_button = Localize.translate(this, "alert", "alert_button_ok", null);
        // Any type other than "title" or "content" gives the button text.
        switch (type) {
            case "title":
                return alert_title == null ? "ERROR" : alert_title;
            case "content":
                return alert_content == null ? "Check your internet connection" : alert_content;
            default:
                return alert_button == null ? "Ok" : alert_button;
        }
    }

    // ---------- TASKS ----------

    private static class Logout extends AsyncTask<String, String, String> {

        /**
         * Held weakly so the task does not keep a closed activity in memory; each step checks the
         * reference and stops when the activity is gone.
         */
        private WeakReference<DrawerMenuActivity> activityReference;

        Logout(DrawerMenuActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... args) {
            DrawerMenuActivity activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            JSONParser jsonParser = new JSONParser();
            SharedPreferences api = activity.getSharedPreferences(API_DATA, Activity.MODE_PRIVATE);
            // The URL is the stored link plus "logout/?key=" and the stored key; the form body
            // carries the user id and the push device token.
            String url = api.getString("link", null) + "logout/?key=" + api.getString("key", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", activity.getSharedPreferences("mainDelegate", Activity.MODE_PRIVATE).getString("user_id", null));
            params.put("udid", SharedPrefManager.getInstance(activity).getDeviceToken());
            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String result) {
            DrawerMenuActivity activity = activityReference.get();
            if (activity == null) {
                return;
            }
            activity.hideHUD();
            // Any non-empty reply counts as logged out; otherwise the question is asked again.
            if (result != null && result.length() > 0) {
                // Signs out of Facebook, then out of Google when the application holds a Google
                // client.
                LoginManager.getInstance().logOut();
                GoogleSignInClient googleClient = ((HOOHSingleton) activity.getApplicationContext()).getGoogleClient();
                if (googleClient != null) {
                    googleClient.signOut();
                }
                // Clearing "mainDelegate" removes the user id and photo that this class reads.
                activity.getSharedPreferences("mainDelegate", Activity.MODE_PRIVATE).edit().clear().apply();
                Intent intent = new Intent(activity, LoginScreen.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above LoginScreen when it is
                // already in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
            } else {
                activity.tryLogout();
            }
        }
    }

    private void createPrimaryColor() {
        SharedPreferences colors = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        // A missing part reads as 0, so with no stored colours both colours are opaque black;
        // alpha is always 255.
        primary_color = Color.argb(255, colors.getInt("primary_r", 0), colors.getInt("primary_g", 0), colors.getInt("primary_b", 0));
    }

    private void createSecondaryColor() {
        SharedPreferences colors = getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        secondary_color = Color.argb(255, colors.getInt("secondary_r", 0), colors.getInt("secondary_g", 0), colors.getInt("secondary_b", 0));
    }
}
