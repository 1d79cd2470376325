/*
 * Shows the holidays a user has created as one tab of a profile screen, hosted by the
 * UserBioTabBar activity, which owns the profile data, the page counter and the network calls.
 * onCreateView styles the header, the chat and friend buttons and the result cards, and sets up
 * the list. Scrolling to the bottom shows the spinner and asks the activity for the next page
 * through tryGetBioHolidays. The activity hands each page back through didFinishLoading, which
 * parses it on a background AsyncTask that appends rows through
 * mainActivity.currentFragmentHolidays. updateFeedsList then refreshes the adapter and, after the
 * next layout, advances currentPageHolidays and reopens paging. The friend button's label, tint
 * and click action follow an integer status stored as its view tag.
 */
package me.mibenia.destinationservices.UserBioTabBar;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.Helpers.VerticalSpaceItemDecoration;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.Adapter.UserBioHolidaysAdapter;
import me.mibenia.destinationservices.UserBioTabBar.Listeners.UserBioHolidaysOnItemClickListener;
import me.mibenia.destinationservices.UserBioTabBar.Model.UserBioHolidaysFeedItem;
import me.mibenia.destinationservices.UserTabBar.UserTabBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by UserBioTabBar: onCreateView casts getActivity() to it, and nearly every method
 * afterwards reads that activity's fields or calls its methods.
 */
public class UserBioHolidays extends Fragment {

    /**
     * Set only in onCreateView, and only when an activity is attached; the public methods below
     * read it and expect it to be set.
     */
    private UserBioTabBar mainActivity;

    /**
     * Kept as a field, unlike the semibold face, because showConfirmSheet reuses it for its
     * buttons after onCreateView has returned.
     */
    private Typeface SLEEKL;

    private CircleImageView userPhoto;
    private View statusImage;
    private Button addFriendButton;

    private CardView no_result_card_view;
    private CardView result_card_view;
    /**
     * Raw holiday JSON objects, appended page by page in ParseResultArray.onPostExecute in the
     * same order as the feed items; item clicks scan it by holiday_id to recover resort fields
     * that the feed items do not carry.
     */
    private JSONArray referencesArray;

    public CircularProgressView userBioHolidaysSpinner;
    /**
     * Paging guard. It is set when the bottom is reached and a fetch starts, and it is cleared
     * only by the layout listener in updateFeedsList. If didFinishLoading receives an empty page,
     * it stays true and no further fetch is triggered.
     */
    public boolean userBioHolidaysReached = false;

    private RecyclerView holidaysResultsView;
    /**
     * The adapter is built on this list instance, and ParseResultArray appends to that same
     * instance.
     */
    private List<UserBioHolidaysFeedItem> userBioHolidaysFeedsList;
    private UserBioHolidaysAdapter userBioHolidaysAdapter;

    private TextView noResultDesc;
    private FrameLayout fragmentContainer;

    /**
     * Stores the index in the fragment arguments under "index", which the Fragment framework keeps
     * across recreation.
     */
    public static UserBioHolidays newInstance(int index) {
        UserBioHolidays f = new UserBioHolidays();

        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    @SuppressLint({"SetTextI18n", "NewApi"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.user_bio_holidays, container, false);

        // All setup happens only while an activity is attached; otherwise the bare view is
        // returned and every view field stays null.
        if(getActivity() != null) {
            Typeface WEBLYSB = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weblysleekuisb.ttf");
            SLEEKL = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weblysleekuisl.ttf");

            mainActivity = (UserBioTabBar)getActivity();
            referencesArray = new JSONArray();

            userPhoto = (CircleImageView) v.findViewById(R.id.userPhoto);
            statusImage = v.findViewById(R.id.statusImage);

            TextView userNameTitle = (TextView) v.findViewById(R.id.userNameTitle);
            Button chatWithButton = (Button) v.findViewById(R.id.chatWithButton);
            addFriendButton = (Button) v.findViewById(R.id.addFriendButton);

            userNameTitle.setTypeface(WEBLYSB);
            userNameTitle.setTextSize(16);
            // Fills the username_concatenation resource format with the host's first and last
            // name.
            userNameTitle.setText(getString(R.string.username_concatenation, mainActivity.userFirstName, mainActivity.userLastName));

            chatWithButton.setTypeface(WEBLYSB);
            chatWithButton.setTextSize(12);
            String chatWithTranslatedText = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBarHolidays", "chatWithButton");
            // Whenever Localize.translate returns null, the code falls back to the bundled string
            // resource; the same pattern repeats for every label in this class.
            chatWithButton.setText((chatWithTranslatedText != null) ? chatWithTranslatedText : mainActivity.getString(R.string.user_bio_send_message));

            Drawable chatWithBackground = chatWithButton.getBackground();
            if (chatWithBackground != null) {
                // Wrapping and then mutating gives this button its own drawable state, so the tint
                // does not reach other views that share the same background resource.
                Drawable wrapBackground = DrawableCompat.wrap(chatWithBackground).mutate();
                DrawableCompat.setTint(wrapBackground, mainActivity.secondary_color);
                chatWithButton.setBackground(wrapBackground);
            }

            chatWithButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When fromChat is set, the activity is finished with the slide_out animation
                    // instead of starting a new UserToOneChat. Otherwise the chat is started with
                    // the user id, a "First Last" subtitle and the avatar link.
                    if (mainActivity.fromChat) {
                        mainActivity.finish();
                        mainActivity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    }
                    else
                    {
                        Intent chatIntent = new Intent(mainActivity, UserToOneChat.class);
                        chatIntent.putExtra("user_id", mainActivity.userID);
                        chatIntent.putExtra("subtitle", mainActivity.userFirstName + ' ' + mainActivity.userLastName);
                        chatIntent.putExtra("avatar_link", mainActivity.profileAvatarLink);
                        mainActivity.startActivity(chatIntent);
                        mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    }
                }
            });

            addFriendButton.setTypeface(WEBLYSB);
            addFriendButton.setTextSize(12);
            addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mode is read from the button's tag inside friendButtonMethod, so the
                    // click follows whatever setupFriendButton last wrote.
                    friendButtonMethod(v);
                }
            });

            no_result_card_view = (CardView) v.findViewById(R.id.no_result_card_view);
            TextView noResultTitle = (TextView) v.findViewById(R.id.noResultTitle);
            noResultDesc = (TextView) v.findViewById(R.id.noResultDesc);
            // One translated title serves both the no-result card and the result card;
            // didFinishLoading chooses which card is visible.
            String holidaysTranslatedText = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBarHolidays", "myHolidaysLabel");
            holidaysTranslatedText = (holidaysTranslatedText != null) ? holidaysTranslatedText : mainActivity.getString(R.string.user_bio_holidays_created_holidays);
            noResultTitle.setTypeface(SLEEKL);
            noResultTitle.setTextSize(16);
            noResultTitle.setTextColor(mainActivity.secondary_color);
            noResultTitle.setText(holidaysTranslatedText);
            noResultDesc.setTypeface(SLEEKL);
            noResultDesc.setTextSize(12);

            result_card_view = (CardView) v.findViewById(R.id.result_card_view);
            TextView resultTitle = (TextView) v.findViewById(R.id.resultTitle);
            TextView my_holidays_desc = (TextView) v.findViewById(R.id.resultDesc);
            resultTitle.setTypeface(SLEEKL);
            resultTitle.setTextSize(16);
            resultTitle.setTextColor(mainActivity.secondary_color);
            resultTitle.setText(holidaysTranslatedText);
            my_holidays_desc.setTypeface(SLEEKL);
            my_holidays_desc.setTextSize(12);
            String holidaysDescTranslatedText = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBarHolidays", "myHolidaysDescLabel_true");
            holidaysDescTranslatedText = (holidaysDescTranslatedText != null) ? holidaysDescTranslatedText : "Here you can see %s's holidays";
            // Translations may use %@ placeholders, which become %s so that String.format can
            // insert the first name. For example, "Here you can see %@'s holidays" with the name
            // Sam becomes "Here you can see Sam's holidays".
            String holidaysDescFormat = holidaysDescTranslatedText.replace("%@", "%s");
            String holidaysDescText = String.format(Locale.US, holidaysDescFormat, mainActivity.userFirstName);
            my_holidays_desc.setText(holidaysDescText);

            holidaysResultsView = (RecyclerView) v.findViewById(R.id.my_holidays_results_view);
            holidaysResultsView.setLayoutManager(new LinearLayoutManager(holidaysResultsView.getContext()));
            // Nested scrolling is off for the list; paging is driven by the ScrollViewListener's
            // bottom callback, not by the list itself.
            holidaysResultsView.setNestedScrollingEnabled(false);
            // The decoration is given 10 as the vertical spacing between rows.
            holidaysResultsView.addItemDecoration(new VerticalSpaceItemDecoration(10));
            userBioHolidaysFeedsList = new ArrayList<>();
            userBioHolidaysAdapter = new UserBioHolidaysAdapter(mainActivity, userBioHolidaysFeedsList);
            holidaysResultsView.setAdapter(userBioHolidaysAdapter);

            userBioHolidaysAdapter.setOnItemClickListener(new UserBioHolidaysOnItemClickListener() {
                @Override
                public void onItemClick(@Nullable UserBioHolidaysFeedItem item, @Nullable View view) {
                    // Scans referencesArray linearly for objects whose holiday_id matches, and
                    // starts UserTabBar for each match. The intent carries resort_id, resort_name,
                    // resort_thumb as resort_photo, resort_location as country_name, and
                    // chatroom_id. If a key is missing, the JSONException is printed and no
                    // activity starts for that object.
                    String holidayID = item.getHolidayID();

                    try {
                        for (int i = 0; i < referencesArray.length(); i++) {

                            JSONObject holiday = referencesArray.getJSONObject(i);
                            if (holiday.getString("holiday_id").equals(holidayID)) {

                                Intent resort = new Intent(mainActivity, UserTabBar.class);
                                resort.putExtra("resort_id", holiday.getString("resort_id"));
                                resort.putExtra("resort_name", holiday.getString("resort_name"));
                                resort.putExtra("resort_photo", holiday.getString("resort_thumb"));
                                resort.putExtra("country_name", holiday.getString("resort_location"));
                                resort.putExtra("chatroom_id", holiday.getString("chatroom_id"));
                                mainActivity.startActivity(resort);
                                mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            userBioHolidaysSpinner = (CircularProgressView)v.findViewById(R.id.progress_view);
            userBioHolidaysSpinner.setColor(mainActivity.secondary_color);

            // The same scroll view is stored as fragmentContainer by initDemoList a few lines
            // below.
            ScrollViewListener scrollView = (ScrollViewListener)v.findViewById(R.id.scrollView);
            scrollView.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {

                @Override
                public void onBottomReached() {
                    // The guard stops repeated bottom callbacks from firing extra requests while a
                    // page is loading. The spinner is started and shown before the request is
                    // made.
                    if (!userBioHolidaysReached) {
                        userBioHolidaysReached = true;
                        userBioHolidaysSpinner.startAnimation();
                        userBioHolidaysSpinner.setVisibility(View.VISIBLE);
                        mainActivity.tryGetBioHolidays();
                    }
                }
            });

            // Must run before refresh, willBeDisplayed, willBeHidden or didFinishLoading touch
            // fragmentContainer.
            initDemoList(v);
        }

        return v;
    }

    /**
     * Sets the photo only once the activity's bitmap exists and the view has no image yet, so a
     * later call does not replace a photo already shown. The status dot is always redrawn: green
     * when profileStatus is true, red otherwise. The view must already have been created.
     */
    public void assignProfileImageAndStatus() {

        if (mainActivity.profileBitmap != null && !hasImage(userPhoto))
            userPhoto.setImageBitmap(mainActivity.profileBitmap);

        if (mainActivity.profileStatus) {
            Drawable statusDrawable = ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.bio_circle_status_green, null);
            statusImage.setBackground(statusDrawable);
        }
        else {
            Drawable statusDrawable = ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.bio_circle_status_red, null);
            statusImage.setBackground(statusDrawable);
        }
    }

    /**
     * Any drawable counts as an image, except a BitmapDrawable whose bitmap is null. For example,
     * a placeholder vector drawable returns true, and an empty view returns false.
     */
    private boolean hasImage(@NonNull CircleImageView view) {

        boolean hasImage = (view.getDrawable() != null);

        if (hasImage && (view.getDrawable() instanceof BitmapDrawable)) {
            hasImage = ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
        }

        return hasImage;
    }

    private void initDemoList(View v) {
        fragmentContainer = (ScrollViewListener)v.findViewById(R.id.scrollView);
    }

    public void refresh() {
        // Scrolls the container to the top by animating scrollY to 0 over 500 ms.
        ObjectAnimator.ofInt(fragmentContainer, "scrollY", 0).setDuration(500).start();
    }

    public void willBeDisplayed() {
        // Skipped when the view has not been created yet, since fragmentContainer is still null.
        if (fragmentContainer != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    public void willBeHidden() {
        // Mirrors willBeDisplayed with the fade-out animation; it likewise does nothing before the
        // view exists.
        if (fragmentContainer != null) {

            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }

    public void didFinishLoading(JSONArray userBioHolidaysData) {
        // A non-empty page is parsed off the main thread, and ParseResultArray then adds the rows.
        // A null or empty page with rows already shown just hides the spinner. With no rows at
        // all, the no-result card replaces the result card.
        if (userBioHolidaysData != null && userBioHolidaysData.length() > 0) {
            new ParseResultArray(mainActivity).execute(userBioHolidaysData);
        }
        else {

            if (userBioHolidaysFeedsList.size() > 0) {
                userBioHolidaysSpinner.setVisibility(View.GONE);
            }
            else {
                String noResultsTranslatedText = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBarHolidays", "myHolidaysDescLabel_false");
                // With the fallback text and the first name Sam, the card reads "No created
                // holidays found for Sam".
                noResultsTranslatedText = (noResultsTranslatedText != null) ? noResultsTranslatedText : "No created holidays found for %s";
                String noResultFormat = noResultsTranslatedText.replace("%@", "%s");
                String noResultText = String.format(Locale.US, noResultFormat, mainActivity.userFirstName);

                noResultDesc.setText(noResultText);
                no_result_card_view.setVisibility(View.VISIBLE);
                result_card_view.setVisibility(View.GONE);
            }
        }

        // The container is made fully opaque in every branch, so it needs onCreateView to have
        // run.
        fragmentContainer.setAlpha(1f);
    }

    /**
     * Static, holding only a weak reference to the activity, so a pending task does not keep a
     * closed activity alive. It reaches the fragment through mainActivity.currentFragmentHolidays
     * rather than through a direct reference.
     */
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, List<UserBioHolidaysFeedItem>> {

        private WeakReference<UserBioTabBar> activityReference;
        /**
         * Written in doInBackground and read in onPostExecute on the main thread; the retry button
         * clears it.
         */
        private JSONException exception = null;
        /**
         * Collects each parsed JSON object; these are merged into referencesArray only when the
         * whole page parsed without error.
         */
        private final JSONArray references = new JSONArray();

        ParseResultArray(UserBioTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        protected List<UserBioHolidaysFeedItem> doInBackground(JSONArray... params) {

            // If the activity is already gone, the weak reference stays cleared, so onPostExecute
            // returns early as well.
            UserBioTabBar mainActivity = activityReference.get();

            if (mainActivity == null)
                return null;

            List<UserBioHolidaysFeedItem> items = new ArrayList<>();
            try {
                // Each holiday is collected here and appended in onPostExecute both to
                // referencesArray, for click lookups, and to the fragment's feed list. If a key
                // is missing, the whole page is dropped.
                for (int i = 0; i < params[0].length(); i++) {
                    JSONObject holiday = params[0].getJSONObject(i);
                    // Added before the item's keys are read, so on failure this array includes the
                    // failing object; it is discarded in that case.
                    references.put(holiday);

                    UserBioHolidaysFeedItem userBioHolidaysFeedItem = new UserBioHolidaysFeedItem();

                    userBioHolidaysFeedItem.setTitleString(holiday.getString("resort_name"));
                    String dateString = holiday.getString("holiday_from_formatted") + " - " + holiday.getString("holiday_to_formatted");
                    userBioHolidaysFeedItem.setSubtitleString(dateString);
                    userBioHolidaysFeedItem.setDescString(holiday.getString("resort_description"));
                    userBioHolidaysFeedItem.setResortImageString(holiday.getString("resort_thumb"));
                    userBioHolidaysFeedItem.setTimeLeftString(holiday.getString("message"));
                    // is_finished is passed to setShowLabel, so the adapter can mark finished
                    // holidays.
                    userBioHolidaysFeedItem.setShowLabel(holiday.getBoolean("is_finished"));
                    userBioHolidaysFeedItem.setHolidayID(holiday.getString("holiday_id"));

                    items.add(userBioHolidaysFeedItem);
                }
            } catch (JSONException e) {
                exception = e;
            }

            // The items are added in onPostExecute to the list instance the adapter was built on,
            // so notifyDataSetChanged in updateFeedsList shows the appended items.
            return items;
        }

        @Override
        protected void onPostExecute(List<UserBioHolidaysFeedItem> result) {

            final UserBioTabBar mainActivity = activityReference.get();

            if (mainActivity == null) {
                return;
            }

            // On a parse failure nothing is appended; an alert is shown instead, unless the
            // activity is finishing. Its button dismisses the alert, clears the error and requests
            // the page again through tryGetBioHolidays.
            if (exception != null) {
                if (!mainActivity.isFinishing()) {
                    final MibeniaAlertView alert = new MibeniaAlertView(mainActivity);
                    alert.showDialog(mainActivity, mainActivity.getAlertText("title"), mainActivity.getAlertText("content"), mainActivity.getAlertText("button"));
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dialog.dismiss();
                            exception = null;

                            mainActivity.tryGetBioHolidays();
                        }
                    });
                }
            } else {

                // opt copies the objects across in the same order as the items added below,
                // keeping the click lookup aligned with the list.
                for (int i = 0; i < references.length(); i++) {
                    mainActivity.currentFragmentHolidays.referencesArray.put(references.opt(i));
                }
                mainActivity.currentFragmentHolidays.userBioHolidaysFeedsList.addAll(result);
                // Passes the fragment's own list back, so the assignment in updateFeedsList keeps
                // the adapter's instance.
                mainActivity.currentFragmentHolidays.updateFeedsList(mainActivity.currentFragmentHolidays.userBioHolidaysFeedsList);
            }
        }
    }

    /**
     * The one-shot layout listener is registered before notifyDataSetChanged, so it catches the
     * layout that the data change causes. Only then is the page counter advanced and paging
     * reopened.
     */
    public void updateFeedsList(List<UserBioHolidaysFeedItem> feedItems) {

        // Callers pass the list the adapter was built on, since the adapter is not handed the new
        // reference.
        userBioHolidaysFeedsList = feedItems;

        holidaysResultsView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing itself first ensures that each update advances currentPageHolidays
                // exactly once, even though the list lays out again later.
                holidaysResultsView.removeOnLayoutChangeListener(this);
                mainActivity.currentPageHolidays++;
                userBioHolidaysReached = false;
            }
        });

        userBioHolidaysAdapter.notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    public void redrawFriendshipButtons() {
        // Values 1 to 4 are passed straight to setupFriendButton; any other value leaves the
        // button as it was.
        switch (mainActivity.friendship) {
            case 1:

                setupFriendButton(1);
                break;
            case 2:

                setupFriendButton(2);
                break;
            case 3:

                setupFriendButton(3);
                break;
            case 4:

                setupFriendButton(4);
                break;

        }
    }

    @SuppressLint("SetTextI18n")
    public void setupFriendButton(int status) {

        addFriendButton.setTag(status);
        Drawable friendButtonBackground = addFriendButton.getBackground();

        String addFriendTranslatedText = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBar", "button_add_as_friend");
        addFriendTranslatedText = (addFriendTranslatedText != null) ? addFriendTranslatedText : getString(R.string.user_bio_friend_add);

        String confirmFriendTranslatedText = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBar", "button_confirm_friendship");
        confirmFriendTranslatedText = (confirmFriendTranslatedText != null) ? confirmFriendTranslatedText : getString(R.string.user_bio_friend_confirm);

        String pendingFriendTranslatedText = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBar", "button_pending_friendship");
        pendingFriendTranslatedText = (pendingFriendTranslatedText != null) ? pendingFriendTranslatedText : getString(R.string.user_bio_friend_pending);

        String friendsTranslatedText = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBar", "button_friends");
        friendsTranslatedText = (friendsTranslatedText != null) ? friendsTranslatedText : getString(R.string.user_bio_friend_friends);

        switch (status) {

            case 1:

                addFriendButton.setText(addFriendTranslatedText);

                if (friendButtonBackground != null) {
                    // Same wrap-and-mutate step as the chat button, repeated in each branch so
                    // that only this button's background is tinted.
                    Drawable wrapFriendButtonBackground = DrawableCompat.wrap(friendButtonBackground).mutate();
                    DrawableCompat.setTint(wrapFriendButtonBackground, mainActivity.secondary_color);
                    addFriendButton.setBackground(wrapFriendButtonBackground);
                }

                addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bioaddfriendico, 0);

                break;
            case 2:

                if (friendButtonBackground != null) {
                    Drawable wrapFriendButtonBackground = DrawableCompat.wrap(friendButtonBackground).mutate();
                    DrawableCompat.setTint(wrapFriendButtonBackground, mainActivity.secondary_color);
                    addFriendButton.setBackground(wrapFriendButtonBackground);
                }

                addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                addFriendButton.setText(confirmFriendTranslatedText);

                break;
            case 3:

                if (friendButtonBackground != null) {
                    Drawable wrapFriendButtonBackground = DrawableCompat.wrap(friendButtonBackground).mutate();
                    DrawableCompat.setTint(wrapFriendButtonBackground, mainActivity.secondary_color);
                    addFriendButton.setBackground(wrapFriendButtonBackground);
                }

                addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                addFriendButton.setText(pendingFriendTranslatedText);

                break;
            case 4:

                addFriendButton.setText(friendsTranslatedText);

                if (friendButtonBackground != null) {
                    Drawable wrapFriendButtonBackground = DrawableCompat.wrap(friendButtonBackground).mutate();
                    DrawableCompat.setTint(wrapFriendButtonBackground, mainActivity.primary_color);
                    addFriendButton.setBackground(wrapFriendButtonBackground);
                }

                addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.whitecheckmark, 0);

                break;
        }

        // Asks for a new measure after the text and end icon change, since both affect the
        // button's size.
        addFriendButton.requestLayout();
    }

    private void friendButtonMethod(View v) {

        // The tag is written by setupFriendButton. A missing tag, and modes 3 and 4, do nothing
        // on click.
        int currentMode = (v.getTag() instanceof Integer) ? (int)v.getTag() : 0;
        switch (currentMode) {
            // Status 1 sends a friend request through the activity; status 2 opens the accept or
            // decline sheet.
            case 1:
                mainActivity.tryAddFriend();
                break;
            case 2:

                showConfirmSheet();
                break;
            case 3:
                break;
            case 4:
                break;
        }
    }

    /**
     * Opens a bottom-anchored dialog without dimming. Accept and decline each set requestStatus to
     * "accept" or "decline" before calling trySendFriendshipAnswer.
     */
    public void showConfirmSheet() {

        final Dialog actionSheet = new Dialog(mainActivity, R.style.MibeniaSheet);

        Window window = actionSheet.getWindow();
        if (window != null) {

            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.BOTTOM;
            // Clears only the dim-behind bit and keeps the window's other flags.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }

        actionSheet.setContentView(R.layout.sheet_user_bio_holidays_accept_decline);

        String acceptTranslatedText = Localize.translate(mainActivity, "MenuViews", "MyFriends", "accept");
        acceptTranslatedText = (acceptTranslatedText != null) ? acceptTranslatedText : getString(R.string.my_friends_accept_button);

        String declineTranslatedText = Localize.translate(mainActivity, "MenuViews", "MyFriends", "decline");
        declineTranslatedText = (declineTranslatedText != null) ? declineTranslatedText : getString(R.string.my_friends_decline_button);

        // The lookups must follow setContentView, because the buttons exist only once the layout
        // is set on the dialog.
        Button accept = actionSheet.findViewById(R.id.accept);
        Button decline = actionSheet.findViewById(R.id.decline);

        accept.setTypeface(SLEEKL);
        decline.setTypeface(SLEEKL);

        accept.setText(acceptTranslatedText);
        decline.setText(declineTranslatedText);

        accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The sheet stays visible for 500 ms after the tap. It is then dismissed, and
                // requestStatus is set before the answer is sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        actionSheet.dismiss();
                        mainActivity.requestStatus = "accept";
                        mainActivity.trySendFriendshipAnswer();
                    }
                }, 500);
            }
        });

        decline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same delayed sequence as accept, with "decline" as the status.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        actionSheet.dismiss();
                        mainActivity.requestStatus = "decline";
                        mainActivity.trySendFriendshipAnswer();
                    }
                }, 500);
            }
        });

        // The listeners and texts are all set before the sheet is shown.
        actionSheet.show();
    }
}
