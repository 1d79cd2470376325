/*
 * A fragment that shows a user's profile header (photo, online status, name, chat and friendship
 * buttons) and a paged feed of that user's recent activity. The host `UserBioTabBar` supplies the
 * user data, the colors and the network calls, and the fragment reads and writes its fields
 * directly. Paging runs as a loop. Reaching the bottom of the scroll view sets
 * `userBioActivityReached`, shows the spinner and asks the host for a page. `didFinishLoading`
 * then either parses the page off the main thread with `ParseResultArray` or shows an end or empty
 * state. `updateFeedsList` refreshes the adapter and, after the next layout, advances the host's
 * page counter and clears the flag. The friendship button keeps its state as an Integer tag from 1
 * to 4, which `setupFriendButton` writes and `friendButtonMethod` reads on click.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import me.mibenia.destinationservices.UserBioTabBar.Adapter.UserBioActivityAdapter;
import me.mibenia.destinationservices.UserBioTabBar.Listeners.UserBioActivityOnItemClickListener;
import me.mibenia.destinationservices.UserBioTabBar.Model.UserBioActivityFeedItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBioActivity extends Fragment {

    private UserBioTabBar mainActivity;
    private CircleImageView userPhoto;
    private View statusImage;
    private Button addFriendButton;
    private CardView no_result_card_view, result_card_view;
    private RecyclerView activitiesResultsView;
    private FrameLayout fragmentContainer;
    private UserBioActivityAdapter userBioActivityAdapter;
    private List<UserBioActivityFeedItem> userBioActivityFeedsList;
    /**
     * Keeps page loads from overlapping. It is set when the bottom is reached and cleared only
     * after a successfully appended page has been laid out. After an empty page or a parse error
     * it stays true, so further scrolling requests nothing.
     */
    public boolean userBioActivityReached = false;
    public CircularProgressView userBioActivitySpinner;
    private TextView noLatestActivityDesc;
    private Typeface SLEEKL;

    public UserBioActivity() {
    }

    /**
     * The index is kept in the arguments Bundle under "index", which the framework restores when
     * it re-creates the fragment.
     */
    public static UserBioActivity newInstance(int index) {
        UserBioActivity f = new UserBioActivity();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.user_bio_activity, container, false);
        // All setup below needs the host activity. When `getActivity()` is null, the inflated
        // layout is returned unconfigured and every view field stays null.
        if (getActivity() != null) {
            Typeface SLEEKSB = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/weblysleekuisb.ttf");
            SLEEKL = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/weblysleekuisl.ttf");
            // The cast throws `ClassCastException` if the fragment is hosted by any activity other
            // than `UserBioTabBar`.
            mainActivity = ((UserBioTabBar) getActivity());

            userPhoto = (CircleImageView) view.findViewById(R.id.userPhoto);
            statusImage = (View) view.findViewById(R.id.statusImage);
            TextView userNameTitle = (TextView) view.findViewById(R.id.userNameTitle);

            Button chatWithButton = (Button) view.findViewById(R.id.chatWithButton);
            //noinspection ConstantConditions
            addFriendButton = (Button) view.findViewById(R.id.addFriendButton);

            userNameTitle.setTypeface(SLEEKSB);
            userNameTitle.setTextSize(16);
            userNameTitle.setText(getString(R.string.username_concatenation, mainActivity.userFirstName, mainActivity.userLastName));

            chatWithButton.setTypeface(SLEEKSB);
            chatWithButton.setTextSize(12);

            String chatWithButtonText = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBarActivity", "chatWithButton");
            // `Localize.translate` returning null means no translation was found. This and every
            // other label then fall back to a bundled string resource.
            if (chatWithButtonText == null)
                chatWithButtonText = mainActivity.getString(R.string.user_bio_send_message);
            chatWithButton.setText(chatWithButtonText);

            Drawable drawable = chatWithButton.getBackground();
            if (drawable != null) {
                // Wrapping and then mutating gives this button its own drawable state, so the tint
                // does not leak to other views that share the same background resource.
                Drawable wrapDrawable = DrawableCompat.wrap(drawable);
                drawable = wrapDrawable.mutate();

                DrawableCompat.setTint(drawable, mainActivity.secondary_color);
                chatWithButton.setBackground(drawable);
            }

            chatWithButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the screen was opened from a chat, finishing returns to that chat
                    // instead of stacking a second chat activity on top.
                    if (mainActivity.fromChat) {
                        mainActivity.finish();
                        mainActivity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    } else {
                        // The new chat gets the user's id, the full name as "subtitle" and the
                        // avatar link, all read from the host.
                        Intent intentChat = new Intent(mainActivity, UserToOneChat.class);
                        intentChat.putExtra("user_id", mainActivity.userID);
                        intentChat.putExtra("subtitle", mainActivity.userFirstName + " " + mainActivity.userLastName);
                        intentChat.putExtra("avatar_link", mainActivity.profileAvatarLink);
                        mainActivity.startActivity(intentChat);
                        mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    }
                }
            });

            addFriendButton.setTypeface(SLEEKSB);
            addFriendButton.setTextSize(12);
            //noinspection Convert2Lambda
            addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    friendButtonMethod(view);
                }
            });

            no_result_card_view = (CardView) view.findViewById(R.id.no_result_card_view);

            TextView noLatestActivityTitle = (TextView) view.findViewById(R.id.noLatestActivityTitle);
            noLatestActivityDesc = (TextView) view.findViewById(R.id.noLatestActivityDesc);
            TextView noLatestActivityLastChecked = (TextView) view.findViewById(R.id.noLatestActivityLastChecked);

            result_card_view = (CardView) view.findViewById(R.id.result_card_view);
            activitiesResultsView = (RecyclerView) view
                    .findViewById(R.id.activities_results_view);
            activitiesResultsView.setLayoutManager(new LinearLayoutManager(
                    activitiesResultsView.getContext()));
            // With nested scrolling off, the list does not take scroll events itself. Paging is
            // driven by the enclosing `ScrollViewListener` below, not by the list's own scrolling.
            activitiesResultsView.setNestedScrollingEnabled(false);
            activitiesResultsView.addItemDecoration(new VerticalSpaceItemDecoration(10));

            TextView latestActivityTitle = (TextView) view.findViewById(R.id.latestActivityTitle);

            // This one list object is shared with the adapter. `ParseResultArray` appends to it in
            // place, so `notifyDataSetChanged` alone makes new rows visible.
            userBioActivityFeedsList = new ArrayList<>();
            userBioActivityAdapter = new UserBioActivityAdapter(mainActivity, userBioActivityFeedsList);
            activitiesResultsView.setAdapter(userBioActivityAdapter);

            // Feed rows react to nothing when clicked.
            userBioActivityAdapter.setOnItemClickListener(new UserBioActivityOnItemClickListener() {
                @Override
                public void onItemClick(UserBioActivityFeedItem item, View view) {
                    //nothing
                }
            });

            // The same label is used as the title of both the empty-state card and the results
            // card.
            String activityLabel = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBarActivity", "activityLabel");
            if (activityLabel == null) {
                activityLabel = mainActivity.getString(R.string.user_bio_profile_latest_activity);
            }

            noLatestActivityTitle.setTypeface(SLEEKL);
            noLatestActivityTitle.setTextSize(16);
            noLatestActivityTitle.setTextColor(mainActivity.secondary_color);
            noLatestActivityTitle.setText(activityLabel);

            latestActivityTitle.setText(activityLabel);

            String noLatestActivityLastCheckedLabel = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBarActivity", "lastCheckedLabel");

            if (noLatestActivityLastCheckedLabel == null) {
                noLatestActivityLastCheckedLabel = mainActivity.getString(R.string.user_bio_profile_last_checked);
            }

            noLatestActivityLastChecked.setText(noLatestActivityLastCheckedLabel);

            noLatestActivityDesc.setTypeface(SLEEKSB);
            noLatestActivityDesc.setTextSize(14);
            noLatestActivityLastChecked.setTypeface(SLEEKL);
            noLatestActivityLastChecked.setTextSize(12);

            latestActivityTitle.setTypeface(SLEEKL);
            latestActivityTitle.setTextSize(16);
            latestActivityTitle.setTextColor(mainActivity.secondary_color);

            userBioActivitySpinner = view.findViewById(R.id.progress_view);
            userBioActivitySpinner.setColor(mainActivity.secondary_color);
            ScrollViewListener scrollView = view.findViewById(R.id.scrollView);

            scrollView.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {

                @Override
                public void onBottomReached() {
                    // `onBottomReached` can fire many times while the user stays at the bottom.
                    // Only the first call starts a load, until `updateFeedsList` clears the flag.
                    if (!userBioActivityReached) {
                        userBioActivityReached = true;
                        userBioActivitySpinner.startAnimation();
                        userBioActivitySpinner.setVisibility(View.VISIBLE);

                        mainActivity.tryGetBioActivity();
                    }
                }
            });

            // `initDemoList` only stores the scroll view as `fragmentContainer`, which `refresh`,
            // `willBeDisplayed`, `willBeHidden` and `didFinishLoading` then use.
            initDemoList(view);
        }
        return view;
    }

    /**
     * The photo is set only when the host has a bitmap and the view shows none yet, so repeated
     * calls never replace an image already shown. The status dot is redrawn on every call: green
     * when `profileStatus` is true, red otherwise.
     */
    public void assignProfileImageAndStatus() {
        if (mainActivity.profileBitmap != null && !hasImage(userPhoto)) {
            userPhoto.setImageBitmap(mainActivity.profileBitmap);
        }
        //noinspection ConstantConditions
            if (mainActivity.profileStatus) {
                Drawable greenImage = ResourcesCompat.getDrawable(mainActivity
                        .getResources(), R.drawable.bio_circle_status_green, null);
                statusImage.setBackground(greenImage);
            } else {
                Drawable redImage = ResourcesCompat.getDrawable(mainActivity
                        .getResources(), R.drawable.bio_circle_status_red, null);
                statusImage.setBackground(redImage);
            }
    }

    /**
     * A view counts as having an image when any drawable is set, except a `BitmapDrawable` whose
     * bitmap is null. A non-bitmap drawable such as a placeholder still counts.
     */
    private boolean hasImage(CircleImageView view) {
        Drawable drawable = view.getDrawable();
        boolean hasImage = (drawable != null);

        if (hasImage && (drawable instanceof BitmapDrawable)) {
            hasImage = ((BitmapDrawable) drawable).getBitmap() != null;
        }
        return hasImage;
    }

    private void initDemoList(View rootView) {

        fragmentContainer =  rootView.findViewById(R.id.scrollView);
    }

    public void refresh() {
        // Scrolls the container back to the top over 500 ms. `fragmentContainer` must already be
        // set by `onCreateView`.
        ObjectAnimator.ofInt(fragmentContainer, "scrollY",  0).setDuration(500).start();
    }

    public void willBeDisplayed() {
        // Do what you want here, for example animate the content
        if (fragmentContainer != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    public void willBeHidden() {
        if (fragmentContainer != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }

    /**
     * There are three outcomes. A non-empty page is parsed in the background. An empty page after
     * earlier items marks the end of the feed and only hides the spinner. An empty first page
     * shows the no-activity card instead of the results card.
     */
    public void didFinishLoading(JSONArray response) {
        if (response != null && response.length() > 0) {
            new ParseResultArray(mainActivity).execute(response);
        } else {
            if (userBioActivityFeedsList.size() > 0) {
                userBioActivitySpinner.setVisibility(View.GONE);
            } else {
                String moreNoActivityLabel = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBarActivity", "noActivityLabel");

                if (moreNoActivityLabel == null) {
                    moreNoActivityLabel = "No activity found for %s";
                }

                // Translated labels may use "%@" as the placeholder. Swapping it for "%s" lets
                // `String.format` insert the first name, so "No activity found for %@" becomes "No
                // activity found for " followed by `userFirstName`.
                moreNoActivityLabel = moreNoActivityLabel.replace("%@", "%s");

                noLatestActivityDesc.setText(String.format(Locale.US, moreNoActivityLabel,
                        mainActivity.userFirstName));
                no_result_card_view.setVisibility(View.VISIBLE);
                result_card_view.setVisibility(View.GONE);
            }
        }
        // Full opacity is restored on every outcome, including when parsing is still running.
        fragmentContainer.setAlpha(1);
    }

    /**
     * Holds only a weak reference to the host, so a closed activity can be collected while parsing
     * runs. Both phases stop if the reference is gone.
     */
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, List<UserBioActivityFeedItem>> {
        private WeakReference<UserBioTabBar> activityReference;
        /**
         * Carries a parse failure from the background thread to `onPostExecute`. `AsyncTask` makes
         * fields written in `doInBackground` visible there.
         */
        private JSONException exception = null;
        ParseResultArray(UserBioTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<UserBioActivityFeedItem> doInBackground(JSONArray... params) {
            final UserBioTabBar activity = activityReference.get();

            // A cleared `WeakReference` never becomes non-null again. So when this returns null,
            // `onPostExecute` also finds the activity gone and never passes null to `addAll`.
            if (activity == null)
                return null;

            List<UserBioActivityFeedItem> pageItems = new ArrayList<>();
            try {
                // Each element must be an object with string fields "message" and "time_ago".
                // Items are collected here and appended to the fragment's list on the main thread,
                // so each page extends what is already shown.
                for (int i = 0; i < params[0].length(); i++) {
                    JSONObject feedObj = params[0].getJSONObject(i);

                    UserBioActivityFeedItem item = new UserBioActivityFeedItem();
                    item.setMessageString(feedObj.getString("message"));
                    item.setTimeAgoString(feedObj.getString("time_ago"));

                    pageItems.add(item);
                }
            } catch (JSONException e) {
                // A malformed element stops the loop and the page is reported as an error.
                e.printStackTrace();
                exception = e;
            }
            // After an exception the partly filled list is still returned, but `onPostExecute`
            // takes the alert branch and never uses it.
            return pageItems;
        }

        @SuppressWarnings("Convert2Lambda")
        @Override
        protected void onPostExecute(List<UserBioActivityFeedItem> feedItems) {
            final UserBioTabBar activity = activityReference.get();
            if (activity == null)
                return;

            if (exception != null) {
                //Error Message Alert
                final MibeniaAlertView alertView = new MibeniaAlertView(activity);
                String title, description, okButton;
                // The alert's title, body and button text all come from the host by key.
                title = activity.getAlertText("title");
                description = activity.getAlertText("content");
                okButton = activity.getAlertText("button");

                alertView.showDialog(activity, title, description, okButton);

                alertView.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertView.dialog.dismiss();
                        // The exception is cleared before retrying, and the retry calls
                        // `tryGetBioActivity` directly, without the bottom-reached check.
                        exception = null;
                        activity.tryGetBioActivity();
                    }
                });
            } else {
                // The items go to the list of whichever fragment the host's
                // `currentFragmentActivity` points to when parsing finishes, not to a fragment
                // captured when the task started.
                List<UserBioActivityFeedItem> list = activity.currentFragmentActivity.userBioActivityFeedsList;
                list.addAll(feedItems);
                activity.currentFragmentActivity.updateFeedsList(list);
            }
        }
    }

    /**
     * The same list object that onPostExecute appended to comes back here, so this assignment
     * keeps the existing reference.
     */
    public void updateFeedsList(List<UserBioActivityFeedItem> feedItems) {
        this.userBioActivityFeedsList = feedItems;

        //Listener on updating list when loading
        activitiesResultsView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself first, so each page advances `currentPageActivity`
                // once. Clearing the flag only after layout means a bottom-reached event during
                // the relayout for new rows cannot start another load.
                activitiesResultsView.removeOnLayoutChangeListener(this);
                mainActivity.currentPageActivity++;
                userBioActivityReached = false;
            }
        });
        // The listener is registered before notifying, so the layout pass this triggers is the one
        // that runs it.
        userBioActivityAdapter.notifyDataSetChanged();
    }

    public void redrawFriendshipButtons(){
        // Only friendship values 1 to 4 redraw the button. Any other value leaves the button and
        // its tag as they were, and a button that never got a tag ignores clicks.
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
            default:
                break;
        }
    }

    public void setupFriendButton(int status) {
        // The tag records the current state, which `friendButtonMethod` reads on each click.
        addFriendButton.setTag(status);
        // The background is fetched once before the switch, and each case wraps, mutates and
        // re-tints it.
        Drawable drawable = addFriendButton.getBackground();
        String userAddAsFriend = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBar", "button_add_as_friend");
        if (userAddAsFriend == null)
            userAddAsFriend = getString(R.string.user_bio_friend_add);

        String userAddConfirmFriendship = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBar", "button_confirm_friendship");
        if (userAddConfirmFriendship == null)
            userAddConfirmFriendship = getString(R.string.user_bio_friend_confirm);

        String userAddPendingFriend = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBar", "button_pending_friendship");
        if (userAddPendingFriend == null)
            userAddPendingFriend = getString(R.string.user_bio_friend_pending);

        String userFriends = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBar", "button_friends");
        if (userFriends == null)
            userFriends = getString(R.string.user_bio_friend_friends);


        // State 1 is add-as-friend with the secondary tint and an add icon. State 2 is confirm and
        // state 3 is pending, both with the secondary tint and no icon. State 4 is friends with
        // the primary tint and a white checkmark. Any other status sets only the tag.
        switch (status) {
            case 1:
                addFriendButton.setText(userAddAsFriend);
                if (drawable != null) {
                    Drawable wrapDrawable = DrawableCompat.wrap(drawable);
                    drawable = wrapDrawable.mutate();

                    DrawableCompat.setTint(drawable, mainActivity.secondary_color);
                    addFriendButton.setBackground(drawable);
                }

                // The third argument places the icon on the right of the text. 0 in the other
                // positions means no drawable there.
                addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bioaddfriendico, 0);

                break;
            case 2:
                if (drawable != null) {
                    Drawable wrapDrawable = DrawableCompat.wrap(drawable);
                    drawable = wrapDrawable.mutate();

                    DrawableCompat.setTint(drawable, mainActivity.secondary_color);
                    addFriendButton.setBackground(drawable);
                }
                addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                addFriendButton.setText(userAddConfirmFriendship);
                break;
            case 3:
                if (drawable != null) {
                    Drawable wrapDrawable = DrawableCompat.wrap(drawable);
                    drawable = wrapDrawable.mutate();

                    DrawableCompat.setTint(drawable,mainActivity.secondary_color);
                    addFriendButton.setBackground(drawable);
                }
                addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                addFriendButton.setText(userAddPendingFriend);
                break;
            case 4:
                addFriendButton.setText(userFriends);
                if (drawable != null) {
                    Drawable wrapDrawable = DrawableCompat.wrap(drawable);
                    drawable = wrapDrawable.mutate();

                    DrawableCompat.setTint(drawable, mainActivity.primary_color);
                    addFriendButton.setBackground(drawable);
                }

                addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.whitecheckmark, 0);
                break;
            default:
                break;
        }
        // Asks for a new layout because the new text and icon can change the button's size.
        addFriendButton.requestLayout();
    }

    private void friendButtonMethod(View view) {
        // The tag must already have been set by setupFriendButton. A click before that does
        // nothing. Only states 1 and 2 act; pending and friends do nothing.
        Object tag = view.getTag();
        // A missing or non-Integer tag makes the click do nothing.
        if (!(tag instanceof Integer))
            return;
        int status = (Integer) tag;
        switch (status) {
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
            default:
                break;
        }
    }

    public void showConfirmSheet() {
        // A dialog used as a bottom sheet: its window is pinned to the bottom and has no dimmed
        // backdrop.
        final Dialog actionSheet = new Dialog(mainActivity, R.style.MibeniaSheet);
        Window window = actionSheet.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            // Clearing only the dim bit with `&= ~` keeps every other window flag as it was.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }

        actionSheet.setContentView(R.layout.sheet_user_bio_activity_accept_decline);

        String acceptButton = Localize.translate(mainActivity, "MenuViews", "MyFriends", "accept");
        if (acceptButton == null)
            acceptButton = getString(R.string.my_friends_accept_button);

        String declineButton = Localize.translate(mainActivity, "MenuViews", "MyFriends", "decline");
        if (declineButton == null)
            declineButton = getString(R.string.my_friends_decline_button);

        Button accept = actionSheet.findViewById(R.id.accept);
        Button decline = actionSheet.findViewById(R.id.decline);

        accept.setTypeface(SLEEKL);
        decline.setTypeface(SLEEKL);

        accept.setText(acceptButton);
        decline.setText(declineButton);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A `Handler` created without a Looper binds to the click's thread, here the main
                // thread. After 500 ms the sheet closes, then `requestStatus` is set so it already
                // holds "accept" when `trySendFriendshipAnswer` runs.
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
                // Same path as accept, but with "decline".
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

        actionSheet.show();
    }

}
