/*
 * Shows the user's groups as a paged RecyclerView inside a scroll container and drives the
 * popovers for creating, editing and acting on a group, while the hosting GroupsTabBar activity
 * makes the network calls. Reaching the bottom of the scroll view sets groupsTabBarMyGroupsReached
 * and asks the activity for more rows. didFinishLoading hands each JSON page to the
 * ParseResultArray task, whose onPostExecute appends the parsed items to the shared feed list and
 * calls updateFeedsList; after the next layout, that method advances the activity's page counter
 * and clears the flag. Tapping a row opens the group chat or a user profile, and its action button
 * opens a popover whose buttons depend on ownership, the primary flag and privacy. The add and
 * manage popovers keep their widgets and the public resort and photo values as fragment fields,
 * and onCheckedChanged updates the privacy label of whichever toggle changed.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.michael.easydialog.EasyDialog;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import me.mibenia.destinationservices.FWLAlert.MibeniaSwitch;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.ImageUploadClasses.PHAssetsPicker;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Adapter.GroupsTabBarMyGroupsAdapter;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Listeners.GroupsTabBarMyGroupsOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.GroupsTabBarMyGroupsFeedItem;
import me.mibenia.destinationservices.NormalUser.UserResorts;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.UserBioTabBar;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

/**
 * Registers itself as the checked-change listener on both privacy toggles. One onCheckedChanged
 * therefore serves the add popover and the manage popover and tells them apart by view id.
 */
public class GroupsTabBarMyGroupsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Host activity, cast from getActivity in onCreateView and assigned only when a host exists.
     * Every label lookup, dialog, intent and page request in this class goes through it, so the
     * methods other than onCreateView rely on it being set.
     */
    private GroupsTabBar mainActivity;

    /**
     * The list view, its adapter and the backing list are created together in onCreateView. The
     * adapter is handed groupsTabBarMyGroupsFeedsList at construction, and ParseResultArray
     * appends into that same list before the adapter is notified.
     */
    RecyclerView groupsTabBarMyGroupsResultsView;
    GroupsTabBarMyGroupsAdapter groupsTabBarMyGroupsAdapter;
    List<GroupsTabBarMyGroupsFeedItem> groupsTabBarMyGroupsFeedsList;
    CircularProgressView groupsTabBarMyGroupsSpinner;
    /**
     * Paging guard. It is set to true when the bottom of the scroll container is reached and a
     * page is requested. It is cleared only by the one-shot layout listener in updateFeedsList,
     * and while it is true further bottom-reached events request nothing.
     */
    boolean groupsTabBarMyGroupsReached = false;
    /**
     * Public scroll container found under main_scroll_container. fragmentContainer is looked up
     * from the same id, so both fields point at one view held under two types.
     */
    public ScrollViewListener scrollView;

    /**
     * Widgets of the create-group popover. They are replaced each time addGroupAction builds a new
     * popover, so they refer to the most recent one.
     */
    private TextView privacy_text_view_add_group;
    MibeniaSwitch privacy_toggle_add_group;
    /**
     * Public and shared by both popovers: addGroupAction and manageGroupAction each reassign it,
     * so it points at the image of whichever popover was built last.
     */
    public CircleImageView group_photo;
    EditText group_field_add_group;
    EditText resort_field_add_group;
    Button create_group_add_group;
    CircularProgressView spinner_add_group;
    /**
     * Holds the last shown add-group popover; manage_group_dialog plays the same role for the edit
     * popover.
     */
    EasyDialog add_group_dialog;
    /**
     * The current row popover, kept as a field so each of its button listeners can dismiss it
     * before acting. Each actions call overwrites it with the new popover.
     */
    private EasyDialog actions_dialog;

    /**
     * Widgets of the edit popover built in manageGroupAction. Like the add-group widgets, they are
     * refreshed on every call and refer to the latest popover.
     */
    private TextView privacy_text_view_manage_group;
    MibeniaSwitch privacy_toggle_manage_group;
    EditText group_field_manage_group;
    EditText resort_field_manage_group;
    Button create_group_manage_group;
    CircularProgressView spinner_manage_group;
    EasyDialog manage_group_dialog;

    /**
     * Broadcast choosers for the add and manage popovers. They are assigned only when the
     * application object supplies a broadcast JSON object; otherwise they keep their previous
     * value, or null.
     */
    Spinner spinner_broadcast;
    Spinner spinner_broadcast_manage;

    /**
     * Scroll container used by refresh, willBeDisplayed and willBeHidden. Each of these does
     * nothing while it is null, which is the case until onCreateView has run with a host activity.
     */
    public FrameLayout fragmentContainer;

    /**
     * Set by actions to the group of the row whose action button was pressed. The delayed button
     * runnables read this field when they run, not a local captured at click time.
     */
    public String group_id = null;
    /**
     * resort_id and resort_name are cleared by addGroupAction and seeded from the row by
     * manageGroupAction. Both methods clear group_photo_string.
     */
    public String resort_id = null;
    public String resort_name = null;
    public String group_photo_string = null;

    /**
     * Builds the fragment with its tab index stored in the arguments Bundle under "index". Unlike
     * constructor parameters, arguments survive fragment recreation.
     */
    public static GroupsTabBarMyGroupsFragment newInstance(int index) {
        GroupsTabBarMyGroupsFragment fragment = new GroupsTabBarMyGroupsFragment();
        Bundle bundle = new Bundle();
        // Under this key the index is readable again through getArguments.
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inflates the list layout, localizes the create-group header, wires the adapter and row
     * clicks, and installs the bottom-reached listener that starts paging. All views are looked up
     * in the inflated layout, so it must contain every id used here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.groups_tab_bar_my_groups, container, false);

        // Without a host activity the bare layout is returned and nothing is wired: mainActivity,
        // the adapter, the list and the listeners all stay unset.
        if (getActivity() == null)
            return view;

        // The cast requires the host to be a GroupsTabBar; any other activity throws
        // ClassCastException here.
        mainActivity = (GroupsTabBar) getActivity();

        // create group
        String translated_create_group = Localize.translate(mainActivity, "MenuViews", "MyGroups", "createGroupLabel");
        // A null from Localize.translate falls back to a bundled string resource. The labels
        // throughout this class follow the same step, while the alert texts and the clipboard
        // message fall back to fixed English strings.
        if (translated_create_group == null) {
            translated_create_group = getString(R.string.my_groups_create_a_group);
        }
        TextView createGroupLabel = view.findViewById(R.id.createGroupLabel);
        // With one argument setTextSize is in scaled pixels, so 15 grows with the user's font-size
        // setting.
        createGroupLabel.setTextSize(15);
        createGroupLabel.setTypeface(mainActivity.SLEEKB);
        createGroupLabel.setText(translated_create_group);

        // The header button only opens the create-group popover. The group itself is created
        // later, from that popover's own button.
        Button createGroupButton = view.findViewById(R.id.createGroupButton);
        createGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addGroupAction();
            }
        });

        groupsTabBarMyGroupsResultsView = view.findViewById(R.id.activity_results_view);
        // The list uses a vertical LinearLayoutManager. Nested scrolling is turned off so that the
        // outer scroll container, not the RecyclerView, handles the scrolling and reports when its
        // bottom is reached.
        groupsTabBarMyGroupsResultsView.setLayoutManager(new LinearLayoutManager(groupsTabBarMyGroupsResultsView.getContext()));
        groupsTabBarMyGroupsResultsView.setNestedScrollingEnabled(false);
        // This empty list is the single instance that the adapter and ParseResultArray share;
        // every page is appended into it.
        groupsTabBarMyGroupsFeedsList = new ArrayList<>();
        groupsTabBarMyGroupsAdapter = new GroupsTabBarMyGroupsAdapter(mainActivity, groupsTabBarMyGroupsFeedsList);
        groupsTabBarMyGroupsResultsView.setAdapter(groupsTabBarMyGroupsAdapter);

        // Routes a tap by the id of the tapped child view, as the adapter reports it. The row
        // body, photo, name, last message or time opens the group chat, and the action button
        // opens the actions popover. Any other id is taken as a tap on the message author and
        // opens that user's profile.
        groupsTabBarMyGroupsAdapter.setOnItemClickListener(new GroupsTabBarMyGroupsOnItemClickListener() {
            @Override
            public void onItemClick(GroupsTabBarMyGroupsFeedItem item, View v, int position) {
                if (v.getId() == R.id.myGroupsRelativeLayout || v.getId() == R.id.group_photo
                || v.getId() == R.id.group_name || v.getId() == R.id.recent_user_message
                || v.getId() == R.id.time_ago) {
                    // All chat extras come straight from the feed item. resort_id and resort_name
                    // may be left unset, because ParseResultArray calls their setters only when
                    // the JSON value is a string.
                    String chatroom_id = item.getChatroom_id();
                    String group_name = item.getGroup_name();
                    String group_photo = item.getGroup_photo();
                    String group_id = item.getGroup_id();
                    String privacy = item.getPrivacy();
                    String invite_code = item.getInvite_code();
                    String share_text = item.getShare_text();

                    String resort_id = item.getResort_id();
                    String resort_name = item.getResort_name();

                    // GOTO THE GROUP CHAT
                    Intent intent = new Intent(mainActivity, GroupChat.class);
                    intent.putExtra("group_id", group_id);
                    intent.putExtra("chatroom_id", chatroom_id);
                    intent.putExtra("subtitle", group_name);
                    intent.putExtra("avatar_link", group_photo);
                    intent.putExtra("resort_id", resort_id);
                    intent.putExtra("resort_name", resort_name);
                    intent.putExtra("privacy", privacy);
                    intent.putExtra("invite_code", invite_code);
                    intent.putExtra("share_text", share_text);
                    // The new screen slides in while this one stays put. The member, invite and
                    // user-management screens opened from the popovers use the same pair of
                    // animations.
                    mainActivity.startActivity(intent);
                    mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                } else if (v.getId() == R.id.actionButton) {
                    // Passes the adapter position along, so a later delete or leave confirmation
                    // can name the row by index.
                    GroupsTabBarMyGroupsFragment.this.actions(item, v, position);
                } else {
                    // The signed-in user's id comes from the "mainDelegate" preferences. A missing
                    // value gives null, which never equals the item's user id, so in that case the
                    // profile opens.
                    SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                    String user_id = sharedPreferences.getString("user_id", null);
                    // Tapping one's own message does nothing. item.getUser_id() is filled by
                    // optString with an empty default, so it is not null for rows parsed in this
                    // class.
                    if (item.getUser_id().equals(user_id))
                        return;

                    String other_user_id = item.getUser_id();
                    String other_user_name = item.getUser_name();
                    // Only the first two space-separated parts are used. Example: "Ann Lee Smith"
                    // gives the first name "Ann" and the last name "Lee", while "Ann" gives "Ann"
                    // and an empty last name.
                    String[] u_names = other_user_name.split(" ");
                    String u_first_name = u_names[0];
                    String u_last_name = u_names.length > 1 ? u_names[1] : "";

                    Intent intent = new Intent(mainActivity, UserBioTabBar.class);
                    intent.putExtra("user_id", other_user_id);
                    intent.putExtra("user_first_name", u_first_name);
                    intent.putExtra("user_last_name", u_last_name);
                    mainActivity.startActivity(intent);
                    mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                }
            }
        });

        // Progress indicator under the list. It is started and shown when a page is requested. In
        // this class it is stopped only in didFinishLoading, when that call brings no rows and the
        // list already holds some.
        groupsTabBarMyGroupsSpinner = view.findViewById(R.id.progress_view);
        scrollView = view.findViewById(R.id.main_scroll_container);
        scrollView.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                // The flag makes a burst of bottom-reached callbacks produce a single page
                // request. It stays set until the layout listener in updateFeedsList clears it.
                if (!groupsTabBarMyGroupsReached) {
                    groupsTabBarMyGroupsReached = true;

                    groupsTabBarMyGroupsSpinner.startAnimation();
                    groupsTabBarMyGroupsSpinner.setVisibility(View.VISIBLE);
                    // The page request itself is made by the activity. The spinner is shown first
                    // so it is visible while the request runs.
                    mainActivity.tryGetGroupMessages();
                }
            }
        });

        // Stores the scroll container in fragmentContainer for the refresh and fade methods.
        initDemoList(view);

        return view;
    }

    /**
     * Builds and shows the row's action popover next to the tapped view v. The layout and its
     * buttons depend on the item's owner flag, primary flag and privacy value. position is
     * captured for the delete and leave confirmations, which pass it to the activity.
     */
    private void actions(final GroupsTabBarMyGroupsFeedItem item, final View v, final int position) {
        boolean is_group_owner = item.getIs_group_owner();
        boolean is_primary = item.getIs_primary();
        final String privacy = item.getPrivacy();
        final String group_name = item.getGroup_name();
        final String parsed_resort_id = item.getResort_id();
        final String parsed_resort_name = item.getResort_name();
        final String parsed_group_photo = item.getGroup_photo();
        // Stored in the field rather than a local. The runnables posted by the popover buttons
        // read group_id when they run, 200 ms after the click.
        group_id = item.getGroup_id();

        // All seven labels are looked up up front, even though each popover shows only some of
        // them. Each label has its own resource fallback.
        String translated_view_members = Localize.translate(mainActivity, "MenuViews", "MyGroupsPopover", "view_members");
        if (translated_view_members == null) {
            translated_view_members = getString(R.string.groups_nonowner_public_popover_view_members);
        }
        String translated_invite_friends = Localize.translate(mainActivity, "MenuViews", "MyGroupsPopover", "invite_friends");
        if (translated_invite_friends == null) {
            translated_invite_friends = getString(R.string.groups_nonowner_public_popover_invite_friends);
        }
        String translated_leave_group = Localize.translate(mainActivity, "MenuViews", "MyGroupsPopover", "leave_group");
        if (translated_leave_group == null) {
            translated_leave_group = getString(R.string.groups_nonowner_private_popover_leave_group);
        }
        String translated_share = Localize.translate(mainActivity, "MenuViews", "MyGroupsPopover", "share");
        if (translated_share == null) {
            translated_share = getString(R.string.groups_owner_popover_invite_code);
        }
        String translated_manage_users = Localize.translate(mainActivity, "MenuViews", "MyGroupsPopover", "manage_users");
        if (translated_manage_users == null) {
            translated_manage_users = getString(R.string.groups_owner_popover_manage_users);
        }
        String translated_manage_group = Localize.translate(mainActivity, "MenuViews", "MyGroupsPopover", "manage_group");
        if (translated_manage_group == null) {
            translated_manage_group = getString(R.string.groups_owner_popover_manage_group);
        }
        String translated_delete_group = Localize.translate(mainActivity, "MenuViews", "MyGroupsPopover", "delete_group");
        if (translated_delete_group == null) {
            translated_delete_group = getString(R.string.groups_owner_popover_delete_group);
        }

        // Plain aliases of the translated labels. shareCode and viewMembers also feed the popover
        // width measurement below.
        String viewMembers = translated_view_members;
        String inviteFriends = translated_invite_friends;
        String leaveGroup = translated_leave_group;
        String shareCode = translated_share;
        String manageUsers = translated_manage_users;
        String manageGroup = translated_manage_group;
        String deleteGroup = translated_delete_group;

        // Owner branches. The primary variant offers view members, invite, share code, manage
        // users and manage group. The non-primary variant drops view members and adds a delete
        // button.
        if (is_group_owner) {
            if (is_primary) {
                // Each branch inflates its own popover layout without a parent view. The
                // EasyDialog built at the end of the branch then hosts it.
                View view = View.inflate(mainActivity, R.layout.popover_primary_view_owner, null);

                Button viewMembersButton = view.findViewById(R.id.viewMembers);
                viewMembersButton.setTypeface(mainActivity.SLEEKL);
                viewMembersButton.setText(viewMembers);
                Button inviteFriendsButton = view.findViewById(R.id.inviteFriends);
                inviteFriendsButton.setTypeface(mainActivity.SLEEKL);
                inviteFriendsButton.setText(inviteFriends);
                Button shareGroupCode = view.findViewById(R.id.showInviteCode);
                shareGroupCode.setTypeface(mainActivity.SLEEKL);
                shareGroupCode.setText(shareCode);
                Button manageGroupUsers = view.findViewById(R.id.manageUsers);
                manageGroupUsers.setTypeface(mainActivity.SLEEKL);
                manageGroupUsers.setText(manageUsers);
                Button manageGroupButton = view.findViewById(R.id.manageGroup);
                manageGroupButton.setTypeface(mainActivity.SLEEKL);
                manageGroupButton.setText(manageGroup);

                // Every popover button first dismisses actions_dialog and then posts its action
                // 200 ms later on a new Handler for the current thread. That delay is longer than
                // the 100 ms alpha fade set with setAnimationAlphaDismiss, so the fade has had
                // time to finish.
                viewMembersButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actions_dialog.dismiss();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The member, invite and user-management screens receive only
                                // group_id and group_name as extras.
                                Intent intent = new Intent(mainActivity, GroupsViewGroupMembers.class);
                                intent.putExtra("group_id", group_id);
                                intent.putExtra("group_name", group_name);
                                mainActivity.startActivity(intent);
                                mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        }, 200);
                    }
                });
                inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actions_dialog.dismiss();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(mainActivity, GroupsInviteFriends.class);
                                intent.putExtra("group_id", group_id);
                                intent.putExtra("group_name", group_name);
                                mainActivity.startActivity(intent);
                                mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        }, 200);
                    }
                });
                // Opens the invite-code popover anchored to the same tapped view v, once this
                // popover is gone.
                shareGroupCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actions_dialog.dismiss();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showInviteCode(item, v);
                            }
                        }, 200);
                    }
                });
                manageGroupUsers.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actions_dialog.dismiss();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(mainActivity, GroupsManageGroupUsers.class);
                                intent.putExtra("group_id", group_id);
                                intent.putExtra("group_name", group_name);
                                mainActivity.startActivity(intent);
                                mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        }, 200);
                    }
                });
                manageGroupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actions_dialog.dismiss();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // The item's broadcast value is used as a key into the
                                // application's broadcast map; when that key holds a string, the
                                // string replaces it. Example: with the map {"d": "Daily"}, the
                                // item value "d" becomes "Daily", which manageGroupAction then
                                // looks for in its spinner list. A key not in the map is passed on
                                // unchanged.
                                String broadcast = item.getBroadcast();

                                // getApplicationContext is cast to HOOHSingleton, so the app must
                                // run with that Application class. The null checks cover a missing
                                // broadcast object.
                                HOOHSingleton singleton = (HOOHSingleton) mainActivity.getApplicationContext();
                                if (singleton != null && singleton.getBroadcast() != null) {
                                    JSONObject broadcasts = singleton.getBroadcast();
                                    try {
                                        Iterator<String> iter = broadcasts.keys();
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            // Stops at the matching key when its value is a
                                            // string. A matching key with a non-string value
                                            // leaves broadcast unchanged.
                                            if (key.equals(broadcast)) {
                                                Object value = null;
                                                value = broadcasts.get(key);
                                                if (value instanceof String) {
                                                    broadcast = (String) value;
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A JSONException is only printed, and broadcast keeps
                                        // whatever value it had at that point.
                                        e.printStackTrace();
                                    }
                                }

                                // true marks the primary group, which makes manageGroupAction lock
                                // the resort field and the privacy toggle.
                                GroupsTabBarMyGroupsFragment.this.manageGroupAction(group_name, privacy, parsed_resort_id, parsed_resort_name, parsed_group_photo, broadcast, true);
                            }
                        }, 200);
                    }
                });

                // This Paint is used only to measure a label with getTextBounds. Its colour and
                // fill style do not change the measured bounds; the size and typeface do.
                Paint testPaint = new Paint();
                testPaint.setTextSize(14);
                testPaint.setTypeface(mainActivity.SLEEKL);
                testPaint.setColor(Color.parseColor("#555555"));
                testPaint.setStyle(Paint.Style.FILL);

                // Popover width follows only the share-code label. The label's bounds are measured
                // at Paint text size 14 in SLEEKL, 40 is added, and the sum goes through
                // MibeniaUtils.DP_PX. Example: a label 100 units wide gives DP_PX(140).
                Rect bounds = new Rect();
                testPaint.getTextBounds(shareCode, 0, shareCode.length(), bounds);
                int textWidth = (int) MibeniaUtils.DP_PX(bounds.width() + 40, mainActivity);

                RelativeLayout popover_relative = view.findViewById(R.id.relativeGroupLayout);
                // Only the width is fixed. The height wraps the buttons.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                popover_relative.setLayoutParams(layoutParams);

                // The popover is anchored to the tapped view v and opens to its left
                // (GRAVITY_LEFT). It fades in and out over 100 ms, closes on a touch outside it,
                // and tints the surrounding area with outside_color_trans. The other row popovers
                // and the invite-code popover repeat this configuration.
                actions_dialog = new EasyDialog(mainActivity)
                        .setLayout(view)
                        .setBackgroundColor(mainActivity.getResources().getColor(R.color.color_white))
                        .setLocationByAttachedView(v)
                        .setGravity(EasyDialog.GRAVITY_LEFT)
                        .setAnimationAlphaShow(100, 0.0f, 1.0f)
                        .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setMarginLeftAndRight(0, 0)
                        .setOutsideColor(mainActivity.getResources().getColor(R.color.outside_color_trans))
                        .show();
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor and
                // setNavigationBarColor to take effect. Both bars get the overlay colour so they
                // match the tinted area around the popover. getWindow can return null, hence the
                // check.
                Window window = actions_dialog.getDialog().getWindow();
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
                    window.setNavigationBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
                }
            } else {
                // Owner of a non-primary group. The popover has the primary owner's actions
                // without view members, plus a delete button in SLEEKB.
                View view = View.inflate(mainActivity, R.layout.popover_owner_view, null);

                Button inviteFriendsButton = view.findViewById(R.id.inviteFriends);
                inviteFriendsButton.setTypeface(mainActivity.SLEEKL);
                inviteFriendsButton.setText(inviteFriends);
                Button shareGroupCode = view.findViewById(R.id.showInviteCode);
                shareGroupCode.setTypeface(mainActivity.SLEEKL);
                shareGroupCode.setText(shareCode);
                Button manageGroupUsers = view.findViewById(R.id.manageUsers);
                manageGroupUsers.setTypeface(mainActivity.SLEEKL);
                manageGroupUsers.setText(manageUsers);
                Button manageGroupButton = view.findViewById(R.id.manageGroup);
                manageGroupButton.setTypeface(mainActivity.SLEEKL);
                manageGroupButton.setText(manageGroup);
                Button deleteGroupButton = view.findViewById(R.id.deleteGroup);
                deleteGroupButton.setTypeface(mainActivity.SLEEKB);
                deleteGroupButton.setText(deleteGroup);

                inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // These button handlers work like their counterparts in the primary owner
                        // popover.
                        actions_dialog.dismiss();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(mainActivity, GroupsInviteFriends.class);
                                intent.putExtra("group_id", group_id);
                                intent.putExtra("group_name", group_name);
                                mainActivity.startActivity(intent);
                                mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        }, 200);
                    }
                });
                shareGroupCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actions_dialog.dismiss();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showInviteCode(item, v);
                            }
                        }, 200);
                    }
                });
                manageGroupUsers.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actions_dialog.dismiss();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(mainActivity, GroupsManageGroupUsers.class);
                                intent.putExtra("group_id", group_id);
                                intent.putExtra("group_name", group_name);
                                mainActivity.startActivity(intent);
                                mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        }, 200);
                    }
                });
                manageGroupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actions_dialog.dismiss();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                String broadcast = item.getBroadcast();

                                HOOHSingleton singleton = (HOOHSingleton) mainActivity.getApplicationContext();
                                if (singleton != null && singleton.getBroadcast() != null) {
                                    JSONObject broadcasts = singleton.getBroadcast();
                                    try {
                                        Iterator<String> iter = broadcasts.keys();
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            if (key.equals(broadcast)) {
                                                Object value = null;
                                                value = broadcasts.get(key);
                                                if (value instanceof String) {
                                                    broadcast = (String) value;
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // false leaves the resort field and the privacy toggle editable in
                                // manageGroupAction.
                                GroupsTabBarMyGroupsFragment.this.manageGroupAction(group_name, privacy, parsed_resort_id, parsed_resort_name, parsed_group_photo, broadcast, false);
                            }
                        }, 200);
                    }
                });

                // Alert titles use a %@ placeholder, which is rewritten to %s for String.format.
                // Example: "Delete '%@'" becomes "Delete '%s'", and with the group name "Hikers"
                // the title reads "Delete 'Hikers'".
                String titlePattern = Localize.translate(mainActivity, "alert", "alert_title_delete_group", null);
                if (titlePattern == null)
                    titlePattern = "Delete '%@'";
                String alert_title_delete_group = titlePattern.replace("%@", "%s");
                String alert_title_delete_group_content = Localize.translate(mainActivity, "alert", "alert_title_delete_group_content", null);
                if (alert_title_delete_group_content == null)
                    alert_title_delete_group_content = "Are you sure?\nThis action cannot be undone!";
                String alert_button_yes = Localize.translate(mainActivity, "alert", "alert_button_yes", null);
                if (alert_button_yes == null)
                    alert_button_yes = "Yes";
                String alert_button_no = Localize.translate(mainActivity, "alert", "alert_button_no", null);
                if (alert_button_no == null)
                    alert_button_no = "No";

                // The final copies exist because the anonymous listeners may capture only
                // effectively final locals, and the originals are reassigned by their fallback
                // checks.
                final String finalAlert_title_delete_group = alert_title_delete_group;
                final String finalAlert_title_delete_group_content = alert_title_delete_group_content;
                final String finalAlert_button_yes = alert_button_yes;
                final String finalAlert_button_no = alert_button_no;
                deleteGroupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actions_dialog.dismiss();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Confirmation before deleting. The theme is passed to the
                                // Builder, and String.format uses Locale.US, so only the group
                                // name varies in the title.
                                AlertDialog alert = new AlertDialog.Builder(mainActivity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                        .setIcon(null)
                                        .setTitle(String.format(Locale.US, finalAlert_title_delete_group, group_name))
                                        .setMessage(finalAlert_title_delete_group_content)
                                        .setPositiveButton(finalAlert_button_yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Deletion is left to the activity, keyed by the row
                                                // position captured when the popover opened.
                                                mainActivity.tryDeleteGroup(position);
                                            }
                                        })
                                        .setNegativeButton(finalAlert_button_no, new DialogInterface.OnClickListener() {
                                            // The empty negative handler only supplies the button;
                                            // the dialog closes on its own when a button is
                                            // pressed.
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }
                                        })
                                        .show();

                                // getButton returns the buttons only after show has created them,
                                // so the colours are applied after show. Both buttons use the
                                // activity's secondary colour.
                                Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                                nbutton.setTextColor(mainActivity.secondary_color);
                                Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                pbutton.setTextColor(mainActivity.secondary_color);
                            }
                        }, 200);
                    }
                });

                // Same width rule as the primary owner popover, again based on the share-code
                // label.
                Paint testPaint = new Paint();
                testPaint.setTextSize(14);
                testPaint.setTypeface(mainActivity.SLEEKL);
                testPaint.setColor(Color.parseColor("#555555"));
                testPaint.setStyle(Paint.Style.FILL);

                Rect bounds = new Rect();
                testPaint.getTextBounds(shareCode, 0, shareCode.length(), bounds);
                int textWidth = (int) MibeniaUtils.DP_PX(bounds.width() + 40, mainActivity);

                RelativeLayout popover_relative = view.findViewById(R.id.relativeGroupLayout);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                popover_relative.setLayoutParams(layoutParams);

                // Shown with the same anchor, gravity, fades and outside tint as the other row
                // popovers. actions_dialog is overwritten with this instance so the buttons above
                // dismiss it.
                actions_dialog = new EasyDialog(mainActivity)
                        .setLayout(view)
                        .setBackgroundColor(mainActivity.getResources().getColor(R.color.color_white))
                        .setLocationByAttachedView(v)
                        .setGravity(EasyDialog.GRAVITY_LEFT)
                        .setAnimationAlphaShow(100, 0.0f, 1.0f)
                        .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setMarginLeftAndRight(0, 0)
                        .setOutsideColor(mainActivity.getResources().getColor(R.color.outside_color_trans))
                        .show();
                Window window = actions_dialog.getDialog().getWindow();
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
                    window.setNavigationBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
                }
            }
        } else {
            // A member of a primary group who is not its owner gets view members, invite and share
            // code, and no option to leave.
            if (is_primary) {
                View view = View.inflate(mainActivity, R.layout.popover_primary_view, null);

                Button viewMembersButton = view.findViewById(R.id.viewMembers);
                viewMembersButton.setTypeface(mainActivity.SLEEKL);
                viewMembersButton.setText(viewMembers);
                Button inviteFriendsButton = view.findViewById(R.id.inviteFriends);
                inviteFriendsButton.setTypeface(mainActivity.SLEEKL);
                inviteFriendsButton.setText(inviteFriends);
                Button shareGroupCode = view.findViewById(R.id.showInviteCode);
                shareGroupCode.setTypeface(mainActivity.SLEEKL);
                shareGroupCode.setText(shareCode);

                viewMembersButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actions_dialog.dismiss();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(mainActivity, GroupsViewGroupMembers.class);
                                intent.putExtra("group_id", group_id);
                                intent.putExtra("group_name", group_name);
                                mainActivity.startActivity(intent);
                                mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        }, 200);
                    }
                });
                inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actions_dialog.dismiss();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(mainActivity, GroupsInviteFriends.class);
                                intent.putExtra("group_id", group_id);
                                intent.putExtra("group_name", group_name);
                                mainActivity.startActivity(intent);
                                mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                            }
                        }, 200);
                    }
                });
                shareGroupCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actions_dialog.dismiss();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showInviteCode(item, v);
                            }
                        }, 200);
                    }
                });

                // The width again follows the share-code label, as in the owner popovers.
                Paint testPaint = new Paint();
                testPaint.setTextSize(14);
                testPaint.setTypeface(mainActivity.SLEEKL);
                testPaint.setColor(Color.parseColor("#555555"));
                testPaint.setStyle(Paint.Style.FILL);

                Rect bounds = new Rect();
                testPaint.getTextBounds(shareCode, 0, shareCode.length(), bounds);
                int textWidth = (int) MibeniaUtils.DP_PX(bounds.width() + 40, mainActivity);

                RelativeLayout popover_relative = view.findViewById(R.id.relativeGroupLayout);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                popover_relative.setLayoutParams(layoutParams);

                actions_dialog = new EasyDialog(mainActivity)
                        .setLayout(view)
                        .setBackgroundColor(mainActivity.getResources().getColor(R.color.color_white))
                        .setLocationByAttachedView(v)
                        .setGravity(EasyDialog.GRAVITY_LEFT)
                        .setAnimationAlphaShow(100, 0.0f, 1.0f)
                        .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setMarginLeftAndRight(0, 0)
                        .setOutsideColor(mainActivity.getResources().getColor(R.color.outside_color_trans))
                        .show();
                Window window = actions_dialog.getDialog().getWindow();
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
                    window.setNavigationBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
                }
            } else {
                // Non-owner of a non-primary group. A privacy value of exactly "private" gives
                // view members and leave. Any other value, including an empty one, leads to the
                // branch that also offers invite friends.
                if (privacy.equals("private")) {
                    View view = View.inflate(mainActivity, R.layout.popover_non_owner_private, null);

                    Button viewMembersButton = view.findViewById(R.id.viewMembers);
                    viewMembersButton.setTypeface(mainActivity.SLEEKL);
                    viewMembersButton.setText(viewMembers);
                    Button leaveGroupButton = view.findViewById(R.id.leaveGroup);
                    leaveGroupButton.setTypeface(mainActivity.SLEEKB);
                    leaveGroupButton.setText(leaveGroup);

                    viewMembersButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actions_dialog.dismiss();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(mainActivity, GroupsViewGroupMembers.class);
                                    intent.putExtra("group_id", group_id);
                                    intent.putExtra("group_name", group_name);
                                    mainActivity.startActivity(intent);
                                    mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            }, 200);
                        }
                    });

                    // Leave confirmation texts. The title's %@ becomes %s and is filled with the
                    // group name, so "Leaving '%@'?" with "Hikers" reads "Leaving 'Hikers'?".
                    String titlePattern = Localize.translate(mainActivity, "alert", "alert_title_leaving", null);
                    if (titlePattern == null)
                        titlePattern = "Leaving '%@'?";
                    // Assigned only once, so it can be final directly and needs no separate copy,
                    // unlike the three texts below.
                    final String alert_title_leaving = titlePattern.replace("%@", "%s");
                    String alert_title_leaving_content = Localize.translate(mainActivity, "alert", "alert_title_leaving_content", null);
                    if (alert_title_leaving_content == null)
                        alert_title_leaving_content = "Are you sure?";
                    String alert_button_yes = Localize.translate(mainActivity, "alert", "alert_button_yes", null);
                    if (alert_button_yes == null)
                        alert_button_yes = "Yes";
                    String alert_button_no = Localize.translate(mainActivity, "alert", "alert_button_no", null);
                    if (alert_button_no == null)
                        alert_button_no = "No";

                    final String finalAlert_title_leaving_content = alert_title_leaving_content;
                    final String finalAlert_button_yes = alert_button_yes;
                    final String finalAlert_button_no = alert_button_no;

                    leaveGroupButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actions_dialog.dismiss();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog alert = new AlertDialog.Builder(mainActivity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                            .setIcon(null)
                                            .setTitle(String.format(Locale.US, alert_title_leaving, group_name))
                                            .setMessage(finalAlert_title_leaving_content)
                                            .setPositiveButton(finalAlert_button_yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Confirms leaving by calling tryLeaveGroup with the
                                                    // row position captured when the popover opened.
                                                    mainActivity.tryLeaveGroup(position);
                                                }
                                            })
                                            .setNegativeButton(finalAlert_button_no, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                }
                                            })
                                            .show();

                                    Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                                    nbutton.setTextColor(mainActivity.secondary_color);
                                    Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                    pbutton.setTextColor(mainActivity.secondary_color);
                                }
                            }, 200);
                        }
                    });

                    Paint testPaint = new Paint();
                    testPaint.setTextSize(14);
                    testPaint.setTypeface(mainActivity.SLEEKL);
                    testPaint.setColor(Color.parseColor("#555555"));
                    testPaint.setStyle(Paint.Style.FILL);

                    Rect bounds = new Rect();
                    // Here the width follows the view-members label instead of the share-code
                    // label, because this variant has no share-code button. Example: a label 90
                    // units wide gives DP_PX(130).
                    testPaint.getTextBounds(viewMembers, 0, viewMembers.length(), bounds);
                    int textWidth = (int) MibeniaUtils.DP_PX(bounds.width() + 40, mainActivity);

                    RelativeLayout popover_relative = view.findViewById(R.id.relativeGroupLayout);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popover_relative.setLayoutParams(layoutParams);

                    actions_dialog = new EasyDialog(mainActivity)
                            .setLayout(view)
                            .setBackgroundColor(mainActivity.getResources().getColor(R.color.color_white))
                            .setLocationByAttachedView(v)
                            .setGravity(EasyDialog.GRAVITY_LEFT)
                            .setAnimationAlphaShow(100, 0.0f, 1.0f)
                            .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                            .setTouchOutsideDismiss(true)
                            .setMatchParent(false)
                            .setMarginLeftAndRight(0, 0)
                            .setOutsideColor(mainActivity.getResources().getColor(R.color.outside_color_trans))
                            .show();
                    Window window = actions_dialog.getDialog().getWindow();
                    if (window != null) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
                        window.setNavigationBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
                    }
                } else {
                    // Public non-owner popover: view members, invite friends and a leave button in
                    // SLEEKB.
                    View view = View.inflate(mainActivity, R.layout.popover_non_owner_public, null);

                    Button viewMembersButton = view.findViewById(R.id.viewMembers);
                    viewMembersButton.setTypeface(mainActivity.SLEEKL);
                    viewMembersButton.setText(viewMembers);
                    Button inviteFriendsButton = view.findViewById(R.id.inviteFriends);
                    inviteFriendsButton.setTypeface(mainActivity.SLEEKL);
                    inviteFriendsButton.setText(inviteFriends);
                    Button leaveGroupButton = view.findViewById(R.id.leaveGroup);
                    leaveGroupButton.setTypeface(mainActivity.SLEEKB);
                    leaveGroupButton.setText(leaveGroup);

                    viewMembersButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actions_dialog.dismiss();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(mainActivity, GroupsViewGroupMembers.class);
                                    intent.putExtra("group_id", group_id);
                                    intent.putExtra("group_name", group_name);
                                    mainActivity.startActivity(intent);
                                    mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            }, 200);
                        }
                    });
                    inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actions_dialog.dismiss();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(mainActivity, GroupsInviteFriends.class);
                                    intent.putExtra("group_id", group_id);
                                    intent.putExtra("group_name", group_name);
                                    mainActivity.startActivity(intent);
                                    mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                                }
                            }, 200);
                        }
                    });

                    // Same leave texts and fallbacks as the private variant above.
                    String titlePattern = Localize.translate(mainActivity, "alert", "alert_title_leaving", null);
                    if (titlePattern == null)
                        titlePattern = "Leaving '%@'?";
                    final String alert_title_leaving = titlePattern.replace("%@", "%s");
                    String alert_title_leaving_content = Localize.translate(mainActivity, "alert", "alert_title_leaving_content", null);
                    if (alert_title_leaving_content == null)
                        alert_title_leaving_content = "Are you sure?";
                    String alert_button_yes = Localize.translate(mainActivity, "alert", "alert_button_yes", null);
                    if (alert_button_yes == null)
                        alert_button_yes = "Yes";
                    String alert_button_no = Localize.translate(mainActivity, "alert", "alert_button_no", null);
                    if (alert_button_no == null)
                        alert_button_no = "No";

                    final String finalAlert_title_leaving_content = alert_title_leaving_content;
                    final String finalAlert_button_yes = alert_button_yes;
                    final String finalAlert_button_no = alert_button_no;

                    leaveGroupButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actions_dialog.dismiss();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog alert = new AlertDialog.Builder(mainActivity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                            .setIcon(null)
                                            .setTitle(String.format(Locale.US, alert_title_leaving, group_name))
                                            .setMessage(finalAlert_title_leaving_content)
                                            .setPositiveButton(finalAlert_button_yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    mainActivity.tryLeaveGroup(position);
                                                }
                                            })
                                            .setNegativeButton(finalAlert_button_no, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                }
                                            })
                                            .show();

                                    Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                                    nbutton.setTextColor(mainActivity.secondary_color);
                                    Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                    pbutton.setTextColor(mainActivity.secondary_color);
                                }
                            }, 200);
                        }
                    });

                    Paint testPaint = new Paint();
                    testPaint.setTextSize(14);
                    testPaint.setTypeface(mainActivity.SLEEKL);
                    testPaint.setColor(Color.parseColor("#555555"));
                    testPaint.setStyle(Paint.Style.FILL);

                    Rect bounds = new Rect();
                    // Width measured from the view-members label, as in the private variant.
                    testPaint.getTextBounds(viewMembers, 0, viewMembers.length(), bounds);
                    int textWidth = (int) MibeniaUtils.DP_PX(bounds.width() + 40, mainActivity);

                    RelativeLayout popover_relative = view.findViewById(R.id.relativeGroupLayout);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popover_relative.setLayoutParams(layoutParams);

                    actions_dialog = new EasyDialog(mainActivity)
                            .setLayout(view)
                            .setBackgroundColor(mainActivity.getResources().getColor(R.color.color_white))
                            .setLocationByAttachedView(v)
                            .setGravity(EasyDialog.GRAVITY_LEFT)
                            .setAnimationAlphaShow(100, 0.0f, 1.0f)
                            .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                            .setTouchOutsideDismiss(true)
                            .setMatchParent(false)
                            .setMarginLeftAndRight(0, 0)
                            .setOutsideColor(mainActivity.getResources().getColor(R.color.outside_color_trans))
                            .show();
                    Window window = actions_dialog.getDialog().getWindow();
                    if (window != null) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
                        window.setNavigationBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
                    }
                }
            }
        }
    }

    /**
     * Shows a popover with the group's invite code in large bold text and two buttons, copy and
     * share, anchored to the row view v. A null invite code shows nothing. Rows parsed by
     * ParseResultArray get an empty string rather than null when the key is missing, so for them
     * the popover still opens.
     */
    private void showInviteCode(GroupsTabBarMyGroupsFeedItem item, View v) {
        // show simple popover with black text
        final String invite_code = item.getInvite_code();
        final String invite_code_text = item.getShare_text();
        if (invite_code == null)
            return;

        String string_group_copy_code = Localize.translate(mainActivity, "MenuViews", "ShowGroupCode", "codeCopyButton");
        if (string_group_copy_code == null) {
            string_group_copy_code = getString(R.string.groups_copy_invite_code_button);
        }
        String string_group_share_code = Localize.translate(mainActivity, "MenuViews", "ShowGroupCode", "codeShareButton");
        if (string_group_share_code == null) {
            string_group_share_code = getString(R.string.groups_share_invite_code_button);
        }

        // The copy and share buttons use 13 sp text.
        View view = View.inflate(mainActivity, R.layout.groups_show_invite_code_popover, null);

        Button copyCode = view.findViewById(R.id.copyInviteCode);
        copyCode.setTextSize(13);
        copyCode.setTypeface(mainActivity.SLEEKL);
        copyCode.setText(string_group_copy_code);
        Button shareCode = view.findViewById(R.id.shareInviteCode);
        shareCode.setTextSize(13);
        shareCode.setTypeface(mainActivity.SLEEKL);
        shareCode.setText(string_group_share_code);

        TextView code_view = view.findViewById(R.id.inviteCodeTextView);
        // The code is shown at 30 sp in SLEEKB, and the popover width below is measured with the
        // same size and typeface.
        code_view.setTextSize(30);
        code_view.setTypeface(mainActivity.SLEEKB);
        code_view.setText(invite_code);

        Paint testPaint = new Paint();
        testPaint.setTextSize(30);
        testPaint.setTypeface(mainActivity.SLEEKB);
        testPaint.setColor(Color.parseColor("#000000"));
        testPaint.setStyle(Paint.Style.FILL);

        Rect bounds = new Rect();
        testPaint.getTextBounds(invite_code, 0, invite_code.length(), bounds);
        // The width is the code's measured width plus 100, passed through MibeniaUtils.DP_PX.
        // Example: a code 120 units wide gives DP_PX(220).
        int textWidth = (int) MibeniaUtils.DP_PX(bounds.width() + 100, mainActivity);

        RelativeLayout popover_relative = view.findViewById(R.id.relativeGroupLayout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popover_relative.setLayoutParams(layoutParams);

        // A local rather than a field: only the two button listeners below need it, and they
        // capture it as a final local.
        final EasyDialog show_invite_code_dialog = new EasyDialog(mainActivity)
                .setLayout(view)
                .setBackgroundColor(mainActivity.getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(v)
                .setGravity(EasyDialog.GRAVITY_LEFT)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(0, 0)
                .setOutsideColor(mainActivity.getResources().getColor(R.color.outside_color_trans))
                .show();
        Window window = show_invite_code_dialog.getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
        }

        // Message shown after copying. Like the other alert texts, it falls back to a fixed
        // English sentence.
        String string_clip_board_text = Localize.translate(mainActivity, "MenuViews", "ShowGroupCode", "clipboard_text");
        if (string_clip_board_text == null) {
            string_clip_board_text = "Invite code copied to clipboard";
        }
        final String clipboard_text = string_clip_board_text;
        // Copy closes the popover and puts the code on the clipboard as plain text labelled
        // "invite code". It then shows the confirmation. If the clipboard service is unavailable,
        // the popover still closes but nothing is copied or shown.
        copyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_invite_code_dialog.dismiss();
                ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText("invite code", invite_code);
                    clipboard.setPrimaryClip(clip);

                    mainActivity.showAlert(clipboard_text);
                }
            }
        });

        // Share closes the popover and sends the item's share text, not the bare code, through the
        // system chooser titled "Share".
        shareCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_invite_code_dialog.dismiss();

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // FLAG_ACTIVITY_NEW_DOCUMENT asks for the chosen target to open as its own
                // document in recents.
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                sendIntent.putExtra(Intent.EXTRA_TEXT, invite_code_text);

                mainActivity.startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });
    }

    /**
     * Builds and shows the create-group popover below the toolbar. The resort field and the photo
     * row start other screens for a result, and the done button hands over to
     * mainActivity.tryCreateGroup.
     */
    private void addGroupAction() {

        // Clearing the three public fields first keeps values from an earlier add or manage
        // popover out of the new group.
        this.resort_id = null;
        this.resort_name = null;
        this.group_photo_string = null;

        View view = View.inflate(mainActivity, R.layout.groups_add_group_popover, null);

        String groupLabelString = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "groupNameLabel");
        if (groupLabelString == null) {
            groupLabelString = getString(R.string.groups_add_group_name);
        }
        String groupNameString = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "groupNameField");
        if (groupNameString == null) {
            groupNameString = getString(R.string.groups_start_typing);
        }

        TextView groupLabel = view.findViewById(R.id.groupNameLabel);
        groupLabel.setTypeface(mainActivity.SLEEKL);
        groupLabel.setText(groupLabelString);
        // The name field is kept in a package-private field rather than a local, so it stays
        // reachable after this method returns.
        group_field_add_group = view.findViewById(R.id.groupField);
        group_field_add_group.setTypeface(mainActivity.SLEEKL);
        group_field_add_group.setHint(groupNameString);


        String resortLabelString = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "resortNameLabel");
        if (resortLabelString == null) {
            resortLabelString = getString(R.string.groups_add_resort_name);
        }
        String resortNameString = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "resortNameField");
        if (resortNameString == null) {
            resortNameString = getString(R.string.groups_add_resort_name_placeholder);
        }

        TextView groupResortLabel = view.findViewById(R.id.resortNameLabel);
        groupResortLabel.setTypeface(mainActivity.SLEEKL);
        groupResortLabel.setText(resortLabelString);
        resort_field_add_group = view.findViewById(R.id.resortField);
        resort_field_add_group.setTypeface(mainActivity.SLEEKL);
        resort_field_add_group.setHint(resortNameString);
        // The resort field behaves as a button. A tap opens UserResorts for the
        // REQUEST_FETCH_RESORT_ADD result.
        resort_field_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mainActivity, UserResorts.class);
                mainActivity.startActivityForResult(intent, mainActivity.REQUEST_FETCH_RESORT_ADD);
                // The slide-in transition is skipped on tablets.
                if (!mainActivity.isTablet)
                    mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });

        String translated_broadcast_label = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "broadcast_label");
        if (translated_broadcast_label == null) {
            translated_broadcast_label = getString(R.string.broadcast_label);
        }
        TextView broadcastGroupLabel = view.findViewById(R.id.broadcastLabel);
        broadcastGroupLabel.setTypeface(mainActivity.SLEEKL);
        broadcastGroupLabel.setText(translated_broadcast_label);

        String translated_broadcast_placeholder = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "broadcast_placeholder");
        if (translated_broadcast_placeholder == null) {
            translated_broadcast_placeholder = getString(R.string.broadcast_placeholder);
        }

        // The broadcast choices come from the application's JSON map. Only string values are
        // listed, in the order keys() returns them, after the localized placeholder at index 0.
        // Example: a map with two string entries gives a three-item spinner with the placeholder
        // first. Without a map the spinner gets no adapter here.
        HOOHSingleton singleton = (HOOHSingleton) mainActivity.getApplicationContext();
        if (singleton != null && singleton.getBroadcast() != null) {
            List<String> broadcast_list = new ArrayList<>();
            broadcast_list.add(translated_broadcast_placeholder);
            JSONObject broadcast = singleton.getBroadcast();
            try {
                Iterator<String> keys = broadcast.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = broadcast.get(key);
                    // Non-string values, such as nested objects or numbers, are skipped.
                    if (value instanceof String) {
                        broadcast_list.add((String) value);
                    }
                }
            } catch (JSONException e) {
                // A JSONException is only printed; the values read before it are still listed.
                e.printStackTrace();
            }
            spinner_broadcast = view.findViewById(R.id.spinner_broadcast);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mainActivity,
                    R.layout.spinner_item, broadcast_list);
            spinner_broadcast.setAdapter(adapter);

        }

        String photoLabelString = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "groupPhotoLabel");
        if (photoLabelString == null) {
            photoLabelString = getString(R.string.groups_group_image_name);
        }

        TextView imageTextView = view.findViewById(R.id.imageTextView);
        imageTextView.setTypeface(mainActivity.SLEEKL);
        imageTextView.setText(photoLabelString);

        // Tapping the photo row opens the camera and library sheet in "add" mode, which selects
        // the add-group request code for the gallery.
        RelativeLayout imageTextContainer = (RelativeLayout) view.findViewById(R.id.imageTextContainer);
        imageTextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPhotosActionSheet("add");
            }
        });

        // group_photo now points at this popover's image.
        group_photo = view.findViewById(R.id.group_photo);

        String changeLabelString = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "groupChangeLabel");
        if (changeLabelString == null) {
            changeLabelString = getString(R.string.check_in_cardview_middle_change);
        }

        TextView imagesActionsLabel = view.findViewById(R.id.changeTextView);
        imagesActionsLabel.setTextColor(mainActivity.primary_color);
        imagesActionsLabel.setText(changeLabelString);


        //Load profile pic
        SharedPreferences settings = mainActivity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
        // The preview starts as the user's profile photo from the "mainDelegate" preferences, when
        // one is stored there; otherwise the layout's own image stays.
        String profile_photo_string = settings.getString("photo", null);
        if (profile_photo_string != null)
            Picasso.get().load(profile_photo_string).into(group_photo);


        // The label starts with the private wording, and onCheckedChanged switches it whenever the
        // toggle changes.
        String string_group_privacy_private = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "groupPrivacyLabelPrivate");
        if (string_group_privacy_private == null) {
            string_group_privacy_private = getString(R.string.groups_group_privacy_private);
        }
        privacy_text_view_add_group = view.findViewById(R.id.privacyTextView);
        privacy_text_view_add_group.setTypeface(mainActivity.SLEEKL);
        privacy_text_view_add_group.setText(string_group_privacy_private);

        privacy_toggle_add_group = view.findViewById(R.id.privacyToggle);
        // Registered after the label is set. The fragment itself is the listener, so changes reach
        // onCheckedChanged under the privacyToggle id.
        privacy_toggle_add_group.setOnCheckedChangeListener(this);


        String translatedDoneButton = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "doneButton");
        if (translatedDoneButton == null) {
            translatedDoneButton = getString(R.string.groups_manage_group_button);
        }

        create_group_add_group = view.findViewById(R.id.createGroup);
        create_group_add_group.setTypeface(mainActivity.SLEEKB);
        create_group_add_group.setText(translatedDoneButton);
        spinner_add_group = view.findViewById(R.id.createGroupProgressView);
        // The button only calls mainActivity.tryCreateGroup. The name field, resort, toggle and
        // progress view it may need stay on the fragment as fields.
        create_group_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.tryCreateGroup();
            }
        });


        // The popover is the screen width in pixels minus 150 raw pixels, not dp. Example: a
        // screen 1080 px wide gives a popover 930 px wide.
        DisplayMetrics displayMetrics = mainActivity.getResources().getDisplayMetrics();
        RelativeLayout popover_relative = (RelativeLayout) view.findViewById(R.id.relativeGroupLayout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels - 150, ViewGroup.LayoutParams.WRAP_CONTENT);
        popover_relative.setLayoutParams(layoutParams);

        // Anchored under the toolbar with GRAVITY_BOTTOM instead of to a row, with the same fades
        // and outside tint as the row popovers.
        add_group_dialog = new EasyDialog(mainActivity)
                .setLayout(view)
                .setBackgroundColor(mainActivity.getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(mainActivity.toolbar)
                .setGravity(EasyDialog.GRAVITY_BOTTOM)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(0, 0)
                .setOutsideColor(mainActivity.getResources().getColor(R.color.outside_color_trans))
                .show();
        Window window = add_group_dialog.getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
        }
    }

    /**
     * Shows a bottom action sheet with camera and library choices. type is "add" or "edit",
     * depending on which popover opened it. It is passed to cameraAction and decides the gallery
     * request code.
     */
    private void addPhotosActionSheet(final String type) {
        final Dialog actionSheet = new Dialog(mainActivity, R.style.MibeniaSheet);
        Window window = actionSheet.getWindow();
        if (window != null) {
            // The window attributes are changed before setContentView, and setAttributes applies
            // them.
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            // A bitwise AND with the complement clears only FLAG_DIM_BEHIND. The screen behind is
            // not dimmed, and the other window flags stay as they were.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }
        actionSheet.setContentView(R.layout.sheet_my_photos_main_fragment_add_photos);

        String translated_camera = Localize.translate(mainActivity, "MenuViews", "MyPhotos", "takePhoto");
        if (translated_camera == null)
            translated_camera = getString(R.string.my_account_take_photo_text);
        String translated_library = Localize.translate(mainActivity, "MenuViews", "MyPhotos", "photoLibrary");
        if (translated_library == null)
            translated_library = getString(R.string.my_account_photo_library_text);

        // The buttons are found in the sheet's content view, which setContentView has just
        // installed.
        Button camera = (Button) actionSheet.findViewById(R.id.camera);
        Button library = (Button) actionSheet.findViewById(R.id.library);

        camera.setTypeface(mainActivity.SLEEKL);
        library.setTypeface(mainActivity.SLEEKL);

        camera.setText(translated_camera);
        library.setText(translated_library);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both choices wait 500 ms, then dismiss the sheet and act.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();

                        // The camera path asks for read and write external storage. When
                        // isPermissionsGranted passes, cameraAction runs at once. Otherwise both
                        // permissions are requested, and cameraAction runs only from
                        // permissionGranted.
                        if (mainActivity.isPermissionsGranted(mainActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                            mainActivity.cameraAction(type);
                        } else {

                            mainActivity.askCompactPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                                @Override
                                public void permissionGranted() {
                                    mainActivity.cameraAction(type);
                                }

                                // A denial shows a fixed English alert. The sheet is already gone,
                                // so nothing else happens.
                                @Override
                                public void permissionDenied() {
                                    //permission denied
                                    mainActivity.showAlert("PERMISSION DENIED!");
                                }

                                // A permanent denial shows a different fixed English alert, and
                                // the camera is not opened.
                                @Override
                                public void permissionForeverDenied() {
                                    //user has denied the permission forever
                                    mainActivity.showAlert("PERMISSION FOREVER DENIED");
                                }
                            });
                        }
                    }
                }, 500);
            }
        });

        library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        actionSheet.dismiss();
                        // The library path makes no permission check here. The picker receives
                        // for_add_group set to true for both add and edit.
                        Intent intent = new Intent(mainActivity, PHAssetsPicker.class);
                        intent.putExtra("for_add_group", true);
                        // Request code by type: exactly "add" gives
                        // REQUEST_FETCH_PHOTO_GALLERY_ADD, and any other value gives
                        // REQUEST_FETCH_PHOTO_GALLERY_EDIT.
                        mainActivity.startActivityForResult(intent, (type.equals("add")) ? mainActivity.REQUEST_FETCH_PHOTO_GALLERY_ADD : mainActivity.REQUEST_FETCH_PHOTO_GALLERY_EDIT);
                        mainActivity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
                    }
                }, 500);
            }
        });

        actionSheet.show();
    }

    /**
     * Builds and shows the edit popover, prefilled from a row with its name, resort, photo,
     * broadcast and privacy. For the primary group the resort cannot be changed and the privacy
     * toggle is disabled. The edit button hands over to mainActivity.tryManageGroup.
     */
    private void manageGroupAction(String group_name, final String privacy, final String parsed_resort_id, final String parsed_resort_name, String parsed_group_photo, final String broadcast, final boolean is_primary) {

        // The resort fields start from the row's values. group_photo_string is cleared so an
        // earlier photo choice is not carried over.
        this.resort_id = parsed_resort_id;
        this.resort_name = parsed_resort_name;
        this.group_photo_string = null;

        View view = View.inflate(mainActivity, R.layout.groups_manage_group_popover, null);

        String groupLabelString = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "groupNameLabel");
        if (groupLabelString == null) {
            groupLabelString = getString(R.string.groups_add_group_name);
        }


        String groupNameString = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "groupNameField");
        if (groupNameString == null) {
            groupNameString = getString(R.string.groups_start_typing);
        }

        TextView groupLabel = view.findViewById(R.id.groupNameLabel);
        groupLabel.setTypeface(mainActivity.SLEEKL);
        groupLabel.setText(groupLabelString);
        group_field_manage_group = view.findViewById(R.id.groupField);
        group_field_manage_group.setTypeface(mainActivity.SLEEKL);
        group_name = StringEscapeUtils.unescapeJava(group_name);
        group_field_manage_group.setText(group_name);
        group_field_manage_group.setHint(groupNameString);
        // Puts the cursor after the last character of the prefilled name.
        group_field_manage_group.setSelection(group_field_manage_group.getText().length());


        String resortLabelString = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "resortNameLabel");
        if (resortLabelString == null) {
            resortLabelString = getString(R.string.groups_add_resort_name);
        }
        String resortNameString = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "resortNameField");
        if (resortNameString == null) {
            resortNameString = getString(R.string.groups_add_resort_name_placeholder);
        }

        TextView groupResortLabel = view.findViewById(R.id.resortNameLabel);
        groupResortLabel.setTypeface(mainActivity.SLEEKL);
        groupResortLabel.setText(resortLabelString);
        resort_field_manage_group = view.findViewById(R.id.resortField);
        resort_field_manage_group.setTypeface(mainActivity.SLEEKL);
        resort_field_manage_group.setHint(resortNameString);
        // The resort name is shown only when both the id and the name were present as strings in
        // the row's JSON.
        if (parsed_resort_id != null && parsed_resort_name != null)
            resort_field_manage_group.setText(parsed_resort_name);
        // For the primary group the resort field gets a grey border, and its click handler returns
        // early.
        if (is_primary)
            resort_field_manage_group.setBackgroundResource(R.drawable.round_gray_border_gray);

        resort_field_manage_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // is_primary is captured as a final parameter, so the lock holds for the whole
                // life of this popover.
                if (is_primary)
                    return;
                Intent intent = new Intent(mainActivity, UserResorts.class);
                // Editing uses REQUEST_FETCH_RESORT_EDIT, which keeps the result apart from the
                // add popover's request.
                mainActivity.startActivityForResult(intent, mainActivity.REQUEST_FETCH_RESORT_EDIT);
                if (!mainActivity.isTablet)
                    mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
            }
        });

        String translated_broadcast_label = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "broadcast_label");
        if (translated_broadcast_label == null) {
            translated_broadcast_label = getString(R.string.broadcast_label);
        }
        TextView broadcastGroupLabel = view.findViewById(R.id.broadcastLabel);
        broadcastGroupLabel.setTypeface(mainActivity.SLEEKL);
        broadcastGroupLabel.setText(translated_broadcast_label);
        // Same list of string values as in addGroupAction, but without a placeholder, so index 0
        // is the first broadcast value. Example: a map with two string entries gives two items.
        HOOHSingleton singleton = (HOOHSingleton) mainActivity.getApplicationContext();
        if (singleton != null && singleton.getBroadcast() != null) {
            List<String> broadcast_list = new ArrayList<>();
            JSONObject broadcasts = singleton.getBroadcast();
            try {
                Iterator<String> keys = broadcasts.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = broadcasts.get(key);
                    if (value instanceof String) {
                        broadcast_list.add((String) value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            spinner_broadcast_manage = view.findViewById(R.id.spinner_broadcast_manage);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mainActivity,
                    R.layout.spinner_item, broadcast_list);
            spinner_broadcast_manage.setAdapter(adapter);
            // getPosition looks for an entry equal to broadcast. actions translated the value from
            // its key, so a known key can match an entry here.
            spinner_broadcast_manage.setSelection(adapter.getPosition(broadcast));
        }

        String photoLabelString = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "groupPhotoLabel");
        if (photoLabelString == null) {
            photoLabelString = getString(R.string.groups_group_image_name);
        }

        TextView imageTextView = view.findViewById(R.id.imageTextView);
        imageTextView.setTypeface(mainActivity.SLEEKL);
        imageTextView.setText(photoLabelString);

        RelativeLayout imageTextContainer = (RelativeLayout) view.findViewById(R.id.imageTextContainer);
        imageTextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPhotosActionSheet("edit");
            }
        });

        group_photo = view.findViewById(R.id.group_photo);

        String changeLabelString = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "groupChangeLabel");
        if (changeLabelString == null) {
            changeLabelString = getString(R.string.check_in_cardview_middle_change);
        }

        TextView imagesActionsLabel = view.findViewById(R.id.changeTextView);
        imagesActionsLabel.setTextColor(mainActivity.primary_color);
        imagesActionsLabel.setText(changeLabelString);
        // The preview shows the row's group photo, resized to 200 × 200 and center-cropped. Unlike
        // addGroupAction, the profile photo is not used.
        if (parsed_group_photo != null)
            Picasso.get().load(parsed_group_photo).resize(200, 200).centerCrop().into(group_photo);

        privacy_text_view_manage_group = view.findViewById(R.id.privacyTextView);
        privacy_text_view_manage_group.setTypeface(mainActivity.SLEEKL);
        privacy_toggle_manage_group = view.findViewById(R.id.privacyToggleManage);

        // Checked stands for public and unchecked for private, matching onCheckedChanged.
        boolean checked = false;

        String private_string_group_privacy_public = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "groupPrivacyLabelPrivate");
        if (private_string_group_privacy_public == null) {
            private_string_group_privacy_public = getString(R.string.groups_group_privacy_private);
        }
        String public_string_group_privacy_public = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "groupPrivacyLabelPublic");
        if (public_string_group_privacy_public == null) {
            public_string_group_privacy_public = getString(R.string.groups_group_privacy_public);
        }

        // Exactly "private" leaves the toggle off and shows the private label. Any other value
        // turns it on and shows the public label.
        if (privacy.equals("private")) {
            checked = false;
            privacy_text_view_manage_group.setText(private_string_group_privacy_public);
        } else {
            checked = true;
            privacy_text_view_manage_group.setText(public_string_group_privacy_public);
        }
        // setChecked runs before the listener is attached, so the initial state does not trigger
        // onCheckedChanged; the label has already been set above.
        privacy_toggle_manage_group.setChecked(checked);
        privacy_toggle_manage_group.setOnCheckedChangeListener(this);

        // The privacy of a primary group cannot be changed from this popover.
        if (is_primary)
            privacy_toggle_manage_group.setEnabled(false);


        // The edit button falls back to the same string resource as the add popover's done button.
        String translatedEditButton = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "editButton");
        if (translatedEditButton == null) {
            translatedEditButton = getString(R.string.groups_manage_group_button);
        }

        create_group_manage_group = view.findViewById(R.id.createGroup);
        create_group_manage_group.setTypeface(mainActivity.SLEEKB);
        create_group_manage_group.setText(translatedEditButton);
        spinner_manage_group = view.findViewById(R.id.createGroupProgressView);
        // The button only calls mainActivity.tryManageGroup. The edited values stay in the
        // fragment's fields and in the public resort and photo fields.
        create_group_manage_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.tryManageGroup();
            }
        });


        // Same width rule as the add popover: screen width in pixels minus 150.
        DisplayMetrics displayMetrics = mainActivity.getResources().getDisplayMetrics();
        RelativeLayout popover_relative = (RelativeLayout) view.findViewById(R.id.relativeGroupLayout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels - 150, ViewGroup.LayoutParams.WRAP_CONTENT);
        popover_relative.setLayoutParams(layoutParams);

        // Stored in manage_group_dialog and anchored below the toolbar like the add popover.
        manage_group_dialog = new EasyDialog(mainActivity)
                .setLayout(view)
                .setBackgroundColor(mainActivity.getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(mainActivity.toolbar)
                .setGravity(EasyDialog.GRAVITY_BOTTOM)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(0, 0)
                .setOutsideColor(mainActivity.getResources().getColor(R.color.outside_color_trans))
                .show();
        Window window = manage_group_dialog.getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
        }
    }

    /**
     * Shared listener for both privacy toggles. Checked means public and unchecked means private.
     * The view id decides which popover's label changes, and any other id is ignored.
     */
    @Override
    public void onCheckedChanged(android.widget.CompoundButton compoundButton, boolean b) {

        // Both labels are looked up on every toggle change, with the same resource fallbacks as
        // when the popovers were built.
        String private_string_group_privacy_public = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "groupPrivacyLabelPrivate");
        if (private_string_group_privacy_public == null) {
            private_string_group_privacy_public = getString(R.string.groups_group_privacy_private);
        }
        String public_string_group_privacy_public = Localize.translate(mainActivity, "MenuViews", "AddGroupPopover", "groupPrivacyLabelPublic");
        if (public_string_group_privacy_public == null) {
            public_string_group_privacy_public = getString(R.string.groups_group_privacy_public);
        }

        switch (compoundButton.getId()) {
            // privacyToggle belongs to the add popover and updates privacy_text_view_add_group.
            case R.id.privacyToggle:
                if (b) {
                    privacy_text_view_add_group.setText(public_string_group_privacy_public);
                } else {
                    privacy_text_view_add_group.setText(private_string_group_privacy_public);
                }
                break;

            // privacyToggleManage belongs to the edit popover and updates
            // privacy_text_view_manage_group.
            case R.id.privacyToggleManage:
                if (b) {
                    privacy_text_view_manage_group.setText(public_string_group_privacy_public);
                } else {
                    privacy_text_view_manage_group.setText(private_string_group_privacy_public);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Keeps the scroll container found under main_scroll_container for refresh and the fade
     * methods.
     */
    private void initDemoList(View rootView) {
        fragmentContainer = rootView.findViewById(R.id.main_scroll_container);
    }

    /**
     * Scrolls the container back to the top by animating its scrollY property to 0. ObjectAnimator
     * calls setScrollY on each frame.
     */
    public void refresh() {
        if (fragmentContainer != null) {
            ObjectAnimator animator = ObjectAnimator.ofInt(fragmentContainer, "scrollY", 0);
            // Whatever the current offset, the scroll takes 500 ms.
            animator.setDuration(500);
            animator.start();
        }
    }

    /**
     * Fades the container in with the mibenia_fade_in animation, loaded with the current activity
     * as context.
     */
    public void willBeDisplayed() {
        if (fragmentContainer != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    /**
     * Fades the container out with the mibenia_fade_out animation.
     */
    public void willBeHidden() {
        if (fragmentContainer != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }

    /**
     * Receives one page of group rows. A non-empty array is parsed off the main thread by
     * ParseResultArray, which appends the rows to the list and calls updateFeedsList. A null or
     * empty array stops the spinner only when the list already holds rows. It also leaves
     * groupsTabBarMyGroupsReached set, so scrolling to the bottom asks for no further pages.
     */
    public void didFinishLoading(JSONArray data) {
        if (data != null && data.length() > 0) {

            new ParseResultArray(mainActivity).execute(data);
        } else {
            if (groupsTabBarMyGroupsFeedsList.size() > 0) {
                groupsTabBarMyGroupsSpinner.stopAnimation();
                groupsTabBarMyGroupsSpinner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses one JSON page into feed items in the background and appends them on the main thread.
     * It is a static class that holds the activity through a WeakReference, so a running task does
     * not keep a finished activity reachable.
     */
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, List<GroupsTabBarMyGroupsFeedItem>> {
        private WeakReference<GroupsTabBar> activityReference;
        /**
         * Records a JSONException from doInBackground so that onPostExecute, which runs on the
         * main thread, can report it.
         */
        private JSONException exception = null;

        ParseResultArray(GroupsTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<GroupsTabBarMyGroupsFeedItem> doInBackground(JSONArray... voids) {
            // Once the activity is gone the task returns null. onPostExecute then finds the same
            // cleared reference and returns before using the result.
            GroupsTabBar activity = activityReference.get();
            if (activity == null)
                return null;

            // A fresh list for this page only. The shared list is touched only on the main thread,
            // in onPostExecute.
            List<GroupsTabBarMyGroupsFeedItem> items = new ArrayList<>();
            try {
                // Items are collected here and appended to the list already on screen in
                // onPostExecute, so pages accumulate. For example, after pages of 20 and 15 rows
                // the list holds 35.
                for (int i = 0; i < voids[0].length(); i++) {
                    // getJSONObject throws when an element is not an object. That ends the loop
                    // through the catch below, keeping the rows parsed so far.
                    JSONObject jsonObject = voids[0].getJSONObject(i);
                    GroupsTabBarMyGroupsFeedItem feedItem = new GroupsTabBarMyGroupsFeedItem();

                    // primary counts only as a real JSON boolean. true gives true, while the
                    // string "true", a number or a missing key all give false.
                    boolean is_primary = false;
                    if (jsonObject.has("primary")) {
                        Object primary_value = jsonObject.get("primary");
                        if (primary_value instanceof Boolean) {
                            is_primary = (boolean) primary_value;
                        }
                    }
                    feedItem.setIs_primary(is_primary);

                    // The chatroom fields go through MibeniaUtils.getJSONString. The fields from
                    // message onward use optString with an empty default, so a missing key gives
                    // "" instead of null.
                    String chatroom_id = MibeniaUtils.getJSONString(jsonObject, "chatroom_id");
                    feedItem.setChatroom_id(chatroom_id);

                    String chatroom_name = MibeniaUtils.getJSONString(jsonObject, "chatroom_name");
                    feedItem.setChatroom_name(chatroom_name);

                    String chat_id = MibeniaUtils.getJSONString(jsonObject, "chat_id");
                    feedItem.setChat_id(chat_id);

                    String message = jsonObject.optString("message", "");
                    feedItem.setMessage(message);

                    String thumb = jsonObject.optString("thumb", "");
                    feedItem.setThumb(thumb);

                    String type = jsonObject.optString("type", "");
                    feedItem.setType(type);

                    String created = jsonObject.optString("created", "");
                    feedItem.setCreated(created);

                    String time_ago = jsonObject.optString("time_ago", "");
                    feedItem.setTime_ago(time_ago);

                    String direction = jsonObject.optString("direction", "");
                    feedItem.setDirection(direction);

                    String user_id = jsonObject.optString("user_id", "");
                    feedItem.setUser_id(user_id);

                    String user_name = jsonObject.optString("user_name", "");
                    feedItem.setUser_name(user_name);

                    String user_photo = jsonObject.optString("user_photo", "");
                    feedItem.setUser_photo(user_photo);

                    String group_id = jsonObject.optString("group_id", "");
                    feedItem.setGroup_id(group_id);

                    String group_name = jsonObject.optString("group_name", "");
                    feedItem.setGroup_name(group_name);

                    String group_photo = jsonObject.optString("group_photo", "");
                    feedItem.setGroup_photo(group_photo);

                    String privacy = jsonObject.optString("privacy", "");
                    feedItem.setPrivacy(privacy);

                    // The raw broadcast key, which actions later maps to its display value through
                    // the application's broadcast map.
                    String broadcast = jsonObject.optString("broadcast", "");
                    feedItem.setBroadcast(broadcast);

                    // A missing or null owner flag defaults to false. A present value is read as a
                    // string and goes through MibeniaUtils.stringToBool. The unread flag below
                    // follows the same rule.
                    String is_group_owner = MibeniaUtils.getJSONString(jsonObject, "is_group_owner");
                    if (is_group_owner != null) {
                        boolean _is_group_owner = MibeniaUtils.stringToBool(is_group_owner);
                        feedItem.setIs_group_owner(_is_group_owner);
                    } else {
                        feedItem.setIs_group_owner(false);
                    }

                    String is_unread = MibeniaUtils.getJSONString(jsonObject, "is_unread");
                    if (is_unread != null) {
                        boolean _is_unread = MibeniaUtils.stringToBool(is_unread);
                        feedItem.setIs_unread(_is_unread);
                    } else {
                        feedItem.setIs_unread(false);
                    }

                    String invite_code = jsonObject.optString("invite_code", "");
                    feedItem.setInvite_code(invite_code);

                    String share_text = jsonObject.optString("share_text", "");
                    feedItem.setShare_text(share_text);

                    String count_users = jsonObject.optString("count_users", "");
                    feedItem.setCount_users(count_users);

                    // resort_id and resort_name are set only when present as strings. A number or
                    // a JSON null leaves the setter uncalled, so the item keeps its default for
                    // that field.
                    if (jsonObject.has("resort_id")) {
                        Object has_value = jsonObject.get("resort_id");
                        if (has_value instanceof String) {
                            String _resort_id = (String) has_value;
                            feedItem.setResort_id(_resort_id);
                        }
                    }

                    if (jsonObject.has("resort_name")) {
                        Object has_value = jsonObject.get("resort_name");
                        if (has_value instanceof String) {
                            String _resort_name = (String) has_value;
                            feedItem.setResort_name(_resort_name);
                        }
                    }

                    // Items keep the order of the JSON array.
                    items.add(feedItem);
                }

            } catch (JSONException e) {
                // The exception is kept rather than rethrown, and the items parsed before it are
                // still returned.
                exception = e;
            }

            // Returns only the rows of this page. onPostExecute appends them to the shared list.
            return items;
        }

        /**
         * Runs on the main thread. The parsed rows are appended to the list of the fragment that
         * the activity holds as currentFragmentMyGroups.
         */
        @Override
        protected void onPostExecute(List<GroupsTabBarMyGroupsFeedItem> jsonResult) {
            GroupsTabBar activity = activityReference.get();
            if (activity == null)
                return;
            List<GroupsTabBarMyGroupsFeedItem> feedsList = activity.currentFragmentMyGroups.groupsTabBarMyGroupsFeedsList;
            // The rows are appended before the error check. On a JSONException the rows read
            // before it are in the list and the alert from getAlertText("content") is shown.
            // updateFeedsList is then skipped, so the adapter is not notified and
            // groupsTabBarMyGroupsReached stays set.
            feedsList.addAll(jsonResult);
            if (exception != null) {
                activity.showAlert(activity.getAlertText("content"));
                return;
            }
            // Passes the same list object back, and updateFeedsList stores it and announces the
            // change to the adapter.
            activity.currentFragmentMyGroups.updateFeedsList(feedsList);
        }
    }

    /**
     * Stores the list, notifies the adapter, and arms a one-shot layout listener that finishes the
     * paging cycle.
     */
    public void updateFeedsList(List<GroupsTabBarMyGroupsFeedItem> jsonResult) {

        // The adapter keeps the list it was built with in onCreateView. notifyDataSetChanged shows
        // the new rows only when jsonResult is that same list object. ParseResultArray passes
        // that object, because it appends into the existing list rather than building a new one.
        this.groupsTabBarMyGroupsFeedsList = jsonResult;
        groupsTabBarMyGroupsAdapter.notifyDataSetChanged();

        // The listener waits for the RecyclerView's next layout pass, which follows the data
        // change. Only then does it raise the activity's currentPageMyGroups and clear the paging
        // flag, so the next bottom-reached event can ask for the following page.
        groupsTabBarMyGroupsResultsView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Removing itself first makes the listener run once per update, so each loaded
                // page raises currentPageMyGroups by exactly one. Example: after two pages have
                // loaded, the counter is two higher than before.
                groupsTabBarMyGroupsResultsView.removeOnLayoutChangeListener(this);
                mainActivity.currentPageMyGroups++;
                // Re-enables the bottom-reached handler set up in onCreateView.
                groupsTabBarMyGroupsReached = false;
            }
        });
    }
}
