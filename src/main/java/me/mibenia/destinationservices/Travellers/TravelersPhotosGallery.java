/*
 * Shows a swipeable full-screen gallery of traveller photos. The launching intent supplies the
 * photo list and the start page. For the current page it shows the uploader's name, avatar, like
 * count and like/report state, and page swipes refresh these. Signed-in users can toggle a like or
 * report on the current photo through background POST requests; guests get a login prompt instead.
 * A successful reply flips the item's flag in the shared list, and closing with the close button
 * hands that list back to the caller as the "photos" result extra.
 */
package me.mibenia.destinationservices.Travellers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;
import com.google.android.material.snackbar.Snackbar;

import de.mateware.snacky.Snacky;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertViewDouble;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 *
 * Photo gallery screen
 * it includes a viewPager using TravelersPhotosGalleryAdapter
 * TravelersPhotosFeedItem items contain information for each photo
 *
 */

public class TravelersPhotosGallery extends AppCompatActivity {

    /**
     * One page per entry of resultList; its current item is the index that likeAction and
     * flagAction use to pick the photo to send.
     */
    private ViewPager viewPager;
    private TextView imageCount;
    private TextView userName;
    private CircleImageView avatar;
    private TextView likesCount;
    private ImageButton likeButton;
    private ImageButton flagButton;

    /**
     * Start page taken from the "position" extra; Bundle.getInt gives 0 when the key is absent, so
     * the gallery then opens on the first photo.
     */
    private int previousPosition;
    /**
     * The one list shared by this screen, the pager adapter and the like/report tasks, so a toggle
     * made by a task shows in the list returned on close; it is replaced by the "photos" extra and
     * is null when that extra is missing.
     */
    private List<TravelersPhotosFeedItem> resultList = new ArrayList<>();
    /**
     * Preferences file holding the API base "link" and the request "key" read by both background
     * tasks.
     */
    private static final String API_DATA = "API";
    /**
     * Same value as Context.MODE_PRIVATE, used for every preferences lookup here.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    /**
     * Set in onCreate and read by likeAction and flagAction to choose between the login prompt and
     * a server request.
     */
    private boolean isGuest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.travelers_photos_gallery);
        // The first face styles the page count and like count, the second the user name.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        Typeface tfb = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        ImageButton closeButton = (ImageButton) findViewById(R.id.closeGallery);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list goes back even if nothing changed, so the caller can replace its copy
                // with the one carrying any like/report flags toggled here; the cast holds because
                // the field holds an ArrayList both from its initializer and from
                // getParcelableArrayList.
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("photos", (ArrayList<? extends Parcelable>) resultList);
                setResult(RESULT_OK,intent);

                finish();
                // Called after finish so the closing screen fades instead of using the default
                // transition.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // Handed to the adapter so that tapping a photo fades this like/report bar in or out.
        final LinearLayout likeReportContainer = (LinearLayout) findViewById(R.id.like_report_container);

        imageCount = (TextView) findViewById(R.id.imageCount);
        imageCount.setTypeface(tf);
        imageCount.setTextSize(14);

        userName = (TextView) findViewById(R.id.user_name);
        userName.setTypeface(tfb);

        avatar = (CircleImageView) findViewById(R.id.avatar);

        likesCount = (TextView) findViewById(R.id.likes_count);
        likesCount.setTypeface(tf);
        likesCount.setTextSize(12);

        likeButton = (ImageButton) findViewById(R.id.likes_button);
        flagButton = (ImageButton) findViewById(R.id.flag_button);

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeAction();
            }
        });

        flagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flagAction();
            }
        });


        // Both extras are read before any view is filled, because the header and pager below
        // depend on them.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            previousPosition = bundle.getInt("position");
            resultList = bundle.getParcelableArrayList("photos");
        }

        // Without a photo list there is nothing to page through, so the else branch closes the
        // screen at once.
        if (resultList != null) {

            // A stored "photo" preference is taken as a signed-in user; when it is absent the user
            // is treated as a guest, which only affects what the like and flag buttons do.
            SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String photo = sharedPreferences.getString("photo", null);

            if (photo != null) {
                isGuest = false;
            } else {
                isGuest = true;
            }

            // The count is one-based: with previousPosition 2 and five photos, the resource is
            // formatted with "3" and "5".
            imageCount.setText(getString(R.string.gallery_count_concatenation, String.valueOf(previousPosition + 1), String.valueOf(resultList.size())));                //setting the count of pages


            // The header for the start page is filled here by hand because the page-change
            // listener is registered only after setCurrentItem, so it does not fire for this first
            // jump.
            TravelersPhotosFeedItem item = resultList.get(previousPosition);

            if (item != null) {

                // The header is filled only when both name and avatar URL exist; otherwise the
                // views keep what the layout gave them.
                if (item.getUser_name() != null && item.getUser_photo() != null) {

                    userName.setText(item.getUser_name());
                    likesCount.setText(item.getLikes());
                    // The avatar is fetched at 90 by 90 pixels and fitted inside the circle view
                    // without cropping.
                    Picasso.get().load(item.getUser_photo()).resize(90, 90).centerInside().into(avatar);

                    // Only the value 1 counts as liked; any other value shows the white button.
                    int liked = item.getUser_liked();
                    if (liked == 1) {
                        likeButton.setImageResource(R.drawable.likebuttonred);
                        // The tag records which drawable is showing, so every image change must
                        // also update the tag.
                        likeButton.setTag(R.drawable.likebuttonred);
                    } else {
                        likeButton.setImageResource(R.drawable.likebuttonwhite);
                        likeButton.setTag(R.drawable.likebuttonwhite);
                    }

                    int reported = item.getUser_reported();
                    if (reported == 1) {
                        flagButton.setImageResource(R.drawable.flagred);
                        // Same tag rule as the like button.
                        flagButton.setTag(R.drawable.flagred);
                    } else {
                        flagButton.setImageResource(R.drawable.flagwhite);
                        flagButton.setTag(R.drawable.flagwhite);
                    }
                }
            }

            // The adapter gets the same list instance rather than a copy, so its page count
            // follows this list.
            TravelersPhotosGalleryAdapter adapter = new TravelersPhotosGalleryAdapter(this, resultList, likeReportContainer);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(previousPosition, true);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Repeats the start-page header logic for each newly selected page, including
                    // the one-based count, e.g. position 0 of 4 shows "1" and "4".
                    imageCount.setText(getString(R.string.gallery_count_concatenation, String.valueOf(position + 1), String.valueOf(resultList.size())));

                    TravelersPhotosFeedItem item = resultList.get(position);

                    // Items lacking a name or avatar URL leave the previous page's header, like
                    // count and button states on screen.
                    if (item != null && item.getUser_name() != null && item.getUser_photo() != null) {
                        userName.setText(item.getUser_name());
                        likesCount.setText(item.getLikes());
                        Picasso.get().load(item.getUser_photo()).resize(90, 90).centerInside().into(avatar);

                        int liked = item.getUser_liked();
                        if (liked == 1) {
                            likeButton.setImageResource(R.drawable.likebuttonred);
                            likeButton.setTag(R.drawable.likebuttonred);
                        } else {
                            likeButton.setImageResource(R.drawable.likebuttonwhite);
                            likeButton.setTag(R.drawable.likebuttonwhite);
                        }

                        int reported = item.getUser_reported();
                        if (reported == 1) {
                            flagButton.setImageResource(R.drawable.flagred);
                            flagButton.setTag(R.drawable.flagred);
                        } else {
                            flagButton.setImageResource(R.drawable.flagwhite);
                            flagButton.setTag(R.drawable.flagwhite);
                        }
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        } else {
            // Reached when the intent carried no "photos" list.
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }


    /**
     * Guests get a two-button dialog offering login; signed-in users send a like toggle for the
     * photo on the current page, provided it has a photo id.
     */
    private void likeAction() {

        if (isGuest) {
            // Each localized string has an English fallback, used when Localize.translate returns
            // null.
            String title = Localize.translate(this, "GuestViews", "GuestHome", "guestAlertNoAccount");
            if (title == null) {
                title = "No account";
            }
            String alert = Localize.translate(this, "Modals", "TravelersGalleryModal", "like_photo_alert");
            if (alert == null) {
                alert = "You have to be logged in to like a photo.";
            }
            String cancel = Localize.translate(this, "alert", "alert_button_cancel", null);
            if (cancel == null) {
                cancel = "Cancel";
            }
            String login = Localize.translate(this, "alert", "alert_button_login", null);
            if (login == null) {
                login = "Login";
            }

            final MibeniaAlertViewDouble alertDouble = new MibeniaAlertViewDouble(this);
            alertDouble.showDialog(this, title, alert, cancel,login);

            // The first button only dismisses the dialog; the second dismisses it and opens the
            // login screen.
            alertDouble.dialogButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDouble.dialog.dismiss();
                }
            });

            alertDouble.dialogButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDouble.dialog.dismiss();
                    Intent intent = new Intent(TravelersPhotosGallery.this, LoginScreen.class);
                    // FLAG_ACTIVITY_CLEAR_TOP makes an existing login screen in the task come to
                    // the front, with the activities above it removed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                }
            });

        } else {

            // The page index is captured now and travels with the request, so the reply updates
            // the photo that was liked even if the user has swiped on meanwhile.
            int page = viewPager.getCurrentItem();

            TravelersPhotosFeedItem item = resultList.get(page);

            if (item != null && item.getPhoto_id() != null) {
                String photo_id = item.getPhoto_id();

                tryLikeImage(photo_id, page);
            }
        }
    }


    /**
     * Same flow as likeAction, except for the guest alert text and the request sent for signed-in
     * users, which is a report toggle.
     */
    private void flagAction() {

        if (isGuest) {
            String title = Localize.translate(this, "GuestViews", "GuestHome", "guestAlertNoAccount");
            if (title == null) {
                title = "No account";
            }
            String alert = Localize.translate(this, "Modals", "TravelersGalleryModal", "report_photo_alert");
            if (alert == null) {
                alert = "You have to be logged in to report a photo.";
            }
            String cancel = Localize.translate(this, "alert", "alert_button_cancel", null);
            if (cancel == null) {
                cancel = "Cancel";
            }
            String login = Localize.translate(this, "alert", "alert_button_login", null);
            if (login == null) {
                login = "Login";
            }

            final MibeniaAlertViewDouble alertDouble = new MibeniaAlertViewDouble(this);
            alertDouble.showDialog(this, title, alert, cancel,login);

            alertDouble.dialogButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDouble.dialog.dismiss();
                }
            });

            alertDouble.dialogButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDouble.dialog.dismiss();
                    Intent intent = new Intent(TravelersPhotosGallery.this, LoginScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                }
            });

        } else {

            int page = viewPager.getCurrentItem();

            TravelersPhotosFeedItem item = resultList.get(page);

            if (item != null && item.getPhoto_id() != null) {
                String photo_id = item.getPhoto_id();

                tryFlagImage(photo_id, page);
            }
        }
    }


    /**
     * The snackbar takes the navigation bar colour as its background, or 0 when there is no
     * window, and shows the message for the long duration with a trailing newline added.
     */
    private void showNotification(String message){

        int backgroundColor = 0;
        Window window = this.getWindow();
        if (window != null) {
            backgroundColor = window.getNavigationBarColor();
        }
        Snacky.builder().setActivity(this)
                .setBackgroundColor(backgroundColor)
                .setActionText(null)
                .setText(message + "\n")
                .setDuration(Snackbar.LENGTH_LONG)
                .build()
                .show();
    }


    /**
     * With a connection, a LikeImage task starts; without one, an error dialog appears whose
     * button calls this method again. The loop of retry dialogs ends once the network is back or
     * the screen is finishing.
     */
    public void tryLikeImage(final String photo_id, final int page) {

        if (MibeniaUtils.isNetworkAvailable(TravelersPhotosGallery.this)) {
            new LikeImage(this, photo_id, page).execute();

        } else {    //if there is no connection

            // No dialog is shown while the activity is finishing.
            if (!this.isFinishing()) {

                final MibeniaAlertView alert = new MibeniaAlertView(this);
                alert.showDialog(this, alertString("title"), alertString("content"), alertString("button"));

                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();
                        tryLikeImage(photo_id, page);
                    }
                });

            }
        }
    }


    /**
     * Static and holding only a weak reference, so a pending request does not keep a closed
     * gallery in memory; each step returns early once the activity is gone.
     */
    private static class LikeImage extends AsyncTask<String, String, String> {

        private WeakReference<TravelersPhotosGallery> activityReference;
        private String photo_id;
        private int viewPagerPosition;

        LikeImage(TravelersPhotosGallery activity, String photoId, int pagerPosition) {
            super();
            activityReference = new WeakReference<>(activity);
            photo_id = photoId;
            viewPagerPosition = pagerPosition;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // A collected activity returns null here, and onPostExecute then also returns on the
            // missing activity.
            TravelersPhotosGallery activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            JSONParser jParser = new JSONParser();
            // The endpoint base and key come from the API preferences, and the user id from the
            // "mainDelegate" preferences written elsewhere.
            SharedPreferences sharedPreferences = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);            //getting link
            String link = sharedPreferences.getString("link", null);
            String key = sharedPreferences.getString("key", null);

            SharedPreferences sharedPreferencesMain = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = sharedPreferencesMain.getString("user_id", null);         //getting user's id

            // The stored link is used as a plain prefix with no separator added: link L and key K
            // give L + "likeTravelerPhoto/?key=" + K.
            String my_url = link + "likeTravelerPhoto/?key=" + key;

            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("user_id", user_id);
            postDataParams.put("photo_id", photo_id);

            // The reply body goes to onPostExecute as a string and is parsed there on the main
            // thread.
            return jParser.makeHttpRequest(my_url, "POST", postDataParams);
        }

        @Override
        protected void onPostExecute(String s) {

            TravelersPhotosGallery activity = activityReference.get();
            if (activity == null) {
                return;
            }

            // Only a top-level JSON object is accepted; a null body, an array, a bare value or
            // unparsable text leaves json null, and then nothing is shown or changed.
            JSONObject json = null;
            if (s != null) {
                try {
                    Object obj = new JSONTokener(s).nextValue();
                    if (obj instanceof JSONObject) {
                        json = new JSONObject(s);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (json != null) {

                try {
                    // A missing "success" field counts as failure and produces the generic error
                    // notification.
                    boolean success = json.has("success") && json.getBoolean("success");

                    if (success) {

                        // Both fields are optional: without "message" nothing is shown or updated,
                        // and without "count" the note is shown but the item is left unchanged.
                        // E.g. {"success":true,"message":"m","count":"12"} on an item with
                        // user_liked 0 sets likes to "12" and user_liked to 1, and turns the
                        // button red if that page is shown.
                        String message = null;
                        if (json.has("message")) {
                            message = json.getString("message");
                        }
                        String count = null;
                        if (json.has("count")) {
                            count = json.getString("count");
                        }

                        if (message != null) {

                            activity.showNotification(message);

                            if (count != null) {


                                TravelersPhotosFeedItem item = activity.resultList.get(viewPagerPosition);

                                if (item != null && item.getPhoto_id() != null) {

                                    // The count is stored as the server's string and shown as is
                                    // while the liked page is still on screen.
                                    boolean shown = activity.viewPager.getCurrentItem() == viewPagerPosition;
                                    item.setLikes(count);
                                    if (shown) {
                                        activity.likesCount.setText(item.getLikes());
                                    }

                                    // The new like state is the opposite of the item's user_liked
                                    // flag. The button is set to match only while this page is
                                    // shown, so the list sent back on close agrees with the screen.
                                    if (item.getUser_liked() == 1) {

                                        item.setUser_liked(0);
                                        if (shown) {
                                            activity.likeButton.setImageResource(R.drawable.likebuttonwhite);
                                            activity.likeButton.setTag(R.drawable.likebuttonwhite);
                                        }

                                    } else {

                                        item.setUser_liked(1);
                                        if (shown) {
                                            activity.likeButton.setImageResource(R.drawable.likebuttonred);
                                            activity.likeButton.setTag(R.drawable.likebuttonred);
                                        }
                                    }
                                }
                            }
                        }
                    } else {

                        // A reply with "success" false shows only the generic error title.
                        activity.showNotification(activity.alertString("title"));    //if there is an error with the server
                    }

                } catch (JSONException e) {
                    // Also reached when "success" or another field has the wrong type, e.g. a
                    // non-boolean "success".
                    e.printStackTrace();
                    activity.showNotification(activity.alertString("title"));    //if there is an error with the server
                }

            }

        }
    }


    /**
     * Same connection check and retry-dialog loop as tryLikeImage, but it starts a FlagImage task.
     */
    public void tryFlagImage(final String photoID, final int position) {

        if (MibeniaUtils.isNetworkAvailable(TravelersPhotosGallery.this)) {
            new FlagImage(this, photoID, position).execute();

        } else {    //if there is no connection

            if (!this.isFinishing()) {

                final MibeniaAlertView alert = new MibeniaAlertView(this);
                alert.showDialog(this, alertString("title"), alertString("content"), alertString("button"));

                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dialog.dismiss();

                        tryFlagImage(photoID, position);
                    }
                });
            }
        }
    }


    /**
     * Works like LikeImage, but posts to the report endpoint and needs no count in the reply.
     */
    private static class FlagImage extends AsyncTask<String, String, String> {

        private WeakReference<TravelersPhotosGallery> activityReference;
        private String photo_id;
        private int viewPagerPosition;

        FlagImage(TravelersPhotosGallery activity, String photoId, int pagerPosition) {
            super();
            activityReference = new WeakReference<>(activity);
            photo_id = photoId;
            viewPagerPosition = pagerPosition;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            TravelersPhotosGallery activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            JSONParser jParser = new JSONParser();
            SharedPreferences sharedPreferences = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);            //getting link
            String link = sharedPreferences.getString("link", null);
            String key = sharedPreferences.getString("key", null);

            SharedPreferences sharedPreferencesMain = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = sharedPreferencesMain.getString("user_id", null);         //getting user's id

            // Same prefix rule as the like request: link L and key K give L +
            // "reportTravelerPhoto/?key=" + K.
            String my_url = link + "reportTravelerPhoto/?key=" + key;

            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("user_id", user_id);
            postDataParams.put("photo_id", photo_id);

            return jParser.makeHttpRequest(my_url, "POST", postDataParams);

        }

        @Override
        protected void onPostExecute(String s) {

            TravelersPhotosGallery activity = activityReference.get();
            if (activity == null) {
                return;
            }

            JSONObject json = null;
            if (s != null) {
                try {
                    Object obj = new JSONTokener(s).nextValue();
                    if (obj instanceof JSONObject) {
                        json = new JSONObject(s);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (json != null) {

                try {
                    boolean success = json.has("success") && json.getBoolean("success");

                    if (success) {

                        String message = null;
                        if (json.has("message")) {
                            message = json.getString("message");
                        }

                        // A "message" alone is enough for the report toggle; the reply carries no
                        // count to store.
                        if (message != null) {

                            activity.showNotification(message);

                            TravelersPhotosFeedItem item = activity.resultList.get(viewPagerPosition);

                            if (item != null && item.getPhoto_id() != null) {

                                // The new report state is the opposite of the item's user_reported
                                // flag, and the flag button follows it while this page is shown.
                                boolean shown = activity.viewPager.getCurrentItem() == viewPagerPosition;
                                if (item.getUser_reported() == 1) {

                                    item.setUser_reported(0);
                                    if (shown) {
                                        activity.flagButton.setImageResource(R.drawable.flagwhite);
                                        activity.flagButton.setTag(R.drawable.flagwhite);
                                    }

                                } else {

                                    item.setUser_reported(1);
                                    if (shown) {
                                        activity.flagButton.setImageResource(R.drawable.flagred);
                                        activity.flagButton.setTag(R.drawable.flagred);
                                    }
                                }
                            }
                        }

                    } else {

                        activity.showNotification(activity.alertString("title"));    //if there is an error with the server
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    activity.showNotification(activity.alertString("title"));    //if there is an error with the server
                }

            }

        }
    }


    /**
     * Every call translates all three strings, then returns the title for "title", the content for
     * "content" and the button label for any other value; each falls back to an English default
     * when translation returns null.
     */
    private String alertString(String value) {

        String title = Localize.translate(TravelersPhotosGallery.this, "alert", "alert_title", null);
        if (title == null) {
            title = "ERROR";
        }

        String content = Localize.translate(TravelersPhotosGallery.this, "alert", "alert_content", null);
        if (content == null) {
            content = "Check your internet connection";
        }

        String button = Localize.translate(TravelersPhotosGallery.this, "alert", "alert_button_ok", null);
        if (button == null) {
            button = "Ok";
        }

        if (value.equals("title")) {
            return title;
        } else if (value.equals("content")) {
            return content;
        } else {
            return button;
        }

    }


}
