/*
 * Lists the device's videos from the media store in a grid, lets the user toggle a few of them,
 * and hands the chosen file paths back to the caller under the "selectedIndexes" extra. onCreate
 * colours the bars and toolbar, then loads the grid at once or after the storage permissions are
 * granted. loadGridView builds parallel path and duration lists and gives them, with the selection
 * list, to PHVideosCell. The picker and the adapter share that one list, so a click edits it and
 * then calls notifyDataSetChanged to redraw the marks. The done button in onCreateOptionsMenu
 * reads the same list to build the result.
 */
package me.mibenia.destinationservices.VideoUploadClasses;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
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
import java.util.Locale;

import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.R;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;

public class PHVideosPicker extends ActivityManagePermission  {

    private static final String FWL_COLORS = "colors";
    /**
     * Holds file paths, not grid positions. It stays null until loadGridView runs, so it is still
     * null if the permissions are refused.
     */
    private ArrayList<String> selectedIndexes;
    private PHVideosCell adapter;
    private Typeface SLEEKL;
    private int primary_color;

    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ph_videos_picker);

        // Runs before the window and toolbar are styled, because both read primary_color.
        createPrimaryColor();

        Window window = getWindow();
        if (window != null) {

            // Status bar colour takes effect only when the window draws the system bar backgrounds
            // and the status bar is not translucent.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.backgroundColorPrim));
        }

        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        Typeface SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationIcon(R.drawable.gobackicon);

        toolbar.setBackgroundColor(primary_color);

        // Localize.translate may return null, and the bundled string resource is then used
        // instead; the same fallback is used for the subtitle and the done button.
        String title = Localize.translate(this, "VideoUploadClasses", "VideoAssetsPicker", "title");
        if(title == null){
            title = getString(R.string.upload_videos_title);
        }

        String subtitle = Localize.translate(this, "VideoUploadClasses", "VideoAssetsPicker", "subtitle");
        if(subtitle == null){
            subtitle = getString(R.string.upload_photos_subtitle);
        }


        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        mTitle.setTypeface(SLEEKL);
        mTitle.setText(title);
        mTitle.setTextSize(16);

        TextView mSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        mSubtitle.setTypeface(SLEEKB);
        mSubtitle.setAlpha(0.6f);
        mSubtitle.setTextSize(12);
        mSubtitle.setText(subtitle);

        // Both storage permissions must be held. If they are refused, a toast is shown and the
        // grid is never filled.
        if (isPermissionsGranted(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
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


    private void loadGridView() {

        // columns to query from the video media store
        String[] from = new String[]{
                MediaStore.Video.Media.DATA, // video path
                MediaStore.Video.Media._ID, // id
                MediaStore.Video.VideoColumns.DURATION // duration
        };

        String order = MediaStore.Video.Media._ID;

        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, from, null, null, order);

        // An empty result is treated like a failed query: the cursor is closed and a toast is
        // shown instead of the grid.
        if (cursor != null && cursor.getCount() > 0) {

            int count = cursor.getCount();

            final ArrayList<String> paths = new ArrayList<>();
            ArrayList<String> durations = new ArrayList<>();

            // Selection is seeded from the launching intent, so paths picked earlier show as
            // marked again; without that extra, it starts empty.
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


            // Column indexes are looked up again for each row. Each row adds to paths and
            // durations together, so both lists keep the same length and order as the adapter
            // expects.
            for (int i = 0; i < count; i++) {

                cursor.moveToPosition(i);

                // retrieve data from cursor
                int pathColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                String path = cursor.getString(pathColumnIndex);

                int durationColumnIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                long videoDuration = cursor.getLong(durationColumnIndex);

                // format the duration in milliseconds as mm:ss
                String result = String.format(Locale.UK, "%02d:%02d", MILLISECONDS.toMinutes(videoDuration), MILLISECONDS.toSeconds(videoDuration) - MINUTES.toSeconds(MILLISECONDS.toMinutes(videoDuration)));

                paths.add(path);
                durations.add(result);
            }
            // All rows have been copied into the lists by now, so the cursor is not needed after
            // this point.
            cursor.close();


            // give array to custom adapter
            gridView = findViewById(R.id.gridView);

            gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);

            // Clicking a selected path removes it. Adding is refused with a shake once the list
            // holds more than five entries, so at most six paths can be chosen: with five
            // selected, 5 > 5 is false and a sixth is added.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    String path = paths.get(position);

                    // contains and remove compare path strings, so two entries with the same path
                    // toggle together.
                    if (selectedIndexes.contains(path)) {

                        selectedIndexes.remove(path);
                        adapter.notifyDataSetChanged();
                    } else {

                        if(selectedIndexes.size()>5){
                            view.startAnimation(AnimationUtils.loadAnimation(PHVideosPicker.this, R.anim.shake));
                        } else {
                            selectedIndexes.add(path);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });

            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // A long press opens the video in another app instead of selecting it.
                    // Returning true consumes the press, so the click listener does not also
                    // toggle the item.
                    Uri path = Uri.parse(paths.get(position));
                    Intent intent = new Intent(Intent.ACTION_VIEW, path);
                    intent.setDataAndType(path, "video/*");
                    try {
                        startActivity(intent);
                    } catch (RuntimeException e) {
                        // Covers a missing video player and a file URI the platform refuses to share.
                    }
                    return true;
                }
            });

            // The click listener reads the adapter field, which is assigned here before the grid
            // is shown.
            adapter = new PHVideosCell(PHVideosPicker.this, paths, durations, selectedIndexes);
            gridView.setAdapter(adapter);

            if (paths.size() > 0) {

                gridView.smoothScrollToPosition(paths.size() - 1);
            }

        } else {

            if (cursor != null) {
                cursor.close();
            }

            // An empty list is set here so that the done button has a non-null list to check.
            selectedIndexes = new ArrayList<>();
            String message = Localize.translate(this, "VideoUploadClasses", "CustomUploadVideoLibrary", "no_video_description");

            if(message==null){
                message = "No video result from video manager";
            }

            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.upload_menu, menu);

        View customNav = View.inflate(this, R.layout.upload_menu_custom_view, null);

        TextView uploadTextView = customNav.findViewById(R.id.uploadTextView);

        uploadTextView.setTypeface(SLEEKL);
        uploadTextView.setTextSize(16);
        uploadTextView.setTextColor(Color.parseColor("#FFFFFF"));

        String rightBarButtonItem = Localize.translate(this, "VideoUploadClasses", "VideoAssetsPicker", "rightBarButtonItem");
        if (rightBarButtonItem == null) {

            rightBarButtonItem = getString(R.string.upload_done_string);
        }

        uploadTextView.setText(rightBarButtonItem);

        uploadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path list is returned only when at least one video is chosen. Otherwise the
                // activity finishes without a result, and the caller gets the default
                // RESULT_CANCELED.
                if (selectedIndexes != null && selectedIndexes.size() > 0) {

                    Intent in = new Intent();
                    in.putStringArrayListExtra("selectedIndexes", selectedIndexes);
                    setResult(RESULT_OK, in);
                    finish();
                    // Called after finish so that the closing screen slides down while the one
                    // beneath stays still.
                    overridePendingTransition(R.anim.stay, R.anim.slide_down);
                } else {

                    finish();
                    overridePendingTransition(R.anim.stay, R.anim.slide_down);
                }
            }
        });

        // The menu item shows the inflated custom view, so taps are handled by the text view's
        // listener and not by onOptionsItemSelected.
        MenuItem menuItem = menu.findItem(R.id.action_name);
        menuItem.setActionView(customNav);

        return super.onCreateOptionsMenu(menu);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow closes the picker without setting a result, using the same
        // slide-down animation.
        if (android.R.id.home == item.getItemId()) {

            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_down);
            return true;
        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reads the configuration from the resources, not newConfig: six columns in landscape and
        // four otherwise.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            gridView.setNumColumns(6);
        } else {

            gridView.setNumColumns(4);
        }
    }

    private void createPrimaryColor() {

        SharedPreferences prefs = this.getSharedPreferences(FWL_COLORS, this.MODE_PRIVATE);
        // Each missing colour channel defaults to 0, so with no saved colours the result is opaque
        // black.
        primary_color = Color.argb(255, prefs.getInt("primary_r", 0), prefs.getInt("primary_g", 0), prefs.getInt("primary_b", 0));
    }
}
