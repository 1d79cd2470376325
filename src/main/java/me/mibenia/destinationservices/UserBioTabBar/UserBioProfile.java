/*
 * Shows another user's profile inside the UserBioTabBar activity: onCreateView binds and styles
 * the views, and didFinishLoading hands the server's JSON object to ParseCustomWrapper. That task
 * copies the fields into a CustomWrapper in the background, then fills the name, status dot,
 * contact cards, chat and friendship buttons, language flags and schedule button on the UI thread.
 * A non-empty activities array then goes to ParseResultArray, which appends its items to this
 * fragment's feed list and calls updateFeedsList. Both tasks hold the activity only weakly and
 * write through activity.currentFragmentProfile, so that field must point at a fragment whose view
 * already exists before didFinishLoading is called. Friendship state is kept in the activity's
 * friendship field and turned into button type 1 to 4 by setupFriendButton; the type stored in the
 * button's tag decides what a tap does.
 */
package me.mibenia.destinationservices.UserBioTabBar;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.michael.easydialog.EasyDialog;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.CustomCells.ScheduleAdapter;
import me.mibenia.destinationservices.CustomCells.ScheduleFeedItem;
import me.mibenia.destinationservices.FWLAlert.MibeniaAlertView;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Helpers.ScrollViewListener;
import me.mibenia.destinationservices.Helpers.VerticalSpaceItemDecoration;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.Adapter.UserBioProfileAdapter;
import me.mibenia.destinationservices.UserBioTabBar.Listeners.UserBioProfileOnItemClickListener;
import me.mibenia.destinationservices.UserBioTabBar.Model.UserBioProfileFeedItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBioProfile extends Fragment {

	/**
	 * Set in onCreateView only when the fragment is attached; every later method reads colours,
	 * typefaces and friendship state from it, so none of them may run before the view is created.
	 */
	private UserBioTabBar mainActivity;
	public CircleImageView userPhoto;
	private View statusImage;
	private TextView userNameText;
	private Button chatWithButton, addFriendButton, agent_schedule;
	private TextView emailDesc, phoneDesc, noLatestActivityDesc, bioDesc, more;
	private CardView result_card_view, no_result_card_view, phone_card_view, email_card_view, bio_card_view;
	private LinearLayout flags;
	private ImageButton map_1, map_2, map_3, map_4, map_5;
    private UserBioProfileAdapter userBioProfileAdapter;
    /**
     * The same list object is given to the adapter in onCreateView and later filled by
     * ParseResultArray, so appending to it and calling notifyDataSetChanged is how new activity
     * rows appear.
     */
    private List<UserBioProfileFeedItem> userBioProfileFeedsList;
    /**
     * Filled from the parsed profile before the activities are parsed, so updateFeedsList can put
     * the first name into the "no activity" text.
     */
    private String globalFirstName = null;
    /**
     * The scroll container found by initDemoList; it stays null if onCreateView ran without an
     * activity, which is why the fade methods check it.
     */
    private FrameLayout fragmentContainer;

    /**
     * Puts the index into the argument bundle under "index", because arguments are kept when the
     * framework re-creates the fragment, unlike constructor parameters.
     */
    public static UserBioProfile newInstance(int index) {
		UserBioProfile f = new UserBioProfile();

		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	/**
	 * The framework re-creates fragments through a public no-argument constructor, so this must
	 * stay even though newInstance is the normal entry point.
	 */
	public UserBioProfile() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.user_bio_profile, container, false);

        // Without an activity the view is returned unbound and every view field stays null, so
        // later calls that use them depend on this branch having run.
        if (getActivity() != null) {

            // The cast ties this fragment to UserBioTabBar; hosting it in any other activity fails
            // here with a ClassCastException.
            mainActivity = (UserBioTabBar) getActivity();

			progressBar = view.findViewById(R.id.progressBar);
            userPhoto = view.findViewById(R.id.userPhoto);
            statusImage = view.findViewById(R.id.statusImage);
            userNameText = view.findViewById(R.id.userNameText);
            chatWithButton = view.findViewById(R.id.chatWithButton);
            addFriendButton = view.findViewById(R.id.addFriendButton);
			agent_schedule = view.findViewById(R.id.agent_schedule);
            flags = view.findViewById(R.id.flags);
            map_1 = view.findViewById(R.id.map_1);
            map_2 = view.findViewById(R.id.map_2);
            map_3 = view.findViewById(R.id.map_3);
            map_4 = view.findViewById(R.id.map_4);
            map_5 = view.findViewById(R.id.map_5);
            more = view.findViewById(R.id.more);

			// set buttons (shape) color to secondary color
			Drawable agent_schedule_bkg = agent_schedule.getBackground();
			// wrap and mutate give this button its own copy of the background, so the tint does
			// not spread to other views that share the same drawable resource.
			if (agent_schedule_bkg != null) {
				agent_schedule_bkg = DrawableCompat.wrap(agent_schedule_bkg).mutate();
				DrawableCompat.setTint(agent_schedule_bkg, mainActivity.secondary_color);
				agent_schedule.setBackground(agent_schedule_bkg);
			}
			Drawable chatWithButton_bkg = chatWithButton.getBackground();
			if (chatWithButton_bkg != null) {
				chatWithButton_bkg = DrawableCompat.wrap(chatWithButton_bkg).mutate();
				DrawableCompat.setTint(chatWithButton_bkg, mainActivity.secondary_color);
				chatWithButton.setBackground(chatWithButton_bkg);
			}

            phone_card_view = view.findViewById(R.id.phone_card_view);
            TextView phoneTitle = view.findViewById(R.id.phoneTitle);
            phoneDesc = view.findViewById(R.id.phoneDesc);

            email_card_view = view.findViewById(R.id.email_card_view);
            TextView emailTitle = view.findViewById(R.id.emailTitle);
            emailDesc = view.findViewById(R.id.emailDesc);

            no_result_card_view = view.findViewById(R.id.no_result_card_view);
            TextView noLatestActivityTitle = view.findViewById(R.id.noLatestActivityTitle);
			noLatestActivityTitle.setTextColor(mainActivity.secondary_color);
			noLatestActivityDesc = view.findViewById(R.id.noLatestActivityDesc);
            TextView noLatestActivityLastChecked = view.findViewById(R.id.noLatestActivityLastChecked);

            result_card_view = view.findViewById(R.id.result_card_view);
            TextView latestActivityTitle = view.findViewById(R.id.latestActivityTitle);
			latestActivityTitle.setTextColor(mainActivity.secondary_color);
			RecyclerView mResultView = view.findViewById(R.id.activities_results_view);

            // Activities content
            mResultView.setLayoutManager(new LinearLayoutManager(mResultView.getContext()));
            // Turning off nested scrolling lets the list scroll together with the outer scroll
            // view instead of inside it.
            mResultView.setNestedScrollingEnabled(false);
            // Adds the 10 spacing value between activity rows through the project's item
            // decoration.
            mResultView.addItemDecoration(new VerticalSpaceItemDecoration(10));
            userBioProfileFeedsList = new ArrayList<>();
            // The adapter gets the empty list now; rows appear only after ParseResultArray adds
            // items to this very list.
            userBioProfileAdapter = new UserBioProfileAdapter(mainActivity, userBioProfileFeedsList);
            mResultView.setAdapter(userBioProfileAdapter);
            // A listener is set even though it does nothing, so tapping a row has no effect.
            userBioProfileAdapter.setOnItemClickListener(new UserBioProfileOnItemClickListener() {
                @Override
                public void onItemClick(UserBioProfileFeedItem item, View v) {
                    // no action on item click
                }
            });

            // ADJUST FONTS
            userNameText.setTypeface(mainActivity.SLEEKB);
            // The float overload of setTextSize uses scaled pixels, so these sizes follow the
            // user's font-size setting.
            userNameText.setTextSize(20);
            chatWithButton.setTypeface(mainActivity.SLEEKB);
            chatWithButton.setTextSize(12);
            addFriendButton.setTypeface(mainActivity.SLEEKB);
            addFriendButton.setTextSize(12);
            phoneTitle.setTypeface(mainActivity.SLEEKB);
            phoneTitle.setTextSize(13);
            phoneDesc.setTypeface(mainActivity.SLEEKL);
            phoneDesc.setTextSize(16);
            emailTitle.setTypeface(mainActivity.SLEEKB);
            emailTitle.setTextSize(13);
            emailDesc.setTypeface(mainActivity.SLEEKL);
            emailDesc.setTextSize(16);
            noLatestActivityTitle.setTypeface(mainActivity.SLEEKL);
            noLatestActivityTitle.setTextSize(16);
            noLatestActivityDesc.setTypeface(mainActivity.SLEEKB);
            noLatestActivityDesc.setTextSize(14);
            noLatestActivityLastChecked.setTypeface(mainActivity.SLEEKL);
            noLatestActivityLastChecked.setTextSize(12);
            latestActivityTitle.setTypeface(mainActivity.SLEEKL);
            latestActivityTitle.setTextSize(16);

			// LETS SHOW BIO CARDVIEW
			bio_card_view = view.findViewById(R.id.bio_card_view);
			TextView bioTitle = view.findViewById(R.id.bioTitle);
			bioDesc = view.findViewById(R.id.bioDesc);
			// ADJUST FONTS
			bioTitle.setTypeface(mainActivity.SLEEKB);
			bioTitle.setTextSize(13);
			bioDesc.setTypeface(mainActivity.SLEEKL);
			bioDesc.setTextSize(13);
			// Each label first tries the translation table for the UserBioTabBar screen and falls
			// back to the bundled string resource when translate returns null.
			String aboutMeLabel = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBarProfile", "aboutMeLabel");
			if (aboutMeLabel == null) {
				aboutMeLabel = mainActivity.getString(R.string.user_bio_profile_bio_title);
			}
			String phoneLabel = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBarProfile", "phoneLabel");
			if (phoneLabel == null) {
				phoneLabel = mainActivity.getString(R.string.user_bio_profile_phone_title);
			}
			String emailLabel = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBarProfile", "emailLabel");
			if (emailLabel == null) {
				emailLabel = mainActivity.getString(R.string.user_bio_profile_email_title);
			}
			String activityLabel = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBarProfile", "activityLabel");
			if (activityLabel == null) {
				activityLabel = mainActivity.getString(R.string.user_bio_profile_latest_activity);
			}
			String lastCheckedLabel = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBarProfile", "last_checked");
			if (lastCheckedLabel == null) {
				lastCheckedLabel = mainActivity.getString(R.string.user_bio_profile_last_checked);
			}

			bioTitle.setText(aboutMeLabel);
			phoneTitle.setText(phoneLabel);
			emailTitle.setText(emailLabel);
			noLatestActivityTitle.setText(activityLabel);
			noLatestActivityLastChecked.setText(lastCheckedLabel);
			// The same "activity" label titles both the empty card and the results card, so only
			// one of them is ever visible at a time.
			latestActivityTitle.setText(activityLabel);

			// setup fragmentContainer
            initDemoList(view);
        }
        return view;
    }

    private void initDemoList(final View topView) {
        // The view with id scrollView is cast to the project's ScrollViewListener and stored as a
        // FrameLayout, so that type must extend FrameLayout for this to compile.
        fragmentContainer = (ScrollViewListener) topView.findViewById(R.id.scrollView);
    }

    public void refresh() {
        // Animates the container's scrollY property from its current value to 0 over 500 ms,
        // bringing the profile back to the top.
        final ObjectAnimator anim = ObjectAnimator.ofInt(fragmentContainer, "scrollY", 0);
        anim.setDuration(500);
        anim.start();
    }

    public void willBeDisplayed() {
        if (fragmentContainer != null) {
            // Runs the fade-in animation on the scroll container when the tab is shown; before the
            // view exists nothing happens.
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
	}

    public void willBeHidden() {
        if (fragmentContainer != null) {
            // The fade-out mirrors willBeDisplayed and likewise does nothing until the container
            // is bound.
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mibenia_fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
	}

	/**
	 * Holds the profile fields parsed from the server response
	 */
	private class CustomWrapper {
		/**
		 * Starts as an empty array, so when "activities" is missing or not an array, onPostExecute
		 * sees length 0 and shows the empty card.
		 */
		JSONArray wrapActivitiesArray = new JSONArray();
        String wrapUserPhoto = null, wrapAvailability = null, wrapUserFirstName = null, wrapUserLastName = null;
        String wrapUserID = null, wrapFriendship = null, wrapUserPhone = null, wrapUserEmail = null, wrapUserBio = null;
		/**
		 * Stays null unless the response sets user_has_schedule to a boolean true and
		 * user_schedule is an array; null makes setupSchedule hide the schedule button.
		 */
		JSONArray user_schedule = null;
		/**
		 * Null or empty here hides the whole flags row in setupSpokenLanguages.
		 */
		JSONArray user_spoken_languages = null;
	}

	public void didFinishLoading(JSONObject customWrapper) {
		// Parsing runs on a background task; the UI is only changed later, in
		// ParseCustomWrapper.onPostExecute, on the main thread.
		new ParseCustomWrapper(mainActivity).execute(customWrapper);
	}

	/**
	 * Static, so the task holds no hidden reference to the fragment; it reaches both the activity
	 * and the fragment through the weak reference instead.
	 */
	private static class ParseCustomWrapper extends AsyncTask<JSONObject, Void, CustomWrapper> {

		/**
		 * A weak reference lets the activity be collected while the task runs; both callbacks stop
		 * when it is gone.
		 */
		private WeakReference<UserBioTabBar> activityReference;
		/**
		 * Set in the background step and read in onPostExecute, which then shows an alert instead
		 * of filling the profile.
		 */
		private JSONException exception = null;

		ParseCustomWrapper(UserBioTabBar context) {
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected CustomWrapper doInBackground(JSONObject... params) {

			// If the activity has been collected the task returns null, and onPostExecute will
			// also find the reference empty and return before touching the result.
			UserBioTabBar activity = activityReference.get();
			if (activity == null) {
				return null;
			}
			// CustomWrapper is an inner class, so it needs an enclosing fragment instance; the
			// activity's current profile fragment supplies it.
			CustomWrapper customWrapper = activity.currentFragmentProfile.new CustomWrapper();

			try {

				// ACTIVITIES
				if (params[0].has("activities")) {
					// Reading through has and instanceof means a missing or non-array value is
					// ignored instead of throwing, unlike the getString calls below.
					Object activieties = params[0].get("activities");
					if (activieties instanceof JSONArray) {
						customWrapper.wrapActivitiesArray = (JSONArray) activieties;
					}
				}

				// USER INFO
				customWrapper.wrapUserPhoto = params[0].getString("user_photo");
				customWrapper.wrapAvailability = params[0].getString("availability");
				customWrapper.wrapUserFirstName = params[0].getString("user_first_name");
				customWrapper.wrapUserLastName = params[0].getString("user_last_name");
				customWrapper.wrapUserID = params[0].getString("user_id");
				customWrapper.wrapFriendship = params[0].getString("friendship");
				customWrapper.wrapUserPhone = params[0].getString("user_phone");
				customWrapper.wrapUserEmail = params[0].getString("user_email");
				customWrapper.wrapUserBio = params[0].getString("user_bio");

				// Agents schedule
				if (params[0].has("user_has_schedule")) {
					Object user_has_schedule = params[0].get("user_has_schedule");
					if (user_has_schedule instanceof Boolean) {
						boolean has_schedule = (boolean) user_has_schedule;
						if (has_schedule && params[0].has("user_schedule")) {
							Object schedule = params[0].get("user_schedule");
							if (schedule instanceof JSONArray) {
								customWrapper.user_schedule = (JSONArray) schedule;
							}
						}
					}
				}
				// User spoken languages
				if (params[0].has("user_has_spoken_languages")) {
					Object user_has_spoken_languages = params[0].get("user_has_spoken_languages");
					if (user_has_spoken_languages instanceof Boolean) {
						boolean has_languages = (boolean) user_has_spoken_languages;
						if (has_languages && params[0].has("user_spoken_languages")) {
							Object spoken_languages = params[0].get("user_spoken_languages");
							if (spoken_languages instanceof JSONArray) {
								customWrapper.user_spoken_languages = (JSONArray) spoken_languages;
							}
						}
					}
				}
			} catch (JSONException e) {
				// The half-filled wrapper is still returned; the stored exception is what makes
				// onPostExecute skip it.
				exception = e;
			}
			// A non-null return on success means every getString field holds a non-null string in
			// onPostExecute, so the equals and switch calls there cannot see null.
			return customWrapper;
		}

		@Override
		protected void onPostExecute(final CustomWrapper wrapper) {

			// Runs on the main thread; nothing is drawn if the activity was collected.
			UserBioTabBar activity = activityReference.get();
			if (activity == null) {
				return;
			}
			// On a parse error only the alert is shown and the profile views keep their previous
			// content; the alert is skipped while the activity is finishing, because a dialog
			// cannot be shown on a finishing activity.
			if (exception != null) {
				if (!activity.isFinishing()) {
					final MibeniaAlertView alert = new MibeniaAlertView(activity);
					alert.showDialog(activity, activity.getAlertText("title"), activity.getAlertText("content"), activity.getAlertText("button"));
					alert.dialogButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clears the stored error when the alert's button is pressed, then
							// closes the dialog.
							exception = null;
							alert.dialog.dismiss();
						}
					});
				}
				return;
			}
			// The progress bar is made visible before avatar loading starts; hiding it again is
			// left to code outside this method.
			activity.currentFragmentProfile.progressBar.setVisibility(View.VISIBLE);


			// PREPARE AVATAR
			activity.profileAvatarLink = wrapper.wrapUserPhoto;
			// profileAvatarLink must be set before tryGetBioProfileImage, since the activity reads
			// the link from that field.
			activity.tryGetBioProfileImage();

			// availability
			if (wrapper.wrapAvailability.equals("offline")) {
				// Only the exact text "offline" gives the red dot and profileStatus false; every
				// other value, even an empty one, counts as online.
				activity.profileStatus = false;
				Drawable myDrawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.bio_circle_status_red, null);
				activity.currentFragmentProfile.statusImage.setBackground(myDrawable);
			} else {
				activity.profileStatus = true;
				Drawable myDrawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.bio_circle_status_green, null);
				activity.currentFragmentProfile.statusImage.setBackground(myDrawable);
			}

			// USERNAME
			activity.currentFragmentProfile.userNameText.setText(activity.getString(R.string.username_concatenation, wrapper.wrapUserFirstName, wrapper.wrapUserLastName));

			// fname
			activity.currentFragmentProfile.globalFirstName = wrapper.wrapUserFirstName;

			// handle chat with button
			// setup user info to pass to chat view
			final String friend_id;
			// These finals are captured by the chat button's click listener below, so they must be
			// fixed before the listener is made.
			final String subtitle;
			final String avatar_link;
			String firstName;
			String lastName;

			// The empty string, the text "null" and a real null are all treated as absent, and the
			// chat is then opened with a null user_id extra.
			if (wrapper.wrapUserID == null || wrapper.wrapUserID.equals("") || wrapper.wrapUserID.equals("null")) {
				friend_id = null;
				// cannot chat with null //
			} else {
				friend_id = wrapper.wrapUserID;
			}
			if (wrapper.wrapUserFirstName == null || wrapper.wrapUserFirstName.equals("") || wrapper.wrapUserFirstName.equals("null")) {
				firstName = null;
			} else {
				firstName = wrapper.wrapUserFirstName;
			}
			if (wrapper.wrapUserLastName == null || wrapper.wrapUserLastName.equals("") || wrapper.wrapUserLastName.equals("null")) {
				lastName = null;
			} else {
				lastName = wrapper.wrapUserLastName;
			}
			// subtitle needs both first and last name
			if (firstName != null && lastName != null) {
				// For example first name "Ana" and last name "Lee" give the subtitle "Ana Lee"; if
				// either is absent the subtitle is null rather than a single name.
				subtitle = firstName + " " + lastName;
			} else {
				subtitle = null;
			}
			if (wrapper.wrapUserPhoto == null || wrapper.wrapUserPhoto.equals("") || wrapper.wrapUserPhoto.equals("null")) {
				avatar_link = null;
			} else {
				avatar_link = wrapper.wrapUserPhoto;
				// Writes the avatar link again only when it is present, with the same value
				// already set above.
				activity.profileAvatarLink = avatar_link;
			}

			// A translated template may use "%@" placeholders; these are turned into "%s" so
			// String.format can fill them.
			String chatWithString = Localize.translate(activity, "UserBioTabBar", "UserBioTabBarProfile", "chatWithButton");
			if (chatWithString == null) {
				chatWithString = "Chat with %s";
			}
			chatWithString = chatWithString.replace("%@", "%s");
			// Uses the raw first name, not the cleaned firstName; for example "Chat with %@" and
			// "Ana" become "Chat with Ana", and Locale.US keeps the formatting the same on every
			// device locale.
			String chatWithFinal = String.format(Locale.US, chatWithString, wrapper.wrapUserFirstName);

			// Chat with button title
			activity.currentFragmentProfile.chatWithButton.setText(chatWithFinal);
			// Chat with button
			activity.currentFragmentProfile.chatWithButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// If the profile was opened from a chat, tapping the button finishes this
					// activity to go back to that chat instead of opening a second one.
					if (activity.fromChat) {

						activity.finish();
						activity.overridePendingTransition(R.anim.nothing, R.anim.slide_out);

					} else {
						// start UserToOneChat activity and pass necessary parameters ...
						Intent intent = new Intent(activity, UserToOneChat.class);
						// The three extras are read by UserToOneChat; any of them may be null when
						// the profile left that field empty.
						intent.putExtra("user_id", friend_id);
						intent.putExtra("subtitle", subtitle);
						intent.putExtra("avatar_link", avatar_link);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.slide_in, R.anim.nothing);
					}
				}
			});

			// Add as friend button here
			int friendValue = -1;
			switch (wrapper.wrapFriendship) {
				case "unknown":
					friendValue = 0;
					break;
				case "pending":
					friendValue = 1;
					break;
				case "sent":
					friendValue = 2;
					break;
				case "friends":
					friendValue = 3;
					break;
			}

			// If the text matched none of the four cases, friendValue stays -1 and
			// activity.friendship keeps its earlier value.
			switch (friendValue) {
				case 0:
					activity.friendship = 1;
					break;
				case 1:
					activity.friendship = 2;
					break;
				case 2:
					activity.friendship = 3;
					break;
				case 3:
					activity.friendship = 4;
					break;
			}

			// show proper friend button
			activity.currentFragmentProfile.redrawFriendshipButtons();
			activity.currentFragmentProfile.addFriendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Goes through currentFragmentProfile rather than a captured fragment, so the
					// tap acts on whichever profile fragment the activity holds at that moment.
					activity.currentFragmentProfile.friendButtonMethod(view);
				}
			});

            // PHONE
            if (wrapper.wrapUserPhone == null || wrapper.wrapUserPhone.equals("") || wrapper.wrapUserPhone.equals("null")) {

                // Each contact card is shown only when its value is present, using the same null,
                // empty and "null" test as above.
                activity.currentFragmentProfile.phone_card_view.setVisibility(View.GONE);

            } else {

                activity.currentFragmentProfile.phone_card_view.setVisibility(View.VISIBLE);
                activity.currentFragmentProfile.phoneDesc.setText(wrapper.wrapUserPhone);
            }

            // EMAIL
            if (wrapper.wrapUserEmail == null || wrapper.wrapUserEmail.equals("") || wrapper.wrapUserEmail.equals("null")) {

				activity.currentFragmentProfile.email_card_view.setVisibility(View.GONE);

			} else {

				activity.currentFragmentProfile.email_card_view.setVisibility(View.VISIBLE);
				activity.currentFragmentProfile.emailDesc.setText(wrapper.wrapUserEmail);
			}

			// BIO
			if (wrapper.wrapUserBio == null || wrapper.wrapUserBio.equals("") || wrapper.wrapUserBio.equals("null")) {

				activity.currentFragmentProfile.bio_card_view.setVisibility(View.GONE);

			} else {

				activity.currentFragmentProfile.bio_card_view.setVisibility(View.VISIBLE);
				activity.currentFragmentProfile.bioDesc.setText(wrapper.wrapUserBio);
			}

            // ACTIVITIES
            if (wrapper.wrapActivitiesArray != null && wrapper.wrapActivitiesArray.length() > 0) {
                // Rows are parsed on a second background task; that task's onPostExecute decides
                // between the results card and the empty card.
                new ParseResultArray(activity).execute(wrapper.wrapActivitiesArray);
            } else {
                // With no activities the empty card is shown directly and the container is made
                // fully opaque, but the empty card's description text is only filled by
                // updateFeedsList.
                activity.currentFragmentProfile.fragmentContainer.setAlpha(1.0f);
                activity.currentFragmentProfile.result_card_view.setVisibility(View.GONE);
                activity.currentFragmentProfile.no_result_card_view.setVisibility(View.VISIBLE);
            }

			// spoken languages
			activity.currentFragmentProfile.setupSpokenLanguages(wrapper.user_spoken_languages);

			// setup schedule
			activity.currentFragmentProfile.setupSchedule(wrapper.user_schedule);

		}
	}


	/**
	 * Schedule
	 * @param user_schedule
	 */

	private void setupSchedule(final JSONArray user_schedule) {

		// A null schedule hides the button; any array, even an empty one, shows it.
		if (user_schedule != null) {

			agent_schedule.setVisibility(View.VISIBLE);

			agent_schedule.setTypeface(mainActivity.SLEEKB);
			// This label comes from the UserTabBar home table, not from the profile table that the
			// other labels here use.
			String viewScheduleTitle = Localize.translate(mainActivity, "UserTabBar", "UserTabBarHome", "view_schedule");
			if (viewScheduleTitle == null) {
				viewScheduleTitle = mainActivity.getResources().getString(R.string.view_schedule);
			}
			agent_schedule.setText(viewScheduleTitle);
			agent_schedule.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The click passes on the same array captured when the button was set up, so
					// each tap rebuilds the popup from it.
					showSchedule(user_schedule);
				}
			});

		} else {
			agent_schedule.setVisibility(View.GONE);
		}
	}

	private void showSchedule(JSONArray user_schedule) {

		// Builds one ScheduleFeedItem per week day and shows them in a popup list anchored to the
		// activity's toolbar.
		if (user_schedule == null) {
			return;
		}

		List<ScheduleFeedItem> scheduleFeedItems = new ArrayList<>();

		for (int j = 0; j < user_schedule.length(); j++) {

			// The try sits inside the loop, so a bad entry is skipped and the remaining days are
			// still added.
			try {

				JSONObject schedule = user_schedule.getJSONObject(j);
				if (schedule != null) {

					// create a item (week day) and append it to the array
					ScheduleFeedItem item = new ScheduleFeedItem();

					// A week_day_string that is missing or not a string leaves that item's day
					// label unset.
					if (schedule.has("week_day_string")) {
						Object week_day_string = schedule.get("week_day_string");
						if (week_day_string instanceof String ) {
							item.setWeek_day_string((String) week_day_string);
						}
					}

					if (schedule.has("day_arr")) {
						Object day_arr = schedule.get("day_arr");
						if (day_arr instanceof JSONArray) {

							JSONArray day_arr_array = (JSONArray) day_arr;

							// if we do have some "active day" that is not "-" we need to concatenate them into one string...
							if (day_arr_array.length() > 0) {

								// For example day_arr ["09:00-12:00","14:00-18:00"] gives
								// "09:00-12:00\n14:00-18:00", one time range per line; non-string
								// entries are skipped.
								StringBuilder value = new StringBuilder();
								for (int a = 0; a < day_arr_array.length(); a++) {

									Object day_arr_array_value = day_arr_array.get(a);
									if (day_arr_array_value instanceof String) {

										String day_value = (String) day_arr_array_value;
										// The newline is left off only at the array's last index,
										// so if that last element is not a string, the line before
										// it keeps its trailing newline.
										if (a == day_arr_array.length() - 1) {
											value.append(day_value);
										} else {
											value.append(day_value).append("\n");
										}
									}
								}
								item.setValue(value.toString());

							} else {
								// An empty day_arr is shown as "-"; a missing or non-array day_arr
								// leaves the value unset.
								item.setValue("-");
							}
						}
					}

					// add current item to the array ...
					scheduleFeedItems.add(item);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// prepare popup (list of the affected schedule) ...

		// INITIATE VIEW
		@SuppressLint("InflateParams")
		View topView = View.inflate(mainActivity, R.layout.popover_schedule, null);

		// RECYCLER VIEW
		RecyclerView mResultView = topView.findViewById(R.id.schedule_recycler);

		// VERTICAL LAYOUT MANAGER
		LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
		// Vertical and not reversed, so the week days appear in the order the server sent them.
		mResultView.setLayoutManager(verticalLayoutManager);

		// ADAPTER
		ScheduleAdapter scheduleAdapter = new ScheduleAdapter(mainActivity, scheduleFeedItems);

		// SET ADAPTER TO RecyclerView
		mResultView.setAdapter(scheduleAdapter);

		// INSTANTIATE DIALOG
		Window window = new EasyDialog(mainActivity)
				.setLayout(topView)
				.setBackgroundColor(getResources().getColor(R.color.color_white))
				.setLocationByAttachedView(mainActivity.toolbar)
				.setGravity(EasyDialog.GRAVITY_BOTTOM)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
				.setTouchOutsideDismiss(true)
				.setMatchParent(false)
				.setMarginLeftAndRight(
                        (int)MibeniaUtils.DP_PX(20.0f, mainActivity),
                        (int)MibeniaUtils.DP_PX(20.0f, mainActivity)
                )
				.setOutsideColor(getResources().getColor(R.color.outside_color_trans))
				.show()
				.getDialog()
				.getWindow();

		// Shows the popup below the toolbar with 20 dp side margins converted to pixels and 100 ms
		// fades; a touch outside closes it.
		if (window != null) {

			// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the status and navigation bar
			// colours set next to take effect, so the bars match the dimmed outside colour.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));
			window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
		}
	}


	/**
	 * User spoken languages
	 * @param user_spoken_languages
	 */

	private void setupSpokenLanguages(final JSONArray user_spoken_languages) {

		// Shows up to five flag images in map_1..map_5; with more than five it shows four flags
		// and a "+N" label that opens the rest.
		if (user_spoken_languages != null) {

			flags.setVisibility(View.VISIBLE);

			if (user_spoken_languages.length() > 0) {

				// Each count from 1 to 5 has its own branch: it loads flags into the first n image
				// buttons and hides the slots above n together with the "more" label.
				if (user_spoken_languages.length() == 1) {
					try {

						JSONObject lang_1 = user_spoken_languages.getJSONObject(0);

						if (lang_1 != null) {

							if (lang_1.has("flag_url")) {
								Object flag_url = lang_1.get("flag_url");
								if (flag_url instanceof String) {
									String flag = (String) flag_url;
									// A slot becomes visible only when flag_url is a string;
									// otherwise it keeps whatever visibility it had before.
									Picasso.get().load(flag).fit().centerInside().into(map_1);
									map_1.setVisibility(View.VISIBLE);
								}
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// In this single-language branch the hiding runs after the try, so it happens
					// even if reading the entry failed.
					map_2.setVisibility(View.GONE);
					map_3.setVisibility(View.GONE);
					map_4.setVisibility(View.GONE);
					map_5.setVisibility(View.GONE);
					more.setVisibility(View.GONE);

				} else 	if (user_spoken_languages.length() == 2) {
					// In this branch and the larger ones the hiding sits inside the try, so a
					// non-object entry throws first and leaves the later slots as they were.
					try {

						JSONObject lang_1 = user_spoken_languages.getJSONObject(0);
						JSONObject lang_2 = user_spoken_languages.getJSONObject(1);

						if (lang_1 != null) {

							if (lang_1.has("flag_url")) {
								Object flag_url = lang_1.get("flag_url");
								if (flag_url instanceof String) {
									String flag = (String) flag_url;
									Picasso.get().load(flag).fit().centerInside().into(map_1);
									map_1.setVisibility(View.VISIBLE);
								}
							}
						}
						if (lang_2 != null) {

							if (lang_2.has("flag_url")) {
								Object flag_url = lang_2.get("flag_url");
								if (flag_url instanceof String) {
									String flag = (String) flag_url;
									Picasso.get().load(flag).fit().centerInside().into(map_2);
									map_2.setVisibility(View.VISIBLE);
								}
							}
						}
						map_3.setVisibility(View.GONE);
						map_4.setVisibility(View.GONE);
						map_5.setVisibility(View.GONE);
						more.setVisibility(View.GONE);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else 	if (user_spoken_languages.length() == 3) {
					try {

						JSONObject lang_1 = user_spoken_languages.getJSONObject(0);
						JSONObject lang_2 = user_spoken_languages.getJSONObject(1);
						JSONObject lang_3 = user_spoken_languages.getJSONObject(2);

						if (lang_1 != null) {

							if (lang_1.has("flag_url")) {
								Object flag_url = lang_1.get("flag_url");
								if (flag_url instanceof String) {
									String flag = (String) flag_url;
									Picasso.get().load(flag).fit().centerInside().into(map_1);
									map_1.setVisibility(View.VISIBLE);
								}
							}
						}
						if (lang_2 != null) {

							if (lang_2.has("flag_url")) {
								Object flag_url = lang_2.get("flag_url");
								if (flag_url instanceof String) {
									String flag = (String) flag_url;
									Picasso.get().load(flag).fit().centerInside().into(map_2);
									map_2.setVisibility(View.VISIBLE);
								}
							}
						}
						if (lang_3 != null) {

							if (lang_3.has("flag_url")) {
								Object flag_url = lang_3.get("flag_url");
								if (flag_url instanceof String) {
									String flag = (String) flag_url;
									Picasso.get().load(flag).fit().centerInside().into(map_3);
									map_3.setVisibility(View.VISIBLE);
								}
							}
						}
						map_4.setVisibility(View.GONE);
						map_5.setVisibility(View.GONE);
						more.setVisibility(View.GONE);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else 	if (user_spoken_languages.length() == 4) {
					try {

						JSONObject lang_1 = user_spoken_languages.getJSONObject(0);
						JSONObject lang_2 = user_spoken_languages.getJSONObject(1);
						JSONObject lang_3 = user_spoken_languages.getJSONObject(2);
						JSONObject lang_4 = user_spoken_languages.getJSONObject(3);

						if (lang_1 != null) {

							if (lang_1.has("flag_url")) {
								Object flag_url = lang_1.get("flag_url");
								if (flag_url instanceof String) {
									String flag = (String) flag_url;
									Picasso.get().load(flag).fit().centerInside().into(map_1);
									map_1.setVisibility(View.VISIBLE);
								}
							}
						}
						if (lang_2 != null) {

							if (lang_2.has("flag_url")) {
								Object flag_url = lang_2.get("flag_url");
								if (flag_url instanceof String) {
									String flag = (String) flag_url;
									Picasso.get().load(flag).fit().centerInside().into(map_2);
									map_2.setVisibility(View.VISIBLE);
								}
							}
						}
						if (lang_3 != null) {

							if (lang_3.has("flag_url")) {
								Object flag_url = lang_3.get("flag_url");
								if (flag_url instanceof String) {
									String flag = (String) flag_url;
									Picasso.get().load(flag).fit().centerInside().into(map_3);
									map_3.setVisibility(View.VISIBLE);
								}
							}
						}
						if (lang_4 != null) {

							if (lang_4.has("flag_url")) {
								Object flag_url = lang_4.get("flag_url");
								if (flag_url instanceof String) {
									String flag = (String) flag_url;
									Picasso.get().load(flag).fit().centerInside().into(map_4);
									map_4.setVisibility(View.VISIBLE);
								}
							}
						}
						map_5.setVisibility(View.GONE);
						more.setVisibility(View.GONE);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else 	if (user_spoken_languages.length() == 5) {
					try {

						JSONObject lang_1 = user_spoken_languages.getJSONObject(0);
						JSONObject lang_2 = user_spoken_languages.getJSONObject(1);
						JSONObject lang_3 = user_spoken_languages.getJSONObject(2);
						JSONObject lang_4 = user_spoken_languages.getJSONObject(3);
						JSONObject lang_5 = user_spoken_languages.getJSONObject(4);

						if (lang_1 != null) {

							if (lang_1.has("flag_url")) {
								Object flag_url = lang_1.get("flag_url");
								if (flag_url instanceof String) {
									String flag = (String) flag_url;
									Picasso.get().load(flag).fit().centerInside().into(map_1);
									map_1.setVisibility(View.VISIBLE);
								}
							}
						}
						if (lang_2 != null) {

							if (lang_2.has("flag_url")) {
								Object flag_url = lang_2.get("flag_url");
								if (flag_url instanceof String) {
									String flag = (String) flag_url;
									Picasso.get().load(flag).fit().centerInside().into(map_2);
									map_2.setVisibility(View.VISIBLE);
								}
							}
						}
						if (lang_3 != null) {

							if (lang_3.has("flag_url")) {
								Object flag_url = lang_3.get("flag_url");
								if (flag_url instanceof String) {
									String flag = (String) flag_url;
									Picasso.get().load(flag).fit().centerInside().into(map_3);
									map_3.setVisibility(View.VISIBLE);
								}
							}
						}
						if (lang_4 != null) {

							if (lang_4.has("flag_url")) {
								Object flag_url = lang_4.get("flag_url");
								if (flag_url instanceof String) {
									String flag = (String) flag_url;
									Picasso.get().load(flag).fit().centerInside().into(map_4);
									map_4.setVisibility(View.VISIBLE);
								}
							}
						}
						if (lang_5 != null) {

							if (lang_5.has("flag_url")) {
								Object flag_url = lang_5.get("flag_url");
								if (flag_url instanceof String) {
									String flag = (String) flag_url;
									Picasso.get().load(flag).fit().centerInside().into(map_5);
									map_5.setVisibility(View.VISIBLE);
								}
							}
						}
						more.setVisibility(View.GONE);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else 	if (user_spoken_languages.length() > 5) {
					try {

						// Only the first four entries are read here; showFlags reads from index 4
						// on.
						JSONObject lang_1 = user_spoken_languages.getJSONObject(0);
						JSONObject lang_2 = user_spoken_languages.getJSONObject(1);
						JSONObject lang_3 = user_spoken_languages.getJSONObject(2);
						JSONObject lang_4 = user_spoken_languages.getJSONObject(3);

						if (lang_1 != null) {

							if (lang_1.has("flag_url")) {
								Object flag_url = lang_1.get("flag_url");
								if (flag_url instanceof String) {
									String flag = (String) flag_url;
									Picasso.get().load(flag).fit().centerInside().into(map_1);
									map_1.setVisibility(View.VISIBLE);
								}
							}
						}
						if (lang_2 != null) {

							if (lang_2.has("flag_url")) {
								Object flag_url = lang_2.get("flag_url");
								if (flag_url instanceof String) {
									String flag = (String) flag_url;
									Picasso.get().load(flag).fit().centerInside().into(map_2);
									map_2.setVisibility(View.VISIBLE);
								}
							}
						}
						if (lang_3 != null) {

							if (lang_3.has("flag_url")) {
								Object flag_url = lang_3.get("flag_url");
								if (flag_url instanceof String) {
									String flag = (String) flag_url;
									Picasso.get().load(flag).fit().centerInside().into(map_3);
									map_3.setVisibility(View.VISIBLE);
								}
							}
						}
						if (lang_4 != null) {

							if (lang_4.has("flag_url")) {
								Object flag_url = lang_4.get("flag_url");
								if (flag_url instanceof String) {
									String flag = (String) flag_url;
									Picasso.get().load(flag).fit().centerInside().into(map_4);
									map_4.setVisibility(View.VISIBLE);
								}
							}
						}
						// map_5 is hidden so that the "more" label takes the fifth place.
						map_5.setVisibility(View.GONE);
						more.setVisibility(View.VISIBLE);
						more.setTypeface(mainActivity.SLEEKB);
						more.setTextSize(12);
						// number of languages not shown in the first four flags
						String plus_how_much = "+" + (user_spoken_languages.length() - 4);
						// For example seven languages give "+3", the count not covered by the four
						// flags shown.
						more.setText(plus_how_much);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// The listener is set for every non-empty list, but the label is only visible when
				// there are more than five languages, so only then can it be tapped.
				more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showFlags(user_spoken_languages);
					}
				});

			} else {
				// An empty array hides the row just as a null one does.
				flags.setVisibility(View.GONE);
			}

		} else {
			flags.setVisibility(View.GONE);
		}
	}

	private void showFlags(final JSONArray user_spoken_languages) {

		// Lists the flags from the fifth language on in a popup attached to the "more" label.
		if (user_spoken_languages == null) {
			return;
		}

		// INITIATE VIEW
		@SuppressLint("InflateParams")
		View topView = View.inflate(mainActivity, R.layout.popover_langs, null);

		// FLAGS CONTAINER
		LinearLayout relativeGroupLayout = topView.findViewById(R.id.relativeGroupLayout);

		// ADD THE REMAINING FLAGS (FROM THE FIFTH ON)
		for (int s = 4; s < user_spoken_languages.length(); s++) {

			try {

				// Each entry sits in its own try, so a bad entry is skipped and the loop goes on.
				JSONObject lang = user_spoken_languages.getJSONObject(s);
				if (lang != null) {

					if (lang.has("flag_url")) {
						Object flag_url = lang.get("flag_url");
						if (flag_url instanceof String ) {

							// prepare flag iv
							ImageView flagImageLoader = new ImageView(mainActivity);
							// Every flag is 25 dp square with a 5 dp margin on each side,
							// converted to pixels for the current screen density.
							int width = (int) MibeniaUtils.DP_PX(25, mainActivity);
							int height = (int) MibeniaUtils.DP_PX(25, mainActivity);
							int margin = (int) MibeniaUtils.DP_PX(5, mainActivity);
							ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(width, height);
							((LinearLayout.LayoutParams)params).setMargins(margin,margin,margin,margin);
							flagImageLoader.setLayoutParams(params);
							relativeGroupLayout.addView(flagImageLoader);
							final String flag_url_loc = (String) flag_url;
							final ImageView flag = flagImageLoader;
							// Loading is posted so that Picasso's fit runs after the new view has
							// been added and can be measured.
							flagImageLoader.post(new Runnable() {
								@Override
								public void run() {
									Picasso.get().load(flag_url_loc).fit().centerInside().into(flag);
								}
							});
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// INSTANTIATE DIALOG
		Window window = new EasyDialog(mainActivity)
				.setLayout(topView)
				.setBackgroundColor(getResources().getColor(R.color.color_white))
				.setLocationByAttachedView(more)
				.setGravity(EasyDialog.GRAVITY_RIGHT)
                .setAnimationAlphaShow(100, 0.0f, 1.0f)
                .setAnimationAlphaDismiss(100, 1.0f, 0.0f)
				.setTouchOutsideDismiss(true)
				.setMatchParent(false)
				.setMarginLeftAndRight(10, 10)
				.setMarginTopAndBottom(10, 10)
				.setOutsideColor(getResources().getColor(R.color.outside_color_trans))
				.show()
				.getDialog()
				.getWindow();

		if (window != null) {

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.outside_color_trans));
			window.setNavigationBarColor(getResources().getColor(R.color.outside_color_trans));
		}
	}

    /**
     * Turns the activities array into feed items in the background and hands them to the
     * fragment's list on the main thread.
     */
    private static class ParseResultArray extends AsyncTask<JSONArray, Void, List<UserBioProfileFeedItem>> {

        /**
         * Held weakly for the same reason as in ParseCustomWrapper.
         */
        private WeakReference<UserBioTabBar> activityReference;
        private JSONException exception = null;

        ParseResultArray(UserBioTabBar context) {

            activityReference = new WeakReference<>(context);
        }

        @Override
        protected List<UserBioProfileFeedItem> doInBackground(JSONArray... params) {

            // A null return here means the activity is gone, and onPostExecute then also returns
            // early, so addAll never receives null.
            UserBioTabBar activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            // Items are collected in a local list first so the adapter's list is only changed on
            // the main thread.
            List<UserBioProfileFeedItem> pageItems = new ArrayList<>();
            try {

                // if not empty we need to update the cardview...
                if (params[0].optJSONObject(0) != null) {

                    // Runs only when the first element is a JSON object; otherwise an empty list
                    // is returned and updateFeedsList shows the empty card.
                    for (int j = 0; j < params[0].length(); j++) {

                        // getJSONObject throws on any later element that is not an object, which
                        // ends the loop through the catch below.
                        JSONObject feedObj = params[0].getJSONObject(j);

                        // create a activity item and append it to the activity array
                        UserBioProfileFeedItem activity_item = new UserBioProfileFeedItem();

                        activity_item.setMessageString(feedObj.getString("message"));
                        activity_item.setTimeAgoString(feedObj.getString("time_ago"));

                        // Items are collected here and appended in onPostExecute to the
                        // fragment's own list. That is the list handed to the adapter in
                        // onCreateView.
                        pageItems.add(activity_item);
                    }
                }
            } catch (JSONException e) {
                // A missing "message" or "time_ago" stops the loop. onPostExecute then shows an
                // alert and never calls updateFeedsList.
                exception = e;
            }
            return pageItems;
        }

        @Override
        protected void onPostExecute(List<UserBioProfileFeedItem> feedItems) {

			UserBioTabBar activity = activityReference.get();
			// Nothing is added to the list if the activity has been collected.
			if (activity == null) {
				return;
			}
			// The error alert works the same way as in ParseCustomWrapper, and the feed is then
			// left unchanged.
			if (exception != null) {
				if (!activity.isFinishing()) {
					final MibeniaAlertView alert = new MibeniaAlertView(activity);
					alert.showDialog(activity, activity.getAlertText("title"), activity.getAlertText("content"), activity.getAlertText("button"));
					alert.dialogButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							exception = null;
							alert.dialog.dismiss();
						}
					});
				}
				return;
			}
			List<UserBioProfileFeedItem> list = activity.currentFragmentProfile.userBioProfileFeedsList;
			// addAll appends, so a second load without clearing the list would show the earlier
			// rows as well.
			list.addAll(feedItems);
			// Passes the same list object back, so the field and the adapter keep pointing at one
			// list.
			activity.currentFragmentProfile.updateFeedsList(list);
        }
    }

    /**
     * Shows the results card when there are items, and otherwise the empty card with the user's
     * first name in its text.
     */
    public void updateFeedsList(List<UserBioProfileFeedItem> results) {

        // The field takes whatever list is passed; a call with null also makes it null.
        userBioProfileFeedsList = results;
        if (userBioProfileFeedsList != null && userBioProfileFeedsList.size() > 0) {

            userBioProfileAdapter.notifyDataSetChanged();
            result_card_view.setVisibility(View.VISIBLE);
            no_result_card_view.setVisibility(View.GONE);

        } else {

			// Uses the translated "no_activity" text when available, with "%@" changed to "%s" as
			// for the chat button.
			String noActivityString = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBarProfile", "no_activity");
			if (noActivityString == null) {
				noActivityString = "No activity found for %s";
			}
			noActivityString = noActivityString.replace("%@", "%s");
			// For example "No activity found for %s" with first name "Ana" gives "No activity
			// found for Ana"; if globalFirstName was never set, String.format prints "null".
			String noActivityFinal = String.format(Locale.US, noActivityString, globalFirstName);
			noLatestActivityDesc.setText(noActivityFinal);

            result_card_view.setVisibility(View.GONE);
            no_result_card_view.setVisibility(View.VISIBLE);
        }
        // Makes the container fully opaque in both branches, so it ends visible whichever card is
        // shown.
        fragmentContainer.setAlpha(1.0f);
    }

    //-------------------------------- FRIENDSHIP BUTTON ----------------------------------//
	ProgressBar progressBar;

	/**
	 * Passes the activity's friendship value to setupFriendButton; any value outside 1 to 4 leaves
	 * the button as it was.
	 */
	void redrawFriendshipButtons() {

		switch (mainActivity.friendship) {
			case 1:
				setupFriendButton(1);
				break;
			case 2:
				setupFriendButton(2);
				break;
			case 3:
				setupFriendButton(3);
				break;
			case 4:
				setupFriendButton(4);
				break;
		}
	}

	/**
	 *
	 * @param type (1 Add friend, 2 Confirm friendship, 3 Pending status, 4 Friends status)
	 */
	public void setupFriendButton(int type) {

		// The tag is what friendButtonMethod reads on a tap, so it must be set before the button
		// can be pressed.
		addFriendButton.setTag(type);
		Drawable bioFriendButtonStyle = addFriendButton.getBackground();
        // All four labels are looked up on each call, with bundled string resources as fallbacks,
        // though only one is used.
        String addFriendString = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBar", "button_add_as_friend");
        if (addFriendString == null) {
            addFriendString = getString(R.string.user_bio_friend_add);
        }
        String confirmFriendString = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBar", "button_confirm_friendship");
        if (confirmFriendString == null) {
            confirmFriendString = getString(R.string.user_bio_friend_confirm);
        }
        String pendingFriendString = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBar", "button_pending_friendship");
        if (pendingFriendString == null) {
            pendingFriendString  = getString(R.string.user_bio_friend_pending);
        }
        String friendsString = Localize.translate(mainActivity, "UserBioTabBar", "UserBioTabBar", "button_friends");
        if (friendsString == null) {
            friendsString = getString(R.string.user_bio_friend_friends);
        }
		switch (type) {
            //CASE 1 : ADD FRIEND
			case 1:
                addFriendButton.setText(addFriendString);
				if (bioFriendButtonStyle != null) {
					// wrap and mutate keep the tint on this button's own copy of the background.
					bioFriendButtonStyle = DrawableCompat.wrap(bioFriendButtonStyle).mutate();
					DrawableCompat.setTint(bioFriendButtonStyle, mainActivity.secondary_color);
                    addFriendButton.setBackground(bioFriendButtonStyle);
				}
                // The add-friend icon is drawn at the end of the text; types 2 and 3 clear any
                // icon left from an earlier state.
                addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bioaddfriendico, 0);
				break;
			//CASE 2 : CONFIRM FRIENDSHIP
			case 2:
				if (bioFriendButtonStyle != null) {
					bioFriendButtonStyle = DrawableCompat.wrap(bioFriendButtonStyle).mutate();
					DrawableCompat.setTint(bioFriendButtonStyle, mainActivity.secondary_color);
                    addFriendButton.setBackground(bioFriendButtonStyle);
				}
                addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                addFriendButton.setText(confirmFriendString);
				break;
			//CASE 3 : PENDING
			case 3:
				if (bioFriendButtonStyle != null) {
					bioFriendButtonStyle = DrawableCompat.wrap(bioFriendButtonStyle).mutate();
					DrawableCompat.setTint(bioFriendButtonStyle, mainActivity.secondary_color);
                    addFriendButton.setBackground(bioFriendButtonStyle);
				}
                addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                addFriendButton.setText(pendingFriendString);
				break;
			//CASE 4 : FRIENDS
			case 4:
                addFriendButton.setText(friendsString);
				if (bioFriendButtonStyle != null) {
					bioFriendButtonStyle = DrawableCompat.wrap(bioFriendButtonStyle).mutate();
					// Only the "friends" state uses the primary colour, and it adds a white check
					// mark icon.
					DrawableCompat.setTint(bioFriendButtonStyle, mainActivity.primary_color);
                    addFriendButton.setBackground(bioFriendButtonStyle);
				}
                addFriendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.whitecheckmark, 0);
				break;
		}
        // The text and icon can change the button's width, so a new layout pass is requested.
        addFriendButton.requestLayout();
	}

	private void friendButtonMethod(View v) {

		// Unboxes the tag set by setupFriendButton; only types 1 and 2 act, while pending (3) and
		// friends (4) ignore taps.
		int friendButtonStyle = (int) v.getTag();

		switch (friendButtonStyle) {
			//CASE 1 : ADD FRIEND
			case 1:
				mainActivity.tryAddFriend();
				break;
			//CASE 2 : CONFIRM FRIENDSHIP
			case 2:
				showConfirmSheet();
				break;
		}
	}

	/**
	 * Shows a bottom sheet with accept and decline buttons for an incoming friend request; both
	 * lead to the activity's trySendFriendshipAnswer.
	 */
	private void showConfirmSheet() {

		final Dialog actionSheet = new Dialog(mainActivity, R.style.MibeniaSheet);
		Window window = actionSheet.getWindow();
		if (window != null) {
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.gravity = Gravity.BOTTOM;
			// Clears the dim flag so the screen behind the sheet is not darkened.
			wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(wlp);
		}
		actionSheet.setContentView(R.layout.sheet_user_bio_profile_accept_decline);

        // Both labels come from the MyFriends translations with resource fallbacks, so this sheet
        // matches the friends list.
        String acceptString = Localize.translate(mainActivity, "MenuViews", "MyFriends", "accept");
        if (acceptString == null) {
            acceptString = getString(R.string.my_friends_accept_button);
        }

        String declineString = Localize.translate(mainActivity, "MenuViews", "MyFriends", "decline");
        if (declineString == null) {
            declineString = getString(R.string.my_friends_decline_button);
        }

		final Button accept,decline;
		accept = actionSheet.findViewById(R.id.accept);
		decline = actionSheet.findViewById(R.id.decline);

		// LETS ADJUST ACTION SHEET BUTTONS
		accept.setTypeface(mainActivity.SLEEKL);
		decline.setTypeface(mainActivity.SLEEKL);
        // TITLES
        accept.setText(acceptString);
        decline.setText(declineString);
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dismiss and the request run 500 ms after the tap on a Handler of the current
				// thread, which here is the main thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						actionSheet.dismiss();
						// requestStatus must be set before trySendFriendshipAnswer, since the
						// activity reads the answer from that field.
						mainActivity.requestStatus = "accept";
						mainActivity.trySendFriendshipAnswer();
					}
				}, 500);
			}
		});
		decline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						actionSheet.dismiss();
						// The decline path differs from accept only in the status text it writes
						// before the same call.
						mainActivity.requestStatus = "decline";
						mainActivity.trySendFriendshipAnswer();

					}
				}, 500);
			}
		});
		actionSheet.show();
	}


}
