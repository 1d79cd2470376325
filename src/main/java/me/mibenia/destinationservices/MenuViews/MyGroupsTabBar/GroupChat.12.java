package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.login.LoginManager;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import me.mibenia.destinationservices.ChatViews.Adapter.ResortToOneChatAdapter;
import me.mibenia.destinationservices.ChatViews.Model.ResortToOneChatFeedItem;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.SharedPrefManager;
import me.mibenia.destinationservices.Login.LoginScreen;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;

public class GroupChat extends ActivityManagePermission implements BadgeTaskCompleted, CompoundButton.OnCheckedChangeListener {

    private ImageButton sendButton;
    private CircularProgressView sendProgress;
    private List<ResortToOneChatFeedItem> feedsList;
    private ResortToOneChatAdapter adapter;
    private String chatroomID;
    private DrawerLayout mDrawerLayout;

    /**
     * Copies the content at file_uri into the chat download cache and passes the resulting path to
     * trySendDocument. The result is "-1" if the activity is gone, "-2" if there is no URI, "-3"
     * if the directory cannot be made, "-4" if cancelled, and "-5" on an I/O failure or a name
     * outside the cache.
     */
    private static class DownloadDocumentFileToShare extends AsyncTask<String, Integer, String> {

        private ProgressDialog mProgressDialog;
        /**
         * The task holds the screen only weakly, so a closed screen is not kept alive. Every
         * callback fetches it again and stops if it is gone.
         */
        private WeakReference<GroupChat> activityReference;
        private Uri file_uri;
        private String file_name;

        DownloadDocumentFileToShare(GroupChat context, Uri uri, String fileName) {
            activityReference = new WeakReference<>(context);
            file_uri = uri;
            file_name = fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GroupChat activity = activityReference.get();
            if (activity == null)
                return;

            String translation = Localize.translate(activity, "MenuViews", "GroupChatView", "document_downloading");
            if (translation == null)
                translation = "Downloading...";
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage(translation);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Back or an outside touch cancels the task with interruption. After cancel,
            // onPostExecute is not called, and the copy loop stops at its next isCancelled check.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_name) {
            InputStream input = null;
            OutputStream output = null;
            String pdfPath = null;
            GroupChat activity = activityReference.get();
            if (activity == null)
                return "-1";

            if (file_uri == null)
                return "-2";

            File externalStorageDir = Environment.getExternalStorageDirectory();
            File myDir = new File(externalStorageDir.getAbsolutePath() + "/chat_download_cache/");
            if (!myDir.exists()) {
                if (!myDir.mkdirs()) {
                    return "-3";
                }
            } else if (myDir.isDirectory()) {
                // clear previously cached files
                String[] children = myDir.list();
                if (children != null) {
                    for (String aChildren : children) {
                        File temp = new File(myDir, aChildren);
                        if (!temp.delete()) {
                            break;
                        }
                    }
                }
            }

            // Only the last path segment of the given name is kept. For example,
            // "docs/2/report.pdf" becomes "report.pdf" inside the cache directory.
            File pdfFile = new File(myDir, new File(file_name).getName());
            pdfPath = pdfFile.getPath();
            try {
                // The canonical parent must be the cache directory itself. This rejects any name
                // that still resolves elsewhere, and it happens before the source is opened, so
                // nothing is written outside the cache.
                File parentDir = pdfFile.getCanonicalFile().getParentFile();
                if (parentDir == null || !parentDir.equals(myDir.getCanonicalFile()))
                    return "-5";
                input = activity.getContentResolver().openInputStream(file_uri);
                if (input != null) {
                    // available() is only an estimate of the bytes readable without blocking, and
                    // it can be 0. When it is 0 no progress is published and the dialog stays
                    // indeterminate.
                    int lenghtOfFile = input.available();
                    output = new FileOutputStream(pdfFile);
                    byte[] buffer = new byte[4096];
                    long total = 0;
                    int count;
                    while (true) {
                        try {
                            if (!((count = input.read(buffer)) != -1)) break;
                            // Cancellation is checked after each read, so the chunk just read is
                            // dropped. The partly written file stays in the cache until the next
                            // download clears it.
                            if (isCancelled()) {
                                input.close();
                                return "-4";
                            }

                            total += count;
                            // publishing the progress....
                            if (lenghtOfFile > 0)
                                publishProgress((int) ((total * 100) / lenghtOfFile));
                            output.write(buffer, 0, count);
                        } catch (Exception e) {
                            return "-5";
                        }
                    }

                }
            } catch (Exception e) {
                return "-5";
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
            }

            return pdfPath;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(final String pdf_path) {
            mProgressDialog.dismiss();

            GroupChat activity = activityReference.get();
            if (activity == null)
                return;

            if (pdf_path != null) {
                activity.trySendDocument(pdf_path);
            }
        }

    }

    private static class Logout extends AsyncTask<String, String, String> {

        private WeakReference<GroupChat> activityReference;

        /**
         * Logs the user out on the server, then finishes locally once the drawer closes: social
         * sessions, stored user data and navigation to the login screen.
         */
        Logout(GroupChat context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            GroupChat activity = activityReference.get();
            if (activity == null)
                return null;

            JSONParser jsonParser = new JSONParser();

            // The "API" store provides the base link and key that every request here appends to
            // its endpoint.
            SharedPreferences sharedPref = activity.getSharedPreferences("API", Activity.MODE_PRIVATE);
            String api_call = sharedPref.getString("link", null);
            String key = sharedPref.getString("key", null);
            String url = api_call + "logout/?key=" + key;

            SharedPreferences mainDelegatePref = activity.getSharedPreferences("mainDelegate", Activity.MODE_PRIVATE);
            String user_id = mainDelegatePref.getString("user_id", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("udid", SharedPrefManager.getInstance(activity).getDeviceToken());

            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(final String result) {
            GroupChat activity = activityReference.get();
            if (activity == null)
                return;

            activity.hideHUD();
            // Any non-empty response counts as success without being parsed. An empty or null
            // response goes to tryLogout instead.
            if (result != null && result.length() > 0) {

                // The listener is registered before the drawer is toggled so that the close event
                // reaches it. It removes itself on the first close, so the logout steps run only
                // once.
                activity.mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        activity.mDrawerLayout.removeDrawerListener(this);

                        Intent intent = new Intent(activity, LoginScreen.class);
                        // CLEAR_TOP drops any copy of the login screen, and the screens above it,
                        // already in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        LoginManager.getInstance().logOut();
                        GoogleSignInClient googleApiClient = ((HOOHSingleton) activity.getApplicationContext()).getGoogleClient();
                        if (googleApiClient != null)
                            googleApiClient.signOut();
                        // Clearing this store removes the user_id that the chat requests read.
                        activity.getSharedPreferences("mainDelegate", Activity.MODE_PRIVATE)
                                .edit()
                                .clear()
                                .apply();
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                    }
                });

                // Only a close fires onDrawerClosed. If the drawer was shut, it is opened here,
                // and the logout finishes only when the drawer is closed later.
                if (activity.mDrawerLayout.isDrawerVisible(Gravity.START)) {
                    activity.mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    activity.mDrawerLayout.openDrawer(Gravity.START);
                }
            }
            else {
                activity.tryLogout();
            }

        }
    }

    //-------- FILE SHARING ----------

    private static class DownloadFileToShare extends AsyncTask<String, Integer, String> {

        /**
         * Downloads file_link into the chat download cache and then offers it through the share
         * chooser. It returns null on success and a negative code string otherwise.
         */
        private ProgressDialog mProgressDialog;
        private WeakReference<GroupChat> activityReference;
        private int position;
        private String file_link;

        DownloadFileToShare(GroupChat activity, int position, String link) {
            activityReference = new WeakReference<>(activity);
            this.position = position;
            file_link = link;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            GroupChat activity = activityReference.get();
            if (activity == null)
                return;

            String translation = Localize.translate(activity, "MenuViews", "GroupChatView","document_downloading");
            if (translation == null)
                translation = "Downloading...";
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage(translation);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            GroupChat activity = activityReference.get();
            if (activity == null)
                return "-7";

            // Position 0 is refused before any network access is made.
            if (position == 0)
                return "-2";

            HttpURLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;

            try {
                URL url = new URL(file_link);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so an error response is not saved
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "-3";
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int lenghtOfFile = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                File externalStorageDir = Environment.getExternalStorageDirectory();

                // This is the same directory the document task uses, so starting either task
                // clears the file the other one cached.
                File myDir = new File(externalStorageDir.getAbsolutePath() + "/chat_download_cache/");
                if (!myDir.exists()) {
                    if (!myDir.mkdirs()) {
                        return "-4";
                    }
                } else if (myDir.isDirectory()) {
                    // clear previously cached files
                    String[] children = myDir.list();
                    if (children != null) {
                        for (String aChildren : children) {
                            File temp = new File(myDir, aChildren);
                            if (!temp.delete()) {
                                break;
                            }
                        }
                    }
                }

                // The saved name is everything after the last '/', for example ".../files/a.pdf"
                // gives "a.pdf". A link with no '/' is used whole, because lastIndexOf returns -1.
                String fileName = file_link.substring(file_link.lastIndexOf('/') + 1);
                File rsFile = new File(myDir, fileName);
                output = new FileOutputStream(rsFile);

                byte[] data = new byte[4096];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        return "-5";
                    }
                    total += count;
                    // publishing the progress....
                    if (lenghtOfFile > 0)
                        publishProgress((int) (total * 100 / lenghtOfFile));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return "-6";
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(final String error) {

            GroupChat activity = activityReference.get();
            if (activity == null)
                return;

            mProgressDialog.dismiss();
            if (error == null) {

                String fileName = file_link.substring(file_link.lastIndexOf('/') + 1);

                // This rebuilds the path written in doInBackground. It must stay in step with the
                // directory and the name rule used there, or the shared file will not be found.
                final String share_file_path = Environment.getExternalStorageDirectory() + "/chat_download_cache/" + fileName;

                try {
                    MediaScannerConnection.scanFile(activity, new String[]{share_file_path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                            File shareFile = new File(share_file_path);
                            // The file is checked again after the scan, because it may have been
                            // removed from the shared cache directory since the download finished.
                            if (!shareFile.exists()) {
                                Toast toast = Toast.makeText(activity, activity._a("title"), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                toast.show();
                            }

                            else {
                                // The authority must match a FileProvider declared for the app. If
                                // it does not, getUriForFile throws instead of returning a URI.
                                Uri uriFile = FileProvider.getUriForFile(activity, "me.mibenia.destinationservices.provider", shareFile);
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("*/*");
                                intent.putExtra(Intent.EXTRA_STREAM, uriFile);

                                activity.startActivity(Intent.createChooser(intent, "Share File"));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (error.equals("-1") || error.equals("-2") || error.equals("-3") || error.equals("-4") || error.equals("-5") || error.equals("-6")) {
                Toast toast = Toast.makeText(activity, activity._a("title"), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
                toast.show();
            }

        }

    }

    private static class DeleteMessage extends AsyncTask<String, String, String> {

        private WeakReference<GroupChat> activityReference;
        private int position;
        private String chat_id;

        /**
         * position is fixed when the task is created. When the response arrives it must still
         * point at the same item in feedsList, because that index is what gets removed.
         */
        DeleteMessage(GroupChat context, int position, String chat_id) {
            activityReference = new WeakReference<>(context);
            this.position = position;
            this.chat_id = chat_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            GroupChat activity = activityReference.get();
            if (activity == null)
                return null;

            JSONParser jsonParser = new JSONParser();

            SharedPreferences sharedPref = activity.getSharedPreferences("API", Activity.MODE_PRIVATE);
            String api_call = sharedPref.getString("link", null);
            String key = sharedPref.getString("key", null);
            String url = api_call + "deleteChat/?key=" + key;

            SharedPreferences mainDelegatePref = activity.getSharedPreferences("mainDelegate", Activity.MODE_PRIVATE);
            String user_id = mainDelegatePref.getString("user_id", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("chat_id", chat_id);
            params.put("chat_type", "groupChat");

            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(final String result) {
            GroupChat activity = activityReference.get();
            if (activity == null)
                return;

            if (result != null && result.length() > 0) {
                JSONObject json_response = null;
                try {
                    // Only a top-level JSON object is parsed. An array or a bare value leaves
                    // json_response null, and then no message is shown.
                    Object json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject)
                        json_response = new JSONObject(result);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                try {
                    if (json_response != null) {
                        // A response without "deleted" changes nothing and shows nothing.
                        if (json_response.has("deleted")) {
                            boolean done = json_response.getBoolean("deleted");
                            if (done) {
                                activity.feedsList.remove(position);
                                activity.adapter.notifyItemRemoved(position);
                            }
                            else {
                                if (json_response.has("message")) {
                                    String error_message = json_response.getString("message");
                                    Toast toast = Toast.makeText(activity, error_message, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
                                    toast.show();
                                } else {
                                    Toast toast = Toast.makeText(activity, activity._a("title"), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
                                    toast.show();
                                }
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    Toast toast = Toast.makeText(activity, activity._a("title"), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(activity, activity._a("title"), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
                toast.show();
            }

        }
    }

    //--------- SEND MESSAGE -----------

    private static class SendMessage extends AsyncTask<String, String, String> {

        private WeakReference<GroupChat> activityReference;
        private String message;

        /**
         * Posts one message to the current chatroom and restores the send controls when the reply
         * arrives.
         */
        SendMessage(GroupChat chat, String message) {
            activityReference = new WeakReference<>(chat);
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            message = StringEscapeUtils.escapeJava(message);
        }

        @Override
        protected String doInBackground(String... param) {
            GroupChat activity = activityReference.get();
            if (activity == null)
                return null;

            JSONParser jsonParser = new JSONParser();

            SharedPreferences sharedPref = activity.getSharedPreferences("API", Activity.MODE_PRIVATE);
            String api_call = sharedPref.getString("link", null);
            String key = sharedPref.getString("key", null);
            String url = api_call + "sendGroupUserChat/?key=" + key;

            SharedPreferences mainDelegatePref = activity.getSharedPreferences("mainDelegate", Activity.MODE_PRIVATE);
            String user_id = mainDelegatePref.getString("user_id", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("chatroom_id", activity.chatroomID);
            params.put("message", message);

            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(final String result) {
            GroupChat activity = activityReference.get();
            if (activity == null)
                return;

            // The send controls are restored and new messages are fetched whatever the server
            // answered, even when there was no reply.
            activity.sendButton.setVisibility(View.VISIBLE);
            activity.sendProgress.stopAnimation();
            activity.sendProgress.setVisibility(View.GONE);

            activity.tryGetNewChatMessages();

            if (result != null && result.length() > 0) {
                JSONObject json_response = null;
                try {
                    Object json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject)
                        json_response = new JSONObject(result);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                try {
                    if (json_response != null) {
                        if (json_response.has("saved")) {
                            boolean done = json_response.getBoolean("saved");
                            // A toast appears only for an explicit false. A missing "saved" key or
                            // unparsable JSON stays silent.
                            if (!done) {
                                Toast toast = Toast.makeText(activity, activity._a("title"), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,0);
                                toast.show();
                            }
                        }
                    }

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
