/*
 * Compresses and uploads a queue of video paths one at a time, and shows the progress in a grid.
 * onCreate takes its background from the calling activity's static bitmap. processVideos reads the
 * queue and the chat destination from the intent extras, then setupGridView builds the adapter
 * over that same list and starts the first round. In each round, sendVideoFunction compresses the
 * head of the list into DCIM/Camera, and UploadVideos then posts the compressed copy. A reply of
 * "saved": true removes the head after 500 ms and starts the next round. An empty list returns
 * RESULT_OK and finishes, and a failure leaves cell 0 in the "error" state, where its retry and
 * remove buttons restart the loop.
 */
package me.mibenia.destinationservices.VideoUploadClasses;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.iceteck.silicompressorr.SiliCompressor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;

import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("deprecation")
public class CustomUploadVideoController extends AppCompatActivity implements View.OnClickListener {

    /**
     * Name of the SharedPreferences file from which UploadVideos reads the "link" and "key" values
     * of the upload endpoint.
     */
    private static final String API_DATA = "API";

    /**
     * The five upload_ fields are filled by processVideos and read only when UploadVideos builds
     * the URL; upload_to_id is set only for "fromChat" and upload_chatroom_id only for the two
     * chatroom sources.
     */
    private String upload_user_id;
    private String upload_type;
    private String upload_to_id;
    private String upload_chatroom_id;
    private String upload_from;

    private TextView processingLabel;
    private GridView gridView;
    private ImageButton closeButton;
    /**
     * Holds the very ArrayList object that selectedIndexes points to, so removing index 0 here
     * changes what the grid shows after notifyDataSetChanged.
     */
    private CustomUploadVideoControllerCell gridViewAdapter;

    /**
     * Queue of video paths; index 0 is always the item being compressed or uploaded, and it is
     * removed only after a successful upload or a press of the remove button.
     */
    private ArrayList<String> selectedIndexes = new ArrayList<>();

    /**
     * Path of the compressed copy from the latest successful compression; UploadVideos sends it
     * and scanFile registers or removes it.
     */
    private String duplicatedPath = null;


    /**
     * Same value as Context.MODE_PRIVATE.
     */
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_upload_controller);


        processingLabel = findViewById(R.id.processingLabel);
        ImageView blurredBackground = findViewById(R.id.blurred_background);
        closeButton = findViewById(R.id.closeButton);

        // getCallingActivity is non-null only when this activity was started for a result; a
        // caller other than the two known activities leaves the background as laid out.
        if (getCallingActivity() != null) {
            ComponentName componentName = getCallingActivity();
            if (componentName != null) {
                String className = componentName.getClassName();
                if (className.equals(CustomUploadRecord.class.getName())) {
                    blurredBackground.setImageDrawable(new BitmapDrawable(getResources(), CustomUploadRecord.getBitmap_transfer()));
                } else if (className.equals(CustomUploadVideo.class.getName())) {
                    blurredBackground.setImageDrawable(new BitmapDrawable(getResources(), CustomUploadVideo.getBitmap_transfer()));
                }
            }
        }


        Typeface weblyFont = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        processingLabel.setTypeface(weblyFont);

        closeButton.setOnClickListener(this);

        // Must run after processingLabel is found, because setupGridView and sendVideoFunction
        // write to it.
        processVideos();

    }

    private void processVideos() {
        Intent intent = getIntent();

        // A missing or null list becomes empty, so the first sendVideoFunction call finishes
        // straight away.
        if (intent.hasExtra("selectedIndexes")) {
            Bundle mBundle = getIntent().getExtras();
            if (mBundle != null){
                if (mBundle.getStringArrayList("selectedIndexes") != null) {
                    selectedIndexes = mBundle.getStringArrayList("selectedIndexes");
                } else {
                    selectedIndexes = new ArrayList<>();
                }
            }


        } else {
            selectedIndexes = new ArrayList<>();
        }

        // Only these three source values fill the destination fields; any other value leaves them
        // null, and UploadVideos then leaves its URL null.
        if (intent.hasExtra("upload_from")) {
            Bundle mBundle = getIntent().getExtras();
            if (mBundle != null && mBundle.getString("upload_from") != null) {
                upload_from = mBundle.getString("upload_from", null);
                if (upload_from != null) {
                    switch (upload_from) {
                        case "fromChat":
                            if (intent.hasExtra("upload_user_id"))
                                upload_user_id = mBundle.getString("upload_user_id", null);
                            if (intent.hasExtra("upload_type"))
                                upload_type = mBundle.getString("upload_type", null);
                            if (intent.hasExtra("upload_to_id"))
                                upload_to_id = mBundle.getString("upload_to_id", null);
                            break;
                        case "fromResortChat":
                            if (intent.hasExtra("upload_user_id"))
                                upload_user_id = mBundle.getString("upload_user_id", null);
                            if (intent.hasExtra("upload_type"))
                                upload_type = mBundle.getString("upload_type", null);
                            if (intent.hasExtra("upload_chatroom_id"))
                                upload_chatroom_id = mBundle.getString("upload_chatroom_id", null);
                            break;
                        case "fromGroupChat":
                            if (intent.hasExtra("upload_user_id"))
                                upload_user_id = mBundle.getString("upload_user_id", null);
                            if (intent.hasExtra("upload_type"))
                                upload_type = mBundle.getString("upload_type", null);
                            if (intent.hasExtra("upload_chatroom_id"))
                                upload_chatroom_id = mBundle.getString("upload_chatroom_id", null);
                            break;
                    }
                }
            }
        }

        // The adapter is built only after the extras are read, because selectedIndexes may have
        // been replaced by the list from the bundle, and the adapter must share that final object.
        setupGridView();
    }

    private void setupGridView() {
        gridView = findViewById(R.id.gridView);
        // The cell buttons forward their clicks through performItemClick with the button itself as
        // the view, so v is an ImageButton and its id tells retry from remove; both act on the
        // head of the queue, whatever the position.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (v instanceof ImageButton) {
                    ImageButton imgButton = (ImageButton) v;
                    if (imgButton.getId() == R.id.retryButton) {
                        gridViewAdapter.setState("upload");
                        gridViewAdapter.notifyDataSetChanged();
                        // Retry repeats the whole round for the same head item, compression
                        // included.
                        sendVideoFunction();
                    } else if (imgButton.getId() == R.id.removeButton) {
                        if (selectedIndexes != null && selectedIndexes.size() > 0) {
                            // Removes the failed head and moves on; if it was the last item,
                            // sendVideoFunction finishes the activity with RESULT_OK.
                            selectedIndexes.remove(0);
                            gridViewAdapter.setState("upload");
                            gridViewAdapter.notifyDataSetChanged();
                            sendVideoFunction();
                        }
                    }
                }
            }
        });

        // Starts in "upload" so cell 0 shows the spinner at once.
        gridViewAdapter = new CustomUploadVideoControllerCell(this, selectedIndexes,"upload");
        gridView.setAdapter(gridViewAdapter);
        String uploading = Localize.translate(this, "VideoUploadClasses", "UploadVideoController", "uploading");
        if (uploading == null) {
            uploading = this.getString(R.string.upload_uploading_string);
        }
        processingLabel.setText(uploading);
        if (processingLabel.getVisibility() == View.INVISIBLE) {
            processingLabel.setVisibility(View.VISIBLE);
        }
        sendVideoFunction();
    }

    /**
     * Runs one round for the head of the queue, and is entered from setupGridView, from retry or
     * remove, and 500 ms after each successful upload. Example: with three paths there are three
     * rounds, and the fourth call sees size 0, returns RESULT_OK and slides the screen away.
     */
    private void sendVideoFunction() {

        if (selectedIndexes != null && selectedIndexes.size() < 1) {
            Intent newIntent = new Intent();
            setResult(RESULT_OK, newIntent);
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_down);
            return;
        }

        // Resets the state so that a cell left in "error" shows progress again when a retry
        // begins.
        gridViewAdapter.setState("upload");
        gridViewAdapter.notifyDataSetChanged();

        String uploading = Localize.translate(this, "VideoUploadClasses", "UploadVideoController", "uploading");
        if (uploading == null) {
            uploading = this.getString(R.string.upload_uploading_string);
        }
        processingLabel.setText(uploading);
        if (processingLabel.getVisibility() == View.INVISIBLE) {
            processingLabel.setVisibility(View.VISIBLE);
        }

        if (selectedIndexes != null ) {
            File folder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), "Camera");
            // mkdirs returns false when the folder already exists, so isDirectory keeps that case
            // a success.
            boolean success = folder.mkdirs() || folder.isDirectory();
            if (success) {
                 // The head path and the output folder arrive in doInBackground as paths[0] and
                 // paths[1].
                 new VideoCompressAsyncTask(this).execute(selectedIndexes.get(0), folder.getPath());
            } else {
                gridViewAdapter.setState("error");
                gridViewAdapter.notifyDataSetChanged();
            }
        } else {
            gridViewAdapter.setState("error");
            gridViewAdapter.notifyDataSetChanged();
        }
    }

    public void onClick(View v) {

        // Closing this way sets no result, so the caller receives the default RESULT_CANCELED.
        if (v == closeButton) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_down);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape widens the grid's side margins to 160 dp and moves the close button to the top
        // edge; portrait uses 10 dp sides and a 40 dp top margin. The close button's params are
        // changed in place.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setMargins(gridView, 160, 160);
            p.topMargin = (int) MibeniaUtils.DP_PX(0, this);
        } else {
            setMargins(gridView, 10, 10);
            p.topMargin = (int) MibeniaUtils.DP_PX(40, this);
        }
    }

    /**
     * Sets only the start and end margins, converted from dp through DP_PX, and only when the
     * view's params are RelativeLayout ones; any other parent leaves the view unchanged.
     */
    private void setMargins(View v, float left, float right) {
        if (v.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMarginStart((int)MibeniaUtils.DP_PX(left, this));
            p.setMarginEnd((int)MibeniaUtils.DP_PX(right, this));
        }
    }

    @SuppressWarnings("deprecation")
    private static class VideoCompressAsyncTask extends AsyncTask<String, String, String> {

        private WeakReference<CustomUploadVideoController> activityReference;

        VideoCompressAsyncTask(CustomUploadVideoController context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... paths) {
            CustomUploadVideoController activity = activityReference.get();
            if (activity == null) return null;
            String duplicated = null;
            try {
                // Returns the path of the compressed file written into the folder; a
                // URISyntaxException leaves null, which onPostExecute shows as the error state.
                duplicated = SiliCompressor.with(activity).compressVideo(paths[0], paths[1]);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return duplicated;
        }

        @Override
        protected void onPostExecute(String result) {

            CustomUploadVideoController activity = activityReference.get();
            if (activity == null) return;

            if (result != null) {
                activity.duplicatedPath = result;


                File newFile = new File(activity.duplicatedPath);
                if (newFile.exists()) {
                    // false keeps the new file, so it is only registered with the media store
                    // here.
                    activity.scanFile(Uri.parse(activity.duplicatedPath), false);
                }

                // The upload starts only after compression has finished, on the UI thread, and
                // reads the duplicatedPath set just above.
                new UploadVideos(activity).execute();
            } else {
                activity.gridViewAdapter.setState("error");
                activity.gridViewAdapter.notifyDataSetChanged();
            }



        }
    }

    /**
     * Builds the endpoint URL from the stored link and key plus the destination fields, sends the
     * compressed file through CustomUploadVideoParser in the background, and turns the JSON reply
     * into the next grid state.
     */
    private static class UploadVideos extends AsyncTask<String, String, String> {

        private WeakReference<CustomUploadVideoController> activityReference;

        UploadVideos(CustomUploadVideoController context) {
            activityReference = new WeakReference<>(context);
        }

        protected String doInBackground(String... args) {
            CustomUploadVideoController activity = activityReference.get();
            if (activity == null) return null;
            CustomUploadVideoParser customUploadVideoParser = new CustomUploadVideoParser();
            String url = null;
            SharedPreferences settings = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
            String api_link = settings.getString("link", null);
            String api_key = settings.getString("key", null);
            if (activity.upload_from != null) {

                switch (activity.upload_from) {
                    case "fromChat":
                        // Example: with link L, key K, user 5, type video and to_id 9, the URL is
                        // L + "sendChat/?key=K&user_id=5&type=video&to_id=9"; a missing link or
                        // key is joined as the text "null".
                        url = api_link + "sendChat/?key=" + api_key + "&user_id=" + activity.upload_user_id + "&type=" + activity.upload_type + "&to_id=" + activity.upload_to_id;
                        break;
                    case "fromResortChat":
                        url = api_link + "sendResortChat/?key=" + api_key + "&user_id=" + activity.upload_user_id + "&type=" + activity.upload_type + "&chatroom_id=" + activity.upload_chatroom_id;
                        break;
                    case "fromGroupChat":
                        url = api_link + "sendGroupUserChat/?key=" + api_key + "&user_id=" + activity.upload_user_id + "&type=" + activity.upload_type + "&chatroom_id=" + activity.upload_chatroom_id;
                        break;
                }
            }
            return customUploadVideoParser.makeVideoHttpRequest(url, activity.duplicatedPath);
        }

        @Override
        protected void onPostExecute(String result) {
            CustomUploadVideoController activity = activityReference.get();
            if (activity == null) return;

            JSONObject rezObject = null;
            if (result != null) {
                try {
                    // The reply counts only when its first JSON value is an object; an array, a
                    // bare value or text that does not parse leaves rezObject null, and the toast
                    // is shown.
                    Object json = new JSONTokener(result).nextValue();
                    if (json instanceof JSONObject)
                        rezObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (rezObject != null) {
                if (rezObject.has("saved")) {

                    try {
                        // On success, cell 0 shows the tinted done icon and the compressed copy is
                        // scanned with delete set, so it is removed once the scan completes.
                        if (rezObject.getBoolean("saved")) {
                            if (activity.selectedIndexes != null && activity.selectedIndexes.size() > 0) {

                                activity.gridViewAdapter.setState("done");
                                activity.gridViewAdapter.notifyDataSetChanged();

                                if (activity.duplicatedPath != null) {
                                    activity.scanFile(Uri.parse(activity.duplicatedPath), true);
                                }

                                // The 500 ms delay keeps the done icon visible before the head is
                                // dropped and the next round begins; the Handler runs on the main
                                // looper, because onPostExecute runs there.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        activity.selectedIndexes.remove(0);
                                        activity.sendVideoFunction();
                                    }
                                }, 500);
                            }
                        } else {
                            // A false "saved" value still removes the compressed copy, but it
                            // keeps the head, so a retry compresses the original again.
                            if (activity.duplicatedPath != null) {
                                activity.scanFile(Uri.parse(activity.duplicatedPath), true);
                            }
                            activity.gridViewAdapter.setState("error");
                            activity.gridViewAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // A "saved" value that is not a boolean is treated as a failure.
                        e.printStackTrace();
                        activity.gridViewAdapter.setState("error");
                        activity.gridViewAdapter.notifyDataSetChanged();
                    }


                } else {
                    activity.gridViewAdapter.setState("error");
                    activity.gridViewAdapter.notifyDataSetChanged();
                }
            } else {
                Toast toast = Toast.makeText(activity, "Returned object error.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                toast.show();
                activity.gridViewAdapter.setState("error");
                activity.gridViewAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Asks the media scanner to index the file at the URI's path. When isDelete is set and the
     * scan produced a content URI, that entry is deleted through the content resolver; a null URI
     * from a failed scan skips the delete. Any exception thrown while starting the scan is only
     * printed.
     */
    private void scanFile(Uri mVideoUri, final boolean isDelete) {
        try {
            MediaScannerConnection.scanFile(this,
                    new String[]{mVideoUri.getPath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (isDelete && uri != null) {
                                getContentResolver().delete(uri, null, null);
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
