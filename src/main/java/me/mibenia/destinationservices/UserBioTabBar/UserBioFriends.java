/*
 * Shows the friends tab of a profile screen hosted by the UserBioTabBar activity: a header with
 * the profile's name, a chat button and a friendship button, then a searchable list of that
 * profile's friends. onCreateView builds every view and fills the fields; the other public methods
 * are called later by the host activity and depend on those fields. The activity passes the
 * downloaded JSON array to didFinishLoading, which either shows the empty-state card or starts
 * ParseResultArray. That task parses off the main thread and hands the items back through the
 * activity's currentFragmentFriends to updateFeedsList. The friendship button keeps its state as
 * an Integer view tag: setupFriendButton writes it and friendButtonMethod reads it on click.
 */
package me.mibenia.destinationservices.UserBioTabBar;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.Helpers.VerticalSpaceItemDecoration;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.Adapter.UserBioFriendsAdapter;
import me.mibenia.destinationservices.UserBioTabBar.Listeners.UserBioFriendsOnItemClickListener;
import me.mibenia.destinationservices.UserBioTabBar.Model.UserBioFriendsFeedItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBioFriends extends Fragment {

    /**
     * Host activity, cast in onCreateView; its colors, names, profile bitmap, status, friendship
     * state and request methods are read throughout this fragment.
     */
    private UserBioTabBar mainActivity;
    private Button addFriendButton;
    public UserBioFriendsAdapter userBioFriendsAdapter;
    public RecyclerView userBioFriendsResultsView;
    public List<UserBioFriendsFeedItem> userBioFriendsFeedsList;
    /**
     * After didFinishLoading or updateFeedsList runs, exactly one of these two cards is visible:
     * the list card when friends were parsed, the empty-state card otherwise.
     */
    private CardView result_card_view, no_result_card_view;
    public EditText searchFriendField;
    private CircleImageView userPhoto;
    private View statusImage;
    /**
     * Kept as a field, unlike the semibold face, because showConfirmSheet builds its buttons after
     * onCreateView has returned.
     */
    private Typeface SLEEKL;
    /**
     * Assigned by initDemoList; refresh scrolls it, the fade methods animate it, and
     * didFinishLoading sets its alpha.
     */
    private FrameLayout fragmentContainer;

    /**
     * Stores num in the arguments under "index"; nothing shown in this class reads that argument
     * back.
     */
    public static UserBioFriends newInstance(int num) {
        UserBioFriends fragment = new UserBioFriends();

        Bundle args = new Bundle();
        args.putInt("index", num);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.user_bio_friends, container, false);

        // Without an activity no view is looked up and every field stays null, so the later public
        // methods only work when this branch has run.
        if(getActivity() != null){
            Typeface SLEEKSB = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weblysleekuisb.ttf");
            SLEEKL = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weblysleekuisl.ttf");

            mainActivity = (UserBioTabBar) getActivity();

            userPhoto = (CircleImageView) view.findViewById(R.id.userPhoto);
            statusImage = (View) view.findViewById(R.id.statusImage);
            TextView userNameTitle = (TextView) view.findViewById(R.id.userNameTitle);

            Button chatWithButton = (Button) view.findViewById(R.id.chatWithButton);
            addFriendButton = (Button) view.findViewById(R.id.addFriendButton);

            Drawable buttonDrawable = chatWithButton.getBackground();
            if (buttonDrawable != null) {
                // mutate gives the button its own drawable state, so the tint does not spread to
                // other views that share the same background resource.
                buttonDrawable = DrawableCompat.wrap(buttonDrawable).mutate();
                DrawableCompat.setTint(buttonDrawable, mainActivity.secondary_color);
                chatWithButton.setBackground(buttonDrawable);
            }

            userNameTitle.setTypeface(SLEEKSB);
            userNameTitle.setTextSize(16);
            userNameTitle.setText(getString(R.string.username_concatenation, mainActivity.userFirstName, mainActivity.userLastName));

            chatWithButton.setTypeface(SLEEKSB);
            chatWithButton.setTextSize(12);
            // Localize.translate returns null when it has no text for the key; each label here
            // falls back to a bundled string resource in that case.
            String chatWithButtonTitle = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBarFriends", "chatWithButton");
            if(chatWithButtonTitle == null){
                chatWithButtonTitle = mainActivity.getString(R.string.user_bio_send_message);
            }
            chatWithButton.setText(chatWithButtonTitle);
            chatWithButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When this profile was opened from a chat, the activity finishes with a
                    // slide-out instead of starting another chat screen with the same values.
                    if(mainActivity.fromChat){
                        mainActivity.finish();
                        mainActivity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    }else{
                        Intent chatIntent = new Intent(mainActivity, UserToOneChat.class);
                        chatIntent.putExtra("user_id", mainActivity.userID);
                        chatIntent.putExtra("subtitle", mainActivity.userFirstName + " " + mainActivity.userLastName);
                        chatIntent.putExtra("avatar_link", mainActivity.profileAvatarLink);
                        mainActivity.startActivity(chatIntent);
                        mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    }
                }
            });

            addFriendButton.setTypeface(SLEEKSB);
            addFriendButton.setTextSize(12);
            // The click only forwards the view; what happens depends on the tag that
            // setupFriendButton last stored on the button.
            addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    friendButtonMethod(view);
                }
            });

            no_result_card_view = (CardView) view.findViewById(R.id.no_result_card_view);

            TextView noResultTitle = (TextView) view.findViewById(R.id.noResultTitle);
            TextView noResultDesc = (TextView) view.findViewById(R.id.noResultDesc);
            TextView noResultLastChecked = (TextView) view.findViewById(R.id.noResultLastChecked);

            // This one label is used as the title of both cards, so the heading looks the same
            // whether or not friends were found.
            String friendsFriendsList = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBarFriends", "friendsListLabel");
            if(friendsFriendsList == null){
                friendsFriendsList = mainActivity.getString(R.string.user_bio_friends_friends_list);
            }

            String noFriendsLabel = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBarFriends", "noFriendsLabel");
            if(noFriendsLabel == null){
                noFriendsLabel = mainActivity.getString(R.string.user_bio_friends_no_friends);
            }

            String lastCheckedLabel = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBarFriends", "lastCheckedLabel");
            if(lastCheckedLabel == null){
                lastCheckedLabel = mainActivity.getString(R.string.user_bio_friends_last_checked);
            }

            noResultTitle.setTypeface(SLEEKL);
            noResultTitle.setTextSize(16);
            noResultTitle.setTextColor(mainActivity.secondary_color);
            noResultTitle.setText(friendsFriendsList);

            noResultDesc.setTypeface(SLEEKSB);
            noResultDesc.setTextSize(14);
            noResultDesc.setText(noFriendsLabel);

            noResultLastChecked.setTypeface(SLEEKL);
            noResultLastChecked.setTextSize(12);
            noResultLastChecked.setText(lastCheckedLabel);

            result_card_view = (CardView) view.findViewById(R.id.result_card_view);
            TextView resultTitle = (TextView) view.findViewById(R.id.resultTitle);

            resultTitle.setTypeface(SLEEKL);
            resultTitle.setTextSize(16);
            resultTitle.setTextColor(mainActivity.secondary_color);
            resultTitle.setText(friendsFriendsList);
            userBioFriendsResultsView = (RecyclerView) view.findViewById(R.id.friends_results_view);
            userBioFriendsResultsView.setLayoutManager(new LinearLayoutManager(userBioFriendsResultsView.getContext()));
            // Nested scrolling is turned off so the list does not scroll on its own inside the
            // scroll view that wraps the whole tab.
            userBioFriendsResultsView.setNestedScrollingEnabled(false);
            userBioFriendsResultsView.addItemDecoration(new VerticalSpaceItemDecoration(10));
            userBioFriendsFeedsList = new ArrayList<>();
            // The adapter keeps this list; updateFeedsList fills it with the parsed entries.
            userBioFriendsAdapter = new UserBioFriendsAdapter(mainActivity, userBioFriendsFeedsList);
            userBioFriendsResultsView.setAdapter(userBioFriendsAdapter);

            userBioFriendsAdapter.setOnItemClickListener(new UserBioFriendsOnItemClickListener() {
                @Override
                public void onItemClick(UserBioFriendsFeedItem item, View view) {
                    // One listener serves both targets of a row: the chat button opens a chat, and
                    // any other view opens that friend's profile.
                    if(view.getId() == R.id.chatButton){
                        String user_id = item.getFriendsID();
                        String full_name = item.getFriendsFirstNameString() + " " + item.getFriendsLastNameString();
                        String avatar_link = item.getFriendsPhotoString();
                        Intent chatIntent = new Intent(mainActivity, UserToOneChat.class);
                        chatIntent.putExtra("user_id", user_id);
                        chatIntent.putExtra("subtitle", full_name);
                        chatIntent.putExtra("avatar_link", avatar_link);
                        mainActivity.startActivity(chatIntent);
                        mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    }else{
                        // The signed-in user's id is read from the "mainDelegate" preferences; if
                        // it is missing, equals returns false and every row opens a profile.
                        SharedPreferences prefs = mainActivity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                        String user_id = prefs.getString("user_id", null);
                        if(item.getFriendsID().equals(user_id)){
                            //your profile
                        }else{
                            String u_id = item.getFriendsID();
                            String u_first_name = item.getFriendsFirstNameString();
                            String u_last_name = item.getFriendsLastNameString();

                            // Opens another UserBioTabBar for the tapped friend, passing the id
                            // and both name parts as extras.
                            Intent bioIntent = new Intent(mainActivity, UserBioTabBar.class);
                            bioIntent.putExtra("user_id", u_id);
                            bioIntent.putExtra("user_first_name", u_first_name);
                            bioIntent.putExtra("user_last_name", u_last_name);
                            mainActivity.startActivity(bioIntent);
                            mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    }
                }
            });

            String searchFriendPlaceholder = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBarFriends", "searchField");
            if(searchFriendPlaceholder == null){
                searchFriendPlaceholder = mainActivity.getString(R.string.user_bio_friends_placeholder);
            }

            searchFriendField = (EditText) view.findViewById(R.id.searchFriendField);
            searchFriendField.setTypeface(SLEEKL);
            searchFriendField.setTextSize(15);
            searchFriendField.setHint(searchFriendPlaceholder);
            searchFriendField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Every keystroke asks the adapter's filter to narrow the list to the new
                    // text; clearing the field passes an empty sequence.
                    userBioFriendsAdapter.getFilter().filter(charSequence);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            // Despite the name, this only looks up the scroll view and stores it in
            // fragmentContainer.
            initDemoList(view);
        }

        return view;
    }

    /**
     * The photo is set only when the activity has a bitmap and the view shows none yet, so
     * repeated calls keep the first image; the status dot is redrawn green when profileStatus is
     * true and red otherwise on every call.
     */
    public void assignProfileImageAndStatus(){

        if(mainActivity.profileBitmap != null && !hasImage(userPhoto)){
            userPhoto.setImageBitmap(mainActivity.profileBitmap);
        }

        if(mainActivity.profileStatus){
            Drawable statusDrawable = ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.bio_circle_status_green, null);
            statusImage.setBackground(statusDrawable);
        }else{
            Drawable statusDrawable = ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.bio_circle_status_red, null);
            statusImage.setBackground(statusDrawable);
        }
    }

    /**
     * Any non-null drawable counts as an image unless it is a BitmapDrawable without a bitmap; for
     * example, a vector placeholder returns true and blocks assignProfileImageAndStatus from
     * setting the photo.
     */
    private boolean hasImage(CircleImageView view) {
        Drawable drawable = view.getDrawable();

        boolean hasDrawable = (drawable != null);
        boolean hasImage = hasDrawable;

        if (hasDrawable) {
            if (drawable instanceof BitmapDrawable) {
                hasImage = ((BitmapDrawable)drawable).getBitmap() != null;
            }
        }

        return hasImage;
    }

    private void initDemoList(View view) {
        // The view with id scrollView must be a ScrollViewListener, or this cast throws; the
        // result is stored as a FrameLayout, its supertype.
        fragmentContainer = (ScrollViewListener) view.findViewById(R.id.scrollView);
    }

    public void refresh(){
        // Animates the container's scrollY property back to 0 over 500 ms, so the tab returns to
        // its top.
        ObjectAnimator.ofInt(fragmentContainer,"scrollY", 0).setDuration(500).start();
    }

    public void willBeDisplayed() {
        // Guarded because the host may call this before onCreateView has stored the container.
        if(fragmentContainer != null){
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    public void willBeHidden() {
        if(fragmentContainer != null){
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }

    /**
     * A null or empty array, such as [], shows the empty-state card at once; otherwise parsing
     * runs in the background and the list card appears only when updateFeedsList runs. Alpha is
     * set to 1 in both cases, so the container becomes visible even while parsing is still
     * running.
     */
    public void didFinishLoading(JSONArray payload_array){
        if(payload_array != null && payload_array.length() > 0){
            new ParseResultArray(mainActivity).execute(payload_array);
        }else{
            result_card_view.setVisibility(View.GONE);
            no_result_card_view.setVisibility(View.VISIBLE);
        }
        fragmentContainer.setAlpha(1);
    }

    /**
     * The list is refilled in place because the adapter holds this same instance; assigning a new
     * list to the field would leave the adapter showing the old items.
     */
    public void updateFeedsList(List<UserBioFriendsFeedItem> feedItems){
        this.userBioFriendsFeedsList.clear();
        this.userBioFriendsFeedsList.addAll(feedItems);
        this.userBioFriendsAdapter.notifyDataSetChanged();
        result_card_view.setVisibility(View.VISIBLE);
        no_result_card_view.setVisibility(View.GONE);
    }

    /**
     * Parses the friends payload off the main thread. It holds the activity only through a weak
     * reference, so the activity can be collected while the task runs. Both callbacks stop once it
     * is gone. Items are collected in a new list and handed to the friends fragment, which is
     * reached through the activity.
     */
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, List<UserBioFriendsFeedItem>> {

        /**
         * A weak reference, so a finished task does not keep the activity in memory; both
         * callbacks check it before use.
         */
        private WeakReference<UserBioTabBar> activityReference;
        /**
         * Written on the background thread and read in onPostExecute; the retry button clears it
         * before fetching again.
         */
        private JSONException exception = null;

        ParseResultArray(UserBioTabBar parentActivity){
            activityReference = new WeakReference<>(parentActivity);
        }

        @Override
        protected List<UserBioFriendsFeedItem> doInBackground(JSONArray... payload_array) {
            UserBioTabBar parentActivity = activityReference.get();
            // Null is returned only when the activity is gone, and onPostExecute then returns
            // early too, so updateFeedsList never receives null.
            if (parentActivity == null) return null;

            SharedPreferences prefs = parentActivity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
            String user_id = prefs.getString("user_id", null);
            List<UserBioFriendsFeedItem> parsedItems = new ArrayList<>();

            try{
                // Only the first array argument is parsed; didFinishLoading always passes exactly
                // one.
                for(int i = 0; i < payload_array[0].length(); i++){
                    JSONObject jsonObject = payload_array[0].getJSONObject(i);

                    UserBioFriendsFeedItem user_bio_friends_feed_item = new UserBioFriendsFeedItem();
                    // getString throws JSONException for a missing key, which ends the loop; the
                    // items parsed before it are returned, but onPostExecute shows the alert and
                    // ignores them.
                    user_bio_friends_feed_item.setFriendsFirstNameString(jsonObject.getString("user_first_name"));
                    user_bio_friends_feed_item.setFriendsLastNameString(jsonObject.getString("user_last_name"));
                    user_bio_friends_feed_item.setFriendsPhotoString(jsonObject.getString("user_photo"));
                    user_bio_friends_feed_item.setFriendsID(jsonObject.getString("user_id"));
                    user_bio_friends_feed_item.setFriendsIsOnline(jsonObject.getString("availability"));

                    // The signed-in user's own row hides its chat button; if no user id is stored,
                    // every row shows one.
                    if(jsonObject.getString("user_id").equals(user_id)){
                        user_bio_friends_feed_item.setShowChatButton(false);
                    }else{
                        user_bio_friends_feed_item.setShowChatButton(true);
                    }

                    // Only the last row drops its separator; with three entries, i = 0 and 1 get
                    // separators and i = 2 does not.
                    if(i == payload_array[0].length()-1){
                        user_bio_friends_feed_item.setShowSeparator(false);
                    }else{
                        user_bio_friends_feed_item.setShowSeparator(true);
                    }

                    parsedItems.add(user_bio_friends_feed_item);
                }
            }
            catch (JSONException e) {
                exception = e;
            }
            return parsedItems;
        }

        @Override
        protected void onPostExecute(List<UserBioFriendsFeedItem> feedItems) {
            final UserBioTabBar parentActivity = activityReference.get();
            if (parentActivity == null) return;

            // On a parse error an alert is shown instead of the list; its button dismisses it,
            // clears the stored exception and calls tryGetBioFriends to fetch the friends again,
            // and return skips the update.
            if(exception != null){
                final MibeniaAlertView mibeniaAlertView = new MibeniaAlertView(parentActivity);
                mibeniaAlertView.showDialog(parentActivity, parentActivity.getAlertText("title"), parentActivity.getAlertText("content"), parentActivity.getAlertText("button"));
                mibeniaAlertView.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mibeniaAlertView.dialog.dismiss();
                        exception = null;
                        parentActivity.tryGetBioFriends();
                    }
                });
                return;
            }

            // The class is static and has no reference to the fragment that started it, so the
            // result reaches the friends fragment through the activity's currentFragmentFriends
            // field.
            parentActivity.currentFragmentFriends.updateFeedsList(feedItems);
        }
    }

    /**
     * Maps friendship states 1 to 4 onto setupFriendButton; any other value leaves the button as
     * it was, tag included.
     */
    public void redrawFriendshipButtons(){
        int f_status = mainActivity.friendship;
        switch(f_status) {
            case 1: setupFriendButton(1); break;
            case 2: setupFriendButton(2); break;
            case 3: setupFriendButton(3); break;
            case 4: setupFriendButton(4);
        }
    }

    /**
     * The state is stored as the button's tag for friendButtonMethod; all four labels are looked
     * up on every call even though only one is shown.
     */
    public void setupFriendButton(int f_state){
        this.addFriendButton.setTag(f_state);
        Drawable buttonDrawable = this.addFriendButton.getBackground();

        String addAsFriendStateString = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBar", "button_add_as_friend");
        if(addAsFriendStateString == null){
            addAsFriendStateString = getString(R.string.user_bio_friend_add);
        }

        String confirmFriendStateString = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBar", "button_confirm_friendship");
        if(confirmFriendStateString == null){
            confirmFriendStateString = getString(R.string.user_bio_friend_confirm);
        }

        String pendingFriendStateString = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBar", "button_pending_friendship");
        if(pendingFriendStateString == null){
            pendingFriendStateString = getString(R.string.user_bio_friend_pending);
        }

        String inFriendStateString = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBar", "button_friends");
        if(inFriendStateString == null){
            inFriendStateString = getString(R.string.user_bio_friend_friends);
        }

        switch(f_state){
            // You can add as a friend
            case 1:
                this.addFriendButton.setText(addAsFriendStateString);
                if (buttonDrawable != null) {
                    // States 1 to 3 tint the background with the secondary color; only state 4
                    // uses the primary color.
                    buttonDrawable = DrawableCompat.wrap(buttonDrawable).mutate();
                    DrawableCompat.setTint(buttonDrawable, mainActivity.secondary_color);
                    this.addFriendButton.setBackground(buttonDrawable);
                }
                this.addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bioaddfriendico, 0);
                break;
            // You have a request and can accept or decline
            case 2:
                if (buttonDrawable != null) {
                    buttonDrawable = DrawableCompat.wrap(buttonDrawable).mutate();
                    DrawableCompat.setTint(buttonDrawable, mainActivity.secondary_color);
                    this.addFriendButton.setBackground(buttonDrawable);
                }
                // Clearing the compound drawables removes the add or checkmark icon that state 1
                // or 4 may have set earlier.
                this.addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                this.addFriendButton.setText(confirmFriendStateString);
                break;
            // You have sent a request that is pending
            case 3:
                if (buttonDrawable != null) {
                    buttonDrawable = DrawableCompat.wrap(buttonDrawable).mutate();
                    DrawableCompat.setTint(buttonDrawable, mainActivity.secondary_color);
                    this.addFriendButton.setBackground(buttonDrawable);
                }
                this.addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                this.addFriendButton.setText(pendingFriendStateString);
                break;
            // You are friends
            case 4:
                this.addFriendButton.setText(inFriendStateString);
                if (buttonDrawable != null) {
                    buttonDrawable = DrawableCompat.wrap(buttonDrawable).mutate();
                    DrawableCompat.setTint(buttonDrawable, mainActivity.primary_color);
                    this.addFriendButton.setBackground(buttonDrawable);
                }
                this.addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.whitecheckmark, 0);
        }
        // Text and icon width change with the state, so the button is asked to measure itself
        // again.
        this.addFriendButton.requestLayout();
    }

    private void friendButtonMethod(View view){
        // A button with no tag counts as state 0; only state 1 sends a friend request and state 2
        // opens the accept/decline sheet, while states 3 and 4 do nothing.
        int state = view.getTag() != null ? (Integer) view.getTag() : 0;

        switch(state) {
            case 1: mainActivity.tryAddFriend(); break;
            case 2: showConfirmSheet();
        }
    }

    public void showConfirmSheet(){
        // The sheet sits at the bottom of the window, and the dim flag is cleared so the screen
        // behind it stays undimmed.
        final Dialog actionSheet = new Dialog(mainActivity, R.style.MibeniaSheet);
        Window window = actionSheet.getWindow();
        if(window != null){
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }
        actionSheet.setContentView(R.layout.sheet_user_bio_friends_accept_decline);

        String acceptButtonTitle = Localize.translate(mainActivity, "MenuViews", "MyFriends", "accept");
        if(acceptButtonTitle == null){
            acceptButtonTitle = getString(R.string.my_friends_accept_button);
        }

        String declineButtonTitle = Localize.translate(mainActivity, "MenuViews", "MyFriends", "decline");
        if(declineButtonTitle == null){
            declineButtonTitle = getString(R.string.my_friends_decline_button);
        }

        Button acceptButton = (Button) actionSheet.findViewById(R.id.accept);
        Button declineButton = (Button) actionSheet.findViewById(R.id.decline);

        acceptButton.setTypeface(SLEEKL);
        declineButton.setTypeface(SLEEKL);

        acceptButton.setText(acceptButtonTitle);
        declineButton.setText(declineButtonTitle);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismissal and the answer run 500 ms after the tap; the new Handler posts to
                // the looper of the thread handling the click, the main thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();
                        // The answer is stored in the activity's requestStatus before
                        // trySendFriendshipAnswer is called, so the field already holds accept
                        // when the request is sent.
                        mainActivity.requestStatus = "accept";
                        mainActivity.trySendFriendshipAnswer();
                    }}, 500);
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();
                        // Same sequence as accept, but requestStatus is set to decline before the
                        // answer is sent.
                        mainActivity.requestStatus = "decline";
                        mainActivity.trySendFriendshipAnswer();
                    }}, 500);
            }
        });

        actionSheet.show();
    }
}
