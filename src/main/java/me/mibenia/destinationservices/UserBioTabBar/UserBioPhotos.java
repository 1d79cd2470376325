/*
 * Shows a user's bio header (photo, status dot, name, chat button, friendship button) above a
 * paged grid of that user's photo thumbnails, inside a UserBioTabBar host whose fields it reads
 * and whose request methods it calls. Paging is a loop between this fragment and the host:
 * reaching the bottom of the scroll view sets userBioPhotosReached and calls tryGetBioPhotos, and
 * the host passes the response to didFinishLoading. didFinishLoading parses it on a background
 * ParseResultObject and appends the results to the lists the grid adapter shows. The flag is
 * cleared and the host's page counter advanced only after the grid lays out again, so one page
 * request runs at a time. Friendship state goes from the host's friendship field through
 * redrawFriendshipButtons into the button tag, which the click handler reads back.
 */
package me.mibenia.destinationservices.UserBioTabBar;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosGallery;
import me.mibenia.destinationservices.NormalUser.MostPopularGridView;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.Adapter.UserBioPhotosAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBioPhotos extends Fragment {

    /**
     * Set in onCreateView by casting getActivity(), so the fragment must be hosted by
     * UserBioTabBar. Every method except newInstance and hasImage reads it and needs onCreateView
     * to have run with an attached activity.
     */
    private UserBioTabBar mainActivity;

    // View's used
    private FrameLayout fragmentContainer;

    private CircleImageView userPhoto;
    private View statusImage;
    private Button addFriendButton;

    private CardView no_result_card_view;
    private CardView result_card_view;

    private MostPopularGridView gridView;
    private UserBioPhotosAdapter userBioPhotosAdapter;
    private CircularProgressView userBioPhotosSpinner;

    /**
     * The adapter is built on this exact list object, so appending to it and then calling
     * notifyDataSetChanged is how new thumbnails reach the grid.
     */
    private ArrayList<String> userBioPhotosImages = new ArrayList<>();
    /**
     * Full-size URLs, index-aligned with userBioPhotosImages and handed whole to the gallery
     * screen on a tap.
     */
    private ArrayList<String> userBioPhotosGalleryPhotos = new ArrayList<>();
    /**
     * Holds every parsed photo entry, including ones without both URLs. didFinishLoading uses only
     * its length, to tell a first empty page from a later one.
     */
    private JSONArray userBioPhotosArray = new JSONArray();

    /**
     * True while a page request is in flight. It is set on a bottom reach and cleared only by the
     * layout listener after a successful append.
     */
    public boolean userBioPhotosReached = false;
    /**
     * Written by the background parse and returned as its result, so it persists until the retry
     * button in the error alert sets it back to null.
     */
    private JSONException exception = null;

    private Typeface SLEEKL;

    /**
     * The "index" argument is stored in the arguments bundle, but nothing in this class reads it
     * back.
     */
    public static UserBioPhotos newInstance(int index) {
        UserBioPhotos fragment = new UserBioPhotos();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * All wiring happens only when getActivity() is non-null. Otherwise the view is returned with
     * every field left null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.user_bio_photos, container, false); // THE VIEW

        if (getActivity() != null) {

            Typeface weblyFontSleek = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weblysleekuisb.ttf");
            SLEEKL = Typeface.createFromAsset(getActivity().getAssets(),"fonts/weblysleekuisl.ttf");
            mainActivity = (UserBioTabBar) getActivity();
            userPhoto = fragmentView.findViewById(R.id.userPhoto);
            statusImage = fragmentView.findViewById(R.id.statusImage);
            TextView username = fragmentView.findViewById(R.id.userNameTitle);
            Button sendMessageButton = fragmentView.findViewById(R.id.chatWithButton);
            addFriendButton = fragmentView.findViewById(R.id.addFriendButton);

            username.setTypeface(weblyFontSleek);
            username.setTextSize(16);
            username.setText(getString(R.string.username_concatenation, mainActivity.userFirstName, mainActivity.userLastName));

            sendMessageButton.setTypeface(weblyFontSleek);
            sendMessageButton.setTextSize(12);

            // Localize.translate returns null when no translation exists, so each label falls back
            // to a string resource; the same pattern repeats for every label below.
            String sendMessageButtonLabel = Localize.translate(mainActivity,"UserBioTabBar","UserBioTabBarGallery","chatWithButton");
            if (sendMessageButtonLabel == null) {
                sendMessageButtonLabel = mainActivity.getString(R.string.user_bio_send_message);
            }
            sendMessageButton.setText(sendMessageButtonLabel);

            // mutate() gives this button its own drawable state, so tinting it does not recolor
            // other views that share the same background resource.
            Drawable returnedDrawable = sendMessageButton.getBackground();
            Drawable wrapDrawable;
            if (returnedDrawable != null) {
                wrapDrawable = DrawableCompat.wrap(returnedDrawable).mutate();
                DrawableCompat.setTint(wrapDrawable, mainActivity.secondary_color);
                sendMessageButton.setBackground(wrapDrawable);
            }
            sendMessageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When fromChat is set, the host is finished with a slide-out and no new chat
                    // is opened. Otherwise UserToOneChat gets the user id, a "First Last" subtitle
                    // and the avatar link.
                    if (mainActivity.fromChat) {
                        mainActivity.finish();
                        mainActivity.overridePendingTransition(R.anim.nothing,R.anim.slide_out);
                    } else {
                        Intent sendMessageIntent = new Intent(mainActivity, UserToOneChat.class);
                        sendMessageIntent.putExtra("user_id", mainActivity.userID);
                        sendMessageIntent.putExtra("subtitle", mainActivity.userFirstName + " " + mainActivity.userLastName);
                        sendMessageIntent.putExtra("avatar_link", mainActivity.profileAvatarLink);
                        mainActivity.startActivity(sendMessageIntent);
                        mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    }
                }
            });

            addFriendButton.setTypeface(weblyFontSleek);
            addFriendButton.setTextSize(12);
            addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    friendButtonMethod(v);
                }
            });

            // NO RESULT
            no_result_card_view = fragmentView.findViewById(R.id.no_result_card_view);
            final TextView noResultTitle = fragmentView.findViewById(R.id.noResultTitle);
            TextView noResultDesc = fragmentView.findViewById(R.id.noResultDesc);

            noResultTitle.setTypeface(SLEEKL);
            noResultTitle.setTextSize(16);
            noResultTitle.setTextColor(mainActivity.secondary_color);

            noResultDesc.setTypeface(SLEEKL);
            noResultDesc.setTextSize(12);

            String noResultTitleText = Localize.translate(mainActivity,"UserBioTabBar","UserBioTabBarGallery","galleryLabel");
            if (noResultTitleText == null) {
                noResultTitleText = "%s's photos";
            }
            // Translations may carry "%@" placeholders, which String.format does not understand,
            // so they are swapped for "%s". For example, "%@'s photos" with first name "Sam"
            // becomes "Sam's photos".
            noResultTitleText = noResultTitleText.replace("%@","%s");
            noResultTitle.setText(String.format(Locale.US, noResultTitleText, mainActivity.userFirstName));

            String noResultDescText = Localize.translate(mainActivity,"UserBioTabBar","UserBioTabBarGallery","galleryDescLabel_false");
            if (noResultDescText == null) {
                noResultDescText = "No photos found for %s";
            }
            noResultDescText = noResultDescText.replace("%@","%s");
            noResultDesc.setText(String.format(Locale.US, noResultDescText, mainActivity.userFirstName));

            // RESULT
            result_card_view = fragmentView.findViewById(R.id.result_card_view);
            final TextView resultTitle = fragmentView.findViewById(R.id.resultTitle);
            TextView resultDesc = fragmentView.findViewById(R.id.resultDesc);

            resultTitle.setTypeface(SLEEKL);
            resultTitle.setTextSize(16);
            resultTitle.setTextColor(mainActivity.secondary_color);
            // The result title reuses the formatted gallery label from the empty-state title.
            // resultDesc only gets its font and size here.
            resultTitle.setText(String.format(Locale.US, noResultTitleText, mainActivity.userFirstName));

            resultDesc.setTypeface(SLEEKL);
            resultDesc.setTextSize(12);

            // GRID VIEW
            gridView = fragmentView.findViewById(R.id.gridView);
            // Tablets get three columns; otherwise the column count comes from the layout.
            if (mainActivity.isTablet) {
                gridView.setNumColumns(3);
            }
            userBioPhotosAdapter = new UserBioPhotosAdapter(mainActivity,userBioPhotosImages);
            gridView.setAdapter(userBioPhotosAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The title shown on the result card is passed as "username", so the gallery
                    // shows the same formatted label.
                    Intent intent = new Intent(mainActivity, MyPhotosGallery.class);
                    // The grid position is used as an index into the full-size photo list. Only
                    // entries carrying both "thumb_url" and "photo_url" are added, so that list
                    // lines up with the thumbnail list.
                    intent.putStringArrayListExtra("photos", userBioPhotosGalleryPhotos);
                    intent.putExtra("position", position);
                    intent.putExtra("username", resultTitle.getText().toString());
                    mainActivity.startActivity(intent);
                    mainActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            // SPINNER
            userBioPhotosSpinner = fragmentView.findViewById(R.id.progress_view);
            userBioPhotosSpinner.setColor(mainActivity.secondary_color);

            // The same R.id.scrollView view is stored as fragmentContainer by initDemoList, so the
            // fragment animates and scrolls the view that reports bottom reaches.
            ScrollViewListener scrollView = fragmentView.findViewById(R.id.scrollView);
            scrollView.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {
                @Override
                public void onBottomReached() {
                    // LOAD NEXT PAGE ONCE PER BOTTOM REACH
                    if (!userBioPhotosReached) {
                        // The flag is set before the request so that repeated bottom events during
                        // loading are ignored. An empty response or a parse error leaves it set,
                        // so later bottom reaches request nothing more until a page succeeds.
                        userBioPhotosReached = true;
                        userBioPhotosSpinner.startAnimation();
                        userBioPhotosSpinner.setVisibility(View.VISIBLE);
                        mainActivity.tryGetBioPhotos();
                    }
                }
            });

            initDemoList(fragmentView);
        }
        return fragmentView;
    }

    /**
     * Sets the host's profile bitmap only when the view has no bitmap yet, so later calls keep the
     * first image. The status background is chosen from profileStatus on every call.
     */
    public void assignProfileImageAndStatus() {
        if (mainActivity.profileBitmap != null && !hasImage(userPhoto)) {
            userPhoto.setImageBitmap(mainActivity.profileBitmap);
        }
        // SET STATUS IMAGE VIEW
        if (mainActivity.profileStatus) {
            Drawable onlineImage = ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.bio_circle_status_green, null);
            statusImage.setBackground(onlineImage);
        } else {
            Drawable offlineImage = ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.bio_circle_status_red, null);
            statusImage.setBackground(offlineImage);
        }
    }

    /**
     * Any drawable counts as an image, except a BitmapDrawable whose bitmap is null, which counts
     * as empty.
     */
    private boolean hasImage(CircleImageView view) {
        Drawable drawable = view.getDrawable();
        boolean hasImage = (drawable != null);

        if (hasImage && (drawable instanceof BitmapDrawable)) {
            hasImage = ((BitmapDrawable) drawable).getBitmap() != null;
        }
        return hasImage;
    }

    /**
     * Only stores the scroll view, as a FrameLayout, for refresh, willBeDisplayed, willBeHidden
     * and didFinishLoading.
     */
    private void initDemoList(View fragmentView) {
        fragmentContainer = fragmentView.findViewById(R.id.scrollView);
    }

    /**
     * Animates the container's scrollY to 0 over 500 ms. It needs onCreateView to have run,
     * because it does not check fragmentContainer for null.
     */
    public void refresh() {
        ObjectAnimator animator = ObjectAnimator.ofInt(fragmentContainer, "scrollY", 0);
        animator.setDuration(500).start();
    }

    /**
     * The null checks here and in willBeHidden let the host call these before the view exists; the
     * animation is then skipped.
     */
    public void willBeDisplayed() {
        if (fragmentContainer != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    public void willBeHidden() {
        if (fragmentContainer != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }

    /**
     * A null or empty response ends loading. If no entries were ever parsed, the empty-state card
     * replaces the result card and grid. If earlier pages exist, only the spinner is hidden and
     * the grid stays. Any other response goes to the background parse.
     */
    public void didFinishLoading(JSONObject requestResponse) {
        // IF RESPONSE IS NULL OR EMPTY
        if (requestResponse == null || requestResponse.length() <= 0) {
            if (userBioPhotosArray.length() <= 0) {
                // SHOW BG, HIDE SPINNER AND STUFF
                no_result_card_view.setVisibility(View.VISIBLE);
                result_card_view.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                userBioPhotosSpinner.setVisibility(View.GONE);
            } else {
                userBioPhotosSpinner.setVisibility(View.GONE);
            }
        } else {
            // PROCEED TO HANDLE RESPONSE OR ERROR
            new ParseResultObject(mainActivity).execute(requestResponse);
        }
        // Runs on every path, including before the parse finishes, so the container is made fully
        // opaque as soon as a response arrives.
        fragmentContainer.setAlpha(1);
    }

    /**
     * Keeps only a weak reference to the host so the task does not keep a closed activity alive.
     * It parses into its own lists off the main thread, and onPostExecute merges them on the main
     * thread, where the adapter's list may be changed.
     */
    private static class ParseResultObject extends AsyncTask<JSONObject, Void, JSONException> {
        private WeakReference<UserBioTabBar> activityReference;
        // Filled in the background and added to the fragment's lists on the main thread.
        private final ArrayList<JSONObject> parsedObjects = new ArrayList<>();
        private final ArrayList<String> parsedImages = new ArrayList<>();
        private final ArrayList<String> parsedGalleryPhotos = new ArrayList<>();

        ParseResultObject(UserBioTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected JSONException doInBackground(JSONObject... objects) {
            final UserBioTabBar activity = activityReference.get();
            // If the host is gone, the task returns null and onPostExecute stops at its own null
            // check, so nothing is appended.
            if (activity == null) {
                return null;
            }
            String keyResult = "photos";
            try {
                // A response without a "photos" key, or with an empty array, adds nothing and
                // throws nothing, so it still takes the success path in onPostExecute.
                if (objects[0].has(keyResult)) {
                    JSONArray jsonArray = objects[0].getJSONArray(keyResult);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(index);
                            if (jsonObject != null) {
                                parsedObjects.add(jsonObject);
                                // parsedObjects takes every entry, but only entries with both URLs
                                // feed the two URL lists, which keeps thumbnail and full-size
                                // indexes aligned. For example, three entries where the second
                                // lacks "photo_url" give three objects and two URL pairs.
                                if (jsonObject.has("thumb_url") && jsonObject.getString("thumb_url") != null
                                        && jsonObject.has("photo_url") && jsonObject.getString("photo_url") != null) {
                                    parsedImages.add(jsonObject.getString("thumb_url"));
                                    parsedGalleryPhotos.add(jsonObject.getString("photo_url"));
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                activity.currentFragmentPhotos.exception = e;
            }
            // The result is the fragment's stored field rather than the caught exception itself,
            // so whatever that field holds decides between the alert and the append.
            return activity.currentFragmentPhotos.exception;
        }

        @Override
        protected void onPostExecute(JSONException jsonException) {
            final UserBioTabBar activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // The error path leaves userBioPhotosReached set, so scrolling cannot start a parallel
            // request. Only the alert button retries: it clears the stored exception, dismisses
            // the dialog and calls tryGetBioPhotos again.
            if (jsonException != null) {
                // ERROR ALERT MODAL
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                // Alert title, body and button text come from the host's getAlertText keys.
                String title = activity.getAlertText("title");
                String content = activity.getAlertText("content");
                String button = activity.getAlertText("button");

                alert.showDialog(activity, title, content, button);

                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.currentFragmentPhotos.exception = null;
                        alert.dialog.dismiss();
                        activity.tryGetBioPhotos();
                    }
                });
            } else {
                // Entries are appended, never replaced, so userBioPhotosArray and both URL lists
                // grow across pages in arrival order.
                for (JSONObject parsedObject : parsedObjects) {
                    activity.currentFragmentPhotos.userBioPhotosArray.put(parsedObject);
                }
                activity.currentFragmentPhotos.userBioPhotosImages.addAll(parsedImages);
                activity.currentFragmentPhotos.userBioPhotosGalleryPhotos.addAll(parsedGalleryPhotos);
                // AFTER RELAYOUT, ADVANCE PAGE AND ALLOW NEXT LOAD
                activity.currentFragmentPhotos.gridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        activity.currentFragmentPhotos.gridView.removeOnLayoutChangeListener(this);
                        activity.currentPagePhotos++;
                        activity.currentFragmentPhotos.userBioPhotosReached = false;
                    }
                });
                // REFRESH
                activity.currentFragmentPhotos.userBioPhotosAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only states 1 to 4 reach setupFriendButton. Any other value leaves the button's tag, text
     * and tint unchanged.
     */
    public void redrawFriendshipButtons() {
        switch (mainActivity.friendship) {
            case 1:
                // Add friend
                setupFriendButton(1);
                break;
            case 2:
                // Confirm friendship
                setupFriendButton(2);
                break;
            case 3:
                // Pending friendship
                setupFriendButton(3);
                break;
            case 4:
                // Friends
                setupFriendButton(4);
                break;
        }
    }

    public void setupFriendButton(int friendship) {
        // The tag holds the friendship state that friendButtonMethod reads back with an int cast.
        // A tap before this method has run does nothing.
        addFriendButton.setTag(friendship);

        // The current background is fetched once and retinted per state: secondary color for
        // states 1 to 3, primary color for state 4.
        Drawable returnedDrawable = addFriendButton.getBackground();
        Drawable wrapDrawable;

        String addFriendText;
        String confirmFriendshipText;
        String pendingFriendshipText;
        String friendsText;

        // All four labels are resolved on every call, even though the switch below uses only one.
        addFriendText = Localize.translate(mainActivity,"UserBioTabBar","UserBioTabBar","button_add_as_friend");
        if (addFriendText == null) {
            addFriendText = getString(R.string.user_bio_friend_add);
        }
        confirmFriendshipText = Localize.translate(mainActivity,"UserBioTabBar","UserBioTabBar","button_confirm_friendship");
        if (confirmFriendshipText == null) {
            confirmFriendshipText = getString(R.string.user_bio_friend_confirm);
        }
        pendingFriendshipText = Localize.translate(mainActivity,"UserBioTabBar","UserBioTabBar","button_pending_friendship");
        if (pendingFriendshipText == null) {
            pendingFriendshipText = getString(R.string.user_bio_friend_pending);
        }
        friendsText = Localize.translate(mainActivity,"UserBioTabBar","UserBioTabBar","button_friends");
        if (friendsText == null) {
            friendsText = getString(R.string.user_bio_friend_friends);
        }

        switch (friendship) {
            case 1:
                // Add friend
                addFriendButton.setText(addFriendText);
                if (returnedDrawable != null) {
                    wrapDrawable = DrawableCompat.wrap(returnedDrawable).mutate();
                    DrawableCompat.setTint(wrapDrawable, mainActivity.secondary_color);
                    addFriendButton.setBackground(wrapDrawable);
                }
                // States 1 and 4 set a right-hand icon. States 2 and 3 clear all compound
                // drawables so an icon from an earlier state does not remain.
                addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bioaddfriendico, 0);
                break;
            case 2:
                // Confirm friendship
                if (returnedDrawable != null) {
                    wrapDrawable = DrawableCompat.wrap(returnedDrawable).mutate();
                    DrawableCompat.setTint(wrapDrawable, mainActivity.secondary_color);
                    addFriendButton.setBackground(wrapDrawable);
                }
                addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                addFriendButton.setText(confirmFriendshipText);
                break;
            case 3:
                // Pending friendship
                if (returnedDrawable != null) {
                    wrapDrawable = DrawableCompat.wrap(returnedDrawable).mutate();
                    DrawableCompat.setTint(wrapDrawable, mainActivity.secondary_color);
                    addFriendButton.setBackground(wrapDrawable);
                }
                addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                addFriendButton.setText(pendingFriendshipText);
                break;
            case 4:
                // Friends
                addFriendButton.setText(friendsText);
                if (returnedDrawable != null) {
                    wrapDrawable = DrawableCompat.wrap(returnedDrawable).mutate();
                    DrawableCompat.setTint(wrapDrawable, mainActivity.primary_color);
                    addFriendButton.setBackground(wrapDrawable);
                }
                addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.whitecheckmark, 0);
                break;
        }
        // Text and icon changes can alter the button's width, so a new layout pass is requested.
        addFriendButton.requestLayout();
    }

    private void friendButtonMethod(View v) {
        // An untagged button gives 0, and only 1 and 2 act, so taps in states 0, 3 and 4 do
        // nothing.
        int friendship = v.getTag() != null ? (int) v.getTag() : 0;
        switch (friendship) {
            case 1:
                // REQUEST FRIENDSHIP
                mainActivity.tryAddFriend();
                break;
            case 2:
                // ACCEPT / DECLINE FRIENDSHIP
                showConfirmSheet();
                break;
        }
    }

    /**
     * Builds a bottom-anchored dialog from the sheet layout. Each button sets the host's
     * requestStatus to "accept" or "decline" before calling trySendFriendshipAnswer.
     */
    public void showConfirmSheet(){
        // CUSTOM SHEET
        final Dialog actionSheet = new Dialog(mainActivity, R.style.MibeniaSheet);
        Window window = actionSheet.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            // Clears only the dim bit in the window flags, so the screen behind the sheet is not
            // darkened and other flags stay as they were.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }
        actionSheet.setContentView(R.layout.sheet_user_bio_photos_accept_decline);
        String statusTextAccept = Localize.translate(mainActivity,"MenuViews","MyFriends","accept");
        if (statusTextAccept == null) {
            statusTextAccept = getString(R.string.my_friends_accept_button);
        }
        String statusTextDecline = Localize.translate(mainActivity,"MenuViews","MyFriends","decline");
        if (statusTextDecline == null) {
            statusTextDecline = getString(R.string.my_friends_decline_button);
        }
        Button acceptButton = actionSheet.findViewById(R.id.accept);
        Button declineButton = actionSheet.findViewById(R.id.decline);
        acceptButton.setTypeface(SLEEKL);
        declineButton.setTypeface(SLEEKL);
        acceptButton.setText(statusTextAccept);
        declineButton.setText(statusTextDecline);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing and sending are delayed by 500 ms after the tap. requestStatus is
                // assigned before trySendFriendshipAnswer is called, so the host sees the chosen
                // answer when the call runs.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();
                        mainActivity.requestStatus = "accept";
                        mainActivity.trySendFriendshipAnswer();
                    }
                }, 500);
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();
                        mainActivity.requestStatus = "decline";
                        mainActivity.trySendFriendshipAnswer();
                    }
                }, 500);
            }
        });
        actionSheet.show();
    }

}
