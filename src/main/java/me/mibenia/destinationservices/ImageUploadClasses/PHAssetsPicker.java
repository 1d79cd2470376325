/*
 * Lists every image file path from the shared media store, newest first, in a grid backed by
 * PHAssetsCell, and lets the user toggle a small set of them. The activity and the adapter share
 * one list, selectedIndexes, so each tap edits that list and then redraws the grid to update
 * checkmarks and overlays. A long press opens UploadPreviewGallery for one path, and the Done text
 * returns the selected paths to the caller as the activity result. The grid and selection list are
 * built only after storage permission is granted, so selectedIndexes stays null until loadGridView
 * runs.
 */
package me.mibenia.destinationservices.ImageUploadClasses;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.R;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

/*
 * PHAssetsPicker is a view that allows for a user to browse through their camera roll and select
 * their favorite photos to upload, viewing them in thumbnail state.
 */

public class PHAssetsPicker extends ActivityManagePermission {

    /* Static Variables */
    private static final String FWL_COLORS = "colors";

    /* Variable Declarations */
    private GridView gridView;
    private PHAssetsCell adapter;
    /**
     * True when the caller passes the for_add_group extra; it switches the title to the singular
     * text and narrows selection to one image.
     */
    private boolean for_add_group = false;
    private Typeface SLEEKL;
    private int primary_color;
    /**
     * Holds file paths, not positions; the same list object is handed to PHAssetsCell, so changes
     * here show on the next redraw.
     */
    private ArrayList<String> selectedIndexes = null;

    /* On Create Method */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPrimaryColor must run before the window and toolbar code below, which reads
        // primary_color.
        setContentView(R.layout.ph_assets_picker);

        /* Get Primary Color */
        createPrimaryColor();

        /* Set status and navigation bar colors */
        Window window = this.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.backgroundColorPrim));
        }

        /* Determine if we are adding a group or uploading snaps */
        if (getIntent().hasExtra("for_add_group")) {
            // getBoolean falls back to false if the key maps to a non-boolean value.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                for_add_group = extras.getBoolean("for_add_group");
            }
        }

        /* Setup sleek text font typeface */
        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        // The bold face is used only for the subtitle, so it stays local, while SLEEKL is kept for
        // the Done text in the options menu.
        Typeface SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        /* Set up toolbar */
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.gobackicon);
        toolbar.setBackgroundColor(primary_color);

        /* Setup toolbar title */
        String title_single = Localize.translate(PHAssetsPicker.this, "ImageUploadClasses", "PHAssetsPicker", "title");
        // Localize.translate can return null, and each string then falls back to the bundled
        // resource.
        if (title_single == null) {
            title_single = getString(R.string.upload_photos_single_title);
        }
        String title_plural = Localize.translate(PHAssetsPicker.this, "ImageUploadClasses", "PHAssetsPicker", "title_pl");
        if (title_plural == null) {
            title_plural = getString(R.string.upload_photos_title);
        }
        TextView titleTextView = toolbar.findViewById(R.id.toolbar_title);
        titleTextView.setTypeface(SLEEKL);
        String localized_title_text = title_plural;
        // The picker lets one image through in add-group mode, so the singular title is shown
        // there and the plural title otherwise.
        if (for_add_group) {
            localized_title_text = title_single;
        }
        titleTextView.setText(localized_title_text);
        titleTextView.setTextSize(16.f);
        /* Setup toolbar subtitle */
        String localized_subtitle = Localize.translate(PHAssetsPicker.this, "ImageUploadClasses", "PHAssetsPicker", "subtitle");
        if (localized_subtitle == null) {
            localized_subtitle = getString(R.string.upload_photos_subtitle);
        }
        TextView subTextView = toolbar.findViewById(R.id.toolbar_subtitle);
        subTextView.setTypeface(SLEEKB);
        subTextView.setAlpha(0.6f);
        subTextView.setTextSize(12.f);
        subTextView.setText(localized_subtitle);

        /* Check permissions to access external storage via PermissionHelper */
        if (isPermissionsGranted(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            // With permission already granted the grid loads at once; otherwise it loads only from
            // the permissionGranted callback, and both denial paths leave gridView and
            // selectedIndexes null.
            loadGridView();
        } else {
            askCompactPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    loadGridView();
                }

                @Override
                public void permissionDenied() {
                    Toast toast = Toast.makeText(getApplicationContext(), "PERMISSION DENIED", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }

                @Override
                public void permissionForeverDenied() {
                    Toast toast = Toast.makeText(getApplicationContext(), "PERMISSION FOREVER DENIED", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
            });
        }
    }

    /* Method to set up the Grid View */
    private void loadGridView() {
        String columns[] = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        // The DATA column holds a file path per image, and sorting by _ID descending puts the most
        // recently added images first.
        Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media._ID + " DESC");
        if (imagecursor != null && imagecursor.getCount() > 0) {
            final ArrayList<String> arrPath = new ArrayList<>();
            // A selection from an earlier visit can be passed back in under the same key this
            // activity returns, so those images show as already checked.
            if (getIntent().hasExtra("selectedIndexes")) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    if (extras.getStringArrayList("selectedIndexes") != null) {
                        selectedIndexes = extras.getStringArrayList("selectedIndexes");
                    } else {
                        selectedIndexes = new ArrayList<>();
                    }
                }
            } else {
                selectedIndexes = new ArrayList<>();
            }
            int count = imagecursor.getCount();
            // Every row is copied into arrPath as a plain string so the cursor can be closed
            // straight after the loop.
            for (int i = 0; i < count; i++) {
                imagecursor.moveToPosition(i);
                int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                arrPath.add(imagecursor.getString(dataColumnIndex));
            }
            imagecursor.close();
            gridView = findViewById(R.id.gridView);
            gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // arrPath is the same list the adapter shows, so the clicked position maps
                    // straight to its path.
                    String path = arrPath.get(position);
                    if (selectedIndexes.contains(path)) {
                        selectedIndexes.remove(path);
                        /* Notify */
                        adapter.notifyDataSetChanged();
                    } else {
                        // An add is refused only when the current size is above selected_max, so
                        // up to six paths can be held, or one in add-group mode: with max 0, size
                        // 0 allows the first add and size 1 shakes.
                        int selected_max = 5;
                        if (for_add_group) {
                            selected_max = 0;
                        }
                        if (selectedIndexes.size() > selected_max) {
                            // A refused add gives no message; the shake animation on the tapped
                            // cell is the only feedback.
                            view.startAnimation(AnimationUtils.loadAnimation(PHAssetsPicker.this, R.anim.shake));
                        } else {
                            selectedIndexes.add(path);
                            /* Notify */
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });

            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true consumes the long press, so the item click listener does not
                    // also toggle selection.
                    Intent intent = new Intent(PHAssetsPicker.this, UploadPreviewGallery.class);
                    intent.putExtra("path", arrPath.get(position));
                    startActivity(intent);
                    overridePendingTransition(R.anim.stay, R.anim.mibenia_fade_in);
                    return true;
                }
            });

            /* Setup Cell */
            adapter = new PHAssetsCell(this, arrPath, selectedIndexes);
            // The adapter is assigned after the listeners are set, but the listeners only use it
            // once a cell is tapped, by which time it exists.
            gridView.setAdapter(adapter);

        } else {
            if (imagecursor != null) {
                imagecursor.close();
            }
            // An empty list is set so the Done button returns RESULT_CANCELED rather than stopping
            // at a null selection.
            selectedIndexes = new ArrayList<>();
            String no_image_title = "NO IMAGES FOUND";
            String no_image_title_localized = Localize.translate(PHAssetsPicker.this, "MenuViews", "AddGroupPopover", "no_image_description");
            // The default English text is kept unless a translation is found.
            if (no_image_title_localized != null) {
                no_image_title = no_image_title_localized;
            }
            Toast toast = Toast.makeText(getApplicationContext(), no_image_title, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
    }

    /* On Create Options Menu Method */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /* Inflate the Menu XML */
        getMenuInflater().inflate(R.menu.upload_menu, menu);

        /* Inflate the views from xml */
        View actionBarMenuView = View.inflate(this, R.layout.upload_menu_custom_view, null);

        /* Change the typeface of the text view in the XML */
        TextView uploadTV = actionBarMenuView.findViewById(R.id.uploadTextView);
        uploadTV.setTypeface(SLEEKL);
        uploadTV.setTextSize(16.f);
        uploadTV.setTextColor(Color.parseColor("#FFFFFF"));
        uploadTV.setText(R.string.upload_done_string);
        // This custom action view receives the tap directly, so Done is handled here and not in
        // onOptionsItemSelected.
        uploadTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                /* Selection is unset until the grid has been loaded */
                if (selectedIndexes != null && selectedIndexes.size() > 0) {
                    // The paths go back under "selectedIndexes", the same key loadGridView reads,
                    // so the caller can reopen the picker with this selection.
                    Intent return_intent = new Intent();
                    return_intent.putStringArrayListExtra("selectedIndexes", selectedIndexes);
                    setResult(Activity.RESULT_OK, return_intent);
                    finish();
                    overridePendingTransition(R.anim.stay, R.anim.slide_down);
                } else {
                    // With nothing selected, Done behaves like cancelling, and the caller gets no
                    // paths.
                    Intent return_intent = new Intent();
                    setResult(Activity.RESULT_CANCELED, return_intent);
                    finish();
                    overridePendingTransition(R.anim.stay, R.anim.slide_down);
                }
            }

        });

        /* Add the view to the action menu */
        MenuItem uploadText = menu.findItem(R.id.action_name);
        // Replacing the item's view with the inflated layout is what puts the styled Done text in
        // the toolbar.
        uploadText.setActionView(actionBarMenuView);
        return super.onCreateOptionsMenu(menu);
    }

    /* On Options Item Selected Method */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (android.R.id.home == id) {
            // The up arrow drops any selection and reports cancellation, like the back button.
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_down);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /* On Back Pressed Method */
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes without calling setResult, so the caller receives the
        // default RESULT_CANCELED with no data.
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    /* Notifies when the device screen is rotated */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Permission may never have been granted, leaving no grid to resize.
        if (gridView == null) {
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape shows six columns and any other orientation four.
            gridView.setNumColumns(6);
        } else {
            gridView.setNumColumns(4);
        }
    }

    /* Get primary color for Action Bar */
    private void createPrimaryColor() {
        SharedPreferences prefs = getSharedPreferences(FWL_COLORS, MODE_PRIVATE);
        // Missing keys default to 0, so with no stored colour the bars and toolbar become opaque
        // black.
        int red = prefs.getInt("primary_r", 0);
        int green = prefs.getInt("primary_g", 0);
        int blue = prefs.getInt("primary_b", 0);
        primary_color = Color.argb(255, red, green, blue);
    }

}
