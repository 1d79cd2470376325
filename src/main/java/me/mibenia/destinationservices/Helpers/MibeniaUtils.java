/*
 * Gathers stateless static helpers used across the app: string-to-boolean parsing, null-tolerant
 * JSON reads, dp/px conversion, JPEG-to-Base64 encoding, network and storage checks, badge counts
 * pulled from a JSON payload, window-flag toggling, and system bar heights. Three menu methods
 * build parallel 18-slot structures, and index i in notificationsArray, menuImagesID and
 * menuButtonTitles refers to the same menu row. The menu titles come from Localize.translate with
 * English defaults and depend on flags in the "mainDelegate" and "operator" SharedPreferences.
 * isRegistered and hasHoliday read the same "mainDelegate" preferences.
 */
package me.mibenia.destinationservices.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import me.mibenia.destinationservices.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MibeniaUtils {
  // ---------------------------------------------------------------------------
  // String utils
  // ---------------------------------------------------------------------------

  public static boolean stringToBool(String str) {
    // A null argument throws NullPointerException here. Matching is case-insensitive, so "Yes"
    // gives true, "0" gives false, and "2" throws IllegalArgumentException.
    str = str.toLowerCase();
    Set<String> trueValues  = new HashSet<String>(Arrays.asList("1", "true",  "yes" ));
    Set<String> falseValues = new HashSet<String>(Arrays.asList("0", "false", "no"  ));
    if (trueValues.contains(str)) {
      return true;
    } else if (falseValues.contains(str)) {
      return false;
    } else {
      throw new IllegalArgumentException(str + " is not a boolean.");
    }
  }

  public static String getJSONString(JSONObject jsonObject, String key) {
    // isNull is true both for a missing key and for an explicit JSON null, so both give null.
    // getString turns a number into text, so 5 becomes "5".
    if (jsonObject.isNull(key)) return null;
    String val;
    try {
      val = jsonObject.getString(key);
    } catch (Exception e) {
      val = null;
    }
    return val;
  }

  // A chat message arrives with Java-style escapes (a backslash and n becomes a line break). A
  // backslash and "u" without four hex digits, e.g. a Windows path, is kept as sent.
  public static String unescapeMessage(String message) {
    try {
      return StringEscapeUtils.unescapeJava(message);
    } catch (IllegalArgumentException e) {
      return message;
    }
  }

  // ---------------------------------------------------------------------------
  // Convert DP PX
  // ---------------------------------------------------------------------------

  public static float DP_PX(float dp, Context context) {
    // densityDpi / 160 is the pixels-per-dp factor. At 480 dpi it is 3.0, so 10 dp gives 30 px,
    // and PX_DP below divides by the same factor to reverse it.
    return dp * (context.getResources().getDisplayMetrics().densityDpi/160f);
  }

  public static float PX_DP(float px, Context context) {
    return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
  }

  // ---------------------------------------------------------------------------
  // Image utils
  // ---------------------------------------------------------------------------

  public static String getBase64(Bitmap bitmap) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Compresses to JPEG at quality 80, so any transparency is lost. Base64.DEFAULT also inserts
    // line breaks into the encoded text.
    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
    byte[] imageBytes = baos.toByteArray();
    return Base64.encodeToString(imageBytes, Base64.DEFAULT);
  }

  // ---------------------------------------------------------------------------
  // System utils
  // ---------------------------------------------------------------------------

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = null;
    if (cm != null) {
      activeNetwork = cm.getActiveNetworkInfo();
    }
    // Returns false when the connectivity service is unavailable or there is no active network.
    return activeNetwork != null && activeNetwork.isConnected();
  }

  public static long getAvailableMegabytes() {
    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
    // Free blocks times block size gives free bytes, and integer division truncates to whole
    // megabytes. For example, 4096-byte blocks × 300000 free = 1,228,800,000 bytes, which gives
    // 1171.
    long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
    return bytesAvailable / (1024 * 1024);
  }

  // ---------------------------------------------------------------------------
  // Parse badges
  // ---------------------------------------------------------------------------

  public static String parseBadges(String jsonBadges, String type) {
    // A null or empty payload, a payload whose top level is not a JSON object (an array, for
    // example), or an unknown type all return null.
    if (jsonBadges != null && jsonBadges.length() > 0) {
      JSONObject jsonObject = null;
      try {
        // nextValue parses only the first value, to check that the top level is an object before
        // building the JSONObject.
        Object json = new JSONTokener(jsonBadges).nextValue();
        if (json instanceof JSONObject) {
          jsonObject = new JSONObject(jsonBadges);
        }
      } catch (JSONException e) {
        e.printStackTrace();
        return null;
      }

      if (jsonObject == null) return null;

      // Each "chat-X" type reads chat.X, each "menu-X" type reads menu.X, and "total" reads the
      // top-level total. A count of "0" is returned as null, so callers get null both for zero and
      // for a missing key. For example, {"chat":{"recent":3}} with "chat-recent" gives "3", and
      // with "chat-friends" gives null.
      switch (type) {
        case "chat-recent":
          try {
            if (jsonObject.has("chat")) {
              // getJSONObject throws if "chat" holds something other than an object, and the catch
              // below turns that into null.
              JSONObject chatObject = jsonObject.getJSONObject("chat");
              if (chatObject.has("recent")) {
                String string = chatObject.getString("recent");
                return string.equals("0") ? null : chatObject.getString("recent");
              }
              return null;
            }
            return null;
          } catch (JSONException e) {
            e.printStackTrace();
            return null;
          }
        case "chat-friends":
          try {
            if (jsonObject.has("chat")) {
              JSONObject chatObject = jsonObject.getJSONObject("chat");
              if (chatObject.has("friends")) {
                String string = chatObject.getString("friends");
                return string.equals("0") ? null : chatObject.getString("friends");
              }
              return null;
            }
            return null;
          } catch (JSONException e) {
            e.printStackTrace();
            return null;
          }
        case "chat-resort":
          try {
            if (jsonObject.has("chat")) {
              JSONObject chatObject = jsonObject.getJSONObject("chat");
              if (chatObject.has("resort")) {
                String string = chatObject.getString("resort");
                return string.equals("0") ? null : chatObject.getString("resort");
              }
              return null;
            }
            return null;
          } catch (JSONException e) {
            e.printStackTrace();
            return null;
          }
        case "menu-my-account":
          try {
            if (jsonObject.has("menu")) {
              JSONObject menuObject = jsonObject.getJSONObject("menu");
              if (menuObject.has("my-account")) {
                String string = menuObject.getString("my-account");
                return string.equals("0") ? null : menuObject.getString("my-account");
              }
              return null;
            }
            return null;
          } catch (JSONException e) {
            e.printStackTrace();
            return null;
          }
        case "menu-notification-center":
          try {
            if (jsonObject.has("menu")) {
              JSONObject menuObject = jsonObject.getJSONObject("menu");
              if (menuObject.has("notification-center")) {
                String string = menuObject.getString("notification-center");
                return string.equals("0") ? null : menuObject.getString("notification-center");
              }
              return null;
            }
            return null;
          } catch (JSONException e) {
            e.printStackTrace();
            return null;
          }
        case "menu-my-holidays":
          try {
            if (jsonObject.has("menu")) {
              JSONObject menuObject = jsonObject.getJSONObject("menu");
              if (menuObject.has("my-holidays")) {
                String string = menuObject.getString("my-holidays");
                return string.equals("0") ? null : menuObject.getString("my-holidays");
              }
              return null;
            }
            return null;
          } catch (JSONException e) {
            e.printStackTrace();
            return null;
          }
        case "menu-live-chat":
          try {
            if (jsonObject.has("menu")) {
              JSONObject menuObject = jsonObject.getJSONObject("menu");
              if (menuObject.has("live-chat")) {
                String string = menuObject.getString("live-chat");
                return string.equals("0") ? null : menuObject.getString("live-chat");
              }
              return null;
            }
            return null;
          } catch (JSONException e) {
            e.printStackTrace();
            return null;
          }
        case "menu-my-photos":
          try {
            if (jsonObject.has("menu")) {
              JSONObject menuObject = jsonObject.getJSONObject("menu");
              if (menuObject.has("my-photos")) {
                String string = menuObject.getString("my-photos");
                return string.equals("0") ? null : menuObject.getString("my-photos");
              }
              return null;
            }
            return null;
          } catch (JSONException e) {
            e.printStackTrace();
            return null;
          }
        case "menu-my-friends":
          try {
            if (jsonObject.has("menu")) {
              JSONObject menuObject = jsonObject.getJSONObject("menu");
              if (menuObject.has("my-friends")) {
                String string = menuObject.getString("my-friends");
                return string.equals("0") ? null : menuObject.getString("my-friends");
              }
              return null;
            }
            return null;
          } catch (JSONException e) {
            e.printStackTrace();
            return null;
          }
        case "menu-groups":
          try {
            if (jsonObject.has("menu")) {
              JSONObject menuObject = jsonObject.getJSONObject("menu");
              if (menuObject.has("groups")) {
                String string = menuObject.getString("groups");
                return string.equals("0") ? null : menuObject.getString("groups");
              }
              return null;
            }
            return null;
          } catch (JSONException e) {
            e.printStackTrace();
            return null;
          }
        case "menu-resorts":
          try {
            if (jsonObject.has("menu")) {
              JSONObject menuObject = jsonObject.getJSONObject("menu");
              if (menuObject.has("resorts")) {
                String string = menuObject.getString("resorts");
                return string.equals("0") ? null : menuObject.getString("resorts");
              }
              return null;
            }
            return null;
          } catch (JSONException e) {
            e.printStackTrace();
            return null;
          }
        case "menu-offers-vouchers":
          try {
            if (jsonObject.has("menu")) {
              JSONObject menuObject = jsonObject.getJSONObject("menu");
              if (menuObject.has("offers-vouchers")) {
                String string = menuObject.getString("offers-vouchers");
                return string.equals("0") ? null : menuObject.getString("offers-vouchers");
              }
              return null;
            }
            return null;
          } catch (JSONException e) {
            e.printStackTrace();
            return null;
          }
        case "total":
          try {
            if (jsonObject.has("total")) {
              String string = jsonObject.getString("total");
              return string.equals("0") ? null : jsonObject.getString("total");
            }
            return null;
          } catch (JSONException e) {
            e.printStackTrace();
            return null;
          }
      }
    }
    return null;
  }

  // ---------------------------------------------------------------------------
  // Notifications
  // ---------------------------------------------------------------------------

  public static ArrayList<String> notificationsArray() {
    // Eighteen empty placeholders, one for each menu row, at the same indices as menuImagesID and
    // menuButtonTitles.
    ArrayList<String> notificationsArrayList = new ArrayList<>();
    notificationsArrayList.add(""); // 0
    notificationsArrayList.add(""); // 1
    notificationsArrayList.add(""); // 2
    notificationsArrayList.add(""); // 3
    notificationsArrayList.add(""); // 4
    notificationsArrayList.add(""); // 5
    notificationsArrayList.add(""); // 6
    notificationsArrayList.add(""); // 7
    notificationsArrayList.add(""); // 8
    notificationsArrayList.add(""); // 9
    notificationsArrayList.add(""); // 10
    notificationsArrayList.add(""); // 11
    notificationsArrayList.add(""); // 12
    notificationsArrayList.add(""); // 13
    notificationsArrayList.add(""); // 14
    notificationsArrayList.add(""); // 15
    notificationsArrayList.add(""); // 16
    notificationsArrayList.add(""); // 17
    return notificationsArrayList;
  }

  public static Integer[] menuImagesID() {
    // Slots 0–2 and 17 reuse one icon and line up with the empty title rows. Slot 13 pairs the
    // flag image with the change-language title.
    Integer[] menuImages = new Integer[18];
    menuImages[0] = R.drawable.menufriendsicon;
    menuImages[1] = R.drawable.menufriendsicon;
    menuImages[2] = R.drawable.menufriendsicon;
    menuImages[3] = R.drawable.menuresortsicon;
    menuImages[4] = R.drawable.menuholidayicon;
    menuImages[5] = R.drawable.menubookingsicon;
    menuImages[6] = R.drawable.menugalleryicon;
    menuImages[7] = R.drawable.menuoffersicon;
    menuImages[8] = R.drawable.menuchaticon;
    menuImages[9] = R.drawable.menugroupsicon;
    menuImages[10] = R.drawable.menuaccounticon;
    menuImages[11] = R.drawable.menunotificationicon;
    menuImages[12] = R.drawable.menuoperatorsicon;
    menuImages[13] = R.drawable.flag_en;
    menuImages[14] = R.drawable.menusupporticon;
    menuImages[15] = R.drawable.menu_tos_icon;
    menuImages[16] = R.drawable.menulogouticon;
    menuImages[17] = R.drawable.menufriendsicon;
    return menuImages;
  }

  /**
   * Returns 18 titles indexed like menuImagesID. Rows 0–2 and 17 are empty strings, and every
   * other row is looked up under "Menu"/"HOOHMenu2", with the English text used when translate
   * returns null.
   */
  public static ArrayList<String> menuButtonTitles(Context context) {
    ArrayList<String> menuTitles = new ArrayList<>();

    String title;

    // hasHoliday
    SharedPreferences mainDelegate = context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
    boolean hasHoliday = mainDelegate.getBoolean("has_holiday", false);

    // operatorId
    SharedPreferences operator = context.getSharedPreferences("operator", Context.MODE_PRIVATE);
    String operatorID = operator.getString("operator_id", null);


    // Technical
    menuTitles.add(""); // 0
    menuTitles.add(""); // 1
    menuTitles.add(""); // 2
    title = Localize.translate(context, "Menu","HOOHMenu2", "menu_cell_resorts");
    menuTitles.add(title != null ? title : "Resorts"); // 3
    title = Localize.translate(context, "Menu","HOOHMenu2", "menu_cell_check_in");
    String checkInTitle = title != null ? title : "Check in to a resort";
    title = Localize.translate(context, "Menu","HOOHMenu2", "menu_cell_my_holidays");
    String myHolidaysTitle = title != null ? title : "My holidays";
    // Row 4 switches between the my-holidays and check-in titles on the has_holiday preference,
    // the same flag hasHoliday() reads.
    menuTitles.add(hasHoliday ? myHolidaysTitle : checkInTitle); // 4
    title = Localize.translate(context, "Menu","HOOHMenu2", "menu_cell_my_bookings");
    menuTitles.add(title != null ? title : "My bookings"); // 5
    title = Localize.translate(context, "Menu","HOOHMenu2", "menu_cell_my_photos");
    menuTitles.add(title != null ? title : "My photos"); // 6
    title = Localize.translate(context, "Menu","HOOHMenu2", "menu_cell_offers");
    menuTitles.add(title != null ? title : "Offers & vouchers"); // 7
    title = Localize.translate(context, "Menu","HOOHMenu2", "menu_cell_live_chat");
    menuTitles.add(title != null ? title : "Live chat"); // 8
    title = Localize.translate(context, "Menu","HOOHMenu2", "menu_cell_groups");
    menuTitles.add(title != null ? title : "Groups"); // 9
    title = Localize.translate(context, "Menu","HOOHMenu2", "menu_cell_my_account");
    menuTitles.add(title != null ? title : "My account"); // 10
    title = Localize.translate(context, "Menu","HOOHMenu2", "menu_cell_notification_center");
    menuTitles.add(title != null ? title : "Notification center"); // 11
    title = Localize.translate(context, "Menu","HOOHMenu2", "menu_cell_select_holiday_company");
    String selectHolidayCompanyTitle = title != null ? title : "Select Holiday Company";
    title = Localize.translate(context, "Menu","HOOHMenu2", "menu_cell_change_holiday_company");
    String changeHolidayCompanyTitle = title != null ? title : "Change Holiday Company";
    // An operator_id that is missing or "" counts as no operator and selects the select title. Any
    // other value selects the change title.
    menuTitles.add(operatorID != null && !operatorID.equals("") ? changeHolidayCompanyTitle : selectHolidayCompanyTitle); // 12
    title = Localize.translate(context, "Menu","HOOHMenu2", "menu_cell_change_language");
    menuTitles.add(title != null ? title : "Change language"); // 13
    title = Localize.translate(context, "Menu","HOOHMenu2", "menu_cell_support");
    menuTitles.add(title != null ? title : "Support"); // 14
    title = Localize.translate(context, "Menu","HOOHMenu2", "menu_cell_tos");
    menuTitles.add(title != null ? title : "Terms of use & Privacy Policy"); // 15
    title = Localize.translate(context, "Menu","HOOHMenu2", "menu_cell_logout");
    menuTitles.add(title != null ? title : "Logout"); // 16
    menuTitles.add(""); // 17
    return menuTitles;
  }

  // ---------------------------------------------------------------------------
  // Set Window Flag
  // ---------------------------------------------------------------------------

  public static void setWindowFlag(Activity activity, final int bits, boolean on) {
    Window win = activity.getWindow();
    WindowManager.LayoutParams winParams = win.getAttributes();
    if (on) {
      // OR sets only the requested bits, and AND with the complement clears only them, leaving
      // other flags as they were. For example, flags 0x5 with bits 0x4 turned off becomes 0x1.
      winParams.flags |= bits;
    } else {
      winParams.flags &= ~bits;
    }
    // Reassigning the attributes is what applies the changed flags to the window.
    win.setAttributes(winParams);
  }

  // ---------------------------------------------------------------------------
  // Get navigation bar height
  // ---------------------------------------------------------------------------

  public static int getNavigationBarHeight(Context context) {
    boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
    // getIdentifier returns 0 when the system has no such dimension, and that case gives a height
    // of 0.
    int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
    int result = 0;

    // A device with a hardware menu key also reports 0 here.
    if (resourceId > 0 && !hasMenuKey) {
      return context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  // ---------------------------------------------------------------------------
  // Get status bar height
  // ---------------------------------------------------------------------------

  public static int getStatusBarHeight(Context context) {
    int result = 0;
    Resources resources = context.getResources();
    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = resources.getDimensionPixelSize(resourceId);
    } else {
      // The fallback estimate is 24 dp on API 23 and later and 25 dp before, converted with the
      // screen density and rounded up. For example, 25 × 1.5 = 37.5 gives 38 px.
      result = (int) Math.ceil((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25) * resources.getDisplayMetrics().density);
    }
    return result;
  }

  public static boolean isRegistered(Context context) {
    SharedPreferences mainDelegate = context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
    // The user counts as registered once a "photo" string has been stored, whatever its value.
    return mainDelegate.getString("photo",null) != null;
  }

  public static boolean hasHoliday(Context context) {
    SharedPreferences mainDelegate = context.getSharedPreferences("mainDelegate", Context.MODE_PRIVATE);
    return mainDelegate.getBoolean("has_holiday", false);
  }
}
