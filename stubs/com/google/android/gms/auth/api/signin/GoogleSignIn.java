// Stand-in for Google Sign-In: the signed-in account and clients, as standin.GoogleAccounts holds them.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Scope;

import standin.GoogleAccounts;

public class GoogleSignIn {
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleAccounts.signedIn();
    }

    /** A signed-in account holds every scope the games sign-in asks for. */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        // Scopes are ignored here; the SDK checks each one.
        return account != null && account == GoogleAccounts.signedIn();
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
