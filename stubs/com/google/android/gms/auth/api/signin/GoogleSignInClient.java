// Stand-in for Google Sign-In: silent sign-in with the account registered in standin.GoogleAccounts, the sign-in
// screen's intent, and sign-out (refused while Play services is unavailable).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.CompletableTask;
import com.google.android.gms.tasks.Task;

import standin.GoogleAccounts;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** Succeeds with the registered account, which is then signed in; fails with SIGN_IN_REQUIRED without one. */
    public Task<GoogleSignInAccount> silentSignIn() {
        return CompletableTask.later(() -> {
            GoogleSignInAccount account = GoogleAccounts.registered();
            if (account == null)
                throw new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_REQUIRED, "Sign in required", null));
            GoogleAccounts.setSignedIn(true);
            return account;
        });
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleAccounts.SIGN_IN);
    }

    /** Fails with SERVICE_MISSING while Play services is unavailable. */
    public Task<Void> signOut() {
        return CompletableTask.later(() -> {
            if (!GoogleAccounts.isAvailable())
                throw new ApiException(new Status(ConnectionResult.SERVICE_MISSING, "Play services missing", null));
            GoogleAccounts.setSignedIn(false);
            return null;
        });
    }
}
