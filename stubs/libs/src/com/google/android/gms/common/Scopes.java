// Stand-in for Google Play services common.Scopes: the OAuth scope names the app asks for.
package com.google.android.gms.common;

public final class Scopes {

    public static final String EMAIL = "email";
    public static final String PROFILE = "profile";

    private Scopes() {
    }
}
