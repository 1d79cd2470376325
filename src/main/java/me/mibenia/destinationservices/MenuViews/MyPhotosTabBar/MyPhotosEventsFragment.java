/*
 * Shows the user's event photos in a paged grid inside a scroll container, and takes its colors,
 * fonts, page counter and loading calls from the hosting MyPhotosTabBar activity. Reaching the
 * bottom of the scroll sets the reached flag and asks the activity for the next page. The activity
 * returns results through didFinishLoading, which parses them on a background task and appends
 * them to three parallel lists on the main thread. After the grid lays out again, the page counter
 * advances and reached is cleared, so another page can be requested. Tapping a cell opens
 * MyPhotosGallery at that index, and long-pressing one stores its photo id on the activity and
 * offers a delete sheet.
 */
package me.mibenia.destinationservices.MenuViews.MyPhotosTabBar;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

public class MyPhotosEventsFragment extends Fragment {

    public ScrollViewListener fragmentContainer;
    private MyPhotosTabBar mainActivity;
    /**
     * Stops repeated page requests while one is in flight: set in onBottomReached and cleared only
     * by the one-shot layout listener after a successful parse.
     */
    public boolean reached = false;
    public MostPopularGridView gridView; // grid of my photos events images
    public MyPhotosAdapter adapter; // the adapter used to populate the grid with images

    /**
     * These three lists share indexes: grid position i is thumbnail i, full-size photo i and JSON
     * record i. onPostExecute appends to all three together to keep them aligned.
     */
    public ArrayList<String> myPhotosImages = new ArrayList<>();
    public ArrayList<String> galleryPhotos = new ArrayList<>();
    public JSONArray myPhotosArray = new JSONArray();

    public CircularProgressView spinner;

    public TextView addPhotosDesc;
    /**
     * Taken from the long-pressed cell so tryDeletePhoto can show progress on that cell.
     */
    private MostPopularSquareImageView gridOverlay;
    private CircularProgressView gridProgress;

    /**
     * Stores the index under the "index" key in the fragment's arguments bundle.
     */
    public static MyPhotosEventsFragment newInstance(int index) {
        MyPhotosEventsFragment f = new MyPhotosEventsFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_photos_tab_bar_events, container, false);
        fragmentContainer = (ScrollViewListener) rootView.findViewById(R.id.main_scroll_container);

        // The cast requires the host to be MyPhotosTabBar; any other activity throws
        // ClassCastException here.
        mainActivity = (MyPhotosTabBar) getActivity();

        // set up events label
        final TextView addPhotosTitle = (TextView) rootView.findViewById(R.id.addPhotosTitle);
        addPhotosTitle.setTextColor(mainActivity.secondary_color);

        addPhotosDesc = (TextView) rootView.findViewById(R.id.addPhotosDesc);

        //galleryLabel
        String galleryLabel = Localize.translate(mainActivity,"MenuViews","MyPhotosEvents","galleryLabel");
        if(galleryLabel == null){
            galleryLabel = getString(R.string.my_photos_events_title);
        }
        // Translated strings use "%@" placeholders; swapping them for "%s" lets String.format
        // below insert the stored first name, so "%@ photos" becomes "%s photos" and then the name
        // followed by " photos".
        galleryLabel = galleryLabel.replace("%@", "%s");

        addPhotosTitle.setTypeface(mainActivity.SLEEKL);
        addPhotosTitle.setTextSize(16);

        String username = mainActivity.getSharedPreferences("mainDelegate",Context.MODE_PRIVATE).getString("first_name",null);
        // With no first name saved, the title keeps whatever text the layout gives it.
        if(username != null){
            addPhotosTitle.setText(String.format(Locale.US, galleryLabel, username));
        }

        String noPhotosFound = Localize.translate(mainActivity,"MenuViews","MyPhotosEvents","noPhotosFound");
        if(noPhotosFound == null){
            noPhotosFound = getString(R.string.my_photos_events_desc_no);
        }

        addPhotosDesc.setTypeface(mainActivity.SLEEKL);
        addPhotosDesc.setTextSize(13);
        addPhotosDesc.setText(noPhotosFound);

        gridView = (MostPopularGridView) rootView.findViewById(R.id.gridView);

        // setup grid view adapter
        adapter = new MyPhotosAdapter(mainActivity,myPhotosImages);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                //start gallery
                Intent intent = new Intent(mainActivity, MyPhotosGallery.class);
                // Full-size URLs go to the gallery with the tapped position, which picks the
                // matching photo because the lists are aligned; the formatted title becomes the
                // gallery header.
                intent.putStringArrayListExtra("photos",galleryPhotos);
                intent.putExtra("position",position);
                intent.putExtra("username",addPhotosTitle.getText().toString());
                startActivity(intent);
                mainActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Kept in fields because the delete button runs later, in a different listener.
                gridOverlay = (MostPopularSquareImageView) view.findViewById(R.id.overlay);
                gridProgress = (CircularProgressView) view.findViewById(R.id.progress_view);
                try {
                    // The grid position indexes myPhotosArray; if no object is there, the
                    // JSONException is only logged and no sheet opens.
                    JSONObject json = myPhotosArray.getJSONObject(position);
                    mainActivity.deleteID = json.getString("photo_id");
                    deletePhotoActionSheet();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning true consumes the long press so the click listener does not also open
                // the gallery.
                return true;

            }
        });

        spinner = (CircularProgressView) rootView.findViewById(R.id.progress_view);

        //scroll listener for loadmore feature
        fragmentContainer.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {

            @Override
            public void onBottomReached() {
                // Only the first bottom-reach per page triggers a load; later ones are ignored
                // until reached is cleared.
                if(!reached){
                    reached = true;
                    spinner.startAnimation();
                    spinner.setVisibility(View.VISIBLE);
                    //this is where you load new events
                    mainActivity.tryGetEvents();
                }
            }

        });

        return rootView;
    }

    /**
     * Opens a bottom-anchored sheet whose delete button acts on the photo id stored in
     * mainActivity.deleteID by the long press.
     */
    public void deletePhotoActionSheet() {

        final Dialog actionSheet = new Dialog(mainActivity, R.style.MibeniaSheet);
        Window window = (actionSheet).getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            // Clearing FLAG_DIM_BEHIND keeps the grid behind the sheet undimmed.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }
        actionSheet.setContentView(R.layout.sheet_my_photos_events_fragment_delete_photo);

        String deleteLabel = Localize.translate(mainActivity,"MenuViews","MyPhotos","delete");
        if(deleteLabel == null){
            deleteLabel = getString(R.string.my_photos_main_delete_label);
        }

        Button delete = (Button) actionSheet.findViewById(R.id.delete);
        delete.setTypeface(mainActivity.SLEEKL);
        delete.setText(deleteLabel);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Handler handler = new Handler();
                // Waits 500 ms, then dismisses the sheet and asks the activity to delete the
                // photo, tagged "events", using the cell's overlay and progress views.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        actionSheet.dismiss();
                        mainActivity.tryDeletePhoto(gridOverlay, gridProgress, "events");
                    }
                }, 500);
            }
        });
        actionSheet.show();
    }

    public void refresh() {
        // Scrolls the container back to the top over 500 ms.
        ObjectAnimator.ofInt(fragmentContainer, "scrollY",0).setDuration(500).start();
    }

    public void willBeDisplayed() {
        // Animate in the container
        if (fragmentContainer != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    public void willBeHidden() {
        // Animate out the container
        if (fragmentContainer != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }

    /**
     * Parsing runs on an AsyncTask; its onPostExecute applies the results on the main thread.
     */
    public void didFinishLoading(JSONArray result) {
        //parse array as separate thread
        new ParseResultArray(mainActivity).execute(result);

    }

    /**
     * Resets delete feedback on the cells currently attached to the grid: stops and hides each
     * spinner and makes each overlay fully transparent.
     */
    public void iterateGridView(){
        for (int i = 0; i < gridView.getChildCount(); i++) {
            View vv = gridView.getChildAt(i);
            if (vv instanceof RelativeLayout) {
                RelativeLayout relativeLayout = (RelativeLayout) vv;
                for (int j = 0; j < relativeLayout.getChildCount(); j++) {
                    View innerView = relativeLayout.getChildAt(j);
                    if (innerView instanceof CircularProgressView) {
                        ((CircularProgressView) innerView).stopAnimation();
                        innerView.setVisibility(View.GONE);
                    }
                    if(innerView instanceof MostPopularSquareImageView){
                        ((MostPopularSquareImageView) innerView).setAlpha(0);
                    }
                }
            }
        }
    }

    //parses the loaded photos array on a separate thread
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, JSONException> {
        /**
         * A weak reference keeps the running task from holding the activity in memory.
         */
        private WeakReference<MyPhotosTabBar> activityReference;
        private final JSONArray parsedArray = new JSONArray();
        private final ArrayList<String> parsedImages = new ArrayList<>();
        private final ArrayList<String> parsedGallery = new ArrayList<>();

        // only retain a weak reference to the activity
        ParseResultArray(MyPhotosTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected JSONException doInBackground(JSONArray... args) {

            final MyPhotosTabBar activity = activityReference.get();

            // If the activity is gone, nothing is parsed, and onPostExecute also returns early.
            if (activity == null) {
                return null;
            }

            try {
                // Each item is collected into all three lists in one pass, which keeps their indexes
                // aligned. They are appended to the fragment's lists on the main thread.
                for (int i = 0; i < args[0].length(); i++) {
                    JSONObject json = args[0].getJSONObject(i);
                    parsedArray.put(json);
                    parsedImages.add(json.getString("thumb_url"));
                    parsedGallery.add(json.getString("photo_url"));
                }
            } catch (JSONException e) {
                // The first item missing a key or not an object stops the loop. The exception is
                // returned, not thrown, so onPostExecute can show an alert on the main thread, and
                // items parsed before it are never applied.
                return e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONException e) {
            final MyPhotosTabBar activity = activityReference.get();

            if (activity == null) {
                return;
            }

            if (e != null) {

                // The alert's button dismisses it and requests the same events again.
                if (!activity.isFinishing()) {
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dialog.dismiss();
                            activity.tryGetEvents();
                        }
                    });
                }

                return;
            }

            // Results go to the activity's current events fragment, not to the fragment instance
            // that started the task.
            for (int i = 0; i < parsedArray.length(); i++) {
                activity.currentFragmentEvents.myPhotosArray.put(parsedArray.opt(i));
            }
            activity.currentFragmentEvents.myPhotosImages.addAll(parsedImages);
            activity.currentFragmentEvents.galleryPhotos.addAll(parsedGallery);

            activity.currentFragmentEvents.gridView.setVisibility(View.VISIBLE);

            // On tablets the grid uses 3 columns.
            if(activity.isTablet){
                activity.currentFragmentEvents.gridView.setNumColumns(3);
            }

            // A one-shot listener removes itself on the first layout change, then advances
            // currentPageEvents and clears reached so the next bottom-reach loads the following
            // page.
            activity.currentFragmentEvents.gridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {

                    activity.currentFragmentEvents.gridView.removeOnLayoutChangeListener(this);
                    activity.currentPageEvents += 1;
                    activity.currentFragmentEvents.reached = false;
                }
            });

            // The listener is registered before this call so the layout pass it requests can
            // trigger it.
            activity.currentFragmentEvents.adapter.notifyDataSetChanged();
        }
    }
}
