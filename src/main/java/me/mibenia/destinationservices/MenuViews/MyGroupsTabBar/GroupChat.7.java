package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import me.mibenia.destinationservices.ChatViews.Adapter.ResortUsersAdapter;
import me.mibenia.destinationservices.ChatViews.Model.ResortUsersFeedItem;
import me.mibenia.destinationservices.FWLAlert.MibeniaEditText;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;

public class GroupChat extends ActivityManagePermission implements BadgeTaskCompleted, CompoundButton.OnCheckedChangeListener {

	public EditText resort_field_manage_group;

	public String resort_id, resort_name, group_photo_string;
	private String subtitleString;
	private MibeniaEditText sendTextField;
	private CircleImageView group_photo;

	private RecyclerView usersResultsView;
	private ResortUsersAdapter usersAdapter;
	private List<ResortUsersFeedItem> usersFeedsList, usersFeedsListDisplay;
	private int secondary_color;

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1 to 4 all just refresh the messages on success.
		if(requestCode == 1) {
			if(resultCode == RESULT_OK) {
				tryGetNewChatMessages();
			}
		} else if(requestCode == 2) {
			if(resultCode == RESULT_OK) {
				tryGetNewChatMessages();
			}
		} else if(requestCode == 3) {
			if(resultCode == RESULT_OK) {
				tryGetNewChatMessages();
			}
		} else if(requestCode == 4) {
			if(resultCode == RESULT_OK) {
				tryGetNewChatMessages();
			}
		} else if(requestCode == 5) {
			if(resultCode == RESULT_OK && data != null) {
				final Uri uri = data.getData();
				if(uri != null) {
					// The size is in bytes and is cut down to whole megabytes by integer division,
					// so 5,500,000 bytes gives 5 MB before it is compared with the free space.
					long fileSizeInMegabyte = Long.parseLong(getSharableFileMeta(uri, "size")) / 1024 / 1024;
					if(fileSizeInMegabyte > MibeniaUtils.getAvailableMegabytes()) {
						Toast toast = Toast.makeText(getApplicationContext(), "Insufficient storage available! \nSelect a different file!", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
					} else {
						AlertDialog dialog = new AlertDialog.Builder(this)
								.setTitle(null)
								.setMessage("Send " + getSharableFileMeta(uri, "name") + " to " + subtitleString + "?")
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										tryDownloadDocumentFileToShare(uri, getSharableFileMeta(uri, "name"));
									}
								})
								.setNegativeButton(android.R.string.no, null).show();
						// The dialog buttons exist only after show(), so they are recoloured after
						// it.
						dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(secondary_color);
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(secondary_color);
					}
				}
			}
		} else if(requestCode == 6) {
			if(resultCode == RESULT_OK) {
				resort_id = data.getStringExtra("resort_id");
				resort_name = data.getStringExtra("resort_name");
				resort_field_manage_group.setText(resort_name);
			}
		} else if(requestCode == 400) {
			if (resultCode == RESULT_OK) {
				// The photo path stored by the picker result (300) is loaded again here when this
				// result succeeds.
				if(group_photo_string != null) {
					Uri uri = Uri.parse(group_photo_string);
					if(uri != null && uri.getPath() != null) {
						File selectedImage = new File(uri.getPath());
						if(selectedImage.exists()) {
							Picasso.get().load(selectedImage).resize(200, 200).centerCrop().into(group_photo);
						}
					}
				}
			} else {
				// A cancelled or failed result clears the pending photo path so an earlier choice
				// is not kept.
				group_photo_string = null;
			}
		} else if(requestCode == 300) {
			if(resultCode == RESULT_OK) {
				ArrayList<String> array = data.getStringArrayListExtra("selectedIndexes");
				if(array != null) {
					ArrayList<String> returnValue = data.getStringArrayListExtra("selectedIndexes");
					if (returnValue != null && returnValue.size() > 0) {
						// Only the first selected path is used, and it is kept for the later 400
						// result.
						group_photo_string = returnValue.get(0);
						Uri uri = Uri.parse(returnValue.get(0));
						if (uri != null && uri.getPath() != null) {
							File selectedImage = new File(uri.getPath());
							if (selectedImage.exists()) {
								Picasso.get().load(selectedImage).resize(200, 200).centerCrop().into(group_photo);
							}
						}
					}
				}
			} else {
				group_photo_string = null;
			}
		}
	}

	/**
	 * A type of "name" returns the display name. Any other type returns the size in bytes as a
	 * string, or "na" when the provider reports no size. An empty cursor gives null.
	 */
	public String getSharableFileMeta(Uri uri, String type) {
		String result = null;
		Cursor cursor = getContentResolver().query(uri, null, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				if(type.equals("name")) {
					result = displayName;
				} else {
					int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
					result = !cursor.isNull(sizeIndex) ? cursor.getString(sizeIndex) : "na";
				}
			}
		} finally {
			// The cursor is closed in finally, so it is released even when reading a column
			// throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * When offline, only a toast is shown and no task is started.
	 */
	public void tryDownloadDocumentFileToShare(Uri uri, String fileName) {
		if(MibeniaUtils.isNetworkAvailable(GroupChat.this)) {
			new DownloadDocumentFileToShare(GroupChat.this, uri, fileName).execute();
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), _a("content"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
	}

	public void trySendDocument(String fileName) {
		if(MibeniaUtils.isNetworkAvailable(GroupChat.this)) {
			new SendDocument(GroupChat.this, fileName).execute();
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), _a("content"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
	}

	/**
	 * Unlike the other try methods, nothing is shown when offline.
	 */
	public void tryGetResortUsers() {
		if(MibeniaUtils.isNetworkAvailable(GroupChat.this)) {
			new GetResortUsers(GroupChat.this).execute();
		}
	}

	private void didFinishLoadingResortUsers(JSONArray jsonArray){
		JSONObject jsonObject;
		usersFeedsList = new ArrayList<>();
		try {
			for(int length = 0; length < jsonArray.length(); length++) {
				jsonObject = jsonArray.getJSONObject(length);
				ResortUsersFeedItem item = new ResortUsersFeedItem();
				// Missing keys become empty strings, so an absent field is never left unset on the
				// item.
				if(jsonObject.has("user_id")) {
					item.setUser_id(jsonObject.getString("user_id"));
				} else {
					item.setUser_id("");
				}
				if(jsonObject.has("user_name")) {
					item.setUser_name(jsonObject.getString("user_name"));
				} else {
					item.setUser_name("");
				}
				if(jsonObject.has("user_first_name")) {
					item.setUser_first_name(jsonObject.getString("user_first_name"));
				} else {
					item.setUser_first_name("");
				}
				if(jsonObject.has("user_last_name")) {
					item.setUser_last_name(jsonObject.getString("user_last_name"));
				} else {
					item.setUser_last_name("");
				}
				if(jsonObject.has("user_photo")) {
					item.setUser_photo(jsonObject.getString("user_photo"));
				} else {
					item.setUser_photo("");
				}
				usersFeedsList.add(item);
			}

			// The shown users are replaced only when the response has at least one user, so an
			// empty array leaves the previous list on screen.
			if(usersFeedsList != null && usersFeedsList.size() > 0) {
				// The display list is cleared and refilled in place rather than reassigned, so any
				// holder of this list object sees the new entries.
				usersFeedsListDisplay.clear();
				usersFeedsListDisplay.addAll(usersFeedsList);
				usersAdapter.notifyDataSetChanged();
				resizeUsersRecyclerView();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showResortUsers(boolean condition) {
		if(condition) {
			if(sendTextField.getText() == null) {
				return;
			}
			String inputString = sendTextField.getText().toString();
			char slideCharacter = 0;
			boolean shouldShowPrompt = true;
			// Text of length 0 or 1 always shows the list. Otherwise a trailing "@" shows it only
			// after whitespace: "hi @" shows it, "a@" does not.
			if(inputString.length() > 1) {
				slideCharacter = inputString.charAt(inputString.length() - 2);
				// An "@" directly after a non-whitespace character does not open the prompt
				if (inputString.substring(inputString.length() - 1).equals("@")) {
					shouldShowPrompt = Character.isWhitespace(slideCharacter);
				}
			}
			if(shouldShowPrompt) {
				if(usersResultsView.getVisibility() != View.VISIBLE) {
					usersResultsView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if(usersResultsView.getVisibility() != View.GONE) {
				usersResultsView.setVisibility(View.GONE);
			}
		}
	}



}
