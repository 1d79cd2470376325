/*
 * Shows trip photos as a paged grid inside a scroll container, using MyPhotosAdapter over
 * thumbnail URLs. Reaching the bottom asks the host MyPhotosTabBar activity for the next page. The
 * results come back through didFinishLoading, where a background task parses thumbnail and
 * full-size URLs and the main thread appends them to three parallel lists and refreshes the
 * adapter. A tap opens MyPhotosGallery at the tapped position, and a long press stores the photo
 * id on the activity and opens a delete sheet that hands that cell's views to the activity's
 * delete call.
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

public class MyPhotosTripsFragment extends Fragment {

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "index";

    /**
     * Overlay and spinner of the cell last long-pressed, passed to tryDeletePhoto so the activity
     * can show progress on that cell.
     */
    private MostPopularSquareImageView gridOverlay;
    private CircularProgressView gridProgress;

    /**
     * The same list object the adapter reads, so appending here and calling notifyDataSetChanged
     * updates the grid; it stays index-aligned with galleryPhotos and myPhotosArray, which the
     * click handlers rely on.
     */
    public ArrayList<String> myPhotosImages = new ArrayList<>();
    public ArrayList<String> galleryPhotos = new ArrayList<>();
    public JSONArray myPhotosArray = new JSONArray();
    public MostPopularGridView gridView;
    public MyPhotosAdapter adapter;
    private MyPhotosTabBar mainActivity;
    public ScrollViewListener fragmentContainer;
    public CircularProgressView spinner;
    /**
     * Paging guard: set when a bottom-reached fetch starts and cleared only after the grid lays
     * out an appended page, so further bottom events during one fetch start no second request.
     */
    public boolean reached = false;
    public TextView addPhotosDesc;

    public static MyPhotosTripsFragment newInstance(int sectionNumber) {
        MyPhotosTripsFragment fragment = new MyPhotosTripsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_photos_tab_bar_trips, container, false);

        fragmentContainer = rootView.findViewById(R.id.main_scroll_container);
        // The host must be MyPhotosTabBar; its colour, typeface, preferences and fetch and delete
        // methods are used throughout this fragment.
        mainActivity = (MyPhotosTabBar) getActivity();

        final TextView addPhotosTitle = rootView.findViewById(R.id.addPhotosTitle);
        addPhotosTitle.setTextColor(mainActivity.secondary_color);
        addPhotosDesc = rootView.findViewById(R.id.addPhotosDesc);

        addPhotosTitle.setTypeface(mainActivity.SLEEKL);
        addPhotosTitle.setTextSize(16);

        String title = Localize.translate(mainActivity,"MenuViews","MyPhotosTrips","galleryLabel");
        if (title == null) {
            title = getString(R.string.my_photos_trips_title);
        }

        // The localized title uses a "%@" placeholder, converted here so String.format can insert
        // the first name.
        title = title.replace("%@", "%s");

        SharedPreferences preferences = mainActivity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
        String firstName = preferences.getString("first_name",null);

        // Without a stored first name the title keeps its layout text, and that text is also what
        // a tap passes as "username".
        if (firstName != null) {
            title = String.format(Locale.US, title, firstName);
            addPhotosTitle.setText(title);
        }

        String desc = Localize.translate(mainActivity,"MenuViews","MyPhotosTrips","noPhotosFound");
        if (desc == null) {
            desc = mainActivity.getString(R.string.my_photos_trips_desc_no);
        }
        addPhotosDesc.setTypeface(mainActivity.SLEEKL);
        addPhotosDesc.setTextSize(13);
        addPhotosDesc.setText(desc);

        gridView = rootView.findViewById(R.id.gridView);
        adapter = new MyPhotosAdapter(mainActivity, myPhotosImages);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The gallery receives every full-size URL plus the tapped position, so it can
                // open on that photo and page to the others.
                Intent photos = new Intent(mainActivity, MyPhotosGallery.class);
                photos.putStringArrayListExtra("photos", galleryPhotos);
                photos.putExtra("position",position);
                photos.putExtra("username",addPhotosTitle.getText().toString());
                startActivity(photos);
                mainActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured now because the delete button's handler runs later and needs this
                // cell's views.
                gridOverlay = view.findViewById(R.id.overlay);
                gridProgress = view.findViewById(R.id.progress_view);
                try {
                    // Positions match myPhotosArray because it is filled alongside the adapter's
                    // list. On a JSONException, deleteID keeps its previous value and no sheet
                    // opens.
                    JSONObject object = myPhotosArray.getJSONObject(position);
                    String photoID = object.getString("photo_id");
                    mainActivity.deleteID = photoID;
                    deletePhotoActionSheet();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        spinner = rootView.findViewById(R.id.progress_view);
        fragmentContainer.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                if (!reached) {
                    reached = true;

                    // reached is cleared in ParseResultArray only after a successful parse; after
                    // a parse error it stays set, and the alert's button retries the fetch.
                    spinner.startAnimation();
                    spinner.setVisibility(View.VISIBLE);

                    mainActivity.tryGetTrips();
                }
            }
        });
        return rootView;
    }

    public void deletePhotoActionSheet() {

        final Dialog actionSheet = new Dialog(mainActivity, R.style.MibeniaSheet);
        Window window = actionSheet.getWindow();

        if (null != window) {
            final WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            // Anchors the sheet at the bottom of the screen and clears the dim flag, so the grid
            // behind it is not darkened.
            params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }

        actionSheet.setContentView(R.layout.sheet_my_photos_trips_fragment_delete_photo);
        String deleteStr = Localize.translate(mainActivity,"MenuViews","MyPhotos","delete");

        if (deleteStr == null) {
            deleteStr = getString(R.string.my_photos_main_delete_label);
        }

        Button deleteButton = actionSheet.findViewById(R.id.delete);
        deleteButton.setTypeface(mainActivity.SLEEKL);
        deleteButton.setText(deleteStr);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Waits 500 ms, then closes the sheet and starts the delete with the "trips"
                // category and the cell views saved on long press.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionSheet.dismiss();
                        mainActivity.tryDeletePhoto(gridOverlay, gridProgress,"trips");
                    }
                }, 500);
            }
        });
        actionSheet.show();
    }

    public void refresh() {
        // Animates the container's scrollY from its current value to 0 over 500 ms.
        ObjectAnimator anim = ObjectAnimator.ofInt(fragmentContainer, "scrollY", 0);
        anim.setDuration(500);
        anim.start();
    }

    public void willBeDisplayed() {
        // fragmentContainer is null until onCreateView runs, and until then no animation starts.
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

    public void didFinishLoading(JSONArray result) {
        // The task holds the activity rather than this fragment and writes its results to
        // activity.currentFragmentTrips.
        new ParseResultArray(mainActivity).execute(result);
    }

    private static class ParseResultArray extends AsyncTask<JSONArray, Void, JSONException> {

        /**
         * A weak reference, so a pending task does not keep the activity reachable; both steps
         * stop quietly once it has been collected.
         */
        private WeakReference<MyPhotosTabBar> activityReference;
        private final ArrayList<JSONObject> parsedObjects = new ArrayList<>();
        private final ArrayList<String> parsedImages = new ArrayList<>();
        private final ArrayList<String> parsedGallery = new ArrayList<>();

        ParseResultArray(MyPhotosTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected JSONException doInBackground(JSONArray... args) {
            MyPhotosTabBar activity = activityReference.get();
            if (activity == null)
                return null;

            try {
                // Each element must carry thumb_url and photo_url as strings; for example, a
                // two-element array adds two entries to each of the three lists, in array order.
                for (int i = 0; i < args[0].length(); i++) {
                    JSONObject object = args[0].getJSONObject(i);
                    parsedObjects.add(args[0].getJSONObject(i));
                    parsedImages.add(object.getString("thumb_url"));
                    parsedGallery.add(object.getString("photo_url"));
                }
            } catch (JSONException e) {
                // Returned rather than thrown so that onPostExecute, on the main thread, can show
                // the retry alert. Items parsed before the failure are discarded.
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONException result) {

            final MyPhotosTabBar activity = activityReference.get();

            if (activity == null)
                return;

            if (result != null) {

                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();

                        activity.tryGetTrips();
                    }
                });

            } else {

                // Results go to whichever fragment the activity holds as currentFragmentTrips,
                // which need not be the one that started the task.
                activity.currentFragmentTrips.gridView.setVisibility(View.VISIBLE);
                if (activity.isTablet) {
                    // Tablets get three columns; otherwise the column count set by the layout
                    // stays.
                    activity.currentFragmentTrips.gridView.setNumColumns(3);
                }
                // Registered before the data is appended, so it fires on the layout that follows
                // notifyDataSetChanged. It removes itself, advances the page counter by one and
                // clears reached so the next bottom event can fetch again.
                activity.currentFragmentTrips.gridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                        activity.currentFragmentTrips.gridView.removeOnLayoutChangeListener(this);
                        activity.currentPageTrips += 1;
                        activity.currentFragmentTrips.reached = false;
                    }
                });
                // Appended rather than replaced, so earlier pages stay and index i still matches
                // across the three lists.
                for (JSONObject object : parsedObjects) {
                    activity.currentFragmentTrips.myPhotosArray.put(object);
                }
                activity.currentFragmentTrips.myPhotosImages.addAll(parsedImages);
                activity.currentFragmentTrips.galleryPhotos.addAll(parsedGallery);
                activity.currentFragmentTrips.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Walks only the grid's current child views, which are its on-screen cells, and for each
     * cell's direct children stops and hides every CircularProgressView and sets every
     * MostPopularSquareImageView to alpha 0. Cells off screen or bound later are not changed.
     */
    public void iterateGridView() {
        for (int i = 0; i < gridView.getChildCount(); i++) {
            // This is the GridView row (RelativeLayout)
            View view = gridView.getChildAt(i);
            if (view instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout) view;
                // Iterate through all the elements inside the RelativeLayout
                for (int j = 0; j < layout.getChildCount(); j++) {
                    View v = layout.getChildAt(j);
                    if (v instanceof CircularProgressView) {
                        CircularProgressView progressView = (CircularProgressView) v;
                        progressView.stopAnimation();
                        progressView.setVisibility(View.GONE);
                    }
                    if (v instanceof MostPopularSquareImageView) {
                        ((MostPopularSquareImageView) v).setAlpha(0.0f);
                    }
                }
            }
        }
    }
}
