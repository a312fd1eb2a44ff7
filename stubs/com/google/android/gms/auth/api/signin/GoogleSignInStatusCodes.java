// Stand-in for Google Sign-In: the status codes the sign-in stand-ins fail with, and their names.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInStatusCodes {
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SIGN_IN_FAILED = 12500;

    public static String getStatusCodeString(int code) {
        switch (code) {
            case SIGN_IN_REQUIRED:
                return "SIGN_IN_REQUIRED";
            case SIGN_IN_FAILED:
                return "SIGN_IN_FAILED";
            default:
                return "unknown status code: " + code;
        }
    }
}
