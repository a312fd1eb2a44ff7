/*
 * Holds the app-wide SNS provider and game center and passes work to them. resume hands the
 * current activity to whichever of the two is set, shareBitmap shares a copy through the provider,
 * and each inner Runnable makes one provider request when run.
 */
package com.support.google.user;

import android.app.Activity;
import android.graphics.Bitmap;

import com.support.google.gamecenter.GameCenter;
import com.support.google.sns.SnsListener;
import com.support.google.sns.SnsProvider;

/**
 * Holds the SNS user center and the game center; AndroidSdk posts the Runnables below.
 */
public class UserCenterManager {
    private static final UserCenterManager instance = new UserCenterManager();
    /**
     * Null until set from outside. resume and shareBitmap check for null, but the Runnables below
     * call it directly, so it must be set before any of them runs.
     */
    public SnsProvider userCenter;
    public GameCenter googleLogin;
    public SnsListener listener;

    public static UserCenterManager getInstance() {
        return instance;
    }

    /**
     * Call on each resume so that both backends hold the activity now in front rather than an
     * earlier one.
     */
    public void resume(Activity activity) {
        if (userCenter != null) {
            userCenter.setActivity(activity);
        }
        if (googleLogin != null) {
            googleLogin.updateActivity(activity);
        }
    }

    /**
     * The caller may recycle the bitmap as soon as this returns while the share dialog still uses
     * it, so a copy is shared.
     */
    public boolean shareBitmap(Bitmap bitmap) {
        // Returns false without copying when no provider is set; a null bitmap throws from copy.
        return userCenter != null && userCenter.sharePhoto(bitmap.copy(bitmap.getConfig(), false));
    }

    /**
     * These are inner classes, so each one is built from the instance (getInstance().new Login())
     * and reads userCenter when it runs, not when it is built.
     */
    public class Login implements Runnable {
        @Override
        public void run() {
            userCenter.login();
        }
    }

    public class Logout implements Runnable {
        @Override
        public void run() {
            userCenter.logout();
        }
    }

    public class Invite implements Runnable {
        @Override
        public void run() {
            userCenter.invite();
        }
    }

    public class Challenge implements Runnable {
        private final String users;
        private final String message;

        public Challenge(String users, String message) {
            this.users = users;
            this.message = message;
        }

        @Override
        public void run() {
            // users is passed as the provider's title argument.
            userCenter.challenge(users, message);
        }
    }

    public class Like implements Runnable {
        @Override
        public void run() {
            userCenter.like();
        }
    }
}
