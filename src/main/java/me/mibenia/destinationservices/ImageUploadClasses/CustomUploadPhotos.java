/*
 * Lets the user take photos with the camera, browse them in a thumbnail grid and a swipeable
 * full-size pager, delete the one shown, and hand the list to the upload screen. Extras read at
 * start say where the upload began and which ids go with it, and uploadAction forwards the same
 * set. The camera opens as soon as the storage permissions are held; each successful shot's path,
 * kept in mCurrentPhotoPath between launch and result, is appended to selectedIndexes, and the
 * grid and pager are rebuilt over that one shared list. A blurred snapshot of the screen is left
 * in a static field for the upload screen, whose result also ends this activity.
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
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.blurry.Blurry;

import me.mibenia.destinationservices.R;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

public class CustomUploadPhotos extends ActivityManagePermission implements View.OnClickListener {

    /**
     * Static so the next activity can read the blurred snapshot through getBitmap_transfer without
     * passing a bitmap in an intent; it stays set until overwritten.
     */
    private static Bitmap bitmap_transfer;
    private ViewPager viewPager;
    private GridView gridView;
    /**
     * Image file paths in capture order; the same list object backs both adapters and is sent to
     * the upload screen, and it stays null until the first photo comes back.
     */
    private ArrayList<String> selectedIndexes;
    private CustomUploadPhotosAdapter viewPagerAdapter;
    private CustomUploadPhotosCell gridViewAdapter = null;
    private ImageButton closeButton;
    private ImageButton trashButton;
    private ImageButton addButton;
    private ImageButton uploadButton;
    /**
     * Path of the file the camera was told to write, set just before launch and read when the
     * result arrives.
     */
    private String mCurrentPhotoPath;

    /**
     * Request code for camera launches; the upload screen uses the literal 2 in both
     * startActivityForResult and onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;

    // color
    private int secondary_color;
    private static final String FWL_COLORS = "colors";

    public static Bitmap getBitmap_transfer() {
        return bitmap_transfer;
    }
    public static void setBitmap_transfer(Bitmap bmp) {
        CustomUploadPhotos.bitmap_transfer = bmp;
    }

    /**
     * Which screen started the upload, such as "fromChat" or "fromMyPhotos"; it decides which of
     * the id fields below are read from the launch intent and later forwarded.
     */
    private String upload_from;
    private String upload_user_id;
    private String upload_object_type;
    private String upload_object_id;
    private String upload_chatroom_id;
    private String upload_type;
    private String upload_to_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_upload_photos);

        // color
        createSecondaryColor();

        Intent extras_intent = getIntent();
        // Only the extras that belong to the given upload_from value are read; fields for other
        // sources stay null, and an unlisted value reads none.
        if (extras_intent.hasExtra("upload_from")) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.getString("upload_from") != null) {
                    upload_from = extras.getString("upload_from", null);

                    if (upload_from != null) {
                        switch (upload_from) {
                            case "fromChat":

                                if (extras_intent.hasExtra("upload_user_id")) {
                                    upload_user_id = extras.getString("upload_user_id", null);
                                }
                                if (extras_intent.hasExtra("upload_type")) {
                                    upload_type = extras.getString("upload_type", null);
                                }
                                if (extras_intent.hasExtra("upload_to_id")) {
                                    upload_to_id = extras.getString("upload_to_id", null);
                                }
                                break;
                            // fromResortChat and fromGroupChat read the same three extras.
                            case "fromResortChat":

                                if (extras_intent.hasExtra("upload_user_id")) {
                                    upload_user_id = extras.getString("upload_user_id", null);
                                }
                                if (extras_intent.hasExtra("upload_type")) {
                                    upload_type = extras.getString("upload_type", null);
                                }
                                if (extras_intent.hasExtra("upload_chatroom_id")) {
                                    upload_chatroom_id = extras.getString("upload_chatroom_id", null);
                                }
                                break;
                            case "fromGroupChat":

                                if (extras_intent.hasExtra("upload_user_id")) {
                                    upload_user_id = extras.getString("upload_user_id", null);
                                }
                                if (extras_intent.hasExtra("upload_type")) {
                                    upload_type = extras.getString("upload_type", null);
                                }
                                if (extras_intent.hasExtra("upload_chatroom_id")) {
                                    upload_chatroom_id = extras.getString("upload_chatroom_id", null);
                                }
                                break;

                            case "fromTravelers":

                                if (extras_intent.hasExtra("upload_user_id")) {
                                    upload_user_id = extras.getString("upload_user_id", null);
                                }
                                if (extras_intent.hasExtra("upload_object_type")) {
                                    upload_object_type = extras.getString("upload_object_type", null);
                                }
                                if (extras_intent.hasExtra("upload_object_id")) {
                                    upload_object_id = extras.getString("upload_object_id", null);
                                }
                                break;

                            case "fromMyPhotos":

                                if (extras_intent.hasExtra("upload_user_id")) {
                                    upload_user_id = extras.getString("upload_user_id", null);
                                }

                                break;
                        }
                    }
                }
            }
        }

        /* *** BUTTONS *** */
        closeButton = this.findViewById(R.id.closeButton);
        trashButton = this.findViewById(R.id.trashButton);
        addButton = this.findViewById(R.id.addButton);
        uploadButton = this.findViewById(R.id.uploadButton);

        // The secondary colour was read at the top of onCreate, so it is already set when the
        // upload button background is tinted here.
        Drawable drawableUpload = uploadButton.getBackground();
        if (drawableUpload != null) {
            drawableUpload = DrawableCompat.wrap(drawableUpload).mutate();
            DrawableCompat.setTint(drawableUpload, this.secondary_color);
            uploadButton.setBackground(drawableUpload);
        }

        closeButton.setOnClickListener(this);
        trashButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        /* *** BUTTONS *** */

        if (isPermissionsGranted(this, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            // With both storage permissions held the camera opens at once; otherwise it opens only
            // after the user grants them, and a denial shows a toast and leaves the screen empty.
            addAction();
        } else {
            askCompactPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                @Override
                public void permissionGranted() {

                    addAction();
                }

                @Override
                public void permissionDenied() {
                    Toast toast = Toast.makeText(getApplicationContext(), "PERMISSION DENIED", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }

                @Override
                public void permissionForeverDenied() {
                    Toast toast = Toast.makeText(getApplicationContext(), "PERMISSION FOREVER DENIED", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }
            });
        }
    }

    private File createImageFile() throws IOException {

        // Locale.UK keeps the digits in the name the same whatever the device locale;
        // createTempFile adds a generated part between prefix and suffix, so two files made within
        // the same second still get different names.
        DateFormat date_format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.UK);
        String timeStamp = date_format.format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The file goes in the public DCIM/Camera folder; createTempFile throws IOException if it
        // cannot be made there, such as when that folder does not exist.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );

        // Saved here because the camera writes straight into this file and the result intent is
        // not used to find it.
        mCurrentPhotoPath = image.getAbsolutePath();

        return image;
    }

    private void dispatchTakePictureIntent() throws IOException {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no activity can handle the capture intent, nothing is launched and no result comes
        // back.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile;

            try {
                photoFile = createImageFile();
                if (photoFile == null) {
                    return;
                }
            } catch (IOException ex) {
                return;
            }
 
            // The camera app gets a content URI from the FileProvider rather than a raw path; the
            // authority string has to match the provider declared for the app.
            Uri photoURI = FileProvider.getUriForFile(this,
                        "me.mibenia.destinationservices.provider",
                        photoFile);
            // EXTRA_OUTPUT makes the camera write the full-size image into the prepared file.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            overridePendingTransition(R.anim.slide_up, R.anim.stay);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case REQUEST_TAKE_PHOTO:
                if(resultCode == RESULT_OK) {

                    // Each successful shot is added to the list after the earlier ones.
                    if (selectedIndexes == null) {
                        selectedIndexes = new ArrayList<>();
                    }
                    // The new photo is then handed to the media scanner so it shows in the
                    // gallery, and the grid and pager are rebuilt showing it.
                    selectedIndexes.add(mCurrentPhotoPath);

                    scanFile(mCurrentPhotoPath, false);
                    setupGridView();
                }

                else if (resultCode == RESULT_CANCELED) {
                    // Cancelling while the list has no photo closes the screen. Once a photo
                    // exists, cancelling just returns to the preview.
                    if (selectedIndexes == null || selectedIndexes.isEmpty()) {
                        setResult(RESULT_CANCELED, new Intent());
                        finish();
                        overridePendingTransition(R.anim.stay, R.anim.slide_down);
                    }
                }

                break;

            // Result from the upload screen started by uploadAction: on success or cancel this
            // screen finishes and passes the same result code back.
            case 2:
                if(resultCode == RESULT_OK) {
                    setResult(RESULT_OK, new Intent());
                    finish();
                    overridePendingTransition(R.anim.stay, R.anim.slide_down);
                }

                else if (resultCode == RESULT_CANCELED) {
                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                    overridePendingTransition(R.anim.stay, R.anim.slide_down);
                }
                break;
        }
    }

    /**
     * Runs after every successful shot and replaces both adapters with new ones over the same list
     * instead of notifying the old ones.
     */
    private void setupGridView() {

        gridView = findViewById(R.id.gridView);
        // Tapping a thumbnail outlines it and shows the matching page in the pager.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                gridViewAdapter.setBorderToItem(position);
                gridViewAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(position);
            }
        });

        gridViewAdapter = new CustomUploadPhotosCell(this, selectedIndexes);
        gridView.setAdapter(gridViewAdapter);

        setupViewPager();
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.view_pager);
        viewPagerAdapter = new CustomUploadPhotosAdapter(this, selectedIndexes);
        viewPager.setAdapter(viewPagerAdapter);
        // Both views jump to the last index, the photo just taken; with three photos, page and
        // outline go to index 2. The list is never empty here, as this only runs after a path was
        // added.
        viewPager.setCurrentItem(selectedIndexes.size() - 1);
        gridViewAdapter.setBorderToItem(selectedIndexes.size() - 1);
        gridViewAdapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Swiping keeps the grid outline on the page now shown.
                gridViewAdapter.setBorderToItem(position);
                gridViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {

        // The four buttons share this listener from onCreate and are told apart by identity.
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

        setResult(RESULT_CANCELED, new Intent());
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    private void trashAction() {

        // Does nothing while the list is null or empty.
        if (selectedIndexes != null && selectedIndexes.size() > 0) {

            // The photo removed is the one the pager shows; its MediaStore entry is deleted once
            // the scan completes, which may be after the list has already changed.
            int nowIndex = viewPager.getCurrentItem();
            scanFile(selectedIndexes.get(nowIndex), true);

            // remove(int) removes by index; the pager adapter reports every page as gone, so
            // notifying it rebuilds the pages without the removed one.
            selectedIndexes.remove(nowIndex);
            gridViewAdapter.notifyDataSetChanged();
            viewPagerAdapter.notifyDataSetChanged();
            // The last remaining photo is then selected; removing index 1 of three leaves two and
            // selects index 1.
            gridViewAdapter.setBorderToItem(selectedIndexes.size() - 1);
            viewPager.setCurrentItem(selectedIndexes.size() - 1);

            // Emptying the list reopens the camera, and cancelling that shot then closes the
            // screen because the list is empty.
            if (selectedIndexes.size() == 0) {
                addAction();
            }
        }
    }

    /**
     * Shared by the first launch, the add button and the empty-list case in trashAction to take
     * one more photo.
     */
    private void addAction () {
        try {
            dispatchTakePictureIntent();
        } catch (IOException e) {
            Toast toast = Toast.makeText(getApplicationContext(), "CANNOT START CAMERA", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
    }

    private void uploadAction() {

        // The root layout is captured and blurred (radius 10, downsampled by 8) into a detached
        // ImageView, and its bitmap is stored for the upload screen only if a drawable was
        // produced.
        RelativeLayout mainLayout = findViewById(R.id.mainLayout);

        ImageView view = new ImageView(this);

        Blurry.with(this).radius(10)
                .sampling(8)
                .capture(mainLayout)
                .into(view);

        Drawable drawable = view.getDrawable();
        if (drawable != null) {
            setBitmap_transfer(((BitmapDrawable)drawable).getBitmap());
        }

        // The path list goes as a Serializable ArrayList extra, with upload_from and the ids that
        // source needs, matching what onCreate read.
        Intent next_intent = new Intent(getApplicationContext(), CustomUploadGalleryController.class);
        next_intent.putExtra("selectedIndexes", selectedIndexes);
        next_intent.putExtra("upload_from", upload_from);

        // upload_from must be set by this point, since a switch on a null String throws
        // NullPointerException.
        switch (upload_from) {
            case "fromChat":

                next_intent.putExtra("upload_user_id", upload_user_id);
                next_intent.putExtra("upload_type", upload_type);
                next_intent.putExtra("upload_to_id", upload_to_id);
                break;
            case "fromResortChat":

                next_intent.putExtra("upload_user_id", upload_user_id);
                next_intent.putExtra("upload_type", upload_type);
                next_intent.putExtra("upload_chatroom_id", upload_chatroom_id);
                break;
            case "fromGroupChat":

                next_intent.putExtra("upload_user_id", upload_user_id);
                next_intent.putExtra("upload_type", upload_type);
                next_intent.putExtra("upload_chatroom_id", upload_chatroom_id);
                break;

            case "fromTravelers":

                next_intent.putExtra("upload_user_id", upload_user_id);
                next_intent.putExtra("upload_object_type", upload_object_type);
                next_intent.putExtra("upload_object_id", upload_object_id);
                break;

            case "fromMyPhotos":

                next_intent.putExtra("upload_user_id", upload_user_id);
                break;
        }

        // Request code 2 brings the result back to the matching case in onActivityResult.
        startActivityForResult(next_intent, 2);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    private void scanFile(String path, final boolean delete) {
        try {
            // The scan runs asynchronously; the callback receives the item's content URI, or null
            // if the scan failed, and when delete is set that item is removed through the content
            // resolver.
            MediaScannerConnection.scanFile(this, new String[] { path }, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                    if (delete) {
                        if (uri != null) {
                            getContentResolver().delete(uri, null, null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the scan are only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 8 columns in landscape and 6 in portrait; this runs only when the activity handles
        // configuration changes itself instead of being recreated.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(8);
        } else {
            gridView.setNumColumns(6);
        }
    }

    private void createSecondaryColor() {
        SharedPreferences settings = this.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        // Same colour rule as the grid cells: alpha 255, each missing channel 0, so opaque black
        // when nothing is saved.
        this.secondary_color = Color.argb(255, settings.getInt("secondary_r", 0), settings.getInt("secondary_g", 0), settings.getInt("secondary_b", 0));
    }
}
