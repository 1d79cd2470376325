/*
 * Shows the signed-in user's photos as a thumbnail grid inside the MyPhotosTabBar activity, with
 * bottom sheets to add photos (camera or library upload screens) and to delete a long-pressed
 * photo. Paging is a loop through the activity: reaching the scroll bottom sets reached and calls
 * tryGetMyPhotos, the activity passes each JSON page to didFinishLoading, and ParseResultArray
 * splits it in the background before appending to the fragment's lists on the UI thread. The
 * activity also holds state this code reads and writes: deleteID, currentPageMain and
 * currentFragmentMyPhotos. onCreateView must have run before a page is delivered, since the merge
 * step uses gridView and adapter.
 */
package me.mibenia.destinationservices.MenuViews.MyPhotosTabBar;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadGallery;
import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadPhotos;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.Adapter.MyPhotosAdapter;
import me.mibenia.destinationservices.NormalUser.MostPopularGridView;
import me.mibenia.destinationservices.NormalUser.MostPopularSquareImageView;
import me.mibenia.destinationservices.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPhotosMainFragment extends Fragment {

    /**
     * Set in onCreateView by casting getActivity(), so the fragment can only be hosted by a
     * MyPhotosTabBar; any other host fails with a ClassCastException there.
     */
    private MyPhotosTabBar mainActivity;
    public ScrollViewListener fragmentContainer;
    public TextView addPhotosDesc;
    public MostPopularGridView gridView;
    public CircularProgressView spinner;

    /**
     * Guards paging: true from the bottom-reached trigger until the grid has laid out a
     * successfully parsed page, so scrolling at the bottom starts at most one load at a time.
     */
    public boolean reached = false;
    /**
     * myPhotosImages, galleryPhotos and myPhotosArray are parallel: index i in each comes from the
     * same response entry, so a grid position also picks the full-size URL and the photo_id. The
     * adapter holds this very list, so appending to it and calling notifyDataSetChanged adds
     * cells.
     */
    public ArrayList<String> myPhotosImages = new ArrayList<>();
    public ArrayList<String> galleryPhotos = new ArrayList<>();
    public JSONArray myPhotosArray = new JSONArray();

    public MyPhotosAdapter adapter;
    /**
     * Views of the most recently long-pressed cell, handed to tryDeletePhoto so the activity can
     * show progress on that cell.
     */
    private MostPopularSquareImageView gridOverlay;
    private CircularProgressView gridProgress;

    /**
     * Stores pageAction in the arguments bundle under "index"; arguments survive the fragment
     * being recreated, unlike constructor parameters.
     */
    public static MyPhotosMainFragment newInstance(int pageAction) {
        MyPhotosMainFragment f = new MyPhotosMainFragment();
        // Supply pageAction input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", pageAction);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout. (XML to UI)
        View view = inflater.inflate(R.layout.my_photos_tab_bar_main, container, false);

        fragmentContainer = view.findViewById(R.id.main_scroll_container);
        mainActivity = (MyPhotosTabBar) getActivity();

        // SECTION --- Title ---
        final TextView addPhotosTitle = view.findViewById(R.id.addPhotosTitle);
        addPhotosTitle.setTextColor(mainActivity.secondary_color);

        // SECTION --- Description ---
        addPhotosDesc = view.findViewById(R.id.addPhotosDesc);

        // SECTION --- Button ---
        Button addPhotosButton = view.findViewById(R.id.addPhotosButton);
        // The background is wrapped and mutated before tinting so the tint applies to this
        // button's own drawable state rather than to state shared with other views using the same
        // resource.
        Drawable background = addPhotosButton.getBackground();
        if (background != null) {
            Drawable wrapDrawable = DrawableCompat.wrap(background);
            wrapDrawable = wrapDrawable.mutate();
            DrawableCompat.setTint(wrapDrawable, mainActivity.secondary_color);
            addPhotosButton.setBackground(wrapDrawable);
        }

        addPhotosTitle.setTypeface(mainActivity.SLEEKL);
        addPhotosDesc.setTypeface(mainActivity.SLEEKL);
        addPhotosButton.setTypeface(mainActivity.SLEEKB);
        addPhotosTitle.setTextSize(16);
        addPhotosDesc.setTextSize(13);
        addPhotosButton.setTextSize(15);

        // Get localized text for title
        String localHomeText = Localize.translate(mainActivity,"MenuViews", "MyPhotos", "galleryLabel");
        String localAddPhotosText;
        if (localHomeText != null) {
            localAddPhotosText = localHomeText;
        } else {
            localAddPhotosText = getString(R.string.my_photos_main_title);
        }
        // Translations use "%@" as the placeholder, which String.format does not know; e.g. "%@'s
        // photos" becomes "%s's photos" and then takes first_name.
        localAddPhotosText = localAddPhotosText.replace("%@", "%s");

        // Get name from saved
        String first_name = mainActivity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getString("first_name", null);
        // Without a saved first_name the title keeps whatever text the layout gives it; Locale.US
        // keeps the formatting the same on every device locale.
        if (first_name != null) {
            addPhotosTitle.setText(String.format(Locale.US, localAddPhotosText, first_name));
        }

        // Get localized text for description
        String localAddPhotosText2 = Localize.translate(mainActivity,"MenuViews", "MyPhotos", "noPhotosFound");
        if (localAddPhotosText2 == null) {
            localAddPhotosText2 = mainActivity.getString(R.string.my_photos_main_desc_no);
        }
        addPhotosDesc.setText(localAddPhotosText2);

        // Get localized text for button
        String localAddPhotosText3 = Localize.translate(mainActivity,"MenuViews", "MyPhotos", "addPhotosButton");
        if (localAddPhotosText3 == null) {
            localAddPhotosText3 = mainActivity.getString(R.string.my_photos_main_add_button);
        }
        addPhotosButton.setText(localAddPhotosText3);

        // Button Click
        addPhotosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhotosActionSheet();
            }
        });

        gridView = view.findViewById(R.id.gridView);

        // The adapter is given myPhotosImages itself, not a copy, so later appends by
        // ParseResultArray show up after notifyDataSetChanged.
        adapter = new MyPhotosAdapter(mainActivity, myPhotosImages);
        gridView.setAdapter(adapter);

        // gridView Click
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The gallery receives the full-size URLs plus the tapped index; the username
                // extra is the whole formatted title text, not only first_name.
                Intent intent = new Intent(mainActivity, MyPhotosGallery.class);
                intent.putStringArrayListExtra("photos", galleryPhotos);
                intent.putExtra("position", position);
                intent.putExtra("username", addPhotosTitle.getText().toString());
                startActivity(intent);
                mainActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // gridView Long Click
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Prepare for executing a task
                gridOverlay = view.findViewById(R.id.overlay);
                gridProgress = view.findViewById(R.id.progress_view);
                // Get photo_id
                try {
                    // The long-pressed position picks the matching entry in myPhotosArray. Its
                    // photo_id is left on the activity for tryDeletePhoto. If the entry has no
                    // photo_id, deleteID keeps whatever value it had before and no sheet opens.
                    JSONObject u = myPhotosArray.getJSONObject(position);
                    mainActivity.deleteID = u.getString("photo_id");
                    // Call the UIAlertController of Delete Photos
                    deletePhotoActionSheet();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        // Looked up from the fragment's root view, so this is the page-level spinner even though
        // grid cells use the same id.
        spinner = view.findViewById(R.id.progress_view);

        // Load More
        fragmentContainer.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                // Scroll events keep firing while the user stays at the bottom; without this check
                // each one would request another page.
                if(!reached) {
                    reached = true;
                    spinner.startAnimation();
                    spinner.setVisibility(View.VISIBLE);
                    mainActivity.tryGetMyPhotos();
                }
            }
        });
        return view;
    }

    // ---------- RELATING TO TAKING NEW PHOTOS ----------

    public void deletePhotoActionSheet() {

        final Dialog actionSheet = new Dialog(mainActivity, R.style.MibeniaSheet);
        Window actionSheetWindow = actionSheet.getWindow();

        if (actionSheetWindow != null) {
            WindowManager.LayoutParams layoutParams = actionSheetWindow.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            // Gravity.BOTTOM anchors the dialog like a sheet, and clearing FLAG_DIM_BEHIND leaves
            // the grid behind it undimmed.
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            actionSheetWindow.setAttributes(layoutParams);
        }

        actionSheet.setContentView(R.layout.sheet_my_photos_main_fragment_delete_photo);

        String localDeletePhotoText = Localize.translate(mainActivity,"MenuViews", "MyPhotos", "delete");
        if (localDeletePhotoText == null) {
            localDeletePhotoText = getString(R.string.my_photos_main_delete_label);
        }

        Button deletePhotosButton = actionSheet.findViewById(R.id.delete);

        deletePhotosButton.setTypeface(mainActivity.SLEEKL);

        deletePhotosButton.setText(localDeletePhotoText);

        deletePhotosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet stays up for 500 ms after the tap, then closes and starts the delete;
                // gridOverlay and gridProgress are read when the runnable runs, so they are
                // whatever the latest long press set.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionSheet.dismiss();
                        // The photo to delete is not passed here: tryDeletePhoto works from
                        // mainActivity.deleteID, set by the long-press handler before this sheet
                        // opened.
                        mainActivity.tryDeletePhoto(gridOverlay, gridProgress, "main");
                    }
                }, 500);
            }
        });
        actionSheet.show();
    }

    public void addPhotosActionSheet() {

        final Dialog actionSheet = new Dialog(mainActivity, R.style.MibeniaSheet);
        Window actionSheetWindow = actionSheet.getWindow();

        if (actionSheetWindow != null) {
            WindowManager.LayoutParams layoutParams = actionSheetWindow.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            actionSheetWindow.setAttributes(layoutParams);
        }

        actionSheet.setContentView(R.layout.sheet_my_photos_main_fragment_add_photos);

        String localTakePhotos = Localize.translate(mainActivity,"MenuViews", "MyPhotos", "takePhoto");
        if (localTakePhotos == null) {
            localTakePhotos = getString(R.string.my_account_take_photo_text);
        }

        String localPhotoLibrary = Localize.translate(mainActivity,"MenuViews", "MyPhotos", "photoLibrary");
        if (localPhotoLibrary == null) {
            localPhotoLibrary = getString(R.string.my_account_photo_library_text);
        }

        Button takePhotosButton = actionSheet.findViewById(R.id.camera);
        Button photoLibraryButton = actionSheet.findViewById(R.id.library);

        takePhotosButton.setTypeface(mainActivity.SLEEKL);
        photoLibraryButton.setTypeface(mainActivity.SLEEKL);

        takePhotosButton.setText(localTakePhotos);
        photoLibraryButton.setText(localPhotoLibrary);

        // Button Click
        takePhotosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionSheet.dismiss();
                        // user_id is read at tap time; when it is absent a toast is shown and no
                        // upload screen opens.
                        String user_id = mainActivity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getString("user_id", null);
                        if (user_id != null) {
                            Intent intent = new Intent(mainActivity, CustomUploadPhotos.class);
                            // Put extras (default)
                            intent.putExtra("upload_from", "fromMyPhotos");
                            intent.putExtra("upload_user_id", user_id);
                            // Launch to next screen
                            mainActivity.startActivityForResult(intent, 1);    // push to next screen with options
                            mainActivity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
                        } else {
                            Toast toast = Toast.makeText(mainActivity, "Missing user ID!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        }
                    }
                }, 500);
            }
        });

        // Button Click
        photoLibraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionSheet.dismiss();
                        String user_id = mainActivity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getString("user_id", null);
                        // Same flow as the camera button, differing only in opening the library
                        // picker screen.
                        if (user_id != null) {
                            Intent intent = new Intent(mainActivity, CustomUploadGallery.class);
                            // Put extras (default)
                            intent.putExtra("upload_from", "fromMyPhotos");
                            intent.putExtra("upload_user_id", user_id);
                            // Launch to next screen
                            mainActivity.startActivityForResult(intent, 1);    // push to next screen with options
                            mainActivity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
                        } else {
                            Toast toast = Toast.makeText(mainActivity, "Missing user ID!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        }
                    }
                }, 500);
            }
        });
        actionSheet.show();
    }

    // ---------- RELATING TO OBJECT METHODS ----------

    public void refresh() {
        // With a single value, ObjectAnimator animates scrollY from its current value to 0,
        // scrolling back to the top over 500 ms.
        final ObjectAnimator anim = ObjectAnimator.ofInt(fragmentContainer, "scrollY", new int[]{0});
        anim.setDuration(500);
        anim.start();
    }

    public void willBeDisplayed() {
        // fragmentContainer is null until onCreateView runs, so a call before the view exists does
        // nothing.
        if (fragmentContainer != null) {
            Animation fade_in = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fade_in);
        }
    }

    public void willBeHidden() {
        // Same null guard as willBeDisplayed; the fade-out only plays once the view has been
        // created.
        if (fragmentContainer != null) {
            Animation fade_out = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fade_out);
        }
    }

    /**
     * The task is given the activity, not this fragment, so the results land in whatever
     * activity.currentFragmentMyPhotos refers to when parsing ends.
     */
    public void didFinishLoading(JSONArray responseToPass) {
        // Ensure that the arrays are sorted out first
        new ParseResultArray(mainActivity).execute(responseToPass);
    }

    /**
     * getChildCount counts only the cell views the grid has created, so off-screen items are not
     * touched; each cell found has its spinner stopped and hidden and its square image made fully
     * transparent.
     */
    public void iterateGridView() {
        // call gridView to get how many gridCells are there
        for (int i=0; i < gridView.getChildCount(); i++) {
            View viewCell = gridView.getChildAt(i);
            // Inside Grid Cell, find RelativeLayout
            if (viewCell instanceof RelativeLayout) {
                // Have a reference to each grid cell's RelativeLayout
                RelativeLayout cellLayout = (RelativeLayout) viewCell;
                for (int j=0; j<cellLayout.getChildCount(); j++) {
                    // Get the list of itemViews
                    View subView = cellLayout.getChildAt(j);
                    // Inside RelativeLayout, iterate to find CircularProgressView
                    if (subView instanceof CircularProgressView) {
                        CircularProgressView progressView = (CircularProgressView) subView;
                        progressView.stopAnimation();
                        progressView.setVisibility(View.GONE);
                    }
                    // Inside RelativeLayout, iterate to find MostPopular.....View
                    if (subView instanceof MostPopularSquareImageView) {
                        subView.setAlpha(0);
                    }
                }
            }
        }
    }

    /**
     * Parses into its own lists off the UI thread and merges on the UI thread, so the fragment's
     * lists and adapter are only changed where the grid reads them. It is static and holds the
     * activity weakly so a pending task does not keep a destroyed activity alive. A parse error is
     * returned rather than thrown so onPostExecute can choose the alert path.
     */
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, JSONException> {

        private WeakReference<MyPhotosTabBar> activityReference;
        private final JSONArray parsedArray = new JSONArray();
        private final ArrayList<String> parsedImages = new ArrayList<>();
        private final ArrayList<String> parsedGallery = new ArrayList<>();

        // Only retain a weak reference to the activity
        ParseResultArray(MyPhotosTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected JSONException doInBackground(JSONArray... jsonArray) {
            final MyPhotosTabBar activity = activityReference.get();
            // If the activity is gone, parsing is skipped; onPostExecute checks the same reference
            // and returns.
            if (activity == null) {
                return null;
            }
            try {
                // One missing thumb_url or photo_url makes getString throw and returns the
                // exception; nothing from this page is merged then, even entries parsed before the
                // bad one.
                for (int i = 0; i < jsonArray[0].length(); i++) {
                    JSONObject u = jsonArray[0].getJSONObject(i);
                    parsedArray.put(jsonArray[0].getJSONObject(i));
                    parsedImages.add(u.getString("thumb_url"));
                    parsedGallery.add(u.getString("photo_url"));
                }
                return null;
            } catch (JSONException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(final JSONException error) {
            final MyPhotosTabBar activity = activityReference.get();
            if (activity == null) {
                return;
            }
            if (error == null) {
                // Entries are appended after what is already there, so pages accumulate: a second
                // page of 20 after a first of 20 occupies indices 20 to 39 in all three lists.
                for (int i = 0; i < parsedArray.length(); i++) {
                    activity.currentFragmentMyPhotos.myPhotosArray.put(parsedArray.opt(i));
                }
                activity.currentFragmentMyPhotos.myPhotosImages.addAll(parsedImages);
                activity.currentFragmentMyPhotos.galleryPhotos.addAll(parsedGallery);
                activity.currentFragmentMyPhotos.gridView.setVisibility(View.VISIBLE);
                // Set columns for Tablet
                if (activity.isTablet) {
                    activity.currentFragmentMyPhotos.gridView.setNumColumns(3);
                }
                // Increase currentPageMain number
                activity.currentFragmentMyPhotos.gridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        activity.currentFragmentMyPhotos.gridView.removeOnLayoutChangeListener(this);
                        activity.currentPageMain = activity.currentPageMain + 1;
                        activity.currentFragmentMyPhotos.reached = false;
                    }
                });
                activity.currentFragmentMyPhotos.adapter.notifyDataSetChanged();
            } else {
                // A dialog is not shown on a finishing activity, whose window can no longer host
                // it. On this path reached stays true and currentPageMain is not advanced; the
                // alert button's tryGetMyPhotos call is how loading is attempted again.
                if (!activity.isFinishing()) {
                    final MibeniaAlertView alert = new MibeniaAlertView(activity);
                    alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dialog.dismiss();
                            activity.tryGetMyPhotos();
                        }
                    });
                }
            }
        }
    }
}
