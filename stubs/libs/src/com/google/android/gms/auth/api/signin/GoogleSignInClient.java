// Stand-in for Google Sign-In GoogleSignInClient. getSignInIntent() gives the (stand-in) sign-in screen's Intent,
// carrying the identity this machine gives (system property "stub.signin.email", absent when unset); whoever
// plays the device returns that same Intent as the result data (see GoogleSignIn.getSignedInAccountFromIntent).
// silentSignIn succeeds only for the last signed-in account while it is still this machine's identity;
// signOut forgets the last signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        String email = GoogleSignIn.deviceEmail();
        if (email != null) intent.putExtra(GoogleSignIn.EXTRA_EMAIL, email);
        return intent;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        Task<GoogleSignInAccount> task = new Task<>();
        GoogleSignInAccount last = GoogleSignIn.getLastSignedInAccount(context);
        String email = GoogleSignIn.deviceEmail();
        if (last != null && last.getEmail().equalsIgnoreCase(email)) {
            task.setResult(last);
        } else {
            task.setException(new ApiException(GoogleSignIn.SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED"));
        }
        return task;
    }

    public Task<Void> signOut() {
        GoogleSignIn.remember(context, null);
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }
}
