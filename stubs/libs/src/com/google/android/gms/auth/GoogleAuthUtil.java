// Stand-in for Google Play services auth.GoogleAuthUtil: getToken gives "token:" + the account's e-mail, and only
// for the Google account this machine holds (system property "stub.signin.email"); otherwise GoogleAuthException.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope, Bundle extras) throws IOException, GoogleAuthException {
        String deviceEmail = System.getProperty("stub.signin.email");
        if (account == null || !GOOGLE_ACCOUNT_TYPE.equals(account.type)
                || deviceEmail == null || !deviceEmail.trim().equalsIgnoreCase(account.name)) {
            throw new GoogleAuthException("BadAuthentication: no such Google account on this device");
        }
        if (scope == null || !scope.startsWith("oauth2:")) {
            throw new GoogleAuthException("Invalid scope: " + scope);
        }
        return "token:" + account.name;
    }
}
