package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.michael.easydialog.EasyDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.mibenia.destinationservices.ChatViews.Adapter.ResortToOneChatAdapter;
import me.mibenia.destinationservices.ChatViews.Model.ResortToOneChatFeedItem;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.Menu.DrawerMenuAdapter;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;

/**
 * Group chat screen. It loads the message history, polls every 5 s for new messages, pages in
 * older ones and shows a one-time hint to the group owner. It also lays out the side drawer
 * according to orientation and refreshes its badges.
 */
public class GroupChat extends ActivityManagePermission implements BadgeTaskCompleted, CompoundButton.OnCheckedChangeListener {

    private Toolbar toolbar;
    private Typeface SLEEKL;
    private RecyclerView chatResultsView;

    private ImageButton actionButton;

    private ResortToOneChatAdapter adapter;
    private List<ResortToOneChatFeedItem> feedsList;

    public int currentPage;

    private CircularProgressView spinner;
    private String subtitleString;
    private TextView navigationSubtitle;
    private boolean received_is_owner;

    private Timer timer;
    private TimerTask timerTask;

    @SuppressWarnings("FieldCanBeLocal")
    private DrawerLayout mDrawerLayout;
    @SuppressWarnings("FieldCanBeLocal")
    private ListView mDrawerList;

    @Override
    public void onBadgeTaskComplete(String output) {
        HOOHSingleton application = (HOOHSingleton)getApplicationContext();
        // An empty or null result keeps the previously stored badges, and the drawer is refreshed
        // from those.
        if (output!= null && output.length() > 0) {
            application.setBadges(output);
        }
        if (mDrawerList != null) {
            DrawerMenuAdapter adapter = (DrawerMenuAdapter)mDrawerList.getAdapter();
            if (adapter != null) {
                ArrayList<String> array = adapter.getNotificationsArray();
                if (array != null) {
                    // Indices 3 to 11 are fixed drawer rows, so the array must hold at least 12
                    // entries or set() throws. A badge that parses to null shows as an empty
                    // string.
                    array.set(3, (MibeniaUtils.parseBadges(application.getBadges(), "menu-resorts") != null) ? MibeniaUtils.parseBadges(application.getBadges(), "menu-resorts") : "");
                    array.set(4, (MibeniaUtils.parseBadges(application.getBadges(), "menu-my-holidays") != null) ? MibeniaUtils.parseBadges(application.getBadges(), "menu-my-holidays") : "");
                    array.set(5, (MibeniaUtils.parseBadges(application.getBadges(), "menu-my-trips") != null) ? MibeniaUtils.parseBadges(application.getBadges(), "menu-my-trips") : "");
                    array.set(6, (MibeniaUtils.parseBadges(application.getBadges(), "menu-my-photos") != null) ? MibeniaUtils.parseBadges(application.getBadges(), "menu-my-photos") : "");
                    array.set(7, (MibeniaUtils.parseBadges(application.getBadges(), "menu-offers-vouchers") != null) ? MibeniaUtils.parseBadges(application.getBadges(), "menu-offers-vouchers") : "");
                    array.set(8, (MibeniaUtils.parseBadges(application.getBadges(), "menu-live-chat") != null) ? MibeniaUtils.parseBadges(application.getBadges(), "menu-live-chat") : "");
                    array.set(9, (MibeniaUtils.parseBadges(application.getBadges(), "menu-groups") != null) ? MibeniaUtils.parseBadges(application.getBadges(), "menu-groups") : "");
                    array.set(10, (MibeniaUtils.parseBadges(application.getBadges(), "menu-my-account") != null) ? MibeniaUtils.parseBadges(application.getBadges(), "menu-my-account") : "");
                    array.set(11, (MibeniaUtils.parseBadges(application.getBadges(), "menu-notification-center") != null) ? MibeniaUtils.parseBadges(application.getBadges(), "menu-notification-center") : "");
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Get references to views
        RelativeLayout mainLayout = (RelativeLayout) findViewById (R.id.masterLayout);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        DrawerLayout.LayoutParams drawerLayoutParams;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape pins the drawer open at 30% of the width and moves the content right by
            // the same amount. A transparent scrim keeps the content from dimming. On a
            // 1920-pixel-wide screen the drawer gets 576 px.
            int drawerWidth = (displayMetrics.widthPixels * 30) / 100;
            drawerLayoutParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerLayoutParams.width = drawerWidth;
            mDrawerList.setLayoutParams(drawerLayoutParams);
            drawerLayoutParams = (DrawerLayout.LayoutParams) mainLayout.getLayoutParams();
            drawerLayoutParams.setMarginStart(drawerWidth);
            mainLayout.setLayoutParams(drawerLayoutParams);
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        } else {
            // In portrait the height is the long side, so the drawer keeps the same width as in
            // landscape. A 1080×1920 screen gives 576 px in both orientations. The content margin
            // resets to 0 and the drawer overlays it behind a translucent black scrim.
            int drawerWidth = (displayMetrics.heightPixels * 30) / 100;
            drawerLayoutParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
            drawerLayoutParams.width = drawerWidth;
            mDrawerList.setLayoutParams(drawerLayoutParams);
            drawerLayoutParams = (DrawerLayout.LayoutParams) mainLayout.getLayoutParams();
            drawerLayoutParams.setMarginStart(0);
            mainLayout.setLayoutParams(drawerLayoutParams);
            mDrawerLayout.setScrimColor(0x99000000);
        }
    }

    private int getActionBarHeight() {
        return (int) getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize}).getDimension(0, 0f);
    }

    /**
     * Stops polling while the activity is not visible.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        stopTimer();
    }

    /**
     * Does nothing while a timer is already running. A task assigned since then is not scheduled,
     * and the running timer keeps its old task.
     */
    private void startTimer() {
        if (timer != null)
            return;
        timer = new Timer();
        // Polls every 5 s after an initial 5 s delay. With fixed-rate scheduling, ticks delayed by
        // a busy thread run back to back to catch up.
        timer.scheduleAtFixedRate(timerTask, 5000, 5000);
    }

    /**
     * Clearing the field lets a later startTimer create a fresh Timer, since a cancelled Timer
     * accepts no more tasks.
     */
    void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startGetNewChatMessages() {
        // A new task is built on every call because a TimerTask whose Timer was cancelled cannot
        // be scheduled again. The task runs on the timer thread, so the fetch is posted to the UI
        // thread, where the views it touches live.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tryGetNewChatMessages();
                    }
                });
            }
        };

        startTimer();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_name);
        final MenuItem settingsItem = item;
        // set your drawable here
        SharedPreferences settings = getSharedPreferences("mainDelegate", 0);
        String photoURL = settings.getString("photo",null);

        // With no stored photo, the menu keeps its default icon. A failed load also leaves the
        // icon unchanged.
        if (photoURL != null) {
            Picasso.get()
                    .load(photoURL)
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                            settingsItem.setIcon(drawable);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The back animation here matches onBackPressed, so both ways out slide the same way.
            case android.R.id.home:
                this.finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                return true;
            case R.id.action_name:
                Intent intent = new Intent(GroupChat.this, MyAccount.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
    }

    private void showAlert(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 20);
        toast.show();
    }

    /**
     * The spinner replaces the action button while loading. When offline, both are restored at
     * once and a toast is shown.
     */
    public void tryGetChatMessages() {
        actionButton.setVisibility(View.INVISIBLE);
        spinner.startAnimation();
        spinner.setVisibility(View.VISIBLE);
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetChatMessages(this).execute();
        } else {
            actionButton.setVisibility(View.VISIBLE);
            spinner.stopAnimation();
            spinner.setVisibility(View.GONE);
            showAlert(_a("content"));
        }
    }

    /**
     * Restores the normal subtitle, which offline polling may have replaced with the connecting
     * text.
     */
    private void didFinishLoading(JSONArray array) {
        navigationSubtitle.setText(subtitleString);
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                ResortToOneChatFeedItem item = new ResortToOneChatFeedItem();
                // Absent keys become empty strings, so the adapter never receives null for these
                // fields.
                if (jsonObject.has("chatroom_id")) {
                    item.setChatroomID(jsonObject.getString("chatroom_id"));
                } else {
                    item.setChatroomID("");
                }
                if (jsonObject.has("chat_id")) {
                    item.setChatID(jsonObject.getString("chat_id"));
                } else {
                    item.setChatID("");
                }
                if (jsonObject.has("message")) {
                    item.setMessage(jsonObject.getString("message"));
                } else {
                    item.setMessage("");
                }
                if (jsonObject.has("thumb")) {
                    item.setThumb(jsonObject.getString("thumb"));
                } else {
                    item.setThumb("");
                }
                if (jsonObject.has("type")) {
                    item.setType(jsonObject.getString("type"));
                } else {
                    item.setType("");
                }
                if (jsonObject.has("created")) {
                    item.setCreated(jsonObject.getString("created"));
                } else {
                    item.setCreated("");
                }
                if (jsonObject.has("time_ago")) {
                    item.setTimeAgo(jsonObject.getString("time_ago"));
                } else {
                    item.setTimeAgo("");
                }
                if (jsonObject.has("direction")) {
                    item.setDirection(jsonObject.getString("direction"));
                } else {
                    item.setDirection("");
                }
                if (jsonObject.has("user_id")) {
                    item.setUserID(jsonObject.getString("user_id"));
                } else {
                    item.setUserID("");
                }
                if (jsonObject.has("user_name")) {
                    item.setUserName(jsonObject.getString("user_name"));
                } else {
                    item.setUserName("");
                }
                if (jsonObject.has("user_photo")) {
                    item.setUserPhoto(jsonObject.getString("user_photo"));
                } else {
                    item.setUserPhoto("");
                }
                if (jsonObject.has("is_owner")) {
                    // Only an integer 1 marks the owner. Other values or types, such as a boolean
                    // or a string, leave the item's default.
                    Object isOwner = jsonObject.get("is_owner");
                    if (isOwner instanceof Integer) {
                        item.setIs_owner((Integer) isOwner == 1);
                    }
                }
                feedsList.add(item);
            }
            adapter.notifyDataSetChanged();
            chatResultsView.smoothScrollToPosition(adapter.getItemCount());
            // Polling starts even when parsing fails partway. Items added before the failure stay
            // in the list.
            startGetNewChatMessages();
        } catch (JSONException e) {
            e.printStackTrace();
            startGetNewChatMessages();
        }
        // The top message is requested after every initial load, whether or not parsing succeeded.
        tryGetTopMessage("get", null, null);
    }

    public void tryGetTopMessage(String action, String param1, String param2) {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetTopMessage(this, action, param1, param2).execute();
        } else {
            tryGetTopMessage(action, param1, param2);
        }
    }

    /**
     * Only the owner sees the hint, and only until the flag is stored.
     */
    private void verifyTopMessageHint() {
        if (!received_is_owner) {
            return;
        }
        // The hint is shown only once
        if (getSharedPreferences("mainDelegate", 0).getBoolean("top_message_group_hint", false)) {
            return;
        }
        showChatHint();
    }

    private void showChatHint() {
        View view = View.inflate(this, R.layout.groups_chat_hint_popover, null);

        // Localized text falls back to the bundled string resource when no translation is
        // returned.
        String display_text = Localize.translate(this, "MenuViews", "ShowTopMessageHint", "topMessage");

        if (display_text == null) {
            display_text = getString(R.string.groups_chat_hint_message);
        }

        TextView message = (TextView)view.findViewById(R.id.hintText);

        message.setTextSize(15f);
        message.setTypeface(SLEEKL);
        message.setText(display_text);

        // View's button
        String button_text = Localize.translate(this, "MenuViews", "ShowTopMessageHint", "gotItButton");

        if (button_text == null) {
            button_text = getString(R.string.groups_chat_hint_button);
        }

        // This local button shadows the actionButton field. It belongs to the inflated hint
        // layout.
        Button actionButton = (Button)view.findViewById(R.id.gotItButton);
        actionButton.setTextSize(13f);
        actionButton.setTypeface(SLEEKL);
        actionButton.setText(button_text);

        DisplayMetrics resources = getResources().getDisplayMetrics();
        RelativeLayout loginForm = (RelativeLayout) view.findViewById(R.id.relativeGroupLayout);
        // Leaves 150 px beside the popover. On a 1080 px wide screen it is 930 px wide.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(resources.widthPixels - 150, ViewGroup.LayoutParams.WRAP_CONTENT);
        loginForm.setLayoutParams(layoutParams);

        // Showing a dialog on a finishing activity would fail when the window is added.
        if (!isFinishing()) {
            final EasyDialog hint_dialog = new EasyDialog(this)
                    .setLayout(view)
                    .setBackgroundColor(getResources().getColor(R.color.color_white))
                    .setLocationByAttachedView(toolbar)
                    .setGravity(1)
                    .setAnimationAlphaShow(100, 0f, 1.0f)
                    .setAnimationAlphaDismiss(100, 1.0f, 0f)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(false)
                    .setMarginLeftAndRight(0, 0)
                    .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                    .show();

            Window window = hint_dialog.getDialog().getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));
                window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
            }

            // The flag is set only by this button. Dismissing the hint with an outside touch does
            // not set it, so the hint can appear again.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hint_dialog.dismiss();
                    SharedPreferences.Editor settings = getSharedPreferences("mainDelegate", 0).edit();
                    settings.putBoolean("top_message_group_hint",true);
                    settings.apply();
                }
            });
        }
    }

    public void tryGetMoreMessages() {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetMoreMessages(this).execute();
        } else {
            navigationSubtitle.setText(R.string.one_to_one_connecting);
            tryGetMoreMessages();
        }
    }

    /**
     * Older messages go in front while each page keeps its own order. With the list [c, d] and a
     * page [a, b], the first reverse gives [d, c], appending the reversed page gives [d, c, b, a],
     * and the final reverse gives [a, b, c, d].
     */
    private void didFinishLoadingMore(JSONArray array) {
        try {
            // Older messages go in front: reverse the list, append the page backwards, reverse again
            Collections.reverse(feedsList);
            JSONArray reversed = new JSONArray();
            for (int i = array.length() - 1; i >= 0; i--) {
                reversed.put(array.get(i));
            }
            for (int i = 0; i < reversed.length(); i++) {
                JSONObject jsonObject = reversed.getJSONObject(i);
                ResortToOneChatFeedItem item = new ResortToOneChatFeedItem();
                if (jsonObject.has("chatroom_id")) {
                    item.setChatroomID(jsonObject.getString("chatroom_id"));
                } else {
                    item.setChatroomID("");
                }
                if (jsonObject.has("chat_id")) {
                    item.setChatID(jsonObject.getString("chat_id"));
                } else {
                    item.setChatID("");
                }
                if (jsonObject.has("message")) {
                    item.setMessage(jsonObject.getString("message"));
                } else {
                    item.setMessage("");
                }
                if (jsonObject.has("thumb")) {
                    item.setThumb(jsonObject.getString("thumb"));
                } else {
                    item.setThumb("");
                }
                if (jsonObject.has("type")) {
                    item.setType(jsonObject.getString("type"));
                } else {
                    item.setType("");
                }
                if (jsonObject.has("created")) {
                    item.setCreated(jsonObject.getString("created"));
                } else {
                    item.setCreated("");
                }
                if (jsonObject.has("time_ago")) {
                    item.setTimeAgo(jsonObject.getString("time_ago"));
                } else {
                    item.setTimeAgo("");
                }
                if (jsonObject.has("direction")) {
                    item.setDirection(jsonObject.getString("direction"));
                } else {
                    item.setDirection("");
                }
                if (jsonObject.has("user_id")) {
                    item.setUserID(jsonObject.getString("user_id"));
                } else {
                    item.setUserID("");
                }
                if (jsonObject.has("user_name")) {
                    item.setUserName(jsonObject.getString("user_name"));
                } else {
                    item.setUserName("");
                }
                if (jsonObject.has("user_photo")) {
                    item.setUserPhoto(jsonObject.getString("user_photo"));
                } else {
                    item.setUserPhoto("");
                }
                if (jsonObject.has("is_owner")) {
                    Object isOwner = jsonObject.get("is_owner");
                    if (isOwner instanceof Integer) {
                        item.setIs_owner((Integer) isOwner == 1);
                    }
                }
                feedsList.add(item);
            }
            Collections.reverse(feedsList);
            adapter.notifyDataSetChanged();
            // Advances only after the whole page has parsed. A parse failure leaves the page
            // number unchanged and retries the load.
            currentPage++;
        } catch (JSONException e) {
            e.printStackTrace();
            // Shows the connecting state before retrying the page load.
            String connecting_text = Localize.translate(this, "MenuViews", "GroupChatView", "title_connecting");
            if (connecting_text == null) {
                connecting_text = getString(R.string.one_to_one_connecting);
            }
            navigationSubtitle.setText(connecting_text);
            tryGetMoreMessages();
        }
    }

    /**
     * Called by the timer on the UI thread. When offline it only updates the subtitle, and the
     * next tick tries again.
     */
    public void tryGetNewChatMessages() {
        if (MibeniaUtils.isNetworkAvailable(this)) {
            new GetNewChatMessages(this).execute();
        } else {
            String connecting_text = Localize.translate(this, "MenuViews", "GroupChatView", "title_connecting");
            if (connecting_text == null) {
                connecting_text = getString(R.string.one_to_one_connecting);
            }
            // Avoids resetting the subtitle to the same text on every 5 s tick while offline.
            if (!navigationSubtitle.getText().toString().equals(connecting_text)) {
                navigationSubtitle.setText(connecting_text);
            }
        }
    }

}
