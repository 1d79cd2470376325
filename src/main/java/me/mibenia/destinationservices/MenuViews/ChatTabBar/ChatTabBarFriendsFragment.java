/*
 * Shows the signed-in user's friend list inside the ChatTabBar host activity and routes taps on it
 * to a chat, a user bio or a friendship answer. onCreateView builds the list, its adapter and a
 * search filter, then waits for a JSON array through didFinishLoading. That array is sorted and
 * parsed on a background AsyncTask, which hands the items back through the host's
 * currentFragmentFriends.updateFeedsList. Answering a request goes through the host: the friend ID
 * and the chosen status are stored on mainActivity before trySendFriendshipAnswer runs. The result
 * then comes back to didFinishLoadingFriendship.
 */
package me.mibenia.destinationservices.MenuViews.ChatTabBar;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.VerticalSpaceItemDecoration;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.Adapter.ChatTabBarFriendsAdapter;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.Listeners.ChatTabBarFriendsOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.Model.ChatTabBarFriendsFeedItem;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.UserBioTabBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatTabBarFriendsFragment extends Fragment {
    /**
     * Host activity, set in onCreateView only when getActivity() is non-null; it supplies the
     * SLEEKL typeface, the shared friendship fields and the send, reload and fetch calls.
     */
    private ChatTabBar mainActivity;
    
    /**
     * Shared by reference with the adapter, so items added here show up once notifyDataSetChanged
     * is called.
     */
    public List<ChatTabBarFriendsFeedItem> chatTabBarFriendsFeedsList;
    public ChatTabBarFriendsAdapter chatTabBarFriendsAdapter;
    public RecyclerView chatTabBarFriendsResultsView;
    public FrameLayout fragmentContainer;
    public CardView noFriendsContainer;
    public EditText searchFriendField;


    /**
     * Stores the given tab index in the argument bundle under the key "index".
     */
    public static ChatTabBarFriendsFragment newInstance(int index) {
        ChatTabBarFriendsFragment chatTabBarFriendsFragment = new ChatTabBarFriendsFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        chatTabBarFriendsFragment.setArguments(args);

        return chatTabBarFriendsFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflator.inflate(R.layout.chat_tab_bar_friends, container, false);
        
        if(getActivity() != null) {
            this.mainActivity = (ChatTabBar) getActivity();
        }

        this.noFriendsContainer = view.findViewById(R.id.noFriendsContainer);
        this.searchFriendField = view.findViewById(R.id.searchFriendField);

        TextView noFriendsTitle = view.findViewById(R.id.noFriendsTitle);
        TextView noFriendsDesc = view.findViewById(R.id.noFriendsDesc);
        // Only typeface and size are set here; the label texts are filled in later by initTextUI.
        noFriendsTitle.setTypeface(this.mainActivity.SLEEKL);
        noFriendsTitle.setTextSize(16);
        noFriendsDesc.setTypeface(this.mainActivity.SLEEKL);
        noFriendsDesc.setTextSize(13);

        this.chatTabBarFriendsResultsView = view.findViewById(R.id.activity_results_view);
        this.chatTabBarFriendsResultsView.setLayoutManager(new LinearLayoutManager(this.chatTabBarFriendsResultsView.getContext()));
        // With nested scrolling off, the outer main_scroll_container does the scrolling, which is
        // the view whose scrollY refresh animates.
        this.chatTabBarFriendsResultsView.setNestedScrollingEnabled(false);
        this.chatTabBarFriendsResultsView.addItemDecoration(new VerticalSpaceItemDecoration(10));

        // Each onCreateView starts with a fresh empty list and adapter, so items from an earlier
        // view are not carried over.
        this.chatTabBarFriendsFeedsList = new ArrayList<>();
        this.chatTabBarFriendsAdapter = new ChatTabBarFriendsAdapter(this.mainActivity, this.chatTabBarFriendsFeedsList);
        this.chatTabBarFriendsResultsView.setAdapter(this.chatTabBarFriendsAdapter);
        // Dispatches on the id of the clicked child: the confirm button opens the answer sheet,
        // the chat button opens a chat, and any other view opens the bio.
        this.chatTabBarFriendsAdapter.setOnItemClickListener(new ChatTabBarFriendsOnItemClickListener() {
            @Override
            public void onItemClick(ChatTabBarFriendsFeedItem listFeed, View clickedView) {
                if(clickedView.getId() == R.id.confirmButton) {
                    // The friend ID is parked on the host before the sheet opens, because the
                    // sheet's buttons only set the status before calling trySendFriendshipAnswer.
                    mainActivity.myFriendToSendFriendID = listFeed.getFriendsID();
                    acceptDeclineActionSheet();
                }
                else if(clickedView.getId() == R.id.chatButton) {
                    // Drops focus from the search field before another activity is started.
                    searchFriendField.clearFocus();

                    // SEND TO CHAT
                    String userID = listFeed.getFriendsID();
                    // The chat subtitle is first and last name joined by one space, so "Ana" and
                    // "Ruiz" give "Ana Ruiz".
                    String userName = listFeed.getFriendsFirstNameString() + " " + listFeed.getFriendsLastNameString();
                    String userAvatarURL = listFeed.getFriendsPhotoString();

                    Intent userToOneChatIntent = new Intent(mainActivity, UserToOneChat.class);
                    userToOneChatIntent.putExtra("user_id", userID);
                    userToOneChatIntent.putExtra("subtitle", userName);
                    userToOneChatIntent.putExtra("avatar_link", userAvatarURL);
                    mainActivity.startActivity(userToOneChatIntent);
                    // The new activity slides in while the current one uses the "nothing"
                    // animation.
                    mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                }
                else {
                    searchFriendField.clearFocus();

                    // Reads the signed-in user's ID so that tapping one's own row opens nothing;
                    // if no ID is stored, uUID is null, equals returns false and the bio opens.
                    SharedPreferences prefsUser = mainActivity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                    String uUID = prefsUser.getString("user_id", null);

                    if(listFeed.getFriendsID().equals(uUID)) {
                        return;
                    }

                    // SEND USER BIO
                    String usersID = listFeed.getFriendsID();
                    String usersFirstName = listFeed.getFriendsFirstNameString();
                    String usersLastName = listFeed.getFriendsLastNameString();


                    Intent userBioTabBarIntent = new Intent(mainActivity, UserBioTabBar.class);
                    userBioTabBarIntent.putExtra("user_id", usersID);
                    userBioTabBarIntent.putExtra("user_first_name", usersFirstName);
                    userBioTabBarIntent.putExtra("user_last_name", usersLastName);

                    mainActivity.startActivity(userBioTabBarIntent);
                    mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                }
            }
        });

        this.searchFriendField.setTypeface(this.mainActivity.SLEEKL);
        this.searchFriendField.setTextSize(15);
        // Each edit passes the full current text to the adapter's filter, which does the actual
        // matching.
        this.searchFriendField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                chatTabBarFriendsAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Must run after searchFriendField is assigned, since initTextUI sets its hint.
        this.initTextUI(view);
        // Caches fragmentContainer, which refresh, the show and hide animations and
        // didFinishLoading all use.
        this.initDemoList(view);

        return view;
    }


    /**
     * Each label is looked up with Localize.translate under "MenuViews"/"MyFriends" and a key,
     * falling back to the bundled string resource when the lookup returns null.
     */
    private void initTextUI(View view) {
        if(view == null || this.mainActivity == null) return;

        TextView noFriendsTitle = view.findViewById(R.id.noFriendsTitle);
        String noFriendsTitleTranslation = Localize.translate(this.mainActivity, "MenuViews", "MyFriends", "noFriendsLabel");

        if(noFriendsTitleTranslation == null) {
            noFriendsTitle.setText(getString(R.string.no_friends_title));
        }
        else {
            noFriendsTitle.setText(noFriendsTitleTranslation);
        }


        TextView noFriendsDesc = view.findViewById(R.id.noFriendsDesc);
        String noFriendsDescTranslation = Localize.translate(this.mainActivity, "MenuViews", "MyFriends", "noFriendsDescLabel");

        if(noFriendsDescTranslation == null) {
            noFriendsDesc.setText(getString(R.string.no_friends_desc));
        }
        else {
            noFriendsDesc.setText(noFriendsDescTranslation);
        }


        String switchSearchFieldPlaceHolderTranslation = Localize.translate(this.mainActivity, "MenuViews", "MyFriends", "searchField");

        if(switchSearchFieldPlaceHolderTranslation == null) {
            switchSearchFieldPlaceHolderTranslation = getString(R.string.my_friends_search_hint);
        }

        this.searchFriendField.setHint(switchSearchFieldPlaceHolderTranslation);
    }


    /**
     * Builds a new bottom sheet on every call; the friend it answers for is whatever
     * myFriendToSendFriendID holds at the time of the tap.
     */
    public void acceptDeclineActionSheet() {
        final Dialog acceptDeclineActionSheetDialog = new Dialog(this.mainActivity, R.style.MibeniaSheet);
        Window window = acceptDeclineActionSheetDialog.getWindow();

        if (window != null) {
            WindowManager.LayoutParams originalLayoutParams = window.getAttributes();
            originalLayoutParams.gravity = Gravity.BOTTOM;
            // Clears the dim flag so the screen behind the sheet stays undimmed.
            originalLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(originalLayoutParams);
        }

        acceptDeclineActionSheetDialog.setContentView(R.layout.sheet_chat_tab_bar_friends_fragment_accept_decline);

        Button acceptButton = acceptDeclineActionSheetDialog.findViewById(R.id.accept);
        Button declineButton = acceptDeclineActionSheetDialog.findViewById(R.id.decline);

        acceptButton.setTypeface(this.mainActivity.SLEEKL);
        declineButton.setTypeface(this.mainActivity.SLEEKL);

        String acceptTranslationString = Localize.translate(this.mainActivity, "MenuViews", "MyFriends", "accept");
        String declineTranslationString = Localize.translate(this.mainActivity, "MenuViews", "MyFriends", "decline");

        if(acceptTranslationString == null) {
            acceptTranslationString = getString(R.string.my_friends_accept_button);
        }
        if(declineTranslationString == null) {
            declineTranslationString = getString(R.string.my_friends_decline_button);
        }

        acceptButton.setText(acceptTranslationString);
        declineButton.setText(declineTranslationString);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet stays up for 500 ms after the tap, then it is dismissed and "accept"
                // is stored before trySendFriendshipAnswer runs, since the host reads the status
                // together with the friend ID.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        acceptDeclineActionSheetDialog.dismiss();

                        mainActivity.myFriendToSendStatus = "accept";
                        mainActivity.trySendFriendshipAnswer();
                    }
                }, 500);
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as accept, storing "decline" after the 500 ms delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        acceptDeclineActionSheetDialog.dismiss();

                        mainActivity.myFriendToSendStatus = "decline";
                        mainActivity.trySendFriendshipAnswer();
                    }
                }, 500);
            }
        });

        acceptDeclineActionSheetDialog.show();
    }

    /**
     * Only looks up the scroll container; it adds no items to the list.
     */
    private void initDemoList(View view) {
        this.fragmentContainer = view.findViewById(R.id.main_scroll_container);
    }

    
    public void refresh() {
        // Animates the container's scrollY from its current value back to 0 over 500 ms.
        ObjectAnimator oa = ObjectAnimator.ofInt(this.fragmentContainer, "scrollY", 0);
        oa.setDuration(500);
        oa.start();
    }

    public void willBeDisplayed() {
        // Null-checked because fragmentContainer exists only after onCreateView has run.
        if(this.fragmentContainer != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            this.fragmentContainer.startAnimation(fadeIn);
        }
    }

    public void willBeHidden() {
        if(this.fragmentContainer != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            this.fragmentContainer.startAnimation(fadeOut);
        }
    }


    public void didFinishLoading(JSONArray resultFeedArray) {
        // A non-empty array shows the list and the search field and starts parsing; a null or
        // empty array shows the placeholder card and hides both.
        if(resultFeedArray != null && resultFeedArray.length() > 0) {
            this.noFriendsContainer.setVisibility(View.GONE);
            this.chatTabBarFriendsResultsView.setVisibility(View.VISIBLE);
            this.searchFriendField.setVisibility(View.VISIBLE);
            // Parsing runs off the main thread; the task keeps only a weak reference to the host.
            new ParseResultArray(this.mainActivity).execute(resultFeedArray);
        }
        else {
            this.noFriendsContainer.setVisibility(View.VISIBLE);
            this.chatTabBarFriendsResultsView.setVisibility(View.GONE);
            this.searchFriendField.setVisibility(View.GONE);
        }

        // Alpha is forced to 1 in both branches, so the container is visible whatever the result.
        this.fragmentContainer.setAlpha(1);
    }


    /**
     * Takes a JSONArray, reports no progress and produces the parsed item list.
     */
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, List<ChatTabBarFriendsFeedItem>> {
        private WeakReference<ChatTabBar> activityReference;
        /**
         * Holds the JSONException from the parse loop; when it is set, onPostExecute shows an
         * alert instead of updating the list.
         */
        private JSONException exception = null;

        ParseResultArray(ChatTabBar context) {
            this.activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<ChatTabBarFriendsFeedItem> doInBackground(JSONArray... params) {
            ChatTabBar activity = this.activityReference.get();

            // If the host has been collected, null is returned; onPostExecute then also finds the
            // reference empty and returns, so null never reaches updateFeedsList.
            if(activity == null) {
                return null;
            }

            List<JSONObject> unsortedJSONList = new ArrayList<>();

            for(int i = 0; i < params[0].length(); i++) {
                try {
                    // Entries that are not JSON objects are logged and skipped, so the list may
                    // end up shorter than the input.
                    unsortedJSONList.add(params[0].getJSONObject(i));
                }
                catch (JSONException error) {
                    error.printStackTrace();
                }
            }

            // Sorts case-insensitively by first name, so "bob", "Alice", "carl" become Alice, bob,
            // carl; a pair where either name is missing compares as equal.
            Collections.sort(unsortedJSONList, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    try {
                        return a.getString("user_first_name").toLowerCase()
                                .compareTo(b.getString("user_first_name").toLowerCase());
                    }
                    catch (JSONException error) {
                        error.printStackTrace();
                        return 0;
                    }
                }
            });

            // Rewrapped so the loop below reads the entries in sorted order.
            JSONArray dataArray = new JSONArray(unsortedJSONList);

            List<String> trackedFirstLetters = new ArrayList<>();
            List<ChatTabBarFriendsFeedItem> parsedFeedsList = new ArrayList<>();

            try {
                int dataLength = dataArray.length();

                for(int i = 0; i < dataLength; i++){
                    JSONObject listObject = dataArray.getJSONObject(i);
                    ChatTabBarFriendsFeedItem listFeed = new ChatTabBarFriendsFeedItem();

                    // The first item for each uppercased initial becomes a section header: Alice,
                    // Anna, bob give headers on Alice ("A") and bob ("B") only.
                    String firstFirstNameLetter = listObject.getString("user_first_name").substring(0, 1).toUpperCase();

                    if(trackedFirstLetters.contains(firstFirstNameLetter)) {
                        listFeed.setIsHeader(false);
                    }
                    else {
                        trackedFirstLetters.add(firstFirstNameLetter);
                        listFeed.setIsHeader(true);
                    }

                    listFeed.setFriendsFirstNameString(listObject.getString("user_first_name"));
                    listFeed.setFriendsLastNameString(listObject.getString("user_last_name"));
                    listFeed.setFriendsStatusString(listObject.getString("status"));
                    listFeed.setFriendsPhotoString(listObject.getString("user_photo"));
                    listFeed.setFriendsID(listObject.getString("user_id"));

                    // "availability" is optional and defaults to "offline".
                    if(listObject.has("availability")) {
                        listFeed.setFriendsIsOnline(listObject.getString("availability"));
                    }
                    else {
                        listFeed.setFriendsIsOnline("offline");
                    }
                    
                    parsedFeedsList.add(listFeed);
                }
            }
            catch (JSONException error) {
                this.exception = error;
            }

            return parsedFeedsList;
        }

        @Override
        protected void onPostExecute(List<ChatTabBarFriendsFeedItem> dataModelArrayList) {
            final ChatTabBar activity = this.activityReference.get();

            if(activity == null) {
                return;
            }

            if (this.exception != null) {
                // The alert is skipped while the host is finishing, since a dialog cannot be shown
                // on it then.
                if(!activity.isFinishing()) {
                    final MibeniaAlertView alertDialog = new MibeniaAlertView(activity);
                    alertDialog.showDialog(activity, activity.getAlertText("title"), activity.getAlertText("content"), activity.getAlertText("button"));
                    // Dismissing the alert clears the stored error and asks the host to fetch the
                    // friends again.
                    alertDialog.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dialog.dismiss();
                            exception = null;
                            activity.tryGetFriends();
                        }
                    });
                }
            }
            else {
                // The static task holds no fragment reference, so the items reach the fragment
                // through the host's currentFragmentFriends field.
                activity.currentFragmentFriends.updateFeedsList(dataModelArrayList);
            }
        }
    }


    /**
     * Appends to whatever the list already holds; it does not clear existing items first.
     */
    public void updateFeedsList(List<ChatTabBarFriendsFeedItem> friendsFeedItems) {
        this.chatTabBarFriendsFeedsList.addAll(friendsFeedItems);
        this.chatTabBarFriendsAdapter.notifyDataSetChanged();
    }


    /**
     * Handles the reply to trySendFriendshipAnswer: "saved" true reloads the friends, "saved"
     * false shows the server's "message" in an alert, and a null reply or one without "saved" does
     * nothing.
     */
    public void didFinishLoadingFriendship(JSONObject response) {
        try {
            if(response != null && response.has("saved")) {
                // Success
                if(response.getBoolean("saved")) {
                    mainActivity.reloadMyFriends();
                }
                // Other issue
                else {
                    // Show alert
                    if(!mainActivity.isFinishing()) {
                        final MibeniaAlertView alertDialog = new MibeniaAlertView(mainActivity);
                        alertDialog.showDialog(mainActivity, mainActivity.getAlertText("title"), response.getString("message"), mainActivity.getAlertText("button"));
                        alertDialog.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dialog.dismiss();
                            }
                        });
                    }
                }
            }
        }
        catch (JSONException error) {
            // A missing "saved" value or "message" is only logged, and no alert is shown.
            error.printStackTrace();
        }
    }
}
