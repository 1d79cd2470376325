package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import com.michael.easydialog.EasyDialog;
import java.util.Locale;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.R;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;

/**
 * Group chat screen. showActions builds the role-dependent actions popover. groupID and
 * subtitleString are what every launched screen and confirmation alert receive.
 */
public class GroupChat extends ActivityManagePermission implements BadgeTaskCompleted, CompoundButton.OnCheckedChangeListener {

    /**
     * Text color for both buttons of the delete and leave confirmation alerts.
     */
    private int secondary_color;

    private String subtitleString;
    /**
     * SLEEKL styles regular buttons and the width-measuring Paint; SLEEKB styles destructive
     * buttons.
     */
    private Typeface SLEEKL, SLEEKB;
    public  String groupID;
    private String privacy;
    private ImageButton actionButton;
    /**
     * Together with privacy, these two flags decide which of the five popover layouts showActions
     * inflates.
     */
    private boolean received_is_owner, received_is_primary;

    @SuppressLint({"InflateParams"})
    private void showActions(){

        final String view_members               = Localize.translate(this,"MenuViews", "MyGroupsPopover", "view_members"                          );
        final String invite_friends             = Localize.translate(this,"MenuViews", "MyGroupsPopover", "invite_friends"                        );
        final String leave_group                = Localize.translate(this,"MenuViews", "MyGroupsPopover", "leave_group"                           );
        // The invite-code button text comes from the "share" key, not from a key named after
        // invite codes.
        final String invite_code                = Localize.translate(this,"MenuViews", "MyGroupsPopover", "share"                            );
        final String manage_users               = Localize.translate(this,"MenuViews", "MyGroupsPopover", "manage_users"                          );
        final String manage_group               = Localize.translate(this,"MenuViews", "MyGroupsPopover", "manage_group"                          );
        final String delete_group               = Localize.translate(this,"MenuViews", "MyGroupsPopover", "delete_group"                          );

        // Only a null translation falls back to the bundled string resource. An empty translated
        // string is kept and shown as an empty label.
        String viewMembers = (view_members == null) ? getString(R.string.groups_nonowner_public_popover_view_members) : view_members;
        String inviteFriends = (invite_friends == null) ? getString(R.string.groups_nonowner_public_popover_invite_friends) : invite_friends;
        String leaveGroup = (leave_group == null) ? getString(R.string.groups_nonowner_private_popover_leave_group) : leave_group;


        String inviteCode = (invite_code == null) ? getString(R.string.groups_owner_popover_invite_code) : invite_code;
        String manageUsers = (manage_users == null) ? getString(R.string.groups_owner_popover_manage_users) : manage_users;
        String manageGroup = (manage_group == null) ? getString(R.string.groups_owner_popover_manage_group) : manage_group;
        String deleteGroup = (delete_group == null) ? getString(R.string.groups_owner_popover_delete_group) : delete_group;

        // Assigned exactly once in whichever branch runs. The click handlers capture it so they
        // can dismiss the popover, which requires it to be final.
        final EasyDialog actions_dialog;
        if (received_is_owner){
             // OWNER
            if ( received_is_primary ){
                // Inflated with a null root because the popover has no parent until EasyDialog
                // attaches it. Root layout attributes from the file are therefore not applied
                // here.
                @SuppressLint("InflateParams") final View contentView = View.inflate(GroupChat.this, R.layout.popover_primary_view_owner, null);
                final Button view_members_button = (Button) contentView.findViewById(R.id.viewMembers);
                view_members_button.setTypeface(SLEEKL);

                final Button invite_friends_button = (Button) contentView.findViewById(R.id.inviteFriends);
                invite_friends_button.setTypeface(SLEEKL);

                final Button invite_code_button = (Button) contentView.findViewById(R.id.showInviteCode);
                invite_code_button.setTypeface(SLEEKL);

                final Button manage_users_button = (Button) contentView.findViewById(R.id.manageUsers);
                manage_users_button.setTypeface(SLEEKL);

                final Button manage_group_button = (Button) contentView.findViewById(R.id.manageGroup);
                manage_group_button.setTypeface(SLEEKL);
                
                
                view_members_button.setText(viewMembers);
                invite_friends_button.setText(inviteFriends);
                invite_code_button.setText(inviteCode);
                manage_users_button.setText(manageUsers);
                manage_group_button.setText(manageGroup);


                Paint paint = new Paint();
                // Paint text size is in raw pixels, not sp. The width is therefore measured at 14
                // px whatever size the button text is actually drawn at.
                paint.setTextSize(14);
                paint.setTypeface(SLEEKL);
                paint.setColor(Color.parseColor("#555555"));
                paint.setStyle(Paint.Style.FILL);

                Rect bounds = new Rect();
                // In both owner layouts and the primary layout, the popover width follows the
                // invite-code label. The two non-primary, non-owner layouts measure the
                // view-members label instead.
                paint.getTextBounds(inviteCode, 0, inviteCode.length(), bounds);

                int realwidth = bounds.width();


                // Popover width is the measured label width plus 40, passed through
                // MibeniaUtils.DP_PX. Example: a label measuring 60 gives DP_PX(100), and that
                // result is cast to int for the layout params. An empty label measures 0, so the
                // width becomes DP_PX(40). Only this one label is measured; the other buttons'
                // labels do not affect the width.
                int scalewidth = (int) MibeniaUtils.DP_PX(realwidth + 40,GroupChat.this);


                RelativeLayout rl = (RelativeLayout) contentView.findViewById(R.id.relativeGroupLayout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scalewidth,ViewGroup.LayoutParams.WRAP_CONTENT);

                // These params replace whatever size the layout file gives relativeGroupLayout:
                // fixed measured width, height wrapping its content.
                rl.setLayoutParams(params);

                // Shown anchored to actionButton with left gravity and 100 ms alpha fades. It
                // closes on an outside touch or when any action is chosen.
                actions_dialog = new EasyDialog(GroupChat.this)
                        .setLayout(contentView)
                        .setBackgroundColor(getResources().getColor(R.color.color_white))
                        .setLocationByAttachedView(actionButton)
                        .setGravity(EasyDialog.GRAVITY_LEFT)
                        .setAnimationAlphaShow(100, 0.0f, 1.0f)
                        .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setMarginLeftAndRight(0, 0)
                        .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                        .show();
                
                
                // getWindow() can return null, so the bar colors are only applied when a window
                // exists. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set before the status and
                // navigation bar colors take effect. Both bars get the same color as the area
                // outside the popover.
                Window window = actions_dialog.getDialog().getWindow();
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


                    window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));

                    window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
                }




                view_members_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        // The popover is dismissed first and the next step waits 200 ms, longer
                        // than the 100 ms fade-out set on the dialog, so the new screen or alert
                        // appears only after the popover has faded. The no-argument Handler binds
                        // to the looper of the thread running the click, so the runnable also runs
                        // on the main thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(GroupChat.this, GroupsViewGroupMembers.class);
                                // Every screen launched from this popover receives the same two
                                // extras, "group_id" and "group_name", taken from groupID and
                                // subtitleString at click time, not at popover creation.
                                intent.putExtra("group_id", GroupChat.this.groupID);
                                intent.putExtra("group_name", subtitleString);
                                startActivity(intent);

                                // Called right after startActivity so this pair replaces the
                                // default transition: the new screen slides in while this one
                                // stays put.
                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                            }
                        }, 200);
                    }
                });


                invite_friends_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(GroupChat.this, GroupsInviteFriends.class);
                                intent.putExtra("group_id", GroupChat.this.groupID);
                                intent.putExtra("group_name", subtitleString);
                                startActivity(intent);

                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                            }
                        }, 200);
                    }
                });


                invite_code_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Reached only after the 200 ms delay, once the popover has faded.
                                showInviteCode();
                            }
                        }, 200);
                    }
                });


                manage_users_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(GroupChat.this,GroupsManageGroupUsers.class);
                                intent.putExtra("group_id", GroupChat.this.groupID);
                                intent.putExtra("group_name", subtitleString);
                                startActivity(intent);

                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);


                            }
                        }, 200);
                    }
                });


                manage_group_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                               // Same delayed pattern as the other actions: dismiss first, act 200
                               // ms later.
                               manageGroupAction();
                            }
                        }, 200);
                    }
                });

                
            } else {
                // Owner who is not primary: no view-members button, but the only layout with
                // delete group.
                @SuppressLint("InflateParams") final View contentView = View.inflate(GroupChat.this, R.layout.popover_owner_view, null);

                final Button invite_friends_button = (Button) contentView.findViewById(R.id.inviteFriends);
                invite_friends_button.setTypeface(SLEEKL);

                final Button invite_code_button = (Button) contentView.findViewById(R.id.showInviteCode);
                invite_code_button.setTypeface(SLEEKL);

                final Button manage_users_button = (Button) contentView.findViewById(R.id.manageUsers);
                manage_users_button.setTypeface(SLEEKL);

                final Button manage_group_button = (Button) contentView.findViewById(R.id.manageGroup);
                manage_group_button.setTypeface(SLEEKL);

                final Button delete_group_button = (Button) contentView.findViewById(R.id.deleteGroup);
                // The destructive actions, delete here and leave in the non-owner layouts, use
                // SLEEKB. Every other button uses SLEEKL.
                delete_group_button.setTypeface(SLEEKB);



                invite_friends_button.setText(inviteFriends);
                invite_code_button.setText(inviteCode);
                manage_users_button.setText(manageUsers);
                manage_group_button.setText(manageGroup);
                delete_group_button.setText(deleteGroup);


                Paint paint = new Paint();
                paint.setTextSize(14);
                paint.setTypeface(SLEEKL);
                paint.setColor(Color.parseColor("#555555"));
                paint.setStyle(Paint.Style.FILL);

                Rect bounds = new Rect();
                paint.getTextBounds(inviteCode, 0, inviteCode.length(), bounds);

                int realwidth = bounds.width();


                int scalewidth = (int) MibeniaUtils.DP_PX(realwidth + 40,GroupChat.this);


                RelativeLayout rl = (RelativeLayout) contentView.findViewById(R.id.relativeGroupLayout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scalewidth,ViewGroup.LayoutParams.WRAP_CONTENT);

                rl.setLayoutParams(params);

                actions_dialog = new EasyDialog(GroupChat.this)
                        .setLayout(contentView)
                        .setBackgroundColor(getResources().getColor(R.color.color_white))
                        .setLocationByAttachedView(actionButton)
                        .setGravity(EasyDialog.GRAVITY_LEFT)
                        .setAnimationAlphaShow(100, 0.0f, 1.0f)
                        .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setMarginLeftAndRight(0, 0)
                        .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                        .show();
                
                
                Window window = actions_dialog.getDialog().getWindow();
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                    window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));

                    window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
                }





                invite_friends_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(GroupChat.this, GroupsInviteFriends.class);
                                intent.putExtra("group_id", GroupChat.this.groupID);
                                intent.putExtra("group_name", subtitleString);
                                startActivity(intent);

                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                            }
                        }, 200);
                    }
                });


                invite_code_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showInviteCode();
                            }
                        }, 200);
                    }
                });

                manage_users_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(GroupChat.this,GroupsManageGroupUsers.class);
                                intent.putExtra("group_id", GroupChat.this.groupID);
                                intent.putExtra("group_name", subtitleString);
                                startActivity(intent);

                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);


                            }
                        }, 200);
                    }
                });

                manage_group_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                manageGroupAction();
                            }
                        }, 200);
                    }
                });

                // These lookups pass null as the last argument, unlike the popover labels, which
                // pass "MyGroupsPopover". Each null result falls back to the English literal
                // below.
                final String alert_title_delete_group_raw               = Localize.translate(this,"alert", "alert_title_delete_group"               , null);
                final String alert_title_delete_group_content           = Localize.translate(this,"alert", "alert_title_delete_group_content"               , null);
                final String alert_button_yes                           = Localize.translate(this,"alert", "alert_button_yes"                       , null);
                final String alert_button_no                            = Localize.translate(this,"alert", "alert_button_no"                        , null);
        
        
                String alert_title_delete_group_content_mirror = (alert_title_delete_group_content == null) ? "Are you sure?\nThis action cannot be undone!" : alert_title_delete_group_content;
        
        
                String alert_title_delete_group = (alert_title_delete_group_raw == null) ? "Delete '%@'" : alert_title_delete_group_raw;
                // Translations write the group-name placeholder as %@, which String.format does
                // not understand, so it is turned into %s first. Example: "Delete '%@'" becomes
                // "Delete '%s'", and with subtitleString "Hiking" the title reads "Delete
                // 'Hiking'". Any other percent sign in the translated title is also read by
                // String.format, so a literal one must be written as %%.
                alert_title_delete_group = alert_title_delete_group.replace("%@", "%s");
                
                
                // Anonymous classes can only capture final or effectively final locals.
                // alert_title_delete_group is reassigned above, so the click handler needs this
                // separate final copy.
                final String alert_title_delete_group_final = alert_title_delete_group;
        
        
        
        
        
                // Yes and No fall back to English literals rather than string resources, so the
                // alert buttons are never left without text.
                String alert_button_yes_mirror = (alert_button_yes == null) ? "Yes" : alert_button_yes;
                final String alert_button_yes_mirror_final = alert_button_yes_mirror;
        
        
                String alert_button_no_mirror = (alert_button_no == null) ? "No" : alert_button_no;
                final String alert_button_no_mirror_final = alert_button_no_mirror;
                
                
                
                delete_group_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog leaving_alert = new AlertDialog.Builder(GroupChat.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                        .setIcon(null)
                                        .setTitle(String.format(Locale.US, alert_title_delete_group_final, subtitleString))
                                        .setMessage(alert_title_delete_group_content_mirror)
                                        .setPositiveButton(alert_button_yes_mirror_final, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Only the positive button deletes the group; the
                                                // negative button and dismissing the alert leave it
                                                // untouched.
                                                tryDeleteGroup();
                                            }
                                        })
                                        .setNegativeButton(alert_button_no_mirror_final, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                //do nothing
                                            }
                                        })
                                        .show();
                                // AlertDialog creates its buttons only during show(), so the
                                // colors can only be set after show() has returned. Setting them
                                // before that would find no buttons.
                                leaving_alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(secondary_color);
                                leaving_alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(secondary_color);
                            }
                        }, 200);
                    }
                });
            }
            
            
            
        }
        else {
            // Primary but not owner: view members, invite friends and invite code only, with no
            // leave button.
            if ( received_is_primary ){



                @SuppressLint("InflateParams") final View contentView = View.inflate(GroupChat.this, R.layout.popover_primary_view, null);
                final Button view_members_button = (Button) contentView.findViewById(R.id.viewMembers);
                view_members_button.setTypeface(SLEEKL);

                final Button invite_friends_button = (Button) contentView.findViewById(R.id.inviteFriends);
                invite_friends_button.setTypeface(SLEEKL);

                final Button invite_code_button = (Button) contentView.findViewById(R.id.showInviteCode);
                invite_code_button.setTypeface(SLEEKL);


                view_members_button.setText(viewMembers);
                invite_friends_button.setText(inviteFriends);
                invite_code_button.setText(inviteCode);


                Paint paint = new Paint();
                paint.setTextSize(14);
                paint.setTypeface(SLEEKL);
                paint.setColor(Color.parseColor("#555555"));
                paint.setStyle(Paint.Style.FILL);

                Rect bounds = new Rect();
                paint.getTextBounds(inviteCode, 0, inviteCode.length(), bounds);

                int realwidth = bounds.width();


                int scalewidth = (int) MibeniaUtils.DP_PX(realwidth + 40,GroupChat.this);


                RelativeLayout rl = (RelativeLayout) contentView.findViewById(R.id.relativeGroupLayout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scalewidth,ViewGroup.LayoutParams.WRAP_CONTENT);

                rl.setLayoutParams(params);

                actions_dialog = new EasyDialog(GroupChat.this)
                        .setLayout(contentView)
                        .setBackgroundColor(getResources().getColor(R.color.color_white))
                        .setLocationByAttachedView(actionButton)
                        .setGravity(EasyDialog.GRAVITY_LEFT)
                        .setAnimationAlphaShow(100, 0.0f, 1.0f)
                        .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setMarginLeftAndRight(0, 0)
                        .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                        .show();


                Window window = actions_dialog.getDialog().getWindow();
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                    window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));

                    window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
                }






                view_members_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(GroupChat.this, GroupsViewGroupMembers.class);
                                intent.putExtra("group_id", GroupChat.this.groupID);
                                intent.putExtra("group_name", subtitleString);
                                startActivity(intent);

                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                            }
                        }, 200);
                    }
                });


                invite_friends_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(GroupChat.this, GroupsInviteFriends.class);
                                intent.putExtra("group_id", GroupChat.this.groupID);
                                intent.putExtra("group_name", subtitleString);
                                startActivity(intent);

                                overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                            }
                        }, 200);
                    }
                });


                invite_code_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actions_dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showInviteCode();
                            }
                        }, 200);
                    }
                });

            } else {
                // The exact, case-sensitive string "private" selects the private layout, which has
                // no invite-friends button. Any other value, including "Private", gets the public
                // layout. privacy must be non-null whenever the user is neither owner nor primary,
                // or this call throws.
                if (privacy.equals("private")){
                    @SuppressLint("InflateParams") final View contentView = View.inflate(GroupChat.this, R.layout.popover_non_owner_private, null);
                    final Button view_members_button = (Button) contentView.findViewById(R.id.viewMembers);
                    view_members_button.setTypeface(SLEEKL);


                    final Button leave_group_button = (Button) contentView.findViewById(R.id.leaveGroup);
                    leave_group_button.setTypeface(SLEEKB);


                    view_members_button.setText(viewMembers);
                    leave_group_button.setText(leaveGroup);


                    Paint paint = new Paint();
                    paint.setTextSize(14);
                    paint.setTypeface(SLEEKL);
                    paint.setColor(Color.parseColor("#555555"));
                    paint.setStyle(Paint.Style.FILL);

                    Rect bounds = new Rect();
                    // Neither non-primary, non-owner layout has an invite-code button, so the
                    // width follows the view-members label.
                    paint.getTextBounds(viewMembers, 0, viewMembers.length(), bounds);

                    int realwidth = bounds.width();


                    int scalewidth = (int) MibeniaUtils.DP_PX(realwidth + 40,GroupChat.this);


                    RelativeLayout rl = (RelativeLayout) contentView.findViewById(R.id.relativeGroupLayout);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scalewidth,ViewGroup.LayoutParams.WRAP_CONTENT);

                    rl.setLayoutParams(params);

                    actions_dialog = new EasyDialog(GroupChat.this)
                            .setLayout(contentView)
                            .setBackgroundColor(getResources().getColor(R.color.color_white))
                            .setLocationByAttachedView(actionButton)
                            .setGravity(EasyDialog.GRAVITY_LEFT)
                            .setAnimationAlphaShow(100, 0.0f, 1.0f)
                            .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                            .setTouchOutsideDismiss(true)
                            .setMatchParent(false)
                            .setMarginLeftAndRight(0, 0)
                            .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                            .show();


                    Window window = actions_dialog.getDialog().getWindow();
                    if (window != null) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                        window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));

                        window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
                    }









                    view_members_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actions_dialog.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(GroupChat.this, GroupsViewGroupMembers.class);
                                    intent.putExtra("group_id", GroupChat.this.groupID);
                                    intent.putExtra("group_name", subtitleString);
                                    startActivity(intent);

                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                                }
                            }, 200);
                        }
                    });

                    // Despite the delete_group variable names, these look up the leave-group
                    // texts. A null title falls back to "Leaving '%@'?", which goes through the
                    // same %@ to %s replacement.
                    final String alert_title_delete_group_raw               = Localize.translate(this,"alert", "alert_title_leaving"               , null);
                    final String alert_title_delete_group_content           = Localize.translate(this,"alert", "alert_title_leaving_content"               , null);
                    final String alert_button_yes                           = Localize.translate(this,"alert", "alert_button_yes"                       , null);
                    final String alert_button_no                            = Localize.translate(this,"alert", "alert_button_no"                        , null);


                    // The leave fallback message is only "Are you sure?", while the delete
                    // confirmation also warns that the action cannot be undone.
                    String alert_title_delete_group_content_mirror = (alert_title_delete_group_content == null) ? "Are you sure?" : alert_title_delete_group_content;


                    String alert_title_delete_group = (alert_title_delete_group_raw == null) ? "Leaving '%@'?" : alert_title_delete_group_raw;
                    alert_title_delete_group = alert_title_delete_group.replace("%@", "%s");




                    final String alert_title_delete_group_final = alert_title_delete_group;




                    String alert_button_yes_mirror = (alert_button_yes == null) ? "Yes" : alert_button_yes;
                    final String alert_button_yes_mirror_final = alert_button_yes_mirror;


                    String alert_button_no_mirror = (alert_button_no == null) ? "No" : alert_button_no;
                    final String alert_button_no_mirror_final = alert_button_no_mirror;




                    leave_group_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actions_dialog.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog leaving_alert = new AlertDialog.Builder(GroupChat.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                            .setIcon(null)
                                            .setTitle(String.format(Locale.US, alert_title_delete_group_final, subtitleString))
                                            .setMessage(alert_title_delete_group_content_mirror)
                                            .setPositiveButton(alert_button_yes_mirror_final, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Leaving happens only on the positive button. The
                                                    // negative handler is deliberately empty.
                                                    tryLeaveGroup();
                                                }
                                            })
                                            .setNegativeButton(alert_button_no_mirror_final, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    //do nothing
                                                }
                                            })
                                            .show();
                                    leaving_alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(secondary_color);
                                    leaving_alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(secondary_color);
                                }
                            }, 200);
                        }
                    });

                } else {
                    // Any privacy value other than "private": view members, invite friends and
                    // leave group.
                    @SuppressLint("InflateParams") final View contentView = View.inflate(GroupChat.this, R.layout.popover_non_owner_public, null);
                    final Button view_members_button = (Button) contentView.findViewById(R.id.viewMembers);
                    view_members_button.setTypeface(SLEEKL);

                    final Button invite_friends_button = (Button) contentView.findViewById(R.id.inviteFriends);
                    invite_friends_button.setTypeface(SLEEKL);

                    final Button leave_group_button = (Button) contentView.findViewById(R.id.leaveGroup);
                    leave_group_button.setTypeface(SLEEKB);


                    view_members_button.setText(viewMembers);
                    invite_friends_button.setText(inviteFriends);
                    leave_group_button.setText(leaveGroup);


                    Paint paint = new Paint();
                    paint.setTextSize(14);
                    paint.setTypeface(SLEEKL);
                    paint.setColor(Color.parseColor("#555555"));
                    paint.setStyle(Paint.Style.FILL);

                    Rect bounds = new Rect();
                    paint.getTextBounds(viewMembers, 0, viewMembers.length(), bounds);

                    int realwidth = bounds.width();


                    int scalewidth = (int) MibeniaUtils.DP_PX(realwidth + 40,GroupChat.this);


                    RelativeLayout rl = (RelativeLayout) contentView.findViewById(R.id.relativeGroupLayout);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scalewidth,ViewGroup.LayoutParams.WRAP_CONTENT);

                    rl.setLayoutParams(params);

                    actions_dialog = new EasyDialog(GroupChat.this)
                            .setLayout(contentView)
                            .setBackgroundColor(getResources().getColor(R.color.color_white))
                            .setLocationByAttachedView(actionButton)
                            .setGravity(EasyDialog.GRAVITY_LEFT)
                            .setAnimationAlphaShow(100, 0.0f, 1.0f)
                            .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                            .setTouchOutsideDismiss(true)
                            .setMatchParent(false)
                            .setMarginLeftAndRight(0, 0)
                            .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                            .show();


                    Window window = actions_dialog.getDialog().getWindow();
                    if (window != null) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                        window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));

                        window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
                    }






                    view_members_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actions_dialog.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(GroupChat.this, GroupsViewGroupMembers.class);
                                    intent.putExtra("group_id", GroupChat.this.groupID);
                                    intent.putExtra("group_name", subtitleString);
                                    startActivity(intent);

                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                                }
                            }, 200);
                        }
                    });


                    invite_friends_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actions_dialog.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(GroupChat.this, GroupsInviteFriends.class);
                                    intent.putExtra("group_id", GroupChat.this.groupID);
                                    intent.putExtra("group_name", subtitleString);
                                    startActivity(intent);

                                    overridePendingTransition(R.anim.slide_in, R.anim.nothing);

                                }
                            }, 200);
                        }
                    });

                    final String alert_title_delete_group_raw               = Localize.translate(this,"alert", "alert_title_leaving"               , null);
                    final String alert_title_delete_group_content           = Localize.translate(this,"alert", "alert_title_leaving_content"               , null);
                    final String alert_button_yes                           = Localize.translate(this,"alert", "alert_button_yes"                       , null);
                    final String alert_button_no                            = Localize.translate(this,"alert", "alert_button_no"                        , null);


                    String alert_title_delete_group_content_mirror = (alert_title_delete_group_content == null) ? "Are you sure?" : alert_title_delete_group_content;


                    String alert_title_delete_group = (alert_title_delete_group_raw == null) ? "Leaving '%@'?" : alert_title_delete_group_raw;
                    alert_title_delete_group = alert_title_delete_group.replace("%@", "%s");




                    final String alert_title_delete_group_final = alert_title_delete_group;




                    String alert_button_yes_mirror = (alert_button_yes == null) ? "Yes" : alert_button_yes;
                    final String alert_button_yes_mirror_final = alert_button_yes_mirror;


                    String alert_button_no_mirror = (alert_button_no == null) ? "No" : alert_button_no;
                    final String alert_button_no_mirror_final = alert_button_no_mirror;

                    leave_group_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actions_dialog.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog leaving_alert = new AlertDialog.Builder(GroupChat.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                            .setIcon(null)
                                            .setTitle(String.format(Locale.US, alert_title_delete_group_final, subtitleString))
                                            .setMessage(alert_title_delete_group_content_mirror)
                                            .setPositiveButton(alert_button_yes_mirror_final, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    tryLeaveGroup();
                                                }
                                            })
                                            .setNegativeButton(alert_button_no_mirror_final, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    //do nothing
                                                }
                                            })
                                            .show();
                                    leaving_alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(secondary_color);
                                    leaving_alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(secondary_color);
                                }
                            }, 200);
                        }
                    });

                }


            }
        }

    }

}
