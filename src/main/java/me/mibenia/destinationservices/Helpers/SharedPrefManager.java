package me.mibenia.destinationservices.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push device token that LoginScreen receives, so the login, register and logout
 * requests can send it. One instance for the application.
 */
public class SharedPrefManager {

    private static final String SHARED_PREF_NAME = "deviceToken";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final int PREFERENCE_MODE_PRIVATE = 0;

    private static SharedPrefManager mInstance;
    private Context mContext;

    private SharedPrefManager(Context context) {
        // the application context, so no activity is kept alive by the singleton
        mContext = context.getApplicationContext();
    }

    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    public boolean saveDeviceToken(String token) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREF_NAME, PREFERENCE_MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_DEVICE_TOKEN, token);
        editor.apply();
        return true;
    }

    /**
     * Null until a token has been saved.
     */
    public String getDeviceToken() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREF_NAME, PREFERENCE_MODE_PRIVATE);
        return sharedPreferences.getString(KEY_DEVICE_TOKEN, null);
    }
}
