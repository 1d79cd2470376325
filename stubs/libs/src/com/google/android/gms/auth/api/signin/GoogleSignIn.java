// Stand-in for Google Sign-In GoogleSignIn. getSignedInAccountFromIntent reads the identity the sign-in Intent
// carries (see GoogleSignInClient.getSignInIntent): with one it returns a successful Task with that account and
// remembers it as the last signed-in account (in the app's SharedPreferences); with none (no identity on this
// machine, or null data for a cancelled sign-in) a failed Task with ApiException SIGN_IN_CANCELLED (12501).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.stub.SIGN_IN";
    static final String EXTRA_EMAIL = "email";
    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;
    private static final String PREFS = "com.google.android.gms.signin";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("email", null);
        return email != null ? new GoogleSignInAccount(email) : null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Task<GoogleSignInAccount> task = new Task<>();
        String email = data != null ? data.getStringExtra(EXTRA_EMAIL) : null;
        if (email == null) {
            task.setException(new ApiException(SIGN_IN_CANCELLED, "SIGN_IN_CANCELLED"));
            return task;
        }
        remember(application(), email);
        task.setResult(new GoogleSignInAccount(email));
        return task;
    }

    /** The identity of this machine: system property "stub.signin.email", or null. */
    static String deviceEmail() {
        String email = System.getProperty("stub.signin.email");
        return email != null && !email.trim().isEmpty() ? email.trim() : null;
    }

    /** null forgets the last signed-in account. */
    static void remember(Context context, String email) {
        if (context == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        (email != null ? editor.putString("email", email) : editor.remove("email")).apply();
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
