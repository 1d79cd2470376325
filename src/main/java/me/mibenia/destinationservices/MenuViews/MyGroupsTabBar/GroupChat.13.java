package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Adapter.ModeratorsAdapter;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.ModeratorsFeedItem;
import me.mibenia.destinationservices.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;

/**
 * Group chat screen. Each nested task holds the activity only weakly, re-reads it in every
 * callback and returns early once it has been collected. View updates happen in onPostExecute on
 * the main thread. The one exception is ParseModeratorsArray, whose doInBackground appends to
 * moderatorsFeedsList.
 */
public class GroupChat extends ActivityManagePermission implements BadgeTaskCompleted, CompoundButton.OnCheckedChangeListener {

    private ImageButton actionButton;
    private String chatroomID;
    public String groupID;
    private ModeratorsAdapter moderatorsAdapter;
    private TextView navigationSubtitle;
    private RelativeLayout pinContainer;
    private TextView pinMessage;
    private CircularProgressView spinner;
    private String subtitleString;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page number sent by GetMoreMessages. GetChatMessages and GetNewChatMessages always request
     * page 1.
     */
    public int currentPage;
    private boolean firstInit;
    /**
     * received_is_owner and received_is_primary come from the pin "get" response and are read by
     * verifyTopMessageHint.
     */
    private boolean received_is_owner;
    /**
     * True while pinContainer shows a pin. It is set by a shown "get" pin or a successful "set",
     * and cleared only by a successful "delete".
     */
    private boolean has_top_message;
    private boolean received_is_primary;
    /**
     * Must be non-null before a pin "get" response with a broadcast string arrives, since it is
     * compared with equals.
     */
    private String broadcast;
    private List<ModeratorsFeedItem> moderatorsFeedsList;

    /* ====================================================================================================================================== */
    // #pragma mark: - Moderators from Current Group ( call Async class - GetModerators )
    private static class GetModerators extends AsyncTask<String, String, String> {
        // Weakreferences
        private WeakReference<GroupChat> activityReference;
        private WeakReference<BottomSheetDialog> dialogReference;
        // only retain a weak reference to the activity
        GetModerators(GroupChat context, BottomSheetDialog dialog) {
            activityReference = new WeakReference<>(context);
            dialogReference = new WeakReference<>(dialog);
        }
        @Override
        protected void onPreExecute()  {
            super.onPreExecute();
            BottomSheetDialog dialog = dialogReference.get();
            if (dialog == null) {
                return;
            } else {
                // The spinner is looked up inside the dialog's content view. If the dialog was
                // already collected, no spinner is shown.
                View bottomSheet = dialog.findViewById(android.R.id.content);
                if (bottomSheet != null) {
                    // Spinner View
                    CircularProgressView spinner = bottomSheet.findViewById(R.id.spinner);
                    spinner.startAnimation();
                    spinner.setVisibility(View.VISIBLE);
                }
            }
        }
        @Override
        protected String doInBackground(String... args) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            JSONParser jsonParser = new JSONParser();
            SharedPreferences apiPreferences = activity.getSharedPreferences("API", MODE_PRIVATE);
            String link = apiPreferences.getString("link", null);
            String key = apiPreferences.getString("key", null);
            // With link "L/" and key "K" this gives "L/getGroupModerators?key=K". A missing
            // preference is concatenated as the text "null".
            String feedURL = link + "getGroupModerators?key=" + key;
            // Receive stored data for authentication
            SharedPreferences mainDelegatePreferences = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
            String user_id = mainDelegatePreferences.getString("user_id", null);
            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("group_id", activity.groupID);
            // Getting JSON from URL
            return jsonParser.makeHttpRequest(feedURL, "POST", params);
        }
        @Override
        protected void onPostExecute(String rawJSON) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return;
            }
            BottomSheetDialog dialog = dialogReference.get();
            // If the dialog has been collected, the whole result is dropped, even a valid
            // moderator array.
            if (dialog == null) {
                return;
            } else {
                View bottomSheet = dialog.findViewById(android.R.id.content);
                if (bottomSheet != null) {
                    // Spinner View
                    CircularProgressView spinner = bottomSheet.findViewById(R.id.spinner);
                    spinner.stopAnimation();
                    spinner.setVisibility(View.GONE);
                }
            }
            // we might need to jsonarray or jsonobject
            JSONObject jsonObject = null;
            String jsonString;
            JSONArray jsonArray = null;
            if (rawJSON != null){
                try {
                    // nextValue is used only to detect whether the body is an object or an array,
                    // and the body is then parsed again as that type. Text that is neither leaves
                    // both variables null, and nothing further happens.
                    Object json = new JSONTokener(rawJSON).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObject = new JSONObject(rawJSON);
                    } else if (json instanceof JSONArray) {
                        jsonArray = new JSONArray(rawJSON);
                    }
                } catch (JSONException ex) {
                    // Storing JSON not aJSONArray or aJSONObject!?
                    ex.printStackTrace();
                }
            }
            // check for errors
            if (jsonObject != null) {
                try {
                    // Only a string "error" is reported. An object with a non-string error, or
                    // without one, ends here silently, because only an array reaches
                    // didGetModerators.
                    if (jsonObject.has("error")) {
                        Object jsonContent = jsonObject.get("error");
                        if (jsonContent instanceof String) {
                            jsonString = (String) jsonContent;
                            // Error pop up
                            activity.showAlert(jsonString);
                            return;
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            if (jsonArray != null) {
                activity.didGetModerators(jsonArray);
            }
        }
    }

    // #pragma mark - Async Parse Moderators Array
    private static class ParseModeratorsArray extends AsyncTask<JSONArray, Void, List<ModeratorsFeedItem> > {
        /**
         * Builds moderator feed items off the main thread. Only the first array argument is read.
         */
        private WeakReference<GroupChat> activityReference;
        private JSONException exception=null;
        // only retain a weak reference to the activity
        ParseModeratorsArray(GroupChat context) {
            activityReference = new WeakReference<>(context);
        }
        @Override
        protected List<ModeratorsFeedItem> doInBackground(JSONArray... jsonObjects) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            String jsonString;
            String jsonKey;
            // get current user id
            SharedPreferences preferences = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
            String current_user_id = preferences.getString("user_id", null);
            try {
                //Iterate the jsonArray and print the info of JSONObjects
                for(int i = 0; i < jsonObjects[0].length(); i++){
                    String user_id = null;
                    JSONObject jsonObject = jsonObjects[0].getJSONObject(i);
                    ModeratorsFeedItem moderatorsFeedItem = new ModeratorsFeedItem();
                    if (jsonObject.has("user_id")) {
                        Object jsonContent = jsonObject.get("user_id");
                        if (jsonContent instanceof String) {
                            jsonString = (String) jsonContent;
                            moderatorsFeedItem.setUser_id(jsonString);
                            user_id = jsonString;
                        }
                    }
                    if (jsonObject.has("user_name")) {
                        Object jsonContent = jsonObject.get("user_name");
                        if (jsonContent instanceof String) {
                            jsonString = (String) jsonContent;
                            moderatorsFeedItem.setUser_name(jsonString);
                        }
                    }
                    if (jsonObject.has("user_photo")) {
                        Object jsonContent = jsonObject.get("user_photo");
                        if (jsonContent instanceof String) {
                            jsonKey = (String) jsonContent;
                            moderatorsFeedItem.setUser_photo(jsonKey);
                        }
                    }
                    if (jsonObject.has("availability")) {
                        Object availabilityObject = jsonObject.get("availability");
                        if (availabilityObject instanceof String) {
                            jsonString = (String) availabilityObject;
                            moderatorsFeedItem.setAvailability(jsonString);
                        }
                    }
                    // to have a chat button we need to have a user_id and the user_ids must differ
                    if (user_id != null) {
                        boolean setShowChatButton;
                        // With a null current_user_id, every moderator that has a user_id gets the
                        // button. A moderator without a user_id keeps the item's default.
                        setShowChatButton = !user_id.equals(current_user_id);
                        moderatorsFeedItem.setShow_chat_button(setShowChatButton);
                    }
                    // last item - hide the separator
                    if (i == jsonObjects[0].length() - 1) {
                        moderatorsFeedItem.setShow_separator(false);
                    } else {
                        moderatorsFeedItem.setShow_separator(true);
                    }
                    // Items are appended to the activity's existing list from the background
                    // thread, not to a fresh list. Nothing else may clear or read that list while
                    // this runs. On a JSONException, the items parsed before the failing index
                    // stay in it.
                    activity.moderatorsFeedsList.add(moderatorsFeedItem);
                }
            }
            catch(JSONException e){
                exception=e;
            }
            // This is the same list object the items were added to. It is still returned after a
            // JSONException, but onPostExecute then shows the alert instead of using it.
            return activity.moderatorsFeedsList;
        }
        @Override
        protected void onPostExecute(List<ModeratorsFeedItem> feedItems) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // On a JSONException the partly filled list is left as it is and the adapter is not
            // notified.
            if (exception != null) {
                // Error pop up
                activity.showAlert(activity._a("content"));
            } else {
                // feedItems is the list already held in this field, so the assignment replaces no
                // data. Only the adapter notification makes the new items visible.
                activity.moderatorsFeedsList = feedItems;
                activity.moderatorsAdapter.notifyDataSetChanged();
            }
        }
    }
    /* ====================================================================================================================================== */
    // #pragma mark: - Get/ Receive new messages ( call Async class - GetChatMessages )
    private static class GetChatMessages extends AsyncTask<String, String, String> {
        // Weakreferences
        private WeakReference<GroupChat> activityReference;
        // only retain a weak reference to the activity
        GetChatMessages(GroupChat context) {
            activityReference = new WeakReference<>(context);
        }
        @Override
        protected void onPreExecute()  {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            JSONParser jsonParser = new JSONParser();
            SharedPreferences apiPreferences = activity.getSharedPreferences("API", MODE_PRIVATE);
            String link = apiPreferences.getString("link", null);
            String key = apiPreferences.getString("key", null);
            String feedURL = link + "getGroupChat/?key=" + key;
            // Receive stored data for authentication
            SharedPreferences mainDelegatePreferences = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
            String user_id = mainDelegatePreferences.getString("user_id", null);
            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("chatroom_id", activity.chatroomID);
            // messages per page
            params.put("limit", "20");
            // Always page 1 with 20 per page. Earlier pages are requested by GetMoreMessages using
            // currentPage.
            params.put("page", "1");
            // Getting JSON from URL
            return jsonParser.makeHttpRequest(feedURL, "POST", params);
        }
        @Override
        protected void onPostExecute(String rawJSON) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // Runs for every outcome, so firstInit becomes true and the action button appears even
            // when the request failed.
            activity.firstInit = true;
            // layouts enabling
            activity.actionButton.setVisibility(View.VISIBLE);
            // stop Animation of CPV
            activity.spinner.stopAnimation();
            activity.spinner.setVisibility(View.GONE);
            JSONArray jsonArray = null;
            if (rawJSON != null) {
                try {
                    Object json = new JSONTokener(rawJSON).nextValue();
                    if (json instanceof JSONArray) {
                        jsonArray = new JSONArray(rawJSON);
                    }
                } catch (JSONException ex) {
                    // Storing JSON not aJSONArray or aJSONObject
                    ex.printStackTrace();
                }
            }
            // Any response that is not a non-empty array is handled like an empty chat, including
            // an error object or text that does not parse. On this path the subtitle, the
            // new-message polling and the pin request are started directly. Otherwise
            // didFinishLoading receives the array.
            if (jsonArray != null && jsonArray.length() > 0) {
                // items available
                activity.didFinishLoading(jsonArray);
            } else {
                // show undertitle
                activity.navigationSubtitle.setText(activity.subtitleString);
                // no items available - start receiving new items
                activity.startGetNewChatMessages();
                // get pinned message if available
                activity.tryGetTopMessage("get", null, null);
            }
        }
    }
    /* ====================================================================================================================================== */
    // #pragma mark: - Pull down to get previous messages ( call Async class - GetMoreMessages )
    private static class GetMoreMessages extends AsyncTask<String, String, String> {
        // Weakreferences
        private WeakReference<GroupChat> activityReference;
        // only retain a weak reference to the activity
        GetMoreMessages(GroupChat context) {
            activityReference = new WeakReference<>(context);
        }
        @Override
        protected void onPreExecute()  {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            JSONParser jsonParser = new JSONParser();
            SharedPreferences apiPreferences = activity.getSharedPreferences("API", MODE_PRIVATE);
            String link = apiPreferences.getString("link", null);
            String key = apiPreferences.getString("key", null);
            String feedURL = link + "getGroupChat/?key=" + key;
            // Receive stored data for authentication
            SharedPreferences mainDelegatePreferences = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
            String user_id = mainDelegatePreferences.getString("user_id", null);
            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("chatroom_id", activity.chatroomID);
            // messages per page
            params.put("limit", "20");
            // currentPage is read when doInBackground runs, not when the task was created, so a
            // later change made before this point is the one sent.
            params.put("page", String.valueOf(activity.currentPage) );
            // Getting JSON from URL
            return jsonParser.makeHttpRequest(feedURL, "POST", params);
        }
        @Override
        protected void onPostExecute(String rawJSON) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // show undertitle
            activity.navigationSubtitle.setText(activity.subtitleString);
            // stop refreshing
            activity.swipeRefreshLayout.setRefreshing(false);
            JSONArray jsonArray = null;
            if (rawJSON != null) {
                try {
                    Object json = new JSONTokener(rawJSON).nextValue();
                    if (json instanceof JSONArray) {
                        jsonArray = new JSONArray(rawJSON);
                    }
                } catch (JSONException ex) {
                    // Storing JSON not aJSONArray or aJSONObject!?
                    ex.printStackTrace();
                }
            }
            // A null or empty body calls tryGetMoreMessages again. Any other body that is not a
            // non-empty array disables pull-to-refresh as if the last page had been reached, and
            // that includes an error object.
            if (rawJSON != null && rawJSON.length() > 0) {
                if (jsonArray != null && jsonArray.length() > 0) {
                    // items available
                    activity.didFinishLoadingMore(jsonArray);
                } else {
                    // no more messages available
                    activity.swipeRefreshLayout.setEnabled(false);
                }
            } else {
                activity.tryGetMoreMessages();
            }
        }
    }
    /* ====================================================================================================================================== */
    // #pragma mark: - Get/ Receive top message pinned by moderator ( call Async class - GetTopMessage )
    private static class GetTopMessage extends AsyncTask<String, String, String> {
        // Weakreferences
        private WeakReference<GroupChat> activityReference;
        // data from tryGetTopMessage function
        private String type;
        /**
         * type selects the request: "get" reads the pin together with the owner, primary and
         * broadcast state, "set" pins chat_id, and "delete" removes the pin. message is never sent
         * and is only displayed after a successful "set".
         */
        private String chat_id;
        private String message;

        // only retain a weak reference to the activity
        GetTopMessage(GroupChat context, String type, String chat_id, String message) {
            activityReference = new WeakReference<>(context);
            this.type = type;
            this.chat_id = chat_id;
            this.message = message;
        }
        @Override
        protected void onPreExecute()  {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            JSONParser jsonParser = new JSONParser();
            SharedPreferences apiPreferences = activity.getSharedPreferences("API", MODE_PRIVATE);
            String link = apiPreferences.getString("link", null);
            String key = apiPreferences.getString("key", null);
            String feedURL = null;
            // Receive stored data for authentication
            SharedPreferences mainDelegatePreferences = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
            String user_id = mainDelegatePreferences.getString("user_id", null);
            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            // Only "get", "set" and "delete" build a request. Any other type leaves feedURL null
            // and returns null without a network call, and onPostExecute then does nothing. Only
            // "set" sends chat_id.
            switch (type) {
                case "get":
                    feedURL = link + "getPinToTopChat/?key=" + key;
                    params.put("user_id", user_id);
                    params.put("group_id", activity.groupID);
                    break;
                case "set":
                    feedURL = link + "setPinToTopChat/?key=" + key;
                    params.put("user_id", user_id);
                    params.put("group_id", activity.groupID);
                    params.put("chat_id", chat_id);
                    break;
                case "delete":
                    feedURL = link + "removePinToTopChat/?key=" + key;
                    params.put("user_id", user_id);
                    params.put("group_id", activity.groupID);
                    break;
            }
            if (feedURL == null) {
                return null;
            }
            // Getting JSON from URL
            return jsonParser.makeHttpRequest(feedURL, "POST", params);
        }
        @Override
        protected void onPostExecute(String rawJSON) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return;
            }
            String chat_id;
            String message;
            String isOwner;
            JSONObject jsonObject = null;
            if (rawJSON != null && rawJSON.length() > 0) {
                try {
                    Object json = new JSONTokener(rawJSON).nextValue();
                    if (json instanceof JSONObject) {
                        jsonObject = new JSONObject(rawJSON);
                    }
                } catch (JSONException ex) {
                    // Storing JSON not aJSONArray or aJSONObject
                    ex.printStackTrace();
                }
                if (jsonObject != null) {
                    switch (type) {
                        case "get":
                            // get message part
                            // is owner we have to check that
                            chat_id = MibeniaUtils.getJSONString(jsonObject, "chat_id");
                            message = MibeniaUtils.getJSONString(jsonObject, "message");
                            isOwner = MibeniaUtils.getJSONString(jsonObject, "is_owner");
                            boolean isPrimary = false;
                            // broadcast part
                            String broadcast = null;
                            try {
                                if (jsonObject.has("primary")) {
                                    Object jsonContent = jsonObject.get("primary");
                                    if (jsonContent instanceof Boolean) {
                                        isPrimary = (Boolean) jsonContent;
                                    }
                                }
                                if (jsonObject.has("broadcast")) {
                                    Object jsonContent = jsonObject.get("broadcast");
                                    if (jsonContent instanceof String) {
                                        broadcast = (String) jsonContent;
                                    }
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            // received_is_primary is always overwritten and falls back to false
                            // when "primary" is missing or not a Boolean. received_is_owner keeps
                            // its old value when "is_owner" is absent. Both must be set before
                            // verifyTopMessageHint runs.
                            activity.received_is_primary = isPrimary;
                            if (isOwner != null) {
                                activity.received_is_owner = MibeniaUtils.stringToBool(isOwner);
                            }
                            // subtitle depends on owner / primary state
                            activity.verifyTopMessageHint();
                            // broadcast
                            if (broadcast != null) {
                                // activity.broadcast must already be non-null when a "get"
                                // response carries a string broadcast, because equals is called on
                                // it. setupBroadcast runs only when the value differs.
                                if (!activity.broadcast.equals(broadcast)) {
                                    activity.broadcast = broadcast;
                                    activity.setupBroadcast();
                                }
                            }
                            // A pin is shown only when both chat_id and message are present.
                            // Otherwise an already shown pin stays as it is and is not hidden.
                            if (chat_id == null || message == null) {
                                // no pinned messages available
                            } else {
                                // show pinned messages msgs
                                message = StringEscapeUtils.unescapeJava(message);
                                SpannableStringBuilder outputString = activity.createSpannableText(message);
                                // output
                                activity.pinMessage.setText(outputString);
                                activity.pinContainer.setVisibility(View.VISIBLE);
                                activity.has_top_message = true;
                            }
                            break;
                        case "set":
                            // check if successful
                            String pinned;
                            boolean bools = false;
                            pinned = MibeniaUtils.getJSONString(jsonObject, "pinned");
                            if (pinned != null) {
                                bools = MibeniaUtils.stringToBool(pinned);
                            }
                            // Only a "pinned" value that stringToBool maps to true changes the
                            // view. A missing "pinned" leaves the current pin untouched. Both
                            // branches end with the container visible and has_top_message true.
                            // The text shown comes from the message passed to the constructor, not
                            // from the response.
                            if (bools) {
                                // disable first
                                if (activity.has_top_message) {
                                    // disable pinned message
                                    activity.pinContainer.setVisibility(View.GONE);
                                    // refill
                                    if (this.message == null) {
                                        activity.pinMessage.setText("");
                                    } else {
                                        // unescapeJava turns escape sequences into real
                                        // characters, for example the two characters backslash and
                                        // n become one newline.
                                        this.message = StringEscapeUtils.unescapeJava(this.message);
                                        SpannableStringBuilder outputString = activity.createSpannableText(this.message);
                                        // output
                                        activity.pinMessage.setText(outputString);
                                    }
                                    activity.pinContainer.setVisibility(View.VISIBLE);
                                } else {
                                    if (this.message == null) {
                                        activity.pinMessage.setText("");
                                    } else {
                                        this.message = StringEscapeUtils.unescapeJava(this.message);
                                        SpannableStringBuilder outputString = activity.createSpannableText(this.message);
                                        // output
                                        activity.pinMessage.setText(outputString);
                                    }
                                    activity.pinContainer.setVisibility(View.VISIBLE);
                                    activity.has_top_message = true;
                                }
                            }
                            break;
                        case "delete":
                            // check if successful
                            String removed;
                            boolean removedBool = false;
                            removed = MibeniaUtils.getJSONString(jsonObject, "removed");
                            if (removed != null) {
                                removedBool = MibeniaUtils.stringToBool(removed);
                            }
                            // Only a confirmed removal clears the pin. A missing or false
                            // "removed" leaves it shown and has_top_message unchanged.
                            if (removedBool) {
                                // disable pinned message
                                activity.pinContainer.setVisibility(View.GONE);
                                activity.has_top_message = false;
                                // remove content
                                activity.pinMessage.setText("");
                            }
                            break;
                    }
                }
            }
        }
    }
    /* ====================================================================================================================================== */
    // #pragma mark: - Get/ Receive chat messages ( call Async class - GetNewChatMessages )
    private static class GetNewChatMessages extends AsyncTask<String, String, String> {
        // Weakreferences
        private WeakReference<GroupChat> activityReference;
        // only retain a weak reference to the activity
        GetNewChatMessages(GroupChat context) {
            activityReference = new WeakReference<>(context);
        }
        @Override
        protected void onPreExecute()  {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            JSONParser jsonParser = new JSONParser();
            SharedPreferences apiPreferences = activity.getSharedPreferences("API", MODE_PRIVATE);
            String link = apiPreferences.getString("link", null);
            String key = apiPreferences.getString("key", null);
            String feedURL = link + "getGroupChat/?key=" + key;
            // Receive stored data for authentication
            SharedPreferences mainDelegatePreferences = activity.getSharedPreferences("mainDelegate", MODE_PRIVATE);
            String user_id = mainDelegatePreferences.getString("user_id", null);
            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("chatroom_id", activity.chatroomID);
            // messages per page
            params.put("limit", "20");
            // Same first-page request as GetChatMessages. Repeating it is how new messages are
            // picked up.
            params.put("page", "1");
            // Getting JSON from URL
            return jsonParser.makeHttpRequest(feedURL, "POST", params);
        }
        @Override
        protected void onPostExecute(String rawJSON) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // show undertitle
            activity.navigationSubtitle.setText(activity.subtitleString);
            JSONArray jsonArray = null;
            if (rawJSON != null) {
                try {
                    Object json = new JSONTokener(rawJSON).nextValue();
                    if (json instanceof JSONArray) {
                        jsonArray = new JSONArray(rawJSON);
                    }
                } catch (JSONException ex) {
                    // Storing JSON not aJSONArray or aJSONObject
                    ex.printStackTrace();
                }
            }
            // An empty or non-array response goes straight back to tryGetNewChatMessages. In this
            // method the loop stops only when the activity has been collected.
            if (jsonArray != null && jsonArray.length() > 0) {
                // items available
                activity.didFinishLoadingNew(jsonArray);
            } else {
                // no items available - start receiving new items
                activity.tryGetNewChatMessages();
            }
        }
    }
    /* ====================================================================================================================================== */
    private interface ClickListener {
        void onClick(View view, int position);
        void onLongClick(View view, int position);
    }

    /**
     * Reports taps and long presses on rows through ClickListener without consuming the touch
     * stream.
     */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener{
        private GestureDetector gestureDetector;
        private ClickListener clicklistener;
        private RecyclerTouchListener(Context context, final RecyclerView recycleView, final ClickListener clicklistener){
            this.clicklistener = clicklistener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recycleView.findChildViewUnder(e.getX(),e.getY());
                    if(child!=null && clicklistener!=null){
                        clicklistener.onLongClick(child,recycleView.getChildAdapterPosition(child));
                    }
                }
            });
        }
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(),e.getY());
            // The detector only sees events that land on a child, because the && stops before
            // onTouchEvent otherwise. A gesture that starts between rows is therefore not tracked.
            // onSingleTapUp returning true makes the detector report true on the lifting event,
            // and that triggers onClick.
            if(child!=null && clicklistener!=null && gestureDetector.onTouchEvent(e)){
                // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1), for example
                // while a row is being removed, so listeners must accept -1.
                clicklistener.onClick(child,rv.getChildAdapterPosition(child));
            }
            // Always returning false never takes over the gesture, so the RecyclerView keeps
            // scrolling and child views keep their own click handling.
            return false;
        }
        /**
         * Left empty because onInterceptTouchEvent never returns true, so the RecyclerView does
         * not route a gesture here.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
