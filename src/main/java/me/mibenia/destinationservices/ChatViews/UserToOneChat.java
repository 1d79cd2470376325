package me.mibenia.destinationservices.ChatViews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.mibenia.destinationservices.ChatViews.Adapter.UserToOneChatAdapter;
import me.mibenia.destinationservices.ChatViews.Model.UserToOneChatFeedItem;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.UserBioTabBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One-to-one chat with the user in the "user_id" extra ("subtitle" is the name, "avatar_link" the
 * photo). The newest page of getChat/ loads first, a 5 s timer polls it for new messages, pulling
 * down loads older pages, and text goes out through sendChat/. Photos and videos go through the
 * upload screens with upload_from "fromChat". toID is read by HOOHSingleton to skip a push for the
 * chat already open.
 */
public class UserToOneChat extends ToOneChat<UserToOneChatFeedItem> {

    /**
     * The user this chat is with.
     */
    public String toID;

    /**
     * The highest chat_id shown; polling adds only messages above it.
     */
    private long lastChatID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the shared onCreate, whose first request names the chat.
        toID = getIntent().getStringExtra("user_id");
        super.onCreate(savedInstanceState);

        // The avatar and name open the user's bio; "from_chat" makes its chat button come back here.
        View.OnClickListener openBio = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToUserBio();
            }
        };
        findViewById(R.id.avatar).setOnClickListener(openBio);
        findViewById(R.id.userTitle).setOnClickListener(openBio);
    }

    /**
     * A push for another user brings this screen forward (REORDER_TO_FRONT) with that user's
     * extras; the screen is then rebuilt for the new chat.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String userID = intent.getStringExtra("user_id");
        if (userID != null && !userID.equals(toID)) {
            setIntent(intent);
            recreate();
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_user_to_one_chat;
    }

    @Override
    protected int drawerLayoutId() {
        return R.id.user_to_one_chat;
    }

    @Override
    protected String textGroup() {
        return "UserToOneChat";
    }

    @Override
    protected int titleFallback() {
        return R.string.one_to_one_main_title;
    }

    @Override
    protected String chatEndpoint() {
        return "getChat/";
    }

    @Override
    protected String sendEndpoint() {
        return "sendChat/";
    }

    @Override
    protected String idParam() {
        return "to_id";
    }

    @Override
    protected String idValue() {
        return toID;
    }

    @Override
    protected String uploadFrom() {
        return "fromChat";
    }

    @Override
    protected RecyclerView.Adapter<?> newAdapter(List<UserToOneChatFeedItem> feedsList) {
        return new UserToOneChatAdapter(this, feedsList);
    }

    @Override
    protected String typeOf(UserToOneChatFeedItem item) {
        return item.getType();
    }

    @Override
    protected String messageOf(UserToOneChatFeedItem item) {
        return item.getMessage();
    }

    /**
     * The other user's images show their name and photo, one's own images one's own.
     */
    @Override
    protected void putSender(Intent mediaIntent, UserToOneChatFeedItem item) {
        String userName = subtitleString;
        String userPhoto = avatarLink;
        if (!item.getDirection().equals("left")) {
            SharedPreferences prefs = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            userName = prefs.getString("first_name", "") + " " + prefs.getString("last_name", "");
            userPhoto = prefs.getString("photo", "");
        }
        mediaIntent.putExtra("user_name", userName);
        mediaIntent.putExtra("user_photo", userPhoto);
    }

    private void goToUserBio() {
        // The name is split on spaces: the first word is the first name, the second the last name.
        String[] nameParts = subtitleString != null ? subtitleString.split(" ") : new String[]{""};
        Intent intent = new Intent(this, UserBioTabBar.class);
        intent.putExtra("user_id", toID);
        intent.putExtra("user_first_name", nameParts[0]);
        intent.putExtra("user_last_name", nameParts.length > 1 ? nameParts[1] : "");
        intent.putExtra("from_chat", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.nothing);
    }

    @Override
    protected UserToOneChatFeedItem parseItem(JSONObject jsonObject) {
        UserToOneChatFeedItem item = new UserToOneChatFeedItem();
        item.setMessage(jsonObject.optString("message", ""));
        item.setThumb(jsonObject.optString("thumb", ""));
        item.setType(jsonObject.optString("type", ""));
        item.setTimeAgo(jsonObject.optString("time_ago", ""));
        item.setDirection(jsonObject.optString("direction", ""));
        return item;
    }

    /**
     * chat_id as a number, or -1 when it is missing or not a number.
     */
    private long chatID(JSONObject jsonObject) {
        try {
            return Long.parseLong(jsonObject.optString("chat_id", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The first page also sets the highest chat_id shown.
     */
    @Override
    protected void didFinishLoading(JSONArray array) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            if (jsonObject != null) {
                lastChatID = Math.max(lastChatID, chatID(jsonObject));
            }
        }
        super.didFinishLoading(array);
    }

    /**
     * Only a chat_id above the highest one shown (chat ids are numbers, ascending within a page).
     */
    @Override
    protected boolean isNewMessage(JSONObject jsonObject, UserToOneChatFeedItem item) {
        long id = chatID(jsonObject);
        if (id > lastChatID) {
            lastChatID = id;
            return true;
        }
        return false;
    }
}
