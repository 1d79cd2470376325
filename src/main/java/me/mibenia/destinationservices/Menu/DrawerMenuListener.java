/*
 * Turns a tap on a drawer row into a screen launch. onItemClick maps the row position to an
 * Intent: a plain screen, a BrowserView page built by browserIntent with a menuTitle heading, or
 * Operators or Language with extras. It then hands that Intent to openAfterDrawerCloses, which
 * closes the start drawer and starts the Intent only once the close has finished. For "replace"
 * rows that method first finishes the current activity. Rows 6 and 16 skip this path and call
 * openMyPhotos, which a subclass may override, or the activity's tryLogout; names and URLs are
 * read from the "mainDelegate" preferences on each tap.
 */
package me.mibenia.destinationservices.Menu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Login.Language;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.ChatTabBar;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupsTabBar;
import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.MenuViews.MyOffers;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosTabBar;
import me.mibenia.destinationservices.MenuViews.NotificationCenter;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.NormalUser.CheckInView;
import me.mibenia.destinationservices.NormalUser.HomeView;
import me.mibenia.destinationservices.Operators.Operators;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Viewers.BrowserView;

/**
 * The side drawer's rows of the one-to-one chats and My Photos: a tapped row opens its screen.
 * Row 16 asks the screen's own log-out question (tryLogout); row 6 opens My Photos, which My
 * Photos itself overrides (openMyPhotos). has_holiday is read once, when the drawer is filled.
 */
public class DrawerMenuListener implements AdapterView.OnItemClickListener {

    /**
     * Same value as Context.MODE_PRIVATE, used for every preferences lookup in this class.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    private final DrawerMenuActivity activity;
    private final DrawerLayout mDrawerLayout;
    /**
     * Picks row 4's target: MyHolidays, replacing this screen, when true, and CheckInView opened
     * on top otherwise.
     */
    private final boolean hasHoliday;

    public DrawerMenuListener(DrawerMenuActivity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        mDrawerLayout = drawerLayout;
        hasHoliday = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).getBoolean("has_holiday", false);
    }

    /**
     * Default behaviour of the My Photos row: opens MyPhotosTabBar and finishes the current
     * screen.
     */
    protected void openMyPhotos() {
        openAfterDrawerCloses(new Intent(activity, MyPhotosTabBar.class), true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions follow MibeniaUtils.menuButtonTitles. The chosen screen opens once
        // the drawer has closed; "replace" screens finish this one first.
        SharedPreferences preferences = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        // A missing stored name becomes the text "null" in the concatenation, so a user with no
        // last name gives "<first> null". This string is the browser subtitle for rows 2, 5 and
        // 17.
        String userName = preferences.getString("first_name", null) + " " + preferences.getString("last_name", null);
        // Stays null for row 1, for positions not listed, for a row 0 tap that is not on the
        // avatar, and for rows 14 and 15 with no stored URL. In those cases openAfterDrawerCloses
        // only closes the drawer.
        Intent intent = null;
        boolean replace = false;
        switch (position) {
            case 0:
                // Row 0 opens the account screen only when the clicked view's id is the avatar's.
                if (view.getId() == R.id.menuAvatar) {
                    intent = new Intent(activity, MyAccount.class);
                }
                break;
            case 2:
                intent = browserIntent(preferences.getString("vendor_link", null), menuTitle("menu_manage_business", "MANAGE YOUR BUSINESS"), userName);
                break;
            case 3:
                intent = new Intent(activity, HomeView.class);
                replace = true;
                break;
            case 4:
                // With a holiday, the holiday list replaces this screen. Without one, CheckInView
                // opens on top, so back returns here.
                intent = new Intent(activity, hasHoliday ? MyHolidays.class : CheckInView.class);
                replace = hasHoliday;
                break;
            case 5:
                intent = browserIntent(preferences.getString("bookings_url", null), menuTitle("menu_cell_my_bookings", "My Bookings"), userName);
                break;
            case 6:
                openMyPhotos();
                return;
            case 7:
                intent = new Intent(activity, MyOffers.class);
                replace = true;
                break;
            case 8:
                intent = new Intent(activity, ChatTabBar.class);
                replace = true;
                break;
            case 9:
                intent = new Intent(activity, GroupsTabBar.class);
                replace = true;
                break;
            case 10:
                intent = new Intent(activity, MyAccount.class);
                break;
            case 11:
                intent = new Intent(activity, NotificationCenter.class);
                replace = true;
                break;
            case 12:
                intent = new Intent(activity, Operators.class);
                intent.putExtra("from_menu", true);
                // from_guest is the inverse of the registration check. forward_type is computed
                // from MibeniaUtils.hasHoliday at tap time, not from the hasHoliday field read in
                // the constructor.
                intent.putExtra("from_guest", !MibeniaUtils.isRegistered(activity));
                intent.putExtra("forward_type", MibeniaUtils.hasHoliday(activity) ? "userHoliday" : "user");
                break;
            case 13:
                intent = new Intent(activity, Language.class);
                intent.putExtra("from_menu", true);
                break;
            case 14:
                // The support and terms rows start nothing and just close the drawer when their
                // URL is absent. Their browser subtitle is empty rather than the user's name.
                if (preferences.getString("support_url", null) != null) {
                    intent = browserIntent(preferences.getString("support_url", null), menuTitle("menu_cell_support", "Support"), "");
                }
                break;
            case 15:
                if (preferences.getString("terms_url", null) != null) {
                    intent = browserIntent(preferences.getString("terms_url", null), menuTitle("menu_cell_tos", "Terms of use & Privacy Policy"), "");
                }
                break;
            case 16:
                // Logout is left entirely to the activity; this path neither closes the drawer nor
                // starts an Intent.
                activity.tryLogout();
                return;
            case 17:
                intent = browserIntent(preferences.getString("vendor_link", null), menuTitle("menu_promote_business", "Promote your business"), userName);
                break;
        }
        // Reached by every row except 6 and 16, including rows whose intent stayed null.
        openAfterDrawerCloses(intent, replace);
    }

    /**
     * Looks the key up under "Menu"/"HOOHMenu2" and upper-cases the result, falling back to the
     * given text when the lookup returns null. For example, an untranslated "menu_cell_support"
     * gives "SUPPORT".
     */
    private String menuTitle(String name, String fallback) {
        String title = Localize.translate(activity, "Menu", "HOOHMenu2", name);
        return (title == null ? fallback : title).toUpperCase();
    }

    /**
     * Packs the three values as extras for BrowserView exactly as given, null included.
     */
    private Intent browserIntent(String url, String title, String subtitle) {
        Intent intent = new Intent(activity, BrowserView.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);
        return intent;
    }

    /**
     * Closes the drawer and then starts the intent, if any. A one-shot listener removes itself on
     * the first close.
     */
    protected void openAfterDrawerCloses(final Intent intent, final boolean replace) {
        if (intent != null) {
            // Registered before closeDrawer below, so it is listening when that close completes.
            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    mDrawerLayout.removeDrawerListener(this);
                    if (replace) {
                        // Finishing drops this screen from the back stack, so pressing back on the
                        // new screen does not return to it.
                        activity.finish();
                    }
                    activity.startActivity(intent);
                    // The new screen slides in while the old one uses the "nothing" animation.
                    activity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                }
            });
        }
        // Runs on every call, so a null intent still closes the drawer.
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }
}
