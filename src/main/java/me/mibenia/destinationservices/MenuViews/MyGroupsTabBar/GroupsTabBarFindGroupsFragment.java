/*
 * Shows a group search field, a list of found groups and a button that opens a popover for
 * entering an invite code, all handed off to the hosting GroupsTabBar activity. Typing asks the
 * activity to reload results, and scrolling the outer container to its bottom asks it for more
 * through tryGetGroups(0), guarded by groupsTabBarFindGroupsReached. The activity delivers results
 * to didFinishLoading, which parses the JSON on a background AsyncTask and appends the items to
 * feedsList on the UI thread. Once the list has laid out the new rows, updateFeedsList advances
 * the activity's page counter and clears the guard, so the next bottom reach loads another page.
 */
package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.michael.easydialog.EasyDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.mibenia.destinationservices.Helpers.CustomTextWatcher;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Adapter.GroupsTabBarFindGroupsAdapter;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Listeners.GroupsTabBarFindGroupsOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.GroupsTabBarFindGroupsFeedItem;
import me.mibenia.destinationservices.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsTabBarFindGroupsFragment extends Fragment {

    /**
     * Set in onCreateView by casting getActivity(), so this fragment must be hosted by a
     * GroupsTabBar or the cast throws ClassCastException.
     */
    private GroupsTabBar mainActivity;
    public FrameLayout fragmentContainer;

    public ScrollViewListener main_scroll_container;
    public GroupsTabBarFindGroupsAdapter adapter;
    public RecyclerView results_view;
    public List<GroupsTabBarFindGroupsFeedItem> feedsList;
    /**
     * Guard against repeated page requests: set true when the bottom is reached, cleared only by
     * the layout listener in updateFeedsList after a page has been shown.
     */
    public boolean groupsTabBarFindGroupsReached = false;

    /**
     * The popover fields below are replaced with fresh views every time joinMethod runs.
     */
    public EditText code_edit_text;
    public EasyDialog join_group_dialog;
    public CircularProgressView spinner_join_group;
    public Button join_button;

    public CircularProgressView spinner;
    public CircularProgressView searchProgressView;
    public EditText searchField;

    public static GroupsTabBarFindGroupsFragment newInstance(int instance) {
        /// Instantiates a new Fragment and puts the index into bundle from which we can retrieve it later
        GroupsTabBarFindGroupsFragment f = new GroupsTabBarFindGroupsFragment();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", instance);
        // Arguments are attached before the fragment is returned, so they are in place before it
        // is added to a manager.
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Specifies the layout for the fragment
        View view =  inflater.inflate(R.layout.groups_tab_bar_find_groups, container, false);
        // Retrieves the main activity for every initialisation task
        mainActivity = (GroupsTabBar) getActivity();

        // Initialise UI components
        searchField = view.findViewById(R.id.searchField);
        searchProgressView = view.findViewById(R.id.searchProgressView);
        spinner = view.findViewById(R.id.progress_view);
        main_scroll_container = view.findViewById(R.id.main_scroll_container);
        results_view = view.findViewById(R.id.results_view);
        Button joinGroupButton = view.findViewById(R.id.joinGroupButton);

        // Typefaces and the primary colour come from public fields of the activity, so
        // mainActivity must be assigned before this point.
        searchField.setTypeface(mainActivity.SLEEKL);
        searchField.setTextSize(15);

        // Set color of wrapping layout to primary color
        RelativeLayout wrappingLayout = view.findViewById(R.id.bottomLayout);
        wrappingLayout.setBackgroundColor(mainActivity.primary_color);

        searchField.addTextChangedListener(new CustomTextWatcher(searchField) {
            @Override
            public void textWasChanged() {

                // Posts the reload to the UI thread; Activity.runOnUiThread runs it at once when
                // already on that thread.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mainActivity.reloadFindGroups();
                    }
                });
            }
        });

        joinGroupButton.setTypeface(mainActivity.SLEEKB);
        joinGroupButton.setTextSize(15);

        joinGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinMethod();
            }
        });

        results_view.setLayoutManager(new LinearLayoutManager(mainActivity));
        // The list does not scroll itself; scrolling is left to main_scroll_container, whose
        // bottom-reached callback drives paging.
        results_view.setNestedScrollingEnabled(false);

        feedsList = new ArrayList<>();
        // The adapter is given feedsList; later pages are appended to this list and the adapter is
        // then notified.
        adapter = new GroupsTabBarFindGroupsAdapter(mainActivity, feedsList);

        results_view.setAdapter(adapter);

        adapter.setOnItemClickListener(new GroupsTabBarFindGroupsOnItemClickListener() {

            @Override
            public void onItemClick(GroupsTabBarFindGroupsFeedItem item, View view, int pos) {

                String privacy_type = item.getPrivacy();

                // Only the exact, case-sensitive string "public" joins directly; any other value,
                // including null, opens the invite-code popover instead.
                if ("public".equals(privacy_type)) {

                    mainActivity.tryJoinGroupPublic(item, pos);

                }
                else {

                    joinMethod();
                }

            }
        });

        // These run last because they rely on searchField and main_scroll_container, which are
        // looked up above.
        initTextUI(view);
        setScrollViewListener();
        initDemoList(view);

        return view;
    }

    private void initTextUI(View view) {

        // Does nothing when called without a view or before mainActivity is set.
        if (view == null || mainActivity == null) return;

        Button join_via_code_button = view.findViewById(R.id.joinGroupButton);

        String join_via_code_translated_text = Localize.translate(mainActivity, "MenuViews", "FindGroups", "joinGroupByCodeButton");
        // Localize.translate yields null when no translation exists, in which case the bundled
        // string resource is used.
        String join_via_code_text = (join_via_code_translated_text != null) ? join_via_code_translated_text : getString(R.string.find_groups_join_via_code);
        join_via_code_button.setText(join_via_code_text);

        String search_field_translated_text = Localize.translate(mainActivity, "MenuViews", "FindGroups", "searchField");
        String search_field_text = (search_field_translated_text != null) ? search_field_translated_text : getString(R.string.groups_find_groups_search_field_placeholder);
        searchField.setHint(search_field_text);
    }

    /**
     * Builds and shows a new invite-code popover each time it is called, anchored below the
     * activity's toolbar.
     */
    private void joinMethod() {

        View dialog_view =  View.inflate(mainActivity, R.layout.groups_enter_group_code_popover, null);

        String enter_group_code_field_translated_text = Localize.translate(mainActivity, "MenuViews", "EnterGroupCodePopover", "textField");
        String enter_group_code_field_text = (enter_group_code_field_translated_text != null) ? enter_group_code_field_translated_text : getString(R.string.groups_find_groups_enter_code_placeholder);

        // Assign text field and set it up
        code_edit_text = dialog_view.findViewById(R.id.inviteCodeField);
        code_edit_text.setTextSize(30);
        code_edit_text.setTypeface(mainActivity.SLEEKL);
        code_edit_text.setHint(enter_group_code_field_text);

        String join_group_button_translated_text = Localize.translate(mainActivity, "MenuViews", "EnterGroupCodePopover", "doneButton");
        String join_group_button_text = (join_group_button_translated_text != null) ? join_group_button_translated_text : getString(R.string.groups_find_groups_join_group_button);

        // Assign button text, set it up and add OnClickEvent
        join_button = dialog_view.findViewById(R.id.joinGroupButton);
        join_button.setTextSize(13);
        join_button.setTypeface(mainActivity.SLEEKL);
        join_button.setText(join_group_button_text);

        // Assign spinner variable
        spinner_join_group = dialog_view.findViewById(R.id.joinGroupProgressView);


        join_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The activity is called without arguments; the typed code sits in code_edit_text,
                // a public field of this fragment.
                mainActivity.tryJoinGroup();
            }
        });

        // The paint mirrors the code field's typeface and size so that a five-character sample can
        // be measured to size the popover.
        Paint paint = new Paint();
        paint.setTextSize(30);
        paint.setTypeface(mainActivity.SLEEKL);
        paint.setColor(Color.parseColor("#000000"));
        paint.setStyle(Paint.Style.FILL);

        Rect bounds = new Rect();

        paint.getTextBounds("00000", 0, "00000".length(), bounds);

        // The measured text width plus 100 is passed to DP_PX; for example, a bounds width of 70
        // gives DP_PX(170, mainActivity).
        int width = (int)MibeniaUtils.DP_PX(bounds.width() + 100, mainActivity);

        RelativeLayout relative_group_layout = dialog_view.findViewById(R.id.relativeGroupLayout);
        // Width is fixed to the measured value while height follows the content.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);

        relative_group_layout.setLayoutParams(layoutParams);

        // Setup alert dialog
        join_group_dialog = new EasyDialog(mainActivity)
                .setLayout(dialog_view)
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

        Window window = join_group_dialog.getDialog().getWindow();
        // The dialog window can be null, so bar colouring is skipped in that case.
        if (window != null) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the status and navigation bar
            // colours set next to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
            window.setNavigationBarColor(mainActivity.getResources().getColor(R.color.outside_color_trans));
        }
    }

    public void setScrollViewListener() {

        main_scroll_container.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {

                // While a request is pending, further bottom-reached events are ignored, so a
                // single page is asked for at a time.
                if (!groupsTabBarFindGroupsReached) {

                    groupsTabBarFindGroupsReached = true;

                    mainActivity.tryGetGroups(0);
                }
            }
        });
    }

    private void initDemoList(View view) {

        // Saves a reference of the scroll view to fragmentContainer
        fragmentContainer = (ScrollViewListener)view.findViewById(R.id.main_scroll_container);
    }

    /// Public method that allows other classes to call the refresh method
    public void refresh() {

        // Null until onCreateView has run, in which case nothing is animated.
        if (fragmentContainer != null) {
            // Starts an animation on the main scroll view, in order to scroll to the top of the view
            ObjectAnimator.ofInt(fragmentContainer, "scrollY", 0).setDuration(500).start();
        }
    }

    public void willBeDisplayed() {

        // Animates the fade-in of this fragment
        if (fragmentContainer != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    public void willBeHidden() {

        // Animates the fade-out of this fragment
        if (fragmentContainer != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }

    public void didFinishLoading(JSONArray result_array) {

        // A null or empty array ends here without starting the task, leaving feedsList and the
        // paging flag as they were.
        if (result_array == null || result_array.length() <= 0) { return; }

        // The task is given the activity captured in onCreateView, not this fragment.
        new GroupsTabBarFindGroupsFragment.ParseResultArray(mainActivity).execute(result_array);
    }

    /**
     * Static and holding only a weak reference, so a running task does not keep the activity alive
     * after it is destroyed.
     */
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, List<GroupsTabBarFindGroupsFeedItem>> {

        private WeakReference<GroupsTabBar> activityReference;
        /**
         * Written on the background thread and read in onPostExecute, which runs after
         * doInBackground has returned.
         */
        private JSONException exception = null;

        ParseResultArray(GroupsTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<GroupsTabBarFindGroupsFeedItem> doInBackground(JSONArray... items) {

            GroupsTabBar activity = activityReference.get();
            // Once the reference is cleared it stays cleared, so onPostExecute also returns early
            // and the null result is never used.
            if (activity == null) return null;

            List<GroupsTabBarFindGroupsFeedItem> parsed = new ArrayList<>();

            try {

                // Only the first argument is parsed; execute is always called with one array here.
                for (int i = 0; i < items[0].length(); i++) {

                    // A non-object element throws JSONException, which ends the loop and marks the
                    // whole page as failed.
                    JSONObject properties = items[0].getJSONObject(i);

                    GroupsTabBarFindGroupsFeedItem item = new GroupsTabBarFindGroupsFeedItem();

                    String chatroom_id = MibeniaUtils.getJSONString(properties, "chatroom_id");
                    item.setChatroom_id(chatroom_id);

                    String chatroom_name = MibeniaUtils.getJSONString(properties, "chatroom_name");
                    item.setChatroom_name(chatroom_name);

                    String group_id = MibeniaUtils.getJSONString(properties, "group_id");
                    item.setGroup_id(group_id);

                    String group_name = MibeniaUtils.getJSONString(properties, "group_name");
                    item.setGroup_name(group_name);

                    String group_photo = MibeniaUtils.getJSONString(properties, "group_photo");
                    item.setGroup_photo(group_photo);

                    String privacy = MibeniaUtils.getJSONString(properties, "privacy");
                    item.setPrivacy(privacy);

                    String is_group_owner = MibeniaUtils.getJSONString(properties, "is_group_owner");
                    // A missing owner flag counts as not the owner.
                    if (is_group_owner != null) {
                        item.setIs_group_owner(MibeniaUtils.stringToBool(is_group_owner));
                    }
                    else {
                        item.setIs_group_owner(false);
                    }

                    String invite_code = MibeniaUtils.getJSONString(properties, "invite_code");
                    item.setInvite_code(invite_code);

                    String share_text = MibeniaUtils.getJSONString(properties, "share_text");
                    item.setShare_text(share_text);

                    String count_users = MibeniaUtils.getJSONString(properties, "count_users");
                    item.setCount_users(count_users);

                    // Collects this page in a local list. onPostExecute appends it on the UI thread
                    // to the results already shown.
                    parsed.add(item);
                }


            } catch (JSONException e) {

                // The exception is stored rather than rethrown, because doInBackground cannot show
                // UI; onPostExecute reports it.
                exception = e;
            }

            // Returns only this page's items. After a JSONException they are not shown.
            return parsed;
        }

        @Override
        protected void onPostExecute(List<GroupsTabBarFindGroupsFeedItem> feedItems) {

            GroupsTabBar activity = activityReference.get();
            if (activity == null) return;

            // On a parse error the user sees the activity's "content" alert and the page is
            // dropped, leaving the list and the page counter unchanged.
            if (exception != null) {

                activity.showAlert(activity.getAlertText("content"));
                return;
            }

            // Appends to the fragment the activity currently tracks rather than the one that
            // started the task.
            GroupsTabBarFindGroupsFragment fragment = activity.currentFragmentFindGroups;
            fragment.feedsList.addAll(feedItems);
            fragment.updateFeedsList(fragment.feedsList);
        }
    }

    /**
     * Called here with the fragment's own list, so the assignment keeps the same instance the
     * adapter was given.
     */
    public void updateFeedsList(List<GroupsTabBarFindGroupsFeedItem> feeds) {

        feedsList = feeds;

        adapter.notifyDataSetChanged();

        // Defers the page bookkeeping until the list has laid out the new rows.
        results_view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Removes itself on first call so that each update advances the page exactly once.
                results_view.removeOnLayoutChangeListener(this);

                // For example, a counter at 0 becomes 1 after the first page is shown, and
                // clearing the flag lets the next bottom reach request again.
                mainActivity.currentPageFindGroups = mainActivity.currentPageFindGroups + 1;
                groupsTabBarFindGroupsReached = false;
            }
        });
    }
}
