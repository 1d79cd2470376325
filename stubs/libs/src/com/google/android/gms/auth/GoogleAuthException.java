// Stand-in for Google Play services auth.GoogleAuthException: no token could be had for the account.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
