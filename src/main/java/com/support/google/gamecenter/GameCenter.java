/*
 * Declares a game-services backend. It is handed the activity at creation and whenever it changes,
 * receives activity results, and reports each sign-in, sign-out, achievement or score request
 * through the nested Callback's success or failure method.
 */
package com.support.google.gamecenter;

import android.app.Activity;
import android.content.Intent;

/**
 * A game center (com.support.ga.UCenter): sign-in, achievements and leaderboards.
 */
public interface GameCenter {
    interface Callback {
        void onSuccess();

        void onFails();
    }

    void onCreate(Activity activity);

    void updateActivity(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void login(Callback callback);

    void signIn(Callback callback);

    boolean isSignedIn();

    boolean isAvailable();

    void logout(Callback callback);

    void unlockAchievement(String id, int step, Callback callback);

    void showAchievements();

    void submitScore(String id, long score, Callback callback);

    void showLeaderboards(String... id);
}
