/*
 * Lets the user pick videos, review them, and hand them off for upload. It opens a picker
 * activity, then shows the returned video URI strings as a thumbnail grid and a swipeable pager
 * that stay in step through one highlighted position. Both adapters get the same selectedIndexes
 * list instance, so a removal here shows in both once each is notified. Upload blurs the screen
 * into a static bitmap and starts CustomUploadVideoController with the list and the chat context
 * read in onCreate. That activity's result is passed back to this screen's caller.
 */
package me.mibenia.destinationservices.VideoUploadClasses;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import jp.wasabeef.blurry.Blurry;

import me.mibenia.destinationservices.R;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

public class CustomUploadVideo extends ActivityManagePermission implements View.OnClickListener {

    /**
     * Static holder for the blurred snapshot taken in uploadAction; it outlives this activity, so
     * any screen can read it through getBitmap_transfer.
     */
    private static Bitmap bitmap_transfer;

    public static Bitmap getBitmap_transfer() {
        return bitmap_transfer;
    }

    public static void setBitmap_transfer(Bitmap bitmap_transfer) {
        CustomUploadVideo.bitmap_transfer = bitmap_transfer;
    }

    /**
     * Name of the SharedPreferences file that createSecondaryColor reads the secondary colour
     * components from.
     */
    private static final String FWL_COLORS = "colors";
    private int secondary_color;
    private GridView gridView;
    private CustomUploadVideoCell gridViewAdapter;
    private CustomUploadVideoAdapter viewPagerAdapter;
    private ViewPager viewPager;
    /**
     * Video URI strings returned by the picker; null until the first successful pick, which is how
     * onActivityResult tells a first-launch cancel from a later one.
     */
    private ArrayList<String> selectedIndexes;
    private ImageButton closeButton;
    private ImageButton trashButton;
    private ImageButton addButton;
    private ImageButton uploadButton;

    /**
     * Request codes that let onActivityResult tell picker results from upload-controller results.
     */
    private static final int REQUEST_GRAB_VIDEO = 1;
    private static final int REQUEST_UPLOAD_VIDEO = 2;

    /**
     * Chat context copied from the launching Intent and forwarded unchanged in uploadAction; which
     * fields are filled depends on upload_from.
     */
    private String upload_from, upload_user_id, upload_type, upload_chatroom_id, upload_to_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_upload_video);

        // Must run before the upload button is tinted below, since the tint reads secondary_color.
        createSecondaryColor();

        Intent i = getIntent();
        // Only the three known upload_from values copy extras: "fromChat" takes upload_to_id,
        // while the group and resort variants take upload_chatroom_id instead; any other value
        // leaves every field but upload_from null.
        if (i.hasExtra("upload_from")) {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.getString("upload_from") != null) {
                upload_from = extras.getString("upload_from", null);
                if (upload_from != null) {
                    switch (upload_from) {
                        case "fromChat":
                            if (i.hasExtra("upload_user_id")) {
                                upload_user_id = extras.getString("upload_user_id", null);
                            }
                            if (i.hasExtra("upload_type")) {
                                upload_type = extras.getString("upload_type", null);
                            }
                            if (i.hasExtra("upload_to_id")) {
                                upload_to_id = extras.getString("upload_to_id", null);
                            }
                            break;
                        case "fromGroupChat":
                            if (i.hasExtra("upload_user_id")) {
                                upload_user_id = extras.getString("upload_user_id", null);
                            }
                            if (i.hasExtra("upload_type")) {
                                upload_type = extras.getString("upload_type", null);
                            }
                            if (i.hasExtra("upload_chatroom_id")) {
                                upload_chatroom_id = extras.getString("upload_chatroom_id", null);
                            }
                            break;
                        case "fromResortChat":
                            if (i.hasExtra("upload_user_id")) {
                                upload_user_id = extras.getString("upload_user_id", null);
                            }
                            if (i.hasExtra("upload_type")) {
                                upload_type = extras.getString("upload_type", null);
                            }
                            if (i.hasExtra("upload_chatroom_id")) {
                                upload_chatroom_id = extras.getString("upload_chatroom_id", null);
                            }
                            break;
                    }
                }
            }
        }

        closeButton = findViewById(R.id.closeButton);
        trashButton = findViewById(R.id.trashButton);
        addButton = findViewById(R.id.addButton);
        uploadButton = findViewById(R.id.uploadButton);

        // The background is wrapped and mutated before tinting so the tint stays on this button
        // and does not reach other views sharing the same drawable.
        final Drawable drawable = uploadButton.getBackground();
        if (drawable != null) {
            // use mutate to specify that this drawable shouldn't be affected by any other drawable's properties
            Drawable drawableContainer = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawableContainer, secondary_color);
            uploadButton.setBackground(drawableContainer);
        }

        closeButton.setOnClickListener(this);
        trashButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        // If both storage permissions are already held the picker opens at once; otherwise it
        // opens only from permissionGranted, and a denial just shows a toast over the empty
        // screen.
        if (isPermissionsGranted(CustomUploadVideo.this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            Intent videoPickerView = new Intent(getApplicationContext(), PHVideosPicker.class);
            startActivityForResult(videoPickerView, REQUEST_GRAB_VIDEO);
            overridePendingTransition(R.anim.slide_up, R.anim.stay);
        } else
            askCompactPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                @Override
                public void permissionGranted() {

                    Intent videoPickerView = new Intent(getApplicationContext(), PHVideosPicker.class);
                    videoPickerView.putExtra("selectedIndexes", selectedIndexes);
                    startActivityForResult(videoPickerView, REQUEST_GRAB_VIDEO);
                    overridePendingTransition(R.anim.slide_up, R.anim.stay);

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

    @Override
    public void onClick(View v) {

        // Dispatches by identity against the four stored buttons, so a view that is not one of
        // them is ignored.
        if (v == closeButton) {
            closeAction();
        } else if (v == trashButton) {
            trashAction();
        } else if (v == addButton) {
            addAction();
        } else if (v == uploadButton) {
            uploadAction();
        }

    }

    /**
     * Cancels with an empty result Intent; the slide-down exit mirrors the slide-up used when
     * screens open.
     */
    private void closeAction() {
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    /**
     * Removes the video on the pager's current page from the shared list, notifies both adapters,
     * then moves the highlight and pager to the new last item. Example: 3 videos on page 1 leaves
     * 2, with page and highlight at 1. Removing the last video gives size 0, clears the highlight
     * with -1 and reopens the picker.
     */
    private void trashAction() {

        if (selectedIndexes != null && selectedIndexes.size() > 0) {
            int index = viewPager.getCurrentItem();
            selectedIndexes.remove(index);
            gridViewAdapter.notifyDataSetChanged();
            viewPagerAdapter.notifyDataSetChanged();
            gridViewAdapter.setBorderToItem(selectedIndexes.size() - 1);
            viewPager.setCurrentItem(selectedIndexes.size() - 1);
            if (selectedIndexes.size() == 0) {
                addAction();
            }
        }

    }

    /**
     * Sends the current list to the picker under "selectedIndexes"; a successful pick replaces the
     * list outright in onActivityResult.
     */
    private void addAction() {

        Intent videoPickerView = new Intent(getApplicationContext(), PHVideosPicker.class);
        videoPickerView.putExtra("selectedIndexes", selectedIndexes);
        startActivityForResult(videoPickerView, REQUEST_GRAB_VIDEO);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful pick with a non-null list rebuilds the grid and pager with new adapters. A
        // cancel closes this screen only if nothing was ever picked; otherwise the existing
        // selection stays on screen.
        if (requestCode == REQUEST_GRAB_VIDEO) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.getStringArrayListExtra("selectedIndexes") != null) {
                        selectedIndexes = data.getStringArrayListExtra("selectedIndexes");
                        setupGridView();
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (selectedIndexes == null) {
                    Intent data2 = new Intent();
                    setResult(RESULT_CANCELED, data2);
                    finish();
                    overridePendingTransition(R.anim.stay, R.anim.slide_down);
                }
            }
        } else if (requestCode == REQUEST_UPLOAD_VIDEO) {
            if (resultCode == RESULT_OK) {
                Intent data2 = new Intent();
                setResult(RESULT_OK, data2);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            } else if (resultCode == RESULT_CANCELED) {
                Intent data2 = new Intent();
                setResult(RESULT_CANCELED, data2);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        }

    }

    /**
     * Blurry captures mainLayout with radius 10 and sampling 8 into a detached ImageView. Only if
     * that view then holds a drawable is its bitmap stored, so otherwise the previous static
     * bitmap remains.
     */
    private void uploadAction() {

        // blur the screen and hand the result to the upload screen as its background
        RelativeLayout rootView = findViewById(R.id.mainLayout);
        ImageView myImageView = new ImageView(this);
        Blurry.with(this).radius(10).sampling(8).capture(rootView).into(myImageView);
        Drawable bitmapDrawable = myImageView.getDrawable();

        if (bitmapDrawable != null) {

            Bitmap myImage = (((BitmapDrawable) bitmapDrawable).getBitmap());
            setBitmap_transfer(myImage);

        }

        Intent postView = new Intent(getApplicationContext(), CustomUploadVideoController.class);
        postView.putExtra("selectedIndexes", selectedIndexes);
        postView.putExtra("upload_from", upload_from);
        // Mirrors the switch in onCreate so the controller receives the same context extras this
        // screen was given.
        switch (upload_from) {
            case "fromChat":
                postView.putExtra("upload_user_id", upload_user_id);
                postView.putExtra("upload_type", upload_type);
                postView.putExtra("upload_to_id", upload_to_id);
                break;
            case "fromGroupChat":
                postView.putExtra("upload_user_id", upload_user_id);
                postView.putExtra("upload_type", upload_type);
                postView.putExtra("upload_chatroom_id", upload_chatroom_id);
                break;
            case "fromResortChat":
                postView.putExtra("upload_user_id", upload_user_id);
                postView.putExtra("upload_type", upload_type);
                postView.putExtra("upload_chatroom_id", upload_chatroom_id);
                break;
        }
        startActivityForResult(postView, REQUEST_UPLOAD_VIDEO);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    /**
     * Cell clicks move both the highlight and the pager. setupViewPager is called only after
     * gridViewAdapter exists, because it sets the grid highlight.
     */
    private void setupGridView() {
        gridView = findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                gridViewAdapter.setBorderToItem(position);
                gridViewAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(position);
            }
        });
        gridViewAdapter = new CustomUploadVideoCell(this, selectedIndexes);
        gridView.setAdapter(gridViewAdapter);
        setupViewPager();
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.view_pager);
        viewPagerAdapter = new CustomUploadVideoAdapter(this, selectedIndexes);
        viewPager.setAdapter(viewPagerAdapter);
        // Opens on the last video and highlights the same cell; with 4 videos both go to index 3.
        viewPager.setCurrentItem(selectedIndexes.size() - 1);
        gridViewAdapter.setBorderToItem(selectedIndexes.size() - 1);
        gridViewAdapter.notifyDataSetChanged();
        // Swiping to a page moves the grid highlight, keeping both views on the same item.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                gridViewAdapter.setBorderToItem(position);
                gridViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape uses 8 grid columns, and any other orientation uses 6.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(8);
        } else {
            gridView.setNumColumns(6);
        }
    }

    /**
     * Builds an opaque colour from three stored components, each defaulting to 0, so missing
     * preferences give opaque black.
     */
    private void createSecondaryColor() {

        SharedPreferences prefs = getSharedPreferences(FWL_COLORS, MODE_PRIVATE);
        int itemSecondColorR = prefs.getInt("secondary_r", 0);
        int itemSecondColorG = prefs.getInt("secondary_g", 0);
        int itemSecondColorB = prefs.getInt("secondary_b", 0);
        secondary_color = Color.argb(255, itemSecondColorR, itemSecondColorG, itemSecondColorB);

    }

}
