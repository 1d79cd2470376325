// Stand-in for the Facebook SDK AccessToken: the token of the Facebook login on this install. The current
// token is kept in the app's SharedPreferences (as the SDK keeps it), so it survives a restart until logOut.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences prefs = prefs();
        String token = prefs != null ? prefs.getString("token", null) : null;
        if (token == null) return null;
        String permissions = prefs.getString("permissions", "");
        return new AccessToken(token, prefs.getString("user_id", null),
                permissions.isEmpty() ? Collections.<String>emptySet() : Arrays.asList(permissions.split(",")));
    }

    /** null logs out. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences prefs = prefs();
        if (prefs == null) return;
        if (accessToken == null) {
            prefs.edit().clear().apply();
        } else {
            prefs.edit()
                    .putString("token", accessToken.token)
                    .putString("user_id", accessToken.userId)
                    .putString("permissions", String.join(",", accessToken.permissions))
                    .apply();
        }
    }

    /** The app's preferences, reached through the running application (the SDK holds it from its start). */
    private static SharedPreferences prefs() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app != null ? app.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
