/*
 * Fills ToOneChat's hooks for a resort chat room and adds @-mentions on top of the shared send
 * field. The room's members arrive once through GetResortUsers into usersFeedsList, while
 * usersFeedsListDisplay is the list the mention adapter holds, which every filter clears and
 * refills in place. The text watcher reads the end of the typed text to decide whether a mention
 * is being written and what to filter by. A member click turns that typed tail into a
 * MibeniaMentionSpan, and textToSend turns each span into markup when the message goes out. Clicks
 * on a sender's photo or name in the message list open that sender's bio.
 */
package me.mibenia.destinationservices.ChatViews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.mibenia.destinationservices.ChatViews.Adapter.ResortToOneChatAdapter;
import me.mibenia.destinationservices.ChatViews.Adapter.ResortUsersAdapter;
import me.mibenia.destinationservices.ChatViews.Listeners.ResortUsersOnItemClickListener;
import me.mibenia.destinationservices.ChatViews.Model.ResortToOneChatFeedItem;
import me.mibenia.destinationservices.ChatViews.Model.ResortUsersFeedItem;
import me.mibenia.destinationservices.FWLAlert.MibeniaMentionSpan;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.UserBioTabBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Resort chat room in the "chatroom_id" extra ("subtitle" is the resort name, "avatar_link" its
 * photo). The newest page of getResortChat/ loads first, a 5 s timer polls it for new messages,
 * pulling down loads older pages, and text goes out through sendResortChat/. Typing "@" offers the
 * room's members (getResortChatUsers/) as mentions, sent as "[[user_id:name]]". Photos and videos
 * go through the upload screens with upload_from "fromResortChat".
 */
public class ResortToOneChat extends ToOneChat<ResortToOneChatFeedItem> {

    /**
     * Read by idValue and by GetResortUsers; null when the intent has no such extra.
     */
    private String chatroomID;

    /**
     * The room's members (usersFeedsList) and the ones offered for the mention being typed.
     */
    private RecyclerView usersResultsView;
    /**
     * Null until the members arrive, which is why every use checks it first.
     */
    private List<ResortUsersFeedItem> usersFeedsList;
    /**
     * The same list object the adapter was given, so it is only cleared and refilled, never
     * replaced.
     */
    private List<ResortUsersFeedItem> usersFeedsListDisplay;
    private ResortUsersAdapter usersAdapter;
    /**
     * Set in onTextChanged and read in afterTextChanged for the same edit.
     */
    private boolean userIsDeleting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the shared onCreate, whose first request names the chat.
        chatroomID = getIntent().getStringExtra("chatroom_id");
        // This sets sendTextField and chatResultsView, so the listeners below can only be added
        // after it.
        super.onCreate(savedInstanceState);

        // An "@" being typed opens the members list filtered by the name after it; deleting right
        // after a mention removes the whole mention.
        sendTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More characters removed than added, e.g. a backspace reports before 1 and count
                // 0.
                userIsDeleting = before > count;
                // Once every member is mentioned there is nothing left to offer, so the list is
                // left as it is.
                if (usersFeedsList != null && getTagsArray().size() == usersFeedsList.size()) {
                    return;
                }
                // An emptied field hides the list.
                String text = s.toString();
                if (text.length() == 0) {
                    showResortUsers(false);
                    return;
                }
                String mentionString = null;
                // Three cases: a trailing "@" gives an empty filter (every member), "@x" at the
                // end gives the one-letter filter "x", and otherwise the regex takes a trailing
                // "@word" or "@word word", optionally followed by one whitespace, with the last
                // match winning. For example, "hi @ann b" gives "ann b". With no match the filter
                // stays null, so the list is hidden and the filter does nothing.
                String last = text.substring(text.length() - 1);
                if (last.equals("@")) {
                    mentionString = "";
                } else if (text.length() > 1 && text.substring(text.length() - 2, text.length() - 1).equals("@")) {
                    mentionString = last;
                } else {
                    Matcher m = Pattern.compile("@([A-Za-z0-9_-]+[ ]?([A-Za-z0-9_-]+))(\\s)?$").matcher(text);
                    while (m.find()) {
                        mentionString = m.group(1);
                    }
                }
                // showResortUsers can still refuse to open the list, e.g. for the "@" of an e-mail
                // address.
                showResortUsers(mentionString != null);
                filterUsersArrayBy(mentionString);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (userIsDeleting) {
                    MibeniaMentionSpan[] spans = s.getSpans(0, s.length(), MibeniaMentionSpan.class);
                    if (spans.length > 0) {
                        // Takes the last span that getSpans returns.
                        MibeniaMentionSpan span = spans[spans.length - 1];
                        int mentionStart = s.getSpanStart(span);
                        int mentionEnd = s.getSpanEnd(span);
                        // Only when the caret sits one past the mention's end.
                        if (sendTextField.getSelectionEnd() == mentionEnd + 1) {
                            // The span is removed before its text. For example, with "@ann  " a
                            // backspace leaves "@ann " and the caret at 5, one past the mention's
                            // end of 4, so "@ann" goes and the single space stays.
                            s.removeSpan(span);
                            s.replace(mentionStart, mentionEnd, "");
                            showResortUsers(false);
                            // Refilled so the member whose mention was deleted is offered again.
                            refillUsersDisplay();
                        }
                    }
                }
            }
        });

        // Members offered for mentions; picking one puts "@name" as a mention in the text.
        usersResultsView = findViewById(R.id.usersResultsView);
        usersResultsView.setLayoutManager(new LinearLayoutManager(this));
        usersFeedsListDisplay = new ArrayList<>();
        // The adapter is bound to the display list, so the filters only have to notify it.
        usersAdapter = new ResortUsersAdapter(this, usersFeedsListDisplay);
        usersResultsView.setAdapter(usersAdapter);
        usersAdapter.setOnItemClickListener(new ResortUsersOnItemClickListener() {
            @Override
            public void onItemClick(ResortUsersFeedItem item, View v) {
                // An empty field has no "@" text to replace.
                if (sendTextField.getText() == null || sendTextField.getText().length() == 0) {
                    return;
                }
                showResortUsers(false);
                String text = sendTextField.getText().toString();
                int start = -1;
                int end = text.length();
                // A trailing "@" alone is replaced; otherwise the regex, which also matches
                // spaces, takes the last "@..." run up to its end, so "hello @ann sm" replaces
                // "@ann sm" whole.
                if (text.endsWith("@")) {
                    start = text.length() - 1;
                } else {
                    // The last "@name" in the text is the one being typed.
                    Matcher m = Pattern.compile("@([A-Za-z0-9_ -]+)").matcher(text);
                    while (m.find()) {
                        start = m.start();
                        end = m.end();
                    }
                }
                // With no "@" at all, start stays -1 and the text is left alone.
                if (start >= 0) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(sendTextField.getText());
                    ssb.replace(start, end, "@" + item.getUser_name());
                    // The span covers the "@" plus the name, e.g. "ann" gives start to start + 4.
                    ssb.setSpan(new MibeniaMentionSpan(item.getUser_name(), item.getUser_id()), start, start + item.getUser_name().length() + 1, 0);
                    sendTextField.setText(ssb);
                    // With two trailing spaces one backspace puts the caret one past the mention.
                    sendTextField.append("  ");
                    // The caret goes to the very end, after both spaces.
                    sendTextField.setSelection(sendTextField.getText().length());
                }
                // Refilled so the member just picked leaves the offer list.
                refillUsersDisplay();
            }
        });

        // The photo and name of another member's message open that member's bio.
        chatResultsView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                View.OnClickListener openBio = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not when the view attaches, because
                        // views are reused and older pages prepended later shift every position.
                        int position = chatResultsView.getChildAdapterPosition(view);
                        // A view being removed reports -1 and is ignored.
                        if (position >= 0 && position < feedsList.size()) {
                            goToUserBio(feedsList.get(position));
                        }
                    }
                };
                View userPhoto = view.findViewById(R.id.userPhoto);
                if (userPhoto != null) {
                    userPhoto.setOnClickListener(openBio);
                }
                View userTitle = view.findViewById(R.id.userTitle);
                if (userTitle != null) {
                    userTitle.setOnClickListener(openBio);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        // Members load once per onCreate; offline nothing is sent and nothing retries, so no
        // member is offered.
        tryGetResortUsers();
    }

    // ---------- MENTIONS ----------

    /**
     * The user ids of the mentions in the text field.
     */
    private ArrayList<String> getTagsArray() {
        ArrayList<String> tags = new ArrayList<>();
        Editable editable = sendTextField.getText();
        if (editable != null) {
            for (MibeniaMentionSpan span : editable.getSpans(0, editable.length(), MibeniaMentionSpan.class)) {
                // Spans without an id are not counted.
                if (span.getID() != null) {
                    tags.add(span.getID());
                }
            }
        }
        return tags;
    }

    /**
     * Offers every member not mentioned yet.
     */
    private void refillUsersDisplay() {
        usersFeedsListDisplay.clear();
        if (usersFeedsList != null) {
            for (ResortUsersFeedItem user : usersFeedsList) {
                if (!getTagsArray().contains(user.getUser_id())) {
                    usersFeedsListDisplay.add(user);
                }
            }
        }
        usersAdapter.notifyDataSetChanged();
        resizeUsersRecyclerView();
    }

    /**
     * An empty name offers every member not mentioned yet; otherwise the members whose name
     * contains it (case-insensitive). Null or a single space changes nothing.
     */
    private void filterUsersArrayBy(String nameStr) {
        // A single space arrives from the one-letter case when a space is typed right after "@",
        // e.g. "@ ".
        if (nameStr == null || nameStr.equals(" ") || usersFeedsList == null) {
            return;
        }
        usersFeedsListDisplay.clear();
        ArrayList<String> tags = getTagsArray();
        for (ResortUsersFeedItem user : usersFeedsList) {
            // Substring match on the name, e.g. "an" finds both "Joanna" and "Anton", skipping
            // members already mentioned.
            if (user.getUser_name().toLowerCase().contains(nameStr.toLowerCase()) && !tags.contains(user.getUser_id())) {
                usersFeedsListDisplay.add(user);
            }
        }
        // Hides the list when nothing matches, even if it was just shown.
        if (usersFeedsListDisplay.isEmpty()) {
            showResortUsers(false);
        }
        usersAdapter.notifyDataSetChanged();
        resizeUsersRecyclerView();
    }

    /**
     * 36 dp a row after the first, at most a third of the screen.
     */
    private void resizeUsersRecyclerView() {
        if (usersFeedsListDisplay.isEmpty()) {
            return;
        }
        // The height only chooses the branch below: the view keeps wrapping its rows until their
        // estimate passes a third of the screen. For example, on an 1800 px screen the cap is 600,
        // so with rows of 100 px seven entries give 600 and wrap, while eight give 700 and are
        // held at 600.
        int height = (usersFeedsListDisplay.size() - 1) * (int) MibeniaUtils.DP_PX(36, this);
        int maxHeight = getResources().getDisplayMetrics().heightPixels / 3;
        // The cast expects the list to sit in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) usersResultsView.getLayoutParams();
        params.height = height > maxHeight ? maxHeight : RelativeLayout.LayoutParams.WRAP_CONTENT;
        usersResultsView.setLayoutParams(params);
    }

    /**
     * An "@" right after a non-space character (an e-mail address) does not open the list.
     */
    private void showResortUsers(boolean show) {
        if (show) {
            String text = sendTextField.getText() != null ? sendTextField.getText().toString() : "";
            // For example, "me@" keeps the list hidden because 'e' is not whitespace, while "hi @"
            // or a lone "@" shows it.
            if (text.length() > 1 && text.endsWith("@") && !Character.isWhitespace(text.charAt(text.length() - 2))) {
                return;
            }
            usersResultsView.setVisibility(View.VISIBLE);
        } else {
            usersResultsView.setVisibility(View.GONE);
        }
    }

    public void tryGetResortUsers() {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            // Offline nothing is sent and nothing retries.
            new GetResortUsers(this).execute();
        }
    }

    private void didFinishLoadingResortUsers(JSONArray jsonArray) {
        // Each load replaces the whole member list.
        usersFeedsList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            ResortUsersFeedItem item = new ResortUsersFeedItem();
            // Missing keys become empty strings, so the filter never calls toLowerCase on null.
            item.setUser_id(jsonObject.optString("user_id", ""));
            item.setUser_name(jsonObject.optString("user_name", ""));
            item.setUser_first_name(jsonObject.optString("user_first_name", ""));
            item.setUser_last_name(jsonObject.optString("user_last_name", ""));
            item.setUser_photo(jsonObject.optString("user_photo", ""));
            usersFeedsList.add(item);
        }
        refillUsersDisplay();
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_resort_to_one_chat;
    }

    @Override
    protected int drawerLayoutId() {
        return R.id.resort_to_one_chat;
    }

    @Override
    protected String textGroup() {
        return "ResortToOneChat";
    }

    @Override
    protected int titleFallback() {
        return R.string.resort_chat_title;
    }

    @Override
    protected String chatEndpoint() {
        return "getResortChat/";
    }

    @Override
    protected String sendEndpoint() {
        return "sendResortChat/";
    }

    @Override
    protected String idParam() {
        return "chatroom_id";
    }

    @Override
    protected String idValue() {
        return chatroomID;
    }

    @Override
    protected String uploadFrom() {
        return "fromResortChat";
    }

    @Override
    protected RecyclerView.Adapter<?> newAdapter(List<ResortToOneChatFeedItem> feedsList) {
        // The adapter gets the shared feedsList, which ToOneChat fills and notifies.
        return new ResortToOneChatAdapter(this, feedsList);
    }

    @Override
    protected String typeOf(ResortToOneChatFeedItem item) {
        return item.getType();
    }

    @Override
    protected String messageOf(ResortToOneChatFeedItem item) {
        return item.getMessage();
    }

    @Override
    protected void putSender(Intent mediaIntent, ResortToOneChatFeedItem item) {
        mediaIntent.putExtra("user_name", item.getUserName());
        mediaIntent.putExtra("user_photo", item.getUserPhoto());
    }

    @Override
    protected String textToSend(Editable message) {
        // Each mention goes out as "[[user_id:name]]". Span positions are read again for
        // every span, because each replacement shifts the ones after it.
        for (MibeniaMentionSpan span : message.getSpans(0, message.length(), MibeniaMentionSpan.class)) {
            // The spans are replaced in the Editable that was passed in, the field's own text, so
            // the field shows the markup until a successful send clears it; every "@" is stripped
            // from getURL().
            message.replace(message.getSpanStart(span), message.getSpanEnd(span),
                    String.format("[[%s:%s]]", span.getID(), span.getURL().replace("@", "")));
        }
        return message.toString();
    }

    /**
     * Opens the bio of a message's sender; one's own messages open nothing.
     */
    private void goToUserBio(ResortToOneChatFeedItem item) {
        String user_id = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).getString("user_id", null);
        // The item's id is never null because parseItem sets it to "" when missing; when no id is
        // stored, every bio opens.
        if (item.getUserID().equals(user_id)) {
            return;
        }
        // The name is split on spaces: the first word is the first name, the second the last name.
        String[] nameParts = item.getUserName().split(" ");
        Intent intent = new Intent(this, UserBioTabBar.class);
        intent.putExtra("user_id", item.getUserID());
        intent.putExtra("user_first_name", nameParts[0]);
        // For example, "Ann Marie Smith" gives "Ann" and "Marie", and any further words are
        // dropped.
        intent.putExtra("user_last_name", nameParts.length > 1 ? nameParts[1] : "");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
    }

    @Override
    protected ResortToOneChatFeedItem parseItem(JSONObject jsonObject) {
        ResortToOneChatFeedItem item = new ResortToOneChatFeedItem();
        item.setChatroomID(jsonObject.optString("chatroom_id", ""));
        item.setChatID(jsonObject.optString("chat_id", ""));
        item.setMessage(jsonObject.optString("message", ""));
        item.setThumb(jsonObject.optString("thumb", ""));
        item.setType(jsonObject.optString("type", ""));
        item.setCreated(jsonObject.optString("created", ""));
        item.setTimeAgo(jsonObject.optString("time_ago", ""));
        item.setDirection(jsonObject.optString("direction", ""));
        item.setUserID(jsonObject.optString("user_id", ""));
        item.setUserName(jsonObject.optString("user_name", ""));
        item.setUserPhoto(jsonObject.optString("user_photo", ""));
        // Only an integer 1 marks the room's owner.
        Object isOwner = jsonObject.opt("is_owner");
        // An integer 1 gives true; a string "1" or a boolean true leaves the default false.
        if (isOwner instanceof Integer) {
            item.setIs_owner((Integer) isOwner == 1);
        }
        return item;
    }

    /**
     * Only a chat_id above the last one shown (chat ids are numbers, ascending within a page), or
     * any message when none is shown.
     */
    @Override
    protected boolean isNewMessage(JSONObject jsonObject, ResortToOneChatFeedItem item) {
        try {
            // Each accepted message becomes the new last item, so within one poll the comparison
            // moves along the page. For example, with 120 shown last and a page of 106 to 125 in
            // ascending order, 121 to 125 are appended one by one. An id that is not a number,
            // such as the "" default, rejects the message.
            return feedsList.isEmpty() || Long.parseLong(item.getChatID()) > Long.parseLong(feedsList.get(feedsList.size() - 1).getChatID());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    // ---------- TASKS ----------

    private static class GetResortUsers extends AsyncTask<String, String, String> {

        /**
         * A weak reference, so a pending request does not keep a closed screen alive; each step
         * checks it again.
         */
        private WeakReference<ResortToOneChat> activityReference;

        GetResortUsers(ResortToOneChat context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... args) {
            ResortToOneChat activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            JSONParser jsonParser = new JSONParser();
            SharedPreferences api = activity.getSharedPreferences(API_DATA, MODE_PRIVATE);
            String url = api.getString("link", null) + "getResortChatUsers/?key=" + api.getString("key", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", activity.getSharedPreferences("mainDelegate", MODE_PRIVATE).getString("user_id", null));
            // chatroomID is already set, since onCreate reads it before anything else.
            params.put("chatroom_id", activity.chatroomID);
            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String data) {
            ResortToOneChat activity = activityReference.get();
            if (activity == null || data == null) {
                return;
            }
            try {
                // Only an array reply is used; any other JSON value is dropped without a message.
                if (new JSONTokener(data).nextValue() instanceof JSONArray) {
                    activity.didFinishLoadingResortUsers(new JSONArray(data));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
