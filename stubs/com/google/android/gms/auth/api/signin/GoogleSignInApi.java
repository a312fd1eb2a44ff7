// Stand-in for Google Sign-In: the sign-in screen's result succeeds with the account registered in
// standin.GoogleAccounts (which is then signed in) and fails without one.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

import standin.GoogleAccounts;

public class GoogleSignInApi {
    /**
     * data is ignored here; Play services reads the sign-in result from it.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleAccounts.registered();
        if (account == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_FAILED,
                    "No Google account on this device", new GoogleSignInClient().getSignInIntent()));
        }
        GoogleAccounts.setSignedIn(true);
        return new GoogleSignInResult(account, new Status(0, null, null));
    }
}
