/*
 * Shows the user's recent chat conversations inside the ChatTabBar activity and loads more of them
 * as the user scrolls. onCreateView builds the list and its adapter and sends row taps either to a
 * one-to-one chat or to the other user's bio screen. Reaching the bottom of the scroll container
 * sets a flag, shows the spinner and asks the activity for the next page. didFinishLoading takes a
 * JSON array of entries and either parses it on a background task or shows the empty state.
 * ParseResultArray turns each entry into a feed item and, on the main thread, appends the page to
 * the activity's currentFragmentRecentMessages list; updateFeedsList then refreshes the adapter,
 * bumps the activity's page counter and clears the flag after the next layout.
 */
package me.mibenia.destinationservices.MenuViews.ChatTabBar;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.Helpers.VerticalSpaceItemDecoration;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.Adapter.ChatTabBarRecentMessagesAdapter;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.Listeners.ChatTabBarRecentMessagesOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.Model.ChatTabBarRecentMessagesFeedItem;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.UserBioTabBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatTabBarRecentMessagesFragment extends Fragment {

    /**
     * Host activity, cast in onCreateView; it owns the page counter, the fetch method
     * tryGetRecentMessages and the colours and alert texts used here.
     */
    private ChatTabBar mainActivity;
    public ScrollViewListener scrollView;

    private FrameLayout fragmentContainer;

    public RecyclerView chatTabBarRecentMessagesResultsView;

    /**
     * Card shown in place of the list when the first load returns no entries.
     */
    public CardView noRecentMessagesContainer;
    public CircularProgressView chatTabBarRecentMessagesSpinner;

    public ChatTabBarRecentMessagesAdapter chatTabBarRecentMessagesAdapter;
    /**
     * The same list object is handed to the adapter in onCreateView, so items appended to it
     * appear once the adapter is notified.
     */
    public List<ChatTabBarRecentMessagesFeedItem> chatTabBarRecentMessagesFeedsList;

    /**
     * Paging guard: set to true when the bottom is reached, so repeated bottom events request only
     * one page, and reset to false only after a loaded page has been laid out.
     */
    public boolean chatTabBarRecentMessagesReached = false;

    /**
     * Factory that stores the given position in the arguments bundle under the key "index".
     */
    public static ChatTabBarRecentMessagesFragment newInstance(int xpos) {
        ChatTabBarRecentMessagesFragment chatTabBarRecentMessagesFragment = new ChatTabBarRecentMessagesFragment();
        Bundle args = new Bundle();
        args.putInt("index", xpos);

        chatTabBarRecentMessagesFragment.setArguments(args);

        return chatTabBarRecentMessagesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        View chatTabBarRecentMessagesFragment = layoutInflater.inflate(R.layout.chat_tab_bar_recent_messages, viewGroup,false);

        // The hosting activity is cast to ChatTabBar, so this fragment must be hosted by that
        // activity.
        if (this.getActivity() != null) { this.mainActivity = (ChatTabBar) this.getActivity(); }

        Typeface weblyFont = Typeface.createFromAsset(this.mainActivity.getAssets(), "fonts/weblysleekuisl.ttf");

        noRecentMessagesContainer = chatTabBarRecentMessagesFragment.findViewById(R.id.noRecentMessagesContainer);

        TextView noMessagesTitleLabel = chatTabBarRecentMessagesFragment.findViewById(R.id.noRecentMessagesTitle);
        TextView noMessagesDescLabel = chatTabBarRecentMessagesFragment.findViewById(R.id.noRecentMessagesDesc);

        noMessagesTitleLabel.setTypeface(weblyFont);
        noMessagesTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The title takes the activity's secondary colour; the description keeps the colour set in
        // the layout.
        noMessagesTitleLabel.setTextColor(mainActivity.secondary_color);

        noMessagesDescLabel.setTypeface(weblyFont);
        noMessagesDescLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        chatTabBarRecentMessagesResultsView = chatTabBarRecentMessagesFragment.findViewById(R.id.activity_results_view);
        chatTabBarRecentMessagesResultsView.setLayoutManager(new LinearLayoutManager(chatTabBarRecentMessagesResultsView.getContext()));
        // Scrolling is left to the enclosing scroll container, whose bottom-reached callback
        // drives paging.
        chatTabBarRecentMessagesResultsView.setNestedScrollingEnabled(false);
        chatTabBarRecentMessagesResultsView.addItemDecoration(new VerticalSpaceItemDecoration(10));

        chatTabBarRecentMessagesFeedsList = new ArrayList<ChatTabBarRecentMessagesFeedItem>();
        chatTabBarRecentMessagesAdapter = new ChatTabBarRecentMessagesAdapter(this.mainActivity, chatTabBarRecentMessagesFeedsList);
        chatTabBarRecentMessagesResultsView.setAdapter(chatTabBarRecentMessagesAdapter);

        chatTabBarRecentMessagesAdapter.setOnItemClickListener(new ChatTabBarRecentMessagesOnItemClickListener() {
            @Override
            public void onItemClick(ChatTabBarRecentMessagesFeedItem feedItem, View view) {

                // Taps on the row itself, its time label or its message text open the chat; a tap
                // on any other view of the row opens the other user's bio instead.
                if (view.getId() == R.id.recentMessagesRelativeLayout || view.getId() == R.id.recent_time_ago || view.getId() == R.id.recent_message) {

                    String recentUserIDString = feedItem.getRecentIDString();
                    String recentTitleString = feedItem.getRecentTitleString();
                    String recentPhotoUrlString = feedItem.getRecentPhotoString();

                    // The chat screen receives the other party's id, display name and photo link
                    // taken from the feed item.
                    Intent startIntent = new Intent(ChatTabBarRecentMessagesFragment.this.mainActivity, UserToOneChat.class);
                    startIntent.putExtra("user_id", recentUserIDString);
                    startIntent.putExtra("subtitle", recentTitleString);
                    startIntent.putExtra("avatar_link", recentPhotoUrlString);
                    ChatTabBarRecentMessagesFragment.this.mainActivity.startActivity(startIntent);
                    ChatTabBarRecentMessagesFragment.this.mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                } else {

                    // The signed-in user's id as stored in the "mainDelegate" preferences; it is
                    // null if nothing was stored, and then the comparison below is false.
                    String user_id = ChatTabBarRecentMessagesFragment.this.mainActivity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getString("user_id", null);

                    String recentIDString = feedItem.getRecentIDString();

                    // Tapping an entry whose id is the signed-in user's own does nothing.
                    if (recentIDString.equals(user_id)) {
                        return;
                    }

                    // The display name is split on single spaces; for "Ana Maria Lopez" first_name
                    // is "Ana", last_name is "Maria", and "Lopez" is dropped.
                    String[] arrSplit = feedItem.getRecentTitleString().split(" ");

                    String first_name = arrSplit[0];
                    // a title made of a single word has no last name
                    String last_name = arrSplit.length > 1 ? arrSplit[1] : "";

                    Intent startIntent = new Intent(ChatTabBarRecentMessagesFragment.this.mainActivity, UserBioTabBar.class);
                    startIntent.putExtra("user_id", recentIDString);
                    startIntent.putExtra("user_first_name", first_name);
                    startIntent.putExtra("user_last_name", last_name);
                    ChatTabBarRecentMessagesFragment.this.mainActivity.startActivity(startIntent);
                    ChatTabBarRecentMessagesFragment.this.mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                }

            }
        });

        chatTabBarRecentMessagesSpinner = chatTabBarRecentMessagesFragment.findViewById(R.id.progress_view);
        scrollView = chatTabBarRecentMessagesFragment.findViewById(R.id.main_scroll_container);

        // Installs the paging callback on the scroll container found just above, so it must run
        // after that lookup.
        this.setScrollViewListener();
        this.initTextUI(chatTabBarRecentMessagesFragment);

        initDemoList(chatTabBarRecentMessagesFragment);

        return chatTabBarRecentMessagesFragment;
    }

    /**
     *
     * Inits the UI Texts
     *
     * @param view the inflated fragment view
     */
    private void initTextUI(View view) {
        // Both labels are looked up from the given view and translated through the activity, so
        // nothing is set without either.
        if (view == null || this.mainActivity == null) return;

        TextView noRecentMessagesTitleLabel = view.findViewById(R.id.noRecentMessagesTitle);
        String translatedNoRecentMessagesTitle = Localize.translate(this.mainActivity, "MenuViews", "RecentMessages", "noMessagesLabel");
        // Localize.translate returning null falls back to the bundled string resource.
        noRecentMessagesTitleLabel.setText((translatedNoRecentMessagesTitle == null ? getString(R.string.no_recent_messages_title) : translatedNoRecentMessagesTitle));

        TextView noRecentMessagesDescLabel = view.findViewById(R.id.noRecentMessagesDesc);
        String translatedNoRecentMessagesDesc = Localize.translate(this.mainActivity, "MenuViews", "RecentMessages", "noMessagesDescLabel");
        noRecentMessagesDescLabel.setText((translatedNoRecentMessagesDesc == null ? getString(R.string.no_recent_messages_desc) : translatedNoRecentMessagesDesc));
    }

    public void setScrollViewListener() {

        // Each time the scroll container reports its bottom, at most one page request is started
        // while the paging flag is set.
        scrollView.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {

                if (ChatTabBarRecentMessagesFragment.this.chatTabBarRecentMessagesReached == false) {

                    ChatTabBarRecentMessagesFragment.this.chatTabBarRecentMessagesReached = true;
                    ChatTabBarRecentMessagesFragment.this.chatTabBarRecentMessagesSpinner.startAnimation();
                    ChatTabBarRecentMessagesFragment.this.chatTabBarRecentMessagesSpinner.setVisibility(View.VISIBLE);

                    // load more messages
                    ChatTabBarRecentMessagesFragment.this.mainActivity.tryGetRecentMessages();

                }

            }
        });
    }

    private void initDemoList(View view) {
        // Keeps the same scroll container that scrollView refers to, for scrolling back to the top
        // and for the fade animations.
        this.fragmentContainer = view.findViewById(R.id.main_scroll_container);
    }

    public void refresh() {
        // Animates the container's scrollY back to 0 over 500 ms.
        ObjectAnimator.ofInt(this.fragmentContainer, "scrollY", 0).setDuration(500).start();
    }

    public void willBeDisplayed() {
        // Before onCreateView has run the container is null, and the fade is skipped.
        if (this.fragmentContainer != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            this.fragmentContainer.startAnimation(fadeIn);
        }
    }

    public void willBeHidden() {
        if (this.fragmentContainer != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            this.fragmentContainer.startAnimation(fadeOut);
        }
    }

    /**
     *
     * Callback when all request finished from url
     *
     * @param jsonArray if all request are correct and contains JSON data
     */
    public void didFinishLoading(JSONArray jsonArray) {

        // A non-empty array is parsed off the main thread; the spinner is hidden later in
        // updateFeedsList.
        if (jsonArray != null && jsonArray.length() > 0) {

            ParseResultArray parseResultArray = new ParseResultArray(this.mainActivity);
            parseResultArray.execute(jsonArray);

        } else {

            // if size of feeds list is greater than 0, we need to stop animation and hide spinner
            if (this.chatTabBarRecentMessagesFeedsList.size() > 0) {

                this.chatTabBarRecentMessagesSpinner.stopAnimation();
                this.chatTabBarRecentMessagesSpinner.setVisibility(View.GONE);

                this.chatTabBarRecentMessagesResultsView.setVisibility(View.VISIBLE);
            }
            else {

                // show not recent messages label
                noRecentMessagesContainer.setVisibility(View.VISIBLE);
                chatTabBarRecentMessagesResultsView.setVisibility(View.GONE);
            }

        }

        // Runs on every path, including while parsing is still pending, so the scroll view is
        // fully opaque from here on.
        this.scrollView.setAlpha(1.0f);
    }

    /**
     *
     * Updates the recycler view with parsed json data
     *
     * @param chatTabBarRecentMessagesFeedsList parsed json data
     */
    public void updateFeedsList(List<ChatTabBarRecentMessagesFeedItem> chatTabBarRecentMessagesFeedsList) {
        // In the shown flow the argument is the same list object the adapter holds, so reassigning
        // the field keeps the adapter and the field in step.
        this.chatTabBarRecentMessagesFeedsList = chatTabBarRecentMessagesFeedsList;
        this.chatTabBarRecentMessagesAdapter.notifyDataSetChanged();

        this.chatTabBarRecentMessagesSpinner.stopAnimation();
        this.chatTabBarRecentMessagesSpinner.setVisibility(View.GONE);

        // One-shot listener: it removes itself on the first layout change, so each loaded page
        // advances the activity's page counter by exactly one and re-opens paging only after the
        // new rows are laid out.
        this.chatTabBarRecentMessagesResultsView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override public void onLayoutChange(View v, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {

                ChatTabBarRecentMessagesFragment.this.chatTabBarRecentMessagesResultsView.removeOnLayoutChangeListener(this);

                // Page counter lives on the activity and is read there when the next page is
                // requested.
                ChatTabBarRecentMessagesFragment.this.mainActivity.currentPageRecentMessages = ChatTabBarRecentMessagesFragment.this.mainActivity.currentPageRecentMessages + 1;

                ChatTabBarRecentMessagesFragment.this.chatTabBarRecentMessagesReached = false;
            }
        });
    }

    /**
     *
     * Async task parsing the recent messages, with a weak reference to the ChatTabBar activity
     *
     */
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, List<ChatTabBarRecentMessagesFeedItem>> {

        /**
         * Set in the background loop and read in onPostExecute; AsyncTask runs onPostExecute after
         * doInBackground has finished, so the value written there is visible.
         */
        private JSONException e = null;
        /**
         * Weak reference so the task does not keep a finished activity alive; both callbacks bail
         * out when it has been cleared.
         */
        private WeakReference<ChatTabBar> activityReference;

        ParseResultArray(ChatTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<ChatTabBarRecentMessagesFeedItem> doInBackground(JSONArray... jsonArrayArray) {
            ChatTabBar mainActivity = activityReference.get();
            // With the activity gone there are no preferences to read, so no parsing happens and
            // null is returned.
            if (mainActivity == null) return null;

            List<ChatTabBarRecentMessagesFeedItem> parsedList = new ArrayList<ChatTabBarRecentMessagesFeedItem>();

            try {
                // Only the first array passed to execute is parsed.
                for (int i = 0; i < jsonArrayArray[0].length(); i++) {

                    JSONObject recentMessageObject = jsonArrayArray[0].getJSONObject(i);

                    ChatTabBarRecentMessagesFeedItem chatTabBarRecentMessagesFeed = new ChatTabBarRecentMessagesFeedItem();

                    // The stored user id is read again for every entry.
                    String user_id = mainActivity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE).getString("user_id", null);

                    // If the signed-in user is the recipient, the row shows the sender; otherwise
                    // it shows the recipient. With user id "7", an entry from "3" to "7" yields
                    // from_name, from_photo and id "3".
                    if (recentMessageObject.getString("to_user").equals(user_id)) {

                        String title = recentMessageObject.getString("from_name");
                        String photoUrl = recentMessageObject.getString("from_photo");
                        String user_id_from_to = recentMessageObject.getString("from_user");

                        chatTabBarRecentMessagesFeed.setRecentTitleString(title);
                        chatTabBarRecentMessagesFeed.setRecentPhotoString(photoUrl);
                        chatTabBarRecentMessagesFeed.setRecentIDString(user_id_from_to);

                    } else {

                        String title = recentMessageObject.getString("to_name");
                        String photoUrl = recentMessageObject.getString("to_photo");
                        String user_id_from_to = recentMessageObject.getString("to_user");

                        chatTabBarRecentMessagesFeed.setRecentTitleString(title);
                        chatTabBarRecentMessagesFeed.setRecentPhotoString(photoUrl);
                        chatTabBarRecentMessagesFeed.setRecentIDString(user_id_from_to);

                    }

                    String timeAgoString = recentMessageObject.getString("time_ago");
                    String recentMessage = recentMessageObject.getString("message");
                    String isOnline = recentMessageObject.getString("availability");
                    String isUnread = recentMessageObject.getString("is_unread");

                    chatTabBarRecentMessagesFeed.setRecentTimeAgoString(timeAgoString);
                    chatTabBarRecentMessagesFeed.setRecentMessageString(recentMessage);
                    chatTabBarRecentMessagesFeed.setRecentIsOnline(isOnline);

                    // Only the exact string "1" marks the row unread; any other value counts as
                    // read.
                    chatTabBarRecentMessagesFeed.setUnread(isUnread.equals("1"));

                    // Items are collected into a separate list here and appended to the
                    // fragment's existing list on the main thread, so each page adds to the rows
                    // already shown rather than replacing them.
                    parsedList.add(chatTabBarRecentMessagesFeed);

                }

            } catch (JSONException e) {
                // Parsing stops at the first bad entry, and the entries parsed before it are
                // discarded.
                this.e = e;
            }

            // This returns only the newly parsed page; it is appended to the adapter's list on
            // the main thread.
            return parsedList;
        }

        @Override
        protected void onPostExecute(final List<ChatTabBarRecentMessagesFeedItem> feedsList) {

            final ChatTabBar mainActivity = activityReference.get();
            if (mainActivity == null) return;

            if (e != null) {

                // On a parse error nothing from this page is added, and the alert offers a retry.
                final MibeniaAlertView alertView = new MibeniaAlertView(mainActivity);
                alertView.showDialog(mainActivity, mainActivity.getAlertText("title"), mainActivity.getAlertText("content"), mainActivity.getAlertText("button"));
                alertView.dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertView.dialog.dismiss();
                        // The retry clears the stored error and asks the activity to fetch again;
                        // the paging flag stays set, so the retry is the way to request this page
                        // again.
                        e = null;
                        mainActivity.tryGetRecentMessages();
                    }
                });

                return;
            }

            // Appends to the list of the fragment the activity currently holds as
            // currentFragmentRecentMessages, not to a fragment captured when the task started.
            mainActivity.currentFragmentRecentMessages.chatTabBarRecentMessagesFeedsList.addAll(feedsList);
            mainActivity.currentFragmentRecentMessages.updateFeedsList(mainActivity.currentFragmentRecentMessages.chatTabBarRecentMessagesFeedsList);

        }
    }

}
