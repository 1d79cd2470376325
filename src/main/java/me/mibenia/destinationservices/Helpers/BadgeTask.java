/*
 * Fetches the current user's badges in the background and hands the raw response string to the
 * starting context. The context must implement BadgeTaskCompleted, or the constructor fails with a
 * ClassCastException. The API base link and key come from the "API" preferences and the user id
 * from the "mainDelegate" preferences. They are used to send a POST request, and onPostExecute
 * forwards the result on the main thread.
 */
package me.mibenia.destinationservices.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BadgeTask extends AsyncTask<String,String,String> {

    private WeakReference<Context> activityReference;

    private BadgeTaskCompleted mCallback;
    private static final String API_DATA = "API";
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    public BadgeTask(Context context) {
        this.activityReference = new WeakReference<>(context);
        this.mCallback = (BadgeTaskCompleted) context;
    }


    // get user badges
    @Override
    protected String doInBackground(String... args) {

        // Get the activity reference
        Context activity = activityReference.get();
        // If the context has been collected, the task returns null and the callback receives null.
        if (activity == null) { return null; }

        // Parser
        JSONParser jParser = new JSONParser();

        SharedPreferences api = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
        String API_LINK = api.getString("link", null);
        String API_KEY = api.getString("key", null);
        SharedPreferences preferences = activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
        String user_id = preferences.getString("user_id", null);

        // Badges for the current user
        String url_get_user_badges = API_LINK + "getUserBadges/?key=" + API_KEY;

        // substitute vars with values
        HashMap<String,String> parameters = new HashMap<>();
        // The user id is sent as a POST parameter; it is null if no "user_id" was ever saved.
        parameters.put("user_id", user_id);

        // getting badges JSON
        String jsonString;

        jsonString = jParser.makeHttpRequest(url_get_user_badges, "POST", parameters);

        return jsonString;
    }

    @Override
    /*
    * parameters refer to what was returned by doInBackground, which is the return String inside of it.
    */
    protected void onPostExecute(String jsonData) {
        mCallback.onBadgeTaskComplete(jsonData);
    }
}
