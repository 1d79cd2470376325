// Stand-in for Google Sign-In GoogleSignInOptions (+ Builder): what a sign-in asks for (ID token client id,
// e-mail, scopes).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(null, false, Arrays.asList(new Scope("openid"), new Scope("profile")));

    private final String serverClientId;
    private final boolean emailRequested;
    private final List<Scope> scopes;

    private GoogleSignInOptions(String serverClientId, boolean emailRequested, List<Scope> scopes) {
        this.serverClientId = serverClientId;
        this.emailRequested = emailRequested;
        this.scopes = Collections.unmodifiableList(new ArrayList<>(scopes));
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public boolean isEmailRequested() {
        return emailRequested;
    }

    public List<Scope> getScopes() {
        return scopes;
    }

    public static final class Builder {

        private String serverClientId;
        private boolean emailRequested;
        private final List<Scope> scopes = new ArrayList<>();

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            emailRequested = options.emailRequested;
            scopes.addAll(options.scopes);
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /**
         * Only sets the flag; the Play services builder also adds the "email" scope, so getScopes
         * here never lists it.
         */
        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            // A repeated scope stays in this list twice; the real builder keeps scopes in a set.
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, emailRequested, scopes);
        }
    }
}
