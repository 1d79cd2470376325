/*
 * Fragment for the chat tab of the UserTabBar host: it lists resort and group chat rooms, reloads
 * them from a search field, and opens popovers to create a group or join one by invite code.
 * Paging runs in a loop: reaching the bottom of main_scroll_container sets chatReached and calls
 * the host's tryGetChat, the host hands a JSONArray to didFinishLoading, and ParseResultArray
 * builds header and item rows off the main thread. onPostExecute appends them to feedsList, then
 * after the next layout advances the host's currentPageChat and clears chatReached. The task
 * reaches this fragment through the host's currentFragmentChat, so that field must point at this
 * instance.
 */
package me.mibenia.destinationservices.UserTabBar;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import me.mibenia.destinationservices.ChatViews.NewChatAdapter;
import me.mibenia.destinationservices.ChatViews.NewChatBean;
import me.mibenia.destinationservices.ChatViews.NewChatHeader;
import me.mibenia.destinationservices.ChatViews.NewChatItem;
import me.mibenia.destinationservices.ChatViews.NewChatOnItemClickListener;
import me.mibenia.destinationservices.FWLAlert.MibeniaSwitch;
import me.mibenia.destinationservices.Helpers.CustomTextWatcher;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.ImageUploadClasses.PHAssetsPicker;
import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.GroupChat;
import me.mibenia.destinationservices.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

/**
 * Besides being the tab's fragment, the class is itself the checked-change listener for the
 * privacy switch in the create-group popover, wired in createGroup, so onCheckedChanged only acts
 * on that switch's id.
 */
public class UserTabBarChat extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Host activity, cast from getActivity() in onCreateView; every dialog, font, color and
     * network call in this class goes through it, so the fragment only works inside a UserTabBar.
     */
    private UserTabBar mainActivity;

    public CircularProgressView spinner;

    /**
     * Backing list handed to NewChatAdapter as the same instance, so rows appended here plus
     * notifyDataSetChanged are what the list shows; it must stay an ArrayList because of the cast
     * when the adapter is built.
     */
    public List<NewChatBean> feedsList;
    public NewChatAdapter adapter;

    public EditText searchField;
    public CircularProgressView searchProgressView;
    public ScrollViewListener main_scroll_container;
    public RecyclerView results_view;

    private RelativeLayout fragmentContainer;

    /**
     * Filled from the host intent's extras in onCreateView; which of these fields get values
     * depends on whether the extras carry country_name.
     */
    private String resortName = null;
    private String resortCountry = null;

    private String resortLocation = null;
    private String remainingTime = null;
    private boolean isFinished = false;
    private boolean onGoing = false;

    /**
     * Stays null in the no-holiday flow, and that null is what selects the resort-and-country
     * header instead of location and remaining time.
     */
    private String holidayID = null;
    /**
     * One-shot guard for paging: set when the bottom is reached and a page is requested, cleared
     * only in onPostExecute after a page parses without a JSONException. If didFinishLoading gets
     * a null or empty array, or parsing fails, it stays true and further bottom events request
     * nothing.
     */
    public boolean chatReached = false;

    /**
     * Builds the fragment with the index in its arguments bundle, the bundle the framework keeps
     * when it recreates a fragment.
     */
    public static UserTabBarChat newInstance(int index) {
        UserTabBarChat fragmentChat = new UserTabBarChat();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragmentChat.setArguments(args);
        return fragmentChat;
    }

    /**
     * Inflates the tab, fills the header from the activity's extras, wires the create and join
     * buttons, the search field and the list click rules, then installs the paging listener and
     * caches the root container. It relies on mainActivity being set at its top, since nearly
     * every later step dereferences it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_tab_bar_chat, container, false);
        if(getActivity() != null){this.mainActivity = (UserTabBar) getActivity();}

        // Both typefaces are read from assets on each view creation; the search field and dialogs
        // use the host's SLEEKL and SLEEKB instead.
        Typeface fontRegular = Typeface.createFromAsset(this.mainActivity.getAssets(),  "fonts/weblysleekuisl.ttf");
        Typeface fontBold = Typeface.createFromAsset(this.mainActivity.getAssets(),  "fonts/weblysleekuisb.ttf");

        TextView resort_name = view.findViewById(R.id.resort_name);
        resort_name.setTypeface(fontBold);
        resort_name.setTextSize(13);

        LinearLayout bottom_texts_layout = view.findViewById(R.id.bottomTextsLayout);
        bottom_texts_layout.setBackgroundColor(this.mainActivity.secondary_color);

        TextView time_left = view.findViewById(R.id.time_left);
        time_left.setTypeface(fontBold);
        time_left.setTextSize(13);

        // Extras come from the host activity's intent, not from this fragment's arguments, so the
        // header reflects how UserTabBar was launched.
        Bundle extras = getActivity().getIntent().getExtras();
        if(extras != null){
            // The presence of country_name picks the flow: with it only the resort name and
            // country are read; without it the holiday keys are read and holidayID usually becomes
            // non-null.
            if(extras.getString("country_name") != null){
                this.resortName = extras.getString("resort_name");
                this.resortCountry = extras.getString("country_name");
            }else{
                this.resortName = extras.getString("resort_name");
                this.resortLocation = extras.getString("resort_location");
                this.remainingTime = extras.getString("remaining_time");
                this.isFinished = extras.getBoolean("is_finished");
                this.onGoing = extras.getBoolean("on_going");
                this.holidayID = extras.getString("holiday_id");
            }
        }

        //Without a holiday, show resort and country and hide the time left
        if(this.holidayID == null){
            //No Holiday Flow
            resort_name.setText(getString(R.string.resort_name_concatenation, this.resortName, this.resortCountry));

            time_left.setVisibility(View.GONE);

            ImageView time_image = view.findViewById(R.id.timeLeftImage);
            time_image.setVisibility(View.GONE);
        }else{
            // Holiday flow shows the location as the title and the remaining time text, which
            // opens the host's counter when tapped.
            resort_name.setText(this.resortLocation);
            time_left.setText(this.remainingTime);

            time_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserTabBarChat.this.mainActivity.showCounter();
                }
            });

            // Finished and not ongoing removes the tap. For example isFinished true with onGoing
            // false makes the time text inert, while isFinished true with onGoing true keeps
            // showCounter reachable.
            if(this.isFinished && !this.onGoing){
                time_left.setOnClickListener(null);
            }
        }

        // Localize.translate returns null when no translation exists, so each label falls back to
        // a string resource; the same pattern repeats for every label in this class.
        String createGroupLabel = Localize.translate(this.mainActivity, "UserTabBar", "UserTabBarChat", "createGroupButton");
        if (createGroupLabel == null) {
            createGroupLabel = getString(R.string.new_chat_create_a_group);
        }

        String joinViaCodeLabel = Localize.translate(this.mainActivity, "UserTabBar", "UserTabBarChat", "joinGroupByCodeButton");
        if (joinViaCodeLabel == null) {
            joinViaCodeLabel = getString(R.string.new_chat_join_via_code);
        }

        Button createGroup = view.findViewById(R.id.createGroup);
        Button joinViaCode = view.findViewById(R.id.joinViaCode);
        createGroup.setTypeface(fontRegular);
        joinViaCode.setTypeface(fontRegular);
        createGroup.setText(createGroupLabel);
        joinViaCode.setText(joinViaCodeLabel);

        createGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createGroup();
            }
        });

        joinViaCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinMethod();
            }
        });

        searchField = view.findViewById(R.id.searchField);
        searchProgressView = view.findViewById(R.id.searchProgressView);

        spinner = view.findViewById(R.id.progress_view);
        main_scroll_container = view.findViewById(R.id.main_scroll_container);
        results_view = view.findViewById(R.id.results_view);

        searchField.setTypeface(this.mainActivity.SLEEKL);
        searchField.setTextSize(15);
        // This local String shadows the searchField EditText field, which is why the next lines
        // must write this.searchField to reach the view.
        String searchField = Localize.translate(this.mainActivity, "UserTabBar", "UserTabBarChat", "searchField");
        if (searchField == null) {
            searchField = getString(R.string.groups_find_groups_search_field_placeholder);
        }
        this.searchField.setHint(searchField);
        // Every text change reloads the whole chat list through the host; runOnUiThread runs the
        // reload at once when already on the main thread and posts it otherwise.
        this.searchField.addTextChangedListener(new CustomTextWatcher(this.searchField) {
            @Override
            public void textWasChanged() {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.reloadChat();
                    }
                });
            }
        });

        results_view.setLayoutManager(new LinearLayoutManager(this.mainActivity));
        // Nested scrolling is off for the list, leaving scroll detection to main_scroll_container,
        // whose bottom-reached callback drives paging.
        results_view.setNestedScrollingEnabled(false);
        feedsList = new ArrayList<>();
        adapter = new NewChatAdapter(this.mainActivity, (ArrayList<NewChatBean>) feedsList);
        results_view.setAdapter(adapter);

        // Row taps follow three cases: a public or already joined room goes to tryJoinGroupPublic
        // with its position; a private room the user owns opens GroupChat directly; a private room
        // owned by someone else opens the join-by-code popover.
        adapter.setOnItemClickListener(new NewChatOnItemClickListener() {
            @Override
            public void onItemClick(NewChatItem item, View view, int pos) {
                boolean is_public = item.getPrivacy().equals("public");
                boolean is_joined = item.getIs_joined();
                boolean is_g_owner = item.getIs_group_owner();

                if(is_public || is_joined){
                    //Just Join Procedure
                    mainActivity.tryJoinGroupPublic(item, pos);
                }else{
                    if(is_g_owner){

                        //Retrieve Item Data
                        String chatroom_id = item.getChatroom_id();
                        String group_name = item.getGroup_name();
                        String group_photo = item.getGroup_photo();
                        String group_id = item.getGroup_id();
                        String privacy = item.getPrivacy();
                        String invite_code = item.getInvite_code();
                        String share_text = item.getShare_text();
                        String resort_id = item.getResort_id();
                        String resort_name = item.getResort_name();

                        // Only seven fields are required here; resort_id and resort_name are
                        // passed even when empty. Example: a private, owned room whose invite_code
                        // is an empty string shows the missing-data alert instead of opening the
                        // chat.
                        if(TextUtils.isEmpty(chatroom_id) || TextUtils.isEmpty(group_name) || TextUtils.isEmpty(group_photo) || TextUtils.isEmpty(group_id) || TextUtils.isEmpty(privacy) || TextUtils.isEmpty(invite_code) || TextUtils.isEmpty(share_text)){
                            mainActivity.showAlert("Missing data to join group.");
                        }else{
                            Intent intent = new Intent(mainActivity, GroupChat.class);
                            intent.putExtra("group_id", group_id);
                            intent.putExtra("chatroom_id", chatroom_id);
                            intent.putExtra("subtitle", group_name);
                            intent.putExtra("avatar_link", group_photo);
                            intent.putExtra("privacy", privacy);
                            intent.putExtra("invite_code", invite_code);
                            intent.putExtra("share_text", share_text);
                            intent.putExtra("resort_id", resort_id);
                            intent.putExtra("resort_name", resort_name);
                            mainActivity.startActivity(intent);
                            // Placed right after startActivity so the slide-in animation applies
                            // to that transition.
                            mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }

                    }else{
                        joinMethod();
                    }
                }
            }
        });

        setScrollViewListener();
        // Caches the root RelativeLayout that refresh and the fade methods animate.
        initDemoList(view);

        return view;
    }

    /**
     * Installs the bottom-reached callback that starts each page load; the fragment keeps no page
     * number itself, onPostExecute advances the host's currentPageChat.
     */
    private void setScrollViewListener(){
        main_scroll_container.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                // The flag is checked and set before the request so repeated bottom events while a
                // page is loading produce one call.
                if(!chatReached){
                    chatReached = true;
                    mainActivity.tryGetChat(0);
                }
            }
        });
    }

    //Create Group dialog

    public EasyDialog add_group_dialog;
    public EditText resort_field_add_group;
    public EditText group_field_add_group;
    Spinner spinner_broadcast;
    public CircleImageView group_photo;
    public MibeniaSwitch privacy_toggle_add_group;
    private TextView privacy_text_view_add_group;
    public Button create_group_add_group;
    public CircularProgressView spinner_add_group;
    /**
     * Cleared at the start of every createGroup, so each new popover begins with no chosen photo
     * string.
     */
    public String group_photo_string = null;
    /**
     * Builds and shows the create-group popover: labels with fallbacks, a resort field fixed to
     * the host's resortName, an optional broadcast spinner, a preview photo, a privacy switch and
     * a create button that calls tryCreateGroup. Its views are stored in the public fields above,
     * replacing those from any earlier popover.
     */
    private void createGroup(){
        group_photo_string = null;
        View customViewDialog = View.inflate(this.mainActivity, R.layout.groups_add_group_popover, null);

        String groupNameLabel = Localize.translate(this.mainActivity, "MenuViews", "AddGroupPopover", "groupNameLabel");
        if(groupNameLabel == null){
            groupNameLabel = getString(R.string.groups_add_group_name);
        }
        TextView group_name_label_dialog = customViewDialog.findViewById(R.id.groupNameLabel);
        group_name_label_dialog.setTypeface(this.mainActivity.SLEEKL);
        group_name_label_dialog.setText(groupNameLabel);

        String groupFieldLabel = Localize.translate(this.mainActivity, "MenuViews", "AddGroupPopover", "groupNameField");
        if(groupFieldLabel == null){
            groupFieldLabel = getString(R.string.groups_start_typing);
        }
        group_field_add_group = customViewDialog.findViewById(R.id.groupField);
        group_field_add_group.setTypeface(this.mainActivity.SLEEKL);
        group_field_add_group.setHint(groupFieldLabel);

        String resortNameLabel = Localize.translate(this.mainActivity, "MenuViews", "AddGroupPopover", "resortNameLabel");
        if(resortNameLabel == null){
            resortNameLabel = getString(R.string.groups_add_resort_name);
        }
        TextView resort_name_label_dialog = customViewDialog.findViewById(R.id.resortNameLabel);
        resort_name_label_dialog.setTypeface(this.mainActivity.SLEEKL);
        resort_name_label_dialog.setText(resortNameLabel);

        resort_field_add_group = customViewDialog.findViewById(R.id.resortField);
        resort_field_add_group.setTypeface(this.mainActivity.SLEEKL);
        // Prefilled from the host's resortName, not this fragment's resortName field.
        resort_field_add_group.setText(this.mainActivity.resortName);
        resort_field_add_group.setBackgroundResource(R.drawable.round_gray_border_gray);
        resort_field_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //The resort cannot be changed here.
            }
        });

        String broadcastFieldLabel = Localize.translate(this.mainActivity, "MenuViews", "AddGroupPopover", "broadcast_label");
        if(broadcastFieldLabel == null){
            broadcastFieldLabel = getString(R.string.broadcast_label);
        }
        TextView broadcast_label_dialog = customViewDialog.findViewById(R.id.broadcastLabel);
        broadcast_label_dialog.setTypeface(this.mainActivity.SLEEKL);
        broadcast_label_dialog.setText(broadcastFieldLabel);

        String broadcastFieldPlaceholder = Localize.translate(this.mainActivity, "MenuViews", "AddGroupPopover", "broadcast_placeholder");
        if(broadcastFieldPlaceholder == null){
            broadcastFieldPlaceholder = getString(R.string.broadcast_placeholder);
        }

        // The broadcast spinner is built only when the application object has broadcast data;
        // otherwise spinner_broadcast keeps its previous value, null on first use.
        HOOHSingleton appClass = (HOOHSingleton) this.mainActivity.getApplicationContext();
        if(appClass != null && appClass.getBroadcast() != null){
            List<String> broadcastOptions = new ArrayList<>();
            // The placeholder is always option zero. Example: broadcasts
            // {"a":"Ski","b":3,"c":"Snow"} give [placeholder, "Ski", "Snow"] in the order keys()
            // returns them, since non-string values are skipped.
            broadcastOptions.add(broadcastFieldPlaceholder);

            JSONObject broadCastsJson = appClass.getBroadcast();
            Object broadcastObj;
            try {
                //Iterate on JSON Object and retrieve values.
                Iterator<String> keysList = broadCastsJson.keys();
                while (keysList.hasNext()) {
                    String key = keysList.next();
                    broadcastObj = broadCastsJson.get(key);
                    if (broadcastObj instanceof String) {
                        broadcastOptions.add((String) broadcastObj);
                    }
                }
            } catch (JSONException e) {
                // A JSONException stops the loop but keeps the options gathered so far, so the
                // spinner may show a partial list.
                e.printStackTrace();
            }

            spinner_broadcast = customViewDialog.findViewById(R.id.spinner_broadcast);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this.mainActivity, R.layout.spinner_item, broadcastOptions);
            spinner_broadcast.setAdapter(adapter);
        }

        String groupPhotoLabel = Localize.translate(this.mainActivity, "MenuViews", "AddGroupPopover", "groupPhotoLabel");
        if(groupPhotoLabel == null){
            groupPhotoLabel = getString(R.string.groups_group_image_name);
        }
        TextView group_photo_label_dialog = customViewDialog.findViewById(R.id.imageTextView);
        group_photo_label_dialog.setTypeface(this.mainActivity.SLEEKL);
        group_photo_label_dialog.setText(groupPhotoLabel);

        RelativeLayout imageTextContainer = customViewDialog.findViewById(R.id.imageTextContainer);
        imageTextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPhotosActionSheet();
            }
        });

        group_photo = customViewDialog.findViewById(R.id.group_photo);

        String groupPhotoChangeLabel = Localize.translate(this.mainActivity, "MenuViews", "AddGroupPopover", "groupChangeLabel");
        if(groupPhotoChangeLabel == null){
            groupPhotoChangeLabel = getString(R.string.check_in_cardview_middle_change);
        }
        TextView group_photo_change_label_dialog = customViewDialog.findViewById(R.id.changeTextView);
        group_photo_change_label_dialog.setTextColor(this.mainActivity.primary_color);
        group_photo_change_label_dialog.setText(groupPhotoChangeLabel);

        // The preview uses the photo URL stored under the mainDelegate preferences; when it is
        // absent the layout's own image stays. Loading it does not set group_photo_string.
        SharedPreferences sharedPref = this.mainActivity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);

        String photo_src = sharedPref.getString("photo", null);
        if (photo_src != null) {
            Picasso.get().load(photo_src).into(group_photo);
        }

        // The label starts at the private text; onCheckedChanged switches it as the toggle
        // changes.
        String groupPrivacyLabel = Localize.translate(this.mainActivity, "MenuViews", "AddGroupPopover", "groupPrivacyLabelPrivate");
        if(groupPrivacyLabel == null){
            groupPrivacyLabel = getString(R.string.groups_group_privacy_private);
        }
        privacy_text_view_add_group = customViewDialog.findViewById(R.id.privacyTextView);
        privacy_text_view_add_group.setTypeface(this.mainActivity.SLEEKL);
        privacy_text_view_add_group.setText(groupPrivacyLabel);

        privacy_toggle_add_group = customViewDialog.findViewById(R.id.privacyToggle);
        privacy_toggle_add_group.setOnCheckedChangeListener(this);

        String saveLabel = Localize.translate(this.mainActivity, "MenuViews", "AddGroupPopover", "doneButton");
        if(saveLabel == null){
            saveLabel = getString(R.string.groups_manage_group_button);
        }
        create_group_add_group = customViewDialog.findViewById(R.id.createGroup);
        create_group_add_group.setTypeface(this.mainActivity.SLEEKB);
        create_group_add_group.setText(saveLabel);
        spinner_add_group = customViewDialog.findViewById(R.id.createGroupProgressView);
        create_group_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.tryCreateGroup();
            }
        });

        // Width is raw screen pixels minus 150, with no density conversion. Example: a 1080 px
        // wide screen gives a 930 px wide popover.
        DisplayMetrics displaymetrics = mainActivity.getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels - 150;
        RelativeLayout relativeLayout = customViewDialog.findViewById(R.id.relativeGroupLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(params);

        // The popover hangs below the host toolbar, fades in and out over 100 ms and closes when
        // the user touches outside it.
        add_group_dialog = new EasyDialog(this.mainActivity)
                .setLayout(customViewDialog)
                .setBackgroundColor(this.mainActivity.getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(this.mainActivity.toolbar)
                .setGravity(EasyDialog.GRAVITY_BOTTOM)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(0, 0)
                .setOutsideColor(this.mainActivity.getResources().getColor(R.color.outside_color_trans));
        add_group_dialog.show();

        // The system bars are tinted with the same outside color as the dialog backdrop;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets setStatusBarColor and
        // setNavigationBarColor take effect.
        Window window = add_group_dialog.getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.mainActivity.getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(this.mainActivity.getResources().getColor(R.color.outside_color_trans));
        }
    }

    /**
     * Shows a bottom sheet with camera and library choices for the group photo. Each choice waits
     * 500 ms, dismisses the sheet, then hands off to the host, which receives any result.
     */
    private void addPhotosActionSheet(){

        final Dialog sheet = new Dialog(this.mainActivity, R.style.MibeniaSheet);
        Window window = sheet.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.BOTTOM;
            // Clears FLAG_DIM_BEHIND so the sheet adds no dimming of its own over the screen
            // behind it.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }

        sheet.setContentView(R.layout.sheet_my_photos_main_fragment_add_photos);

        String cameraLabel = Localize.translate(this.mainActivity, "MenuViews", "MyPhotos", "takePhoto");
        if(cameraLabel == null){cameraLabel = getString(R.string.my_account_take_photo_text);}

        String photoLabel = Localize.translate(this.mainActivity, "MenuViews", "MyPhotos", "photoLibrary");
        if(photoLabel == null){photoLabel = getString(R.string.my_account_photo_library_text);}

        Button camera = sheet.findViewById(R.id.camera);
        Button library = sheet.findViewById(R.id.library);

        camera.setTypeface(this.mainActivity.SLEEKL);
        library.setTypeface(this.mainActivity.SLEEKL);

        camera.setText(cameraLabel);
        library.setText(photoLabel);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sheet.dismiss();

                        // cameraAction runs only once both storage permissions are granted;
                        // otherwise they are requested, granting runs cameraAction and either
                        // denial shows an alert without opening the camera.
                        if(mainActivity.isPermissionsGranted(mainActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})){
                            mainActivity.cameraAction();
                        }else{
                            mainActivity.askCompactPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
                                @Override
                                public void permissionGranted() {
                                    mainActivity.cameraAction();
                                }

                                @Override
                                public void permissionDenied() {
                                    mainActivity.showAlert("PERMISSION DENIED!");
                                }

                                @Override
                                public void permissionForeverDenied() {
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
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sheet.dismiss();
                        //Select image on gallery
                        Intent intent = new Intent(mainActivity, PHAssetsPicker.class);
                        // for_add_group tells the picker this pick is for the new group, and the
                        // host's startActivityForResult with REQUEST_FETCH_PHOTO_GALLERY_ADD means
                        // the result arrives in the host activity, not here.
                        intent.putExtra("for_add_group", true);
                        mainActivity.startActivityForResult(intent, mainActivity.REQUEST_FETCH_PHOTO_GALLERY_ADD);
                        mainActivity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
                    }

                }, 500);
            }
        });

        sheet.show();
    }

    /**
     * Both labels are resolved on every toggle; the id check limits the change to the privacy
     * switch, where checked shows the public label and unchecked the private one.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        String privateLabel = Localize.translate(this.mainActivity, "MenuViews", "AddGroupPopover", "groupPrivacyLabelPrivate");
        if(privateLabel == null){
            privateLabel = getString(R.string.groups_group_privacy_private);
        }

        String publicLabel = Localize.translate(this.mainActivity, "MenuViews", "AddGroupPopover", "groupPrivacyLabelPublic");
        if(publicLabel == null){
            publicLabel = getString(R.string.groups_group_privacy_public);
        }

        if (buttonView.getId() == R.id.privacyToggle) {
            if( isChecked ) {
                privacy_text_view_add_group.setText(publicLabel);
            } else {
                privacy_text_view_add_group.setText(privateLabel);
            }
        }
    }

    //Join Group dialog

    public EasyDialog join_group_dialog;
    public EditText code_edit_text;
    public Button join_button;
    public CircularProgressView spinner_join_group;
    /**
     * Builds and shows the join-by-code popover, reached from the join button and from taps on
     * private rooms the user does not own. Its views go into the public fields above, and the join
     * button calls the host's tryJoinGroup.
     */
    private void joinMethod() {

        View customViewDialog = View.inflate(this.mainActivity, R.layout.groups_enter_group_code_popover, null);

        String codeHintLabel = Localize.translate(this.mainActivity, "MenuViews", "EnterGroupCodePopover", "textField");
        if (codeHintLabel == null) {
            codeHintLabel = getString(R.string.groups_find_groups_enter_code_placeholder);
        }
        code_edit_text = customViewDialog.findViewById(R.id.inviteCodeField);
        code_edit_text.setTextSize(30);
        code_edit_text.setTypeface(this.mainActivity.SLEEKL);
        code_edit_text.setHint(codeHintLabel);

        String joinCodeLabel = Localize.translate(this.mainActivity, "MenuViews", "EnterGroupCodePopover", "doneButton");
        if(joinCodeLabel == null){
            joinCodeLabel = getString(R.string.groups_find_groups_join_group_button);
        }
        join_button = customViewDialog.findViewById(R.id.joinGroupButton);
        join_button.setTextSize(13);
        join_button.setTypeface(this.mainActivity.SLEEKL);
        join_button.setText(joinCodeLabel);
        spinner_join_group = customViewDialog.findViewById(R.id.joinGroupProgressView);
        join_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Try Join the user using the invite code.
                mainActivity.tryJoinGroup();
            }
        });

        //Size the popover to fit the code text

        Paint paint = new Paint();
        paint.setTextSize(30f);
        paint.setTypeface(this.mainActivity.SLEEKL);
        paint.setColor(Color.parseColor("#000000"));
        paint.setStyle(Paint.Style.FILL);
        Rect bounds = new Rect();
        // The sample is drawn with the same SLEEKL typeface as the code field, so the popover
        // width follows that font's glyph widths.
        String maxString = "00000";
        paint.getTextBounds(maxString, 0, maxString.length(), bounds);
        // The width is the measured sample width plus 100, passed through MibeniaUtils.DP_PX. For
        // example, a 70 px wide sample gives DP_PX(170).
        int width = (int) MibeniaUtils.DP_PX(bounds.width() + 100, this.mainActivity);

        // The measured width replaces the layout's width; height still wraps its content.
        RelativeLayout relativeLayout = customViewDialog.findViewById(R.id.relativeGroupLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(params);

        //Everything setup, use EasyDialog wrapper to show the custom view as a "Popover"

        join_group_dialog = new EasyDialog(this.mainActivity)
                .setLayout(customViewDialog)
                .setBackgroundColor(this.mainActivity.getResources().getColor(R.color.color_white))
                .setLocationByAttachedView(this.mainActivity.toolbar)
                .setGravity(EasyDialog.GRAVITY_BOTTOM)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(0, 0)
                .setOutsideColor(this.mainActivity.getResources().getColor(R.color.outside_color_trans));
        join_group_dialog.show();

        // Same system bar tinting as in the create-group popover, applied after show().
        Window window = join_group_dialog.getDialog().getWindow();

        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.mainActivity.getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(this.mainActivity.getResources().getColor(R.color.outside_color_trans));
        }
    }

    /**
     * Caches the fragment's root container for the animations below.
     */
    private void initDemoList(View view) {
        fragmentContainer = (RelativeLayout) view.findViewById(R.id.user_tab_bar_chat);
    }

    /**
     * Animates the container's scrollY back to 0 over 500 ms.
     */
    public void refresh() {
        ObjectAnimator anim = ObjectAnimator.ofInt(fragmentContainer, "scrollY", 0);
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Fades the tab in when the host shows it; the null check covers calls made before
     * onCreateView has cached the container.
     */
    public void willBeDisplayed() {
        if (fragmentContainer != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    /**
     * Fade-out counterpart of willBeDisplayed, with the same guard against a missing container.
     */
    public void willBeHidden() {
        if (fragmentContainer != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }

    /**
     * Written by ParseResultArray the first time it emits each section header, so later pages add
     * items under the existing header instead of repeating it.
     */
    public boolean resort_chat_header_added = false;
    public boolean chat_groups_header_added = false;
    /**
     * Entry point for a fetched page; a null or empty array starts no parsing and leaves
     * chatReached set.
     */
    public void didFinishLoading(JSONArray chats){
        if(chats != null && chats.length() > 0){
            // execute() queues the task on AsyncTask's serial executor, so pages parse and append
            // in the order they arrive.
            new ParseResultArray(this.mainActivity).execute(chats);
        }
    }

    /**
     * Turns one page of chat JSON into list rows on a worker thread, then appends them on the main
     * thread. It is static and holds the host only weakly, so a pending task does not keep a
     * closed activity alive.
     */
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, List<NewChatBean>> {

        private WeakReference<UserTabBar> activityReference;
        private JSONException exception = null;

        // only retain a weak reference to the activity
        ParseResultArray(UserTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        // doInBackground methods runs on a worker thread
        @Override
        protected List<NewChatBean> doInBackground(final JSONArray... params) {

            // A cleared weak reference stays cleared, so when this returns null onPostExecute also
            // sees a null host and returns before touching the list.
            final UserTabBar activity = activityReference.get();
            if (activity == null) { return null; }
            List<NewChatBean> rows = new ArrayList<>();

            try{
                Object feedObj;
                // Each entry picks a section from its primary key: only a Boolean true puts it in
                // the resort chat section. A missing key, false, or a string such as "true" puts
                // it in the groups section.
                for(int i = 0; i < params[0].length(); i++){
                    JSONObject feed = params[0].getJSONObject(i);

                    boolean primary = false;
                    if(feed.has("primary")){
                        feedObj = feed.get("primary");
                        if (feedObj instanceof Boolean) {
                            primary = (boolean) feedObj;
                        }
                    }

                    if(!primary){

                        // Header flags are read and set here on the worker thread, so the first
                        // non-primary entry across all pages adds the groups header.
                        if(!activity.currentFragmentChat.chat_groups_header_added){
                            //Create Header
                            NewChatHeader chatHeader = new NewChatHeader();
                            String groupChatHeaderLabel = Localize.translate(activity, "UserTabBar", "UserTabBarChat", "secondaryGroups");
                            if(groupChatHeaderLabel == null){
                                groupChatHeaderLabel = activity.getString(R.string.new_chat_header_chat_groups);
                            }
                            chatHeader.setHeader(groupChatHeaderLabel);
                            // Rows are collected here and appended to feedsList on the main
                            // thread in onPostExecute.
                            rows.add(chatHeader);
                            activity.currentFragmentChat.chat_groups_header_added = true;
                        }

                        //Create Normal
                        NewChatItem chatItem = new NewChatItem();

                        // Each key is copied only when present with the expected JSON type;
                        // otherwise the setter is skipped and the item keeps its default.
                        if(feed.has("chatroom_id")){
                            feedObj = feed.get("chatroom_id");
                            if (feedObj instanceof String) {
                                chatItem.setChatroom_id((String) feedObj);
                            }
                        }

                        if(feed.has("chatroom_name")){
                            feedObj = feed.get("chatroom_name");
                            if (feedObj instanceof String) {
                                chatItem.setChatroom_name((String) feedObj);
                            }
                        }

                        if(feed.has("group_id")){
                            feedObj = feed.get("group_id");
                            if (feedObj instanceof String) {
                                chatItem.setGroup_id((String) feedObj);
                            }
                        }

                        if(feed.has("group_name")){
                            feedObj = feed.get("group_name");
                            if (feedObj instanceof String) {
                                chatItem.setGroup_name((String) feedObj);
                            }
                        }

                        if(feed.has("group_photo")){
                            feedObj = feed.get("group_photo");
                            if (feedObj instanceof String) {
                                chatItem.setGroup_photo((String) feedObj);
                            }
                        }

                        if(feed.has("privacy")){
                            feedObj = feed.get("privacy");
                            if (feedObj instanceof String) {
                                chatItem.setPrivacy((String) feedObj);
                            }
                        }

                        if(feed.has("is_group_owner")){
                            feedObj = feed.get("is_group_owner");
                            if (feedObj instanceof Integer) {
                                // Ownership arrives as an integer: 1 gives true, any other integer
                                // false, and a string "1" is ignored.
                                chatItem.setIs_group_owner((int) feedObj == 1);
                            }
                        }

                        if(feed.has("invite_code")){
                            feedObj = feed.get("invite_code");
                            if (feedObj instanceof String) {
                                chatItem.setInvite_code((String) feedObj);
                            }
                        }

                        if(feed.has("share_text")){
                            feedObj = feed.get("share_text");
                            if (feedObj instanceof String) {
                                chatItem.setShare_text((String) feedObj);
                            }
                        }

                        if(feed.has("count_users")){
                            feedObj = feed.get("count_users");
                            if (feedObj instanceof String) {
                                // count_users is taken only as a string; a numeric value leaves it
                                // unset.
                                chatItem.setCount_users((String) feedObj);
                            }
                        }

                        if(feed.has("resort_id")){
                            feedObj = feed.get("resort_id");
                            if (feedObj instanceof String) {
                                chatItem.setResort_id((String) feedObj);
                            }
                        }

                        if(feed.has("resort_name")){
                            feedObj = feed.get("resort_name");
                            if (feedObj instanceof String) {
                                chatItem.setResort_name((String) feedObj);
                            }
                        }

                        if(feed.has("is_joined")){
                            feedObj = feed.get("is_joined");
                            if (feedObj instanceof Boolean) {
                                // is_joined is taken only as a JSON Boolean; 1 or "true" leaves it
                                // unset.
                                chatItem.setIs_joined((Boolean) feedObj);
                            }
                        }

                        rows.add(chatItem);
                    }else{

                        // The first primary entry across all pages adds the resort chat header,
                        // then its item is read with the same key and type rules as the group
                        // items.
                        if(!activity.currentFragmentChat.resort_chat_header_added){
                            //Create Header
                            NewChatHeader chatHeader = new NewChatHeader();
                            String chatHeaderLabel = Localize.translate(activity, "UserTabBar", "UserTabBarChat", "primaryGroups");
                            if(chatHeaderLabel == null){
                                chatHeaderLabel = activity.getString(R.string.new_chat_header_resort_chat);
                            }
                            chatHeader.setHeader(chatHeaderLabel);
                            rows.add(chatHeader);
                            activity.currentFragmentChat.resort_chat_header_added = true;
                        }

                        //Create Normal
                        NewChatItem chatItem = new NewChatItem();

                        if(feed.has("chatroom_id")){
                            feedObj = feed.get("chatroom_id");
                            if (feedObj instanceof String) {
                                chatItem.setChatroom_id((String) feedObj);
                            }
                        }

                        if(feed.has("chatroom_name")){
                            feedObj = feed.get("chatroom_name");
                            if (feedObj instanceof String) {
                                chatItem.setChatroom_name((String) feedObj);
                            }
                        }

                        if(feed.has("group_id")){
                            feedObj = feed.get("group_id");
                            if (feedObj instanceof String) {
                                chatItem.setGroup_id((String) feedObj);
                            }
                        }

                        if(feed.has("group_name")){
                            feedObj = feed.get("group_name");
                            if (feedObj instanceof String) {
                                chatItem.setGroup_name((String) feedObj);
                            }
                        }

                        if(feed.has("group_photo")){
                            feedObj = feed.get("group_photo");
                            if (feedObj instanceof String) {
                                chatItem.setGroup_photo((String) feedObj);
                            }
                        }

                        if(feed.has("privacy")){
                            feedObj = feed.get("privacy");
                            if (feedObj instanceof String) {
                                chatItem.setPrivacy((String) feedObj);
                            }
                        }

                        if(feed.has("is_group_owner")){
                            feedObj = feed.get("is_group_owner");
                            if (feedObj instanceof Integer) {
                                // Same rule as above: only integer 1 marks the user as owner.
                                chatItem.setIs_group_owner((int) feedObj == 1);
                            }
                        }

                        if(feed.has("invite_code")){
                            feedObj = feed.get("invite_code");
                            if (feedObj instanceof String) {
                                chatItem.setInvite_code((String) feedObj);
                            }
                        }

                        if(feed.has("share_text")){
                            feedObj = feed.get("share_text");
                            if (feedObj instanceof String) {
                                chatItem.setShare_text((String) feedObj);
                            }
                        }

                        if(feed.has("count_users")){
                            feedObj = feed.get("count_users");
                            if (feedObj instanceof String) {
                                chatItem.setCount_users((String) feedObj);
                            }
                        }

                        if(feed.has("resort_id")){
                            feedObj = feed.get("resort_id");
                            if (feedObj instanceof String) {
                                chatItem.setResort_id((String) feedObj);
                            }
                        }

                        if(feed.has("resort_name")){
                            feedObj = feed.get("resort_name");
                            if (feedObj instanceof String) {
                                chatItem.setResort_name((String) feedObj);
                            }
                        }

                        if(feed.has("is_joined")){
                            feedObj = feed.get("is_joined");
                            if (feedObj instanceof Boolean) {
                                chatItem.setIs_joined((Boolean) feedObj);
                            }
                        }

                        rows.add(chatItem);
                    }
                }
            }catch(JSONException err){
                // The error is kept for onPostExecute, and rows built before the failing entry are
                // still returned and appended.
                exception = err;
            }


            // Returns the rows parsed from this page. onPostExecute appends them to feedsList.
            return rows;
        }

        // onPostExecute runs on main thread
        @Override
        protected void onPostExecute(List<NewChatBean> result) {
            // Runs on the main thread, so it is the only place rows enter feedsList, followed by
            // notifyDataSetChanged since the adapter shares that list.
            final UserTabBar activity = activityReference.get();
            if (activity == null ) { return; }
            activity.currentFragmentChat.feedsList.addAll(result);
            activity.currentFragmentChat.adapter.notifyDataSetChanged();

            // On a parse error the host shows its content alert and chatReached is left set, so no
            // further page is requested.
            if(exception != null){
                activity.showAlert(activity.alertText("content"));
            }else{
                // The page counter advances and chatReached clears only after results_view lays
                // out the new rows, so a bottom event from the old, shorter list cannot trigger
                // another request first.
                activity.currentFragmentChat.results_view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        activity.currentFragmentChat.results_view.removeOnLayoutChangeListener(this); //To avoid Multiple Calls.
                        activity.currentPageChat++;
                        activity.currentFragmentChat.chatReached = false;
                    }
                });
            }
        }
    }
}
