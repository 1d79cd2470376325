package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import java.util.List;

import me.mibenia.destinationservices.ChatViews.Adapter.ResortToOneChatAdapter;
import me.mibenia.destinationservices.ChatViews.Model.ResortToOneChatFeedItem;
import me.mibenia.destinationservices.FWLAlert.MibeniaHUD;
import me.mibenia.destinationservices.Helpers.BadgeTask;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadGallery;
import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadPhotos;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.VideoUploadClasses.CustomUploadRecord;
import me.mibenia.destinationservices.VideoUploadClasses.CustomUploadVideo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;

/**
 * Group chat screen for chatroomID. It keeps the messages in feedsList behind adapter and drives
 * sending, deleting, sharing, logout and the upload pickers.
 */
public class GroupChat extends ActivityManagePermission implements BadgeTaskCompleted, CompoundButton.OnCheckedChangeListener {

    private int secondary_color;
    private String chatroomID;
    private Typeface SLEEKL;
    private boolean firstInit;

    private TextView navigationSubtitle;
    private ImageButton sendButton;
    private CircularProgressView sendProgress;
    private RecyclerView chatResultsView;
    private LinearLayoutManager linearLayoutManager;
    private ResortToOneChatAdapter adapter;
    private List<ResortToOneChatFeedItem> feedsList;
    private MibeniaHUD hud;
    private String broadcast;

    /**
     * Handles a fetched batch of chat messages. On an empty list it loads the whole batch.
     * Otherwise it appends only messages newer than the last one shown and refreshes the broadcast
     * banner if its text changed.
     */
    private void didFinishLoadingNew(JSONArray chatMessages) {
        boolean scrollToBottom = false;
        try {
            // scrollToBottom is decided before anything is inserted, so the view follows new
            // messages only if the user was already at the bottom. On the first load last is -1
            // and an empty RecyclerView reports NO_POSITION (-1), so the initial batch always
            // scrolls to the end.
            int lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            int last = feedsList.size() - 1;
            scrollToBottom = lastVisibleItemPosition == last;

            // An empty list means this is the first load. Every message in the batch is appended
            // without checks on chat_id or order, so originalListSize is always 0 in this branch.
            if (feedsList.size() < 1) {
                int originalListSize = feedsList.size();
                int completeListAdditions = 0;

                for (int i = 0; i < chatMessages.length(); i++) {
                    JSONObject item = chatMessages.getJSONObject(i);
                    ResortToOneChatFeedItem feedItem = new ResortToOneChatFeedItem();

                    if (item.has("chatroom_id")) {
                        feedItem.setChatroomID(item.getString("chatroom_id"));
                    } else {
                        feedItem.setChatroomID("");
                    }
                    if (item.has("chat_id")) {
                        feedItem.setChatID(item.getString("chat_id"));
                    } else {
                        feedItem.setChatID("");
                    }
                    if (item.has("message")) {
                        feedItem.setMessage(item.getString("message"));
                    } else {
                        feedItem.setMessage("");
                    }
                    if (item.has("thumb")) {
                        feedItem.setThumb(item.getString("thumb"));
                    } else {
                        feedItem.setThumb("");
                    }
                    if (item.has("type")) {
                        feedItem.setType(item.getString("type"));
                    } else {
                        feedItem.setType("");
                    }
                    if (item.has("created")) {
                        feedItem.setCreated(item.getString("created"));
                    } else {
                        feedItem.setCreated("");
                    }
                    if (item.has("time_ago")) {
                        feedItem.setTimeAgo(item.getString("time_ago"));
                    } else {
                        feedItem.setTimeAgo("");
                    }
                    if (item.has("direction")) {
                        feedItem.setDirection(item.getString("direction"));
                    } else {
                        feedItem.setDirection("");
                    }
                    if (item.has("user_id")) {
                        feedItem.setUserID(item.getString("user_id"));
                    } else {
                        feedItem.setUserID("");
                    }
                    if (item.has("user_name")) {
                        feedItem.setUserName(item.getString("user_name"));
                    } else {
                        feedItem.setUserName("");
                    }
                    if (item.has("user_photo")) {
                        feedItem.setUserPhoto(item.getString("user_photo"));
                    } else {
                        feedItem.setUserPhoto("");
                    }
                    // Only an Integer value of 1 marks the item as owned. A string "1" or a
                    // boolean true leaves the item's default. The append branch below never reads
                    // is_owner.
                    if (item.has("is_owner")) {
                        Object isOwner = item.get("is_owner");
                        if (isOwner instanceof Integer) {
                            feedItem.setIs_owner(((int) isOwner) == 1);
                        }
                    }
                    feedsList.add(feedItem);
                    completeListAdditions++;
                }
                // The adapter is notified only when something was added, with the range starting
                // at the old size.
                if (originalListSize != feedsList.size()) {
                    adapter.notifyItemRangeInserted(originalListSize, completeListAdditions);
                }

                if (scrollToBottom) {
                    chatResultsView.smoothScrollToPosition(adapter.getItemCount());
                }
                return;
            }

            int originalListSize = feedsList.size();
            int newListAdditions = 0;
            String newBroadcast = null;

            for (int i = 0; i < chatMessages.length(); i++) {
                JSONObject item = chatMessages.getJSONObject(i);
                // The last item is read again on each pass, so a message appended earlier in this
                // batch becomes the threshold for the next one. The batch must arrive in ascending
                // chat_id order. For example, if the list ends at 40 and the ids come in as 41,
                // 43, 42, then 41 and 43 are added and 42 is dropped.
                ResortToOneChatFeedItem lastFeedItem = feedsList.get(feedsList.size() - 1);

                // Both the incoming chat_id and the stored one are parsed as int, so each must be
                // a plain decimal number.
                int incomingLast = Integer.parseInt(item.getString("chat_id"));
                int lastIndex = Integer.parseInt(lastFeedItem.getChatID());
                int maxIndexCheck = chatMessages.length() - 1;
                // The broadcast text is read only from the last element of the batch. A broadcast
                // on any other element is ignored, and so is a non-string value.
                if (i == maxIndexCheck && item.has("broadcast")) {
                    Object broadcastItem = item.get("broadcast");
                    if (broadcastItem instanceof String) {
                        newBroadcast = (String) broadcastItem;
                    }
                }
                // Messages with an id equal to or below the last one held are treated as already
                // shown and skipped, so a repeated poll does not duplicate them.
                if (incomingLast > lastIndex) {
                    ResortToOneChatFeedItem feedItem = new ResortToOneChatFeedItem();

                    if (item.has("chatroom_id")) {
                        feedItem.setChatroomID(item.getString("chatroom_id"));
                    } else {
                        feedItem.setChatroomID("");
                    }
                    if (item.has("chat_id")) {
                        feedItem.setChatID(item.getString("chat_id"));
                    } else {
                        feedItem.setChatID("");
                    }
                    if (item.has("message")) {
                        feedItem.setMessage(item.getString("message"));
                    } else {
                        feedItem.setMessage("");
                    }
                    if (item.has("thumb")) {
                        feedItem.setThumb(item.getString("thumb"));
                    } else {
                        feedItem.setThumb("");
                    }
                    if (item.has("type")) {
                        feedItem.setType(item.getString("type"));
                    } else {
                        feedItem.setType("");
                    }
                    if (item.has("created")) {
                        feedItem.setCreated(item.getString("created"));
                    } else {
                        feedItem.setCreated("");
                    }
                    if (item.has("time_ago")) {
                        feedItem.setTimeAgo(item.getString("time_ago"));
                    } else {
                        feedItem.setTimeAgo("");
                    }
                    if (item.has("direction")) {
                        feedItem.setDirection(item.getString("direction"));
                    } else {
                        feedItem.setDirection("");
                    }
                    if (item.has("user_id")) {
                        feedItem.setUserID(item.getString("user_id"));
                    } else {
                        feedItem.setUserID("");
                    }
                    if (item.has("user_name")) {
                        feedItem.setUserName(item.getString("user_name"));
                    } else {
                        feedItem.setUserName("");
                    }
                    if (item.has("user_photo")) {
                        feedItem.setUserPhoto(item.getString("user_photo"));
                    } else {
                        feedItem.setUserPhoto("");
                    }
                    feedsList.add(feedItem);
                    newListAdditions++;
                }
            }
            if (originalListSize != feedsList.size()) {
                adapter.notifyItemRangeInserted(originalListSize, newListAdditions);
            }
            if (newBroadcast != null) {
                // broadcast must already hold a string here. setupBroadcast runs only when the
                // text actually changes, not on every poll.
                if (!broadcast.equals(newBroadcast)) {
                    //SET BROADCAST
                    broadcast = newBroadcast;
                    setupBroadcast();
                }
            }
            if (scrollToBottom) {
                chatResultsView.smoothScrollToPosition(adapter.getItemCount());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            String title_connecting = Localize.translate(this, "MenuViews", "GroupChatView", "title_connecting");
            if (title_connecting == null) {
                title_connecting = getString(R.string.one_to_one_connecting);
            }
            navigationSubtitle.setText(title_connecting);
            tryGetNewChatMessages();
        }
    }

    public void trySendMessage(String text) {
        // The button is hidden and disabled while the spinner runs, so a second tap cannot start
        // another send for the same text.
        sendButton.setVisibility(View.INVISIBLE);
        sendProgress.startAnimation();
        sendProgress.setVisibility(View.VISIBLE);
        if (sendButton.isEnabled()) {
            sendButton.setImageResource(R.drawable.new_chat_send_disabled);
            sendButton.setEnabled(false);
        }
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new SendMessage(this, text).execute();
        } else {
            sendButton.setVisibility(View.VISIBLE);
            sendProgress.stopAnimation();
            sendProgress.setVisibility(View.GONE);
            if (!sendButton.isEnabled()) {
                Drawable chatSendDrawable = ContextCompat.getDrawable(this, R.drawable.new_chat_send_enabled);
                if (chatSendDrawable != null) {
                    // mutate() gives this drawable its own state, so tinting it with
                    // secondary_color does not tint other users of the same resource.
                    chatSendDrawable = DrawableCompat.wrap(chatSendDrawable).mutate();
                    DrawableCompat.setTint(chatSendDrawable, secondary_color);
                }
                if (chatSendDrawable != null) {
                    sendButton.setImageDrawable(chatSendDrawable);
                } else {
                    sendButton.setImageResource(R.drawable.new_chat_send_enabled);
                }
                sendButton.setEnabled(true);
            }
        }
    }

    private void tryDeleteMessage(int position, String chat_id) {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new DeleteMessage(this, position, chat_id).execute();
        } else {
            // Offline, the delete is not attempted and only a toast is shown. The list is left as
            // it is.
            Toast netToast = Toast.makeText(getApplicationContext(), this._a("content"), Toast.LENGTH_LONG);
            netToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            netToast.show();
        }
    }

    private void tryDownloadFileToShare(int position, String url) {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            // The position is passed along with the URL so the result can be tied back to the
            // tapped item.
            new DownloadFileToShare(this, position, url).execute();
        } else {
            Toast netToast = Toast.makeText(getApplicationContext(), this._a("content"), Toast.LENGTH_LONG);
            netToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            netToast.show();
        }
    }

    public void showHUD() {
        // No dialog is shown once the activity is finishing, because a dialog cannot attach to a
        // window that is going away.
        if (!this.isFinishing()) {
            hud = new MibeniaHUD();
            hud.showDialog(this);
        }
    }

    /**
     * hideHUD relies on showHUD having created hud first. It only dismisses a dialog that is still
     * showing.
     */
    public void hideHUD() {
        if (hud.dialog.isShowing()) {
            hud.dialog.dismiss();
        }
    }

    public void tryLogout() {
        String title = Localize.translate(this, "Menu", "HOOHMenu2", "menu_cell_logout");
        if (title == null) {
            title = "Logout";
        }
        String message = Localize.translate(this, "Menu", "HOOHMenu2", "menu_cell_logout_question");
        if (message == null) {
            message = "Are you sure?";
        }
        String yesButtonString = Localize.translate(this, "alert", "alert_button_yes", null);
        if (yesButtonString == null) {
            yesButtonString = "Yes";
        }
        String noButtonString = Localize.translate(this, "alert", "alert_button_no", null);
        if (noButtonString == null) {
            noButtonString = "No";
        }

        final AlertDialog alert = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setIcon(null)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yesButtonString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showHUD();
                        if (MibeniaUtils.isNetworkAvailable(GroupChat.this)) {
                            new Logout(GroupChat.this).execute();
                        } else {
                            // Offline, the HUD is removed and the confirmation is shown again, so
                            // the user can retry or cancel.
                            hideHUD();
                            tryLogout();
                        }
                    }
                }).setNegativeButton(noButtonString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // User cancelled the dialog
                    }
                }).show();
        // AlertDialog returns its buttons only after show(), so the colours are applied here and
        // not on the builder.
        Button alert_no_button = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        alert_no_button.setTextColor(secondary_color);
        Button alert_yes_button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        alert_yes_button.setTextColor(secondary_color);
    }

    @Override
    public void onResume() {
        super.onResume();
        invalidateOptionsMenu();

        // Polling for new messages starts on resume only once firstInit is set. The badge refresh
        // runs on every resume.
        if (firstInit) {
            startGetNewChatMessages();
        }

        new BadgeTask(this).execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void uploadActionSheet() {
        final Dialog actionSheet = new Dialog(this, R.style.MibeniaSheet);
        Window sheetWindow = actionSheet.getWindow();
        if (sheetWindow != null) {
            WindowManager.LayoutParams sheetLayoutParams = sheetWindow.getAttributes();

            // The sheet is anchored to the bottom, and the dim flag is cleared so the chat stays
            // undimmed behind it.
            sheetLayoutParams.gravity = Gravity.BOTTOM;
            sheetLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            sheetWindow.setAttributes(sheetLayoutParams);
        }

        String cameraLabel = Localize.translate(this, "chat_action_sheet", "cameraLabel", null);
        if (cameraLabel == null) {
            cameraLabel = getString(R.string.chat_actionsheet_new_photo_and_video);
        }
        String cameraLibrariesLabel = Localize.translate(this, "chat_action_sheet", "librariesLabel", null);
        if (cameraLibrariesLabel == null) {
            cameraLibrariesLabel = getString(R.string.chat_actionsheet_new_photo_and_video_library);
        }
        String extrasLabel = Localize.translate(this, "chat_action_sheet", "extrasLabel", null);
        if (extrasLabel == null) {
            extrasLabel = getString(R.string.chat_actionsheet_extras);
        }

        String cameraButton = Localize.translate(this, "chat_action_sheet", "cameraButton", null);
        if (cameraButton == null) {
            cameraButton = getString(R.string.chat_actionsheet_camera);
        }
        String recordButton = Localize.translate(this, "chat_action_sheet", "recordButton", null);
        if (recordButton == null) {
            recordButton = getString(R.string.chat_actionsheet_record);
        }
        String photosButton = Localize.translate(this, "chat_action_sheet", "photosButton", null);
        if (photosButton == null) {
            photosButton = getString(R.string.chat_actionsheet_photos);
        }
        String videosButton = Localize.translate(this, "chat_action_sheet", "videosButton", null);
        if (videosButton == null) {
            videosButton = getString(R.string.chat_actionsheet_videos);
        }
        String documentsButton = Localize.translate(this, "chat_action_sheet", "documentsButton", null);
        if (documentsButton == null) {
            documentsButton = getString(R.string.chat_actionsheet_documents);
        }

        // The layout must be set before any findViewById on the dialog, or every lookup returns
        // null.
        actionSheet.setContentView(R.layout.sheet_chat_upload);

        TextView photoAndVideoTextView = (TextView) actionSheet.findViewById(R.id.photoAndVideo);
        TextView photoAndVideoLibraryTextView = (TextView) actionSheet.findViewById(R.id.photoAndVideoLibrary);
        TextView extrasTextView = (TextView) actionSheet.findViewById(R.id.extrasTextView);

        photoAndVideoTextView.setTypeface(SLEEKL);
        photoAndVideoLibraryTextView.setTypeface(SLEEKL);
        extrasTextView.setTypeface(SLEEKL);

        photoAndVideoTextView.setText(cameraLabel);//Photo and Video
        photoAndVideoLibraryTextView.setText(cameraLibrariesLabel);//Photo and Video Library
        extrasTextView.setText(extrasLabel);//Extras

        Button camera = (Button) actionSheet.findViewById(R.id.camera);
        Button record = (Button) actionSheet.findViewById(R.id.record);
        Button photo = (Button) actionSheet.findViewById(R.id.photo);
        Button video = (Button) actionSheet.findViewById(R.id.video);
        Button extraButton = (Button) actionSheet.findViewById(R.id.extras);

        camera.setTypeface(SLEEKL);
        record.setTypeface(SLEEKL);
        photo.setTypeface(SLEEKL);
        video.setTypeface(SLEEKL);
        extraButton.setTypeface(SLEEKL);
        camera.setText(cameraButton);//Camera
        record.setText(recordButton);//Record
        photo.setText(photosButton);//Photo
        video.setText(videosButton);//Video
        extraButton.setText(documentsButton);//Documents

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button waits 500 ms before dismissing the sheet and dispatching. Each tap
                // posts its own delayed run, so two quick taps dispatch twice.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();
                        chatActionSheetTouched("camera");
                    }
                }, 500);
            }
        });
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();
                        chatActionSheetTouched("record");
                    }
                }, 500);
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();
                        chatActionSheetTouched("photos");
                    }
                }, 500);
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();
                        chatActionSheetTouched("videos");
                    }
                }, 500);
            }
        });
        extraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();
                        chatActionSheetTouched("extras");
                    }
                }, 500);
            }
        });

        actionSheet.show();
    }

    private void chatActionSheetTouched(String selection) {
        // user_id comes from the "mainDelegate" preferences. Without it the four media options
        // show a toast and launch nothing. The extras option does not need it.
        String user_id = getSharedPreferences("mainDelegate", 0).getString("user_id", null);
        switch (selection) {
            case "camera":
                if (user_id != null) {
                    Intent uploadPhotosIntent = new Intent(this, CustomUploadPhotos.class);
                    uploadPhotosIntent.putExtra("upload_from", "fromGroupChat");
                    uploadPhotosIntent.putExtra("upload_type", "image");
                    uploadPhotosIntent.putExtra("upload_user_id", user_id);
                    uploadPhotosIntent.putExtra("upload_chatroom_id", chatroomID);
                    // Request codes 1 to 5 tell apart camera, record, photos, videos and extras
                    // when a result comes back.
                    startActivityForResult(uploadPhotosIntent, 1);
                    overridePendingTransition(R.anim.slide_up, R.anim.stay);
                } else {
                    Toast tipToast = Toast.makeText(this, _a("title"), Toast.LENGTH_LONG);
                    tipToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL , 0, 0);
                    tipToast.show();
                }
                break;
            case "record":
                if (user_id != null) {
                    Intent uploadRecordIntent = new Intent(this, CustomUploadRecord.class);
                    uploadRecordIntent.putExtra("upload_from", "fromGroupChat");
                    uploadRecordIntent.putExtra("upload_type", "video");
                    uploadRecordIntent.putExtra("upload_user_id", user_id);
                    uploadRecordIntent.putExtra("upload_chatroom_id", chatroomID);
                    startActivityForResult(uploadRecordIntent, 2);
                    overridePendingTransition(R.anim.slide_up, R.anim.stay);
                } else {
                    Toast tipToast = Toast.makeText(this, _a("title"), Toast.LENGTH_LONG);
                    tipToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL , 0, 0);
                    tipToast.show();
                }
                break;
            case "photos":
                if (user_id != null) {
                    Intent uploadLibraryIntent = new Intent(this, CustomUploadGallery.class);
                    uploadLibraryIntent.putExtra("upload_from", "fromGroupChat");
                    uploadLibraryIntent.putExtra("upload_type", "image");
                    uploadLibraryIntent.putExtra("upload_user_id", user_id);
                    uploadLibraryIntent.putExtra("upload_chatroom_id", chatroomID);
                    startActivityForResult(uploadLibraryIntent, 3);
                    overridePendingTransition(R.anim.slide_up, R.anim.stay);
                } else {
                    Toast tipToast = Toast.makeText(this, _a("title"), Toast.LENGTH_LONG);
                    tipToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL , 0, 0);
                    tipToast.show();
                }
                break;
            case "videos":
                if (user_id != null) {
                    Intent uploadVideoIntent = new Intent(this, CustomUploadVideo.class);
                    uploadVideoIntent.putExtra("upload_from", "fromGroupChat");
                    uploadVideoIntent.putExtra("upload_type", "video");
                    uploadVideoIntent.putExtra("upload_user_id", user_id);
                    uploadVideoIntent.putExtra("upload_chatroom_id", chatroomID);
                    startActivityForResult(uploadVideoIntent, 4);
                    overridePendingTransition(R.anim.slide_up, R.anim.stay);
                } else {
                    Toast tipToast = Toast.makeText(this, _a("title"), Toast.LENGTH_LONG);
                    tipToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL , 0, 0);
                    tipToast.show();
                }
                break;
            case "extras":
                // Any openable file type may be picked. If no app can handle the chooser, the
                // exception is only logged and nothing opens.
                Intent extraIntent = new Intent(Intent.ACTION_GET_CONTENT);
                extraIntent.setType("*/*");
                extraIntent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    // Start the Intent
                    startActivityForResult(Intent.createChooser(extraIntent, "Select"), 5);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }

    }


}
