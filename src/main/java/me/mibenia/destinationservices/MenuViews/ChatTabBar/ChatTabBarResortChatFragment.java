/*
 * Lists the user's recent resort chats in a paged list, and opens a resort's group chat, a
 * member's bio or a leave-chat flow from a row. The host ChatTabBar activity does the fetching
 * through tryGetResortChat and keeps the page counter; results come back through didFinishLoading.
 * Pages are parsed off the main thread by ParseResultArray, appended to the shared feed list, and
 * shown by updateFeedsList. The chatTabBarResortChatReached flag makes sure only one page load
 * runs at a time: reaching the bottom sets it, and the first layout after a page is shown clears
 * it. LeaveChat posts a leave request and, on success, clears the list and reloads from page 1.
 */
package me.mibenia.destinationservices.MenuViews.ChatTabBar;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.michael.easydialog.EasyDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.Helpers.VerticalSpaceItemDecoration;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.Adapter.ChatTabBarResortChatAdapter;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.Listeners.ChatTabBarResortChatOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.Model.ChatTabBarResortChatFeedItem;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupChat;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupsViewGroupMembers;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.UserBioTabBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChatTabBarResortChatFragment extends Fragment {
    /**
     * Feed rows shown by the adapter. The adapter is built with this same list instance, and
     * ParseResultArray appends each parsed page to it.
     */
    public List<ChatTabBarResortChatFeedItem> chatTabBarResortChatFeedsList;
    public ChatTabBarResortChatAdapter chatTabBarResortChatAdapter;
    public RecyclerView chatTabBarResortChatResultsView;
    public CircularProgressView chatTabBarResortChatSpinner;
    /**
     * Set while a page load is pending, so that reaching the bottom again does not start a second
     * request. In this class it is cleared only in updateFeedsList's layout listener. LeaveChat
     * sets it to hold off paging during a reload.
     */
    public boolean chatTabBarResortChatReached = false;
    //ui
    public ScrollViewListener scrollView;
    /**
     * Made visible by didFinishLoading when the first page comes back empty. The list is hidden at
     * the same time.
     */
    public CardView noRecentMessagesContainer;
    /**
     * Bound to the same main_scroll_container view as scrollView. It is used as the target for the
     * scroll-to-top and fade animations.
     */
    private FrameLayout fragmentContainer;
    /**
     * The host activity, cast to ChatTabBar. Fonts, colors, alert texts, the page counter and
     * tryGetResortChat all come from it.
     */
    private ChatTabBar mainActivity;
    /**
     * Kept in a field so that the popover's button listeners, which run after showActions assigns
     * it, can dismiss the popover.
     */
    private EasyDialog actions_dialog;
    /**
     * Value 0, the same as Context.MODE_PRIVATE, used for every getSharedPreferences call here.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    /**
     * Name of the preferences file that holds the API base "link" and "key" read by LeaveChat.
     */
    private static final String API_DATA = "API";

    /**
     * Stores the tab index in the fragment arguments, which the framework keeps when it recreates
     * the fragment.
     */
    public static ChatTabBarResortChatFragment newInstance(int index) {
        ChatTabBarResortChatFragment fragment = new ChatTabBarResortChatFragment();
        Bundle b = new Bundle();
        b.putInt("index", index);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.chat_tab_bar_resort_chat, container, false);

        if (getActivity() != null) {
            // The fragment assumes its host is a ChatTabBar. A different host activity would throw
            // a ClassCastException here.
            mainActivity = (ChatTabBar) getActivity();
        }

        Typeface SLEEKL = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/weblysleekuisl.ttf");
        //get our UI strings set up
        noRecentMessagesContainer = v.findViewById(R.id.noRecentMessagesContainer);
        TextView emptyMessage1 = v.findViewById(R.id.noRecentMessagesTitle);
        TextView emptyMessage2 = v.findViewById(R.id.noRecentMessagesDesc);
        emptyMessage1.setTypeface(SLEEKL);
        emptyMessage1.setTextSize(16);
        emptyMessage1.setTextColor(mainActivity.secondary_color);
        emptyMessage2.setTypeface(SLEEKL);
        emptyMessage2.setTextSize(13);
        //get our recyclerview set-up
        chatTabBarResortChatResultsView = v.findViewById(R.id.activity_results_view);
        chatTabBarResortChatResultsView.setLayoutManager(new LinearLayoutManager(chatTabBarResortChatResultsView.getContext()));
        // The list sits inside the outer scroll container, so nested scrolling is turned off.
        // Scrolling and bottom detection are then left to scrollView.
        chatTabBarResortChatResultsView.setNestedScrollingEnabled(false);
        chatTabBarResortChatResultsView.addItemDecoration(new VerticalSpaceItemDecoration(10));
        //setup our listener and handle events accordingly
        chatTabBarResortChatFeedsList = new ArrayList<>();
        // The adapter receives the same list object stored in chatTabBarResortChatFeedsList. Later
        // addAll and clear calls on that list are what the adapter displays after
        // notifyDataSetChanged.
        chatTabBarResortChatAdapter = new ChatTabBarResortChatAdapter(mainActivity,
                chatTabBarResortChatFeedsList);
        chatTabBarResortChatResultsView.setAdapter(chatTabBarResortChatAdapter);
        chatTabBarResortChatAdapter.setOnItemClickListener(new ChatTabBarResortChatOnItemClickListener() {
            @Override
            public void onItemClick(ChatTabBarResortChatFeedItem item, View view) {
                // Routing depends on which child of the row was tapped. The row body, resort
                // image, resort name, message and time open the group chat. The action button
                // opens the popover. Any other view, such as the sender's photo or name, opens
                // that sender's bio.
                if (view.getId() == R.id.resortMessagesRelativeLayout || view.getId() == R.id.resort_image
                        || view.getId() == R.id.resort_name || view.getId() == R.id.recent_message
                        || view.getId() == R.id.recent_time_ago) {

                    String resort_id = item.getResortIDString();
                    String chatroom_id = item.getRecentChatroomID();
                    String subtitle = item.getRecentResortTitleString();
                    String avatar_link = item.getRecentResortPhotoString();
                    String group_id = item.getGroup_id();
                    String privacy = item.getPrivacy();
                    String invite_code = item.getInvite_code();
                    String share_text = item.getShare_text();

                    Intent intent = new Intent(mainActivity, GroupChat.class);
                    intent.putExtra("group_id", group_id);
                    intent.putExtra("chatroom_id", chatroom_id);
                    intent.putExtra("subtitle", subtitle);
                    intent.putExtra("avatar_link", avatar_link);
                    intent.putExtra("privacy", privacy);
                    intent.putExtra("invite_code", invite_code);
                    intent.putExtra("share_text", share_text);
                    intent.putExtra("resort_id", resort_id);
                    // The resort title is sent both as "subtitle" and as "resort_name", so
                    // GroupChat can read it under either key.
                    intent.putExtra("resort_name", subtitle);
                    mainActivity.startActivity(intent);
                    mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                } else if (view.getId() == R.id.actionButton) {

                    // The tapped action button is passed on as the anchor the popover attaches to.
                    showActions(item, view);

                } else {

                    SharedPreferences prefs = mainActivity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
                    // Tapping one's own message does nothing. If no user_id is stored, the equals
                    // check below is false and the bio opens.
                    String user_id = prefs.getString("user_id", null);
                    //parse our other user
                    if (item.getRecentUserID().equals(user_id)) {
                        return;
                    }
                    String userIDStr = item.getRecentUserID();
                    String userNameStr = item.getRecentTitleString();
                    // Only the first two words are used. "Ana Maria Lopez" gives first name "Ana"
                    // and last name "Maria". A one-word name gives an empty last name.
                    String[] array = userNameStr.split(" ");
                    String userFirstName = array[0];
                    //single-word names have no last name
                    String userLastName = array.length > 1 ? array[1] : "";

                    Intent intent = new Intent(mainActivity, UserBioTabBar.class);
                    intent.putExtra("user_id", userIDStr);
                    intent.putExtra("user_first_name", userFirstName);
                    intent.putExtra("user_last_name", userLastName);
                    mainActivity.startActivity(intent);
                    mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                }
            }
        });
        //get our loading spinner set up
        chatTabBarResortChatSpinner = v.findViewById(R.id.progress_view);
        //setup bottom reached for "load more" feature...
        scrollView = v.findViewById(R.id.main_scroll_container);
        // Reaching the bottom of the scroll container is what triggers loading the next page.
        scrollView.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                // Guards against repeated bottom events while a request is pending. The flag stays
                // true until updateFeedsList's listener resets it, or for good when
                // didFinishLoading gets an empty page after rows already exist.
                if (!chatTabBarResortChatReached) {
                    chatTabBarResortChatReached = true;
                    chatTabBarResortChatSpinner.startAnimation();
                    chatTabBarResortChatSpinner.setVisibility(View.VISIBLE);
                    // The activity runs the request. Its result reaches this fragment through
                    // didFinishLoading.
                    mainActivity.tryGetResortChat();
                }
            }
        });

        // Text setup runs after the views above are found. initDemoList binds the container that
        // refresh and the fade methods need.
        initTextUI(v);
        initDemoList(v);

        return v;
    }

    private void initTextUI(View v) {
        // Both views are looked up again from the inflated root. Each label uses the Localize
        // translation and falls back to the bundled string resource when translate returns null.
        if (v != null && mainActivity != null) {
            //"no messages" title
            TextView textView1 = v.findViewById(R.id.noRecentMessagesTitle);
            String noMessagesStringTmp = Localize.translate(mainActivity, "MenuViews", "RecentMessagesResort", "noMessagesLabel");
            String noMessagesStringFinal = noMessagesStringTmp == null ? getString(R.string.no_recent_messages_title) : noMessagesStringTmp;
            textView1.setText(noMessagesStringFinal);

            //"no messages" description
            TextView textView2 = v.findViewById(R.id.noRecentMessagesDesc);
            String noMessagesDescTmp = Localize.translate(mainActivity, "MenuViews", "RecentMessagesResort", "noMessagesDescLabel");
            String noMessagesDescFinal = noMessagesDescTmp == null ? getString(R.string.no_recent_messages_resort_desc) : noMessagesDescTmp;
            textView2.setText(noMessagesDescFinal);
        }
    }

    /**
     * Builds and shows a popover anchored to the row's action button, with "view members" and
     * "leave chat" actions. Both actions dismiss the popover first and do their work 200 ms later.
     * That delay is longer than the 100 ms fade-out set on the dialog below, so the fade finishes
     * before the next screen or alert opens.
     */
    private void showActions(final ChatTabBarResortChatFeedItem item, final View anchor) {

        final View chatResortPopover = View.inflate(mainActivity, R.layout.resort_chat_popover, null);

        String viewMembersTmp = Localize.translate(mainActivity, "ChatViews", "ResortChatPopover", "view_members");
        // Each popover label uses its translation when one exists and otherwise falls back to the
        // string resource.
        final String viewMembersStringFinal = viewMembersTmp == null ? getString(R.string.groups_nonowner_private_popover_view_members) : viewMembersTmp;
        String leaveChatTmp = Localize.translate(mainActivity, "ChatViews", "ResortChatPopover", "leave_chat");
        final String leaveChatStringFinal = leaveChatTmp == null ? getString(R.string.groups_nonowner_private_popover_leave_chat) : leaveChatTmp;

        Button viewMembers = chatResortPopover.findViewById(R.id.viewMembers);
        viewMembers.setTextSize(14);
        viewMembers.setTypeface(mainActivity.SLEEKL);
        viewMembers.setText(viewMembersStringFinal);

        Button leaveChat = chatResortPopover.findViewById(R.id.leaveChat);
        leaveChat.setTextSize(14);
        leaveChat.setTypeface(mainActivity.SLEEKB);
        leaveChat.setText(leaveChatStringFinal);

        viewMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, after the assignment at the end of this method.
                actions_dialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(mainActivity, GroupsViewGroupMembers.class);
                        intent.putExtra("group_id", item.getResortIDString());
                        intent.putExtra("group_name", item.getRecentResortTitleString());
                        // The resort id is sent as "group_id". The flag lets
                        // GroupsViewGroupMembers know it was opened from a resort chat.
                        intent.putExtra("from_resort_chat", true);
                        mainActivity.startActivity(intent);
                        mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                    }
                }, 200);
            }
        });

        String alert_title_leaving_tmp = Localize.translate(mainActivity, "alert", "alert_title_leaving", null);
        // The fallback and any translation use "%@" as the placeholder. It is turned into "%s" so
        // String.format can fill in the resort name, e.g. "Leaving '%@'?" becomes "Leaving 'North
        // Peak'?".
        String alert_title_leaving_tmp2 = (alert_title_leaving_tmp == null) ? "Leaving '%@'?" : alert_title_leaving_tmp;
        final String alert_title_leaving = alert_title_leaving_tmp2.replace("%@", "%s");
        String alert_title_leaving_content_tmp = Localize.translate(mainActivity, "alert", "alert_title_leaving_content", null);
        // The message and both button labels fall back to fixed English text when translate
        // returns null.
        final String alert_title_leaving_content = alert_title_leaving_content_tmp == null ? "Are you sure?" : alert_title_leaving_content_tmp;
        String alert_button_yes_tmp = Localize.translate(mainActivity, "alert", "alert_button_yes", null);
        final String alert_button_yes = alert_button_yes_tmp == null ? "Yes" : alert_button_yes_tmp;

        String alert_button_no_tmp = Localize.translate(mainActivity, "alert", "alert_button_no", null);
        final String alert_button_no = alert_button_no_tmp == null ? "No" : alert_button_no_tmp;

        leaveChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions_dialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Confirmation dialog for leaving. Only the positive button sends the
                        // leave request.
                        AlertDialog dialog;
                        //confirm leaving the chat...
                        dialog = new AlertDialog.Builder(mainActivity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                .setIcon(null)
                                .setTitle(String.format(Locale.US, alert_title_leaving, item.getRecentResortTitleString()))
                                .setMessage(alert_title_leaving_content)
                                .setPositiveButton(alert_button_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The leave request is keyed by the resort id, not by the
                                        // group or chatroom id.
                                        tryLeaveChat(item.getResortIDString());
                                    }
                                })
                                .setNegativeButton(alert_button_no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // do nothing
                                    }
                                })
                                .show();
                        // getButton returns the buttons only after show(), so the colors are
                        // applied here, after the builder chain.
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(mainActivity.secondary_color);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mainActivity.secondary_color);

                    }
                }, 200);
            }
        });

        // A paint set to text size 14 with the same font is used only to measure the view-members
        // label. That measurement sets the popover's width.
        Paint text_paint = new Paint();
        text_paint.setTextSize(14);
        text_paint.setTypeface(mainActivity.SLEEKL);
        text_paint.setColor(Color.parseColor("#555555"));
        text_paint.setStyle(Paint.Style.FILL);

        Rect bounds = new Rect();
        // Only the view-members label is measured. The width computed below does not depend on the
        // leave-chat label.
        text_paint.getTextBounds(viewMembersStringFinal, 0, viewMembersStringFinal.length(), bounds);

        int textWidth = bounds.width();
        // Adds 40 to the measured width before MibeniaUtils.DP_PX converts it. A label bounds width
        // of 60 gives 100.
        textWidth += 40;
        int relativeLayoutFinalWidth = (int) MibeniaUtils.DP_PX(textWidth, mainActivity);

        RelativeLayout layoutWrapper = (RelativeLayout) chatResortPopover.findViewById(R.id.relativeGroupLayout);
        // The measured width becomes a fixed width for the popover's inner layout. Its height
        // wraps its content.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(relativeLayoutFinalWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutWrapper.setLayoutParams(layoutParams);

        // Positions the popover to the left of the tapped button. It fades in and out over 100 ms,
        // closes on an outside touch, and tints the area around it.
        actions_dialog = new EasyDialog(mainActivity)
                .setLayout(chatResortPopover)
                .setBackgroundColor(mainActivity.getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(anchor)
                .setGravity(EasyDialog.GRAVITY_LEFT)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(0, 0)
                .setOutsideColor(mainActivity.getResources().getColor(R.color.outside_color_trans));

        // show() returns the EasyDialog, whose underlying dialog window is used to color the
        // system bars.
        Window window = actions_dialog.show().getDialog().getWindow();
        if (window != null) {
            // This flag is needed for the status and navigation bar colors below to take effect.
            // With it, both bars match the popover's outside tint.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
        }
    }

    private void initDemoList(View v) {
        // Looks up main_scroll_container again, the same view held in scrollView, as a FrameLayout
        // for the animations.
        fragmentContainer = v.findViewById(R.id.main_scroll_container);
    }

    public void refresh() {
        if (fragmentContainer != null) {
            // Animates the container's scrollY from its current value to 0 over 500 ms, which
            // scrolls back to the top.
            ObjectAnimator anim = ObjectAnimator.ofInt(fragmentContainer, "scrollY", 0);
            anim.setDuration(500);
            anim.start();
        }
    }

    public void willBeDisplayed() {
        if (fragmentContainer != null) {
            // Uses getActivity() as the context. The calls do nothing until onCreateView has set
            // fragmentContainer.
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
     * Takes the page the activity fetched. A non-empty page is parsed in the background. An empty
     * or null page after earlier rows ends paging: the spinner stops and
     * chatTabBarResortChatReached stays true. An empty first page shows the empty-state card
     * instead of the list.
     */
    public void didFinishLoading(JSONArray postDataArray) {
        if (postDataArray != null && postDataArray.length() > 0) {
            // The parse task appends to the activity's current resort chat fragment. Its
            // completion, not this method, calls updateFeedsList.
            new ParseResultArray(mainActivity).execute(postDataArray);
        }
        else if (chatTabBarResortChatFeedsList.size() > 0) {
            //show no more activity
            chatTabBarResortChatSpinner.stopAnimation();
            // The reached flag is left true here, so later bottom events start no more requests.
            chatTabBarResortChatSpinner.setVisibility(View.GONE);
        } else {
            //show a no data available message...
            noRecentMessagesContainer.setVisibility(View.VISIBLE);
            // The empty-state card replaces the list.
            chatTabBarResortChatResultsView.setVisibility(View.GONE);
        }
        // Undoes the alpha of 0 that LeaveChat sets before reloading. In all three cases the
        // content becomes visible again.
        scrollView.setAlpha(1f);
    }

    /**
     * Turns one page of JSON rows into feed items on a background thread. It holds the activity
     * only through a WeakReference, so a finished activity can still be garbage-collected while
     * the task runs.
     */
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, List<ChatTabBarResortChatFeedItem>> {
        /**
         * Checked in both doInBackground and onPostExecute. If the activity is gone, the task ends
         * without touching the UI.
         */
        private WeakReference<ChatTabBar> activityReference;
        /**
         * Set by doInBackground on a parse failure and read in onPostExecute on the main thread.
         * The retry button clears it.
         */
        private JSONException exception = null;

        ParseResultArray(ChatTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<ChatTabBarResortChatFeedItem> doInBackground(JSONArray... postDataArray) {
            // A null result is only returned when the activity is gone. onPostExecute also returns
            // early in that case, so the null list is never used.
            ChatTabBar mainActivity = activityReference.get();
            if (mainActivity == null) {
                return null;
            }
            //parse our data
            List<ChatTabBarResortChatFeedItem> parsed = new ArrayList<>();
            try {
                // Only the first array passed to execute is parsed. getString throws JSONException
                // for a missing key, which stops the loop at that row.
                for (int i = 0; i < postDataArray[0].length(); i++) {
                    JSONObject postDataObject = postDataArray[0].getJSONObject(i);

                    ChatTabBarResortChatFeedItem item = new ChatTabBarResortChatFeedItem();

                    item.setResortIDString(postDataObject.getString("resort_id"));
                    item.setRecentTitleString(postDataObject.getString("user_name"));
                    item.setRecentPhotoString(postDataObject.getString("user_photo"));
                    item.setRecentTimeAgoString(postDataObject.getString("time_ago"));
                    item.setRecentMessageString(postDataObject.getString("message"));
                    item.setRecentResortPhotoString(postDataObject.getString("resort_photo"));
                    item.setRecentResortTitleString(postDataObject.getString("resort_name"));
                    item.setRecentChatroomID(postDataObject.getString("chatroom_id"));
                    item.setRecentUserID(postDataObject.getString("user_id"));
                    item.setGroup_id(postDataObject.getString("group_id"));
                    item.setPrivacy(postDataObject.getString("privacy"));
                    item.setInvite_code(postDataObject.getString("invite_code"));
                    item.setShare_text(postDataObject.getString("share_text"));

                    String unread = postDataObject.getString("is_unread");
                    // Only the exact string "1" marks a row unread. "0", "true" or any other value
                    // gives false.
                    boolean is_unread = unread.equals("1");

                    item.setUnread(is_unread);
                    // Each parsed row is collected in a separate list. The rows are added to the
                    // fragment's list on the main thread only when the whole page parsed.
                    parsed.add(item);
                }
            } catch (JSONException e) {
                // Rows parsed before the failure stay in the local list, but onPostExecute
                // discards them because exception is set.
                exception = e;
            }
            // The partial or full list is returned either way. onPostExecute decides from
            // exception whether to use it.
            return parsed;
        }

        @Override
        protected void onPostExecute(List<ChatTabBarResortChatFeedItem> chatTabBarResortChatFeedsList) {
            // UI work runs on the main thread. The activity reference is checked again because it
            // may have been cleared during parsing.
            final ChatTabBar mainActivity = activityReference.get();
            if (mainActivity == null) {
                return;
            }
            // On a parse error the list is not pushed to the adapter. The dialog's button retries
            // through tryGetResortChat.
            if (exception != null) {
                // The alert is only shown while the activity is not finishing, because showing a
                // dialog on a finishing activity would fail.
                if (!(mainActivity.isFinishing())) {
                    //show dialog
                    final MibeniaAlertView alert = new MibeniaAlertView(mainActivity);
                    String title = mainActivity.getAlertText("title");
                    String content = mainActivity.getAlertText("content");
                    String button = mainActivity.getAlertText("button");
                    alert.showDialog(mainActivity, title, content, button);
                    alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dialog.dismiss();
                            // Clearing the stored error before retrying is a step of its own.
                            // tryGetResortChat starts a new load whose result arrives through
                            // didFinishLoading.
                            exception = null;
                            mainActivity.tryGetResortChat();
                        }
                    });
                }
                return;
            }
            // Rows are appended to the list of the activity's currentFragmentResortChat, which is
            // not necessarily the fragment that started the task.
            mainActivity.currentFragmentResortChat.chatTabBarResortChatFeedsList.addAll(chatTabBarResortChatFeedsList);
            // The fragment's own list is passed back, so the assignment in updateFeedsList keeps
            // the same instance the adapter was built with.
            mainActivity.currentFragmentResortChat.updateFeedsList(mainActivity.currentFragmentResortChat.chatTabBarResortChatFeedsList);
        }
    }

    /**
     * Shows the rows added to the list, hides the spinner, and sets up the next page to be loaded
     * after the next layout.
     */
    public void updateFeedsList(List<ChatTabBarResortChatFeedItem> resultFeeds) {
        // Reassigns the field. Callers in this file pass the same list object, so the adapter
        // still sees it.
        chatTabBarResortChatFeedsList = resultFeeds;
        chatTabBarResortChatAdapter.notifyDataSetChanged();
        chatTabBarResortChatSpinner.stopAnimation();
        chatTabBarResortChatSpinner.setVisibility(View.GONE);
        //show list loaded...
        chatTabBarResortChatResultsView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself, so the page counter goes up once per loaded page
                // and not on every later layout.
                chatTabBarResortChatResultsView.removeOnLayoutChangeListener(this);
                // The next tryGetResortChat call asks for the following page. A page loaded as
                // page 1 makes the next request page 2.
                mainActivity.currentPageResortChat += 1;
                // Paging opens again only after the new rows have been laid out and the content
                // has grown. This keeps a bottom event from the old layout from requesting the
                // same page twice.
                chatTabBarResortChatReached = false;
            }
        });
    }

    /**
     * Checks for a network first and shows the alert "content" text as a toast when there is none.
     * A null id sends nothing.
     */
    public void tryLeaveChat(String _resort_id) {
        if (MibeniaUtils.isNetworkAvailable(mainActivity)) {
            if (_resort_id == null) {
                return;
            } else {
                new LeaveChat(mainActivity, _resort_id).execute();
            }
        } else {
            Toast message_error = Toast.makeText(mainActivity, mainActivity.getAlertText("content"), Toast.LENGTH_LONG);
            message_error.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30);
            message_error.show();
        }
    }

    /**
     * Posts the leave request for one resort and then updates the UI from the reply. Like
     * ParseResultArray, it holds the activity only weakly.
     */
    private static class LeaveChat extends AsyncTask<String, String, String> {
        private WeakReference<ChatTabBar> activityReference;
        /**
         * Captured when the task is built and sent as the "resort_id" POST parameter.
         */
        private String resort_id;

        LeaveChat(ChatTabBar context, String _resort_id) {
            activityReference = new WeakReference<>(context);
            this.resort_id = _resort_id;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            ChatTabBar mainActivity = activityReference.get();
            if (mainActivity == null) {
                return null;
            }
            // The request URL is the stored API link plus "leaveResortChat/" and the stored key as
            // a query parameter. The user id comes from the "mainDelegate" preferences.
            JSONParser jParser = new JSONParser();

            SharedPreferences prefs_api = mainActivity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String linkStr = prefs_api.getString("link", null);
            String keyStr = prefs_api.getString("key", null);
            SharedPreferences prefs = mainActivity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String user_id = prefs.getString("user_id", null);

            String sb = linkStr + "leaveResortChat/" + "?key=" + keyStr;

            Map<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("resort_id", this.resort_id);

            // The raw response text goes to onPostExecute. It is null if the activity was gone.
            return jParser.makeHttpRequest(sb, "POST", params);
        }

        protected void onPostExecute(String json) {
            ChatTabBar mainActivity = activityReference.get();
            if (mainActivity == null) {
                return;
            }
            // Defaults to false, so a reply without a boolean "left" counts as a failure.
            Boolean left = false;

            JSONObject objectReturn = null;
            if (json != null) {
                try {
                    // The response is only parsed as an object when its first JSON value is an
                    // object. An array or a bare value leaves objectReturn null and shows the
                    // generic toast.
                    Object object = new JSONTokener(json).nextValue();
                    if (object instanceof JSONObject) {
                        objectReturn = new JSONObject(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (objectReturn != null) {
                    try {
                        // get throws JSONException when a key is absent. A reply missing "left" or
                        // "error" goes to the catch below, and no toast is shown.
                        Object leftTmp = objectReturn.get("left");
                        Object errorTmp = objectReturn.get("error");
                        if (leftTmp instanceof Boolean) {
                            left = (Boolean) leftTmp;
                        }
                        // Only a string "error" is kept. JSONObject.NULL or a number becomes null,
                        // which leads to the generic title toast.
                        if (errorTmp instanceof String) {
                            errorTmp = (String) errorTmp;
                        } else {
                            errorTmp = null;
                        }

                        // On success the list is reset and reloaded from page 1, but only while
                        // the chat tab at index 2 is selected. On any other tab nothing changes
                        // here.
                        if (left) {
                            //will only be one index == 2 !
                            if (mainActivity.bottomNavigation.getCurrentItem() == 2) {
                                // Gets the fragment from the pager adapter when the activity has
                                // no current fragment yet.
                                if (mainActivity.currentFragmentResortChat == null) {
                                    mainActivity.currentFragmentResortChat = mainActivity.adapter.getCurrentFragmentResortChat();
                                }
                                //update ui and hide loading spinner and scrollviews...
                                mainActivity.currentFragmentResortChat.chatTabBarResortChatFeedsList.clear();
                                // Both the fragment's list and the adapter's data are cleared
                                // before the reload. The container is then hidden until
                                // didFinishLoading sets its alpha back to 1.
                                mainActivity.currentFragmentResortChat.chatTabBarResortChatAdapter.clearData();
                                mainActivity.currentFragmentResortChat.chatTabBarResortChatAdapter.notifyDataSetChanged();
                                //make invisible
                                mainActivity.currentFragmentResortChat.scrollView.setAlpha(0f);
                                //set reached blocker...
                                mainActivity.currentFragmentResortChat.chatTabBarResortChatReached = true;
                                //reset page to take from server..
                                mainActivity.currentPageResortChat = 1;
                                //reset attrs from tabbar
                                mainActivity.resortChatFirstInit = true;
                                //let's refresh...
                                mainActivity.tryGetResortChat();
                            }
                        } else {
                            // an error of some sort occurred. Display message
                            if (errorTmp != null) {
                                String errorMsg = (String) errorTmp;

                                Toast message_error = Toast.makeText(mainActivity, errorMsg, Toast.LENGTH_LONG);
                                message_error.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30);
                                message_error.show();

                            } else {
                                // A failure without an error string shows the alert "title" text
                                // as the toast.
                                Toast message_error = Toast.makeText(mainActivity, mainActivity.getAlertText("title"), Toast.LENGTH_LONG);
                                message_error.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30);
                                message_error.show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A reply that is not a JSON object shows the alert "content" text.
                    Toast message_error = Toast.makeText(mainActivity, mainActivity.getAlertText("content"), Toast.LENGTH_LONG);
                    message_error.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30);
                    message_error.show();
                }
            } else {
                // A null response, which includes the case where the activity was gone in
                // doInBackground, shows the same "content" toast.
                Toast message_error = Toast.makeText(mainActivity, mainActivity.getAlertText("content"), Toast.LENGTH_LONG);
                message_error.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30);
                message_error.show();
            }
        }
    }
}
