/*
 * Builds the "who's going" tab hosted by the UserTabBar activity: it styles the header and the
 * empty-state cards with the activity's secondary colour and localized text, and shows a paged
 * list of users. Intent extras choose between a resort-and-country header and a holiday header
 * with a tappable countdown. Reaching the bottom of the scroll view sets userTabBarWhoReached and
 * calls the activity's tryGetWho; didFinishLoading takes a response JSON and parses it off the
 * main thread in ParseResultArray. onPostExecute appends the rows to this fragment's list, and
 * updateFeedsList refreshes the adapter and, after the next layout, advances the activity's
 * currentPageWho and reopens paging.
 */
package me.mibenia.destinationservices.UserTabBar;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.Helpers.VerticalSpaceItemDecoration;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.UserBioTabBar;
import me.mibenia.destinationservices.UserTabBar.Adapter.UserTabBarWhoAdapter;
import me.mibenia.destinationservices.UserTabBar.Listeners.UserTabBarWhoOnItemClickListener;
import me.mibenia.destinationservices.UserTabBar.Model.UserTabBarWhoFeedItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTabBarWho extends Fragment
{
    /**
     * The scroll view, kept under its FrameLayout type; it is assigned only in initDemoList, so
     * refresh and didFinishLoading need onCreateView to have run with an attached activity first.
     */
    private FrameLayout fragmentContainer;

    private CardView noResultsContainer;
    private CardView whoElseContainer;
    /**
     * The host activity cast to UserTabBar; its secondary_color, tryGetWho, showCounter and
     * currentPageWho are used throughout, so the fragment only works inside that activity.
     */
    private UserTabBar mainActivity;

    /**
     * Filled from the activity's intent extras in onCreateView; which of these four get values
     * depends on whether a "country_name" extra is present.
     */
    private String resortName = null;
    private String resortCountry = null;
    private String resortLocation = null;
    private String remainingTime = null;

    /**
     * With onGoing, these decide whether tapping the time-left label opens the counter; they stay
     * false when the extras come from the country branch.
     */
    private boolean isFinished = false;
    private boolean onGoing = false;

    /**
     * Null selects the resort-and-country header; non-null selects the holiday header with the
     * countdown.
     */
    private String holidayID = null;

    public CircularProgressView userTabBarWhoSpinner;
    public RecyclerView userTabBarWhoResultsView;
    public UserTabBarWhoAdapter userTabBarWhoAdapter;
    public List<UserTabBarWhoFeedItem> userTabBarWhoFeedsList;
    /**
     * True while a page request is pending; read and reset by ParseResultArray through the
     * activity's currentFragmentWho, which is why it is public.
     */
    public boolean userTabBarWhoReached = false;

    public static UserTabBarWho newInstance(int index)
    {
        // Stores the index in the arguments bundle under "index", so it survives the fragment
        // being recreated from its arguments.
        UserTabBarWho f = new UserTabBarWho();

        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no attached activity, this view is returned unstyled and every field below stays
        // null.
        View v = inflater.inflate(R.layout.user_tab_bar_who, container, false);

        if (getActivity() != null)
        {
            mainActivity = (UserTabBar) getActivity();

            // The first face (bold file) goes to headers and the button; the second (light file)
            // goes to titles and descriptions.
            Typeface localTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weblysleekuisb.ttf");
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weblysleekuisl.ttf");

            TextView resort_name = v.findViewById(R.id.resort_name);
            resort_name.setTypeface(localTypeface);
            resort_name.setTextSize(13);

            LinearLayout topBackground = v.findViewById(R.id.bottomTextsLayout);
            topBackground.setBackgroundColor(mainActivity.secondary_color);

            TextView time_left = v.findViewById(R.id.time_left);
            time_left.setTypeface(localTypeface);
            time_left.setTextSize(13);

            Bundle extras = getActivity().getIntent().getExtras();

            if (extras != null)
            {
                // A present "country_name" means the resort-and-country case; otherwise the
                // holiday extras are read, and holidayID can still be null if "holiday_id" is
                // absent, which then falls back to the country header with a null country.
                if (extras.getString("country_name") != null)
                {
                    resortName = extras.getString("resort_name");
                    resortCountry = extras.getString("country_name");
                }

                else
                {
                    resortName = extras.getString("resort_name");
                    resortLocation = extras.getString("resort_location");
                    remainingTime = extras.getString("remaining_time");

                    isFinished = extras.getBoolean("is_finished");
                    onGoing = extras.getBoolean("on_going");

                    holidayID = extras.getString("holiday_id");
                }
            }

            Button selectResortButton = v.findViewById(R.id.selectResortButton);
            selectResortButton.setTypeface(localTypeface);
            selectResortButton.setTextSize(15);
            // Each Localize.translate call in this method falls back to a string resource when it
            // returns null.
            String noResultsButtonText = Localize.translate(mainActivity, "UserTabBar", "UserTabBarWhosGoing", "checkInButtonNoResults");
            if (noResultsButtonText == null)
                selectResortButton.setText(getString(R.string.user_tab_bar_home_no_results_button));

            else
                selectResortButton.setText(noResultsButtonText);

            Drawable buttonDrawable = selectResortButton.getBackground();
            if (buttonDrawable != null)
            {
                // Wrapping and mutating gives this button its own drawable state, so the tint does
                // not spread to other views that share the same background.
                buttonDrawable = DrawableCompat.wrap(buttonDrawable).mutate();
                DrawableCompat.setTint(buttonDrawable, mainActivity.secondary_color);
                selectResortButton.setBackground(buttonDrawable);
            }
            selectResortButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Leaves the tab activity altogether; the button is hidden in the holiday
                    // case, so it only shows for the resort-and-country header.
                    mainActivity.finish();
                    mainActivity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                }
            });

            TextView noResultsTitle = v.findViewById(R.id.noResultsTitle);
            noResultsTitle.setTypeface(tf);
            noResultsTitle.setTextSize(16);
            noResultsTitle.setTextColor(mainActivity.secondary_color);
            String noResultsTitleText = Localize.translate(mainActivity, "UserTabBar", "UserTabBarWhosGoing", "updatesLabelNoResults");
            if (noResultsTitleText == null)
                noResultsTitle.setText(getString(R.string.user_tab_bar_no_result_title));

            else
                noResultsTitle.setText(noResultsTitleText);

            TextView noResultsDesc = v.findViewById(R.id.noResultsDesc);
            noResultsDesc.setTypeface(tf);
            noResultsDesc.setTextSize(13);

            TextView whoElseDesc = v.findViewById(R.id.whoElseDesc);
            whoElseDesc.setTypeface(tf);
            whoElseDesc.setTextSize(13);

            noResultsContainer = v.findViewById(R.id.noResultsContainer);

            TextView whoElseTitle = v.findViewById(R.id.whoElseTitle);
            whoElseTitle.setTypeface(tf);
            whoElseTitle.setTextSize(16);
            whoElseTitle.setTextColor(mainActivity.secondary_color);

            whoElseContainer = v.findViewById(R.id.whoElseContainer);

            // The list starts empty; didFinishLoading either fills it or hides it behind the
            // no-results card.
            userTabBarWhoResultsView = v.findViewById(R.id.activity_results_view);

            // 1. set the layout manager and item spacing
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            userTabBarWhoResultsView.setLayoutManager(layoutManager);
            userTabBarWhoResultsView.addItemDecoration(new VerticalSpaceItemDecoration(10));

            // 2. create an adapter
            userTabBarWhoFeedsList = new ArrayList<>();
            UserTabBarWhoAdapter mAdapter = new UserTabBarWhoAdapter(mainActivity, userTabBarWhoFeedsList);
            userTabBarWhoResultsView.setAdapter(mAdapter);
            // Kept in a field so updateFeedsList can notify it after rows are added to
            // userTabBarWhoFeedsList, the same list instance the adapter was built with.
            userTabBarWhoAdapter = mAdapter;

            userTabBarWhoAdapter.setOnItemClickListener(new UserTabBarWhoOnItemClickListener()
            {
                @Override
                public void onItemClick(UserTabBarWhoFeedItem item, View v)
                {
                    // The adapter passes the tapped view, so its id tells the chat button apart
                    // from a tap anywhere else on the row.
                    int id = v.getId();

                    if (id == R.id.chatButton)
                    {
                        String friendsID = null;
                        // Each value counts only if it is non-null, non-empty and not the literal
                        // text "null"; the chat opens only when id, name and photo all pass,
                        // otherwise the tap does nothing.
                        if (item.getFriendsID() != null && !item.getFriendsID().equals("") && !item.getFriendsID().equals("null"))
                            friendsID = item.getFriendsID();

                        String friendsName = null;
                        if (item.getFriendsFirstNameString() != null && !item.getFriendsFirstNameString().equals("") && !item.getFriendsFirstNameString().equals("null"))
                            friendsName = item.getFriendsFirstNameString() + " " + item.getFriendsLastNameString();

                        String friendsAvatarString = null;
                        if (item.getFriendsPhotoString() != null && !item.getFriendsPhotoString().equals("") && !item.getFriendsPhotoString().equals("null"))
                            friendsAvatarString = item.getFriendsPhotoString();

                        if (friendsID != null && friendsName != null && friendsAvatarString != null)
                        {
                            Intent i = new Intent(mainActivity, UserToOneChat.class);
                            i.putExtra("user_id", friendsID);
                            i.putExtra("subtitle", friendsName);
                            i.putExtra("avatar_link", friendsAvatarString);
                            mainActivity.startActivity(i);
                            mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                        }
                    }

                    else
                    {
                        SharedPreferences prefs = mainActivity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                        String userID = prefs.getString("user_id", null);

                        // Tapping your own row opens nothing; this compares the row's id with the
                        // "user_id" stored in the "mainDelegate" preferences.
                        if (item.getFriendsID().equals(userID))
                            return;

                        String friendID = item.getFriendsID();
                        String friendFirstname = item.getFriendsFirstNameString();
                        String friendLastname = item.getFriendsLastNameString();

                        Intent i = new Intent(mainActivity, UserBioTabBar.class);
                        i.putExtra("user_id", friendID);
                        i.putExtra("user_first_name", friendFirstname);
                        i.putExtra("user_last_name", friendLastname);
                        mainActivity.startActivity(i);
                        mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                    }
                }
            });

            userTabBarWhoSpinner = v.findViewById(R.id.progress_view);
            userTabBarWhoSpinner.setColor(mainActivity.secondary_color);

            ScrollViewListener scrollView = v.findViewById(R.id.scrollView);
            scrollView.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener()
            {
                @Override
                public void onBottomReached()
                {
                    // This flag blocks further page requests until updateFeedsList clears it after
                    // the next layout, or a page that fails to parse clears it. Without it, every
                    // bottom-reached event while a request is pending would fetch again.
                    if (!userTabBarWhoReached)
                    {
                        userTabBarWhoReached = true;
                        userTabBarWhoSpinner.startAnimation();
                        userTabBarWhoSpinner.setVisibility(View.VISIBLE);

                        // The results come back later through didFinishLoading; the spinner shown
                        // here is hidden there only when no page data arrives.
                        mainActivity.tryGetWho();
                    }
                }
            });

            if (holidayID == null)
            {
                // The resort name and country are formatted through the resort_name_concatenation
                // string resource.
                resort_name.setText(getString(R.string.resort_name_concatenation, resortName, resortCountry));

                // Without a holiday there is no countdown, so the time label and its icon are
                // removed from the layout.
                time_left.setVisibility(View.GONE);

                ImageView time_left_image = v.findViewById(R.id.timeLeftImage);
                time_left_image.setVisibility(View.GONE);

                String noResultsDescText = Localize.translate(mainActivity, "UserTabBar", "UserTabBarWhosGoing", "youWantToLabelNoResults");
                if (noResultsDescText == null)
                    noResultsDesc.setText(getString(R.string.user_tab_bar_home_no_results_desc_holiday));

                else
                    noResultsDesc.setText(noResultsDescText);
            }

            else
            {
                resort_name.setText(resortLocation);

                time_left.setText(remainingTime);

                String noResultsDescText = Localize.translate(mainActivity, "UserTabBar", "UserTabBarWhosGoing", "youWantToLabelNoResults");
                if (noResultsDescText == null)
                    noResultsDesc.setText(getString(R.string.user_tab_bar_home_no_results_desc_holiday));

                else
                    noResultsDesc.setText(noResultsDescText);

                // In the holiday case the button that leaves the activity is hidden and the
                // who-else card gets its holiday text.
                selectResortButton.setVisibility(View.GONE);

                String whoElseText = Localize.translate(mainActivity, "UserTabBar", "UserTabBarWhosGoing", "whoElseContentLabel");
                if (whoElseText == null)
                    whoElseDesc.setText(getString(R.string.user_tab_bar_home_who_else_no_holiday_desc));

                else
                    whoElseDesc.setText(whoElseText);

                time_left.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Until a finished holiday clears it below, tapping the remaining time
                        // opens the activity's counter.
                        mainActivity.showCounter();
                    }
                });

                // Only a finished holiday that is not ongoing loses the tap: finished and ongoing
                // keeps the counter, unfinished keeps it too.
                if (isFinished)
                {
                    if (!onGoing)
                    {
                        time_left.setOnClickListener(null);
                    }
                }
            }

            // Hidden at start; it reappears only when a bottom-reached event starts a request.
            userTabBarWhoSpinner.setVisibility(View.GONE);

            initDemoList(v);
        }

        return v;
    }

    private void initDemoList(View v)
    {
        // Keeps the scroll view as the container that the fade and scroll-to-top animations act
        // on.
        ScrollViewListener scrollView = v.findViewById(R.id.scrollView);
        fragmentContainer = scrollView;
    }

    public void refresh()
    {
        // Animates the container's scrollY property from its current value to 0 over half a
        // second, bringing the list back to the top.
        ObjectAnimator anim = ObjectAnimator.ofInt(fragmentContainer, "scrollY", 0);
        anim.setDuration(500);
        anim.start();
    }

    public void willBeDisplayed()
    {
        // The null check skips the fade when the view was never created or was built without an
        // activity.
        if (fragmentContainer != null)
        {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    public void willBeHidden()
    {
        if (fragmentContainer != null)
        {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }

    /**
     * A non-null, non-empty JSON is parsed in the background; anything else means no more data,
     * which ends in one of two empty states.
     */
    public void didFinishLoading(JSONObject json)
    {
        if (json != null && json.length() > 0)
            new ParseResultArray(mainActivity).execute(json);

        else
        {
            // If earlier pages exist, only the spinner is hidden and the list stays as it is;
            // userTabBarWhoReached stays true, so bottom-reached events fetch nothing more.
            if (userTabBarWhoFeedsList.size() > 0)
                userTabBarWhoSpinner.setVisibility(View.GONE);

            else
            {
                // No rows at all: the no-results card replaces the who-else card and the list.
                noResultsContainer.setVisibility(View.VISIBLE);
                whoElseContainer.setVisibility(View.GONE);
                userTabBarWhoResultsView.setVisibility(View.GONE);
                userTabBarWhoSpinner.setVisibility(View.GONE);
            }
        }

        // Full opacity is set on both paths, before any background parse has finished.
        fragmentContainer.setAlpha(1.0f);
    }

    /**
     * The items are this fragment's own list, the one the adapter was built with, after
     * ParseResultArray's rows were appended. As a result, notifyDataSetChanged sees them.
     */
    public void updateFeedsList(List<UserTabBarWhoFeedItem> items)
    {
        // Reassigns the field to the list it already holds when called from onPostExecute.
        userTabBarWhoFeedsList = items;
        userTabBarWhoResultsView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7)
            {
                // A one-shot listener: it removes itself at its first call, so each page advances
                // currentPageWho only once.
                userTabBarWhoResultsView.removeOnLayoutChangeListener(this);
                mainActivity.currentPageWho++;
                userTabBarWhoReached = false;
            }
        });
        // This triggers the relayout that lets the listener above run.
        userTabBarWhoAdapter.notifyDataSetChanged();
    }

    /**
     * A static nested class holding the activity through a WeakReference; if the activity has been
     * collected, both the parse and the delivery are skipped.
     */
    private static class ParseResultArray extends AsyncTask<JSONObject, Void, List<UserTabBarWhoFeedItem>>
    {
        /**
         * Set when any JSON access fails; onPostExecute checks it to show the alert instead of
         * adding rows.
         */
        private JSONException exception = null;
        private WeakReference<UserTabBar> activityReference;

        ParseResultArray(UserTabBar context)
        {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<UserTabBarWhoFeedItem> doInBackground(JSONObject... results)
        {
            UserTabBar activity = activityReference.get();

            // The null return is not passed on to a list, since onPostExecute returns early for a
            // missing activity as well.
            if (activity == null)
                return null;

            else
            {
                SharedPreferences prefs = activity.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
                // The signed-in user's id, used to hide the chat button on that user's own row.
                String userID = prefs.getString("user_id", null);
                List<UserTabBarWhoFeedItem> parsedItems = new ArrayList<>();

                try
                {
                    if (results[0] != null)
                    {
                        // getJSONArray throws when "users" is missing or not an array, so that
                        // response is reported as a failure rather than an empty page.
                        JSONArray array = results[0].getJSONArray("users");

                        if (array != null && array.length() > 0)
                        {
                            for (int i = 0; i < array.length(); i++)
                            {
                                JSONObject obj = array.getJSONObject(i);
                                UserTabBarWhoFeedItem item = new UserTabBarWhoFeedItem();

                                // Every field is read with getString, which throws when a key is
                                // missing, so one incomplete entry fails the whole page.
                                item.setFriendsFirstNameString(obj.getString("first_name"));
                                item.setFriendsLastNameString(obj.getString("last_name"));
                                item.setFriendsPhotoString(obj.getString("photo"));
                                item.setFriendsID(obj.getString("user_id"));
                                item.setFriendsIsOnline(obj.getString("availability"));

                                // A row for the signed-in user gets no chat button; every other
                                // row gets one.
                                if (obj.getString("user_id").equals(userID))
                                    item.setShowChatButton(false);

                                else
                                    item.setShowChatButton(true);

                                // Only the last row of each page has no separator: with three
                                // users, rows 0 and 1 get one and row 2 does not.
                                if (i == (array.length() - 1))
                                    item.setShowSeparator(false);

                                else
                                    item.setShowSeparator(true);

                                // Rows are collected here. If a later entry lacks a field, the rows
                                // parsed before it are not added to the list.
                                parsedItems.add(item);
                            }
                        }
                    }
                }

                catch (JSONException e)
                {
                    exception = e;
                }

                // Only this page's rows are returned; onPostExecute adds them to the list.
                return parsedItems;
            }
        }

        @Override
        protected void onPostExecute(List<UserTabBarWhoFeedItem> elements)
        {
            // Rows are delivered to the activity's currentFragmentWho, not to the fragment that
            // started the task, so they reach whichever fragment the activity holds now.
            UserTabBar activity = activityReference.get();

            if (activity == null)
                return;

            else if (exception != null)
            {
                // The page is not counted, so the next bottom-reached event asks for it again.
                activity.currentFragmentWho.userTabBarWhoReached = false;
                // The alert's title, text and button label come from the activity's alertText.
                final MibeniaAlertView alert = new MibeniaAlertView(activity);
                alert.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                alert.dialogButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Clears the stored exception when the user dismisses the alert.
                        exception = null;
                        alert.dialog.dismiss();
                    }
                });
            }

            else
            {
                // Appends this page after the earlier ones, in response order, to the same list
                // instance the adapter shows.
                activity.currentFragmentWho.userTabBarWhoFeedsList.addAll(elements);
                activity.currentFragmentWho.updateFeedsList(activity.currentFragmentWho.userTabBarWhoFeedsList);
            }
        }
    }
}
