/*
 * Uploads a queue of image paths one at a time. For the head of the queue it compresses the file
 * into the public DCIM/Camera folder and has the media scanner index the copy. It then posts the
 * copy, Base64-encoded, to an endpoint chosen by the "upload_from" extra. On success it removes
 * the copy's media entry, drops the head and starts again; an empty queue finishes the activity
 * with RESULT_OK. The grid adapter's state string ("upload", "done" or "error") follows this
 * progress, and the retry and remove buttons restart the cycle. Both AsyncTasks reach the activity
 * through weak references and share duplicatedPath and selectedIndexes with it.
 */
package me.mibenia.destinationservices.ImageUploadClasses;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.util.ArrayList;
import java.util.HashMap;

import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CustomUploadGalleryController extends AppCompatActivity implements View.OnClickListener {

	/**
	 * 0 is the value of Context.MODE_PRIVATE, used when opening the API preferences.
	 */
	private static final int PREFERENCE_MODE_PRIVATE = 0;
	/**
	 * Name of the preferences file that holds "link" and "key", the parts every upload URL starts
	 * with.
	 */
	private static final String API_DATA    = "API";

	private String upload_from;
	private String upload_user_id;
	/**
	 * Path of the compressed copy made for the current image. It is set after compression and used
	 * to remove that copy from the media store once the server answers. It is never cleared, so it
	 * holds the most recent copy.
	 */
	private String duplicatedPath = null;

	//	fromChat
	private String upload_type;
	private String upload_to_id;

	//	fromResortChat & fromGroupChat
	private String upload_chatroom_id;

	//	fromTravelers
	private String upload_object_type;
	private String upload_object_id;

	/**
	 * Queue of files still to upload. Index 0 is always the image in progress, and it is removed
	 * only after a "saved": true reply or by the remove button. The list is also handed to the
	 * grid adapter.
	 */
	private ArrayList<String> selectedIndexes = new ArrayList<>();

	private GridView gridView;
	private TextView processingLabel;
	private CustomUploadGalleryControllerCell gridViewAdapter;
	private ImageButton closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.custom_upload_controller);

		processingLabel = findViewById(R.id.processingLabel);

		final ImageView fromThis = findViewById(R.id.blurred_background);

		closeButton = findViewById(R.id.closeButton);


		// The blurred background is a bitmap kept statically by the launching screen.
		// getCallingActivity is non-null only when this activity was started for a result, and any
		// other caller leaves the background unset.
		if(this.getCallingActivity() != null){
			ComponentName mComponentName = this.getCallingActivity();
			if(mComponentName != null){
				String nameOfCallingActivity = mComponentName.getClassName();
				if(nameOfCallingActivity.equals(CustomUploadGallery.class.getName())){
					fromThis.setImageDrawable(new BitmapDrawable(getResources(), CustomUploadGallery.getBitmap_transfer()));
				}else if(nameOfCallingActivity.equals(CustomUploadPhotos.class.getName())){
					fromThis.setImageDrawable(new BitmapDrawable(getResources(), CustomUploadPhotos.getBitmap_transfer()));
				}
			}
		}

		Typeface SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
		processingLabel.setTypeface(SLEEKL);

		closeButton.setOnClickListener(this);

		// This runs after the views are found, because it ends in setupGridView, which starts the
		// first upload.
		processImages();
	}

	private void processImages(){
		Intent intent = getIntent();

//		Check if ArrayList is not null

		if(intent.hasExtra("selectedIndexes")){
			Bundle extras = getIntent().getExtras();
			if(extras != null){
				if(extras.getStringArrayList("selectedIndexes") != null){
					selectedIndexes = extras.getStringArrayList("selectedIndexes");
				}else{
					selectedIndexes = new ArrayList<>();
				}
			}
		}else{
			selectedIndexes = new ArrayList<>();
		}

//		Check upload_from param from calling activity

		if(intent.hasExtra("upload_from")){
			Bundle extras = getIntent().getExtras();
			if(extras != null){
				if(extras.getString("upload_from") != null){
					upload_from = extras.getString("upload_from", null);

					if(upload_from != null) {
						// Each source reads only the extras its endpoint needs. The same string
						// later picks the URL in UploadPhotos, so these fields must be set before
						// the first upload.
						switch (upload_from) {
//               Controller comes from Traveler Controller
							case "fromTravelers":
								if (intent.hasExtra("upload_user_id")) {
									upload_user_id = extras.getString("upload_user_id", null);
								}
								if (intent.hasExtra("upload_object_type")) {
									upload_object_type = extras.getString("upload_object_type", null);
								}
								if (intent.hasExtra("upload_object_id")) {
									upload_object_id = extras.getString("upload_object_id", null);
								}
								break;
//               Controller comes from Chat Controller
							case "fromChat":
								if (intent.hasExtra("upload_user_id")) {
									upload_user_id = extras.getString("upload_user_id", null);
								}
								if (intent.hasExtra("upload_type")) {
									upload_type = extras.getString("upload_type", null);
								}
								if (intent.hasExtra("upload_to_id")) {
									upload_to_id = extras.getString("upload_to_id", null);
								}
								break;
//               Controller comes from Resort Chat Controller
							case "fromResortChat":
								if (intent.hasExtra("upload_user_id")) {
									upload_user_id = extras.getString("upload_user_id", null);
								}
								if (intent.hasExtra("upload_type")) {
									upload_type = extras.getString("upload_type", null);
								}
								if (intent.hasExtra("upload_chatroom_id")) {
									upload_chatroom_id = extras.getString("upload_chatroom_id", null);
								}
								break;
//              Controller comes from Group Chat Controller
							case "fromGroupChat":
								if (intent.hasExtra("upload_user_id")) {
									upload_user_id = extras.getString("upload_user_id", null);
								}
								if (intent.hasExtra("upload_type")) {
									upload_type = extras.getString("upload_type", null);
								}
								if (intent.hasExtra("upload_chatroom_id")) {
									upload_chatroom_id = extras.getString("upload_chatroom_id", null);
								}
								break;
//              Controller comes from My Photos Profile Controller
							case "fromMyPhotos":
								if (intent.hasExtra("upload_user_id")) {
									upload_user_id = extras.getString("upload_user_id", null);
								}
								break;
						}
					}
				}
			}
		}
		setupGridView();
	}

	private void setupGridView(){
		gridView = findViewById(R.id.gridView);

		// This acts only when the clicked cell view is itself an ImageButton. Retry sends the
		// current head again, while remove drops it and moves on to the next image.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> view, View view1, int i, long l) {
				if(view1 instanceof ImageButton){
					ImageButton imageButton = (ImageButton)view1;
					if(imageButton.getId() == R.id.retryButton){
						gridViewAdapter.setState("upload");
						gridViewAdapter.notifyDataSetChanged();
						sendImageFunction();
					}else if(imageButton.getId() == R.id.removeButton){
						if ((selectedIndexes != null) && (selectedIndexes.size() > 0)) {
							selectedIndexes.remove(0);
							gridViewAdapter.setState("upload");
							gridViewAdapter.notifyDataSetChanged();
							sendImageFunction();
						}
					}
				}
			}
		});
		// The adapter starts in "upload" because sendImageFunction is called just below.
		gridViewAdapter = new CustomUploadGalleryControllerCell(this, selectedIndexes, "upload");
		gridView.setAdapter(gridViewAdapter);

		String processingLabelString = Localize.translate(this, "ImageUploadClasses", "UploadImagesController", "processingLabel");
		if(processingLabelString == null){
			processingLabelString = getString(R.string.upload_uploading_string);
		}
		processingLabel.setText(processingLabelString);
		if(processingLabel.getVisibility() == View.INVISIBLE){
			processingLabel.setVisibility(View.VISIBLE);
		}
		sendImageFunction();
	}

	private void sendImageFunction(){

		// An empty queue ends the chain. Each successful upload removes index 0 and calls back
		// here, so with three images this runs four times, and the fourth call returns RESULT_OK.
		if(selectedIndexes != null){
			if(selectedIndexes.size() < 1){
				setResult(RESULT_OK, new Intent());
				finish();
				overridePendingTransition(R.anim.stay, R.anim.slide_down);
				return;
			}
		}

		// State and label are set again on each call, since retry and remove come back here after
		// an error.
		gridViewAdapter.setState("upload");
		gridViewAdapter.notifyDataSetChanged();

		String processingLabelString = Localize.translate(this, "ImageUploadClasses", "UploadImagesController", "processingLabel");
		if(processingLabelString == null){
			processingLabelString = getString(R.string.upload_uploading_string);
		}
		processingLabel.setText(processingLabelString);
		if(processingLabel.getVisibility() == View.INVISIBLE){
			processingLabel.setVisibility(View.VISIBLE);
		}

		if(selectedIndexes != null){
			// Only the head is sent. The network is checked before compressing, so no copy is
			// written while offline, and checked again after compression, before the upload
			// begins.
			final File f = new File(selectedIndexes.get(0));

			if(MibeniaUtils.isNetworkAvailable(this)) {
				new PhotoCompressAsyncTask(CustomUploadGalleryController.this).execute(f.getPath());
			}else{
				String error = Localize.translate(this, "alert", "alert_content", null);
				if(error == null){ error = "Check your internet connection";}
				Toast toast = Toast.makeText(this, error, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();

				gridViewAdapter.setState("error");
				gridViewAdapter.notifyDataSetChanged();
			}
		}else{
			gridViewAdapter.setState("error");
			gridViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Closing sets no result, so the caller gets RESULT_CANCELED even if some images were already
	 * uploaded.
	 */
	public void onClick(View v) {
//		if the close button is clicked, finish and slide the screen down
		if (v == closeButton) {
			this.finish();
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

		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();

//		Adjust grid margins and close button position to the orientation
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setMargins(gridView, 160, 160);
			p.topMargin = (int) MibeniaUtils.DP_PX(0, this);
		} else {
			setMargins(gridView, 10, 10);
			p.topMargin = (int) MibeniaUtils.DP_PX(40, this);
		}
	}

	/**
	 * Margins change only when the view sits in a RelativeLayout; otherwise the call does nothing.
	 * Start and end are used, so the sides swap in a right-to-left layout.
	 */
	private void setMargins (View v, float l, float r) {
		if (v.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMarginStart((int) MibeniaUtils.DP_PX(l, this));
			p.setMarginEnd((int) MibeniaUtils.DP_PX(r, this));
		}
	}

	/**
	 * Asks the media scanner to index the file at imageUri's path. With isDelete true, the
	 * media-store entry the scan returns is deleted through the content resolver; with false, the
	 * copy simply becomes visible to gallery apps. Exceptions from starting the scan are printed
	 * and ignored.
	 */
	private void scanFile(Uri imageUri, final boolean isDelete) {
		try {
			MediaScannerConnection.scanFile(
					this,
					new String[]{
							imageUri.getPath()
					}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							if(isDelete && (uri != null)){
								getContentResolver().delete(uri, null, null);
							}
						}
					});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	//*****************************************************************************************************
//	UPLOAD PHOTOS - AsyncTask
//	*****************************************************************************************************
	private static class UploadPhotos extends AsyncTask<File, String, String> {

		private WeakReference<CustomUploadGalleryController> activityReference;

		// only retain a weak reference to the activity
		UploadPhotos(CustomUploadGalleryController context) {
			activityReference = new WeakReference<>(context);
		}

		protected String doInBackground(File... files) {
			final CustomUploadGalleryController activity = activityReference.get();
			if (activity == null){
				return null;
			}

			CustomUploadParser jsonParser = new CustomUploadParser();
			SharedPreferences sharedpref = activity.getSharedPreferences(API_DATA, PREFERENCE_MODE_PRIVATE);
			String link = sharedpref.getString("link", null);
			String key = sharedpref.getString("key", null);

			// URL stays null when upload_from is null or matches none of the cases.
			String URL = null;

			if(activity.upload_from != null) {
				switch (activity.upload_from) {
//               Controller comes from Traveler Controller
					case "fromTravelers":
						URL = link + "uploadPhotos/?key=" + key
								+ "&user_id=" + activity.upload_user_id
								+ "&object_type=" + activity.upload_object_type
								+ "&object_id=" + activity.upload_object_id;
						break;
//               Controller comes from Chat Controller
					case "fromChat":
						URL = link + "sendChat/?key=" + key
								+ "&user_id=" + activity.upload_user_id
								+ "&type=" + activity.upload_type
								+ "&to_id=" + activity.upload_to_id;
						break;
//               Controller comes from Resort Chat Controller
					case "fromResortChat":
						URL = link + "sendResortChat/?key=" + key
								+ "&user_id=" + activity.upload_user_id
								+ "&type=" + activity.upload_type
								+ "&chatroom_id=" + activity.upload_chatroom_id;
						break;
//              Controller comes from Group Chat Controller
					case "fromGroupChat":
						URL = link + "sendGroupUserChat/?key=" + key
								+ "&user_id=" + activity.upload_user_id
								+ "&type=" + activity.upload_type
								+ "&chatroom_id=" + activity.upload_chatroom_id;
						break;
//              Controller comes from My Photos Profile Controller
					case "fromMyPhotos":
						URL = link + "uploadPhotos/?key=" + key
								+ "&user_id=" + activity.upload_user_id;
						break;
				}
			}
			HashMap<String, String> params = new HashMap<>();

//          ENCODE IMAGE FILE TO A BASE 64 TEXT
			File file = files[0];
			// The file is decoded to a Bitmap and encoded again, so the bytes sent come from
			// MibeniaUtils.getBase64, not the file as stored. If decoding fails, no image
			// parameter is added.
			if (file != null) {
				Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
				if(bm != null){
					// The image is sent as a data URI, for example "data:image/jpg;base64,..."
					// followed by the Base64 text from MibeniaUtils.
					String encodedString = "data:image/jpg;base64," + MibeniaUtils.getBase64(bm);
					params.put("", encodedString);
				}
			}

			// The raw response body is returned and parsed on the main thread in onPostExecute.
			return jsonParser.makeHttpRequest(URL, params);
		}

		protected void onPostExecute(String s) {
			final CustomUploadGalleryController activity = activityReference.get();
			if (activity == null){
				return;
			}

			JSONObject jsonObj = null;
			try {
				if(s != null) {
					// nextValue checks the top-level type first, so an array or a bare string
					// leaves jsonObj null and takes the toast-and-error branch instead of
					// throwing.
					Object json = new JSONTokener(s).nextValue();
					if (json instanceof JSONObject) {
						jsonObj = new JSONObject(s);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}

			if (jsonObj != null) {
				// An object without a "saved" key changes nothing, and the cell stays in its
				// "upload" state.
				if (jsonObj.has("saved")) {
					try {
						if (jsonObj.getBoolean("saved")) {
//                        remove first index, because it was the uploaded image
							if (activity.selectedIndexes != null) {
								if (activity.selectedIndexes.size() > 0) {
									activity.gridViewAdapter.setState("done");
									activity.gridViewAdapter.notifyDataSetChanged();

//                                IF IMAGE WAS DUPLICATED, DELETE DUPLICATED FROM GALLERY AND MEDIA READER
									if (activity.duplicatedPath != null) {
										activity.scanFile(Uri.parse(activity.duplicatedPath), true);
									}

									// The 500 ms delay keeps "done" on screen before the next
									// image starts. The head is removed only here, so index 0 is
									// still the uploaded image until then.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											activity.selectedIndexes.remove(0);
											activity.sendImageFunction();
										}
									}, 500);
								}
							}
						} else {
//                            IF IMAGE WAS DUPLICATED, DELETE DUPLICATED FROM GALLERY AND MEDIA READER
							if (activity.duplicatedPath != null) {
								activity.scanFile(Uri.parse(activity.duplicatedPath), true);
							}

							// The head stays in the queue, so retry compresses and sends the same
							// image again.
							activity.gridViewAdapter.setState("error");
							activity.gridViewAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// A null, unparseable or non-object response shows a toast and puts the cell in
				// "error", where retry or remove can continue.
				String error = Localize.translate(activity, "alert", "alert_title", null);
				if(error == null){ error = "ERROR";}
				Toast toast = Toast.makeText(activity, error, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();

				activity.gridViewAdapter.setState("error");
				activity.gridViewAdapter.notifyDataSetChanged();
			}
		}
	}

//	*****************************************************************************************************
//	COMPRESS IMAGE
//	*****************************************************************************************************
	private static class PhotoCompressAsyncTask extends AsyncTask<String, String, String> {

		private WeakReference<CustomUploadGalleryController> activityReference;

		// only retain a weak reference to the activity
		PhotoCompressAsyncTask(CustomUploadGalleryController context) {
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... strings) {
			final CustomUploadGalleryController activity = activityReference.get();
			if (activity == null){
				return null;
			}

			// Compresses the head file into DCIM/Camera and returns the new file's path. A null
			// return sends the activity to the error state in onPostExecute.
			final File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
			return SiliCompressor.with(activity).compress(strings[0], storageDir);
		}

		@Override
		protected void onPostExecute(String newpath) {
			super.onPostExecute(newpath);
			final CustomUploadGalleryController activity = activityReference.get();
			if (activity == null){
				return;
			}

			if(newpath != null) {

				activity.duplicatedPath = newpath;

//            CHECK IF DUPLICATED FILE EXISTS
				File f = new File(activity.duplicatedPath);
				// Scanning with isDelete false makes the copy show in gallery apps while it is
				// uploaded.
				if (f.exists()) {
//               IF FILE EXIST, THEN, SCAN IT. SO IT DOES APPEAR SO IN GALLERY AND OTHER MEDIA READERS
					activity.scanFile(Uri.parse(activity.duplicatedPath), false);
				}

				if(MibeniaUtils.isNetworkAvailable(activity)) {
					// The compressed copy, not the original file, is what gets uploaded.
					new UploadPhotos(activity).execute(f);
				}else{
					String error = Localize.translate(activity, "alert", "alert_content", null);
					if(error == null){ error = "Check your internet connection";}
					Toast toast = Toast.makeText(activity, error, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();

					activity.gridViewAdapter.setState("error");
					activity.gridViewAdapter.notifyDataSetChanged();
				}
			}else{
				// Failed compression leaves the head in the queue for retry or remove.
				activity.gridViewAdapter.setState("error");
				activity.gridViewAdapter.notifyDataSetChanged();
			}
		}
	}
}
