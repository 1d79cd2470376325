// Stand-in for the Facebook SDK LoginManager. logInWithReadPermissions starts the (stand-in) Facebook login
// activity for result with request code LOGIN_REQUEST_CODE; its Intent carries the identity this machine gives
// (system property "stub.signin.email", absent when unset). Whoever plays the device returns that same Intent
// as the result data; the activity's onActivityResult passes it to callbackManager.onActivityResult, which
// makes the current AccessToken "token:" + email and calls onSuccess, or calls onCancel when the result is not
// OK or carries no identity. logOut clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PERMISSIONS = "permissions";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    private LoginManager() {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
        String email = System.getProperty("stub.signin.email");
        if (email != null && !email.trim().isEmpty()) intent.putExtra(EXTRA_EMAIL, email.trim());
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String email = data != null ? data.getStringExtra(EXTRA_EMAIL) : null;
                if (resultCode != Activity.RESULT_OK || email == null) {
                    callback.onCancel();
                    return true;
                }
                String[] asked = data.getStringArrayExtra(EXTRA_PERMISSIONS);
                HashSet<String> granted = new HashSet<>();
                if (asked != null) Collections.addAll(granted, asked);
                AccessToken token = new AccessToken("token:" + email, email, granted);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token, granted, new HashSet<String>()));
                return true;
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
