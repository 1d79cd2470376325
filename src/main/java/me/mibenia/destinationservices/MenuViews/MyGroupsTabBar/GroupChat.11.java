package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.michael.easydialog.EasyDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;

/**
 * This screen runs its group requests on AsyncTasks. Each task holds the activity only through a
 * WeakReference and skips its work once the activity is gone.
 */
public class GroupChat extends ActivityManagePermission implements BadgeTaskCompleted, CompoundButton.OnCheckedChangeListener {
    private ImageButton actionButton;
    private CircularProgressView spinner;
    private String chatroomID;
    private CircleImageView group_photo;
    private TextView navigationSubtitle;
    public String resort_id;
    private String subtitleString;

    public SwitchCompat privacy_toggle_manage_group;
    public EditText group_field_manage_group;
    public CircularProgressView spinner_manage_group;
    public Button create_group_manage_group;
    private String privacy;
    public EasyDialog manage_group_dialog;

    public String groupID;

    //--------------
    // Manage group
    //--------------
    private static class ManageGroup extends AsyncTask<String, String, String> {
        /**
         * Holding a weak reference keeps a running request from keeping a closed activity in
         * memory.
         */
        private WeakReference<GroupChat> activityReference;
        private String group_name;
        private String privacy;
        private String group_photo;
        private String group_id;
        private String resort_id;
        private String broadcast_to_send;

        ManageGroup(GroupChat context,String group_name, String privacy, String group_id, String resort_id, String group_photo, String broadcast_to_send) {
            activityReference = new WeakReference<>(context);
            this.group_name = group_name;
            this.privacy = privacy;
            this.group_id = group_id;
            this.resort_id = resort_id;
            this.group_photo = group_photo;
            this.broadcast_to_send = broadcast_to_send;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            GroupChat activity = activityReference.get();
            // When the activity has been collected, null is returned without a request, and
            // onPostExecute then returns early as well.
            if (activity == null) return null;
            JSONParser jParser = new JSONParser();
            // load API parameters
            SharedPreferences CookiePrefs = activity.getSharedPreferences("API", 0);
            String apiLink = CookiePrefs.getString("link", null);
            String apiKey = CookiePrefs.getString("key", null);

            // get user_id
            CookiePrefs = activity.getSharedPreferences("mainDelegate", 0);
            String user_id = CookiePrefs.getString("user_id", null);

            // The key goes in the query string, while the group fields go as POST parameters.
            String url = apiLink + "changeGroup/?key=" + apiKey;
            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("privacy", privacy);
            params.put("group_name", group_name);
            params.put("group_id", group_id);
            params.put("resort_id", resort_id);
            params.put("broadcast", broadcast_to_send);

            // Getting JSON from URL
            return jParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String data) {
            GroupChat activity = activityReference.get();
            if (activity == null) return;

            // When a photo is queued, the button and spinner are left in their loading state here.
            // This task does not revert them in that case.
            if (group_photo == null || group_photo.equals("")) {
                // revert sending button
                activity.create_group_manage_group.setVisibility(View.VISIBLE);
                // stop spinner
                activity.spinner_manage_group.setVisibility(View.GONE);
                activity.spinner_manage_group.stopAnimation();
            }

            JSONObject jObject = null;
            try {
                if (data != null) {
                    // The first token is peeked so that an array or bare value is not parsed as an
                    // object. Such a reply leaves jObject null and shows the generic alert.
                    if (new JSONTokener(data).nextValue() instanceof JSONObject) {
                        jObject = new JSONObject(data);
                    }
                    else {
                        jObject = null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // did receive data?
            if (jObject != null) {

                try {
                    Object a;
                    // get() throws JSONException when a key is absent. Both "updated" and "error"
                    // must be present, or the response is dropped after only a stack trace.
                    a = jObject.get("updated");
                    Object b;
                    b = jObject.get("error");

                    boolean updated = false;
                    String error = null;

                    if (a instanceof Boolean) {
                        updated = (Boolean) a;
                    }
                    if (b instanceof String) {
                        error = (String) b;
                    }

                    // Success here needs "updated" to be true and "error" to be a string.
                    if (updated && error != null) {
                        // upload photo to the above record if present
                        if (this.group_photo != null && !this.group_photo.equals(""))
                            activity.sendImageFunctionEdit(group_id);
                        else {
                            // refresh values
                            if (activity.privacy_toggle_manage_group.isChecked())
                                activity.privacy = "public";
                            else
                                activity.privacy = "private";
                            activity.subtitleString = activity.group_field_manage_group.getText().toString();
                            activity.navigationSubtitle.setText(activity.subtitleString);
                            TextView title = activity.findViewById(R.id.userTitle);
                            title.setText(activity.group_field_manage_group.getText().toString());
                            // close dialog
                            activity.manage_group_dialog.dismiss();
                        }
                    } else if (error != null) {
                        // The server's error text is shown as given.
                        activity.showAlert(error);
                    } else {
                        activity.showAlert(activity._a("title"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A null, unparsable or non-object reply shows this generic alert.
                activity.showAlert(activity._a("content"));
            }
        }

    }

    //--------------
    // Delete group
    //--------------
    private static class DeleteGroup extends AsyncTask<String, String, String> {
        private WeakReference<GroupChat> activityReference;

        DeleteGroup(GroupChat context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            GroupChat activity = activityReference.get();
            if (activity == null) return null;
            JSONParser jParser = new JSONParser();
            // load API parameters
            SharedPreferences CookiePrefs = activity.getSharedPreferences("API", 0);
            String apiLink = CookiePrefs.getString("link", null);
            String apiKey = CookiePrefs.getString("key", null);

            // get user_id
            CookiePrefs = activity.getSharedPreferences("mainDelegate", 0);
            String user_id = CookiePrefs.getString("user_id", null);

            String url = apiLink + "deleteGroup/?key=" + apiKey;
            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            // groupID is read on the background thread when the request is built.
            params.put("group_id", activity.groupID);

            // Getting JSON from URL
            return jParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String data) {
            GroupChat activity = activityReference.get();
            if (activity == null) return;

            // revert message button
            activity.actionButton.setVisibility(View.VISIBLE);
            // stop spinner
            activity.spinner.stopAnimation();
            activity.spinner.setVisibility(View.GONE);

            JSONObject jObject = null;
            try {
                if (data != null) {
                    if (new JSONTokener(data).nextValue() instanceof JSONObject) {
                        jObject = new JSONObject(data);
                    }
                    else {
                        jObject = null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // did receive data?
            if (jObject != null) {

                try {
                    Object a;
                    // Both "deleted" and "error" must be present. A missing key throws, and then
                    // no alert is shown.
                    a = jObject.get("deleted");
                    Object b;
                    b = jObject.get("error");

                    boolean deleted = false;
                    String error = null;

                    if (a instanceof Boolean) {
                        deleted = (Boolean) a;
                    }
                    if (b instanceof String) {
                        error = (String) b;
                    }

                    if (deleted && error != null) {
                        // The activity closes only when "deleted" is true and "error" holds a
                        // string.
                        activity.finish();
                        activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    } else if (error != null) {
                        activity.showAlert(error);
                    } else {
                        activity.showAlert(activity._a("title"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                activity.showAlert(activity._a("content"));
            }
        }

    }

    //--------------
    // Leave group
    //--------------
    private static class LeaveGroup extends AsyncTask<String, String, String> {
        private WeakReference<GroupChat> activityReference;

        LeaveGroup(GroupChat context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            GroupChat activity = activityReference.get();
            if (activity == null) return null;
            JSONParser jParser = new JSONParser();

            // load API parameters
            SharedPreferences CookiePrefs = activity.getSharedPreferences("API", 0);
            String apiLink = CookiePrefs.getString("link", null);
            String apiKey = CookiePrefs.getString("key", null);

            // get user_id
            CookiePrefs = activity.getSharedPreferences("mainDelegate", 0);
            String user_id = CookiePrefs.getString("user_id", null);

            String url = apiLink + "leaveGroup/?key=" + apiKey;
            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("group_id", activity.groupID);

            // Getting JSON from URL
            return jParser.makeHttpRequest(url, "POST", params);

        }

        @Override
        protected void onPostExecute(String data) {

            GroupChat activity = activityReference.get();
            if (activity == null) return;

            // revert message button
            activity.actionButton.setVisibility(View.VISIBLE);
            // stop spinner
            activity.spinner.stopAnimation();
            activity.spinner.setVisibility(View.GONE);

            JSONObject jObject = null;
            try {
                if (data != null) {
                    if (new JSONTokener(data).nextValue() instanceof JSONObject) {
                        jObject = new JSONObject(data);
                    }
                    else {
                        jObject = null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // did receive data?
            if (jObject != null) {

                try {
                    Object a;
                    // Both "left" and "error" must be present. A missing key throws, and then no
                    // alert is shown.
                    a = jObject.get("left");
                    Object b;
                    b = jObject.get("error");

                    boolean deleted = false;
                    String error = null;

                    if (a instanceof Boolean) {
                        deleted = (Boolean) a;
                    }
                    if (b instanceof String) {
                        error = (String) b;
                    }

                    // Leaving counts as done on "left" alone. Any "error" text is ignored in that
                    // case.
                    if (deleted) {
                        // report the result to the calling activity if there is one
                        if (activity.getCallingActivity() != null) {
                            Intent returnIntent = new Intent();
                            activity.setResult(Activity.RESULT_OK,returnIntent);
                            activity.finish();
                            activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                        } else {
                            activity.finish();
                            activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                        }
                    } else if (error != null) {
                        activity.showAlert(error);
                    } else {
                        activity.showAlert(activity._a("title"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                activity.showAlert(activity._a("content"));
            }

        }

    }

    //----------------------
    // loading resort users
    //----------------------
    private static class GetResortUsers extends AsyncTask<String, String, String> {
        private WeakReference<GroupChat> activityReference;

        GetResortUsers(GroupChat context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            GroupChat activity = activityReference.get();
            if (activity == null) return null;
            JSONParser jParser = new JSONParser();
            // load API parameters
            SharedPreferences CookiePrefs = activity.getSharedPreferences("API", 0);
            String apiLink = CookiePrefs.getString("link", null);
            String apiKey = CookiePrefs.getString("key", null);

            String url = apiLink + "getGroupChatUsers/?key=" + apiKey;

            // get user_id
            CookiePrefs = activity.getSharedPreferences("mainDelegate", 0);
            String user_id = CookiePrefs.getString("user_id", null);

            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("group_id", activity.groupID);

            // Getting JSON from URL
            return jParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String data) {
            GroupChat activity = activityReference.get();
            if (activity == null) return;

            JSONArray jArray = null;
            try {
                if (data != null) {
                    // The same peek here accepts only a JSON array. An object reply counts as no
                    // data.
                    if (new JSONTokener(data).nextValue() instanceof JSONArray) {
                        jArray = new JSONArray(data);
                    }
                    else {
                        jArray = null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // did receive data?
            if (jArray != null && jArray.length() > 0) {
                // refresh
                activity.didFinishLoadingResortUsers(jArray);
            }
            else {
                // try again
                activity.tryGetResortUsers();
            }

        }

    }

    private static class SendDocument extends AsyncTask<String, Integer, String> {

        private WeakReference<GroupChat> activityReference;

        private ProgressDialog mProgressDialog;
        private HttpURLConnection conn;

        private String path;

        SendDocument(GroupChat context,String path) {
            activityReference = new WeakReference<>(context);
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            GroupChat activity = activityReference.get();
            if (activity == null) return;

            String msg = Localize.translate(activity,"MenuViews", "GroupChatView", "document_uploading");
            // This fallback text is used when no translation is found.
            if (msg == null) msg = "Uploading...";

            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage(msg);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);

            // cancel the upload when the dialog is cancelled
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });

            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            GroupChat activity = activityReference.get();
            if (activity == null) return null;

            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            int bytesRead;
            int responseCode = 0;
            StringBuilder sb = new StringBuilder();
            int bytesAvailable;
            byte[] buffer;
            // The file is streamed in 4 KB chunks, so it is never held in memory whole.
            int maxBufferSize = 4096;
            HttpURLConnection connection;
            DataOutputStream outputStream;

            // load API parameters
            SharedPreferences CookiePrefs = activity.getSharedPreferences("API", 0);
            String apiLink = CookiePrefs.getString("link", null);
            String apiKey = CookiePrefs.getString("key", null);

            // get user_id
            CookiePrefs = activity.getSharedPreferences("mainDelegate", 0);
            String user_id = CookiePrefs.getString("user_id", null);

            // Every parameter travels in the query string, because the request body is used only
            // for the multipart file part.
            String url = apiLink+"sendGroupUserChat/?key="+apiKey+"&user_id="+user_id+"&chatroom_id="+activity.chatroomID+"&type=file";

            File sourceFile = new File(path);

            // A missing file returns null without opening a connection, which ends in the failure
            // toast.
            if (!sourceFile.exists()) {
                return null;
            }
            else {

                // Only the part after the last '/' is used as the filename, so "/a/b/report.pdf"
                // gives "report.pdf". A path with no '/' gives lastIndexOf of -1, so the whole
                // path is used.
                String filename = path.substring(path.lastIndexOf("/") + 1);

                FileInputStream fileInputStream = null;
                try {

                    fileInputStream = new FileInputStream(sourceFile);

                    URL requestURL = null;
                    requestURL = new URL(url);

                    // Open a HTTP  connection to  the URL
                    connection = (HttpURLConnection) requestURL.openConnection();
                    // The connection is kept in a field so the response can be read after the
                    // upload try block ends.
                    conn = connection;
                    connection.setDoInput(true); // Allow Inputs
                    connection.setDoOutput(true); // Allow Outputs
                    connection.setUseCaches(false); // Don't use a Cached Copy
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    connection.setRequestProperty("myFile", path);

                    outputStream = new DataOutputStream(connection.getOutputStream());
                    // The body has this layout: "--*****" CRLF, the Content-Disposition line, a
                    // blank line, the raw file bytes, then CRLF and "--*****--" CRLF. The boundary
                    // here must match the one declared in the Content-Type header.
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + filename + "\"" + lineEnd);

                    outputStream.writeBytes(lineEnd);

                    // This figure is read once before streaming and is used as the total for every
                    // percentage.
                    bytesAvailable = fileInputStream.available();

                    buffer = new byte[maxBufferSize];

                    // read file and write it into form...
                    long total = 0;

                    while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                        if (isCancelled()) {
                            fileInputStream.close();
                            // After cancel(true), AsyncTask calls onCancelled instead of
                            // onPostExecute, so this value is never parsed there.
                            return "-4";
                        }

                        total += bytesRead;

                        // The check keeps the percentage from dividing by zero when available()
                        // reports 0. In that case no progress is published and the dialog stays
                        // indeterminate.
                        if (bytesAvailable > 0) {
                            // total is a long so that total * 100 cannot overflow; for example,
                            // 30,000,000 bytes times 100 is 3,000,000,000, which is past the int
                            // limit. If 4,096 bytes have been read of 8,192 reported, this
                            // publishes 50.
                            publishProgress((int) ((total * 100) / bytesAvailable));
                        }

                        outputStream.write(buffer, 0, bytesRead);
                    }

                    // send multipart form data necessary after file data...
                    outputStream.writeBytes(lineEnd);
                    outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                    // Responses from the server (code and message)
                    responseCode = connection.getResponseCode();

                    fileInputStream.close();
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception ex) {
                    //Exception handling
                    ex.printStackTrace();
                }

                // responseCode stays 0 when any exception is thrown above, so a failed upload
                // returns null. conn is only read on a 200 response, which means the connection
                // was opened.
                if(responseCode == 200) {
                    String line;
                    BufferedInputStream buf;
                    try {
                        buf = new BufferedInputStream(conn.getInputStream());
                        BufferedReader bufReader = new BufferedReader(new InputStreamReader(buf));
                        while( (line = bufReader.readLine()) != null) {
                            sb.append(line);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    conn.disconnect();

                    return sb.toString();
                }
                else {
                    return null;
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // if we get here, length is known, now set indeterminate to false and set progress to current
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // dismiss the dialog after the file was uploaded
            this.mProgressDialog.dismiss();

            GroupChat activity = activityReference.get();
            if (activity == null) return;

            JSONObject jComment = null;

            try {
                if (result != null) {
                    // A non-object or unparsable reply leaves jComment null, which shows the
                    // failure toast.
                    if (new JSONTokener(result).nextValue() instanceof JSONObject) {
                        jComment = new JSONObject(result);
                    }
                    else {
                        jComment = null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                jComment = null;
            }

            // did receive data?
            if (jComment != null) {

                // here is response from server
                if (jComment.has("saved")) {

                    try {
                        boolean saved = jComment.getBoolean("saved");

                        if (saved) {
                            // On success the chat reloads its messages so that the uploaded file
                            // appears.
                            activity.tryGetNewChatMessages();
                        } else {
                            Toast toast = Toast.makeText(activity, activity._a("title"), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            else {
                Toast toast = Toast.makeText(activity, activity._a("title"), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
}
