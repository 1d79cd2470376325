/*
 * Application subclass that holds app-wide state behind a static instance set in onCreate:
 * language, the languages JSON, badges, broadcast, a login flag and a Google sign-in client. At
 * start-up it restores the saved language, starts OneSignal with a handler for tapped
 * notifications, and registers itself for activity lifecycle callbacks. Those callbacks keep a
 * weak reference to the resumed activity. The notification handler reads that reference and the
 * login flag to choose a screen. Logged-out users and payloadless taps go to LoginScreen, while
 * chat and groupChat payloads open the matching chat unless it is already in front.
 */
package me.mibenia.destinationservices.MainDelegate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.lang.ref.WeakReference;

import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupChat;

import org.json.JSONException;
import org.json.JSONObject;

public class HOOHSingleton extends Application  implements Application.ActivityLifecycleCallbacks {
    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static HOOHSingleton singleton;
    private String badges = null;
    /**
     * Defaults to false until other code calls setUser_is_logged_in. While it is false, every tap
     * carrying data opens LoginScreen with the payload.
     */
    private boolean user_is_logged_in = false;
    /**
     * Holds "en" unless onCreate finds a saved value under the "lang" key.
     */
    private String lang = "en";
    /**
     * Used both as the preferences file name and as the key inside it.
     */
    private static final String LANG = "lang";
    private JSONObject languages = null;
    private JSONObject broadcast = null;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * 0 is the value of Context.MODE_PRIVATE.
     */
    private final static int PREFERENCE_MODE_PRIVATE = 0;
    /**
     * Static and weak, so holding the foreground activity does not keep it in memory after it is
     * gone. It is null while no activity is resumed.
     */
    private static WeakReference<Activity> currentActivityReference;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance works for anything that runs from here on.
        singleton = this;

        SharedPreferences pref = getSharedPreferences(LANG, PREFERENCE_MODE_PRIVATE); // 0 - for private mode
        // Null when nothing was saved, in which case lang keeps its default.
        String savedLang = pref.getString(LANG, null);
        if (savedLang != null) {
            setLang(savedLang);
        }

        // Connect to OneSignal for Push notifications
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new FWLNotificationOpenedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        // The callbacks registered here feed currentActivityReference, which the OneSignal handler
        // uses to skip opening a chat that is already showing.
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * The client is kept here so other screens can reuse it; getGoogleClient returns null until
     * this is called.
     */
    public void setGoogleClient(GoogleSignInClient mGoogleSignInClient) {
        this.mGoogleSignInClient = mGoogleSignInClient;
    }

    public GoogleSignInClient getGoogleClient() {
        return this.mGoogleSignInClient;
    }

    // Mark: OneSignal
    private class FWLNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

        // This fires when a notification is opened by tapping on it.
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            // additionalData is the custom JSON attached to the notification. A null payload takes
            // the last branch and opens LoginScreen with no extras.
            JSONObject data = result.notification.payload.additionalData;
            if (data != null) {
                if (user_is_logged_in) {
                    try {
                        // Each field is taken only when present and a String. Otherwise it stays
                        // null, and the checks below drop the notification.
                        String notification_type = null;
                        if (data.has("notification_type")) {
                            Object object = data.get("notification_type");
                            if (object instanceof String) {
                                notification_type = (String) object;
                            }
                        }
                        // Any type other than "chat" or "groupChat" is ignored.
                        if (notification_type != null) {
                            if (notification_type.equals("chat")) {
                                String from_id = null;
                                String from_name = null;
                                String from_photo = null;

                                if (data.has("from_id")) {
                                    Object object = data.get("from_id");
                                    if (object instanceof String) {
                                        from_id = (String) object;
                                    }
                                }

                                if (data.has("from_name")) {
                                    Object object = data.get("from_name");
                                    if (object instanceof String) {
                                        from_name = (String) object;
                                    }
                                }

                                if (data.has("from_photo")) {
                                    Object object = data.get("from_photo");
                                    if (object instanceof String) {
                                        from_photo = (String) object;
                                    }
                                }

                                // All three sender fields are required; if any is missing, nothing
                                // opens.
                                if (from_id != null && from_name != null && from_photo != null) {
                                    // Skips navigation when the user is already viewing this
                                    // sender's chat. For example, if UserToOneChat is resumed with
                                    // toID "42" and from_id is "42", the handler returns without
                                    // starting anything.
                                    if (currentActivityReference != null) {
                                        Activity activity = currentActivityReference.get();
                                        // getLocalClassName gives the class name relative to the
                                        // app package, which is why it is compared with
                                        // "ChatViews.UserToOneChat".
                                        String LocalClassName = activity.getLocalClassName();
                                        if (LocalClassName.equals("ChatViews.UserToOneChat")) {
                                            UserToOneChat userToOneChat = (UserToOneChat)activity;
                                            if (userToOneChat.toID != null) {
                                                if (userToOneChat.toID.equals(from_id)) {
                                                    return;
                                                }
                                            }
                                        }
                                    }

                                    Intent intent = new Intent(getApplicationContext(), UserToOneChat.class);
                                    // FLAG_ACTIVITY_NEW_TASK is required when starting from the
                                    // application context rather than an activity.
                                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance
                                    // forward instead of stacking a new one.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    intent.putExtra("user_id", from_id);
                                    // The sender's name is passed under "subtitle" and the photo
                                    // under "avatar_link", the same keys the group branch uses for
                                    // the group's name and photo.
                                    intent.putExtra("subtitle", from_name);
                                    intent.putExtra("avatar_link", from_photo);
                                    startActivity(intent);
                                }
                            } else if (notification_type.equals("groupChat")) {
                                String group_id = null;
                                String chatroom_id = null;
                                String group_name = null;
                                String group_photo = null;
                                String privacy = null;
                                String invite_code = null;
                                String share_text = null;

                                if (data.has("group_id")) {
                                    Object object = data.get("group_id");
                                    if (object instanceof String) {
                                        group_id = (String) object;
                                    }
                                }

                                if (data.has("chatroom_id")) {
                                    Object object = data.get("chatroom_id");
                                    if (object instanceof String) {
                                        chatroom_id = (String) object;
                                    }
                                }

                                if (data.has("group_name")) {
                                    Object object = data.get("group_name");
                                    if (object instanceof String) {
                                        group_name = (String) object;
                                    }
                                }

                                if (data.has("group_photo")) {
                                    Object object = data.get("group_photo");
                                    if (object instanceof String) {
                                        group_photo = (String) object;
                                    }
                                }

                                if (data.has("privacy")) {
                                    Object object = data.get("privacy");
                                    if (object instanceof String) {
                                        privacy = (String) object;
                                    }
                                }

                                if (data.has("invite_code")) {
                                    Object object = data.get("invite_code");
                                    if (object instanceof String) {
                                        invite_code = (String) object;
                                    }
                                }

                                if (data.has("share_text")) {
                                    Object object = data.get("share_text");
                                    if (object instanceof String) {
                                        share_text = (String) object;
                                    }
                                }

                                // All seven group fields are required; a single missing or
                                // non-String field drops the notification.
                                if (group_id != null && chatroom_id != null && group_name != null && group_photo != null && privacy != null && invite_code != null && share_text != null) {
                                    if (currentActivityReference != null) {
                                        Activity activity = currentActivityReference.get();
                                        String LocalClassName = activity.getLocalClassName();
                                        // Same duplicate check as for one-to-one chat, keyed on
                                        // GroupChat.groupID compared with group_id.
                                        if (LocalClassName.equals("MenuViews.MyGroupsTabBar.GroupChat")) {
                                            GroupChat groupChat = (GroupChat)activity;
                                            if (groupChat.groupID != null) {
                                                if (groupChat.groupID.equals(group_id)) {
                                                    return;
                                                }
                                            }
                                        }
                                    }

                                    Intent intent = new Intent(getApplicationContext(), GroupChat.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    intent.putExtra("group_id", group_id);
                                    intent.putExtra("chatroom_id", chatroom_id);
                                    intent.putExtra("subtitle", group_name);
                                    intent.putExtra("avatar_link", group_photo);
                                    intent.putExtra("privacy", privacy);
                                    intent.putExtra("invite_code", invite_code);
                                    intent.putExtra("share_text", share_text);
                                    startActivity(intent);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A JSON read error is only printed, and the tap opens nothing.
                        e.printStackTrace();
                    }
                } else {
                    // A logged-out user goes to LoginScreen, with the whole payload passed on as a
                    // JSON string in the "notification" extra.
                    Intent intent = new Intent(getApplicationContext(), LoginScreen.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("notification", data.toString());
                    startActivity(intent);
                }
            } else {
                // With no payload there is nothing to route, so LoginScreen opens without extras.
                Intent intent = new Intent(getApplicationContext(), LoginScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Replaced on every resume, so it always names the most recently resumed activity.
        currentActivityReference = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared on pause. A tap that arrives while no activity is resumed skips the duplicate
        // check and opens the chat.
        currentActivityReference = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes from secondary dex files can
        // load before any start-up code needs them.
        MultiDex.install(this);
    }

    // Data that needs to be shared between views
    public JSONObject getLanguages() {
        // Returns the stored JSONObject itself, so every screen reading it sees the same object.
        return languages;
    }

    public void setLanguages(JSONObject languages) {
        this.languages = languages;
    }

    public String getBadges() {
        return badges;
    }

    public void setBadges(String badges) {
        this.badges = badges;
    }

    public void setUser_is_logged_in(boolean user_is_logged_in) {
        // This flag alone decides whether a tapped notification opens a chat or LoginScreen.
        this.user_is_logged_in = user_is_logged_in;
    }

    /**
     * synchronized guards only this read; the result is null if called before onCreate runs.
     */
    public static synchronized HOOHSingleton getInstance() {
        return singleton;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    // Lang
    public void setLang(String lang) {
        // Changes the value in memory only; nothing here writes it back to the "lang" preferences
        // that onCreate reads.
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    public void setBroadcast(JSONObject broadcast) {
        // Plain holder shared between screens; null until set.
        this.broadcast = broadcast;
    }

    public JSONObject getBroadcast() {
        return this.broadcast;
    }
}
