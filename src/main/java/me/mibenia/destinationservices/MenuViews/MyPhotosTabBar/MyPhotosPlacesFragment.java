/*
 * Shows place photos as a paged grid inside a scroll view. When the scroll view reports its
 * bottom, the listener set in onCreateView sets reached, shows the spinner and asks the host
 * MyPhotosTabBar for the next page through tryGetPlaces. The page comes back through
 * didFinishLoading, which runs ParseResultArray to read thumb_url and photo_url off the main
 * thread. On the main thread the task then appends to the lists of the activity's
 * currentFragmentPlaces, refreshes the adapter and, after the next layout, advances
 * currentPagePlaces and clears reached. A tap opens MyPhotosGallery at the tapped position, and a
 * long press picks that photo for deletion through a bottom sheet.
 */
package me.mibenia.destinationservices.MenuViews.MyPhotosTabBar;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.Adapter.MyPhotosAdapter;
import me.mibenia.destinationservices.NormalUser.MostPopularGridView;
import me.mibenia.destinationservices.NormalUser.MostPopularSquareImageView;
import me.mibenia.destinationservices.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPhotosPlacesFragment extends Fragment {

    /**
     * Set in onCreateView and null before the view exists, which is why willBeDisplayed and
     * willBeHidden check it first.
     */
    public ScrollViewListener fragmentContainer;
    private MyPhotosTabBar mainActivity;
    public MostPopularGridView gridView;
    public CircularProgressView spinner;
    public TextView addPhotosDesc;
    /**
     * Views of the last long-pressed cell, kept until the delete button hands them to
     * tryDeletePhoto.
     */
    private MostPopularSquareImageView gridOverlay;
    private CircularProgressView gridProgress;
    /**
     * True while a page load is in flight. The bottom-reached listener sets it, and only the
     * layout listener added by ParseResultArray clears it, so repeated bottom events in between
     * start no second load.
     */
    public boolean reached = false;
    /**
     * The three collections below grow together, one entry per photo in server order, so a grid
     * position indexes all of them: thumbnails for the adapter, full photo URLs for the gallery,
     * and raw objects whose photo_id the long press reads.
     */
    public ArrayList<String> myPhotosImages = new ArrayList<>();
    public ArrayList<String> galleryPhotos = new ArrayList<>();
    public JSONArray myPhotosArray = new JSONArray();
    public MyPhotosAdapter adapter;

    /**
     * Builds the fragment with the given index stored under "index" in its arguments.
     */
    public static MyPhotosPlacesFragment newInstance(int index) {
        MyPhotosPlacesFragment f = new MyPhotosPlacesFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_photos_tab_bar_places, container, false);

        // scroll view listener
        fragmentContainer = (ScrollViewListener) rootView.findViewById(R.id.main_scroll_container);

        // set reference to the main activity
        mainActivity = (MyPhotosTabBar) getActivity();

        // Get views
        final TextView addPhotosTitle = (TextView) rootView.findViewById(R.id.addPhotosTitle);
        addPhotosTitle.setTextColor(mainActivity.secondary_color);
        addPhotosDesc = (TextView) rootView.findViewById(R.id.addPhotosDesc);

        // Set title
        addPhotosTitle.setTypeface(mainActivity.SLEEKL);
        addPhotosTitle.setTextSize(16);
        String galleryLabel = getString(R.string.my_photos_places_title);
        // When Localize returns a translation it replaces the bundled string resource; every label
        // in this class follows this pattern.
        String trans_galleryLabel = Localize.translate(mainActivity,"MenuViews","MyPhotosPlaces","galleryLabel");
        if(trans_galleryLabel != null) {
            galleryLabel = trans_galleryLabel;
        }
        // Turns a %@ placeholder into %s so the label works with String.format. For example, "%@
        // photos" becomes "%s photos", and the stored first name then fills %s.
        galleryLabel = galleryLabel.replace("%@","%s");

        // Get the title from changing the first name string
        SharedPreferences mPrefs = mainActivity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
        String firstName = mPrefs.getString("first_name", null);
        // Without a stored first name the title keeps the text from the layout, and that text is
        // also what the gallery receives as "username".
        if(firstName != null) addPhotosTitle.setText(String.format(Locale.US,galleryLabel,firstName));

        // Set the description
        String noFound = mainActivity.getString(R.string.my_photos_places_desc_no);
        String trans_noFound = Localize.translate(mainActivity,"MenuViews","MyPhotosPlaces","noPhotosFound");
        if(trans_noFound != null) {
            noFound = trans_noFound;
        }
        addPhotosDesc.setTypeface(mainActivity.SLEEKL);
        addPhotosDesc.setTextSize(13);
        addPhotosDesc.setText(noFound);

        // Init the grid view
        gridView = (MostPopularGridView) rootView.findViewById(R.id.gridView);
        // The adapter is given myPhotosImages itself, which ParseResultArray appends to before
        // calling notifyDataSetChanged.
        adapter = new MyPhotosAdapter(mainActivity,myPhotosImages);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent gallery = new Intent(mainActivity, MyPhotosGallery.class);
                // galleryPhotos is indexed like the grid, so position picks the tapped photo's
                // full-size URL inside the gallery.
                gallery.putStringArrayListExtra("photos", galleryPhotos);
                gallery.putExtra("position", position);
                gallery.putExtra("username", addPhotosTitle.getText().toString());
                startActivity(gallery);
                mainActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // These are the pressed cell's own views, not the fragment's spinner, even though
                // the spinner is found by the same progress_view id in the root layout.
                gridOverlay = (MostPopularSquareImageView) view.findViewById(R.id.overlay);
                gridProgress = (CircularProgressView) view.findViewById(R.id.progress_view);

                try {
                    // An out-of-range position or a missing photo_id throws here, so no sheet
                    // opens and deleteID keeps its earlier value.
                    JSONObject currentObj = myPhotosArray.getJSONObject(position);
                    mainActivity.deleteID = currentObj.getString("photo_id");
                    deletePhotoActionSheet();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Returning true consumes the long press, so the item click that opens the gallery
                // does not also fire.
                return true;
            }
        });

        // Init the progress view
        spinner = (CircularProgressView) rootView.findViewById(R.id.progress_view);

        // Listen for when we hit the bottom of the scroll view
        fragmentContainer.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {

            @Override
            public void onBottomReached() {
                // While reached is true, further bottom events are ignored until the current page
                // has laid out.
                if(!reached) {
                    reached = true;

                    // Show spinner
                    spinner.startAnimation();
                    spinner.setVisibility(View.VISIBLE);

                    // Load data
                    mainActivity.tryGetPlaces();
                }
            }
        });

        return rootView;
    }

    /**
     * Opens a delete sheet at the bottom of the screen for the photo chosen by the last long
     * press. That choice lives in mainActivity.deleteID together with gridOverlay and
     * gridProgress.
     */
    public void deletePhotoActionSheet(){
        final Dialog actionSheet = new Dialog(mainActivity,R.style.MibeniaSheet);
        final Window window = actionSheet.getWindow();
        if ((window) != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            // Clearing FLAG_DIM_BEHIND leaves the grid behind the sheet undimmed.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }
        actionSheet.setContentView(R.layout.sheet_my_photos_places_fragment_delete_photo);

        String deleteTitle = getString(R.string.my_photos_main_delete_label);
        String trans_deleteTitle = Localize.translate(mainActivity,"MenuViews","MyPhotos","delete");
        if(trans_deleteTitle != null) {
            deleteTitle = trans_deleteTitle;
        }

        Button deleteButton = (Button)actionSheet.findViewById(R.id.delete);
        deleteButton.setTypeface(mainActivity.SLEEKL);
        deleteButton.setText(deleteTitle);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Handler is created during the click on the main thread. After 500 ms it
                // dismisses the sheet and starts the delete with the long-pressed cell's views and
                // the "places" tag.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();
                        mainActivity.tryDeletePhoto(gridOverlay,gridProgress,"places");
                    }
                }, 500);
            }
        });

        actionSheet.show();
    }

    /**
     * Scrolls the container back to the top over 500 ms; ObjectAnimator drives the scrollY
     * property through the view's setter.
     */
    public void refresh() {
        ObjectAnimator anim = ObjectAnimator.ofInt(fragmentContainer, "scrollY", 0);
        anim.setDuration(500);
        anim.start();
    }

    public void willBeDisplayed() {
        // fragmentContainer is null until onCreateView runs, so a call before then does nothing.
        if (fragmentContainer != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    public void willBeHidden() {
        if (fragmentContainer != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }

    /**
     * The results land in mainActivity.currentFragmentPlaces, the fragment the activity holds in
     * that field, which is not necessarily this instance.
     */
    public void didFinishLoading(JSONArray result) {
        new ParseResultArray(mainActivity).execute(result);
    }

    /**
     * Static, and holding the activity only through a weak reference, so a pending task does not
     * keep a closed activity alive. Parsed rows wait in the task's own lists until onPostExecute.
     */
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, JSONException> {

        private WeakReference<MyPhotosTabBar> activityReference;
        private final ArrayList<JSONObject> parsedObjects = new ArrayList<>();
        private final ArrayList<String> parsedThumbs = new ArrayList<>();
        private final ArrayList<String> parsedPhotos = new ArrayList<>();
        ParseResultArray(MyPhotosTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected JSONException doInBackground(JSONArray... params) {

            MyPhotosTabBar activity = activityReference.get();
            // A cleared weak reference never becomes non-null again, so onPostExecute also returns
            // early and nothing is appended.
            if (activity == null) {
                return null;
            }

            JSONException ex = null;
            try {
                // The rows are collected here and appended to the fragment's lists in
                // onPostExecute. An object missing a key stops the loop, and nothing from this
                // page is appended.
                for (int i = 0 ; i < params[0].length() ; i++){
                    JSONObject currentObj = params[0].getJSONObject(i);
                    String thumbUrl = currentObj.getString("thumb_url");
                    String photoUrl = currentObj.getString("photo_url");
                    parsedObjects.add(currentObj);
                    parsedThumbs.add(thumbUrl);
                    parsedPhotos.add(photoUrl);
                }
            } catch (JSONException e) {
                ex = e;
            }

            // A null result means the whole page parsed; an empty array also gives null and
            // appends nothing.
            return ex;
        }

        @Override
        protected void onPostExecute(JSONException e) {

            final MyPhotosTabBar activity = activityReference.get();
            if (activity == null) {
                return;
            }

            if(e != null){
                // On this error path reached stays true, so scrolling to the bottom does not load
                // again. The alert's button retries through tryGetPlaces, and the alert is skipped
                // when the activity is closing.
                if (!activity.isFinishing()) {
                    final MibeniaAlertView interAlert = new MibeniaAlertView(activity);
                    interAlert.showDialog(activity, activity.alertText("title"),
                            activity.alertText("content"),
                            activity.alertText("button"));
                    interAlert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            interAlert.dialog.dismiss();
                            activity.tryGetPlaces();
                        }
                    });
                }
                return;
            }

            // The parsed rows are appended on the main thread.
            for (int i = 0; i < parsedObjects.size(); i++) {
                // put appends after the earlier pages' objects, keeping each object at the same
                // index as its thumbnail and photo URL.
                activity.currentFragmentPlaces.myPhotosArray.put(parsedObjects.get(i));
            }
            activity.currentFragmentPlaces.myPhotosImages.addAll(parsedThumbs);
            activity.currentFragmentPlaces.galleryPhotos.addAll(parsedPhotos);

            // Show the grid
            activity.currentFragmentPlaces.gridView.setVisibility(View.VISIBLE);

            // On tablets the grid is set to three columns; otherwise the column count is left as
            // it is.
            if(activity.isTablet){
                activity.currentFragmentPlaces.gridView.setNumColumns(3);
            }

            // Advance the page and allow the next load once the grid has laid out
            activity.currentFragmentPlaces.gridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    // Removing itself first makes the listener run only once per page, on the
                    // first layout after it is added.
                    activity.currentFragmentPlaces.gridView.removeOnLayoutChangeListener(this);
                    activity.currentPagePlaces++;
                    activity.currentFragmentPlaces.reached = false;
                }
            });

            // Load data into the grid
            activity.currentFragmentPlaces.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks the grid's current child views, which are only the cells on screen. In each
     * RelativeLayout cell it stops and hides any direct CircularProgressView child and makes any
     * MostPopularSquareImageView child fully transparent; deeper descendants and other cell types
     * are left alone.
     */
    public void iterateGridView(){
        for (int i = 0; i < gridView.getChildCount(); ++i) {
            View view = gridView.getChildAt(i);
            if (view instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout)view;
                for (int j = 0; j < layout.getChildCount(); ++j) {
                    View child = layout.getChildAt(j);
                    if(child instanceof CircularProgressView){
                        CircularProgressView prog = (CircularProgressView)child;
                        prog.stopAnimation();
                        prog.setVisibility(View.GONE);
                    }
                    if(child instanceof MostPopularSquareImageView){
                        MostPopularSquareImageView overlay = (MostPopularSquareImageView)child;
                        overlay.setAlpha(0f);
                    }
                }
            }
        }
    }

}
