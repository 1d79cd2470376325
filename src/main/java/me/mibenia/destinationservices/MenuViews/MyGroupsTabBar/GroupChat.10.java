package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.iceteck.silicompressorr.SiliCompressor;
import com.michael.easydialog.EasyDialog;

import de.hdodenhof.circleimageview.CircleImageView;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.mibenia.destinationservices.FWLAlert.MibeniaEditText;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadParser;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.UserBioTabBar;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;

public class GroupChat extends ActivityManagePermission implements BadgeTaskCompleted, CompoundButton.OnCheckedChangeListener {

    public String group_photo_string;
    public EditText group_field_manage_group;
    public SwitchCompat privacy_toggle_manage_group;
    public CircularProgressView spinner_manage_group;
    public Button create_group_manage_group;
    public EasyDialog manage_group_dialog;
    private CircleImageView group_photo;
    private String privacy;
    private boolean received_is_owner;
    private String broadcast;

    private RelativeLayout broadcastLayout;
    private RelativeLayout typeLayout;

    private ImageButton sendButton;
    private MibeniaEditText sendTextField;

    private String subtitleString;
    private TextView navigationSubtitle;
    private CircleImageView avatar;

    private int primary_color, secondary_color;

    /**
     * Shows either the typing bar or the read-only broadcast bar. The owner always gets the typing
     * bar. Other members get the broadcast bar only when broadcast is "moderators", and then send,
     * text and upload are disabled. Alpha is set to the end value at once and the animation only
     * draws the fade, so the alpha checks make repeated calls do nothing.
     */
    private void setupBroadcast(){
        TextView broadcast_moderators_button = findViewById(R.id.broadcast_moderators_button);
        ImageButton uploadButton = findViewById(R.id.uploadButton);
        if(received_is_owner){
            if(broadcastLayout.getAlpha() == 1.0f){
                AlphaAnimation showType = new AlphaAnimation(1, 0);
                showType.setDuration(300);
                broadcastLayout.setAlpha(0);
                broadcastLayout.startAnimation(showType);
            }
            if(typeLayout.getAlpha() == 0.0f){
                AlphaAnimation hideType = new AlphaAnimation(0, 1);
                hideType.setDuration(300);
                typeLayout.setAlpha(1);
                typeLayout.startAnimation(hideType);
            }
            broadcast_moderators_button.setClickable(false);
            sendButton.setEnabled(true);
            sendTextField.setEnabled(true);
            uploadButton.setEnabled(true);
        }else{
            if(broadcast.equals("moderators")){
                if(typeLayout.getAlpha() == 1){
                    AlphaAnimation hideType = new AlphaAnimation(1, 0);
                    hideType.setDuration(300);
                    hideType.setFillAfter(true);
                    typeLayout.setAlpha(0);
                    typeLayout.startAnimation(hideType);
                    if(broadcastLayout.getAlpha() == 0){
                        AlphaAnimation showBroadcast = new AlphaAnimation(0, 1);
                        showBroadcast.setDuration(300);
                        showBroadcast.setFillAfter(true);
                        // The 300 ms offset starts this fade-in just as the 300 ms fade-out of the
                        // typing bar ends, so the two bars never show at once.
                        showBroadcast.setStartOffset(300);
                        broadcastLayout.setAlpha(1);
                        broadcastLayout.startAnimation(showBroadcast);
                    }
                }else{
                    // Both bars are hidden, as on first setup, so the broadcast bar fades in
                    // without delay.
                    if(typeLayout.getAlpha() == 0 && broadcastLayout.getAlpha() == 0){
                        AlphaAnimation showBroadcast = new AlphaAnimation(0, 1);
                        showBroadcast.setDuration(300);
                        showBroadcast.setFillAfter(true);
                        broadcastLayout.setAlpha(1);
                        broadcastLayout.startAnimation(showBroadcast);
                    }
                }
                broadcast_moderators_button.setClickable(true);
                sendButton.setEnabled(false);
                sendTextField.setEnabled(false);
                uploadButton.setEnabled(false);
            }else{
                if(broadcastLayout.getAlpha() == 1){
                    AlphaAnimation hideBroadcast = new AlphaAnimation(1, 0);
                    hideBroadcast.setDuration(300);
                    hideBroadcast.setFillAfter(true);
                    broadcastLayout.setAlpha(0);
                    broadcastLayout.startAnimation(hideBroadcast);
                    if(typeLayout.getAlpha() == 0){
                        AlphaAnimation showType = new AlphaAnimation(0, 1);
                        showType.setDuration(300);
                        showType.setFillAfter(true);
                        // Same hand-off in the other direction: the typing bar appears after the
                        // broadcast bar has faded out.
                        showType.setStartOffset(300);
                        typeLayout.setAlpha(1);
                        typeLayout.startAnimation(showType);
                    }
                }else{
                    if(typeLayout.getAlpha() == 0){
                        AlphaAnimation showType = new AlphaAnimation(0, 1);
                        showType.setDuration(300);
                        showType.setFillAfter(true);
                        typeLayout.setAlpha(1);
                        typeLayout.startAnimation(showType);
                    }
                }
                broadcast_moderators_button.setClickable(false);
                sendButton.setEnabled(true);
                sendTextField.setEnabled(true);
                uploadButton.setEnabled(true);
            }
        }
    }

    private SpannableStringBuilder createSpannableText(String message){
        SpannableStringBuilder phrase = new SpannableStringBuilder(message);
        //Mentions
        String MENTIONS_PATTERN = "\\[{2}.*?]{2}";
        Pattern mentionsPattern = Pattern.compile(MENTIONS_PATTERN);
        //Identify text we are matching

        Matcher matcher = mentionsPattern.matcher(phrase.toString());
        //Get count of mentions
        int i = 0;
        while (matcher.find()) {
            i++;
        }

        if(i > 0) {
            for (int x = 0; x < i; x++) {
                // The text changes after each replacement, so match again from the start
                matcher = mentionsPattern.matcher(phrase.toString());
                // Each pass turns the first remaining [[...]] mention into "@" followed by the
                // looked-up username, so the loop runs once per mention counted above; "hi [[a]]
                // and [[b]]" takes two passes.
                if(matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    String line = phrase.toString().subSequence(start, end).toString();
                    ClickableURLSpan clickableURL = new ClickableURLSpan(line, "mentions", "left", getUserInfo("username", line), getUserInfo("user_id", line));
                    // The span goes on the raw mention range before it is rewritten; its URL is
                    // the original [[...]] text and it holds the resolved name and id for the
                    // click.
                    phrase.setSpan(clickableURL, start, end, 0);
                    phrase.replace(start, end, "@" + getUserInfo("username", line));
                }
            }
        }
        //Emails
        matcher = Patterns.EMAIL_ADDRESS.matcher(phrase.toString());
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String line = phrase.toString().subSequence(start, end).toString();
            ClickableURLSpan clickableURL = new ClickableURLSpan(line, "email", "left", null, null);
            phrase.setSpan(clickableURL, start, end, 0);
        }
        //URLs
        matcher = Patterns.WEB_URL.matcher(phrase.toString());
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String line = phrase.toString().subSequence(start, end).toString();
            ClickableURLSpan clickableURL = new ClickableURLSpan(line, "url", "left", null, null);
            phrase.setSpan(clickableURL, start, end, 0);
        }
        //Phones
        matcher = Patterns.PHONE.matcher(phrase.toString());
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String line = phrase.toString().subSequence(start, end).toString();
            ClickableURLSpan clickableURL = new ClickableURLSpan(line, "phone", "left", null, null);
            phrase.setSpan(clickableURL, start, end, 0);
        }
        return phrase;
    }

    private void cameraAction(){
        try {
            dispatchTakePictureIntent();
        } catch (IOException e) {
            Toast toast= Toast.makeText(getApplicationContext(),"CANNOT START CAMERA", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Creates an empty file in DCIM/Camera. createTempFile inserts random digits, giving names
     * like "JPEG_yyyyMMdd_HHmmss_<digits>.jpg". It throws IOException when that folder does not
     * exist. Locale.UK keeps the digits ASCII whatever the device locale.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.UK).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"Camera");
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // The path is kept because, with EXTRA_OUTPUT set, the camera writes into this file and
        // its result carries no path.
        group_photo_string = image.getAbsolutePath();
        return image;
    }

    private void dispatchTakePictureIntent() throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // A failure here is only logged and the camera is not opened. It does not reach
                // the catch in cameraAction.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must equal the provider declared in the manifest, and the file
                // must lie under one of its configured paths. Otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "me.mibenia.destinationservices.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 400 identifies this capture when the result comes back.
                startActivityForResult(takePictureIntent, 400);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        }
    }

    private void createPrimaryColor(){
        SharedPreferences colors = getSharedPreferences("colors", 0);
        // Missing keys read as 0, so an unset theme gives opaque black. Color.argb does not clamp,
        // so stored components must stay in 0–255; for example 255, 128, 0 gives 0xFFFF8000.
        primary_color = Color.argb(255, colors.getInt("primary_r", 0),
                colors.getInt("primary_g", 0),
                colors.getInt("primary_b", 0));
    }

    private void createSecondaryColor(){
        SharedPreferences colors = getSharedPreferences("colors", 0);
        // Same rules as the primary color, using the secondary_* keys.
        secondary_color = Color.argb(255, colors.getInt("secondary_r", 0),
                colors.getInt("secondary_g", 0),
                colors.getInt("secondary_b", 0));
    }

    /**
     * Link span whose click action depends on type: "mentions", "email", "url" or "phone". Any
     * other type does nothing. A direction of "left" draws black text, and anything else draws
     * white.
     */
    private class ClickableURLSpan extends URLSpan {

        private String type;
        private String direction;
        private String username;
        private String user_id;

        ClickableURLSpan(String url, String type, String direction, String username, String user_id){
            super(url);
            this.type = type;
            this.direction = direction;
            this.username = username;
            this.user_id = user_id;
        }

        public void onClick(View view) {
            String url = this.getURL();
            switch(type) {
                case "mentions":
                    {
                        if(username != null && user_id != null){
                            SharedPreferences defaults = getSharedPreferences("mainDelegate", 0);
                            String received_user_id = defaults.getString("user_id", null);
                            // Tapping a mention of the signed-in user does nothing.
                            if(user_id.equals(received_user_id)){
                                break;
                            }
                            // Expects a first and last name separated by a space. Only the first
                            // two words are passed on.
                            String[] names = username.split(" ");
                            String user_first_name = names[0];
                            String user_last_name = names[1];
                            Intent UserBioTabBar = new Intent(GroupChat.this, UserBioTabBar.class);
                            UserBioTabBar.putExtra("user_id", user_id);
                            UserBioTabBar.putExtra("user_first_name", user_first_name);
                            UserBioTabBar.putExtra("user_last_name", user_last_name);
                            startActivity(UserBioTabBar);
                            overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    }
                    break;
                case "phone":
                    {
                        String number = url;
                        Intent call = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                        startActivity(call);
                    }
                    break;
                case "url":
                    {
                        try {
                            if(!(url.startsWith("http://") || url.startsWith("https://"))){
                                url = "http://" + url;
                            }
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "email":
                    {
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        String aEmailList[] = {url};
                        // EXTRA_EMAIL takes a String array. The chooser lets the user pick the
                        // mail app.
                        intent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                        intent.putExtra(android.content.Intent.EXTRA_CC, "");
                        intent.setType("text/html");
                        startActivity(Intent.createChooser(intent, "Send email"));
                    }
                    break;
                default:
                    break;
            }
        }

        public void updateDrawState(TextPaint textPaint) {
            textPaint.setColor(direction.equals("left") ? Color.BLACK: Color.WHITE);
            textPaint.setUnderlineText(true);
        }
    }

    /**
     * Returns the localized alert title, content or button text, falling back to English when a
     * translation is missing. Any type other than "title" or "content" yields the button text.
     */
    private String getAlertText(String type){
        String alert_title = Localize.translate(this, "alert", "alert_title", null);
        if(alert_title == null){
            alert_title = "ERROR";
        }
        String alert_content = Localize.translate(this, "alert", "alert_content", null);
        if(alert_content == null){
            alert_content = "Check your internet connection";
        }
        String alert_button_ok = Localize.translate(this, "alert", "alert_button_ok", null);
        if(alert_button_ok == null){
            alert_button_ok = "Ok";
        }
        switch (type) {
            case "title":{
                return alert_title;
            }
            case "content":{
                return alert_content;
            }
            default:{
                return alert_button_ok;
            }
        }
    }

    /**
     * Uploads the edited group photo. The activity is held weakly so a finished activity can be
     * collected, and both callbacks stop if it is gone.
     */
    private static class UploadPhotosEdit extends AsyncTask<Object, String, String> {

        private WeakReference<GroupChat> activityReference;
        private String group_id;

        UploadPhotosEdit(GroupChat context, String group_id) {
            activityReference = new WeakReference<>(context);
            this.group_id = group_id;
        }

        @Override
        protected String doInBackground(Object... strings) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            String response;
            CustomUploadParser jsonUploadParser = new CustomUploadParser();
            SharedPreferences api = activity.getSharedPreferences("API", 0);
            String endpoint = api.getString("link", null);
            String key = api.getString("key", null);
            SharedPreferences defaults = activity.getSharedPreferences("mainDelegate", 0);
            String user_id = defaults.getString("user_id", null);
            String urlAdress = endpoint + "uploadPhotos/?key=" + key + "&user_id=" + user_id + "&object_type=group&object_id=" + group_id;
            HashMap<String, String> params = new HashMap<>();
            //Get target photo url
            File targetfile = null;
            // Only a File in the first slot is sent, as a base64 JPEG data URI. If there is none,
            // or it cannot be decoded, the request still goes out without a photo.
            if (strings[0] != null && (strings[0] instanceof File)){
                targetfile = (File) strings[0];
                String filePath = targetfile.getAbsolutePath();
                Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
                if(myBitmap != null){
                    String photo = MibeniaUtils.getBase64(myBitmap);
                    photo = "data:image/jpg;base64," + photo;
                    params.put("", photo);
                }
            }
            response = jsonUploadParser.makeHttpRequest(urlAdress, params);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // Restore the create button and stop the spinner before parsing, so the dialog is
            // usable whatever the reply.
            activity.create_group_manage_group.setVisibility(View.VISIBLE);
            activity.spinner_manage_group.setVisibility(View.GONE);
            activity.spinner_manage_group.stopAnimation();
            JSONObject json = null;
            try {
                if(response != null){
                    // Only a top-level JSON object is accepted. An array, plain text or null is
                    // treated as no reply.
                    Object jsonType = new JSONTokener(response).nextValue();
                    if (jsonType instanceof JSONObject){
                        json = new JSONObject(response);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(json != null){
                if(json.has("saved")){
                    // getBoolean also accepts the strings "true" and "false". Any other value
                    // throws, which leaves the dialog open with nothing applied.
                    try {
                        Boolean result = json.getBoolean("saved");
                        // Only a "saved": true reply copies the picked photo into the header
                        // avatar. Every other outcome, including no reply, still applies the name
                        // and privacy from the dialog and closes it.
                        if (result) {
                            // privacy becomes "public" when the toggle is on and "private"
                            // otherwise.
                            activity.privacy = activity.privacy_toggle_manage_group.isChecked() ? "public" : "private";
                            activity.subtitleString = activity.group_field_manage_group.getText().toString();
                            activity.navigationSubtitle.setText(activity.subtitleString);
                            TextView UserTitle = activity.findViewById(R.id.userTitle);
                            UserTitle.setText(activity.group_field_manage_group.getText().toString());
                            activity.avatar.setImageDrawable(activity.group_photo.getDrawable());
                            if(activity.manage_group_dialog != null){
                                activity.manage_group_dialog.dismiss();
                            }
                        } else {
                            activity.privacy = activity.privacy_toggle_manage_group.isChecked() ? "public" : "private";
                            activity.subtitleString = activity.group_field_manage_group.getText().toString();
                            activity.navigationSubtitle.setText(activity.subtitleString);
                            TextView UserTitle = activity.findViewById(R.id.userTitle);
                            UserTitle.setText(activity.group_field_manage_group.getText().toString());
                            if(activity.manage_group_dialog != null){
                                activity.manage_group_dialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    activity.privacy = activity.privacy_toggle_manage_group.isChecked() ? "public" : "private";
                    activity.subtitleString = activity.group_field_manage_group.getText().toString();
                    activity.navigationSubtitle.setText(activity.subtitleString);
                    TextView UserTitle = activity.findViewById(R.id.userTitle);
                    UserTitle.setText(activity.group_field_manage_group.getText().toString());
                    if(activity.manage_group_dialog != null){
                        activity.manage_group_dialog.dismiss();
                    }
                }
            }else{
                activity.privacy = activity.privacy_toggle_manage_group.isChecked() ? "public" : "private";
                activity.subtitleString = activity.group_field_manage_group.getText().toString();
                activity.navigationSubtitle.setText(activity.subtitleString);
                TextView UserTitle = activity.findViewById(R.id.userTitle);
                UserTitle.setText(activity.group_field_manage_group.getText().toString());
                if(activity.manage_group_dialog != null){
                    activity.manage_group_dialog.dismiss();
                }
            }
        }
    }

    /**
     * First step of the photo edit. It compresses the image at strings[0] into DCIM/Camera, then
     * hands the result to UploadPhotosEdit for the same group.
     */
    private static class PhotoCompressAsyncTaskEdit extends AsyncTask<String, String, String> {

        private WeakReference<GroupChat> activityReference;
        private String group_id;

        PhotoCompressAsyncTaskEdit(GroupChat context, String group_id){
            activityReference = new WeakReference<>(context);
            this.group_id = group_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"Camera");
            return SiliCompressor.with(activity).compress(strings[0], dest);
        }

        @Override
        protected void onPostExecute(String uri) {
            super.onPostExecute(uri);
            GroupChat activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // No upload starts when compression returns no path.
            if (uri != null) {
                File location = new File(uri);
                new UploadPhotosEdit(activity, group_id).execute(location);
            }
        }
    }
}
