// Stand-in for Google Sign-In GoogleSignInAccount: the signed-in Google account (e-mail; name parts taken from
// the part of the e-mail before '@', split at . _ - +).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.auth.GoogleAuthUtil;

public class GoogleSignInAccount {

    private final String email;
    private final String givenName;
    private final String familyName;

    /**
     * From "ann.lee_ray@host" this gives given name "Ann" and family name "Lee Ray", where the
     * real account takes names from the Google profile.
     */
    GoogleSignInAccount(String email) {
        this.email = email;
        String local = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        StringBuilder family = new StringBuilder();
        String given = null;
        for (String part : local.split("[._+-]+")) {
            if (part.isEmpty()) continue;
            String word = Character.toUpperCase(part.charAt(0)) + part.substring(1);
            if (given == null) given = word;
            else family.append(family.length() > 0 ? " " : "").append(word);
        }
        this.givenName = given;
        this.familyName = family.length() > 0 ? family.toString() : null;
    }

    public Account getAccount() {
        return new Account(email, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getDisplayName() {
        if (givenName == null) return null;
        return familyName != null ? givenName + " " + familyName : givenName;
    }
}
