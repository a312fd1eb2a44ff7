// Stand-in for Google Sign-In: an account, made by standin.GoogleAccounts.register.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id, name;

    public GoogleSignInAccount(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return name;
    }
}
