/*
 * Records short videos with the device camera, keeps their file paths in a list, and shows them as
 * a swipeable pager of previews plus a grid of thumbnails. The highlighted grid cell follows the
 * pager. onCreate reads the caller's extras once, choosing which ones by "upload_from", and
 * uploadAction forwards them unchanged to CustomUploadVideoController. One list instance is shared
 * by both adapters, so each add or remove must be followed by notifyDataSetChanged on both.
 * Recording starts once storage permission is held, and whatever result the upload screen returns,
 * this screen closes with that same result.
 */
package me.mibenia.destinationservices.VideoUploadClasses;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.blurry.Blurry;

import me.mibenia.destinationservices.R;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

public class CustomUploadRecord extends ActivityManagePermission implements View.OnClickListener {
    /**
     * Name of the SharedPreferences file that createSecondaryColor reads the secondary RGB
     * components from.
     */
    private static final String FWL_COLORS = "colors";

    /**
     * Held statically so it outlives this activity and can be read through getBitmap_transfer;
     * this class sets it only when uploadAction manages to produce a blurred bitmap.
     */
    private static Bitmap bitmap_transfer;

    /**
     * Request codes that let onActivityResult tell a camera result from an upload screen result.
     */
    private static final int REQUEST_RECORD_VIDEO = 1;
    private static final int REQUEST_UPLOAD_VIDEO = 2;
    private ImageButton closeButton;
    private ImageButton trashButton;
    private ImageButton addButton;
    private ImageButton uploadButton;
    private ViewPager viewPager;
    private GridView gridView;
    private CustomUploadRecordAdapter viewPagerAdapter;
    private CustomUploadRecordCell gridViewAdapter = null;
    /**
     * Absolute paths of the recordings, in the order they were made; null until the first
     * successful recording. The same list object goes to both adapters and into the upload intent.
     */
    private ArrayList<String> selectedIndexes;
    /**
     * Path of the file most recently created for the camera to write into; onActivityResult adds
     * it to the list when recording succeeds.
     */
    String mCurrentVideoPath;

    private String upload_from;
    private String upload_to_id;
    private String upload_user_id;
    private String upload_type;
    private String upload_chatroom_id;

    public static Bitmap getBitmap_transfer() {
        return bitmap_transfer;
    }

    public static void setBitmap_transfer(Bitmap bitmap_transfer) {
        CustomUploadRecord.bitmap_transfer = bitmap_transfer;
    }

    /**
     * Opaque ARGB color built from the stored RGB values and used to tint the upload button.
     */
    private int secondary_color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_upload_record);
        // Must run before the upload button is tinted below, otherwise secondary_color would still
        // be 0.
        createSecondaryColor();

        Intent callerIntent = getIntent();
        // Only the extras that match the upload_from value are copied, and an unknown value leaves
        // every id null. For example, "fromChat" reads upload_to_id, while the two chat room
        // sources read upload_chatroom_id instead.
        if (callerIntent.hasExtra("upload_from")) {
            Bundle packageFromCaller = this.getIntent().getExtras();
            if (packageFromCaller != null && packageFromCaller.getString("upload_from") != null) {
                upload_from = packageFromCaller.getString("upload_from", null);
                if (upload_from != null) {
                    switch (upload_from) {
                        case "fromChat":
                            if (callerIntent.hasExtra("upload_user_id")) {
                                upload_user_id = packageFromCaller.getString("upload_user_id", null);
                            }
                            if (callerIntent.hasExtra("upload_type")) {
                                upload_type = packageFromCaller.getString("upload_type", null);
                            }
                            if (callerIntent.hasExtra("upload_to_id")) {
                                upload_to_id = packageFromCaller.getString("upload_to_id", null);
                            }
                            break;
                        case "fromResortChat":
                            if (callerIntent.hasExtra("upload_user_id")) {
                                upload_user_id = packageFromCaller.getString("upload_user_id", null);
                            }
                            if (callerIntent.hasExtra("upload_type")) {
                                upload_type = packageFromCaller.getString("upload_type", null);
                            }
                            if (callerIntent.hasExtra("upload_chatroom_id")) {
                                upload_chatroom_id = packageFromCaller.getString("upload_chatroom_id", null);
                            }
                            break;
                        case "fromGroupChat":
                            if (callerIntent.hasExtra("upload_user_id")) {
                                upload_user_id = packageFromCaller.getString("upload_user_id", null);
                            }
                            if (callerIntent.hasExtra("upload_type")) {
                                upload_type = packageFromCaller.getString("upload_type", null);
                            }
                            if (callerIntent.hasExtra("upload_chatroom_id")) {
                                upload_chatroom_id = packageFromCaller.getString("upload_chatroom_id", null);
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
        // The background is wrapped and mutated so the tint changes only this button's drawable,
        // not drawable state shared with other views.
        Drawable uploadButtonBackground = uploadButton.getBackground();
        if(uploadButtonBackground != null) {
            uploadButtonBackground = DrawableCompat.wrap(uploadButtonBackground).mutate();
            DrawableCompat.setTint(uploadButtonBackground, secondary_color);
            uploadButton.setBackground(uploadButtonBackground);
        }

        closeButton.setOnClickListener(this);
        trashButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        // Storage permission is needed because the recording file is created in the public
        // DCIM/Camera folder. If it is denied, only a toast appears and the screen stays without
        // any recording.
        if(isPermissionsGranted(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE})) {
            addAction();
        } else {
            askCompactPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    addAction();
                }

                @Override
                public void permissionDenied() {
                    Toast toast = Toast.makeText(getApplicationContext(), "PERMISSION DENIED" , Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 0);
                    toast.show();
                }

                @Override
                public void permissionForeverDenied() {
                    Toast toast = Toast.makeText(getApplicationContext(), "PERMISSION FOREVER DENIED" , Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    }

    @SuppressLint("SimpleDateFormat")
    private File createVideoFile() throws IOException {
        // The locale is fixed so the timestamp digits do not depend on the device locale; the name
        // becomes MP4_yyyyMMdd_HHmmss_ followed by a suffix from createTempFile.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.UK).format(new Date());
        String videoFileName = "MP4_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        // createTempFile adds a unique suffix, so two recordings in the same second still get
        // separate files. It throws IOException if the folder is missing or cannot be written.
        File video = File.createTempFile(videoFileName, ".mp4", storageDir);

        mCurrentVideoPath = video.getAbsolutePath();
        // Registers the still-empty file with the media scanner; with isDelete false the scan
        // result is ignored.
        scanFile(mCurrentVideoPath,false);
        return video;
    }

    @SuppressLint("QueryPermissionsNeeded")
    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // If no camera app can handle the intent, nothing happens and no file is created.
        if(takeVideoIntent.resolveActivity(this.getPackageManager()) != null) {
            File videoFile = null;
            try {
                videoFile = createVideoFile();
            } catch(IOException ex) {
                // A failure to create the file is passed on to addAction, which shows a message.
                throw new IllegalStateException(ex);
            }

            if(videoFile != null) {
                // A content URI from the app's FileProvider is passed instead of a file path so
                // the camera app can write into the file; the authority string must match a
                // provider declared for the app.
                Uri videoUri = FileProvider.getUriForFile(this, "me.mibenia.destinationservices.provider", videoFile);
                // Asks the camera app to stop after 15 seconds, which the camera app may or may
                // not honor.
                takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                startActivityForResult(takeVideoIntent, REQUEST_RECORD_VIDEO);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_RECORD_VIDEO) {
            if(resultCode == RESULT_OK) {
                // Each recording is added to the list after the earlier ones.
                if(selectedIndexes == null) {
                    selectedIndexes = new ArrayList<>();
                }
                selectedIndexes.add(mCurrentVideoPath);
                // Rebuilds both adapters on every new recording, which also moves the pager and
                // the grid highlight to the newest item.
                setupGridView();
            } else if (resultCode == RESULT_CANCELED){
                // Cancelling the camera closes this screen while the list has no recording. After
                // that it returns to the existing preview.
                if(selectedIndexes == null || selectedIndexes.isEmpty()) {
                    Intent i = new Intent();
                    setResult(RESULT_CANCELED, i);
                    finish();
                    overridePendingTransition(R.anim.stay, R.anim.slide_down);
                }
            }
        } else if (requestCode == REQUEST_UPLOAD_VIDEO) {
            if(resultCode == RESULT_OK) {
                // The result intents carry no data, so the caller learns only whether the upload
                // finished or was cancelled.
                data = new Intent();
                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            } else if (resultCode == RESULT_CANCELED){
                data = new Intent();
                setResult(RESULT_CANCELED, data);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        }
    }

    private void setupGridView() {
        // The grid and the pager are first built here, after a recording exists, because before
        // that there is nothing to show.
        gridView = findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a thumbnail borders it and scrolls the pager to the same index; the
                // pager's page listener then sets the same border again.
                gridViewAdapter.setBorderToItem(position);
                gridViewAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(position);
            }
        });
        gridViewAdapter = new CustomUploadRecordCell(this, selectedIndexes);
        gridView.setAdapter(gridViewAdapter);
        setupViewPager();
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.view_pager);
        viewPagerAdapter = new CustomUploadRecordAdapter(this, selectedIndexes);
        viewPager.setAdapter(viewPagerAdapter);
        // Opens at the last item. For example, with three recordings the pager shows index 2 and
        // grid cell 2 gets the border.
        viewPager.setCurrentItem(selectedIndexes.size() - 1);
        gridViewAdapter.setBorderToItem(selectedIndexes.size() - 1);
        gridViewAdapter.notifyDataSetChanged();
        // Keeps the grid border matching the page when the user swipes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                gridViewAdapter.setBorderToItem(position);
                gridViewAdapter.notifyDataSetChanged();
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity, so only the four buttons wired in onCreate trigger an
        // action.
        if(view == closeButton) {
            closeAction();
        } else if (view == trashButton) {
            trashAction();
        } else if (view == addButton) {
            addAction();
        } else if (view == uploadButton) {
            uploadAction();
        }
    }

    private void closeAction() {
        Intent i = new Intent();
        // Closing counts as a cancel and returns an empty intent.
        setResult(RESULT_CANCELED, i);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    private void trashAction() {
        if (selectedIndexes != null && selectedIndexes.size() > 0) {
            // The recording currently shown in the pager is the one deleted.
            int index = viewPager.getCurrentItem();
            // With isDelete true, the scan callback uses the media URI the scanner returns to
            // delete the entry through the content resolver. If no URI comes back, nothing is
            // deleted.
            scanFile(selectedIndexes.get(index), true);
            selectedIndexes.remove(index);
            // Both adapters share the list, so both are notified. The pager adapter returns
            // POSITION_NONE, so every page is rebuilt.
            gridViewAdapter.notifyDataSetChanged();
            viewPagerAdapter.notifyDataSetChanged();
            // The selection moves to the new last item. For example, deleting index 1 of three
            // leaves two items and selects index 1.
            gridViewAdapter.setBorderToItem(selectedIndexes.size() - 1);
            viewPager.setCurrentItem(selectedIndexes.size() - 1);
            // Removing the last recording reopens the camera instead of leaving an empty preview.
            if (selectedIndexes.size() == 0) {
                addAction();
            }
        }
    }

    private void addAction() {
        // Catching Exception also covers errors from FileProvider.getUriForFile, such as a path
        // outside the provider's configured roots.
        try {
            dispatchTakeVideoIntent();
        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), "CANNOT START CAMERA" , Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private void uploadAction() {

        RelativeLayout rl = findViewById(R.id.mainLayout);

        ImageView view = new ImageView(this);
        // Blurs a capture of the whole layout into a detached ImageView, downsampled by 8 with
        // radius 10; the resulting bitmap is then stored with setBitmap_transfer.
        Blurry.with(this).radius(10).sampling(8).capture(rl).into(view);

        Drawable drawable = view.getDrawable();
        Bitmap bmp = null;
        // If the capture gives no drawable, the earlier transfer bitmap stays in place.
        if (drawable != null) {
            bmp = ((BitmapDrawable) drawable).getBitmap();
            setBitmap_transfer(bmp);
        }

        Intent upload = new Intent(getApplicationContext(), CustomUploadVideoController.class);
        // The path list is sent as a serializable ArrayList extra.
        upload.putExtra("selectedIndexes", selectedIndexes);
        upload.putExtra("upload_from", upload_from);

        // Forwards the same extras that onCreate read for each source, so the two switches must
        // list the same cases.
        switch (upload_from) {
            case "fromChat":
                upload.putExtra("upload_user_id", upload_user_id);
                upload.putExtra("upload_type", upload_type);
                upload.putExtra("upload_to_id", upload_to_id);
                break;
            case "fromResortChat":
                upload.putExtra("upload_user_id", upload_user_id);
                upload.putExtra("upload_type", upload_type);
                upload.putExtra("upload_chatroom_id", upload_chatroom_id);
                break;
            case "fromGroupChat":
                upload.putExtra("upload_user_id", upload_user_id);
                upload.putExtra("upload_type", upload_type);
                upload.putExtra("upload_chatroom_id", upload_chatroom_id);
                break;
        }

        // The upload screen's result comes back under REQUEST_UPLOAD_VIDEO, and either outcome
        // closes this activity.
        startActivityForResult(upload, REQUEST_UPLOAD_VIDEO);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    /**
     * Asks the media scanner to index a path. When isDelete is true, the content URI it returns is
     * used to delete the media entry. The callback runs asynchronously after the scan.
     */
    private void scanFile(String path, final boolean isDelete) {
        try {
            MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if (isDelete && uri != null) {
                        getContentResolver().delete(uri, null, null);
                    }
                }
            };
            MediaScannerConnection.scanFile(this, new String[] {path}, null, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Shows 8 thumbnail columns in landscape and 6 in portrait.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(8);
        } else {
            gridView.setNumColumns(6);
        }
    }

    private void createSecondaryColor() {
        SharedPreferences sharedPreferences = this.getSharedPreferences(FWL_COLORS, Context.MODE_PRIVATE);
        // Any missing component defaults to 0, so with nothing stored the color is opaque black.
        this.secondary_color = Color.argb(255, sharedPreferences.getInt("secondary_r", 0), sharedPreferences.getInt("secondary_g", 0), sharedPreferences.getInt("secondary_b", 0));
    }
}
