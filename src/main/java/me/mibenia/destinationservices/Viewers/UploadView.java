/*
 * Lets the user fill up to five photo slots from the camera or the gallery, preview each one, and
 * upload them one by one as base64 JPEG text to the server's uploadPhotos endpoint; it also hosts
 * the app's navigation drawer, logout and menu badges. setupContent waits for the first layout,
 * reads the "type" extra (1 camera, 2 gallery) and opens the picker for slot 1. onActivityResult
 * routes the picked image into slot imageToUpdate: a 600-pixel-high bitmap goes to a Picasso
 * Target for upload, and a thumbnail is shown. The options-menu button calls tryUploadImages for
 * each pending slot, which chains ProcessTask (encode) into an UploadImagesN task (POST). Each
 * saved reply raises sentCount, and checkIfFinished closes the screen once it equals toSendCount;
 * disableUpload and the per-slot widget visibility are the shared state these steps read.
 */
package me.mibenia.destinationservices.Viewers;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.login.LoginManager;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.Helpers.BadgeDrawerArrowDrawable;
import me.mibenia.destinationservices.Helpers.BadgeTask;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.CameraUtility;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.SharedPrefManager;
import me.mibenia.destinationservices.Login.Language;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.Menu.DrawerMenuAdapter;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.ChatTabBar;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupsTabBar;
import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.MenuViews.MyOffers;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosTabBar;
import me.mibenia.destinationservices.MenuViews.NotificationCenter;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.NormalUser.CheckInView;
import me.mibenia.destinationservices.NormalUser.HomeView;
import me.mibenia.destinationservices.NormalUser.MostPopularSquareImageView;
import me.mibenia.destinationservices.Operators.Operators;
import me.mibenia.destinationservices.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UploadView extends AppCompatActivity implements BadgeTaskCompleted
{
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; the
     * two values must differ so a gallery result and a camera result reach different handlers.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    /**
     * Picker mode chosen once from the "type" extra in setupContent: 0 until then (or when the
     * extra is missing), 1 for the camera, 2 for the gallery; every slot uses the same mode, and
     * permission grants only open a picker when they match it.
     */
    private int cameraSelection = 0;

    /**
     * Slot (1 to 5) that the next picker result fills; addImage sets it, and the default of 1
     * makes the picker opened at start fill the first slot.
     */
    private int imageToUpdate = 1;
    /**
     * sentCount counts uploads the server confirmed as saved; toSendCount counts slots that
     * received an image, going up on each picker result and down on each removal. Example: three
     * photos picked gives toSendCount 3, and the third "saved" reply brings sentCount to 3, which
     * lets checkIfFinished close the screen.
     */
    private int sentCount = 0;
    private int toSendCount = 0;

    /**
     * Encoded upload payload per slot: ProcessTask writes it on a background thread and the
     * matching UploadImagesN task reads it; because ProcessTask starts the upload task only after
     * encoding, the string is set before it is read.
     */
    private String base64ToSend1 = null;
    private String base64ToSend2 = null;
    private String base64ToSend3 = null;
    private String base64ToSend4 = null;
    private String base64ToSend5 = null;

    /**
     * Bitmaps delivered by the Picasso targets below, one per slot; each stays null until its load
     * finishes and becomes null again after removal or after a saved upload, which recycles it.
     * The upload click refuses to start while any pending slot still has a null bitmap here.
     */
    private Bitmap bitmapToSend1, bitmapToSend2, bitmapToSend3, bitmapToSend4,
            bitmapToSend5;

    /**
     * Row that holds the thumbnails; its measured height sets the thumbnail width once layout has
     * run.
     */
    private LinearLayout layout1;

    /**
     * Per-slot controls whose visibility is the slot state: the add button shows while the slot is
     * empty, the remove button while it holds an image not yet sent, and the done mark after the
     * server saved it.
     */
    private Button addMoreButton1, addMoreButton2, addMoreButton3, addMoreButton4, addMoreButton5;
    private ImageButton removeButton1, removeButton2, removeButton3,
            removeButton4, removeButton5;

    private ImageButton doneButton1, doneButton2, doneButton3, doneButton4, doneButton5;

    /**
     * Spinner shown while a slot's POST is running, and the "processing" label shown while its
     * bitmap is being encoded; ProcessTask swaps the label for the spinner.
     */
    private CircularProgressView progress1, progress2, progress3,
            progress4, progress5;

    private TextView processingText1, processingText2, processingText3,
            processingText4, processingText5;

    /**
     * Thumbnails; a VISIBLE thumbnail is how gotImagesSelected and the upload click tell that a
     * slot holds an image.
     */
    private MostPopularSquareImageView photo1, photo2, photo3, photo4, photo5;

    /**
     * Loaded in onCreate before setupContent runs, because setupContent applies it to the slot
     * buttons and labels.
     */
    private Typeface SLEEKL;

    /**
     * True once any upload has started; onCreateOptionsMenu then dims the upload action and
     * removes its click listener. Every failure path in the upload tasks sets it back to false.
     */
    private boolean disableUpload = false;

    /**
     * Progress dialog created anew by showHUD during logout and dismissed by hideHUD.
     */
    private MibeniaHUD hud;

    /**
     * Names of the preference files read here: the API file holds the server link and key, the
     * colors file holds the secondary colour components; mode 0 is the value of
     * Context.MODE_PRIVATE.
     */
    private static final String API_DATA = "API";
    private static final String FWL_COLORS = "colors";
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    /**
     * Opaque colour built once from stored components and reused for the logout dialog buttons and
     * the badge text.
     */
    private int secondary_color;

    /*slidingDrawerStuff*/
    private ListView mDrawerList;
    /**
     * Drawer container, its toggle and the toolbar are shared by the drawer menu, the logout task
     * and the key handling below.
     */
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    Toolbar toolbar;

    /**
     * Custom title views inside the toolbar, used in place of the action bar's own title.
     */
    TextView navigationTitle;
    TextView navigationSubtitle;


    /**
     * Setup order matters here: the colour is computed before setupDrawer tints the badge with it,
     * the font is loaded before setupContent styles with it, and the toolbar is assigned before
     * setupDrawer hands it to the drawer toggle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.upload_view);

        createSecondaryColor();

        // Custom font shared by the toolbar title, slot buttons, labels and upload action.
        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");

        mDrawerList = (ListView)findViewById(R.id.navList);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.upload_view);
        // Drawer shadow is attached on the start edge, the same edge every open and close call
        // below uses.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Must run after the font is loaded; it also schedules the picker to open once layout has
        // measured the photo row.
        setupContent();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The built-in title is hidden so only the custom title TextView inside the toolbar shows,
        // while the home button stays enabled for the drawer toggle.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Menu icon for the navigation button; setupDrawer later installs the badge drawable
        // through the toggle.
        toolbar.setNavigationIcon(R.drawable.menuicon);

        navigationTitle  = (TextView) toolbar.findViewById(R.id.toolbar_title);
        navigationTitle.setTypeface(SLEEKL);
        navigationTitle.setText(R.string.upload_view_main_title);
        navigationTitle.setTextSize(16);

        navigationSubtitle  = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        // The subtitle is hidden and emptied because this screen shows only a main title.
        navigationSubtitle.setVisibility(View.GONE);
        navigationSubtitle.setText("");

        // addDrawerItems fills the list and wires its clicks; setupDrawer then builds the toggle,
        // which needs the toolbar assigned above.
        addDrawerItems();
        setupDrawer();

        /* drawer stuff ends*/
    }

    /**
     * Opens a chooser for any app that returns an image through ACTION_GET_CONTENT; the chosen
     * content URI arrives in onActivityResult under SELECT_FILE as data.getData().
     */
    private void galleryIntent()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * Called after a CameraUtility permission check asked the user; request codes other than the
     * two handled here are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case CameraUtility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:

                // Each request opens its own picker (gallery or camera) only when it matches
                // cameraSelection, so a grant for the other mode opens nothing. An empty
                // grantResults, as on a cancelled request, also opens nothing.
                if (grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED && cameraSelection == 2)
                {
                    galleryIntent();
                }

            break;

            // Camera grant: opens the camera only when the screen runs in camera mode, mirroring
            // the gallery case above.
            case CameraUtility.MY_PERMISSIONS_REQUEST_CAMERA:

                if (grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED && cameraSelection == 1)
                {
                    cameraIntent();
                }

            break;
        }
    }

    /**
     * Capture intent without an output location; the result is found afterwards by querying the
     * media store for the newest image, not from the returned intent.
     */
    private void cameraIntent()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker leaves the slot, the counters and
     * the menu unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code with RESULT_OK is passed to the superclass only.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == SELECT_FILE)
            {
                onSelectFromGalleryResult(data);
            }
            else
            {
                if (requestCode == REQUEST_CAMERA)
                {
                    onCaptureImageResult(data);
                }
            }
        }
    }

    /**
     * Finds the photo just taken by asking the media store for external images ordered by
     * DATE_ADDED ascending and reading the last row, i.e. the newest one; its file path becomes a
     * file URI. The intent passed in is not read.
     */
    private void onCaptureImageResult(Intent data)
    {
        Uri uri = null;

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.ImageColumns.ORIENTATION}, MediaStore.Images.Media.DATE_ADDED, null, MediaStore.Images.Media.DATE_ADDED + " ASC");
        // A null cursor or an empty result leaves uri null, so no slot changes and toSendCount
        // stays the same; the cursor is closed on both branches that have one.
        if (cursor != null && cursor.moveToLast())
        {
            uri = Uri.fromFile(new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))));
            cursor.close();
        }
        else if (cursor != null)
        {
            cursor.close();
        }

        if (uri != null)
        {
            // Fills the slot chosen by addImage, or slot 1 when the picker was opened at start.
            switch (imageToUpdate)
            {
                case 1:

                    // Swaps the add button for the remove button; this visible remove button is
                    // what marks the slot as pending for the upload click.
                    addMoreButton1.setVisibility(View.GONE);
                    removeButton1.setVisibility(View.VISIBLE);

                    // Two loads of the same image: resize(0, 600) gives a 600-pixel-high bitmap
                    // with the width scaled by aspect ratio (a 3000x4000 photo becomes 450x600),
                    // bypassing Picasso's memory cache so a fresh bitmap reaches target1; the
                    // second load shows a 100x100 centre-cropped thumbnail.
                    Picasso.get().load(uri).resize(0, 600).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(target1);
                    Picasso.get().load(uri).resize(100, 100).centerCrop().into(photo1);

                    photo1.setVisibility(View.VISIBLE);

                break;

                case 2:

                    addMoreButton2.setVisibility(View.GONE);
                    removeButton2.setVisibility(View.VISIBLE);

                    Picasso.get().load(uri).resize(0, 600).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(target2);
                    Picasso.get().load(uri).resize(100, 100).centerCrop().into(photo2);

                    photo2.setVisibility(View.VISIBLE);

                break;

                case 3:

                    addMoreButton3.setVisibility(View.GONE);
                    removeButton3.setVisibility(View.VISIBLE);

                    Picasso.get().load(uri).resize(0, 600).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(target3);
                    Picasso.get().load(uri).resize(100, 100).centerCrop().into(photo3);

                    photo3.setVisibility(View.VISIBLE);

                break;

                case 4:

                    addMoreButton4.setVisibility(View.GONE);
                    removeButton4.setVisibility(View.VISIBLE);

                    Picasso.get().load(uri).resize(0, 600).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(target4);
                    Picasso.get().load(uri).resize(100, 100).centerCrop().into(photo4);

                    photo4.setVisibility(View.VISIBLE);

                break;

                case 5:

                    addMoreButton5.setVisibility(View.GONE);
                    removeButton5.setVisibility(View.VISIBLE);

                    Picasso.get().load(uri).resize(0, 600).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(target5);
                    Picasso.get().load(uri).resize(100, 100).centerCrop().into(photo5);

                    photo5.setVisibility(View.VISIBLE);

                break;
            }
        }

        // The slot is only counted when a photo was found, keeping toSendCount equal to the number
        // of filled slots.
        if (uri != null)
        {
            toSendCount++;
        }

        // Rebuilds the options menu so the action label switches from cancel to upload now that a
        // thumbnail is visible.
        invalidateOptionsMenu();
    }

    /**
     * Cancels pending target loads so none delivers a bitmap into the fields of an activity that
     * is being destroyed.
     */
    @Override
    public void onDestroy()
    {
        Picasso.get().cancelRequest(target1);
        Picasso.get().cancelRequest(target2);
        Picasso.get().cancelRequest(target3);
        Picasso.get().cancelRequest(target4);
        Picasso.get().cancelRequest(target5);

        super.onDestroy();
    }

    /**
     * Gallery counterpart of onCaptureImageResult: the image comes straight from the returned
     * content URI, with the same two loads, the same button swap and the same count increment per
     * slot.
     */
    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data)
    {
        switch (imageToUpdate)
        {
            case 1:

                addMoreButton1.setVisibility(View.GONE);
                removeButton1.setVisibility(View.VISIBLE);

                Picasso.get().load(data.getData()).resize(0, 600).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(target1);
                Picasso.get().load(data.getData()).resize(100, 100).centerCrop().into(photo1);

                photo1.setVisibility(View.VISIBLE);

            break;

            case 2:

                addMoreButton2.setVisibility(View.GONE);
                removeButton2.setVisibility(View.VISIBLE);

                Picasso.get().load(data.getData()).resize(0, 600).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(target2);
                Picasso.get().load(data.getData()).resize(100, 100).centerCrop().into(photo2);

                photo2.setVisibility(View.VISIBLE);

            break;

            case 3:

                addMoreButton3.setVisibility(View.GONE);
                removeButton3.setVisibility(View.VISIBLE);

                Picasso.get().load(data.getData()).resize(0, 600).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(target3);
                Picasso.get().load(data.getData()).resize(100, 100).centerCrop().into(photo3);

                photo3.setVisibility(View.VISIBLE);

            break;

            case 4:

                addMoreButton4.setVisibility(View.GONE);
                removeButton4.setVisibility(View.VISIBLE);

                Picasso.get().load(data.getData()).resize(0, 600).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(target4);
                Picasso.get().load(data.getData()).resize(100, 100).centerCrop().into(photo4);

                photo4.setVisibility(View.VISIBLE);

            break;

            case 5:

                addMoreButton5.setVisibility(View.GONE);
                removeButton5.setVisibility(View.VISIBLE);

                Picasso.get().load(data.getData()).resize(0, 600).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(target5);
                Picasso.get().load(data.getData()).resize(100, 100).centerCrop().into(photo5);

                photo5.setVisibility(View.VISIBLE);

            break;
        }

        // Counted once per successful gallery result; removeImage undoes it, so the count tracks
        // filled slots.
        toSendCount++;

        invalidateOptionsMenu();
    }

    /**
     * Returns the byte size of the bitmap's pixel buffer; for example a 450x600 ARGB_8888 bitmap
     * needs 450 * 600 * 4 = 1,080,000 bytes.
     */
    protected int sizeOf(Bitmap data) {
        return data.getByteCount();
    }

    //compress method
    public static String BitMapToString(Bitmap photo) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 80;
        photo.compress(Bitmap.CompressFormat.JPEG,quality,  baos);
        byte[] byteFormat = baos.toByteArray();
        return Base64.encodeToString(byteFormat, Base64.DEFAULT);
    }


    /**
     * Receives slot 1's upload bitmap from Picasso. It is kept as a field so the target stays
     * referenced while the load runs; a failed load leaves bitmapToSend1 null, which blocks the
     * upload click until the slot is removed.
     */
    private Target target1 = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            bitmapToSend1 = bitmap;
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Same role as target1, for slot 2's bitmap.
     */
    private Target target2 = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            bitmapToSend2 = bitmap;
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Same role as target1, for slot 3's bitmap.
     */
    private Target target3 = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            bitmapToSend3 = bitmap;
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Same role as target1, for slot 4's bitmap.
     */
    private Target target4 = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            bitmapToSend4 = bitmap;
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Same role as target1, for slot 5's bitmap; onDestroy cancels all five targets.
     */
    private Target target5 = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            bitmapToSend5 = bitmap;
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Looks up and styles the five slots' widgets and wires each add and remove button to its slot
     * number, then schedules the start-up picker once the row has been laid out.
     */
    private void setupContent()
    {
        photo1 = (MostPopularSquareImageView) findViewById(R.id.photo1);
        photo2 = (MostPopularSquareImageView) findViewById(R.id.photo2);
        photo3 = (MostPopularSquareImageView) findViewById(R.id.photo3);
        photo4 = (MostPopularSquareImageView) findViewById(R.id.photo4);
        photo5 = (MostPopularSquareImageView) findViewById(R.id.photo5);

        addMoreButton1 = (Button) findViewById(R.id.addMoreButton1);
        addMoreButton1.setTypeface(SLEEKL);
        addMoreButton1.setTextSize(15);

        addMoreButton2 = (Button) findViewById(R.id.addMoreButton2);
        addMoreButton2.setTypeface(SLEEKL);
        addMoreButton2.setTextSize(15);

        addMoreButton3 = (Button) findViewById(R.id.addMoreButton3);
        addMoreButton3.setTypeface(SLEEKL);
        addMoreButton3.setTextSize(15);

        addMoreButton4 = (Button) findViewById(R.id.addMoreButton4);
        addMoreButton4.setTypeface(SLEEKL);
        addMoreButton4.setTextSize(15);

        addMoreButton5 = (Button) findViewById(R.id.addMoreButton5);
        addMoreButton5.setTypeface(SLEEKL);
        addMoreButton5.setTextSize(15);

        // Each add button passes its own slot number, so the next picker result lands in that
        // slot.
        addMoreButton1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                addImage(1);
            }
        });

        addMoreButton2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                addImage(2);
            }
        });

        addMoreButton3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                addImage(3);
            }
        });

        addMoreButton4.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                addImage(4);
            }
        });

        addMoreButton5.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                addImage(5);
            }
        });

        removeButton1 = (ImageButton) findViewById(R.id.removeButton1);
        removeButton2 = (ImageButton) findViewById(R.id.removeButton2);
        removeButton3 = (ImageButton) findViewById(R.id.removeButton3);
        removeButton4 = (ImageButton) findViewById(R.id.removeButton4);
        removeButton5 = (ImageButton) findViewById(R.id.removeButton5);

        // Each remove button clears only its own slot.
        removeButton1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                removeImage(1);
            }
        });

        removeButton2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                removeImage(2);
            }
        });

        removeButton3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                removeImage(3);
            }
        });

        removeButton4.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                removeImage(4);
            }
        });

        removeButton5.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                removeImage(5);
            }
        });

        // Done marks stay as laid out until an upload task reports the slot as saved.
        doneButton1 = (ImageButton) findViewById(R.id.doneButton1);
        doneButton2 = (ImageButton) findViewById(R.id.doneButton2);
        doneButton3 = (ImageButton) findViewById(R.id.doneButton3);
        doneButton4 = (ImageButton) findViewById(R.id.doneButton4);
        doneButton5 = (ImageButton) findViewById(R.id.doneButton5);

        // Spinners and labels for the encode and upload phases; ProcessTask and the upload tasks
        // toggle them.
        progress1 = (CircularProgressView) findViewById(R.id.progress1);
        progress2 = (CircularProgressView) findViewById(R.id.progress2);
        progress3 = (CircularProgressView) findViewById(R.id.progress3);
        progress4 = (CircularProgressView) findViewById(R.id.progress4);
        progress5 = (CircularProgressView) findViewById(R.id.progress5);

        processingText1 = (TextView) findViewById(R.id.processingText1);
        processingText1.setTypeface(SLEEKL);
        processingText1.setTextSize(15);

        processingText2 = (TextView) findViewById(R.id.processingText2);
        processingText2.setTypeface(SLEEKL);
        processingText2.setTextSize(15);

        processingText3 = (TextView) findViewById(R.id.processingText3);
        processingText3.setTypeface(SLEEKL);
        processingText3.setTextSize(15);

        processingText4 = (TextView) findViewById(R.id.processingText4);
        processingText4.setTypeface(SLEEKL);
        processingText4.setTextSize(15);

        processingText5 = (TextView) findViewById(R.id.processingText5);
        processingText5.setTypeface(SLEEKL);
        processingText5.setTextSize(15);

        layout1 = (LinearLayout) findViewById(R.id.layout1);

        // Posted so it runs after the first layout pass; before that layout1.getHeight() is 0.
        // Each thumbnail becomes 40 pixels narrower than the row is tall, e.g. a 200-pixel row
        // gives 160-pixel-wide thumbnails.
        layout1.post(new Runnable()
        {
            @Override
            public void run()
            {
                photo1.getLayoutParams().width = layout1.getHeight() - 40;
                photo2.getLayoutParams().width = layout1.getHeight() - 40;
                photo3.getLayoutParams().width = layout1.getHeight() - 40;
                photo4.getLayoutParams().width = layout1.getHeight() - 40;
                photo5.getLayoutParams().width = layout1.getHeight() - 40;

                // Without extras cameraSelection stays 0, no picker opens here, and addImage later
                // opens none either.
                Bundle bundle = getIntent().getExtras();
                if (bundle != null)
                {
                    // getInt returns 0 when "type" is absent, which matches neither mode.
                    cameraSelection = bundle.getInt("type");

                    if (cameraSelection == 1) //camera
                    {
                        // If the permission check fails nothing opens here;
                        // onRequestPermissionsResult opens the picker when a matching grant
                        // arrives.
                        if (CameraUtility.checkPermissionCamera(UploadView.this))
                        {
                            cameraIntent();
                        }
                    }
                    else if (cameraSelection == 2) //gallery
                    {
                        if (CameraUtility.checkPermissionGallery(UploadView.this))
                        {
                            galleryIntent();
                        }
                    }
                }
            }
        });
    }

    /**
     * Records the target slot, then opens the picker for the mode chosen at start. Values outside
     * 1 to 5 leave imageToUpdate unchanged, so a result would refill the previous slot.
     */
    private void addImage(int image)
    {
        switch (image)
        {
            case 1:

                imageToUpdate = 1;

            break;

            case 2:

                imageToUpdate = 2;

            break;

            case 3:

                imageToUpdate = 3;

            break;

            case 4:

                imageToUpdate = 4;

            break;

            case 5:

                imageToUpdate = 5;

            break;
        }

        // Same mode dispatch as at start-up; with cameraSelection 0 no picker opens.
        if (cameraSelection == 1)
        {
            if (CameraUtility.checkPermissionCamera(UploadView.this))
            {
                cameraIntent();
            }
        }
        else if (cameraSelection == 2)
        {
            if (CameraUtility.checkPermissionGallery(UploadView.this))
            {
                galleryIntent();
            }
        }
    }

    /**
     * Clears one slot: drops the upload bitmap reference, blanks and hides the thumbnail, and
     * brings back the add button, so gotImagesSelected and the upload click no longer see this
     * slot.
     */
    private void removeImage(int image)
    {
        switch (image)
        {
            case 1:

                bitmapToSend1 = null;

                photo1.setImageDrawable(null);
                photo1.setVisibility(View.GONE);

                removeButton1.setVisibility(View.GONE);
                addMoreButton1.setVisibility(View.VISIBLE);

            break;

            case 2:

                bitmapToSend2 = null;

                photo2.setImageDrawable(null);
                photo2.setVisibility(View.GONE);

                removeButton2.setVisibility(View.GONE);
                addMoreButton2.setVisibility(View.VISIBLE);

            break;

            case 3:

                bitmapToSend3 = null;

                photo3.setImageDrawable(null);
                photo3.setVisibility(View.GONE);

                removeButton3.setVisibility(View.GONE);
                addMoreButton3.setVisibility(View.VISIBLE);

            break;

            case 4:

                bitmapToSend4 = null;

                photo4.setImageDrawable(null);
                photo4.setVisibility(View.GONE);

                removeButton4.setVisibility(View.GONE);
                addMoreButton4.setVisibility(View.VISIBLE);

            break;

            case 5:

                bitmapToSend5 = null;

                photo5.setImageDrawable(null);
                photo5.setVisibility(View.GONE);

                removeButton5.setVisibility(View.GONE);
                addMoreButton5.setVisibility(View.VISIBLE);

            break;
        }

        // Undoes the increment made when the slot was filled, keeping toSendCount equal to the
        // slots still to send.
        toSendCount--;

        // Rebuilds the menu so the action can fall back to cancel when no thumbnail is left.
        invalidateOptionsMenu();
    }

    /*sliding drawer*/
    private void addDrawerItems()
    {
        SharedPreferences mainDelegate = this.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);

        boolean hasHoliday = mainDelegate.getBoolean("has_holiday",  false);

        // Titles, icon ids and the notification-count list come from MibeniaUtils;
        // onBadgeTaskComplete later rewrites entries of that same count list.
        DrawerMenuAdapter DrawerAdapter = new DrawerMenuAdapter(UploadView.this, MibeniaUtils.menuButtonTitles(UploadView.this), MibeniaUtils.menuImagesID(), MibeniaUtils.notificationsArray());
        mDrawerList.setAdapter(DrawerAdapter);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l_in)
            {

                // These view id checks run before, and apart from, the position switch.
                long l = (long)view.getId();

                // Tapping the back control inside the menu toggles the drawer.
                if(l == R.id.menuBackButton)
                {
                    if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }else{
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }

                // Tapping the avatar in the header row opens the account screen. Like every case
                // below, it adds a listener that removes itself on the first close and only then
                // navigates, then toggles the drawer; because the drawer is open when tapped, the
                // toggle closes it and navigation waits for the close animation.
                if( position == 0 && l == R.id.menuAvatar)
                {
                    mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        @Override
                        public void onDrawerClosed(View drawerView) {
                            super.onDrawerClosed(drawerView);
                            mDrawerLayout.removeDrawerListener(this);

                            Intent intent = new Intent(UploadView.this, MyAccount.class);
                            startActivity(intent);

                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    });

                    if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }else{
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }

                // Positions 0 and 1 do nothing here; position 0 is handled by the avatar check
                // above.
                switch (position){

                    case 0:
                    case 1:
                    break;
                    // Opens the vendor link in the in-app browser, with the user's first and last
                    // names as subtitle; a missing name is written as the text null by string
                    // concatenation.
                    case 2:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                Intent intent = new Intent(UploadView.this, BrowserView.class);
                                SharedPreferences mainDelegate  = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                intent.putExtra("url", mainDelegate.getString("vendor_link", null));
                                intent.putExtra("title", "MANAGE YOUR BUSINESS");
                                intent.putExtra("subtitle", mainDelegate.getString("first_name", null)+" "+mainDelegate.getString("last_name", null));

                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                    break;
                    // Calls finish before opening the home screen, so this screen leaves the back
                    // stack.
                    case 3:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                finish();
                                Intent intent = new Intent(UploadView.this, HomeView.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                    break;

                    // With a holiday on record, this screen finishes and the holidays screen
                    // opens; without one, the check-in screen opens on top and this screen stays
                    // on the back stack.
                    case 4:

                        if (hasHoliday)
                        {
                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                @Override
                                public void onDrawerClosed(View drawerView) {
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);

                                    finish();
                                    Intent intent = new Intent(UploadView.this, MyHolidays.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            });
                        }
                        else
                        {
                            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                                @Override
                                public void onDrawerClosed(View drawerView) {
                                    super.onDrawerClosed(drawerView);
                                    mDrawerLayout.removeDrawerListener(this);

                                    startActivity(new Intent(UploadView.this, CheckInView.class));
                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            });
                        }

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                    break;

                    // Opens the stored bookings URL in the in-app browser with the same name
                    // subtitle.
                    case 5:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                Intent intent = new Intent(UploadView.this, BrowserView.class);
                                SharedPreferences mainDelegate  = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                intent.putExtra("url", mainDelegate.getString("bookings_url", null));
                                intent.putExtra("title", "MY BOOKINGS");
                                intent.putExtra("subtitle", mainDelegate.getString("first_name", null)+" "+mainDelegate.getString("last_name", null));

                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                    break;

                    // Photos, offers, chat, groups and the notification centre (positions 6 to 9
                    // and 11) each finish this screen before starting theirs.
                    case 6:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(UploadView.this, MyPhotosTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                    break;
                    case 7:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();

                                Intent intent = new Intent(UploadView.this, MyOffers.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                    break;

                    case 8:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(UploadView.this, ChatTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                    break;

                    case 9:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(UploadView.this, GroupsTabBar.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                    break;

                    // Account screen opens on top without finishing this screen.
                    case 10:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);

                                Intent intent = new Intent(UploadView.this, MyAccount.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                    break;

                    case 11:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                finish();
                                Intent intent = new Intent(UploadView.this, NotificationCenter.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });
                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                    break;

                    // Opens operators with from_guest true when the user is not registered, and
                    // forward_type "userHoliday" or "user" depending on whether a holiday exists.
                    case 12:
                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);
                                mDrawerLayout.removeDrawerListener(this);
                                //go to Operators
                                Intent intent = new Intent(UploadView.this, Operators.class);
                                intent.putExtra("from_menu",  true);
                                intent.putExtra("from_guest",  MibeniaUtils.isRegistered(UploadView.this) ? false : true);
                                intent. putExtra(
                                        "forward_type",
                                        MibeniaUtils.hasHoliday(UploadView.this) ? "userHoliday" : "user"
                                );
                                startActivity(intent);
                                overridePendingTransition( R.anim.slide_in, R.anim.nothing );
                            }
                        });
                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }
                    break;

                    // Language opens at once, without a close listener, leaving the drawer as it
                    // is.
                    case 13:
                        Intent intent = new Intent( UploadView.this, Language.class);
                        intent.putExtra("from_menu",  true);
                        startActivity(intent);
                        overridePendingTransition( R.anim.slide_in, R.anim.nothing );
                    break;

                    // Support page title comes from the translations with "Support" as fallback;
                    // with no stored support_url the listener returns after already removing
                    // itself, so the tap does nothing further.
                    case 14:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);

                                mDrawerLayout.removeDrawerListener(this);

                                String title = Localize.translate(UploadView.this, "Menu", "HOOHMenu2", "menu_cell_support");

                                if (title == null)
                                {
                                    title = "Support";
                                }

                                SharedPreferences sp = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String  support_url = sp.getString("support_url",null);

                                if(support_url == null){
                                    return;
                                }

                                Intent intent = new Intent(UploadView.this, BrowserView.class);
                                intent.putExtra("url", support_url);
                                intent.putExtra("title", title.toUpperCase());
                                intent.putExtra("subtitle", "");

                                startActivity(intent);
                                overridePendingTransition( R.anim.slide_in, R.anim.nothing );
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                    break;

                    // Same flow as support, using terms_url and the terms title fallback.
                    case 15:


                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);

                                mDrawerLayout.removeDrawerListener(this);

                                String title = Localize.translate(UploadView.this, "Menu", "HOOHMenu2", "menu_cell_tos");

                                if (title == null)
                                {
                                    title = "Terms of use & Privacy Policy";
                                }

                                SharedPreferences sp = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                String  terms_url = sp.getString("terms_url",null);

                                if(terms_url == null){
                                    return;
                                }

                                Intent intent = new Intent(UploadView.this, BrowserView.class);
                                intent.putExtra("url", terms_url);
                                intent.putExtra("title", title.toUpperCase());
                                intent.putExtra("subtitle", "");

                                startActivity(intent);
                                overridePendingTransition( R.anim.slide_in, R.anim.nothing );
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                        break;

                    // Logout asks for confirmation first; the drawer is left open while the dialog
                    // shows.
                    case 16:
                        tryLogout();
                    break;

                    // Opens the same vendor link as position 2, only with a different title.
                    case 17:

                        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            @Override
                            public void onDrawerClosed(View drawerView) {
                                super.onDrawerClosed(drawerView);

                                mDrawerLayout.removeDrawerListener(this);

                                Intent intent = new Intent(UploadView.this, BrowserView.class);
                                SharedPreferences mainDelegate  = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                                intent.putExtra("url", mainDelegate.getString("vendor_link", null));
                                intent.putExtra("title", "PROMOTE YOUR BUSINESS");
                                intent.putExtra("subtitle", mainDelegate.getString("first_name", null)+" "+mainDelegate.getString("last_name", null));

                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        });

                        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                                mDrawerLayout.closeDrawer(GravityCompat.START);
                        }else{
                            mDrawerLayout.openDrawer(GravityCompat.START);
                        }

                    break;

                }

            }
        });

    }


    /**
     * Builds the logout confirmation from translated strings, each falling back to English when
     * the translation is null. Yes shows the HUD and starts Logout; with no network it hides the
     * HUD and calls itself again, so the same question is asked once more.
     */
    public void tryLogout(){

        String title = Localize.translate(UploadView.this, "Menu", "HOOHMenu2", "menu_cell_logout");

        if (title == null) {

            title = "Logout";

        }

        String message = Localize.translate(UploadView.this, "Menu", "HOOHMenu2",
                "menu_cell_logout_question");

        if (message == null) {

            message = "Are you sure?";

        }

        String yesBtn = Localize.translate(UploadView.this, "alert", "alert_button_yes", null);

        if (yesBtn == null) {

            yesBtn = "Yes";

        }

        String noBtn = Localize.translate(UploadView.this, "alert", "alert_button_no", null);

        if (noBtn == null) {

            noBtn = "No";

        }

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setIcon( null )
                .setTitle(title)
                .setMessage( message )
                .setPositiveButton( yesBtn, new DialogInterface.OnClickListener()
                        {
                            public void onClick( DialogInterface dialog, int which )
                            {
                                showHUD();

                                if (MibeniaUtils.isNetworkAvailable(UploadView.this))
                                {
                                    new Logout(UploadView.this).execute();
                                }
                                else
                                {
                                    hideHUD();

                                    tryLogout();
                                }
                            }
                        }
                ).setNegativeButton( noBtn,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick( DialogInterface dialog, int which )
                            {
                            }
                        }
                ).show();

        // getButton only returns the buttons after show(), so the colours are applied after the
        // dialog is shown.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(secondary_color);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(secondary_color);

    }


    /**
     * Static with a weak reference so the running request does not keep a closed activity alive;
     * each step stops early when the activity is gone.
     */
    private static class Logout extends AsyncTask<String, String, String> {

        private WeakReference<UploadView> activityReference;

        Logout(UploadView context)
        {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground( String... args )
        {
            final UploadView activity = activityReference.get();

            if ( activity == null )
            {
                return null;
            }

            JSONParser jsonParser = new JSONParser();

            // Builds link + "logout/?key=" + key from the API preferences and posts user_id and
            // the stored device token; a missing preference is written into the URL as the text
            // null.
            SharedPreferences fwlApp = activity.getSharedPreferences( API_DATA, PREFERENCE_MODE_PRIVATE );

            String link = fwlApp.getString( "link", null );
            String key = fwlApp.getString( "key", null );
            String url = link + "logout/?key=" + key;

            SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = mainDelegate.getString("user_id", null);

            SharedPrefManager prefManager = SharedPrefManager.getInstance(activity);
            String udid = prefManager.getDeviceToken();

            HashMap<String, String> param = new HashMap<>();

            param.put( "user_id", user_id );
            param.put( "udid", udid );

            String json = jsonParser.makeHttpRequest( url, "POST", param );

            return json;
        }

        /**
         * Any non-empty reply counts as success, without its content being read; a null or empty
         * reply hides the HUD and asks the logout question again.
         */
        @Override
        protected void onPostExecute( final String json )
        {
            final UploadView activity = activityReference.get();

            if ( activity == null )
            {
                return;
            }

            activity.hideHUD();

            if ( json != null && json.length() > 0 )
            {
                // Sign-out runs on the next drawer close: both social logins are signed out, the
                // mainDelegate preferences are wiped, and the login screen is started with
                // CLEAR_TOP.
                activity.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener()
                {
                    @Override
                    public void onDrawerClosed( View drawerView )
                    {
                        super.onDrawerClosed( drawerView );

                        activity.mDrawerLayout.removeDrawerListener( this );

                        LoginManager.getInstance().logOut(); // facebook

                        // google logout
                        GoogleSignInClient googleClient = ( (HOOHSingleton) activity.getApplicationContext() ).getGoogleClient();

                        if ( googleClient != null )
                        {
                            googleClient.signOut();
                        }

                        // clear preferences
                        activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).edit().clear().apply();

                        Intent intent = new Intent( activity, LoginScreen.class );
                        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        activity.startActivity( intent );
                        activity.overridePendingTransition( R.anim.nothing, R.anim.slide_out );
                    }
                } );

                // Logout starts from the open drawer, so this usually closes it and fires the
                // listener above; if the drawer was already closed it opens instead, and sign-out
                // waits until the user closes it.
                if ( activity.mDrawerLayout.isDrawerVisible( GravityCompat.START ) )
                {
                    activity.mDrawerLayout.closeDrawer( Gravity.START );
                }
                else
                {
                    activity.mDrawerLayout.openDrawer( Gravity.START );
                }
            }
            else
            {
                activity.tryLogout();
            }
        }
    }

    /* uploading stuff */

    private static class UploadImages5 extends AsyncTask<String, String, String> {
        /**
         * Uploads slot 5's encoded image; ProcessTask starts it only after base64ToSend5 has been
         * filled. Static with a weak reference, like Logout.
         */
        private WeakReference<UploadView> activityReference;

        UploadImages5(UploadView context)
        {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Builds link + "uploadPhotos/?key=" + key + "&user_id=" + user_id and posts a single
         * parameter with an empty name whose value is a data-URI header followed by the base64
         * text.
         */
        @Override
        protected String doInBackground(String... a)
        {

            final UploadView activity = activityReference.get();

            if ( activity == null )
            {
                return null;
            }


            JSONParser jParser = new JSONParser();

            SharedPreferences fwlApp = activity.getSharedPreferences( API_DATA, PREFERENCE_MODE_PRIVATE );

            String link = fwlApp.getString("link", null);
            String key = fwlApp.getString("key", null);

            SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);

            String user_id = mainDelegate.getString("user_id", null);

            String url = link + "uploadPhotos/?key=" + key + "&user_id=" + user_id;

            HashMap <String,String> param = new HashMap<String,String>();

            param.put("", "data:image/png;base64," + activity.base64ToSend5);

            String json = jParser.makeHttpRequest(url, "POST", param);

            return json;
        }

        /**
         * Success needs a JSON object with "saved" true; any other outcome re-enables the upload
         * action and brings back the remove button so the slot can be sent again.
         */
        @Override
        protected void onPostExecute(String json)
        {
            final UploadView activity = activityReference.get();

            if ( activity == null )
            {
                return;
            }

            JSONObject data = null;

            try
            {
                // A reply that parses to something other than an object (an array, a bare string)
                // leaves data null and goes to the final else branch.
                if (( json != null) && (new JSONTokener(json).nextValue() instanceof JSONObject))
                {
                    data = new JSONObject(json);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();

                activity.disableUpload = false;

                activity.invalidateOptionsMenu();
            }

            if (data != null)
            {
                try
                {
                    // On a saved reply the bitmap is recycled and dropped, the spinner gives way
                    // to the done mark, and sentCount rises; the remove button stays hidden, so a
                    // later upload click skips this slot.
                    if (data.has("saved") == true)
                    {
                        if (data.getBoolean("saved"))
                        {
                            if (activity.bitmapToSend5 != null)
                            {
                                activity.bitmapToSend5.recycle();

                                activity.bitmapToSend5 = null;
                            }

                            activity.progress5.setVisibility(View.GONE);
                            activity.progress5.stopAnimation();

                            activity.doneButton5.setVisibility(View.VISIBLE);

                            activity.sentCount++;

                            activity.checkIfFinished();
                        }
                        else
                        {
                            activity.disableUpload = false;

                            activity.invalidateOptionsMenu();

                            activity.progress5.setVisibility(View.GONE);
                            activity.progress5.stopAnimation();

                            activity.removeButton5.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        activity.disableUpload = false;

                        activity.invalidateOptionsMenu();

                        activity.progress5.setVisibility(View.GONE);
                        activity.progress5.stopAnimation();

                        activity.removeButton5.setVisibility(View.VISIBLE);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();

                    activity.disableUpload = false;

                    activity.invalidateOptionsMenu();

                    activity.progress5.setVisibility(View.GONE);
                    activity.progress5.stopAnimation();

                    activity.removeButton5.setVisibility(View.VISIBLE);

                    final MibeniaAlertView alert = new MibeniaAlertView(activity);

                    alert.showDialog(activity, "Check your connection!", "No internet found. Try again ?", "Ok");

                    alert.dialogButton.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v) {
                            alert.dialog.dismiss();

                        }});
                }
            }
            else
            {
                activity.disableUpload = false;

                activity.invalidateOptionsMenu();

                activity.progress5.setVisibility(View.GONE);
                activity.progress5.stopAnimation();

                activity.removeButton5.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Slot 4 upload: the same request and the same reply handling as the slot-5 task, on slot 4's
     * payload, bitmap and widgets.
     */
    private static class UploadImages4 extends AsyncTask<String, String, String>
    {
        private WeakReference<UploadView> activityReference;

        UploadImages4(UploadView context)
        {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... a)
        {

            final UploadView activity = activityReference.get();

            if ( activity == null )
            {
                return null;
            }

            JSONParser jParser = new JSONParser();

            SharedPreferences fwlApp = activity.getSharedPreferences( API_DATA, PREFERENCE_MODE_PRIVATE );

            String link = fwlApp.getString("link", null);
            String key = fwlApp.getString("key", null);

            SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);

            String user_id = mainDelegate.getString("user_id", null);

            String url = link + "uploadPhotos/?key=" + key + "&user_id=" + user_id;

            HashMap <String,String> param = new HashMap<String,String>();

            // Payload read from base64ToSend4, which ProcessTask set before starting this task.
            param.put("", "data:image/png;base64," + activity.base64ToSend4);

            String json = jParser.makeHttpRequest(url, "POST", param);

            return json;
        }

        @Override
        protected void onPostExecute(String json)
        {
            final UploadView activity = activityReference.get();

            if ( activity == null )
            {
                return;
            }

            JSONObject data = null;

            try
            {
                if (( json != null) && (new JSONTokener(json).nextValue() instanceof JSONObject))
                {
                    data = new JSONObject(json);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();

                activity.disableUpload = false;

                activity.invalidateOptionsMenu();
            }

            if (data != null)
            {
                try
                {
                    // Only a present, true "saved" key counts the slot as sent and checks whether
                    // all slots are done.
                    if (data.has("saved") == true)
                    {
                        if (data.getBoolean("saved"))
                        {
                            if (activity.bitmapToSend4 != null)
                            {
                                activity.bitmapToSend4.recycle();

                                activity.bitmapToSend4 = null;
                            }

                            activity.progress4.setVisibility(View.GONE);
                            activity.progress4.stopAnimation();

                            activity.doneButton4.setVisibility(View.VISIBLE);

                            activity.sentCount++;

                            activity.checkIfFinished();
                        }
                        else
                        {
                            activity.disableUpload = false;

                            activity.invalidateOptionsMenu();

                            activity.progress4.setVisibility(View.GONE);
                            activity.progress4.stopAnimation();

                            activity.removeButton4.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        activity.disableUpload = false;

                        activity.invalidateOptionsMenu();

                        activity.progress4.setVisibility(View.GONE);
                        activity.progress4.stopAnimation();

                        activity.removeButton4.setVisibility(View.VISIBLE);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();

                    activity.disableUpload = false;

                    activity.invalidateOptionsMenu();

                    activity.progress4.setVisibility(View.GONE);
                    activity.progress4.stopAnimation();

                    activity.removeButton4.setVisibility(View.VISIBLE);

                    final MibeniaAlertView alert = new MibeniaAlertView(activity);

                    alert.showDialog(activity, "Check your connection!", "No internet found. Try again ?", "Ok");

                    alert.dialogButton.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            alert.dialog.dismiss();

                        }});
                }
            }
            else
            {
                activity.disableUpload = false;

                activity.invalidateOptionsMenu();

                activity.progress4.setVisibility(View.GONE);
                activity.progress4.stopAnimation();

                activity.removeButton4.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Slot 3 upload, matching the other upload tasks except for the slot-3 fields.
     */
    private static class UploadImages3 extends AsyncTask<String, String, String>
    {
        private WeakReference<UploadView> activityReference;

        UploadImages3(UploadView context)
        {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... a)
        {

            final UploadView activity = activityReference.get();

            if ( activity == null )
            {
                return null;
            }

            JSONParser jParser = new JSONParser();

            SharedPreferences fwlApp = activity.getSharedPreferences( API_DATA, PREFERENCE_MODE_PRIVATE );

            String link = fwlApp.getString("link", null);
            String key = fwlApp.getString("key", null);

            SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);

            String user_id = mainDelegate.getString("user_id", null);

            String url = link + "uploadPhotos/?key=" + key + "&user_id=" + user_id;

            HashMap <String,String> param = new HashMap<String,String>();

            // Uses slot 3's encoded text from ProcessTask.
            param.put("", "data:image/png;base64," + activity.base64ToSend3);

            String json = jParser.makeHttpRequest(url, "POST", param);

            return json;
        }

        @Override
        protected void onPostExecute(String json)
        {
            final UploadView activity = activityReference.get();

            if ( activity == null )
            {
                return;
            }

            JSONObject data = null;

            try
            {
                if (( json != null) && (new JSONTokener(json).nextValue() instanceof JSONObject))
                {
                    data = new JSONObject(json);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();

                activity.disableUpload = false;

                activity.invalidateOptionsMenu();
            }

            if (data != null)
            {
                try
                {
                    // Saved: slot 3 is marked done and counted; otherwise the slot returns to
                    // pending.
                    if (data.has("saved") == true)
                    {
                        if (data.getBoolean("saved"))
                        {
                            if (activity.bitmapToSend3 != null)
                            {
                                activity.bitmapToSend3.recycle();

                                activity.bitmapToSend3 = null;
                            }

                            activity.progress3.setVisibility(View.GONE);
                            activity.progress3.stopAnimation();

                            activity.doneButton3.setVisibility(View.VISIBLE);

                            activity.sentCount++;

                            activity.checkIfFinished();
                        }
                        else
                        {
                            activity.disableUpload = false;

                            activity.invalidateOptionsMenu();

                            activity.progress3.setVisibility(View.GONE);
                            activity.progress3.stopAnimation();

                            activity.removeButton3.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        activity.disableUpload = false;

                        activity.invalidateOptionsMenu();

                        activity.progress3.setVisibility(View.GONE);
                        activity.progress3.stopAnimation();

                        activity.removeButton3.setVisibility(View.VISIBLE);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();

                    activity.disableUpload = false;

                    activity.invalidateOptionsMenu();

                    activity.progress3.setVisibility(View.GONE);
                    activity.progress3.stopAnimation();

                    activity.removeButton3.setVisibility(View.VISIBLE);

                    final MibeniaAlertView alert = new MibeniaAlertView(activity);

                    alert.showDialog(activity, "Check your connection!", "No internet found. Try again ?", "Ok");

                    alert.dialogButton.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v) {
                            alert.dialog.dismiss();

                        }});
                }
            }
            else
            {
                activity.disableUpload = false;

                activity.invalidateOptionsMenu();

                activity.progress3.setVisibility(View.GONE);
                activity.progress3.stopAnimation();

                activity.removeButton3.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Slot 2 upload, matching the other upload tasks except for the slot-2 fields.
     */
    private static class UploadImages2 extends AsyncTask<String, String, String>
    {
        private WeakReference<UploadView> activityReference;

        UploadImages2(UploadView context)
        {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... a)
        {

            final UploadView activity = activityReference.get();

            if ( activity == null )
            {
                return null;
            }

            JSONParser jParser = new JSONParser();

            SharedPreferences fwlApp = activity.getSharedPreferences( API_DATA, PREFERENCE_MODE_PRIVATE );

            String link = fwlApp.getString("link", null);
            String key = fwlApp.getString("key", null);

            SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);

            String user_id = mainDelegate.getString("user_id", null);

            String url = link + "uploadPhotos/?key=" + key + "&user_id=" + user_id;

            HashMap <String,String> param = new HashMap<String,String>();

            // Uses slot 2's encoded text from ProcessTask.
            param.put("", "data:image/png;base64," + activity.base64ToSend2);

            String json = jParser.makeHttpRequest(url, "POST", param);

            return json;
        }

        @Override
        protected void onPostExecute(String json)
        {
            final UploadView activity = activityReference.get();

            if ( activity == null )
            {
                return;
            }

            JSONObject data = null;

            try
            {
                if (( json != null) && (new JSONTokener(json).nextValue() instanceof JSONObject))
                {
                    data = new JSONObject(json);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();

                activity.disableUpload = false;

                activity.invalidateOptionsMenu();
            }

            if (data != null)
            {
                try
                {
                    // Saved: slot 2 is marked done and counted; otherwise the slot returns to
                    // pending.
                    if (data.has("saved") == true)
                    {
                        if (data.getBoolean("saved"))
                        {
                            if (activity.bitmapToSend2 != null)
                            {
                                activity.bitmapToSend2.recycle();

                                activity.bitmapToSend2 = null;
                            }

                            activity.progress2.setVisibility(View.GONE);
                            activity.progress2.stopAnimation();

                            activity.doneButton2.setVisibility(View.VISIBLE);

                            activity.sentCount++;

                            activity.checkIfFinished();
                        }
                        else
                        {
                            activity.disableUpload = false;

                            activity.invalidateOptionsMenu();

                            activity.progress2.setVisibility(View.GONE);
                            activity.progress2.stopAnimation();

                            activity.removeButton2.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        activity.disableUpload = false;

                        activity.invalidateOptionsMenu();

                        activity.progress2.setVisibility(View.GONE);
                        activity.progress2.stopAnimation();

                        activity.removeButton2.setVisibility(View.VISIBLE);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();

                    activity.disableUpload = false;

                    activity.invalidateOptionsMenu();

                    activity.progress2.setVisibility(View.GONE);
                    activity.progress2.stopAnimation();

                    activity.removeButton2.setVisibility(View.VISIBLE);

                    final MibeniaAlertView alert = new MibeniaAlertView(activity);

                    alert.showDialog(activity, "Check your connection!", "No internet found. Try again ?", "Ok");

                    alert.dialogButton.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            alert.dialog.dismiss();

                        }});
                }
            }
            else
            {
                activity.disableUpload = false;

                activity.invalidateOptionsMenu();

                activity.progress2.setVisibility(View.GONE);
                activity.progress2.stopAnimation();

                activity.removeButton2.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Slot 1 upload, matching the other upload tasks except for the slot-1 fields.
     */
    private static class UploadImages1 extends AsyncTask<String, String, String>
    {
        private WeakReference<UploadView> activityReference;

        UploadImages1(UploadView context)
        {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... a)
        {

            final UploadView activity = activityReference.get();

            if ( activity == null )
            {
                return null;
            }

            JSONParser jParser = new JSONParser();

            SharedPreferences fwlApp = activity.getSharedPreferences( API_DATA, PREFERENCE_MODE_PRIVATE );

            String link = fwlApp.getString("link", null);
            String key = fwlApp.getString("key", null);
            SharedPreferences mainDelegate = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = mainDelegate.getString("user_id", null);

            String url = link + "uploadPhotos/?key=" + key + "&user_id=" + user_id;

            HashMap <String,String> param = new HashMap<String,String>();

            // Uses slot 1's encoded text from ProcessTask.
            param.put("", "data:image/png;base64," + activity.base64ToSend1);

            String json = jParser.makeHttpRequest(url, "POST", param);

            return json;
        }

        @Override
        protected void onPostExecute(String json)
        {
            final UploadView activity = activityReference.get();

            if ( activity == null )
            {
                return;
            }

            JSONObject data = null;

            try
            {
                if (( json != null) && (new JSONTokener(json).nextValue() instanceof JSONObject))
                {
                    data = new JSONObject(json);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();

                activity.disableUpload = false;

                activity.invalidateOptionsMenu();
            }

            if (data != null)
            {
                try
                {
                    // Saved: slot 1 is marked done and counted; otherwise the slot returns to
                    // pending.
                    if (data.has("saved") == true)
                    {
                        if (data.getBoolean("saved"))
                        {
                            if (activity.bitmapToSend1 != null)
                            {
                                activity.bitmapToSend1.recycle();

                                activity.bitmapToSend1 = null;
                            }

                            activity.progress1.setVisibility(View.GONE);
                            activity.progress1.stopAnimation();

                            activity.doneButton1.setVisibility(View.VISIBLE);

                            activity.sentCount++;

                            activity.checkIfFinished();
                        }
                        else
                        {
                            activity.disableUpload = false;
                            activity.invalidateOptionsMenu();
                            activity.progress1.setVisibility(View.GONE);
                            activity.progress1.stopAnimation();
                            activity.removeButton1.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        activity.disableUpload = false;
                        activity.invalidateOptionsMenu();
                        activity.progress1.setVisibility(View.GONE);
                        activity.progress1.stopAnimation();
                        activity.removeButton1.setVisibility(View.VISIBLE);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();

                    activity.disableUpload = false;
                    activity.invalidateOptionsMenu();
                    activity.progress1.setVisibility(View.GONE);
                    activity.progress1.stopAnimation();
                    activity.removeButton1.setVisibility(View.VISIBLE);

                    final MibeniaAlertView alert = new MibeniaAlertView(activity);

                    alert.showDialog(activity, "Check your connection!", "No internet found. Try again ?", "Ok");

                    alert.dialogButton.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            alert.dialog.dismiss();

                        }});
                }
            }
            else
            {
                activity.disableUpload = false;
                activity.invalidateOptionsMenu();
                activity.progress1.setVisibility(View.GONE);
                activity.progress1.stopAnimation();
                activity.removeButton1.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Encodes one slot's bitmap in the background and then, on the main thread, starts that slot's
     * upload. AsyncTask.execute runs tasks one at a time, so with slots 1 and 3 pending, both
     * encodes finish before either upload begins.
     */
    private static class ProcessTask extends AsyncTask<Integer, Void, Integer>
    {
        private WeakReference<UploadView> activityReference;

        ProcessTask(UploadView context)
        {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Integer doInBackground( Integer... indexes )
        {
            final UploadView activity = activityReference.get();

            if ( activity == null )
            {
                return null;
            }

            // The upload click only proceeds when every pending slot's bitmap is non-null, so the
            // bitmap read here is set; the previous string is dropped before the new one is built.
            switch (indexes[0])
            {
                case 1:

                    activity.base64ToSend1 = null;
                    activity.base64ToSend1 = BitMapToString(activity.bitmapToSend1);

                break;

                case 2:

                    activity.base64ToSend2 = null;
                    activity.base64ToSend2 = BitMapToString(activity.bitmapToSend2);

                break;

                case 3:

                    activity.base64ToSend3 = null;
                    activity.base64ToSend3 = BitMapToString(activity.bitmapToSend3);

                break;

                case 4:

                    activity.base64ToSend4 = null;
                    activity.base64ToSend4 = BitMapToString(activity.bitmapToSend4);

                break;

                case 5:

                    activity.base64ToSend5 = null;
                    activity.base64ToSend5 = BitMapToString( activity.bitmapToSend5);

                break;
            }

            // The slot number is passed on so onPostExecute knows which widgets and upload task to
            // use.
            return indexes[0];
        }

        @Override
        protected void onPostExecute(Integer result) {

            final UploadView activity = activityReference.get();

            if ( activity == null )
            {
                return;
            }

            // Swaps the processing label for the spinner, then queues the slot's upload task.
            switch (result)
            {
                case 1:

                    activity.processingText1.setVisibility(View.GONE);
                    activity.progress1.setVisibility(View.VISIBLE);
                    activity.progress1.startAnimation();

                    new UploadImages1(activity).execute();

                break;

                case 2:

                    activity.processingText2.setVisibility(View.GONE);
                    activity.progress2.setVisibility(View.VISIBLE);
                    activity.progress2.startAnimation();

                    new UploadImages2(activity).execute();


                break;

                case 3:

                    activity.processingText3.setVisibility(View.GONE);
                    activity.progress3.setVisibility(View.VISIBLE);
                    activity.progress3.startAnimation();

                    new UploadImages3(activity).execute();


                break;

                case 4:

                    activity.processingText4.setVisibility(View.GONE);
                    activity.progress4.setVisibility(View.VISIBLE);
                    activity.progress4.startAnimation();

                    new UploadImages4(activity).execute();


                break;

                case 5:

                    activity.processingText5.setVisibility(View.GONE);
                    activity.progress5.setVisibility(View.VISIBLE);
                    activity.progress5.startAnimation();

                    new UploadImages5(activity).execute();


                break;
            }
        }
    }


    /*MENU on the top right*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Lets the drawer toggle handle the home button before the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * True when any thumbnail is visible, including slots already uploaded, so after a partial
     * upload the action still reads upload rather than cancel.
     */
    private boolean gotImagesSelected()
    {
        return (photo1.getVisibility() == View.VISIBLE) || (photo2.getVisibility() == View.VISIBLE) ||
                (photo3.getVisibility() == View.VISIBLE) || (photo4.getVisibility() == View.VISIBLE) ||
                (photo5.getVisibility() == View.VISIBLE);
    }

    /**
     * Rebuilt after every invalidateOptionsMenu call: the action reads upload or cancel from the
     * thumbnails, and while disableUpload is true it is dimmed to half opacity with no click
     * listener.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.upload_menu, menu);

        View viewActionBar = View.inflate(this, R.layout.upload_menu_custom_view, null);

        TextView uploadTextView = (TextView) viewActionBar.findViewById(R.id.uploadTextView);

        uploadTextView.setTypeface(SLEEKL);

        uploadTextView.setTextSize(16);

        // The label is always white, whatever the theme.
        uploadTextView.setTextColor(Color.parseColor("#FFFFFF"));

        if (gotImagesSelected())
        {
            uploadTextView.setText(R.string.upload_view_upload_button);
        }
        else
        {
            uploadTextView.setText(R.string.upload_view_cancel_button);
        }

        if (disableUpload)
        {
            uploadTextView.setOnClickListener(null);

            uploadTextView.setAlpha((float)0.5);
        }
        else
        {
            uploadTextView.setAlpha((float)1.0);

            uploadTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                if (gotImagesSelected())
                {
                    // Nothing is sent while a slot waiting to be sent has no bitmap yet (still
                    // loading, or its load failed and the slot has to be removed), so no slot is
                    // left behind while the others disable the button.
                    if (((removeButton1.getVisibility() == View.VISIBLE) && (bitmapToSend1 == null)) || ((removeButton2.getVisibility() == View.VISIBLE) && (bitmapToSend2 == null)) ||
                            ((removeButton3.getVisibility() == View.VISIBLE) && (bitmapToSend3 == null)) || ((removeButton4.getVisibility() == View.VISIBLE) && (bitmapToSend4 == null)) ||
                            ((removeButton5.getVisibility() == View.VISIBLE) && (bitmapToSend5 == null)))
                    {
                        return;
                    }

                    // A slot is sent only when its thumbnail and remove button are both visible;
                    // uploaded or in-flight slots have the remove button hidden. Example: slots 1
                    // and 2 filled, slot 1 already saved, so only slot 2 is sent.
                    if ((photo1.getVisibility() == View.VISIBLE) && (removeButton1.getVisibility() == View.VISIBLE))
                    {
                        tryUploadImages(1);
                    }

                    if ((photo2.getVisibility() == View.VISIBLE) && (removeButton2.getVisibility() == View.VISIBLE))
                    {
                        tryUploadImages(2);
                    }

                    if ((photo3.getVisibility() == View.VISIBLE) && (removeButton3.getVisibility() == View.VISIBLE))
                    {
                        tryUploadImages(3);
                    }

                    if ((photo4.getVisibility() == View.VISIBLE) && (removeButton4.getVisibility() == View.VISIBLE))
                    {
                        tryUploadImages(4);
                    }

                    if ((photo5.getVisibility() == View.VISIBLE) && (removeButton5.getVisibility() == View.VISIBLE))
                    {
                        tryUploadImages(5);
                    }
                }
                else //cancel
                {
                    // Cancel with no image returns RESULT_OK and an empty intent, like a finished
                    // upload.
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();

                    overridePendingTransition(R.anim.nothing, R.anim.slide_up_in);
                }
                }
            });
        }

        // The custom view replaces the menu item's standard appearance.
        MenuItem menuItem = menu.findItem(R.id.action_name);
        menuItem.setActionView(viewActionBar);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Locks the upload action, shows the slot as processing, and starts its encode task when a
     * network is available; without one the slot's remove button and label are restored and an
     * alert is shown.
     */
    public void tryUploadImages(int selection)
    {
        disableUpload = true;

        invalidateOptionsMenu();

        switch (selection)
        {
            case 1:

                removeButton1.setVisibility(View.GONE);
                processingText1.setVisibility(View.VISIBLE);

            break;

            case 2:

                removeButton2.setVisibility(View.GONE);
                processingText2.setVisibility(View.VISIBLE);

            break;

            case 3:

                removeButton3.setVisibility(View.GONE);
                processingText3.setVisibility(View.VISIBLE);

            break;

            case 4:

                removeButton4.setVisibility(View.GONE);
                processingText4.setVisibility(View.VISIBLE);

            break;

            case 5:

                removeButton5.setVisibility(View.GONE);
                processingText5.setVisibility(View.VISIBLE);

            break;
        }

        // The network check runs for each slot, so with several slots pending and no connection
        // each one shows its own alert.
        if (MibeniaUtils.isNetworkAvailable(UploadView.this))
        {
            switch (selection)
            {
                case 1:

                    new ProcessTask(UploadView.this).execute(1);

                break;

                case 2:

                    new ProcessTask(UploadView.this).execute(2);

                break;

                case 3:

                    new ProcessTask(UploadView.this).execute(3);

                break;

                case 4:

                    new ProcessTask(UploadView.this).execute(4);

                break;

                case 5:

                    new ProcessTask(UploadView.this).execute(5);

                break;
            }
        }
        else
        {
            switch (selection)
            {
                case 1:

                    removeButton1.setVisibility(View.VISIBLE);
                    processingText1.setVisibility(View.GONE);

                break;

                case 2:

                    removeButton2.setVisibility(View.VISIBLE);
                    processingText2.setVisibility(View.GONE);

                break;

                case 3:

                    removeButton3.setVisibility(View.VISIBLE);
                    processingText3.setVisibility(View.GONE);

                break;

                case 4:

                    removeButton4.setVisibility(View.VISIBLE);
                    processingText4.setVisibility(View.GONE);

                break;

                case 5:

                    removeButton5.setVisibility(View.VISIBLE);
                    processingText5.setVisibility(View.GONE);

                break;
            }

            final MibeniaAlertView alert = new MibeniaAlertView(UploadView.this);

            alert.showDialog(UploadView.this, "Check your connection!", "No internet found. Try again ?", "Ok");

            alert.dialogButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    alert.dialog.dismiss();

                }});
        }
    }

    /**
     * Finishes with RESULT_OK when the saved count reaches the count of filled slots; otherwise
     * only the menu is refreshed. Example: toSendCount 2, first saved reply gives 1 of 2, so the
     * screen stays; the second gives 2 of 2 and it closes.
     */
    private void checkIfFinished()
    {
        if (sentCount == toSendCount)
        {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();

            overridePendingTransition(R.anim.nothing, R.anim.slide_up_in);
        }

        invalidateOptionsMenu();
    }

    /**
     * Refreshes the menu and asks for fresh badge counts, which arrive in onBadgeTaskComplete.
     */
    public void onResume()
    {
        super.onResume();

        invalidateOptionsMenu();

        new BadgeTask(UploadView.this).execute();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * No HUD is created once the activity is finishing.
     */
    public void showHUD()
    {
        if (isFinishing() == false)
        {
            hud = new MibeniaHUD();
            hud.showDialog(UploadView.this);
        }
    }

    /**
     * Dismisses only a dialog that is still showing, so calling it twice is harmless.
     */
    private void hideHUD() {
        if (hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    /**
     * Each stored component defaults to 0, so with no colours stored the result is opaque black;
     * r=255, g=128, b=0 gives 0xFFFF8000.
     */
    private void createSecondaryColor() {
        SharedPreferences colors = this.getSharedPreferences(FWL_COLORS, PREFERENCE_MODE_PRIVATE);
        secondary_color = Color.argb(255, colors.getInt("secondary_r", 0x00), colors.getInt("secondary_g", 0x00), colors.getInt("secondary_b", 0x00));
    }

    /*NAVIGATION DRAWER RELATED*/
    private void setupDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle( this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }
        };

        // allow the icon to show
        mDrawerToggle.setDrawerIndicatorEnabled(true);

        mDrawerLayout.addDrawerListener( mDrawerToggle);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }else{
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        //finally change the color
        BadgeDrawerArrowDrawable drawerArrowDrawable = new BadgeDrawerArrowDrawable(toolbar.getContext());
        drawerArrowDrawable.setTextColor(secondary_color);

        drawerArrowDrawable.setEnabled(false);

        mDrawerToggle.setDrawerArrowDrawable(drawerArrowDrawable);
    }

    /**
     * syncState after creation matches the toggle's icon to the drawer's restored state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    /**
     * Keeps the toggle's icon in step after rotation or other configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Plays the slide-out animation after the default back handling.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    // Back key moves the task to the background
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Any key press first closes an open drawer.
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)){
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // With false, the task is only moved when this activity is the root of its task; the
            // back key is consumed either way, so this screen is not finished by it.
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores a non-empty badge reply in the application object, shows or hides the total badge on
     * the drawer icon, and rewrites the per-item counts before refreshing the list. An empty reply
     * keeps the badges stored earlier.
     */
    @Override
    public void onBadgeTaskComplete(String output) {

        HOOHSingleton application = ((HOOHSingleton) getApplicationContext());

        if ( output != null && output.length() > 0 )
        {
            application.setBadges( output );
        }

        // A total badge is shown only when parsing finds one and the toggle exists; otherwise the
        // badge is switched off.
        if ( MibeniaUtils.parseBadges( application.getBadges(), "total" ) != null && mDrawerToggle != null )
        {
            BadgeDrawerArrowDrawable drawerArrowDrawable = (BadgeDrawerArrowDrawable) mDrawerToggle.getDrawerArrowDrawable();

            drawerArrowDrawable.setText( MibeniaUtils.parseBadges( application.getBadges(), "total" ) );

            if ( drawerArrowDrawable.getEnabled() == false )
            {
                drawerArrowDrawable.setEnabled( true );
            }
        }
        else if ( mDrawerToggle != null )
        {
            BadgeDrawerArrowDrawable drawerArrowDrawable = (BadgeDrawerArrowDrawable) mDrawerToggle.getDrawerArrowDrawable();

            if ( drawerArrowDrawable.getEnabled() == true )
            {
                drawerArrowDrawable.setEnabled( false );
            }
        }

        if ( mDrawerList != null )
        {
            DrawerMenuAdapter DrawerAdapter = (DrawerMenuAdapter) mDrawerList.getAdapter();

            if ( DrawerAdapter != null )
            {
                // Entries 3 to 11 of the adapter's count list are overwritten, with "" where a
                // badge is missing, so the list needs at least 12 entries.
                ArrayList<String> numbers = DrawerAdapter.getNotificationsArray();

                if ( numbers != null )
                {
                    numbers.set( 3, MibeniaUtils.parseBadges( application.getBadges(), "menu-resorts" ) != null ? MibeniaUtils.parseBadges( application.getBadges(), "menu-resorts" ) :   "" );
                    numbers.set( 4, MibeniaUtils.parseBadges( application.getBadges(), "menu-my-holidays" ) != null ? MibeniaUtils.parseBadges( application.getBadges(), "menu-my-holidays" ) :  "" );
                    numbers.set( 5, MibeniaUtils.parseBadges( application.getBadges(), "menu-my-trips" ) != null ? MibeniaUtils.parseBadges( application.getBadges(), "menu-my-trips" ) : "" );
                    numbers.set( 6, MibeniaUtils.parseBadges( application.getBadges(), "menu-my-photos" ) != null ? MibeniaUtils.parseBadges( application.getBadges(), "menu-my-photos" ) :  "" );
                    numbers.set( 7, MibeniaUtils.parseBadges( application.getBadges(), "menu-offers-vouchers" ) != null ? MibeniaUtils.parseBadges( application.getBadges(), "menu-offers-vouchers" ) :   "" );
                    numbers.set( 8, MibeniaUtils.parseBadges( application.getBadges(), "menu-live-chat" ) != null ? MibeniaUtils.parseBadges( application.getBadges(), "menu-live-chat" ) : "" );
                    numbers.set( 9, MibeniaUtils.parseBadges( application.getBadges(), "menu-groups" ) != null ? MibeniaUtils.parseBadges( application.getBadges(), "menu-groups" ) : "" );
                    numbers.set( 10, MibeniaUtils.parseBadges( application.getBadges(), "menu-my-account" ) != null ? MibeniaUtils.parseBadges( application.getBadges(), "menu-my-account" ) :  "" );
                    numbers.set(11, MibeniaUtils.parseBadges(application.getBadges(), "menu-notification-center") != null ? MibeniaUtils.parseBadges(application.getBadges(), "menu-notification-center") : "");
                }

                DrawerAdapter.notifyDataSetChanged();
            }
        }
    }
}
