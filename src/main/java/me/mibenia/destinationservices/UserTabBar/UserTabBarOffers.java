/*
 * Shows the offers list for the resort or holiday that the host activity was opened with, and
 * styles its header and buttons with the activity's colours and localized strings. Paging starts
 * from the scroll view's bottom-reached callback, which sets userTabBarOffersReached, shows the
 * spinner and asks the activity for offers through tryGetOffers. A page comes back as JSON to
 * didFinishLoading. A non-empty page is parsed on a background AsyncTask, added to the feed list
 * of the activity's currentFragmentOffers, and the adapter is told through updateFeedsList. After
 * the list's next layout pass the activity's page counter goes up and the flag is cleared, which
 * allows the next request, while reloadOffers resets counter, list and flag and hides the
 * container until a page arrives.
 */
package me.mibenia.destinationservices.UserTabBar;

import android.animation.ObjectAnimator;
import android.content.Intent;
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
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.mibenia.destinationservices.DetailPages.OfferDetails;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.Helpers.VerticalSpaceItemDecoration;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserTabBar.Adapter.UserTabBarOffersAdapter;
import me.mibenia.destinationservices.UserTabBar.Listeners.UserTabBarOffersOnItemClickListener;
import me.mibenia.destinationservices.UserTabBar.Model.UserTabBarOffersFeedItem;
import me.mibenia.destinationservices.Viewers.MemberCardViewer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages offers available for the user in the current resort
 */

public class UserTabBarOffers extends Fragment {

    //Access to parent activity
    private UserTabBar mainActivity;

    //General properties
    private String resortName         = null;
    /**
     * resortCountry is filled only on the resort path (when the intent has country_name), while
     * resortLocation, remainingTime and the two booleans are filled only on the holiday path.
     */
    private String resortCountry      = null;
    private String resortLocation     = null;
    private String remainingTime      = null;
    private boolean isFinished        = false;
    private boolean onGoing           = false;
    /**
     * holidayID picks the header style in onCreateView: null gives the resort name and country
     * with the time box hidden, and non-null gives the holiday location and remaining time. A null
     * value can also come from a holiday intent with no holiday_id.
     */
    private String holidayID          = null;
    /**
     * This guards against duplicate page requests. It is set when the bottom is reached and
     * cleared only by the layout listener in updateFeedsList or by reloadOffers, so repeated
     * bottom events in between are ignored.
     */
    public boolean userTabBarOffersReached = false;

    //Containers
    private CardView latestOffersContainer;
    /**
     * Shown by didFinishLoading only when the first answer is empty and the list holds no items.
     */
    private CardView noResultsContainer;
    /**
     * This is the scroll view, held as its FrameLayout supertype. It is the target of the scroll,
     * fade and alpha changes in refresh, willBeDisplayed, willBeHidden, didFinishLoading and
     * reloadOffers.
     */
    private FrameLayout fragmentContainer;

    //Results view
    public List<UserTabBarOffersFeedItem> userTabBarOffersFeedsList;
    public RecyclerView userTabBarOffersResultsView;
    public UserTabBarOffersAdapter userTabBarOffersAdapter;
    /**
     * Started by the bottom-reached callback and stopped by didFinishLoading only when an empty
     * page arrives after items were already loaded.
     */
    public CircularProgressView userTabBarOffersSpinner;

    //Instance constructor
    public static UserTabBarOffers newInstance(int page) {
        // Stores the page index under "index" in the arguments, so it survives when the fragment
        // is recreated from its arguments.
        UserTabBarOffers fragment = new UserTabBarOffers();
        Bundle args = new Bundle();
        args.putInt("index", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.user_tab_bar_offers, container, false);

        // All lookups, styling and listeners run only while the fragment is attached. Without an
        // activity the bare inflated view is returned and every field set here stays null.
        if(getActivity() != null) {

            //Store main activity in access var
            mainActivity = (UserTabBar) getActivity();

            //Set fonts
            Typeface weblySleekUISB = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/weblysleekuisb.ttf");
            Typeface weblySleekUISL = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/weblysleekuisl.ttf");

            //Set top text properties
            TextView resortNameLabel = (TextView) view.findViewById(R.id.resort_name);
            resortNameLabel.setTypeface(weblySleekUISB);
            resortNameLabel.setTextSize(13);

            //Set up texts background
            LinearLayout bottomTextsLayout = (LinearLayout) view.findViewById(R.id.bottomTextsLayout);
            bottomTextsLayout.setBackgroundColor(mainActivity.secondary_color);

            ImageView greenChevron = (ImageView) view.findViewById(R.id.greenChevron);
            Drawable greenChevronCompat = ContextCompat.getDrawable(mainActivity, R.drawable.bottombarchevron);
            if (greenChevronCompat != null) {
                // Wrapping and mutating gives this view its own drawable state, so the tint does
                // not spread to other users of the same resource.
                greenChevronCompat = DrawableCompat.wrap(greenChevronCompat).mutate();
                DrawableCompat.setTint(greenChevronCompat, mainActivity.primary_color);
                greenChevron.setImageDrawable(greenChevronCompat);
            }

            //Set bottom text properties
            TextView timeLeftLabel = (TextView) view.findViewById(R.id.time_left);
            timeLeftLabel.setTypeface(weblySleekUISB);
            timeLeftLabel.setTextSize(13);

            //Check if this is resort or holiday based
            Bundle bundle = getActivity().getIntent().getExtras();

            // Without extras neither branch runs, so holidayID stays null and the resort-style
            // header is used with a null name and country.
            if(bundle != null) {
                // The presence of country_name alone decides the mode: if the key is set, the
                // holiday keys are ignored even when they are present.
                if (bundle.getString("country_name") != null) {
                    //This is resort based
                    resortName = bundle.getString("resort_name");
                    resortCountry = bundle.getString("country_name");

                } else {
                    //This is a holiday based
                    resortName = bundle.getString("resort_name");
                    resortLocation = bundle.getString("resort_location");
                    remainingTime = bundle.getString("remaining_time");
                    // Missing boolean extras read as false, so a holiday without these keys keeps
                    // the time box clickable.
                    isFinished = bundle.getBoolean("is_finished");
                    onGoing = bundle.getBoolean("on_going");
                    holidayID = bundle.getString("holiday_id");
                }
            }

            //Use localized text for the member card button if available
            String memberCardLabelText = Localize.translate(mainActivity, "UserTabBar", "UserTabBarOffers", "useMemberCardButton");
            // Localize.translate returns null when no translation exists, and then the bundled
            // string resource is used instead. The same fallback pattern is used for each label
            // below.
            memberCardLabelText = memberCardLabelText != null ? memberCardLabelText : getString(R.string.user_tab_bar_offers_use_button);

            //Set member card button
            Button memberCardButton = (Button) view.findViewById(R.id.useMemberCardButton);
            memberCardButton.setTypeface(weblySleekUISB);
            memberCardButton.setTextSize(14);
            memberCardButton.setText(memberCardLabelText);
            Drawable memberCardButtonBackground = memberCardButton.getBackground();
            if (memberCardButtonBackground != null) {
                memberCardButtonBackground = DrawableCompat.wrap(memberCardButtonBackground).mutate();
                DrawableCompat.setTint(memberCardButtonBackground, mainActivity.secondary_color);
                memberCardButton.setBackground(memberCardButtonBackground);
            }
            memberCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent memberCardIntent = new Intent(mainActivity, MemberCardViewer.class);
                    startActivity(memberCardIntent);
                    // The fade transition replaces the default activity animation for the member
                    // card screen.
                    mainActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            //Cache main view and set up no results view
            noResultsContainer = (CardView) view.findViewById(R.id.noResultsContainer);

            TextView noResultsTitle = (TextView) view.findViewById(R.id.noResultsTitle);
            noResultsTitle.setTypeface(weblySleekUISL);
            noResultsTitle.setTextSize(16);
            noResultsTitle.setTextColor(mainActivity.secondary_color);

            String noResultsTitleLabelMessage = Localize.translate(mainActivity, "UserTabBar", "UserTabBarOffers", "updatesLabelNoResults");
            noResultsTitleLabelMessage = noResultsTitleLabelMessage != null ? noResultsTitleLabelMessage : getString(R.string.user_tab_bar_no_result_title);
            noResultsTitle.setText(noResultsTitleLabelMessage);

            TextView noResultsDesc = (TextView) view.findViewById(R.id.noResultsDesc);
            noResultsDesc.setTypeface(weblySleekUISL);
            noResultsDesc.setTextSize(13);

            Button selectResortButton = (Button) view.findViewById(R.id.selectResortButton);
            selectResortButton.setTypeface(weblySleekUISB);
            selectResortButton.setTextSize(15);

            String selectResortButtonMessage = Localize.translate(mainActivity, "UserTabBar", "UserTabBarOffers", "checkInButtonNoResults");
            selectResortButtonMessage = selectResortButtonMessage != null ? selectResortButtonMessage : getString(R.string.user_tab_bar_home_no_results_button);
            selectResortButton.setText(selectResortButtonMessage);
            Drawable selectResortButtonBackground = selectResortButton.getBackground();
            if (selectResortButtonBackground != null) {
                selectResortButtonBackground = DrawableCompat.wrap(selectResortButtonBackground).mutate();
                DrawableCompat.setTint(selectResortButtonBackground, mainActivity.secondary_color);
                selectResortButton.setBackground(selectResortButtonBackground);
            }
            selectResortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Finishing the host activity returns to whatever screen started it, with the
                    // slide_out animation played over it.
                    mainActivity.finish();
                    mainActivity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);
                }
            });

            // On tablets the button keeps its text width instead of the width set in the layout.
            if (mainActivity.isTablet) {
                ViewGroup.LayoutParams params = selectResortButton.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                selectResortButton.setLayoutParams(params);
            }

            //Build the latest offers description format
            String latestOffersLabelMessage = Localize.translate(mainActivity, "UserTabBar", "UserTabBarOffers", "allOffersLabel");
            latestOffersLabelMessage = latestOffersLabelMessage != null ? latestOffersLabelMessage : "All offers in %s";
            // Translations may use the "%@" placeholder, which String.format does not accept, so
            // it is turned into "%s". For example, "All offers in %@" becomes "All offers in %s",
            // and formatting with resortName "Alpine" gives "All offers in Alpine"; a null
            // resortName prints "null".
            latestOffersLabelMessage = latestOffersLabelMessage.replace("%@", "%s");

            //Cache latest offers container
            latestOffersContainer = (CardView) view.findViewById(R.id.latestOffersContainer);

            //Set latest items properties
            TextView latestOffersTitle = (TextView) view.findViewById(R.id.latestOffersTitle);
            latestOffersTitle.setTypeface(weblySleekUISL);
            latestOffersTitle.setTextSize(16);
            latestOffersTitle.setTextColor(mainActivity.secondary_color);

            TextView latestOffersDesc = (TextView) view.findViewById(R.id.latestOffersDesc);
            latestOffersDesc.setTypeface(weblySleekUISL);
            latestOffersDesc.setTextSize(13);
            latestOffersDesc.setText(String.format(Locale.US, latestOffersLabelMessage, resortName));

            //Set up results view
            userTabBarOffersResultsView = (RecyclerView) view.findViewById(R.id.my_offers_results_view);
            userTabBarOffersResultsView.setLayoutManager(new LinearLayoutManager(userTabBarOffersResultsView.getContext()));
            // With nested scrolling off, the list does not take scroll gestures for itself, so the
            // outer ScrollViewListener scrolls and fires the bottom-reached callback that drives
            // paging.
            userTabBarOffersResultsView.setNestedScrollingEnabled(false);
            userTabBarOffersResultsView.addItemDecoration(new VerticalSpaceItemDecoration(10));
            userTabBarOffersFeedsList = new ArrayList<>();
            userTabBarOffersAdapter = new UserTabBarOffersAdapter(mainActivity, userTabBarOffersFeedsList);
            userTabBarOffersResultsView.setAdapter(userTabBarOffersAdapter);

            //Set up item click listener callback
            userTabBarOffersAdapter.setOnItemClickListener(new UserTabBarOffersOnItemClickListener() {
                @Override
                public void onItemClick(UserTabBarOffersFeedItem item, View v) {

                    Intent redeemOfferIntent = new Intent(mainActivity, OfferDetails.class);
                    redeemOfferIntent.putExtra("offer_id", item.getOfferIDString());
                    // The resort ID is read from the activity rather than from the item, so every
                    // offer opened here carries the activity's current resort.
                    redeemOfferIntent.putExtra("resort_id", mainActivity.resortID);
                    redeemOfferIntent.putExtra("offer_name", item.getNameString());
                    // The request goes through the activity, so result code 6 is delivered to the
                    // activity's onActivityResult and not to this fragment.
                    mainActivity.startActivityForResult(redeemOfferIntent, 6);
                    mainActivity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
                }
            });

            //Caches feed state
            userTabBarOffersSpinner = (CircularProgressView) view.findViewById(R.id.progress_view);

            //Invoke scroll view listener
            ScrollViewListener scrollView = (ScrollViewListener) view.findViewById(R.id.scrollView);
            scrollView.setOnBottomReachedListener(new ScrollViewListener.OnBottomReachedListener() {
                @Override
                public void onBottomReached() {

                    // Only the first bottom event per page triggers a request. The flag stays true
                    // until the new rows are laid out, or for good once an empty page ends the
                    // list.
                    if (!userTabBarOffersReached) {

                        userTabBarOffersReached = true;

                        //Show spinner indeterminate progress
                        userTabBarOffersSpinner.startAnimation();
                        userTabBarOffersSpinner.setVisibility(View.VISIBLE);

                        //Request the next page of offers
                        mainActivity.tryGetOffers();
                    }
                }
            });

            //Set up type of resort name labels
            if (holidayID == null) {

                //Set a generic text to be displayed
                resortNameLabel.setText(getString(R.string.resort_name_concatenation, resortName, resortCountry));

                //Hide time left container
                timeLeftLabel.setVisibility(View.GONE);
                ((ImageView) view.findViewById(R.id.timeLeftImage)).setVisibility(View.GONE);

            } else {

                //Set up the location of the holiday in the main text
                resortNameLabel.setText(resortLocation);

                //Set up the remaining time into holiday time box
                timeLeftLabel.setText(remainingTime);

                //Hide select resort button;
                selectResortButton.setVisibility(View.GONE);

                //Set holiday message on no results view
                String holidayNoResultsMessage = Localize.translate(mainActivity, "UserTabBar", "UserTabBarOffers", "youWantToLabelNoResults");
                holidayNoResultsMessage = holidayNoResultsMessage != null ? holidayNoResultsMessage : getString(R.string.user_tab_bar_home_no_results_desc_holiday);
                noResultsDesc.setText(holidayNoResultsMessage);

                //Attach event handler to the time container
                timeLeftLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mainActivity.showCounter();
                    }
                });

                // A finished holiday that is not ongoing keeps its remaining-time text, but the
                // counter listener added just above is removed so tapping does nothing.
                if (isFinished && !onGoing) {
                    //If its finished but not going: We cant refresh
                    timeLeftLabel.setOnClickListener(null);
                }
            }

            //Cache the scrolling container
            initDemoList(view);
        }
        // The returned view is what initDemoList searched for the scroll container, so
        // fragmentContainer is set before the first page can arrive.
        return view;
    }

    //Cache the scroll view used as fragment container
    private void initDemoList(View container) {

        //Invoke scroll view listener
        fragmentContainer = (ScrollViewListener) container.findViewById(R.id.scrollView);
    }

    public void refresh() {

        // Animates the container's scrollY property from its current value to the top over 500 ms.
        int scrollToY = 0;
        ObjectAnimator
                .ofInt(fragmentContainer, "scrollY", scrollToY)
                .setDuration(500)
                .start();
    }

    /**
     * Does nothing before onCreateView has cached the container. Otherwise it plays the fade-in
     * from the current activity's resources.
     */
    public void willBeDisplayed() {

        //Get main view
        if(fragmentContainer != null) {

            //Animate
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    /**
     * Mirrors willBeDisplayed with the fade-out animation and the same null guard.
     */
    public void willBeHidden() {

        //Get main view
        if(fragmentContainer != null) {

            //Animate
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }

    /**
     * Turns one JSON page into feed items off the main thread, then on the main thread either
     * appends them to the activity's current offers fragment or shows a retry alert.
     */
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, List<UserTabBarOffersFeedItem>> {

        // weak reference to the activity to avoid possible memory leak
        // when configuration change or some other stuff occurs
        private WeakReference<UserTabBar> activityReference;
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes the background write
         * visible on the main thread. A non-null value selects the alert path, and the alert
         * button resets it before retrying.
         */
        private JSONException e = null;

        // only retain a weak reference to the activity
        ParseResultArray(UserTabBar context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<UserTabBarOffersFeedItem> doInBackground(JSONArray... params) {

            //Check in activity reference
            UserTabBar activity = activityReference.get();
            // A cleared weak reference stays cleared, so onPostExecute will also return early and
            // the null result is never used.
            if (activity == null) return null;

            List<UserTabBarOffersFeedItem> parsedItems = new ArrayList<>();
            // The loop runs inside one try, so the first bad element stops parsing of the rest of
            // the page.
            try {

                //Loop and extract all
                for (int i = 0; i < params[0].length(); ++i) {

                    //Get snippet from array
                    JSONObject feedItem = params[0].getJSONObject(i);

                    //Create and populate feed item object
                    UserTabBarOffersFeedItem userTabBarOffersFeedItem = new UserTabBarOffersFeedItem();
                    // getString and getBoolean throw JSONException when a key is missing or has
                    // the wrong type, so each of these eight keys must be present in every
                    // element.
                    userTabBarOffersFeedItem.setOfferIDString(feedItem.getString("offer_id"));
                    userTabBarOffersFeedItem.setTitleString(feedItem.getString("offer_title"));
                    userTabBarOffersFeedItem.setNameString(feedItem.getString("offer_name"));
                    userTabBarOffersFeedItem.setSubtitleString(feedItem.getString("resort_name"));
                    userTabBarOffersFeedItem.setLocationString(feedItem.getString("place_name"));
                    userTabBarOffersFeedItem.setDescString(feedItem.getString("offer_description"));
                    userTabBarOffersFeedItem.setPlacePhotoString(feedItem.getString("place_photo"));
                    userTabBarOffersFeedItem.setIsRedeemed(feedItem.getBoolean("is_redeemed"));

                    //Add item to list
                    parsedItems.add(userTabBarOffersFeedItem);
                }
            }

            catch (JSONException e) {

                // The catch parameter shadows the field, hence the explicit this.
                this.e = e;
            }

            // After an exception this list holds only the items parsed before the failure, but
            // onPostExecute drops them because e is set.
            return parsedItems;
        }

        @Override
        protected void onPostExecute(final List<UserTabBarOffersFeedItem> results) {

            // get a reference to the activity if it is still there
            final UserTabBar activity = activityReference.get();
            // If the activity is gone, the results are discarded and no alert is shown.
            if (activity == null) return;

            if(e != null) {

                //Show alert view
                final MibeniaAlertView alertView = new MibeniaAlertView(activity);
                // Title, content and button text come from the activity's alertText lookup.
                // Tapping the button retries the same page through tryGetOffers.
                alertView.showDialog(activity, activity.alertText("title"), activity.alertText("content"), activity.alertText("button"));
                alertView.dialogButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        //Dismiss dialog
                        alertView.dialog.dismiss();

                        //Reset exception object
                        e = null;

                        //Try again
                        activity.tryGetOffers();
                    }
                });
            }

            else {

                //Load the parsed results
                activity.currentFragmentOffers.userTabBarOffersFeedsList.addAll(results);
                // Items go to whatever fragment the activity holds as currentFragmentOffers when
                // parsing ends, not necessarily the instance that started the task. Since addAll
                // has already changed that list, updateFeedsList only needs to notify and wait for
                // the layout.
                activity.currentFragmentOffers.updateFeedsList(activity.currentFragmentOffers.userTabBarOffersFeedsList);
            }
        }
    }

    /**
     * Takes one page of offers. Null and an empty array are treated alike as the end of the
     * results. In every case the container is made visible again at the end.
     */
    public void didFinishLoading(JSONArray result) {

        // Parsing runs on the AsyncTask, so the new rows and the page-counter step come later,
        // from onPostExecute and the layout listener.
        if(result != null && result.length() > 0) {

            //There are results to parse
            new ParseResultArray(mainActivity).execute(result);
        }

        else {

            // An empty page after earlier pages means no more offers: the spinner stops, and the
            // list stays as it is.
            if(userTabBarOffersFeedsList.size() > 0) {

                //There are no more results to show. This is the end of the results for this resort
                userTabBarOffersSpinner.stopAnimation();
                // userTabBarOffersReached is left true on this path, so later bottom-reached
                // events stop requesting pages until reloadOffers clears it.
                userTabBarOffersSpinner.setVisibility(View.GONE);

            }

            else {

                //Show no results container
                noResultsContainer.setVisibility(View.VISIBLE);

                //Hide only items
                userTabBarOffersResultsView.setVisibility(View.GONE);
                // Only the list and its header card are hidden, so the header with the resort name
                // and the member card button stay visible.
                latestOffersContainer.setVisibility(View.GONE);
            }
        }

        //Reveal container
        fragmentContainer.setAlpha(1);
    }

    /**
     * Called with the adapter's list after ParseResultArray's results were added to it, so the
     * adapter only needs a notify call.
     */
    public void updateFeedsList(List<UserTabBarOffersFeedItem> feedsList) {

        //Finally load new items into the live feed list
        userTabBarOffersFeedsList = feedsList;

        //Add a listener to detect when the list is actually refreshed
        userTabBarOffersResultsView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            // Registered before notifyDataSetChanged, so it fires on the layout pass that shows
            // the new rows and then removes itself. The counter therefore rises once per delivered
            // page, for example from 1 to 2 after the first page.
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int leftWas, int topWas, int rightWas, int bottomWas) {

                //Remove event listener
                userTabBarOffersResultsView.removeOnLayoutChangeListener(this);

                //Increase page counter
                mainActivity.currentPageOffers++;
                // Clearing the flag only after layout means a bottom event from the old, shorter
                // list cannot ask for the next page too early.
                userTabBarOffersReached = false;
            }
        });

        //Notify adapter
        userTabBarOffersAdapter.notifyDataSetChanged();
    }

    /**
     * Restarts paging from page 1. The activity flags, the reached flag and the list are all reset
     * before the request, so the new first page is not mixed with old items or blocked by a stale
     * flag.
     */
    public void reloadOffers() {

        //Reset counter to start from the beginning
        mainActivity.currentPageOffers = 1;
        // offersFirstInit is set for the activity to read when handling this request from scratch.
        mainActivity.offersFirstInit = true;
        // Clearing this here lets bottom events trigger paging again even after an earlier empty
        // page had ended it.
        userTabBarOffersReached = false;

        //Clear current list
        userTabBarOffersFeedsList.clear();

        //Clear current views
        userTabBarOffersAdapter.notifyDataSetChanged();

        //Hide container for a while
        fragmentContainer.setAlpha(0);

        //Retrieve offers from scratch
        mainActivity.tryGetOffers();
    }
}
