package me.mibenia.destinationservices.MenuViews.MyGroupsTabBar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import androidx.drawerlayout.widget.DrawerLayout;
import me.mibenia.destinationservices.Helpers.BadgeTaskCompleted;
import me.mibenia.destinationservices.Helpers.MibeniaUtils;
import me.mibenia.destinationservices.Helpers.Localize;
import me.mibenia.destinationservices.Login.Language;
import me.mibenia.destinationservices.Menu.DrawerMenuAdapter;
import me.mibenia.destinationservices.MenuViews.ChatTabBar.ChatTabBar;
import me.mibenia.destinationservices.MenuViews.MyHolidays;
import me.mibenia.destinationservices.MenuViews.MyOffers;
import me.mibenia.destinationservices.MenuViews.MyPhotosTabBar.MyPhotosTabBar;
import me.mibenia.destinationservices.MenuViews.NotificationCenter;
import me.mibenia.destinationservices.MyProfile.MyAccount;
import me.mibenia.destinationservices.NormalUser.CheckInView;
import me.mibenia.destinationservices.NormalUser.HomeView;
import me.mibenia.destinationservices.Operators.Operators;
import me.mibenia.destinationservices.R;
import me.mibenia.destinationservices.Viewers.BrowserView;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;

/**
 * Activity whose side drawer maps list positions to other screens. Positions 0 and 1 have no case
 * in the switch; position 0 acts only through its view id.
 */
public class GroupChat extends ActivityManagePermission implements BadgeTaskCompleted, CompoundButton.OnCheckedChangeListener {

	private ListView mDrawerList;
	private DrawerLayout mDrawerLayout;
	public boolean isTablet;

	// Sets up the navigation drawer: the adapter sizes the first row to the action bar height on
	// tablets, and a click closes the drawer and then opens the chosen screen.
	private void addDrawerItems() {
		SharedPreferences preferences = getSharedPreferences("mainDelegate", 0);
		// Read once when the drawer is set up and captured by the click listener, so case 4 uses
		// the value from setup time. Case 12 reads the holiday state again at click time.
		boolean hasHoliday = preferences.getBoolean("has_holiday",false);

		final DrawerMenuAdapter adapter = new DrawerMenuAdapter(this, MibeniaUtils.menuButtonTitles(GroupChat.this), MibeniaUtils.menuImagesID(), MibeniaUtils.notificationsArray()){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Only the first row is resized, and only on tablets; other rows keep the
				// adapter's layout.
				if(GroupChat.this.isTablet && position == 0){
					view.requestLayout();
					ViewGroup.LayoutParams params = view.getLayoutParams();
					params.height = GroupChat.this.getActionBarHeight();
					view.setLayoutParams(params);
				}
				return view;
			}
		};
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The row's view id, not its position, decides the close and settings actions.
				// These checks run apart from the switch below, so a click is handled by every
				// block that matches.
				long id = view.getId();
				if(id == R.id.drawer_close){
					if (mDrawerLayout.isDrawerVisible(Gravity.START))
						mDrawerLayout.closeDrawer(Gravity.START);
					else
						mDrawerLayout.openDrawer(Gravity.START);
				}

				// Settings runs only when the first row is clicked and that row's view carries the
				// settings id.
				if(i == 0 && id == R.id.drawer_settings){
					// This listener is added before the drawer is toggled so it is in place for
					// the close event. It removes itself on the first close; otherwise every later
					// close of the drawer would launch this screen again. The same one-shot
					// pattern is used in each case below.
					mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
						@Override
						public void onDrawerClosed(View drawerView) {
							super.onDrawerClosed(drawerView);
							mDrawerLayout.removeDrawerListener(this);
							Intent intent = new Intent(GroupChat.this, MyAccount.class);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in, R.anim.nothing);
						}
					});

					// If the drawer is not visible, this opens it instead, and the pending
					// listener fires on whatever close comes next.
					if (mDrawerLayout.isDrawerVisible(Gravity.START))
						mDrawerLayout.closeDrawer(Gravity.START);
					else
						mDrawerLayout.openDrawer(Gravity.START);
				}

				// Positions missing from this switch do nothing beyond the id checks above.
				switch (i) {
					case 2:
						// vendor provided url
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);

								String title = Localize.translate(GroupChat.this, "Menu", "HOOHMenu2", "menu_manage_business");

								// This is the fallback when no translation exists. Both the
								// translated and the fallback title are upper-cased before
								// display.
								if (title == null) title = "MANAGE YOUR BUSINESS";

								Intent intent = new Intent(GroupChat.this, BrowserView.class);
								SharedPreferences preferences = getSharedPreferences("mainDelegate",0);
								// vendor_link is passed as is. When it is absent, the extra is
								// null.
								intent.putExtra("url", preferences.getString("vendor_link", null));
								intent.putExtra("title", title.toUpperCase());

								// String concatenation turns a missing name into the text "null".
								// For example, with no first_name stored the subtitle reads "null
								// Smith".
								String username = preferences.getString("first_name", null) + " " + preferences.getString("last_name", null);
								intent.putExtra("subtitle", username);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					case 3:
						// destination activity
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);
								// finish() removes this screen from the back stack before the next
								// one starts. The cases that skip it (account, browser pages,
								// check-in, operators, language) leave this screen for Back to
								// return to.
								finish();
								Intent intent = new Intent(GroupChat.this, HomeView.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					case 4:
						// With a holiday stored, the item opens the holiday list and finishes this
						// screen. Without one, it opens check-in and keeps this screen.
						if (hasHoliday) {
							// destination activity
							mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
								@Override
								public void onDrawerClosed(View drawerView) {
									super.onDrawerClosed(drawerView);
									mDrawerLayout.removeDrawerListener(this);
									finish();
									Intent intent = new Intent(GroupChat.this, MyHolidays.class);
									startActivity(intent);
									overridePendingTransition(R.anim.slide_in, R.anim.nothing);
								}
							});

							if (mDrawerLayout.isDrawerVisible(Gravity.START))
								mDrawerLayout.closeDrawer(Gravity.START);
							else
								mDrawerLayout.openDrawer(Gravity.START);
						} else {

							mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
								@Override
								public void onDrawerClosed(View drawerView) {
									super.onDrawerClosed(drawerView);
									mDrawerLayout.removeDrawerListener(this);

									Intent intent = new Intent(GroupChat.this, CheckInView.class);
									startActivity(intent);
									overridePendingTransition(R.anim.slide_in, R.anim.nothing);
								}
							});

							if (mDrawerLayout.isDrawerVisible(Gravity.START))
								mDrawerLayout.closeDrawer(Gravity.START);
							else
								mDrawerLayout.openDrawer(Gravity.START);
						}
						break;
					case 5:
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);

								String title = Localize.translate(GroupChat.this, "Menu", "HOOHMenu2", "menu_cell_my_bookings");

								if (title == null) title = "My Bookings";

								Intent intent = new Intent(GroupChat.this, BrowserView.class);
								SharedPreferences preferences = getSharedPreferences("mainDelegate",0);
								intent.putExtra("url", preferences.getString("bookings_url", null));
								intent.putExtra("title", title.toUpperCase());
								String username = preferences.getString("first_name", null) + " " + preferences.getString("last_name", null);
								intent.putExtra("subtitle", username);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					case 6:
						// destination activity
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);
								finish();
								Intent intent = new Intent(GroupChat.this, MyPhotosTabBar.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					case 7:
						// destination activity
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);
								finish();
								Intent intent = new Intent(GroupChat.this, MyOffers.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					case 8:
						// destination activity
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);
								finish();
								Intent intent = new Intent(GroupChat.this, ChatTabBar.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					case 9:
						// destination activity
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);
								finish();
								Intent intent = new Intent(GroupChat.this, GroupsTabBar.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					case 10:
						// destination activity
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);
								Intent intent = new Intent(GroupChat.this, MyAccount.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					case 11:
						// destination activity
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);
								finish();
								Intent intent = new Intent(GroupChat.this, NotificationCenter.class);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					case 12:
						// destination activity (operators)

						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);

								Intent intent = new Intent(GroupChat.this, Operators.class);
								intent.putExtra("from_menu", true);
								// from_guest is the inverse of registration. forward_type is
								// "userHoliday" only when a holiday exists at the moment of the
								// click.
								intent.putExtra("from_guest", !MibeniaUtils.isRegistered(GroupChat.this));
								intent.putExtra("forward_type", MibeniaUtils.hasHoliday(GroupChat.this) ? "userHoliday" : "user");
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					case 13:
						// Language
						Intent intent = new Intent(GroupChat.this, Language.class);
						intent.putExtra("from_menu", true);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in, R.anim.nothing);
						break;
					case 14:
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);

								String title = Localize.translate(GroupChat.this, "Menu", "HOOHMenu2", "menu_cell_support");

								if (title == null) title = "Support";
								SharedPreferences preferences = getSharedPreferences("mainDelegate", 0);
								String url = preferences.getString("support_url", null);

								// Without a stored support_url, the click only closes the drawer
								// and nothing opens.
								if (url == null) return;

								// destination activity
								Intent intent = new Intent(GroupChat.this, BrowserView.class);
								intent.putExtra("url", url);
								intent.putExtra("title", title.toUpperCase());
								// Support and terms pages pass an empty subtitle rather than the
								// user's name.
								intent.putExtra("subtitle", "");
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					case 15:
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);

								String title = Localize.translate(GroupChat.this, "Menu", "HOOHMenu2", "menu_cell_tos");

								if (title == null) title = "Terms of use & Privacy Policy";
								SharedPreferences preferences = getSharedPreferences("mainDelegate", 0);
								String url = preferences.getString("terms_url", null);

								// Without a stored terms_url, the click only closes the drawer and
								// nothing opens.
								if (url == null) return;

								// destination activity
								Intent intent = new Intent(GroupChat.this, BrowserView.class);
								intent.putExtra("url", url);
								intent.putExtra("title", title.toUpperCase());
								intent.putExtra("subtitle", "");
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
					case 16:
						// Logout runs directly on click, with no drawer listener.
						tryLogout();
						break;
					case 17:
						// vendor provided url
						mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
							@Override
							public void onDrawerClosed(View drawerView) {
								super.onDrawerClosed(drawerView);
								mDrawerLayout.removeDrawerListener(this);

								String title = Localize.translate(GroupChat.this, "Menu", "HOOHMenu2", "menu_promote_business");

								if (title == null) title = "Promote your business";

								Intent intent = new Intent(GroupChat.this, BrowserView.class);
								SharedPreferences preferences = getSharedPreferences("mainDelegate",0);
								// This uses the same vendor_link as case 2, but with the promote
								// title.
								intent.putExtra("url", preferences.getString("vendor_link", null));
								intent.putExtra("title", title.toUpperCase());
								String username = preferences.getString("first_name", null) + " " + preferences.getString("last_name", null);
								intent.putExtra("subtitle", username);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in, R.anim.nothing);
							}
						});

						if (mDrawerLayout.isDrawerVisible(Gravity.START))
							mDrawerLayout.closeDrawer(Gravity.START);
						else
							mDrawerLayout.openDrawer(Gravity.START);
						break;
				}
			}
		});
	}
}
