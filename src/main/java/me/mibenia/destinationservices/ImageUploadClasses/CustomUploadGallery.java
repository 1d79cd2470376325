/*
 * Screen for choosing, reviewing and sending images for upload. It reads the upload context from
 * the launching intent and opens PHAssetsPicker with request code 1. On its result, it shows the
 * returned strings in a thumbnail grid and a pager that both read the same selectedIndexes list
 * and are kept on the same index. The user can remove the current page, pick again, or upload;
 * uploading stores a blurred capture of the screen in a static field and starts
 * CustomUploadGalleryController with request code 2, whose result is passed back before this
 * activity finishes. The grid and pager stay unset until the first picker result arrives.
 */
package me.mibenia.destinationservices.ImageUploadClasses;

import android.Manifest;
import android.content.Context;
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

public class CustomUploadGallery extends ActivityManagePermission implements View.OnClickListener {

    /**
     * Name of the SharedPreferences file that createSecondaryColor reads the stored colour
     * channels from.
     */
    private static final String FWL_COLORS = "colors";

    private int secondary_color;

    private ImageButton closeButton, trashButton, addButton, uploadButton;

    private GridView gridView;
    private CustomUploadGalleryCell gridViewAdapter;
    /**
     * Null until the picker first returns RESULT_OK; the grid adapter and the pager adapter
     * receive this same list object, so a removal here shows in both once each is notified.
     */
    private ArrayList<String> selectedIndexes;
    private ViewPager viewPager;
    private CustomUploadGalleryAdapter viewPagerAdapter;

    /**
     * Chooses which of the following fields onCreate fills and uploadAction forwards; fields its
     * case does not set stay null.
     */
    private String upload_from;
    private String upload_user_id;
    private String upload_type;
    private String upload_object_type;
    private String upload_object_id;
    private String upload_to_id;
    private String upload_chatroom_id;
    /**
     * Static so the blurred capture taken in uploadAction can be read by the next activity through
     * getBitmap_transfer without going through the intent; it holds the last bitmap set until
     * replaced.
     */
    private static Bitmap bitmap_transfer;

    public static Bitmap getBitmap_transfer() {
        return bitmap_transfer;
    }

    public static void setBitmap_transfer(Bitmap bitmap) {
        bitmap_transfer = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_upload_gallery);

        // Must run before the upload button is tinted below, which reads secondary_color.
        this.createSecondaryColor();

        Intent myIntent = getIntent();
        // Only extras whose keys are present are copied; an upload_from value matching no case
        // leaves every other upload field null.
        if (myIntent.hasExtra("upload_from")) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.getString("upload_from") != null) {
                    // getString is only reached when the value is non-null, so the switch below
                    // always receives a string.
                    this.upload_from = extras.getString("upload_from", null);
                    if (this.upload_from != null) {
                        switch (this.upload_from) {
                            case "fromChat":
                                if (myIntent.hasExtra("upload_user_id")) {
                                    this.upload_user_id = extras.getString("upload_user_id", null);
                                }
                                if (myIntent.hasExtra("upload_type")) {
                                    this.upload_type = extras.getString("upload_type", null);
                                }
                                if (myIntent.hasExtra("upload_to_id")) {
                                    this.upload_to_id = extras.getString("upload_to_id", null);
                                }
                                break;
                            case "fromResortChat":
                                if (myIntent.hasExtra("upload_user_id")) {
                                    this.upload_user_id = extras.getString("upload_user_id", null);
                                }
                                if (myIntent.hasExtra("upload_type")) {
                                    this.upload_type = extras.getString("upload_type", null);
                                }
                                if (myIntent.hasExtra("upload_chatroom_id")) {
                                    this.upload_chatroom_id = extras.getString("upload_chatroom_id", null);
                                }
                                break;
                            case "fromGroupChat":
                                if (myIntent.hasExtra("upload_user_id")) {
                                    this.upload_user_id = extras.getString("upload_user_id", null);
                                }
                                if (myIntent.hasExtra("upload_type")) {
                                    this.upload_type = extras.getString("upload_type", null);
                                }
                                if (myIntent.hasExtra("upload_chatroom_id")) {
                                    this.upload_chatroom_id = extras.getString("upload_chatroom_id", null);
                                }
                                break;
                            case "fromTravelers":
                                if (myIntent.hasExtra("upload_user_id")) {
                                    this.upload_user_id = extras.getString("upload_user_id", null);
                                }
                                if (myIntent.hasExtra("upload_object_type")) {
                                    this.upload_object_type = extras.getString("upload_object_type", null);
                                }
                                if (myIntent.hasExtra("upload_object_id")) {
                                    this.upload_object_id = extras.getString("upload_object_id", null);
                                }
                                break;
                            case "fromMyPhotos":
                                if (myIntent.hasExtra("upload_user_id")) {
                                    this.upload_user_id = extras.getString("upload_user_id", null);
                                }
                                break;
                        }
                    }
                }
            }
        }

        // The buttons are looked up after setContentView has inflated the layout, and all four
        // send their clicks to onClick.
        closeButton = (ImageButton) findViewById(R.id.closeButton);
        trashButton = (ImageButton) findViewById(R.id.trashButton);
        addButton = (ImageButton) findViewById(R.id.addButton);
        uploadButton = (ImageButton) findViewById(R.id.uploadButton);

        // Tint the upload button with the secondary color
        Drawable wrappedDrawable = null;
        Drawable background = uploadButton.getBackground();
        if (background != null) {
            wrappedDrawable = DrawableCompat.wrap(background).mutate();
            DrawableCompat.setTint(wrappedDrawable, secondary_color);
            uploadButton.setBackground(wrappedDrawable);
        }

        closeButton.setOnClickListener(this);
        trashButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        //Request Permissions
        //---------------------------------------------------------------------------------

        if (isPermissionsGranted(
                this,
                new String[] {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }
        )) {
            Intent intent = new Intent(getApplicationContext(), PHAssetsPicker.class);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_up, R.anim.stay);

        } else {
            askCompactPermissions(new String[]{

                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE

            }, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    Intent intent = new Intent(getApplicationContext(), PHAssetsPicker.class);
                    // selectedIndexes is still null here, since no picker result has arrived yet.
                    intent.putExtra("selectedIndexes", selectedIndexes);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.slide_up, R.anim.stay);
                }
                @Override
                public void permissionDenied() {

                    Toast toast = Toast.makeText(getApplicationContext(), "PERMISSION DENIED", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    toast.show();

                }
                @Override
                public void permissionForeverDenied() {
                    Toast toast = Toast.makeText(getApplicationContext(), "PERMISSION FOREVER DENIED", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });

        }
    }

    @Override
    public void onClick(View v) {

        // Buttons are told apart by reference, so a view not among the four is ignored.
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

    private void closeAction() {
        Intent intent = new Intent();
        // Cancelling tells the launching activity nothing was uploaded; the empty intent carries
        // no data.
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    private void trashAction() {

        // Removes the entry shown on the current page, whose page number is also its list index
        // because both adapters read the same list. It then moves the grid border and the pager to
        // the new last item. Example: with three items viewed at page 1, two remain and index 1 is
        // selected.
        if (selectedIndexes != null && selectedIndexes.size() > 0) {
            int currentPosition = viewPager.getCurrentItem();
            selectedIndexes.remove(currentPosition);
            gridViewAdapter.notifyDataSetChanged();
            viewPagerAdapter.notifyDataSetChanged();

            gridViewAdapter.setBorderToItem(selectedIndexes.size() - 1);
            viewPager.setCurrentItem(selectedIndexes.size() - 1);

            // After the last entry is removed the picker is reopened; because the list is now
            // empty rather than null, cancelling it keeps this activity open.
            if (selectedIndexes.size() == (0)) {
                addAction();
            }
        }
    }

    private void addAction() {
        // Request code 1 routes the picker's answer to the first branch of onActivityResult.
        Intent i = new Intent(getApplicationContext(), PHAssetsPicker.class);
        i.putExtra("selectedIndexes", (selectedIndexes));
        startActivityForResult(i, 1);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Each RESULT_OK carrying a list replaces the selection and rebuilds grid and pager from
        // scratch with new adapters.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data.getStringArrayListExtra("selectedIndexes") != null) {
                    selectedIndexes = data.getStringArrayListExtra("selectedIndexes");
                    setupGridView();
                }
            } else if (resultCode == RESULT_CANCELED){
                // A cancelled pick closes this screen only when nothing was ever selected;
                // cancelling a later add keeps the current selection.
                if (selectedIndexes == null) {
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                    overridePendingTransition(R.anim.stay, R.anim.slide_down);
                }

            }
        } else if (requestCode == 2) {
            // The controller's outcome is passed straight to this activity's caller, and this
            // activity finishes either way.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);

            } else if (resultCode == RESULT_CANCELED){
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        }

    }

    private void uploadAction() {
        RelativeLayout root = findViewById(R.id.mainLayout);
        ImageView blurredPhoto = new ImageView(this);
        // Blurs a capture of the whole main layout into a temporary ImageView that is never added
        // to the screen; only if that view then holds a drawable is its bitmap stored for the next
        // activity.
        Blurry.with(this).radius(10).sampling(8).capture(root).into(blurredPhoto);
        Drawable drawable = blurredPhoto.getDrawable();
        if (drawable != null) {
            Bitmap bitmap = ((BitmapDrawable ) drawable).getBitmap();
            CustomUploadGallery.setBitmap_transfer(bitmap);
        }

        // The controller receives the selection list as it stands after any removals.
        Intent i = new Intent(getApplicationContext(), CustomUploadGalleryController.class);
        i.putExtra("selectedIndexes", selectedIndexes);
        i.putExtra("upload_from", this.upload_from);
        // Forwards the same extras per upload_from case as onCreate read, so the controller gets
        // the context this screen was opened with.
        switch (this.upload_from) {
            case "fromChat":
                i.putExtra("upload_user_id", this.upload_user_id);
                i.putExtra("upload_type", this.upload_type);
                i.putExtra("upload_to_id", this.upload_to_id);
                break;
            case "fromResortChat":
                i.putExtra("upload_user_id", this.upload_user_id);
                i.putExtra("upload_type", this.upload_type);
                i.putExtra("upload_chatroom_id", this.upload_chatroom_id);
                break;
            case "fromGroupChat":
                i.putExtra("upload_user_id", this.upload_user_id);
                i.putExtra("upload_type", this.upload_type);
                i.putExtra("upload_chatroom_id", this.upload_chatroom_id);
                break;
            case "fromTravelers":
                i.putExtra("upload_user_id", this.upload_user_id);
                i.putExtra("upload_object_type", this.upload_object_type);
                i.putExtra("upload_object_id", this.upload_object_id);
                break;
            case "fromMyPhotos":
                i.putExtra("upload_user_id", this.upload_user_id);
                break;
        }

        // Request code 2 sends the controller's result to the second branch of onActivityResult.
        startActivityForResult(i, 2);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    private void setupGridView() {
        gridView = (GridView) findViewById(R.id.gridView);
        // Tapping a thumbnail highlights it and turns the pager to the same index.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gridViewAdapter.setBorderToItem(position);
                gridViewAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(position);
            }
        });

        gridViewAdapter = new CustomUploadGalleryCell(CustomUploadGallery.this, selectedIndexes);
        gridView.setAdapter(gridViewAdapter);
        // Must follow the adapter assignment above, since setupViewPager calls gridViewAdapter.
        setupViewPager();
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPagerAdapter = new CustomUploadGalleryAdapter(CustomUploadGallery.this, selectedIndexes);
        viewPager.setAdapter(viewPagerAdapter);
        // Both views start on the last item, e.g. index 4 for five selected images.
        viewPager.setCurrentItem(selectedIndexes.size() - 1);
        gridViewAdapter.setBorderToItem(selectedIndexes.size() - 1);
        gridViewAdapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping the pager moves the highlighted border to the page now shown.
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
        // Columns follow the orientation read from the current resources: eight per row in
        // landscape, six in any other orientation.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(8); // switch to LANDSCAPE
        } else {
            gridView.setNumColumns(6);   // switch to PORTRAIT
        }
    }

    //---------------------------------------------------------
    //      Color Functions
    //---------------------------------------------------------

    private void createSecondaryColor() {
        // Missing keys read as 0, so with nothing stored the colour is opaque black; alpha is
        // always 255. Example: r=0, g=150, b=136 gives 0xFF009688.
        SharedPreferences prefs = this.getSharedPreferences(
                FWL_COLORS,
                Context.MODE_PRIVATE);

        int secondary_r = prefs.getInt("secondary_r", 0);
        int secondary_g = prefs.getInt("secondary_g", 0);
        int secondary_b = prefs.getInt("secondary_b", 0);
        this.secondary_color = Color.argb(255,secondary_r,secondary_g,secondary_b);
    }
}
