package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import me.mibenia.destinationservices.ChatViews.Adapter.ResortUsersAdapter;
import me.mibenia.destinationservices.ChatViews.Model.ResortToOneChatFeedItem;
import me.mibenia.destinationservices.ChatViews.Model.ResortUsersFeedItem;
import me.mibenia.destinationservices.ChatViews.UserToOneChat;
import me.mibenia.destinationservices.FWLAlert.MibeniaEditText;
import me.mibenia.destinationservices.FWLAlert.MibeniaMentionSpan;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Adapter.ModeratorsAdapter;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Listeners.ModeratorsOnItemClickListener;
import me.mibenia.destinationservices.MenuViews.MyGroupsTabBar.Model.ModeratorsFeedItem;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.UserBioTabBar.UserBioTabBar;
import org.json.JSONArray;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;

public class GroupChat extends ActivityManagePermission implements BadgeTaskCompleted, CompoundButton.OnCheckedChangeListener {
	/** The Adapter which handles the broadcast resort moderators list. */
	private ModeratorsAdapter moderatorsAdapter;

	/** The broadcast Layout which shows moderators for groups. */
	private RelativeLayout broadcastLayout, typeLayout;
	
	/** The text field in which the local user writes a message. */
	private MibeniaEditText sendTextField;

	/** A list of matching users shown when a Mention is brought up. */
	private RecyclerView usersResultsView;
	
	/** Default font-style to update Text. */
	private Typeface SLEEKL;
	
	/** Indicates whether the device is a tablet. */
	public boolean isTablet;
	
	/** Indicate secondary color of the current Theme. */
	private int secondary_color;

	/** The list of users in the resort and the part of it that is displayed. */
	private List<ResortUsersFeedItem> usersFeedsList, usersFeedsListDisplay;

	/** The list of moderators shown in the broadcast dialog. */
	private List<ModeratorsFeedItem> moderatorsFeedsList;

	/** The Adapter which handles the Mention users lists. */
	private ResortUsersAdapter usersAdapter;

	/** The drawer layout of the screen. */
	private DrawerLayout mDrawerLayout;

	/** The {@link ListView} shown in the side drawer. */
	private ListView mDrawerList;

	private void initBroadcast(){
		typeLayout = (RelativeLayout) findViewById(R.id.typeLayout);
		broadcastLayout = (RelativeLayout) findViewById(R.id.broadcastLayout);
		TextView label_1 =  findViewById(R.id.broadcast_moderators_label_1);
		TextView moderators_button = findViewById(R.id.broadcast_moderators_button);
		TextView label_2 =  findViewById(R.id.broadcast_moderators_label_2);

		label_1.setTypeface(SLEEKL);
		label_2.setTypeface(SLEEKL);
		moderators_button.setTypeface(SLEEKL);

		// Each label falls back to the bundled string resource when no translation is found.
		String label_string = Localize.translate(this, "MenuViews", "GroupChatView", "broadcast_label_1");
		label_1.setText(label_string == null ? getString(R.string.broadcast_label_1) : label_string);

		String label_string2 = Localize.translate(this, "MenuViews", "GroupChatView", "broadcast_label_2");
		label_2.setText(label_string2 == null ? getString(R.string.broadcast_label_2) : label_string2);

		String button_string = Localize.translate(this, "MenuViews", "GroupChatView", "broadcast_button");
		moderators_button.setText(button_string == null ? getString(R.string.broadcast_button) : button_string);

		moderators_button.setTextColor(secondary_color);
		moderators_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showModeratorsDialog();
			}
		});

	}

	private void showModeratorsDialog(){
		View sheetView = getLayoutInflater().inflate(R.layout.moderators_bottom_dialog, null);
		final BottomSheetDialog moderators_dialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
		moderators_dialog.setContentView(sheetView);

		// Moderators are requested only once the sheet is shown, and the sheet is forced fully
		// expanded so the list is not cut off at the peek height.
		moderators_dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				BottomSheetDialog d = (BottomSheetDialog)dialogInterface;

				View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
				if (bottomSheet != null){
					BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
					behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				}

				new GetModerators(GroupChat.this, moderators_dialog).execute();
			}
		});
		// Clearing the shared list and the adapter makes each new opening start empty, before the
		// fetch refills it.
		moderators_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				moderatorsFeedsList.clear();
				moderatorsAdapter.clearData();
				moderatorsAdapter.notifyDataSetChanged();
			}
		});

		Window window = moderators_dialog.getWindow();
		if (window != null){
			window.setNavigationBarColor(ContextCompat.getColor(GroupChat.this, R.color.color_white));
		}

		moderators_dialog.setCancelable(true);

		RecyclerView moderatorsRecycler = moderators_dialog.findViewById(R.id.moderators_recycler);
		// Without the recycler the dialog is never shown, so the dismiss listener, which uses
		// moderatorsAdapter, never runs.
		if (moderatorsRecycler == null){
			return;
		}

		RecyclerView.LayoutManager sLayoutManager = new LinearLayoutManager(GroupChat.this);
		moderatorsRecycler.setLayoutManager(sLayoutManager);

		moderatorsAdapter = new ModeratorsAdapter(GroupChat.this, moderatorsFeedsList);
		moderatorsRecycler.setAdapter(moderatorsAdapter);
		moderatorsAdapter.setOnItemClickListener(new ModeratorsOnItemClickListener() {
			@Override
			public void onItemClick(ModeratorsFeedItem item, View v) {
				SharedPreferences sharedPreferences = getSharedPreferences("mainDelegate", MODE_PRIVATE);

				final String user_id = sharedPreferences.getString("user_id", null);

				// Tapping your own entry does nothing. If no user_id is stored, equals is false
				// and the chat opens.
				if (item.getUser_id().equals(user_id)){
					return;
				}

				// Perform action on click
				Intent intent = new Intent(GroupChat.this, UserToOneChat.class);
				intent.putExtra("user_id", item.getUser_id());
				intent.putExtra("subtitle", item.getUser_name());
				intent.putExtra("avatar_link", item.getUser_photo());

				startActivity(intent);
				overridePendingTransition(R.anim.slide_in, R.anim.nothing);

				moderators_dialog.dismiss();
			}
		});


		moderators_dialog.show();
	}

	private void didGetModerators(JSONArray result){
		// Parsing starts only for a non-empty array. A null or empty result leaves the list as it
		// is.
		if (result != null){
			if (result.length() > 0){
				new ParseModeratorsArray(GroupChat.this).execute(result);
			}
		}
	}

	/**
	 * Returns the first ':'-separated part of the map after every '[' and ']' is removed, or the
	 * second part when variable is "username". For example, "[42:Anna]" gives "42", or "Anna" for
	 * "username". With no colon, "username" gets null. A map of only colons splits into no parts
	 * and also gives null.
	 */
	private String getUserInfo(String variable, String map){
		String value = null;
		if (map != null && variable != null) {
			String bracketRemoved = map.replace("[", "").replace("]", "");
			String[] positionals = bracketRemoved.split(":");
			String second;

			if (positionals.length >= 1){
				value = positionals[0];
				second = positionals.length > 1 ? positionals[1] : null;
			} else {
				second = null;
			}

			// The user name is the second part of the entry
			if (variable.equals("username")){
				value = second;
			}
		}
		return value;
	}

	/**
	 * Collects the IDs of the {@link MibeniaMentionSpan}s in the message field.
	 */
	private ArrayList<String> getTagsArray() {
		ArrayList<String> stringArrayList = new ArrayList<>();
		Editable editable = sendTextField.getText();
		if (editable != null){
			if (editable.length() > 0){
				MibeniaMentionSpan[] mentions = editable.getSpans(0, editable.length(), MibeniaMentionSpan.class);
				for (MibeniaMentionSpan obj: mentions){
					String tag = obj.getID();
					// Mention spans without an ID are skipped. An empty field gives an empty list.
					if (tag != null){
						stringArrayList.add(tag);
					}
				}
			}
		}
		return stringArrayList;
	}

	/**
	 * A query of exactly one space leaves the displayed list unchanged. Any other query rebuilds
	 * usersFeedsListDisplay from usersFeedsList, leaving out users already mentioned in the text
	 * field.
	 */
	private void filterUsersArrayBy(String nameStr) {
		if (nameStr != null && !nameStr.equals(" ") && usersFeedsList != null){
			// Show all users if the query is empty
			if (nameStr.length() == 0){
				usersFeedsListDisplay.clear();
				for (ResortUsersFeedItem obj: usersFeedsList) {
					// Don't show the person who is already tagged.
					if (!getTagsArray().contains(obj.getUser_id())) {
						usersFeedsListDisplay.add(obj);
					}
				}
			}
			// filter
			else{
				usersFeedsListDisplay.clear();
				for (ResortUsersFeedItem obj : usersFeedsList) {
					String mUserName = obj.getUser_name();
					String mUserId = obj.getUser_id();
					// Both sides are lowercased and the pattern is LITERAL, so characters such as
					// '.' or '*' in the query match themselves rather than acting as regex syntax.
					String RegularExpression = nameStr.toLowerCase();
					if (Pattern.compile(RegularExpression, Pattern.CASE_INSENSITIVE | Pattern.LITERAL)
							.matcher(mUserName.toLowerCase()).find()) {

						// Don't show the person who is already tagged.
						if (!getTagsArray().contains(mUserId)) {
							usersFeedsListDisplay.add(obj);
						}
					}
				}
			}

			// An empty result hides the suggestion list, but the adapter is still notified so it
			// does not keep stale rows.
			if (usersFeedsListDisplay.size() < 1) {
				showResortUsers(false);
			}
			usersAdapter.notifyDataSetChanged();
			resizeUsersRecyclerView();
		}
	}

	private void resizeUsersRecyclerView() {
		if (usersFeedsListDisplay != null) {
			if (usersFeedsListDisplay.size() > 0) {
				// The height allows 36dp for each row after the first, capped at a third of the
				// screen. For example, 11 matches at density 3 give 10*36*3 = 1080px; on a 2400px
				// screen this is capped at 800px. With no matches, the layout params are left as
				// they were.
				int x = usersFeedsListDisplay.size() - 1;
				int defaultHeight = x * (int) MibeniaUtils.DP_PX(36, this);

				// Get dimensions of resolution
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				int screenHeight = displayMetrics.heightPixels;
				RelativeLayout.LayoutParams listViewParams = (RelativeLayout.LayoutParams) usersResultsView.getLayoutParams();
				// If the list is taller than a third of the screen

				if (defaultHeight > (screenHeight / 3)) {
					listViewParams.height = (screenHeight / 3);
					usersResultsView.setLayoutParams(listViewParams);
				} else {
					listViewParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					usersResultsView.setLayoutParams(listViewParams);
				}
			}
		}
		// The recycled views are dropped and a fresh layout manager is set, so all rows are laid
		// out again at the new height.
		usersResultsView.getRecycledViewPool().clear();
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
		usersResultsView.setLayoutManager(layoutManager);
	}

	private void goToUserBio(ResortToOneChatFeedItem item){
		SharedPreferences pref = getSharedPreferences("mainDelegate", MODE_PRIVATE);
		final String user_id = pref.getString("user_id", null);

		if (item.getUserID().equals(user_id)){
			return;
		}

		final String sUserId = item.getUserID();
		// The name is split on single spaces. The first word is the first name and the second word
		// is the last name; any further words are dropped. For example, "Anna Maria Lopez" gives
		// "Anna" and "Maria".
		final String[] nameParts = item.getUserName().split(" ");
		final String sFirstName = nameParts[0];
		final String sLastName = nameParts.length > 1 ? nameParts[1] : "";

		Intent i = new Intent(GroupChat.this, UserBioTabBar.class);
		i.putExtra("user_id", sUserId);
		i.putExtra("user_first_name", sFirstName);
		i.putExtra("user_last_name", sLastName);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in, R.anim.nothing);
	}

	/**
	 * Only tablets adjust the drawer. In landscape it is 30% of the width and stays open beside
	 * the content. For example, 2560px gives 768px, and the master layout is shifted by the same
	 * amount.
	 */
	private void setupTabletDrawer(){
		if (!isTablet){
			return;
		}

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Reference Master Layout
		RelativeLayout masterLayout = (RelativeLayout) findViewById(R.id.masterLayout);

		// Orientation is LANDSCAPE
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// Set the width of the side navigation
			int screenWidth = (displayMetrics.widthPixels * 30) / 100;

			// Set width of drawer
			DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
			drawerParams.width = screenWidth;
			mDrawerList.setLayoutParams(drawerParams);

			// Set start margin for master layout
			DrawerLayout.LayoutParams masterLayoutParams = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
			masterLayoutParams.setMarginStart(screenWidth);
			masterLayout.setLayoutParams(masterLayoutParams);

			// Get rid of scrim
			mDrawerLayout.setScrimColor(Color.TRANSPARENT);
			// Drawer controls
			// Open the drawer here
			if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
				mDrawerLayout.openDrawer(GravityCompat.START);
			}
		}
		// Orientation is PORTRAIT
		else {
			// Set the width of the side navigation from the screen height
			int screenHeight = (displayMetrics.heightPixels * 30) / 100;

			// Set width of drawer
			DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
			drawerParams.width = screenHeight;
			mDrawerList.setLayoutParams(drawerParams);

			// Set start margin for master layout
			DrawerLayout.LayoutParams masterLayoutParams = (DrawerLayout.LayoutParams) masterLayout.getLayoutParams();
			masterLayoutParams.setMarginStart(0);
			masterLayout.setLayoutParams(masterLayoutParams);

			// Set scrim
			mDrawerLayout.setScrimColor(0x99000000);
			// Drawer controls
			// Close the drawer here
			if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
			}
		}
	}

}
