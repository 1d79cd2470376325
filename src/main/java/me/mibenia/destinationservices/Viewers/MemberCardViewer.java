/*
 * Shows the stored user's member card image full screen and closes when the card is tapped.
 * onCreate picks a theme, sets up the close tap, then calls tryGetMemberCard. That method shows
 * the HUD and either starts the GetMemberCard task or, when offline, shows an alert whose button
 * retries. The task posts the stored user id to the card endpoint in the background; onPostExecute
 * hides the HUD, then loads the returned image URL into memberCard or shows an alert. On tablets a
 * configuration change restarts the activity so the theme matches the new orientation.
 */
package me.mibenia.destinationservices.Viewers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MemberCardViewer extends AppCompatActivity {

    /**
     * Progress dialog; showHUD replaces it on each call and hideHUD reads it, so hideHUD expects
     * showHUD to have run first.
     */
    private MibeniaHUD hud;

    private ImageView memberCard;

    /**
     * Name of the preferences file holding the API base link and key read in doInBackground.
     */
    private static final String API_DATA = "API";
    /**
     * Same value as Context.MODE_PRIVATE, so the preference files stay private to the app.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate inflates the layout. Phones get the
        // no-action-bar theme; tablets get the landscape theme only in landscape and otherwise
        // keep the activity's current theme.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            this.setTheme(R.style.Theme_AppCompat_NoActionBar);
        }else{
            int orientation = this.getResources().getConfiguration().orientation;
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setTheme(R.style.MemberCardTabletActivityLandscape);
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_card_viewer);

        Window window = getWindow();
        if (window != null){
            // Lets the window draw past the screen's decor limits so the card can cover the whole
            // display.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        memberCard = (ImageView) findViewById(R.id.memberCard);
        memberCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        tryGetMemberCard();
    }

    public void showHUD(){
        if(!isFinishing()){
            hud = new MibeniaHUD();
            hud.showDialog(MemberCardViewer.this);
        }
    }

    public void hideHUD(){
        // Dismisses only a dialog that is still up, so a second call, as in the JSONException
        // path, does nothing.
        if (hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    /**
     * Also the retry target of every retry button in this class; each call creates a new HUD and,
     * when online, a new task.
     */
    public void tryGetMemberCard(){
        showHUD();
        if (MibeniaUtils.isNetworkAvailable(MemberCardViewer.this)) {
            new GetMemberCard(MemberCardViewer.this).execute();
        }else{
            // Offline: the HUD goes away at once and the alert's button restarts the whole
            // attempt, so the user can retry until a network is found.
            hideHUD();
            if (!isFinishing()) {
                final MibeniaAlertView alert = new MibeniaAlertView(this);
                alert.showDialog(MemberCardViewer.this, alertText("title"), alertText("content"), alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        alert.dialog.dismiss();
                        tryGetMemberCard();
                    }
                });
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            return;
        }

        // The HUD is closed first so its dialog does not outlive the finished activity.
        if (hud != null) {
            hideHUD();
        }
        // finish followed by startActivity replaces this instance with a fresh one, whose onCreate
        // reads the new orientation, picks the matching theme and fetches the card again.
        finish();

        startActivity(new Intent(this, MemberCardViewer.class));

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    //API CALL
    private static class GetMemberCard extends AsyncTask<String, String, String> {
        //Weak references will still allow the Activity to be garbage-collected
        private WeakReference<MemberCardViewer> activityReference;

        // only retain a weak reference to the activity
        GetMemberCard(MemberCardViewer context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            final MemberCardViewer activity = activityReference.get();
            // The activity may have been collected while the task waited; then no request is made
            // and null is returned.
            if (activity == null) return null;

            JSONParser jParser = new JSONParser();

            SharedPreferences apiData = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String apiLink = apiData.getString("link", null);
            String apiKey = apiData.getString("key", null);

            SharedPreferences mainDelegate= activity.getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE);
            String userID = mainDelegate.getString("user_id", null);

            // The stored link is joined directly to getCard/ and the key, so it is expected to end
            // with a slash: a link ending in api/ gives api/getCard/?key= followed by the key.
            String url = apiLink + "getCard/?key=" + apiKey;
            HashMap<String,String> params = new HashMap<>();
            params.put("user_id", userID);

            // Sends user_id as a POST parameter; the response text from makeHttpRequest goes to
            // onPostExecute.
            return jParser.makeHttpRequest(url,"POST", params);
        }

        @Override
        protected void onPostExecute(String result) {
            MemberCardViewer activity = activityReference.get();
            if (activity == null) return;

            activity.hideHUD();

            // jResult stays null for a null response, non-JSON text or a JSON array. In those
            // cases the HUD is hidden and the connection alert with retry appears.
            JSONObject jResult = null;
            try {
                //nextValue() makes sure the response is an object and not an array
                if (result != null && new JSONTokener(result).nextValue() instanceof JSONObject) {
                    jResult = new JSONObject(result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jResult == null) {
                activity.showConnectionAlert();
                return;
            }

            try {
                // A response object without an error key matches no branch, so nothing is shown
                // and the card stays empty.
                if (jResult != null && jResult.has("error")) {
                    // A true error shows the server's message with an OK button that only
                    // dismisses and offers no retry.
                    if(jResult.getBoolean("error")){
                        if (!activity.isFinishing()) {
                            final MibeniaAlertView alert = new MibeniaAlertView(activity);
                            alert.showDialog(activity, activity.alertText("title"), jResult.getString("message"), activity.alertText("button"));
                            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    alert.dialog.dismiss();
                                }
                            });
                        }
                    }else{
                        // A missing, empty or blank card value counts as no card.
                        String mCard = null;
                        if(jResult.has("card")){
                            mCard = jResult.getString("card");
                        }
                        if (mCard != null && !mCard.trim().isEmpty()) {
                            // Picasso downloads the image asynchronously and scales it to fit
                            // inside memberCard without cropping.
                            Picasso.get()
                                    .load(mCard)
                                    .fit()
                                    .centerInside()
                                    .into(activity.memberCard);
                        }else{
                            if (!activity.isFinishing()) {
                                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                                // The message here is the fixed code text rather than a localized
                                // string, and the button retries.
                                alert.showDialog(activity, activity.alertText("title"), "#APP0001", activity.alertText("retry"));
                                alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        alert.dialog.dismiss();
                                        activity.tryGetMemberCard();
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Reached when getBoolean or getString throws, for example on an error value that
                // is neither a boolean nor the text true or false.
                e.printStackTrace();
                activity.hideHUD();
                activity.showConnectionAlert();
            }
        }

    }

    // The connection alert, whose button asks for the card again.
    private void showConnectionAlert() {
        if (!isFinishing()) {
            final MibeniaAlertView alert = new MibeniaAlertView(this);
            alert.showDialog(this, alertText("title"), alertText("content"), alertText("button"));
            alert.dialogButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    alert.dialog.dismiss();
                    tryGetMemberCard();
                }
            });
        }
    }

    //Alert Strings
    private String alertText(String key) {
        // All four strings are looked up on every call, each falling back to an English default
        // when Localize returns null. The key then picks one, and any unknown key gets the OK
        // text, so alertText("foo") returns the same as alertText("button").
        String alertTitle = Localize.translate(this, "alert", "alert_title", null);
        if (alertTitle == null) {
            alertTitle = "ERROR";
        }
        String alertContent = Localize.translate(this, "alert", "alert_content", null);
        if (alertContent == null) {
            alertContent = "Check your internet connection";
        }
        String alertRetry = Localize.translate(this, "alert", "alert_button_retry", null);
        if (alertRetry == null) {
            alertRetry = "Retry";
        }
        String alertButton = Localize.translate(this, "alert", "alert_button_ok", null);
        if (alertButton == null) {
            alertButton = "Ok";
        }

        switch (key) {
            case "title":
                return alertTitle;
            case "content":
                return alertContent;
            case "button":
                return alertButton;
            case "retry":
                return alertRetry;
            default:
                return alertButton;
        }
    }

}
