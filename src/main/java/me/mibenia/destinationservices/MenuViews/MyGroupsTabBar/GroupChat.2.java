package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;
import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.mibenia.destinationservices.ChatViews.Adapter.ResortToOneChatAdapter;
import me.mibenia.destinationservices.ChatViews.Adapter.ResortUsersAdapter;
import me.mibenia.destinationservices.ChatViews.Listeners.ResortUsersOnItemClickListener;
import me.mibenia.destinationservices.ChatViews.Model.ResortToOneChatFeedItem;
import me.mibenia.destinationservices.ChatViews.Model.ResortUsersFeedItem;
import me.mibenia.destinationservices.FWLAlert.MibeniaEditText;
import me.mibenia.destinationservices.FWLAlert.MibeniaEditTextListener;
import me.mibenia.destinationservices.FWLAlert.MibeniaMentionSpan;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.PopupList;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Viewers.SingleImagePreview;

import org.apache.commons.lang3.StringEscapeUtils;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

/**
 * Group chat screen with a message list, long-press menus, a pinned top message, a side drawer and
 * @-mentions kept as MibeniaMentionSpan in the input. Owner-only actions depend on
 * received_is_owner.
 */
public class GroupChat extends ActivityManagePermission implements BadgeTaskCompleted, CompoundButton.OnCheckedChangeListener {

    public boolean isTablet;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager linearLayoutManager;
    public String groupID;
    private String chatroomID;
    private CircleImageView avatar;
    private RecyclerView usersResultsView;
    private List<ResortUsersFeedItem> usersFeedsList;
    private List<ResortUsersFeedItem> usersFeedsListDisplay;
    private ResortUsersAdapter usersAdapter;
    public String resort_id, resort_name;

    private int primary_color;
    private int secondary_color;
    private String avatarLink;
    private String subtitleString;
    private RelativeLayout pinContainer;
    private TextView pinMessage;
    private CircularProgressView spinner;
    private Toolbar toolbar;
    private ImageButton actionButton;
    private ImageButton sendButton;
    private CircularProgressView sendProgress;
    private ResortToOneChatAdapter adapter;
    private RecyclerView chatResultsView;
    private List<ResortToOneChatFeedItem> feedsList;
    private Typeface SLEEKB;
    private Typeface SLEEKL;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private MibeniaEditText sendTextField;
    private TextView navigationSubtitle;
    private String privacy;
    private String share_text;
    private String invite_code;
    /**
     * Set in onTextChanged and read in afterTextChanged for the same edit.
     */
    private boolean userIsDeleting;
    /**
     * Adds the owner-only popup items and sends pin removal through tryGetTopMessage.
     */
    private boolean received_is_owner;
    /**
     * Cleared when a non-owner hides the pinned banner.
     */
    private boolean has_top_message;

    /**
     * Tap and long-press callbacks for the chat list, given the row view and its adapter position.
     */
    private interface ClickListener {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);


        // Both colors must be set before the window, toolbar and icon tints below read them.
        createPrimaryColor();
        createSecondaryColor();

        Window window = GroupChat.this.getWindow();
        if (window != null) {
            // The status bar color only takes effect when the window draws system bar backgrounds
            // and the translucent status flag is cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(primary_color);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.backgroundColorPrim));
        }

        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            // Phones are locked to portrait on every API level except 26, where orientation is
            // left unspecified. Tablets are not changed here.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        SLEEKL = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisl.ttf");
        SLEEKB = Typeface.createFromAsset(getAssets(), "fonts/weblysleekuisb.ttf");

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // With no extras these all stay null. Only resort_id and resort_name fall back to ""
            // when missing.
            groupID = extras.getString("group_id");
            chatroomID = extras.getString("chatroom_id");
            subtitleString = extras.getString("subtitle");
            avatarLink = extras.getString("avatar_link");
            privacy = extras.getString("privacy");
            invite_code = extras.getString("invite_code");
            share_text = extras.getString("share_text");
            resort_id = extras.getString("resort_id", "");
            resort_name = extras.getString("resort_name", "");
        }

        subtitleString = StringEscapeUtils.unescapeJava(subtitleString);

        pinContainer = (RelativeLayout) findViewById(R.id.pinContainer);
        pinMessage = (TextView) findViewById(R.id.pinMessage);
        ImageButton removePinButton = (ImageButton) findViewById(R.id.removePinButton);
        removePinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-owners only hide the banner on this device and clear has_top_message. Owners
                // go through tryGetTopMessage with "delete", and nothing is hidden here for them.
                if (!received_is_owner) {
                    pinContainer.setVisibility(View.GONE);
                    pinMessage.setText("");
                    has_top_message = false;
                } else {
                    tryGetTopMessage("delete", null, null);
                }
            }
        });

        pinMessage.setTextSize(13);
        pinMessage.setTypeface(SLEEKL);

        spinner = (CircularProgressView) findViewById(R.id.spinner);

        actionButton = (ImageButton) findViewById(R.id.actionButton);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActions();
            }
        });

        // Navigation Bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The visible title comes from toolbar_title, so the action bar's own title is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A null translation falls back to the bundled string. Every label below follows this
        // pattern.
        String mainTitle = Localize.translate(this, "MenuViews", "GroupChatView", "title");
        if (mainTitle == null) {
            mainTitle = getString(R.string.group_chat_main_title);
        }

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(SLEEKL);
        toolbarTitle.setText(mainTitle);
        toolbarTitle.setTextSize(16);

        // The subtitle starts as the connecting text.
        String subtitle = Localize.translate(this, "MenuViews", "GroupChatView", "title_connecting");
        if (subtitle == null) {
            subtitle = getString(R.string.one_to_one_connecting);
        }

        navigationSubtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        navigationSubtitle.setTypeface(SLEEKB);
        navigationSubtitle.setAlpha((float) 0.6);
        navigationSubtitle.setTextSize(12);
        navigationSubtitle.setText(subtitle);

        toolbar.setNavigationIcon(R.drawable.gobackicon);
        toolbar.setBackgroundColor(primary_color);

        avatar = (CircleImageView) findViewById(R.id.avatar);
        // fit() waits until the avatar view is laid out and scales the image to its size.
        Picasso.get().load(avatarLink).fit().into(avatar);

        TextView userTitle = (TextView) findViewById(R.id.userTitle);
        userTitle.setTypeface(SLEEKL);
        userTitle.setTextSize(20);
        userTitle.setText(subtitleString);

        String placeholder = Localize.translate(this, "MenuViews", "GroupChatView", "sendField");
        if (placeholder == null) {
            placeholder = getString(R.string.one_to_one_placeholder);
        }

        sendTextField = (MibeniaEditText) findViewById(R.id.sendTextField);
        sendTextField.setTypeface(SLEEKL);
        sendTextField.setTextSize(15);
        sendTextField.setHint(placeholder);

        sendProgress = (CircularProgressView) findViewById(R.id.sendProgress);
        sendProgress.setColor(secondary_color);

        sendButton = (ImageButton) findViewById(R.id.sendButton);
        // Stays disabled until afterTextChanged sees non-empty text.
        sendButton.setEnabled(false);

        sendTextField.addListener(new MibeniaEditTextListener() {
            @Override
            public void onPaste() {
                SpannableStringBuilder ssb = new SpannableStringBuilder(sendTextField.getText());
                // Matches a double-bracket token non-greedily, so two tokens in one paste stay
                // separate matches instead of one match running from the first "[[" to the last
                // "]]".
                Pattern pattern = Pattern.compile("\\[{2}.*?]{2}");
                Matcher m = pattern.matcher(ssb.toString());
                int count = 0;
                while (m.find()) {
                    count++;
                }
                if (count > 0) {
                    // Each pass rescans from the start and converts only the first remaining
                    // [[...]] token, because replacing it shifts every later offset. The first
                    // scan fixes how many passes run. For example, "hi [[a]] and [[b]]" gives 2
                    // passes; after pass one the "[[a]]" text is gone, so pass two finds "[[b]]".
                    for (int i = 0; i <count; i++) {
                        Matcher m2 = pattern.matcher(ssb.toString());
                        while (m2.find()) {
                            int start = m2.start();
                            int end = m2.end();
                            String result = ssb.toString().subSequence(start, end).toString();
                            // The username and user id both come from the matched token through
                            // getUserInfo. The span is set before the token text is swapped for
                            // "@" plus the username.
                            ssb.setSpan(new MibeniaMentionSpan(getUserInfo("username", result), getUserInfo("user_id", result)), start, end, 0);
                            ssb.replace(start, end, "@" + getUserInfo("username", result));
                            break;
                        }
                    }
                }
                sendTextField.setText(ssb);
                // A trailing space follows the pasted text, and the caret is moved to the end.
                sendTextField.append(" ");
                if (sendTextField.getText() != null) {
                    int position = sendTextField.getText().length();
                    sendTextField.setSelection(position);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable mMessage = sendTextField.getText();
                if (mMessage == null) {
                    return;
                }

                // Turns each mention span back into the "[[%s:%s]]" token form before sending, the
                // same bracket form the paste handler expands. Span positions are read again for
                // every span because each replacement changes the text length and moves the spans
                // after it.
                for (MibeniaMentionSpan span : mMessage.getSpans(0, mMessage.length(), MibeniaMentionSpan.class)) {
                    mMessage.replace(
                            mMessage.getSpanStart(span),
                            mMessage.getSpanEnd(span),
                            String.format("[[%s:%s]]", span.getID(),span.getURL().replace("@", ""))
                    );
                }

                // Clearing the field afterwards runs the text watcher, which disables the send
                // button again.
                trySendMessage(mMessage.toString());
                mMessage.clear();
                sendTextField.getText().clear();
            }
        });

        ImageButton uploadButton = (ImageButton) findViewById(R.id.uploadButton);
        Drawable uploadDrawable = ContextCompat.getDrawable(this, R.drawable.chat_upload_icon);
        if (uploadDrawable != null) {
            // mutate() gives this drawable its own state, so the tint does not reach other uses of
            // the same resource. Without a drawable, the untinted resource is used instead.
            uploadDrawable = DrawableCompat.wrap(uploadDrawable).mutate();
            DrawableCompat.setTint(uploadDrawable, secondary_color);
        }
        if (uploadDrawable != null) {
            uploadButton.setImageDrawable(uploadDrawable);
        } else {
            uploadButton.setImageResource(R.drawable.chat_upload_icon);
        }

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadActionSheet();
            }
        });

        sendTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A replacement shorter than the text it replaced counts as deleting.
                // afterTextChanged reads this flag for the same edit.
                userIsDeleting = before > count;

                // When every loaded user is already tagged there is nothing left to suggest.
                // usersFeedsList is null until the users load, and this check is skipped then.
                if (usersFeedsList != null && getTagsArray().size() == usersFeedsList.size()) {
                    return;
                }

                String text = s.toString();
                String mentionString = null;
                String last;
                if (text.length() > 0) {
                    last = text.substring(text.length() - 1);

                    // Three cases pick the filter text. A bare trailing "@" gives an empty filter,
                    // and "@" plus one character gives that character. Anything longer goes to the
                    // regex below.
                    if (last.equals("@")) {
                        mentionString = "";
                    } else if (text.length() > 1) {
                        String secondLast = text.substring(text.length() - 2, text.length() - 1);

                        if (secondLast.equals("@")) {
                            mentionString = text.substring(text.length() - 1);
                        } else {
                            // Needs at least two name characters after "@", optionally split by
                            // one space, and the match must end the text apart from one whitespace
                            // character. For example, "hi @jo sm" yields "jo sm". The
                            // one-character case is caught by the branch above.
                            Pattern pattern = Pattern.compile("@([A-Za-z0-9_-]+[ ]?([A-Za-z0-9_-]+))(\\s)?$");
                            Matcher m = pattern.matcher(text);

                            while (m.find()) {
                                mentionString = m.group(1);
                            }
                        }
                    }

                    if (mentionString != null || last.equals("@")) {
                        showResortUsers(true);
                    } else {
                        showResortUsers(false);
                    }

                    // Receives null when no mention is being typed.
                    filterUsersArrayBy(mentionString);
                } else {
                    showResortUsers(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    Drawable sendDrawable = ContextCompat.getDrawable(GroupChat.this, R.drawable.new_chat_send_enabled);
                    if (sendDrawable != null) {
                        sendDrawable = DrawableCompat.wrap(sendDrawable).mutate();
                        DrawableCompat.setTint(sendDrawable, secondary_color);
                    }
                    if (sendDrawable != null) {
                        sendButton.setImageDrawable(sendDrawable);
                    } else {
                        sendButton.setImageResource(R.drawable.new_chat_send_enabled);
                    }

                    sendButton.setEnabled(true);
                    chatResultsView.smoothScrollToPosition(adapter.getItemCount());
                } else {
                    sendButton.setImageResource(R.drawable.new_chat_send_disabled);
                    sendButton.setEnabled(false);
                }

                if (userIsDeleting) {
                    MibeniaMentionSpan[] spans = s.getSpans(0, s.length(), MibeniaMentionSpan.class);
                    int position = 0;
                    for (MibeniaMentionSpan span : spans) {
                        position += 1;

                        // Only the last mention is removed when deleting right after it
                        if (position == spans.length) {
                            int mentionStart = s.getSpanStart(span);
                            int mentionEnd = s.getSpanEnd(span);

                            // Fires only when the caret sits exactly one past the mention's end.
                            // For example, in "@Ann  " the mention covers 0 to 4. One backspace
                            // leaves "@Ann " with the caret at 5, so the whole "@Ann" is removed.
                            if (sendTextField.getSelectionEnd() == mentionEnd + 1) {
                                s.removeSpan(span);
                                // Editing s inside afterTextChanged runs this watcher again for
                                // the removal.
                                s.replace(mentionStart, mentionEnd, "");

                                showResortUsers(false);
                                usersFeedsListDisplay.clear();

                                // The removed user can be suggested again: the suggestion list is
                                // rebuilt from every user whose id is not in getTagsArray.
                                for (ResortUsersFeedItem user : usersFeedsList) {
                                    if (!getTagsArray().contains(user.getUser_id())) {
                                        usersFeedsListDisplay.add(user);
                                    }
                                }

                                usersAdapter.notifyDataSetChanged();
                                resizeUsersRecyclerView();
                            }
                        }
                    }
                }
            }
        });

        // Users mention list
        usersResultsView = (RecyclerView) findViewById(R.id.usersResultsView);
        LinearLayoutManager userLinearLayoutManager = new LinearLayoutManager(this);
        usersResultsView.setLayoutManager(userLinearLayoutManager);
        usersFeedsListDisplay = new ArrayList<ResortUsersFeedItem>();
        // Placeholder row with user id "0", shown before any real users are in the display list.
        ResortUsersFeedItem firstUserItem = new ResortUsersFeedItem();
        firstUserItem.setUser_photo(null);
        firstUserItem.setUser_name("Please wait...");
        firstUserItem.setUser_first_name("Please");
        firstUserItem.setUser_last_name("wait...");
        firstUserItem.setUser_id("0");
        usersFeedsListDisplay.add(firstUserItem);
        usersAdapter = new ResortUsersAdapter(this, usersFeedsListDisplay);
        usersResultsView.setAdapter(usersAdapter);
        usersAdapter.setOnItemClickListener(new ResortUsersOnItemClickListener() {
            @Override
            public void onItemClick(ResortUsersFeedItem item, View v) {
                if (sendTextField.getText() == null) return;

                if (sendTextField.getText().toString().length() == 0) return;

                showResortUsers(false);
                String text = sendTextField.getText().toString();
                String mentionString = null;
                int start = 0;
                int end = 0;
                if (text.length() > 0) {
                    String last = text.substring(text.length() - 1);
                    if (last.equals("@")) {
                        start = text.length() - 1;
                        end = text.length();
                        mentionString = last;
                    } else {
                        // This pattern is not anchored and allows spaces, so the loop keeps the
                        // last "@" match anywhere in the text. For example, "hi @jo" gives start 3
                        // and end 6; picking "john" yields "hi @john" with the span over 3 to 8.
                        Pattern pattern = Pattern.compile("@([A-Za-z0-9_ -]+)");
                        Matcher m = pattern.matcher(text);

                        while (m.find()) {
                            start = m.start();
                            end = m.end();
                            mentionString = m.group(1);
                        }
                    }
                }

                if (mentionString != null) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(sendTextField.getText());
                    ssb.replace(start, end, "@" + item.getUser_name());
                    // The span length is the username length plus one for the "@".
                    ssb.setSpan(new MibeniaMentionSpan(item.getUser_name(), item.getUser_id()), start, start + item.getUser_name().length() + 1, 0);
                    sendTextField.setText(ssb);
                    // With these two trailing spaces, a single backspace puts the caret one past
                    // the mention, and afterTextChanged then removes the whole mention.
                    sendTextField.append("  ");

                    int position = sendTextField.getText().length();
                    sendTextField.setSelection(position);
                }

                usersFeedsListDisplay.clear();

                for (ResortUsersFeedItem user : usersFeedsList) {
                    if (!getTagsArray().contains(user.getUser_id())) {
                        usersFeedsListDisplay.add(user);
                    }
                }

                usersAdapter.notifyDataSetChanged();
                resizeUsersRecyclerView();
            }
        });

        // Chat message list
        chatResultsView = (RecyclerView) findViewById(R.id.chatResultsView);
        linearLayoutManager = new LinearLayoutManager(this);
        chatResultsView.setLayoutManager(linearLayoutManager);
        feedsList = new ArrayList<>();
        adapter = new ResortToOneChatAdapter(this, feedsList);
        chatResultsView.setAdapter(adapter);
        chatResultsView.addOnItemTouchListener(new RecyclerTouchListener(this, chatResultsView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (feedsList == null || feedsList.size() < 1) {
                    return;
                }

                final ResortToOneChatFeedItem item = feedsList.get(position);

                if (item.getDirection().equals("left") && item.getType().equals("text")) {
                    CircleImageView userPhoto = (CircleImageView) view.findViewById(R.id.userPhoto);
                    TextView userTitle = (TextView) view.findViewById(R.id.userTitle);
                    // The handlers that open the user's bio from the photo and title are attached
                    // when a left-side text row is tapped.
                    userPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToUserBio(item);
                        }
                    });
                    userTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToUserBio(item);
                        }
                    });
                }

                // Image rows open the in-app preview with a fade. Video and file rows pass the
                // message URL to an external viewer, as "video/mp4" or any type. Other types do
                // nothing on tap.
                switch (item.getType()) {
                    case "image":
                        Intent mediaIntent = new Intent(GroupChat.this, SingleImagePreview.class);
                        mediaIntent.putExtra("user_name", item.getUserName());
                        mediaIntent.putExtra("user_photo", item.getUserPhoto());
                        mediaIntent.putExtra("image", item.getMessage());
                        startActivity(mediaIntent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        break;
                    case "video":
                        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                        videoIntent.setDataAndType(Uri.parse(item.getMessage()), "video/mp4");
                        startActivity(videoIntent);
                        break;
                    case "file":
                        Intent fileNewIntent = new Intent(Intent.ACTION_VIEW);
                        fileNewIntent.setDataAndType(Uri.parse(item.getMessage()), "*/*");
                        startActivity(fileNewIntent);
                        break;
                }
            }

            @Override
            public void onLongClick(View view, final int position) {
                if (feedsList == null || feedsList.size() < 1) {
                    return;
                }

                final ResortToOneChatFeedItem item = feedsList.get(position);
                // Popup indexes follow the order cells are added. Text rows are Copy, Delete, Pin
                // to top, and media rows are Share, Delete. Owner-only cells are added only when
                // received_is_owner, so a non-owner on a left row only ever sees index 0.
                List<String> popupCells = new ArrayList<String>();

                if (item.getDirection().equals("left")) {
                    if (item.getType().equals("text")) {
                        String copyText = "Copy";

                        popupCells.add(copyText);

                        if (received_is_owner) {
                            String deleteText = "Delete";
                            String deleteTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "deleteMenuItem");
                            if (deleteTerm != null) {
                                deleteText = deleteTerm;
                            }

                            String pinText  = "Pin to top";
                            String pinTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "pinMenuItem");
                            if (pinTerm != null) {
                                pinText = pinTerm;
                            }

                            popupCells.add(deleteText);
                            popupCells.add(pinText);
                        }

                        new PopupList(GroupChat.this).bind(view, popupCells, new PopupList.PopupListListener() {
                            @Override
                            public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                                return true;
                            }

                            @Override
                            public void onPopupListClick(View contextView, int contextPosition, int index) {
                                if (index == 0) {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    if (clipboard != null) {
                                        // The stored message holds Java-style escapes, which are
                                        // expanded before copying.
                                        ClipData clip = ClipData.newPlainText("chat label", StringEscapeUtils.unescapeJava(item.getMessage()));
                                        clipboard.setPrimaryClip(clip);

                                        String copyAlert = "Text copied to clipboard!";
                                        String alertTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "pasteboard_true");
                                        if (alertTerm != null) {
                                            copyAlert = alertTerm;
                                        }

                                        Toast toast = Toast.makeText(getApplicationContext(), copyAlert, Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                        toast.show();
                                    }
                                } else if (index == 1) {
                                    tryDeleteMessage(position, item.getChatID());
                                } else {
                                    tryGetTopMessage("set", item.getChatID(), item.getMessage());
                                }
                            }
                        });

                    } else {
                        String shareText = "Share";
                        String shareTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "shareMenuItem");
                        if (shareTerm != null) {
                            shareText = shareTerm;
                        }

                        popupCells.add(shareText);

                        if (received_is_owner) {
                            String deleteText = "Delete";
                            String deleteTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "deleteMenuItem");
                            if (deleteTerm != null) {
                                deleteText = deleteTerm;
                            }

                            popupCells.add(deleteText);
                        }

                        new PopupList(GroupChat.this).bind(view, popupCells, new PopupList.PopupListListener() {
                            @Override
                            public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                                return true;
                            }

                            @Override
                            public void onPopupListClick(View contextView, int contextPosition, int index) {
                                if (index == 0) {
                                    // Sharing needs both storage permissions. The download runs
                                    // right away or once they are granted. A denial shows a toast
                                    // and redraws the list.
                                    if (!isPermissionsGranted(GroupChat.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                                        askCompactPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                                            @Override
                                            public void permissionGranted() {
                                                tryDownloadFileToShare(position, item.getMessage());
                                            }

                                            @Override
                                            public void permissionDenied() {
                                                Toast toast = Toast.makeText(GroupChat.this, _a("title"), Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                                toast.show();
                                                adapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void permissionForeverDenied() {
                                                Toast toast = Toast.makeText(GroupChat.this, _a("title"), Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                                toast.show();
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    } else {
                                        tryDownloadFileToShare(position, item.getMessage());
                                    }
                                } else {
                                    tryDeleteMessage(position, item.getChatID());
                                }

                            }
                        });
                    }
                } else {
                    if (item.getType().equals("text")) {
                        String deleteText = "Delete";
                        String deleteTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "deleteMenuItem");
                        if (deleteTerm != null) {
                            deleteText = deleteTerm;
                        }

                        popupCells.add("Copy");
                        popupCells.add(deleteText);

                        if (received_is_owner) {
                            String pinText  = "Pin to top";
                            String pinTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "pinMenuItem");
                            if (pinTerm != null) {
                                pinText = pinTerm;
                            }

                            popupCells.add(pinText);
                        }

                        new PopupList(GroupChat.this).bind(view, popupCells, new PopupList.PopupListListener() {
                            @Override
                            public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                                return true;
                            }

                            @Override
                            public void onPopupListClick(View contextView, int contextPosition, int index) {
                                if (index == 0) {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    if (clipboard != null) {
                                        ClipData clip = ClipData.newPlainText("chat label", StringEscapeUtils.unescapeJava(item.getMessage()));
                                        clipboard.setPrimaryClip(clip);

                                        String copyAlert = "Text copied to clipboard!";
                                        String alertTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "pasteboard_true");
                                        if (alertTerm != null) {
                                            copyAlert = alertTerm;
                                        }

                                        Toast toast = Toast.makeText(getApplicationContext(), copyAlert, Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                        toast.show();
                                    }
                                } else if (index == 1) {
                                    tryDeleteMessage(position, item.getChatID());
                                } else {
                                    tryGetTopMessage("set", item.getChatID(), item.getMessage());
                                }
                            }
                        });
                    } else {
                        String shareText = "Share";
                        String shareTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "shareMenuItem");
                        if (shareTerm != null) {
                            shareText = shareTerm;
                        }

                        String deleteText = "Delete";
                        String deleteTerm = Localize.translate(GroupChat.this, "MenuViews", "GroupChatView", "deleteMenuItem");
                        if (deleteTerm != null) {
                            deleteText = deleteTerm;
                        }

                        popupCells.add(shareText);
                        popupCells.add(deleteText);

                        new PopupList(GroupChat.this).bind(view, popupCells, new PopupList.PopupListListener() {
                            @Override
                            public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                                return true;
                            }

                            @Override
                            public void onPopupListClick(View contextView, int contextPosition, int index) {
                                if (index == 0) {
                                    if (!isPermissionsGranted(GroupChat.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                                        askCompactPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                                            @Override
                                            public void permissionGranted() {
                                                tryDownloadFileToShare(position, item.getMessage());
                                            }

                                            @Override
                                            public void permissionDenied() {
                                                Toast toast = Toast.makeText(GroupChat.this, _a("title"), Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                                toast.show();
                                                adapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void permissionForeverDenied() {
                                                Toast toast = Toast.makeText(GroupChat.this, _a("title"), Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                                toast.show();
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    } else {
                                        tryDownloadFileToShare(position, item.getMessage());
                                    }
                                } else {
                                    tryDeleteMessage(position, item.getChatID());
                                }
                            }
                        });
                    }
                }
            }
        }));

        // Pull-to-refresh calls tryGetMoreMessages rather than tryGetChatMessages.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                tryGetMoreMessages();
            }
        });

        // initBroadcast runs before the first message fetch.
        initBroadcast();
        // Start getting messages
        tryGetChatMessages();

        // Sliding Navigation Drawer
        mDrawerList = (ListView) findViewById(R.id.navList);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.resort_to_one_chat);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // Lets the drawer intercept touches again.
        mDrawerLayout.requestDisallowInterceptTouchEvent(false);

        addDrawerItems();
        setupTabletDrawer();
        // Loads the users for mentions. Nothing above assigns usersFeedsList, so it stays null
        // until it is set elsewhere.
        tryGetResortUsers();
    }
}
