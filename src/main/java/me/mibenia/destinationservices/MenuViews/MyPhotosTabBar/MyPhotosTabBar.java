/*
 * Runs a five-tab photo screen under the side drawer. Each tab's fragment is looked up lazily from
 * the pager adapter, and a tab's first page is requested the first time it is selected; the main
 * tab loads after the first layout pass. tryGetPhotos starts the tab's spinner and a GetMyPhotos
 * task. A parsed JSON array goes to didFinishLoading, while no network or an unusable reply leads
 * to a retry alert that reruns the same tab. A delete goes through tryDeletePhoto, DeletePhoto and
 * resetGridCells, then removePhoto across every tab on success or an alert otherwise.
 */
package me.mibenia.destinationservices.MenuViews.MyPhotosTabBar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.BadgeDrawerArrowDrawable;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.Menu.DrawerMenuActivity;
import me.mibenia.destinationservices.Menu.DrawerMenuListener;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.Adapter.MyPhotosAdapter;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.Adapter.MyPhotosViewPagerAdapter;
import me.mibenia.destinationservices.NormalUser.MostPopularSquareImageView;
import me.mibenia.destinationservices.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * My Photos: the user's photos in five tabs (all, resorts, events, places, trips), 20 a page through
 * getMyPhotos/, with a side drawer. The fragments read the fonts, colours and paging state from
 * here and call the loaders, the delete and alertText; a long-pressed photo is deleted through
 * deletePhoto/. Uploads started by the main tab come back under request code 1.
 */
public class MyPhotosTabBar extends DrawerMenuActivity {

    /**
     * Tab positions; the object_type each tab asks for is at the same index ("" for all photos).
     */
    private static final int TAB_MAIN = 0;
    private static final int TAB_RESORTS = 1;
    private static final int TAB_EVENTS = 2;
    private static final int TAB_PLACES = 3;
    private static final int TAB_TRIPS = 4;
    /**
     * Only indexes 1 to 4 are ever sent, because GetMyPhotos leaves out object_type for the main
     * tab and never reads index 0.
     */
    private static final String[] OBJECT_TYPES = {"", "resort", "event", "place", "trip"};

    /**
     * photo_id of the last long-pressed photo, set by the fragments before tryDeletePhoto.
     */
    public String deleteID;

    /**
     * Next page of each tab. The fragments advance them after a page is shown.
     */
    public int currentPageMain = 1;
    /**
     * Read by tabPage both when building a request and when deciding whether an empty reply is a
     * tab's first page. Only reloadMyPhotos resets a counter here, and only the main one.
     */
    public int currentPageResorts = 1;
    public int currentPageEvents = 1;
    public int currentPagePlaces = 1;
    public int currentPageTrips = 1;

    /**
     * Null until the adapter reports the fragment. fetchFragments sets each field once and never
     * fetches it again after it is non-null.
     */
    public MyPhotosMainFragment currentFragmentMyPhotos;
    public MyPhotosResortsFragment currentFragmentResorts;
    public MyPhotosEventsFragment currentFragmentEvents;
    public MyPhotosPlacesFragment currentFragmentPlaces;
    public MyPhotosTripsFragment currentFragmentTrips;

    /**
     * Public so the fragments can reach it. The fragment fields above are filled only from this
     * adapter's getters.
     */
    public MyPhotosViewPagerAdapter adapter;
    public AHBottomNavigation bottomNavigation;
    private AHBottomNavigationViewPager viewPager;

    /**
     * A tab loads its first page the first time it is shown.
     */
    private boolean[] tabLoaded = new boolean[5];

    private Toolbar toolbar;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected int layoutId() {
        return R.layout.activity_my_photos_tab_bar;
    }

    @Override
    protected int drawerLayoutId() {
        return R.id.my_photos_tab_bar;
    }

    @Override
    protected int navigationBarColor() {
        // The same secondary colour is also used for the bottom bar's background.
        return secondary_color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before the view lookups below; layoutId() and drawerLayoutId() are this
        // screen's inputs to the base activity.
        super.onCreate(savedInstanceState);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.menuicon);
        toolbar.setBackgroundColor(primary_color);

        // The translation comes first, with the string resource used when the lookup returns null;
        // the tab titles follow the same pattern.
        String title = Localize.translate(this, "MenuViews", "MyPhotos", "title");
        TextView navigationTitle = toolbar.findViewById(R.id.toolbar_title);
        navigationTitle.setTypeface(SLEEKL);
        navigationTitle.setTextSize(16);
        navigationTitle.setText(title == null ? getString(R.string.my_photos_tab_bar_title) : title);

        TextView navigationSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        navigationSubtitle.setVisibility(View.GONE);

        createBottomBar();
        setupDrawer();
    }

    private void createBottomBar() {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        viewPager = findViewById(R.id.view_pager);

        // Titles and icons are listed in tab order to match the TAB_ constants; fallbacks sets the
        // loop count, so both arrays must stay five long.
        String[] fallbacks = {getString(R.string.my_photos_tab_all), getString(R.string.my_photos_tab_resorts),
                getString(R.string.my_photos_tab_events), getString(R.string.my_photos_tab_places), getString(R.string.my_photos_tab_trips)};
        int[] icons = {R.drawable.menugalleryicon, R.drawable.bottomresorticon, R.drawable.bottomeventsmoreicon,
                R.drawable.bottomplacesmoreicon, R.drawable.bottomtripsmoreicon};
        ArrayList<AHBottomNavigationItem> items = new ArrayList<>();
        for (int i = 0; i < fallbacks.length; i++) {
            // The keys run item0 to item4, one per tab index, and each title is passed through the
            // bottom_navigation format string.
            String itemTitle = Localize.translate(this, "MenuViews", "MyPhotosTabBar", "item" + i);
            items.add(new AHBottomNavigationItem(getResources().getString(R.string.bottom_navigation, itemTitle == null ? fallbacks[i] : itemTitle),
                    ContextCompat.getDrawable(this, icons[i]), 0));
        }
        bottomNavigation.addItems(items);

        float textSize = getResources().getDimension(R.dimen.bottom_navigation_text_size_active2);
        bottomNavigation.setTitleTypeface(SLEEKB);
        bottomNavigation.setTitleTextSize(textSize, textSize);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setBehaviorTranslationEnabled(false);
        bottomNavigation.setDefaultBackgroundColor(secondary_color);
        bottomNavigation.setBackgroundColor(secondary_color);
        // Active tabs are opaque white and inactive ones white at alpha 0x60, which is 96 of 255,
        // about 38% opacity.
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#60FFFFFF"));
        bottomNavigation.setUseElevation(false);
        bottomNavigation.setColored(false);
        bottomNavigation.setForceTint(false);
        // Returning true accepts every selection. wasSelected is true when the user taps the tab
        // that is already showing.
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                setSelectedItem(position, wasSelected);
                return true;
            }
        });

        // Keeps all five tab fragments alive while switching.
        viewPager.setOffscreenPageLimit(4);
        // The adapter is attached straight away; fragments are later read from it and never
        // created in this class.
        adapter = new MyPhotosViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // The first tab loads once the pager has laid out its pages.
        bottomNavigation.post(new Runnable() {
            @Override
            public void run() {
                // Flagged before loading, so that selecting the main tab later does not request
                // its first page a second time.
                tabLoaded[TAB_MAIN] = true;
                tryGetMyPhotos();
            }
        });
    }

    /**
     * The pager's fragments are known once it has made each one primary; until then they are
     * fetched from the adapter again on every use.
     */
    private void fetchFragments() {
        // Called at the start of nearly every method that touches a fragment, because the post()
        // above may run before any fragment is known. Each field only changes from null to
        // non-null here.
        if (currentFragmentMyPhotos == null) currentFragmentMyPhotos = adapter.getCurrentFragmentMyPhotos();
        if (currentFragmentResorts == null) currentFragmentResorts = adapter.getCurrentFragmentResorts();
        if (currentFragmentEvents == null) currentFragmentEvents = adapter.getCurrentFragmentEvents();
        if (currentFragmentPlaces == null) currentFragmentPlaces = adapter.getCurrentFragmentPlaces();
        if (currentFragmentTrips == null) currentFragmentTrips = adapter.getCurrentFragmentTrips();
    }

    /**
     * Reselecting a tab scrolls it to the top. Switching hides every tab, shows the chosen one and
     * loads its first page the first time.
     */
    public void setSelectedItem(int position, boolean wasSelected) {
        // Looked up first, so that refresh or hide calls reach fragments reported since the last
        // lookup.
        fetchFragments();
        if (wasSelected) {
            switch (position) {
                case TAB_MAIN: if (currentFragmentMyPhotos != null) currentFragmentMyPhotos.refresh(); break;
                case TAB_RESORTS: if (currentFragmentResorts != null) currentFragmentResorts.refresh(); break;
                case TAB_EVENTS: if (currentFragmentEvents != null) currentFragmentEvents.refresh(); break;
                case TAB_PLACES: if (currentFragmentPlaces != null) currentFragmentPlaces.refresh(); break;
                case TAB_TRIPS: if (currentFragmentTrips != null) currentFragmentTrips.refresh(); break;
            }
            return;
        }

        // Every known fragment is told it will be hidden, because this class does not track which
        // tab was showing.
        if (currentFragmentMyPhotos != null) currentFragmentMyPhotos.willBeHidden();
        if (currentFragmentResorts != null) currentFragmentResorts.willBeHidden();
        if (currentFragmentEvents != null) currentFragmentEvents.willBeHidden();
        if (currentFragmentPlaces != null) currentFragmentPlaces.willBeHidden();
        if (currentFragmentTrips != null) currentFragmentTrips.willBeHidden();

        // Passing false jumps without the swipe animation. The fragments are fetched again
        // afterwards, since showing the page can make the adapter report one it did not have
        // before.
        viewPager.setCurrentItem(position, false);
        fetchFragments();

        switch (position) {
            case TAB_MAIN: if (currentFragmentMyPhotos != null) currentFragmentMyPhotos.willBeDisplayed(); break;
            case TAB_RESORTS: if (currentFragmentResorts != null) currentFragmentResorts.willBeDisplayed(); break;
            case TAB_EVENTS: if (currentFragmentEvents != null) currentFragmentEvents.willBeDisplayed(); break;
            case TAB_PLACES: if (currentFragmentPlaces != null) currentFragmentPlaces.willBeDisplayed(); break;
            case TAB_TRIPS: if (currentFragmentTrips != null) currentFragmentTrips.willBeDisplayed(); break;
        }

        // For example, the first tap on Events runs tryGetPhotos(2) with currentPageEvents at 1. A
        // later switch back to Events finds tabLoaded[2] set and only shows the tab.
        if (!tabLoaded[position]) {
            tabLoaded[position] = true;
            tryGetPhotos(position);
        }
    }

    // ---------- LOADING ----------

    public void tryGetMyPhotos() {
        // These per-tab methods are the fragments' entry points, for example to fetch their next
        // page; each just forwards its tab index.
        tryGetPhotos(TAB_MAIN);
    }

    public void tryGetResorts() {
        tryGetPhotos(TAB_RESORTS);
    }

    public void tryGetEvents() {
        tryGetPhotos(TAB_EVENTS);
    }

    public void tryGetPlaces() {
        tryGetPhotos(TAB_PLACES);
    }

    public void tryGetTrips() {
        tryGetPhotos(TAB_TRIPS);
    }

    /**
     * The spinner may be null while the fragment is unknown. The request still goes out, and
     * didFinishLoading drops the result if the fragment is still missing then.
     */
    private void tryGetPhotos(final int tab) {
        CircularProgressView spinner = tabSpinner(tab);
        if (spinner != null) {
            spinner.startAnimation();
            spinner.setVisibility(View.VISIBLE);
        }
        // With no network, the spinner stops and the retry alert appears at once.
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetMyPhotos(this, tab).execute();
        } else {
            if (spinner != null) {
                spinner.stopAnimation();
                spinner.setVisibility(View.GONE);
            }
            showRetryAlert(tab);
        }
    }

    /**
     * Maps a tab index to its page counter; any index not listed falls back to the main tab's
     * counter.
     */
    private int tabPage(int tab) {
        switch (tab) {
            case TAB_RESORTS: return currentPageResorts;
            case TAB_EVENTS: return currentPageEvents;
            case TAB_PLACES: return currentPagePlaces;
            case TAB_TRIPS: return currentPageTrips;
            default: return currentPageMain;
        }
    }

    /**
     * Returns null while the fragment is unknown; any index not listed maps to the main fragment.
     */
    private CircularProgressView tabSpinner(int tab) {
        fetchFragments();
        switch (tab) {
            case TAB_RESORTS: return currentFragmentResorts != null ? currentFragmentResorts.spinner : null;
            case TAB_EVENTS: return currentFragmentEvents != null ? currentFragmentEvents.spinner : null;
            case TAB_PLACES: return currentFragmentPlaces != null ? currentFragmentPlaces.spinner : null;
            case TAB_TRIPS: return currentFragmentTrips != null ? currentFragmentTrips.spinner : null;
            default: return currentFragmentMyPhotos != null ? currentFragmentMyPhotos.spinner : null;
        }
    }

    private void showRetryAlert(final int tab) {
        // Skips the dialog once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        final MibeniaAlertView alert = new MibeniaAlertView(this);
        alert.showDialog(this, alertText("title"), alertText("content"), alertText("button"));
        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dialog.dismiss();
                // Each press retries the same tab with whatever its page counter holds at that
                // moment.
                tryGetPhotos(tab);
            }
        });
    }

    /**
     * Hands a page to its tab, which parses it and advances its page. An empty page ends the
     * tab's loading (its reached flag stays set) and, on the first page, shows the no-photos text.
     */
    private void didFinishLoading(int tab, JSONArray photos) {
        fetchFragments();
        CircularProgressView spinner = tabSpinner(tab);
        if (spinner != null) {
            spinner.stopAnimation();
            spinner.setVisibility(View.GONE);
        }
        // photos is never null here, because GetMyPhotos calls this method only with a parsed
        // array.
        boolean empty = photos.length() == 0;
        // For example, an empty array with currentPageResorts at 1 shows the no-photos text. An
        // empty array on page 3 sets reached and keeps the text hidden.
        boolean showDesc = empty && tabPage(tab) == 1;
        switch (tab) {
            case TAB_MAIN:
                // With no fragment the page is dropped; the spinner was already stopped above, if
                // there was one.
                if (currentFragmentMyPhotos == null) return;
                currentFragmentMyPhotos.addPhotosDesc.setVisibility(showDesc ? View.VISIBLE : View.GONE);
                // This method never changes the page counters; only the fragment does that when it
                // accepts a page.
                if (empty) currentFragmentMyPhotos.reached = true; else currentFragmentMyPhotos.didFinishLoading(photos);
                break;
            case TAB_RESORTS:
                if (currentFragmentResorts == null) return;
                currentFragmentResorts.addPhotosDesc.setVisibility(showDesc ? View.VISIBLE : View.GONE);
                if (empty) currentFragmentResorts.reached = true; else currentFragmentResorts.didFinishLoading(photos);
                break;
            case TAB_EVENTS:
                if (currentFragmentEvents == null) return;
                currentFragmentEvents.addPhotosDesc.setVisibility(showDesc ? View.VISIBLE : View.GONE);
                if (empty) currentFragmentEvents.reached = true; else currentFragmentEvents.didFinishLoading(photos);
                break;
            case TAB_PLACES:
                if (currentFragmentPlaces == null) return;
                currentFragmentPlaces.addPhotosDesc.setVisibility(showDesc ? View.VISIBLE : View.GONE);
                if (empty) currentFragmentPlaces.reached = true; else currentFragmentPlaces.didFinishLoading(photos);
                break;
            case TAB_TRIPS:
                if (currentFragmentTrips == null) return;
                currentFragmentTrips.addPhotosDesc.setVisibility(showDesc ? View.VISIBLE : View.GONE);
                if (empty) currentFragmentTrips.reached = true; else currentFragmentTrips.didFinishLoading(photos);
                break;
        }
    }

    /**
     * Starts over the all-photos tab after an upload.
     */
    private void reloadMyPhotos() {
        fetchFragments();
        if (currentFragmentMyPhotos == null) {
            return;
        }
        // The array, both lists and the grid are cleared together, so removePhoto's shared index
        // stays aligned.
        currentFragmentMyPhotos.myPhotosArray = new JSONArray();
        currentFragmentMyPhotos.myPhotosImages.clear();
        currentFragmentMyPhotos.galleryPhotos.clear();
        currentFragmentMyPhotos.adapter.notifyDataSetChanged();
        // Resetting reached and the page counter makes the next request start again from page 1.
        // The other tabs keep their contents.
        currentFragmentMyPhotos.reached = false;
        currentPageMain = 1;
        tryGetMyPhotos();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the upload started from the main tab; a cancelled or failed result
        // leaves the list unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            reloadMyPhotos();
        }
    }

    // ---------- DELETING ----------

    /**
     * Deletes the photo in deleteID. The cell's overlay and progress show while the request runs;
     * "from" names the tab it was pressed in, whose cells are reset afterwards.
     */
    public void tryDeletePhoto(MostPopularSquareImageView overlay, CircularProgressView progress, String from) {
        // The cell's overlay dims to 70% opacity while the delete request runs.
        if (overlay != null) {
            overlay.setAlpha(0.7f);
        }
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
            progress.startAnimation();
        }
        // deleteID is copied into the task now, so a later long-press cannot change which photo
        // this request deletes.
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new DeletePhoto(this, deleteID, from).execute();
        } else {
            // With no network, the cells reset at once and the alert shows the generic body text.
            resetGridCells(from);
            showAlert(alertText("content"));
        }
    }

    private void resetGridCells(String from) {
        fetchFragments();
        // from is matched as an exact string; any other value resets the main tab.
        switch (from) {
            case "resorts": if (currentFragmentResorts != null) currentFragmentResorts.iterateGridView(); break;
            case "events": if (currentFragmentEvents != null) currentFragmentEvents.iterateGridView(); break;
            case "places": if (currentFragmentPlaces != null) currentFragmentPlaces.iterateGridView(); break;
            case "trips": if (currentFragmentTrips != null) currentFragmentTrips.iterateGridView(); break;
            default: if (currentFragmentMyPhotos != null) currentFragmentMyPhotos.iterateGridView(); break;
        }
    }

    /**
     * A deleted photo leaves every tab that shows it.
     */
    private void removePhoto(String photoID) {
        // Every known tab is searched, since the main tab and a type tab can both hold the same
        // photo_id.
        fetchFragments();
        if (currentFragmentMyPhotos != null) removePhoto(photoID, currentFragmentMyPhotos.myPhotosArray, currentFragmentMyPhotos.myPhotosImages, currentFragmentMyPhotos.galleryPhotos, currentFragmentMyPhotos.adapter);
        if (currentFragmentResorts != null) removePhoto(photoID, currentFragmentResorts.myPhotosArray, currentFragmentResorts.myPhotosImages, currentFragmentResorts.galleryPhotos, currentFragmentResorts.adapter);
        if (currentFragmentEvents != null) removePhoto(photoID, currentFragmentEvents.myPhotosArray, currentFragmentEvents.myPhotosImages, currentFragmentEvents.galleryPhotos, currentFragmentEvents.adapter);
        if (currentFragmentPlaces != null) removePhoto(photoID, currentFragmentPlaces.myPhotosArray, currentFragmentPlaces.myPhotosImages, currentFragmentPlaces.galleryPhotos, currentFragmentPlaces.adapter);
        if (currentFragmentTrips != null) removePhoto(photoID, currentFragmentTrips.myPhotosArray, currentFragmentTrips.myPhotosImages, currentFragmentTrips.galleryPhotos, currentFragmentTrips.adapter);
    }

    /**
     * The three lists of a tab are kept in the same order, so one index removes the photo from all.
     */
    private void removePhoto(String photoID, JSONArray array, ArrayList<String> images, ArrayList<String> gallery, MyPhotosAdapter gridAdapter) {
        // Only the first match in a tab is removed, because the loop returns right after it. For a
        // match at index 3, the array, images and gallery each drop index 3, and the later entries
        // shift down by one.
        for (int i = 0; i < array.length(); i++) {
            JSONObject photo = array.optJSONObject(i);
            if (photo != null && photo.optString("photo_id").equals(photoID)) {
                array.remove(i);
                images.remove(i);
                gallery.remove(i);
                gridAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Uses the same dialog as the retry alert, but with the caller's message and a button that
     * only dismisses it.
     */
    private void showAlert(String message) {
        if (isFinishing()) {
            return;
        }
        final MibeniaAlertView alert = new MibeniaAlertView(this);
        alert.showDialog(this, alertText("title"), message, alertText("button"));
        alert.dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dialog.dismiss();
            }
        });
    }

    // ---------- DRAWER ----------

    @Override
    protected DrawerMenuListener drawerMenuListener() {
        // An anonymous subclass, so that the My Photos row stays on this screen instead of
        // starting another copy of it.
        return new DrawerMenuListener(this, mDrawerLayout) {
            @Override
            protected void openMyPhotos() {
                // This screen: back to the all-photos tab.
                bottomNavigation.setCurrentItem(TAB_MAIN);
                // A null intent only closes the drawer; nothing is started or finished.
                openAfterDrawerCloses(null, false);
            }
        };
    }

    private void setupDrawer() {
        // The toggle is added as a drawer listener, so the menu icon follows the drawer's slide.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDrawerVisible is also true while the drawer is partly open, so a tap during
                // the opening slide closes it.
                if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
        BadgeDrawerArrowDrawable badgeDrawable = new BadgeDrawerArrowDrawable(toolbar.getContext());
        badgeDrawable.setTextColor(secondary_color);
        // The badge stays disabled until onBadgeTaskComplete reports a total.
        badgeDrawable.setEnabled(false);
        mDrawerToggle.setDrawerArrowDrawable(badgeDrawable);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after restore, so the indicator matches the drawer's restored open or
        // closed state.
        mDrawerToggle.syncState();
    }

    /**
     * Also shows the total on the menu button.
     */
    @Override
    public void onBadgeTaskComplete(String output) {
        super.onBadgeTaskComplete(output);
        // The total is read from the application-wide badge store, and null means there is no
        // count to show.
        String total = MibeniaUtils.parseBadges(((HOOHSingleton) getApplicationContext()).getBadges(), "total");
        BadgeDrawerArrowDrawable badgeDrawable = (BadgeDrawerArrowDrawable) mDrawerToggle.getDrawerArrowDrawable();
        if (total != null) {
            badgeDrawable.setText(total);
        }
        // setEnabled is called only when the state changes. A total of "3" while disabled enables
        // the badge; a null total while enabled disables it and leaves the last text in place.
        if (badgeDrawable.getEnabled() != (total != null)) {
            badgeDrawable.setEnabled(total != null);
        }
    }

    // ---------- TASKS ----------

    private static class GetMyPhotos extends AsyncTask<String, String, String> {

        /**
         * Held weakly so the task does not keep a closed activity alive; each step returns early
         * once the activity is gone.
         */
        private WeakReference<MyPhotosTabBar> activityReference;
        private int tab;

        GetMyPhotos(MyPhotosTabBar context, int tab) {
            activityReference = new WeakReference<>(context);
            this.tab = tab;
        }

        @Override
        protected String doInBackground(String... args) {
            MyPhotosTabBar activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            JSONParser jsonParser = new JSONParser();
            SharedPreferences api = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            // Built from the stored base link and key; a missing value becomes the text "null"
            // inside the URL.
            String url = api.getString("link", null) + "getMyPhotos/?key=" + api.getString("key", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).getString("user_id", null));
            params.put("limit", "20");
            // The page is read from the tab's counter when the request is built on the background
            // thread.
            params.put("page", String.valueOf(activity.tabPage(tab)));
            // The all-photos tab sends no object_type.
            if (tab != TAB_MAIN) {
                params.put("object_type", OBJECT_TYPES[tab]);
            }
            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String result) {
            MyPhotosTabBar activity = activityReference.get();
            if (activity == null) {
                return;
            }
            JSONArray photos = null;
            if (result != null) {
                try {
                    // Only a top-level JSON array counts as a page; an object or an unparsable
                    // reply goes to the retry path.
                    if (new JSONTokener(result).nextValue() instanceof JSONArray) {
                        photos = new JSONArray(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (photos != null) {
                activity.didFinishLoading(tab, photos);
            } else {
                // A failed load stops the spinner and offers a retry for the same tab without
                // calling didFinishLoading.
                CircularProgressView spinner = activity.tabSpinner(tab);
                if (spinner != null) {
                    spinner.stopAnimation();
                    spinner.setVisibility(View.GONE);
                }
                activity.showRetryAlert(tab);
            }
        }
    }

    private static class DeletePhoto extends AsyncTask<String, String, String> {

        private WeakReference<MyPhotosTabBar> activityReference;
        private String photoID;
        private String from;

        DeletePhoto(MyPhotosTabBar context, String photoID, String from) {
            activityReference = new WeakReference<>(context);
            this.photoID = photoID;
            this.from = from;
        }

        @Override
        protected String doInBackground(String... args) {
            MyPhotosTabBar activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            JSONParser jsonParser = new JSONParser();
            SharedPreferences api = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String url = api.getString("link", null) + "deletePhoto/?key=" + api.getString("key", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).getString("user_id", null));
            params.put("photo_id", photoID);
            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String result) {
            MyPhotosTabBar activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // The cells are reset whether or not the delete succeeded.
            activity.resetGridCells(from);

            boolean deleted = false;
            String message = null;
            if (result != null) {
                try {
                    if (new JSONTokener(result).nextValue() instanceof JSONObject) {
                        JSONObject json = new JSONObject(result);
                        // Success requires a JSON object with deleted set to true. Any other reply
                        // shows the server's message if there is one, and the generic text
                        // otherwise.
                        deleted = json.optBoolean("deleted", false);
                        message = json.has("message") ? json.getString("message") : null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (deleted) {
                activity.removePhoto(photoID);
            } else {
                activity.showAlert(message != null ? message : activity.alertText("content"));
            }
        }
    }
}
