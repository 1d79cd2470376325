package me.mibenia.destinationservices;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.Backend;

import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;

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
        ListView rows = openDrawer(screen);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    /** Taps the drawer header's back arrow, which must close the drawer, then its avatar; @return the screen the avatar opens. */
    public static Intent tapDrawerArrowThenAvatar(Activity screen) {
        ListView rows = openDrawer(screen);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.menuBackButton).performClick();
        settleDrawer(screen, () -> !drawer(screen).isDrawerOpen(GravityCompat.START));
        if (shadowOf(screen).peekNextStartedActivity() != null) throw new AssertionError("the arrow opened a screen");
        rows = openDrawer(screen);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.menuAvatar).performClick();
        settleDrawer(screen, () -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static ListView openDrawer(Activity screen) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        settleDrawer(screen, () -> drawer(screen).isDrawerOpen(GravityCompat.START));
        return screen.findViewById(R.id.navList);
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

    /** What the launcher's start leaves in memory: the operator defaults' broadcast choices, as LoginScreen hands them to the application. */
    public static void appStarted(Context context) throws Exception {
        JSONObject defaults = new JSONObject(post("getDefault.json"));
        ((HOOHSingleton) context.getApplicationContext()).setBroadcast(defaults.getJSONObject("broadcast"));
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

    /** All texts under a view, one a line, in drawing order. */
    public static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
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

    /** The device has a camera app for this capture action, the storage permissions and its camera folder. */
    public static void cameraApp(String action) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        cameraFolder();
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

    /** Another device's request to the back end (form fields as key, value pairs): what another user does meanwhile. */
    public static String post(String endpoint, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            form.append(form.length() > 0 ? "&" : "").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/api/" + endpoint + "/?key=test").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** The view of a list row, after laying the list out on a phone-sized screen. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = null;
        // a list with changes still pending takes a second pass to show all its rows
        for (int pass = 0; pass < 2 && holder == null; pass++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            holder = list.findViewHolderForAdapterPosition(position);
        }
        if (holder == null) throw new AssertionError("no row " + position + " of " + list.getAdapter().getItemCount());
        return holder.itemView;
    }

    /**
     * The upload screens a chat has just started for a result (photos or videos from the library):
     * the device's picker hands back this file of the back end's sample files, the user taps
     * upload, the controller posts it, and each screen's result goes back to the one that started it.
     */
    @SuppressWarnings("unchecked")
    public static void uploadThroughScreens(Activity chat, String sampleFile) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = new File(app.getCacheDir(), sampleFile);
        Files.copy(Paths.get("stubs", "backend", "files", sampleFile), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);

        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(started.intent.getComponent().getClassName()), started.intent).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getPath());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectedIndexes", paths));
        settle(() -> screen.findViewById(R.id.mainLayout).getWidth() > 0);
        screen.findViewById(R.id.uploadButton).performClick();

        ShadowActivity.IntentForResult upload = shadowOf(screen).getNextStartedActivityForResult();
        Activity controller = Robolectric.buildActivity((Class<Activity>) Class.forName(upload.intent.getComponent().getClassName()), upload.intent).setup().get();
        settle(controller::isFinishing);
        shadowOf(screen).receiveResult(upload.intent, shadowOf(controller).getResultCode(), shadowOf(controller).getResultIntent());
        shadowOf(chat).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The user scrolls to the top of a chat list and pulls it down. */
    public static void pullDown(SwipeRefreshLayout swipe, RecyclerView list) {
        list.scrollToPosition(0);
        settle(100);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
        for (int y = 60; y <= 1050; y += 30) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 300, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 300, 1050, 0));
        // Robolectric runs the spinner's view animation without drawing, so the view never hears of its
        // end: tell it as the drawing frame would
        settle(300);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            View spinner = swipe.getChildAt(i);
            if (spinner.getClass().getName().startsWith("androidx.swiperefreshlayout")) {
                try {
                    Method end = View.class.getDeclaredMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(spinner);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
