/*
 * Runs one chat screen for a subclass that supplies endpoints, ids and item parsing through the
 * abstract hooks. Every load is a GetChatMessages task whose page number picks the handler in
 * onPostExecute: 1 is the first load, 0 a poll for new messages, anything higher an older page.
 * The first load's handler starts the 5 s Timer, whose ticks hop to the UI thread and start page-0
 * loads; onStop cancels it and onResume restarts it once the first load has finished. feedsList is
 * shared with the adapter and the subclasses and only grows, new messages at its end and older
 * ones at its front. Subclasses may use sendTextField and chatResultsView only after this onCreate
 * has set them.
 */
package me.mibenia.destinationservices.ChatViews;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.mibenia.destinationservices.Helpers.JSONParser;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.PopupList;
import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadGallery;
import me.mibenia.destinationservices.ImageUploadClasses.CustomUploadPhotos;
import me.mibenia.destinationservices.Menu.DrawerMenuActivity;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupChat;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.VideoUploadClasses.CustomUploadRecord;
import me.mibenia.destinationservices.VideoUploadClasses.CustomUploadVideo;
import me.mibenia.destinationservices.Viewers.SingleImagePreview;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * What UserToOneChat and ResortToOneChat share, T being the chat's message item. "subtitle" is the
 * chat's name and "avatar_link" its photo. The newest page of chatEndpoint() loads first, a 5 s timer
 * polls it for new messages, pulling down loads older pages, and text goes out through
 * sendEndpoint(), each with the chat's id in idParam(). Photos and videos go through the upload
 * screens with uploadFrom(). The side drawer, its badges, the options menu and log-out come from
 * DrawerMenuActivity.
 */
public abstract class ToOneChat<T> extends DrawerMenuActivity {

    /**
     * Unescaped in onCreate, then shown again as the toolbar subtitle after every reply.
     */
    protected String subtitleString;
    protected String avatarLink;

    private TextView navigationSubtitle;
    /**
     * Set in onCreate; ResortToOneChat adds its own watcher and reads its spans.
     */
    protected EditText sendTextField;
    private ImageButton sendButton;
    private CircularProgressView sendProgress;
    private CircularProgressView spinner;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set in onCreate; subclasses attach listeners to it afterwards.
     */
    protected RecyclerView chatResultsView;
    private LinearLayoutManager linearLayoutManager;

    /**
     * The same list object the adapter holds, only ever appended to or prepended to, so the notify
     * calls can index into it.
     */
    protected List<T> feedsList;
    private RecyclerView.Adapter<?> adapter;

    /**
     * Page 1 is the newest; pulling down asks for the next older page.
     */
    public int currentPage = 2;
    /**
     * The lowest chat_id shown. Messages that came in since the first page shift the pages, so an
     * older page can repeat messages at or above it.
     */
    private long oldestChatID = Long.MAX_VALUE;
    /**
     * Set by the first page's reply even when that reply failed; before it, onResume does not
     * start polling.
     */
    private boolean firstInit = false;

    /**
     * Non-null means polling runs; stopTimer sets it back to null.
     */
    private Timer timer;
    private TimerTask timerTask;

    // ---------- HOOKS ----------

    /**
     * The group of this chat's texts under "ChatViews" in Localize, and the title's string when
     * there is none.
     */
    protected abstract String textGroup();

    protected abstract int titleFallback();

    /**
     * The endpoint that pages the messages, and the one that sends one.
     */
    protected abstract String chatEndpoint();

    protected abstract String sendEndpoint();

    /**
     * The parameter that names the chat in both requests, and its value. The upload screens get
     * the value as "upload_" + idParam() (upload_to_id, upload_chatroom_id).
     */
    protected abstract String idParam();

    /**
     * The value sent under idParam() in every request.
     */
    protected abstract String idValue();

    /**
     * The upload screens' upload_from.
     */
    protected abstract String uploadFrom();

    /**
     * Called once in onCreate with the still empty shared list, so the adapter must read that same
     * list.
     */
    protected abstract RecyclerView.Adapter<?> newAdapter(List<T> feedsList);

    /**
     * Missing keys become empty strings, so the adapter never gets null.
     */
    protected abstract T parseItem(JSONObject jsonObject);

    /**
     * Whether a message of the newest page is to be appended after the ones shown.
     */
    protected abstract boolean isNewMessage(JSONObject jsonObject, T item);

    /**
     * A message's type ("text", "image", "video" or "file") and its text or link.
     */
    protected abstract String typeOf(T item);

    protected abstract String messageOf(T item);

    /**
     * Puts the "user_name" and "user_photo" of an image's sender for the preview.
     */
    protected abstract void putSender(Intent mediaIntent, T item);

    /**
     * The field's text as it is sent.
     */
    protected String textToSend(Editable message) {
        // Sends the text unchanged unless a subclass overrides this.
        return message.toString();
    }

    @Override
    protected int navigationBarColor() {
        return ContextCompat.getColor(this, R.color.backgroundColorPrim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            subtitleString = extras.getString("subtitle");
            avatarLink = extras.getString("avatar_link");
        }
        // Escaped sequences in the extra, such as \n, become real characters, the reverse of the
        // escapeJava applied when sending.
        subtitleString = StringEscapeUtils.unescapeJava(subtitleString);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.gobackicon);
        toolbar.setBackgroundColor(primary_color);

        String mainTitle = Localize.translate(this, "ChatViews", textGroup(), "title");
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(SLEEKL);
        toolbarTitle.setTextSize(16);
        // A null from Localize means no translation, and the string resource is used instead.
        toolbarTitle.setText(mainTitle == null ? getString(titleFallback()) : mainTitle);

        // The subtitle shows the connecting text until the first reply arrives.
        navigationSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        navigationSubtitle.setTypeface(SLEEKB);
        navigationSubtitle.setAlpha(0.6f);
        navigationSubtitle.setTextSize(12);
        navigationSubtitle.setText(connectingText());

        CircleImageView avatar = findViewById(R.id.avatar);
        Picasso.get().load(avatarLink).fit().into(avatar);

        TextView userTitle = findViewById(R.id.userTitle);
        userTitle.setTypeface(SLEEKL);
        userTitle.setTextSize(20);
        userTitle.setText(subtitleString);

        spinner = findViewById(R.id.spinner);
        spinner.setColor(secondary_color);

        String placeholder = Localize.translate(this, "ChatViews", textGroup(), "sendField");
        sendTextField = findViewById(R.id.sendTextField);
        sendTextField.setTypeface(SLEEKL);
        sendTextField.setTextSize(15);
        sendTextField.setHint(placeholder == null ? getString(R.string.one_to_one_placeholder) : placeholder);

        sendProgress = findViewById(R.id.sendProgress);
        sendProgress.setColor(secondary_color);

        sendButton = findViewById(R.id.sendButton);
        // Stays disabled until the watcher below sees text.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable message = sendTextField.getText();
                if (message == null) {
                    return;
                }
                // Converted by the subclass hook before sending; the field is cleared only after a
                // reply.
                String text = textToSend(message);
                trySendMessage(text);
            }
        });

        // The send button is enabled and tinted only while there is text.
        sendTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // tinted builds a new drawable on each call.
                    sendButton.setImageDrawable(tinted(R.drawable.new_chat_send_enabled));
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setImageResource(R.drawable.new_chat_send_disabled);
                    sendButton.setEnabled(false);
                }
            }
        });

        ImageButton uploadButton = findViewById(R.id.uploadButton);
        uploadButton.setImageDrawable(tinted(R.drawable.chat_upload_icon));
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadActionSheet();
            }
        });

        chatResultsView = findViewById(R.id.chatResultsView);
        linearLayoutManager = new LinearLayoutManager(this);
        chatResultsView.setLayoutManager(linearLayoutManager);
        feedsList = new ArrayList<>();
        // Created before any data arrives; every later change is only notified.
        adapter = newAdapter(feedsList);
        chatResultsView.setAdapter(adapter);
        chatResultsView.addOnItemTouchListener(new GroupChat.RecyclerTouchListener(this, chatResultsView, new GroupChat.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Positions outside the list, e.g. -1 for a view being removed, are ignored.
                if (position < 0 || position >= feedsList.size()) {
                    return;
                }
                openMessage(feedsList.get(position));
            }

            @Override
            public void onLongClick(View view, int position) {
                if (position < 0 || position >= feedsList.size()) {
                    return;
                }
                final T item = feedsList.get(position);
                // Only text messages offer a copy menu.
                if (!typeOf(item).equals("text")) {
                    return;
                }
                String copyText = Localize.translate(ToOneChat.this, "ChatViews", textGroup(), "copyMenuItem");
                List<String> popupCells = new ArrayList<>();
                popupCells.add(copyText == null ? "Copy" : copyText);
                new PopupList(ToOneChat.this).bind(view, popupCells, new PopupList.PopupListListener() {
                    @Override
                    public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                        return true;
                    }

                    @Override
                    public void onPopupListClick(View contextView, int contextPosition, int index) {
                        // Copies the item captured at the long press, even if the list has changed
                        // since.
                        copyToClipboard(messageOf(item));
                    }
                });
            }
        }));

        // Pulling down loads the next older page.
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                tryGetMoreMessages();
            }
        });

        tryGetChatMessages();
    }

    private Drawable tinted(int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(this, drawableId);
        if (drawable != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other users
            // of the same resource.
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, secondary_color);
        }
        return drawable;
    }

    private String connectingText() {
        String connecting = Localize.translate(this, "ChatViews", textGroup(), "title_connecting");
        return connecting == null ? getString(R.string.one_to_one_connecting) : connecting;
    }

    /**
     * Images open in the preview with their sender; videos and files go to an outside viewer.
     */
    private void openMessage(T item) {
        // Any other type, text included, does nothing on a tap.
        switch (typeOf(item)) {
            case "image":
                Intent mediaIntent = new Intent(this, SingleImagePreview.class);
                putSender(mediaIntent, item);
                mediaIntent.putExtra("image", messageOf(item));
                startActivity(mediaIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case "video":
                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                videoIntent.setDataAndType(Uri.parse(messageOf(item)), "video/mp4");
                startActivity(videoIntent);
                break;
            case "file":
                Intent fileIntent = new Intent(Intent.ACTION_VIEW);
                fileIntent.setDataAndType(Uri.parse(messageOf(item)), "*/*");
                startActivity(fileIntent);
                break;
        }
    }

    private void copyToClipboard(String message) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("chat label", MibeniaUtils.unescapeMessage(message)));
            String copyAlert = Localize.translate(this, "ChatViews", textGroup(), "pasteboard_true");
            showAlert(copyAlert == null ? "Text copied to clipboard!" : copyAlert);
        }
    }

    private void showAlert(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 20);
        toast.show();
    }

    // ---------- LOADING ----------

    public void tryGetChatMessages() {
        // The spinner stays up until didFinishLoading hides it. Offline it is hidden again with an
        // alert, and since firstInit stays false, polling never starts for this screen.
        spinner.startAnimation();
        spinner.setVisibility(View.VISIBLE);
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetChatMessages(this, 1).execute();
        } else {
            spinner.stopAnimation();
            spinner.setVisibility(View.GONE);
            showAlert(alertText("content"));
        }
    }

    public void tryGetMoreMessages() {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            // currentPage advances only after a non-empty older page, so a failed reply asks for
            // the same page on the next pull.
            new GetChatMessages(this, currentPage).execute();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            navigationSubtitle.setText(connectingText());
        }
    }

    /**
     * Called by the timer on the UI thread. Offline only the subtitle changes and the next tick
     * tries again.
     */
    public void tryGetNewChatMessages() {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetChatMessages(this, 0).execute();
        } else if (!navigationSubtitle.getText().toString().equals(connectingText())) {
            navigationSubtitle.setText(connectingText());
        }
    }

    /**
     * The first page: shown in order, scrolled to the end, then polling starts.
     */
    protected void didFinishLoading(JSONArray array) {
        // Set even for a failed reply, so polling starts anyway.
        firstInit = true;
        spinner.stopAnimation();
        spinner.setVisibility(View.GONE);
        navigationSubtitle.setText(subtitleString);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                if (jsonObject != null) {
                    feedsList.add(parseItem(jsonObject));
                    // A message without chat_id yields Long.MAX_VALUE, which leaves the minimum
                    // unchanged.
                    oldestChatID = Math.min(oldestChatID, jsonObject.optLong("chat_id", Long.MAX_VALUE));
                }
            }
            adapter.notifyDataSetChanged();
            chatResultsView.smoothScrollToPosition(adapter.getItemCount());
        }
        // Polling starts whether or not the page loaded.
        startGetNewChatMessages();
    }

    /**
     * An older page goes in front, keeping its own order, without the messages already shown. An
     * empty page means there is nothing older, and pulling down is switched off.
     */
    private void didFinishLoadingMore(JSONArray array) {
        swipeRefreshLayout.setRefreshing(false);
        navigationSubtitle.setText(subtitleString);
        if (array == null) {
            return;
        }
        if (array.length() == 0) {
            // After an empty page, pulling down stays off for the rest of this screen.
            swipeRefreshLayout.setEnabled(false);
            return;
        }
        List<T> older = new ArrayList<>();
        // Fixed before the loop, so the page is compared with what was shown before it arrived,
        // not with itself. For example, with 100 the oldest shown and a page of 91 to 104, shifted
        // by four new messages, only 91 to 99 are kept. A message without chat_id reads as -1 and
        // is always kept.
        long shownFrom = oldestChatID;
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            if (jsonObject != null && jsonObject.optLong("chat_id", -1) < shownFrom) {
                older.add(parseItem(jsonObject));
                oldestChatID = Math.min(oldestChatID, jsonObject.optLong("chat_id", Long.MAX_VALUE));
            }
        }
        feedsList.addAll(0, older);
        adapter.notifyItemRangeInserted(0, older.size());
        // Advanced even when every message was a repeat, so the next pull asks for the following
        // page.
        currentPage++;
    }

    /**
     * Appends the messages of the newest page that isNewMessage takes. The view follows only when
     * it was at the bottom.
     */
    private void didFinishLoadingNew(JSONArray array) {
        navigationSubtitle.setText(subtitleString);
        if (array == null) {
            return;
        }
        // Measured before anything is added. An empty list also counts as at the bottom: no
        // visible item gives -1, which equals size 0 minus 1.
        boolean scrollToBottom = linearLayoutManager.findLastCompletelyVisibleItemPosition() == feedsList.size() - 1;
        int originalSize = feedsList.size();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            T item = parseItem(jsonObject);
            // isNewMessage looks at feedsList, which grows inside this loop.
            if (isNewMessage(jsonObject, item)) {
                feedsList.add(item);
            }
        }
        if (feedsList.size() != originalSize) {
            // Only the appended range is notified.
            adapter.notifyItemRangeInserted(originalSize, feedsList.size() - originalSize);
            if (scrollToBottom) {
                chatResultsView.smoothScrollToPosition(adapter.getItemCount());
            }
        }
    }

    // ---------- POLLING ----------

    private void startGetNewChatMessages() {
        // A new task each time: a task of a cancelled Timer cannot be scheduled again.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer runs its tasks on its own background thread, and views may only be touched
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tryGetNewChatMessages();
                    }
                });
            }
        };
        // startTimer returns early while a timer exists, so a task made during a running timer is
        // not scheduled and the running one goes on.
        startTimer();
    }

    private void startTimer() {
        if (timer != null) {
            return;
        }
        timer = new Timer();
        // First tick after 5 s, then every 5 s.
        timer.scheduleAtFixedRate(timerTask, 5000, 5000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            // Cleared so startTimer can create a new Timer; a cancelled one cannot schedule again.
            timer = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling pauses whenever the screen is no longer visible.
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, before the first page; then didFinishLoading
        // starts polling instead.
        if (firstInit) {
            startGetNewChatMessages();
        }
    }

    // ---------- SENDING ----------

    public void trySendMessage(String text) {
        // The button is hidden while sending; SendMessage.onPostExecute brings it back.
        sendButton.setVisibility(View.INVISIBLE);
        sendProgress.startAnimation();
        sendProgress.setVisibility(View.VISIBLE);
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new SendMessage(this, text).execute();
        } else {
            sendButton.setVisibility(View.VISIBLE);
            sendProgress.stopAnimation();
            sendProgress.setVisibility(View.GONE);
            showAlert(alertText("content"));
        }
    }

    public void uploadActionSheet() {
        final Dialog actionSheet = new Dialog(this, R.style.MibeniaSheet);
        Window sheetWindow = actionSheet.getWindow();
        if (sheetWindow != null) {
            WindowManager.LayoutParams sheetLayoutParams = sheetWindow.getAttributes();
            sheetLayoutParams.gravity = Gravity.BOTTOM;
            // Clears the dimming behind the sheet.
            sheetLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            sheetWindow.setAttributes(sheetLayoutParams);
        }
        actionSheet.setContentView(R.layout.sheet_chat_upload);

        TextView photoAndVideoTextView = actionSheet.findViewById(R.id.photoAndVideo);
        TextView photoAndVideoLibraryTextView = actionSheet.findViewById(R.id.photoAndVideoLibrary);
        photoAndVideoTextView.setTypeface(SLEEKL);
        photoAndVideoLibraryTextView.setTypeface(SLEEKL);
        photoAndVideoTextView.setText(sheetText("cameraLabel", R.string.chat_actionsheet_new_photo_and_video));
        photoAndVideoLibraryTextView.setText(sheetText("librariesLabel", R.string.chat_actionsheet_new_photo_and_video_library));

        // Documents are not sent in this chat.
        actionSheet.findViewById(R.id.extrasTextView).setVisibility(View.GONE);
        actionSheet.findViewById(R.id.extras).setVisibility(View.GONE);

        // The four arrays line up by index, so i picks the same option's selection, button id,
        // text key and fallback string.
        String[] selections = {"camera", "record", "photos", "videos"};
        int[] buttonIds = {R.id.camera, R.id.record, R.id.photo, R.id.video};
        String[] names = {"cameraButton", "recordButton", "photosButton", "videosButton"};
        int[] fallbacks = {R.string.chat_actionsheet_camera, R.string.chat_actionsheet_record, R.string.chat_actionsheet_photos, R.string.chat_actionsheet_videos};
        for (int i = 0; i < selections.length; i++) {
            final String selection = selections[i];
            Button button = actionSheet.findViewById(buttonIds[i]);
            button.setTypeface(SLEEKL);
            button.setText(sheetText(names[i], fallbacks[i]));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissal and the chosen action wait 500 ms after the tap, on the thread
                    // that created this Handler.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            actionSheet.dismiss();
                            chatActionSheetTouched(selection);
                        }
                    }, 500);
                }
            });
        }
        actionSheet.show();
    }

    private String sheetText(String name, int fallback) {
        String text = Localize.translate(this, "chat_action_sheet", name, null);
        return text == null ? getString(fallback) : text;
    }

    /**
     * Request codes 1 to 4: camera, record, photos, videos. Without a stored user_id only a toast
     * is shown.
     */
    private void chatActionSheetTouched(String selection) {
        String user_id = getSharedPreferences("mainDelegate", PREFERENCE_MODE_PRIVATE).getString("user_id", null);
        // No user id is stored under "mainDelegate", so nothing opens.
        if (user_id == null) {
            showAlert(alertText("title"));
            return;
        }
        Intent intent;
        int requestCode;
        switch (selection) {
            case "camera":
                intent = new Intent(this, CustomUploadPhotos.class);
                intent.putExtra("upload_type", "image");
                requestCode = 1;
                break;
            case "record":
                intent = new Intent(this, CustomUploadRecord.class);
                intent.putExtra("upload_type", "video");
                requestCode = 2;
                break;
            case "photos":
                intent = new Intent(this, CustomUploadGallery.class);
                intent.putExtra("upload_type", "image");
                requestCode = 3;
                break;
            // Catches "videos" and any other selection.
            default:
                intent = new Intent(this, CustomUploadVideo.class);
                intent.putExtra("upload_type", "video");
                requestCode = 4;
                break;
        }
        intent.putExtra("upload_from", uploadFrom());
        intent.putExtra("upload_user_id", user_id);
        // For example, idParam() "chatroom_id" gives the extra "upload_chatroom_id".
        intent.putExtra("upload_" + idParam(), idValue());
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished upload shows up with the next page of new messages.
        if (requestCode >= 1 && requestCode <= 4 && resultCode == RESULT_OK) {
            // Offline this only updates the subtitle, and the timer tries again on its next tick.
            tryGetNewChatMessages();
        }
    }

    // ---------- MENU ----------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow closes the screen with the slide-out animation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.nothing, R.anim.slide_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    // ---------- TASKS ----------

    /**
     * Asks chatEndpoint() for one page. Page 1 on the first load, the current older page when pulling
     * down, and page 1 again (as 0 here) when polling for new messages.
     */
    private static class GetChatMessages extends AsyncTask<String, String, String> {

        private WeakReference<ToOneChat<?>> activityReference;
        /**
         * 0 means a poll: it is sent as page 1 but handled by didFinishLoadingNew.
         */
        private int page;

        GetChatMessages(ToOneChat<?> context, int page) {
            activityReference = new WeakReference<>(context);
            this.page = page;
        }

        @Override
        protected String doInBackground(String... args) {
            ToOneChat<?> activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            JSONParser jsonParser = new JSONParser();
            SharedPreferences api = activity.getSharedPreferences(API_DATA, MODE_PRIVATE);
            String url = api.getString("link", null) + activity.chatEndpoint() + "?key=" + api.getString("key", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", activity.getSharedPreferences("mainDelegate", MODE_PRIVATE).getString("user_id", null));
            params.put(activity.idParam(), activity.idValue());
            // Every request asks for 20 messages, so pages line up between the first load, polling
            // and older pages.
            params.put("limit", "20");
            // For example, 0 and 1 both send "1", and 3 sends "3".
            params.put("page", String.valueOf(page == 0 ? 1 : page));
            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String rawJSON) {
            ToOneChat<?> activity = activityReference.get();
            if (activity == null) {
                return;
            }
            JSONArray jsonArray = null;
            if (rawJSON != null) {
                try {
                    // Only a JSON array is used; anything else leaves null, which each handler
                    // treats as a failed reply.
                    if (new JSONTokener(rawJSON).nextValue() instanceof JSONArray) {
                        jsonArray = new JSONArray(rawJSON);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            // The page number alone chooses the handler, as described on the class.
            if (page == 0) {
                activity.didFinishLoadingNew(jsonArray);
            } else if (page == 1) {
                activity.didFinishLoading(jsonArray);
            } else {
                activity.didFinishLoadingMore(jsonArray);
            }
        }
    }

    private static class SendMessage extends AsyncTask<String, String, String> {

        private WeakReference<ToOneChat<?>> activityReference;
        private String message;

        SendMessage(ToOneChat<?> chat, String message) {
            activityReference = new WeakReference<>(chat);
            this.message = StringEscapeUtils.escapeJava(message);
        }

        @Override
        protected String doInBackground(String... param) {
            ToOneChat<?> activity = activityReference.get();
            if (activity == null) {
                return null;
            }
            JSONParser jsonParser = new JSONParser();
            SharedPreferences api = activity.getSharedPreferences(API_DATA, Activity.MODE_PRIVATE);
            String url = api.getString("link", null) + activity.sendEndpoint() + "?key=" + api.getString("key", null);

            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", activity.getSharedPreferences("mainDelegate", Activity.MODE_PRIVATE).getString("user_id", null));
            params.put(activity.idParam(), activity.idValue());
            params.put("message", message);
            return jsonParser.makeHttpRequest(url, "POST", params);
        }

        @Override
        protected void onPostExecute(String result) {
            ToOneChat<?> activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // The button comes back whatever the reply, and a poll runs at once so the sent
            // message shows without waiting for the timer.
            activity.sendButton.setVisibility(View.VISIBLE);
            activity.sendProgress.stopAnimation();
            activity.sendProgress.setVisibility(View.GONE);
            activity.tryGetNewChatMessages();

            // A toast appears only for an explicit "saved": false, and the field then keeps its text.
            boolean sent = result != null;
            // No reply (null) keeps the text. An empty reply, a JSON array or {"saved":true}
            // clears it, and {"saved":false,"message":"x"} shows "x" and keeps it.
            if (result != null && result.length() > 0) {
                try {
                    if (new JSONTokener(result).nextValue() instanceof JSONObject) {
                        JSONObject json = new JSONObject(result);
                        if (json.has("saved") && !json.getBoolean("saved")) {
                            sent = false;
                            activity.showAlert(json.has("message") ? json.getString("message") : activity.alertText("title"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (sent) {
                // Clearing the field runs the send button watcher, which disables the button
                // again.
                activity.sendTextField.setText("");
            }
        }
    }
}
