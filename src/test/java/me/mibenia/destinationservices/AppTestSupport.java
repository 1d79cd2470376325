package me.mibenia.destinationservices;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;
import me.mibenia.destinationservices.Login.LoginScreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The device's part shared by the tests and the launcher: the back end, the link setting, a signed-in user. */
public final class AppTestSupport {

    private static Backend backend;

    private AppTestSupport() {
    }

    /** Starts a fresh back-end stand-in and points the app at it, as a configured device holds it. */
    public static Backend startBackend(Context context) throws Exception {
        // frames come only as the clock is advanced, so that endless animations (spinners) can't spin idle()
        ShadowChoreographer.setPaused(true);
        if (backend != null) backend.stop();
        backend = Backend.start(0);
        context.getSharedPreferences("API", Context.MODE_PRIVATE).edit()
                .putString("link", "http://127.0.0.1:" + backend.port() + "/api/")
                .putString("key", "test&v=3&operator_id=&locale=en")
                .commit();
        Robolectric.setupContentProvider(PicassoProvider.class, context.getPackageName() + ".com.squareup.picasso");
        return backend;
    }

    public static Backend backend() {
        return backend;
    }

    /** Stores the seeded user with this e-mail as the signed-in user, as a login leaves it. */
    public static JSONObject signIn(Context context, String email) throws Exception {
        JSONObject user = backend.userByEmail(email);
        SharedPreferences.Editor editor = context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).edit();
        editor.putString("user_id", user.getString("id"))
                .putString("first_name", user.optString("first_name"))
                .putString("last_name", user.optString("last_name"))
                .putString("photo", "http://127.0.0.1:" + backend.port() + "/files/" + user.optString("photo"))
                .commit();
        return user;
    }

    /** Logs in on the login screen as a user does; @return the screen the login opens. */
    public static Intent logIn(String email, String password) {
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        settle(() -> screen.findViewById(R.id.main_scroll).getAlpha() == 1);
        ((EditText) screen.findViewById(R.id.emailField)).setText(email);
        ((EditText) screen.findViewById(R.id.passwordField)).setText(password);
        screen.findViewById(R.id.loginButton).performClick();
        settle(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Opens the drawer of a signed-in screen with its toolbar button and taps the row at this position. */
    public static void tapDrawerRow(Activity screen, int position) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        settleDrawer(screen, () -> drawer(screen).isDrawerOpen(GravityCompat.START));
        ListView rows = screen.findViewById(R.id.navList);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    /** settle(done) while the display draws the screen's drawer (its slides move only as frames are drawn). */
    public static void settleDrawer(Activity screen, BooleanSupplier done) {
        DrawerLayout drawer = drawer(screen);
        settle(() -> {
            drawer.computeScroll();
            return done.getAsBoolean();
        });
    }

    private static DrawerLayout drawer(Activity screen) {
        return (DrawerLayout) screen.findViewById(R.id.navList).getParent();
    }

    /** The activity this one started for a result (taken off its started activities too), or null. */
    public static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        if (asked != null) shadowOf(activity).getNextStartedActivity();
        return asked;
    }

    /** Runs the main looper and its clock until the condition holds (the app's tasks run on background threads). */
    public static void settle(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return;
            sleep();
        }
        throw new AssertionError("the app did not get there in time");
    }

    /** Runs the main looper for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep();
        }
    }

    /**
     * Starts the activity a screen asked for with startActivityForResult, as the system does (with its
     * own copy of the intent and the caller as its calling activity), checks that it is the expected
     * screen and returns it.
     */
    public static <T extends Activity> T startNextForResult(Activity from, Class<T> type) {
        Intent intent = copy(shadowOf(from).getNextStartedActivityForResult().intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> next = Robolectric.buildActivity(type, intent);
        shadowOf(next.get()).setCallingActivity(from.getComponentName());
        return next.setup().get();
    }

    /** Hands the result a finished screen set back to the screen that started it (a copy, as the system passes it). */
    public static void deliverResult(Activity finished, Activity caller) {
        Intent data = shadowOf(finished).getResultIntent();
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), data == null ? null : copy(data));
    }

    /** An intent as it arrives in another activity: marshalled, so its extras are no longer the sender's objects. */
    private static Intent copy(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The device's camera folder (DCIM/Camera), where camera apps and the upload screens write. As on a
     * device, the public folders lie in the shared storage (Robolectric keeps them apart); the storage
     * is one folder for all tests, as FileProvider keeps the roots it found for the whole process.
     */
    public static File cameraFolder() {
        Path storage = Paths.get("target", "device-storage").toAbsolutePath();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        folder.mkdirs();
        return folder;
    }

    /**
     * Plays the device's media: adds a file of the back end's seed files (an image or video.mp4) to
     * the media store's collection (images or videos) in the camera folder, as a camera app does,
     * and returns the file the pickers will find.
     */
    public static File putDeviceMedia(Context context, Uri collection, String seedFile) throws Exception {
        cameraFolder();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, seedFile);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        Uri uri = context.getContentResolver().insert(collection, values);
        try (Cursor row = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            Files.copy(Paths.get("stubs", "backend", "files", seedFile), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file;
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
