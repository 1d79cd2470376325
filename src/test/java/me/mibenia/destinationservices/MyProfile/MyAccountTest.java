/*
 * Robolectric tests that drive the profile screen MyAccount against the backend started for each
 * test, then check two things: the user record the backend stores, and what a freshly opened
 * screen shows. setUp signs a user in and copies that user's record into the "mainDelegate"
 * preferences. open builds the screen and waits for its avatar. Edits are typed into fields or
 * made by clicking toggles and buttons, and the screen's snackbar text is read back through
 * message. The photo tests feed camera and gallery results in through receiveResult, and a custom
 * MediaStore shadow decodes picked files from the bytes registered for their URI.
 */
package me.mibenia.destinationservices.MyProfile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.mibenia.destinationservices.FWLAlert.MibeniaSwitch;
import me.mibenia.destinationservices.R;

import static me.mibenia.destinationservices.AppTestSupport.backend;
import static me.mibenia.destinationservices.AppTestSupport.settle;
import static me.mibenia.destinationservices.AppTestSupport.signIn;
import static me.mibenia.destinationservices.AppTestSupport.startBackend;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics give Bitmap creation, PNG compression and decoding real pixels, which the photo
 * tests check through widths and a pixel colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAccountTest {

    /**
     * The application context, used to start the backend, sign in, and read the preferences the
     * screen writes.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The backend must run before signIn, whose returned JSON record supplies every value
        // written below.
        startBackend(context);
        // the profile values the login leaves besides the user id and names
        JSONObject anna = signIn(context, "anna@example.com");
        // commit writes synchronously, so the values are stored before any test builds the
        // activity.
        context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).edit()
                .putString("email", anna.getString("email"))
                .putString("password", anna.getString("password"))
                .putString("phone", anna.getString("phone"))
                .putString("user_bio", anna.getString("bio"))
                .putBoolean("phone_public", anna.getBoolean("phone_public"))
                .putBoolean("email_public", anna.getBoolean("email_public"))
                .putBoolean("is_public", anna.getBoolean("is_public"))
                .putBoolean("has_holiday", true)
                .commit();
    }

    /**
     * setup() takes the activity through create, start and resume. Waiting for the avatar drawable
     * makes every test start from a screen that has finished loading, and calling open a second
     * time yields a new instance that shows only persisted values.
     */
    private MyAccount open() {
        MyAccount account = Robolectric.buildActivity(MyAccount.class).setup().get();
        ImageView avatar = account.findViewById(R.id.avatarImage);
        settle(() -> avatar.getDrawable() != null);
        return account;
    }

    /**
     * Works for EditText fields as well, since EditText is a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * setText replaces the whole content, so an empty string clears the field.
     */
    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /** The text of the snackbar the screen shows, or null. */
    private static String snackbar(View view) {
        // Depth-first search of the view tree for Material's snackbar text view, returning its
        // text at the first match.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = snackbar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String message(Activity screen) {
        // A one-element array lets the lambda store each search result, since a lambda can only
        // capture effectively final locals; settle stops once the search finds text.
        String[] shown = new String[1];
        settle(() -> (shown[0] = snackbar(screen.getWindow().getDecorView())) != null);
        return shown[0];
    }

    @Test
    public void editedProfileIsSavedAndShownAgain() throws Exception {
        // The first three checks confirm the screen shows the record seeded in setUp before
        // anything is edited.
        MyAccount account = open();
        assertEquals("Anna", text(account, R.id.firstNameField));
        assertEquals("+44 7700 900001", text(account, R.id.phoneField));
        assertEquals("Beach lover and volleyball player.", text(account, R.id.userBioField));

        type(account, R.id.firstNameField, "Annie");
        type(account, R.id.phoneField, "+44 7700 900111");
        type(account, R.id.userBioField, "Sailing now too.");
        account.findViewById(R.id.saveProfileButton).performClick();
        // The snackbar text is not checked here; waiting for it keeps the backend from being read
        // before the save completes.
        message(account);
        JSONObject anna = backend().find("users", "1");
        assertEquals("Annie", anna.getString("first_name"));
        assertEquals("+44 7700 900111", anna.getString("phone"));
        assertEquals("Sailing now too.", anna.getString("bio"));

        // A second screen shows the edits only if they were stored, not merely left in the first
        // screen's fields.
        MyAccount again = open();
        assertEquals("Annie", text(again, R.id.firstNameField));
        assertEquals("+44 7700 900111", text(again, R.id.phoneField));
        assertEquals("Sailing now too.", text(again, R.id.userBioField));
    }

    @Test
    public void newPasswordIsSaved() throws Exception {
        MyAccount account = open();
        type(account, R.id.passField, "sunshine9");
        type(account, R.id.confirmPassField, "sunshine9");
        account.findViewById(R.id.changePassButton).performClick();
        assertEquals("Your password has been changed.", message(account));
        // The new password reaches the backend record itself, not just the screen.
        assertEquals("sunshine9", backend().find("users", "1").getString("password"));
    }

    @Test
    public void phoneEmailAndProfileVisibilityAreSavedAndShownAgain() throws Exception {
        MyAccount account = open();
        MibeniaSwitch phone = account.findViewById(R.id.phoneToggle);
        MibeniaSwitch email = account.findViewById(R.id.emailToggle);
        MibeniaSwitch profile = account.findViewById(R.id.privacy_toggle);
        // The phone starts private, so one click makes it public, while the email and profile
        // start public and one click makes each private, as the settle conditions below expect.
        assertEquals("Phone (private)", text(account, R.id.phoneTextView));

        phone.performClick();
        // Each wait checks the backend before the next click, so the three saves never overlap.
        settle(() -> backend().find("users", "1").optBoolean("phone_public"));
        email.performClick();
        settle(() -> !backend().find("users", "1").optBoolean("email_public"));
        profile.performClick();
        settle(() -> !backend().find("users", "1").optBoolean("is_public"));
        assertEquals("Phone (public)", text(account, R.id.phoneTextView));
        assertEquals("Email (private)", text(account, R.id.emailContainerInnerTitle));
        // The default of true means this wait ends only once false is actually stored in the
        // preferences.
        settle(() -> !context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getBoolean("is_public", true));

        MyAccount again = open();
        // The reopened screen must show the toggles in their saved states.
        assertEquals(true, ((MibeniaSwitch) again.findViewById(R.id.phoneToggle)).isChecked());
        assertEquals(false, ((MibeniaSwitch) again.findViewById(R.id.emailToggle)).isChecked());
        assertEquals(false, ((MibeniaSwitch) again.findViewById(R.id.privacy_toggle)).isChecked());
        assertEquals("Phone (public)", text(again, R.id.phoneTextView));
    }

    @Test
    public void cameraShotBecomesTheProfilePhoto() throws Exception {
        // Granting the camera permission up front lets the camera choice start the capture at once
        // instead of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MyAccount account = open();
        account.findViewById(R.id.changeImageButton).performClick();
        // The latest dialog is the choice sheet that changeImageButton opens.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult[] shot = new ShadowActivity.IntentForResult[1];
        settle(() -> (shot[0] = shadowOf(account).getNextStartedActivityForResult()) != null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot[0].intent.getAction());

        // the device's camera: a 400 x 400 picture
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // The 400 x 400 bitmap is returned in the "data" extra, where an ACTION_IMAGE_CAPTURE
        // result carries its picture.
        shadowOf(account).receiveResult(shot[0].intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        Bitmap shown = ((BitmapDrawable) ((ImageView) account.findViewById(R.id.avatarImage)).getDrawable()).getBitmap();
        // The screen shows the 400-pixel shot 300 pixels wide, so it scales the picture before
        // showing it.
        assertEquals(300, shown.getWidth());

        account.findViewById(R.id.saveProfileButton).performClick();
        assertEquals("Your photo has been saved.", message(account));
        String photo = backend().find("users", "1").getString("photo");
        // The stored path must end in "/files/" followed by the photo name the backend now holds.
        assertEquals(true, context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getString("photo", "").endsWith("/files/" + photo));

        // the account and its drawer show the uploaded photo from now on
        MyAccount again = open();
        assertEquals(300, ((BitmapDrawable) ((ImageView) again.findViewById(R.id.avatarImage)).getDrawable()).getBitmap().getWidth());
        ImageView drawerAvatar = again.findViewById(R.id.menuAvatar);
        // The drawer avatar loads separately, so the test waits until it holds a BitmapDrawable
        // before reading its width.
        settle(() -> drawerAvatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(300, ((BitmapDrawable) drawerAvatar.getDrawable()).getBitmap().getWidth());
    }

    /** The device's media store reads the picked file (Robolectric's own shadow hands back a blank picture). */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceMediaStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @Config(shadows = DeviceMediaStore.class)
    public void pickedGalleryPictureBecomesTheProfilePhoto() throws Exception {
        // With the storage permission granted, choosing the library starts the picker without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        MyAccount account = open();
        account.findViewById(R.id.changeImageButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.library).performClick();
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
        settle(() -> (pick[0] = shadowOf(account).getNextStartedActivityForResult()) != null);
        // The started intent carries the actual request under EXTRA_INTENT, as a chooser does, so
        // the action and type are read from that inner intent.
        Intent asked = pick[0].intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("image/*", asked.getType());

        // the device's gallery: the picked file is a 500 x 400 PNG
        Bitmap picture = Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        // The picture is compressed to PNG and registered as the bytes the content resolver
        // returns for the URI, which DeviceMediaStore then decodes.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri file = Uri.parse("content://media/external/images/media/7");
        shadowOf(context.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(account).receiveResult(pick[0].intent, Activity.RESULT_OK, new Intent().setData(file));

        account.findViewById(R.id.saveProfileButton).performClick();
        assertEquals("Your photo has been saved.", message(account));
        // The uploaded bytes are fetched by the photo name in the user record and decoded.
        byte[] uploaded = backend().upload(backend().find("users", "1").getString("photo"));
        Bitmap stored = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // The 500 x 400 picture arrives 300 wide, and a green pixel at 150,150 shows that the
        // uploaded image carries the picked file's content.
        assertEquals(300, stored.getWidth());
        assertEquals(Color.GREEN, stored.getPixel(150, 150));
    }

    @Test
    public void refusedChangesShowTheServersWordAndChangeNothing() throws Exception {
        MyAccount account = open();
        type(account, R.id.passField, "sunshine9");
        type(account, R.id.confirmPassField, "sunshine8");
        account.findViewById(R.id.changePassButton).performClick();
        // With mismatched passwords, neither the backend nor the stored preference may change from
        // the value seeded in setUp.
        assertEquals("The passwords do not match.", message(account));
        assertEquals("secret1", backend().find("users", "1").getString("password"));
        assertEquals("secret1", context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getString("password", null));

        // Clearing the last name and saving must leave the stored name in place.
        type(account, R.id.lastNameField, "");
        account.findViewById(R.id.saveProfileButton).performClick();
        // No message is awaited here; the save counts as finished once its progress view is no
        // longer visible.
        settle(() -> account.findViewById(R.id.progress_view_email).getVisibility() != View.VISIBLE);
        assertEquals("Berg", backend().find("users", "1").getString("last_name"));
        // A freshly opened screen still shows the old last name.
        assertEquals("Berg", text(open(), R.id.lastNameField));
    }

    @Test
    public void cameraOpensOnceTheUserAllowsIt() throws Exception {
        // No permission is granted in this test, so choosing the camera must first request one.
        MyAccount account = open();
        account.findViewById(R.id.changeImageButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        ShadowActivity.PermissionsRequest[] asked = new ShadowActivity.PermissionsRequest[1];
        settle(() -> (asked[0] = shadowOf(account).getLastRequestedPermission()) != null);
        assertEquals(android.Manifest.permission.CAMERA, asked[0].requestedPermissions[0]);

        // the system's dialog: the user allows the camera
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The test delivers the permission result itself, using the request code and permissions
        // the screen asked with.
        account.onRequestPermissionsResult(asked[0].requestCode, asked[0].requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The result is read without waiting, so the capture must start during the permission
        // callback.
        ShadowActivity.IntentForResult shot = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
    }

    @Test
    public void savingTheProfileLeavesAnUnchangedPhotoAsItIs() throws Exception {
        // The photo name is read before any edit, so it can be compared after a save that changes
        // only the bio.
        String photo = backend().find("users", "1").getString("photo");
        MyAccount account = open();
        type(account, R.id.userBioField, "Sailing now too.");
        account.findViewById(R.id.saveProfileButton).performClick();
        assertEquals("Your profile has been saved.", message(account));
        assertEquals(photo, backend().find("users", "1").getString("photo"));
    }
}
