package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;
import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.michael.easydialog.EasyDialog;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.mibenia.destinationservices.ChatViews.Adapter.ResortToOneChatAdapter;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.ImageUploadClasses.PHAssetsPicker;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.NormalUser.UserResorts;
import me.mibenia.destinationservices.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

/**
 * Group chat screen. It also hosts the invite-code and manage-group popovers, and it handles the
 * manage popover's privacy toggle through onCheckedChanged.
 */
public class GroupChat extends ActivityManagePermission implements BadgeTaskCompleted, CompoundButton.OnCheckedChangeListener {

    private ResortToOneChatAdapter adapter;
    private ImageButton actionButton;
    private CircularProgressView spinner;
    private TextView navigationSubtitle;
    private Toolbar toolbar;
    private Typeface SLEEKB;
    private Typeface SLEEKL;
    public String groupID;
    private String subtitleString;
    private int primary_color;
    private boolean received_is_primary;
    private String share_text;
    private String invite_code;
    private String privacy;
    private String broadcast;
    private CircleImageView group_photo;
    private String avatarLink;
    private Spinner spinner_broadcast_manage;
    public String resort_id;
    public String resort_name;


    /**
     * Shows nothing when no invite code has been received.
     */
    private void showInviteCode() {
        if(invite_code == null){
            return;
        }
        String invite_code_copy_button = Localize.translate(this, "MenuViews", "ShowGroupCode", "codeCopyButton");
        if(invite_code_copy_button == null){
            invite_code_copy_button = getString(R.string.groups_copy_invite_code_button);
        }
        String invite_code_share_button = Localize.translate(this, "MenuViews", "ShowGroupCode", "codeShareButton");
        if(invite_code_share_button == null){
            invite_code_share_button = getString(R.string.groups_share_invite_code_button);
        }
        View codeLayoutView = View.inflate(this, R.layout.groups_show_invite_code_popover,null);
        Button copyButton = codeLayoutView.findViewById(R.id.copyInviteCode);
        copyButton.setTextSize(13);
        copyButton.setTypeface(SLEEKL);
        copyButton.setText(invite_code_copy_button);
        Button shareButton = codeLayoutView.findViewById(R.id.shareInviteCode);
        shareButton.setTextSize(13);
        shareButton.setTypeface(SLEEKL);
        shareButton.setText(invite_code_share_button);
        TextView inviteCodeLabel = codeLayoutView.findViewById(R.id.inviteCodeTextView);
        inviteCodeLabel.setTextSize(30);
        inviteCodeLabel.setTypeface(SLEEKB);
        inviteCodeLabel.setText(invite_code);

        // Measures the code at size 30 in SLEEKB to size the popover to the code. For example, a
        // code 120 wide plus the 100 margin gives 220, which is then passed through
        // MibeniaUtils.DP_PX.
        Paint mTextPaint = new Paint();
        mTextPaint.setTextSize(30);
        mTextPaint.setTypeface(SLEEKB);
        mTextPaint.setColor(Color.parseColor("#000000"));
        mTextPaint.setStyle(Paint.Style.FILL);
        Rect bounds = new Rect();
        mTextPaint.getTextBounds(invite_code, 0, invite_code.length(), bounds);
        int textWidth = bounds.width();
        int marginCalc = 100;
        int totalCalc = textWidth + marginCalc;
        int px_width = (int) MibeniaUtils.DP_PX(totalCalc,this);

        RelativeLayout inviteRelative = codeLayoutView.findViewById(R.id.relativeGroupLayout);
        RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(px_width,ViewGroup.LayoutParams.WRAP_CONTENT);
        inviteRelative.setLayoutParams(layParam);

        // Anchored to the action button. A touch outside the popover dismisses it.
        final EasyDialog show_invite_code_dialog = new EasyDialog(this).setLayout(codeLayoutView)
                .setBackgroundColor(getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(actionButton)
                .setGravity(2)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(0, 0)
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                .show();

        // getWindow can return null. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status
        // and navigation bar colours to take effect, so the bars match the dimmed outside colour.
        Window window = show_invite_code_dialog.getDialog().getWindow();
        if(window != null){
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
        }
        String has_copied_default = "Invite code copied to clipboard";
        String clipboard_text = Localize.translate(this, "MenuViews", "ShowGroupCode", "clipboard_text");
        if (clipboard_text == null){
            clipboard_text = has_copied_default;
        }
        // Java requires a final copy, because clipboard_text is reassigned above and cannot be
        // captured by the listener.
        final String finalClipboard_text = clipboard_text;
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popover closes first. The confirmation alert appears only when the clipboard
                // service was available and the copy was made.
                show_invite_code_dialog.dismiss();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText("invite code", invite_code);
                    clipboard.setPrimaryClip(clip);
                    showAlert(finalClipboard_text);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_invite_code_dialog.dismiss();
                // Shares share_text as plain text through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                sendIntent.putExtra(Intent.EXTRA_TEXT, share_text);
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });


    }


    private void manageGroupAction() {
        // Clears any photo picked during an earlier opening of this popover. tryManageGroup passes
        // group_photo_string to ManageGroup, so a stale value would be sent again.
        group_photo_string = null;
        View myView = View.inflate(this, R.layout.groups_manage_group_popover,null);
        String default_group_name = getString(R.string.groups_add_group_name);
        String group_name_label = Localize.translate(this, "MenuViews", "AddGroupPopover", "groupNameLabel");
        if(group_name_label == null){
            group_name_label = default_group_name;
        }
        TextView groupNameLabel = myView.findViewById(R.id.groupNameLabel);
        groupNameLabel.setTypeface(SLEEKL);
        groupNameLabel.setText(group_name_label);

        String default_start_typing = getString(R.string.groups_start_typing);
        String group_field = Localize.translate(this, "MenuViews", "AddGroupPopover", "groupNameField");
        if(group_field == null){
            group_field = default_start_typing;
        }
        group_field_manage_group = myView.findViewById(R.id.groupField);
        group_field_manage_group.setTypeface(SLEEKL);
        group_field_manage_group.setText(subtitleString);
        group_field_manage_group.setHint(group_field);
        // Puts the cursor after the prefilled group name.
        group_field_manage_group.setSelection(group_field_manage_group.getText().length());

        String default_group_resort_name = getString(R.string.groups_add_resort_name);
        String add_resort_name_label = Localize.translate(this, "MenuViews", "AddGroupPopover", "resortNameLabel");
        if(add_resort_name_label == null){
            add_resort_name_label = default_group_resort_name;
        }
        TextView addResortLabel = myView.findViewById(R.id.resortNameLabel);
        addResortLabel.setTypeface(SLEEKL);
        addResortLabel.setText(add_resort_name_label);

        String default_add_resort_name_placeholder = getString(R.string.groups_add_resort_name_placeholder);
        String resort_field = Localize.translate(this, "MenuViews", "AddGroupPopover", "resortNameField");
        if(resort_field == null){
            resort_field = default_add_resort_name_placeholder;
        }

        resort_field_manage_group = myView.findViewById(R.id.resortField);
        resort_field_manage_group.setTypeface(SLEEKL);
        resort_field_manage_group.setHint(resort_field);
        // The resort name is prefilled only when both an ID and a name are known.
        if(resort_id != null && resort_name != null) {
            resort_field_manage_group.setText(resort_name);
        }
        // Primary groups cannot change their resort or privacy. The resort field is greyed out,
        // its click is ignored, and the toggle is disabled below.
        if(this.received_is_primary) {
            resort_field_manage_group.setBackgroundResource(R.drawable.round_gray_border_gray);
        }
        resort_field_manage_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show my resorts
                if(!received_is_primary) {
                    Intent userResortIntent = new Intent(GroupChat.this, UserResorts.class);
                    // Request code 6 marks the UserResorts result, separate from the photo
                    // picker's 300.
                    startActivityForResult(userResortIntent, 6);
                    // The slide transition is skipped on tablets.
                    if (!isTablet) {
                        GroupChat.this.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    }
                }
            }
        });

        String default_broadcast = getString(R.string.broadcast_label);
        String broadcast_label = Localize.translate(this, "MenuViews", "AddGroupPopover", "broadcast_label");
        if(broadcast_label == null){
            broadcast_label = default_broadcast;
        }
        TextView broadcastLabel = myView.findViewById(R.id.broadcastLabel);
        broadcastLabel.setTypeface(SLEEKL);
        broadcastLabel.setText(broadcast_label);
        // The application context is expected to be the HOOHSingleton. Without a broadcast map,
        // the broadcast spinner gets no adapter here.
        HOOHSingleton singleton = (HOOHSingleton) getApplicationContext();
        if(singleton != null){
            if(singleton.getBroadcast() != null) {
                // Broadcast entries map a key to a display label, and only String values are
                // listed. selectedBroadcast is the label whose key equals this.broadcast.
                // tryManageGroup reverses this mapping, so both loops must stay in step.
                List<String> broadcastList = new ArrayList<>();
                String selectedBroadcast = null;
                JSONObject allBroadcasts = singleton.getBroadcast();
                try {
                    Iterator<String> iter = allBroadcasts.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        Object value = allBroadcasts.get(key);
                        if(value instanceof String) {
                            String s_value = (String) value;
                            broadcastList.add(s_value);
                            if(key.equals(broadcast)){
                                selectedBroadcast = s_value;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                spinner_broadcast_manage = myView.findViewById(R.id.spinner_broadcast_manage);
                ArrayAdapter<String> broadcastAdapter = new ArrayAdapter<>(this,
                        R.layout.spinner_item, broadcastList);
                spinner_broadcast_manage.setAdapter(broadcastAdapter);
                // When no key matches broadcast, the spinner keeps its default first item. If two
                // keys share a label, getPosition picks the first matching position.
                if(selectedBroadcast != null) {
                    int spinnerPosition = broadcastAdapter.getPosition(selectedBroadcast);
                    spinner_broadcast_manage.setSelection(spinnerPosition);
                }
            }
        }

        String default_group_photo = getString(R.string.groups_group_image_name);
        String group_photo_label = Localize.translate(this, "MenuViews", "AddGroupPopover", "groupPhotoLabel");
        if(group_photo_label == null){
            group_photo_label = default_group_photo;
        }
        TextView photoTextView = myView.findViewById(R.id.imageTextView);
        photoTextView.setTypeface(SLEEKL);
        photoTextView.setText(group_photo_label);

        RelativeLayout changeRelative = myView.findViewById(R.id.imageTextContainer);
        changeRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhotosActionSheet();
            }
        });
        group_photo = myView.findViewById(R.id.group_photo);
        String default_change_get_group_image = getString(R.string.check_in_cardview_middle_change);
        String change_get_group_image = Localize.translate(this, "MenuViews", "AddGroupPopover", "groupChangeLabel");
        if(change_get_group_image == null){
            change_get_group_image = default_change_get_group_image;
        }
        TextView changeTextView = myView.findViewById(R.id.changeTextView);
        changeTextView.setTextColor(primary_color);
        changeTextView.setText(change_get_group_image);

        // The avatar is loaded only when a link exists. fit() scales it to the view's measured
        // size.
        if(avatarLink != null){
            Picasso.get().load(avatarLink).fit().into(group_photo);
        }
        privacy_text_view_manage_group = myView.findViewById(R.id.privacyTextView);
        privacy_text_view_manage_group.setTypeface(SLEEKL);
        privacy_toggle_manage_group = myView.findViewById(R.id.privacyToggleManage);
        String privateDefault = getString(R.string.groups_group_privacy_private);
        String privateString = Localize.translate(this, "MenuViews", "AddGroupPopover", "groupPrivacyLabelPrivate");
        if(privateString == null){
            privateString = privateDefault;
        }
        String publicDefault = getString(R.string.groups_group_privacy_public);
        String publicString = Localize.translate(this, "MenuViews", "AddGroupPopover", "groupPrivacyLabelPublic");
        if(publicString == null){
            publicString = publicDefault;
        }
        boolean yesOrNo = false;
        // privacy must be non-null here. Any value other than "private" is shown as public with
        // the toggle checked, so checked always means public.
        if(privacy.equals("private")){
            privacy_text_view_manage_group.setText(privateString);
        }else {
            privacy_text_view_manage_group.setText(publicString);
            yesOrNo = true;
        }
        privacy_toggle_manage_group.setChecked(yesOrNo);
        // The listener is attached only after setChecked, so setting the initial state does not
        // fire onCheckedChanged. The label was already set just above.
        privacy_toggle_manage_group.setOnCheckedChangeListener(this);

        if(received_is_primary){
            privacy_toggle_manage_group.setEnabled(false);
        }

        String default_create_btn_message = getString(R.string.groups_manage_group_button);
        String create_btn_message = Localize.translate(this, "MenuViews", "AddGroupPopover", "editButton");
        if(create_btn_message == null){
            create_btn_message = default_create_btn_message;
        }
        create_group_manage_group = myView.findViewById(R.id.createGroup);
        create_group_manage_group.setTypeface(SLEEKB);
        create_group_manage_group.setText(create_btn_message);
        spinner_manage_group = myView.findViewById(R.id.createGroupProgressView);
        create_group_manage_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryManageGroup();
            }
        });

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        RelativeLayout layout = myView.findViewById(R.id.relativeGroupLayout);
        // The popover is 150 px narrower than the screen width.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width - 150,ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(lp);
        // Anchored to the toolbar and dismissed by a touch outside.
        manage_group_dialog = new EasyDialog(this).setLayout(myView)
                .setBackgroundColor(getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(toolbar)
                .setGravity(1)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(0, 0)
                .setOutsideColor(getResources().getColor(R.color.outside_color_trans))
                .show();

        Window window = manage_group_dialog.getDialog().getWindow();
        if(window != null){
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
        }


    }

    /**
     * A bottom-anchored sheet. The dim flag is cleared so the popover behind stays undimmed.
     */
    private void addPhotosActionSheet() {
        final Dialog actionSheet = new Dialog(this, R.style.MibeniaSheet);
        Window dialogWindow = actionSheet.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            dialogWindow.setAttributes(lp);
        }
        actionSheet.setContentView(R.layout.sheet_my_photos_main_fragment_add_photos);
        String default_take_pic = getString(R.string.my_account_take_photo_text);
        String take_pic = Localize.translate(this, "MenuViews", "MyPhotos", "takePhoto");
        if(take_pic == null) {
            take_pic = default_take_pic;
        }
        String default_library = getString(R.string.my_account_photo_library_text);
        String library = Localize.translate(this, "MenuViews", "MyPhotos", "photoLibrary");
        if(library == null) {
            library = default_library;
        }

        Button camera = (Button) actionSheet.findViewById(R.id.camera);
        Button library_btn = (Button) actionSheet.findViewById(R.id.library);
        camera.setTypeface(SLEEKL);
        library_btn.setTypeface(SLEEKL);
        camera.setText(take_pic);
        library_btn.setText(library);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Handler is bound to the main thread's looper because it is created in a
                // click callback. The sheet stays up 500 ms before it is dismissed and the action
                // runs.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionSheet.dismiss();

                        // Only the storage permissions are checked before cameraAction runs, and
                        // both must be granted.
                        if(isPermissionsGranted(GroupChat.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})){
                            cameraAction();
                        }else {
                            askCompactPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                                @Override
                                public void permissionGranted() {
                                    cameraAction();
                                }

                                @Override
                                public void permissionDenied() {
                                    //permission denied
                                    showAlert("PERMISSION DENIED!");
                                }

                                @Override
                                public void permissionForeverDenied() {
                                    //user has denied the permission forever
                                    showAlert("PERMISSION FOREVER DENIED");
                                }
                            });

                        }
                    }
                }, 500);
            }
        });
        library_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionSheet.dismiss();
                        Intent intent = new Intent(GroupChat.this, PHAssetsPicker.class);
                        // for_add_group tells PHAssetsPicker it was opened from the group popover.
                        // The result returns with request code 300.
                        intent.putExtra("for_add_group",true);
                        startActivityForResult(intent,300);
                        GroupChat.this.overridePendingTransition(R.anim.slide_up, R.anim.stay);
                    }
                }, 500);
            }
        });
        actionSheet.show();
    }

    /**
     * Only the manage-popover privacy toggle is handled, with checked meaning public. Labels are
     * looked up again on each change, falling back to the string resources.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String privateDefault = getString(R.string.groups_group_privacy_private);
        String privateString = Localize.translate(this, "MenuViews", "AddGroupPopover", "groupPrivacyLabelPrivate");
        if(privateString == null){
            privateString = privateDefault;
        }
        String publicDefault = getString(R.string.groups_group_privacy_public);
        String publicString = Localize.translate(this, "MenuViews", "AddGroupPopover", "groupPrivacyLabelPublic");
        if(publicString == null){
            publicString = publicDefault;
        }
        if(buttonView.getId() == R.id.privacyToggleManage){
            if(isChecked){
                privacy_text_view_manage_group.setText(publicString);
            }else {
                privacy_text_view_manage_group.setText(privateString);

            }
        }
    }

    /**
     * The spinner replaces the action button before the network check. The offline branch restores
     * the button and shows an alert.
     */
    public void tryLeaveGroup() {
        actionButton.setVisibility(View.INVISIBLE);
        spinner.startAnimation();
        spinner.setVisibility(View.VISIBLE);

        boolean isConnected = MibeniaUtils.isNetworkAvailable(this);
        if(isConnected){
            // Nothing is sent without a group ID.
            if(groupID == null){
                return;
            }
            new LeaveGroup(this).execute();
        }else {
            actionButton.setVisibility(View.VISIBLE);
            spinner.stopAnimation();
            spinner.setVisibility(View.GONE);
            String alert_message = _a("content");
            showAlert(alert_message);
        }
    }

    /**
     * Same flow as tryLeaveGroup, but runs DeleteGroup.
     */
    public void tryDeleteGroup() {
        actionButton.setVisibility(View.INVISIBLE);
        spinner.startAnimation();
        spinner.setVisibility(View.VISIBLE);

        boolean isConnected = MibeniaUtils.isNetworkAvailable(this);
        if(isConnected){
            if(groupID == null){
                return;
            }
            new DeleteGroup(this).execute();
        }else {
            actionButton.setVisibility(View.VISIBLE);
            spinner.stopAnimation();
            spinner.setVisibility(View.GONE);
            String alert_message = _a("content");
            showAlert(alert_message);
        }
    }

    public CircularProgressView spinner_manage_group;
    public EditText resort_field_manage_group;
    public EditText group_field_manage_group;
    public Button create_group_manage_group;
    public boolean isTablet;
    public EasyDialog manage_group_dialog;
    public String group_photo_string;
    private TextView privacy_text_view_manage_group;
    public SwitchCompat privacy_toggle_manage_group;

    /**
     * Hides the keyboard first so it does not cover the progress spinner or any alert. Offline,
     * the button is left as it is and only an alert is shown.
     */
    public void tryManageGroup() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        boolean isConnected = MibeniaUtils.isNetworkAvailable(this);
        if(isConnected){
            create_group_manage_group.setVisibility(View.INVISIBLE);
            spinner_manage_group.setVisibility(View.VISIBLE);
            spinner_manage_group.startAnimation();
            String group_name = this.group_field_manage_group.getText().toString();
            // Same "public"/"private" strings that manageGroupAction compares against privacy.
            String group_privacy = privacy_toggle_manage_group.isChecked() ? "public" : "private";
            // Nothing is sent without a group ID.
            if(this.groupID == null){
                return;
            }
            // Applies Java string escaping before sending, so quotes, backslashes and non-ASCII
            // characters become escape sequences. For example, Ski "Crew" becomes Ski \"Crew\".
            group_name = StringEscapeUtils.escapeJava(group_name);
            String spinner_broadcast_val = spinner_broadcast_manage.getSelectedItem().toString();
            String broadcastID = "all";
            HOOHSingleton singleton = (HOOHSingleton) getApplicationContext();
            if(singleton != null){
                if(singleton.getBroadcast() != null) {
                    JSONObject allBroadcasts = singleton.getBroadcast();
                    try {
                        Iterator<String> iter = allBroadcasts.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            Object value = allBroadcasts.get(key);
                            if(value instanceof String) {
                                String s_value = (String) value;
                                // Maps the selected label back to its key, and the first key in
                                // iteration order wins. broadcastID stays "all" when no label
                                // matches or the broadcast map is absent.
                                if(s_value.equals(spinner_broadcast_val)){
                                    broadcastID = key;
                                    break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            new ManageGroup(this, group_name, group_privacy, this.groupID, this.resort_id, this.group_photo_string, broadcastID).execute();
        }else {
            String alert_message = _a("content");
            showAlert(alert_message);
        }
    }

    /**
     * With a photo string, compression and upload are started with path. Without one, the edits
     * are applied locally at once: the button is restored, privacy and the subtitle are updated,
     * the title is updated, and the popover is closed.
     */
    private void sendImageFunctionEdit(String path) {
        if(group_photo_string != null) {
            new PhotoCompressAsyncTaskEdit(this,path).execute("" + group_photo_string);
        }else {
            create_group_manage_group.setVisibility(View.VISIBLE);
            spinner_manage_group.setVisibility(View.GONE);
            spinner_manage_group.stopAnimation();
            // Kept in the same "public"/"private" form that manageGroupAction reads, so reopening
            // the popover shows the new state.
            privacy = privacy_toggle_manage_group.isChecked() ? "public" : "private";
            subtitleString = group_field_manage_group.getText().toString();
            navigationSubtitle.setText(subtitleString);
            TextView title = findViewById(R.id.userTitle);
            title.setText(group_field_manage_group.getText().toString());
            manage_group_dialog.dismiss();
        }
    }
}
