/*
 * Connects the GameCenter interface to Google Play Games sign-in, achievements and leaderboards.
 * onCreate and updateActivity keep a weak reference to the current activity, and every UI step
 * reads it, giving up or reporting failure once the activity is gone. Sign-in tries a stored
 * account with the games scopes, then silent sign-in, then the explicit sign-in screen. That
 * screen's result only arrives if the host forwards onActivityResult here. onLoginSuccess sets the
 * signed-in flag and builds the achievements and leaderboards clients. Caller-facing achievement
 * and leaderboard ids are translated to platform ids through RemoteConfig2's game center config.
 * onCreate must run first, since most other methods dereference activityRef.
 */
package com.support.ga;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.support.google.RemoteConfig2;
import com.support.google.gamecenter.GameCenter;

import java.lang.ref.WeakReference;

public class UCenter implements GameCenter {
    /**
     * Held weakly so this object does not keep a finished activity alive; get() can return null at
     * any time.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Both clients are built only in onLoginSuccess, and only when the activity is still alive.
     * They can therefore be null even while signedIn is true.
     */
    private LeaderboardsClient leaderboardsClient;
    private AchievementsClient achievementsClient;
    /**
     * Set by onLoginSuccess and cleared when a logout task completes; it is never re-checked
     * against the account's actual state.
     */
    private boolean signedIn;

    @Override
    public void onCreate(Activity activity) {
        Log.d("Google", "Google Game Center created");
        activityRef = new WeakReference<>(activity);

        GoogleSignInOptions options = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // Only a stored account that already holds the games scopes counts here. No sign-in
        // attempt is made otherwise, and the null callback means nobody is waiting for a result.
        if (GoogleSignIn.hasPermissions(account, options.getScopeArray())) {
            onLoginSuccess(null, account);
        }
    }

    @Override
    public void updateActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
        // Pointing the popup view at the new activity's decor view makes Games pop-ups appear over
        // the current screen.
        try {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            if (account != null)
                Games.getGamesClient(activity, account).setViewForPopups(activity.getWindow().getDecorView());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the explicit sign-in result is handled. Results for the GMS resolution and the
        // achievement and leaderboard screens are ignored.
        if (requestCode == RC_SIGN_IN) {
            Log.d("Google", "Google Sign in result callback from Google SDK");
            // Without an intent there is no sign-in result to parse, so the stored callback, if
            // any, is told of failure.
            if (intent == null) {
                if (callback != null) {
                    Log.d("Google", "Google, BAD, login Failed");
                    callback.onFails();
                }
                return;
            }
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                Log.d("Google", "Google, Great, login success");
                onLoginSuccess(callback, account);
            } else {
                String message = result.getStatus().getStatusMessage();
                // When the status carries no message, the name of its status code is shown
                // instead.
                if (message == null || message.isEmpty()) {
                    message = GoogleSignInStatusCodes.getStatusCodeString(result.getStatus().getStatusCode());
                }
                Activity activity = activityRef.get();
                // The dialog appears only if the activity is still alive. Pressing OK starts the
                // status's resolution under request code GMS, which this method does not handle
                // when it returns.
                if (activity != null)
                    new AlertDialog.Builder(activity).setMessage(message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        result.getStatus().startResolutionForResult(activity, GMS);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).show();
                // The field set by login is reported to whether or not the dialog was shown.
                GameCenter.Callback callback = this.callback;

                if (callback != null) {
                    callback.onFails();
                }
            }
        }
    }

    /**
     * Set only when login falls back to the explicit screen. It is not cleared after
     * onActivityResult uses it, so a later sign-in result reports to the same callback.
     */
    private Callback callback;

    private void onLoginSuccess(final Callback callback, GoogleSignInAccount account) {
        Log.d("Google", "Google onLoginSuccess");
        // The flag is set before the activity check. If the activity has gone, the clients keep
        // their earlier values or stay null.
        signedIn = true;
        Activity activity = activityRef.get();
        if (activity != null) {
            achievementsClient = Games.getAchievementsClient(activity, account);
            leaderboardsClient = Games.getLeaderboardsClient(activity, account);
            // Passing true forces the metadata to be reloaded. The returned task is not observed.
            leaderboardsClient.loadLeaderboardMetadata(true);
            Games.getGamesClient(activity, account).setViewForPopups(activity.getWindow().getDecorView());
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * RC_SIGN_IN is the only code checked in onActivityResult; GMS is used for the resolution
     * started from the failure dialog.
     */
    private static final int RC_SIGN_IN = 327, GMS = 12345;

    /**
     * Tries a stored account first, then silent sign-in, then the explicit sign-in screen.
     * callback_ is stored in the field that onActivityResult reports to when that screen opens.
     */
    @Override
    public void login(final Callback callback_) {
        // With no live activity the caller is failed at once, so callback_ must be non-null on
        // that path.
        Activity activity = activityRef.get();
        if (activity != null) {
            GoogleSignInOptions options = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            if (GoogleSignIn.hasPermissions(account, options.getScopeArray())) {
                onLoginSuccess(callback_, account);
            } else {
                Task<GoogleSignInAccount> task = GoogleSignIn.getClient(activity, options).silentSignIn();
                // Registering the listener with the activity scopes it to that activity, so it is
                // dropped if the activity stops before the task completes.
                task.addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            // The signed in account is stored in the task's result.
                            Log.d("Google", "Slient Login success");
                            GoogleSignInAccount account = task.getResult();
                            onLoginSuccess(callback_, account);
                        } else {
                            // The caller is told of failure before the explicit sign-in screen
                            // opens; the screen's result reaches it again through the field
                            // callback.
                            if (callback_ != null)
                                callback_.onFails();
                            // The field must be set before the sign-in screen starts, because
                            // onActivityResult reads it to report the screen's outcome.
                            callback = callback_;
                            Log.d("Google", "Slient Login failed, show the sign-in explicitly");
                            GoogleSignInClient client = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
                            Intent intent = client.getSignInIntent();
                            activity.startActivityForResult(intent, RC_SIGN_IN);
                        }
                    }
                });
            }
        } else {
            callback_.onFails();
        }
    }

    @Override
    public void signIn(Callback callback) {
        // Behaves exactly like login.
        login(callback);
    }

    @Override
    public boolean isSignedIn() {
        return signedIn;
    }

    @Override
    public boolean isAvailable() {
        Activity activity = activityRef.get();
        // Returns true only when an activity is alive and Play services reports SUCCESS; any other
        // status gives false.
        return activity != null && GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    @Override
    public void logout(final Callback callback) {
        Activity activity = activityRef.get();
        if (activity != null) {
            GoogleSignInClient client = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
            // Signs out through a client built with the same default games options used for
            // sign-in.
            client.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        callback.onSuccess();
                    } else {
                        callback.onFails();
                    }
                    // signedIn is cleared whatever the outcome.
                    signedIn = false;
                }
            });
        } else {
            // With no live activity there is no client to sign out with, so the caller is failed
            // and signedIn stays as it was.
            callback.onFails();
        }
    }

    /**
     * Intentionally empty, like onPause; no lifecycle work is needed here.
     */
    public void onResume() {

    }

    public void onPause() {

    }

    @Override
    public void unlockAchievement(String id, final int step, final Callback callback) {
        // Each failure path falls through to the onFails call at the end, while the two
        // asynchronous paths return early and report from their listeners instead. callback must
        // not be null.
        if (isSignedIn()) {
            if (achievementsClient != null) {
                // id is a key into the configured achievements map, and achievement.id is the
                // platform id sent to Games. An unknown key leads to failure.
                RemoteConfig2.GameCenterConfig.Achievement achievement = RemoteConfig2.getInstance().gameCenter.achievements.get(id);
                if (achievement != null) {
                    // Incremental achievements advance by step. Other achievements are unlocked
                    // outright, and step is ignored.
                    if (achievement.incremental) {
                        achievementsClient.incrementImmediate(achievement.id, step)
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        e.printStackTrace();
                                        SdkLog.log("Step Achievement:" + e.getMessage());
                                    }
                                }).addOnCompleteListener(new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(@NonNull Task<Boolean> task) {
                                // The failure listener above only logs; this completion listener
                                // is the one that reports to the caller, exactly once.
                                if (task.isSuccessful()) callback.onSuccess();
                                else callback.onFails();
                            }
                        });
                        return;
                    } else {
                        achievementsClient.unlockImmediate(achievement.id)
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        e.printStackTrace();
                                        SdkLog.log("Common Achievement:" + e.getMessage());
                                    }
                                })
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) callback.onSuccess();
                                        else callback.onFails();
                                    }
                                });
                        return;
                    }
                }
            }
            // Reached when the achievements client is still null or the id has no configured
            // achievement.
            SdkLog.log("Achievement fails " + achievementsClient + " id " + id);
        } else {
            SdkLog.log("not login");
        }
        callback.onFails();
    }

    @Override
    public void showAchievements() {
        if (isSignedIn()) {
            final Activity activity = activityRef.get();
            if (activity != null) {
                // If the user is not signed in, the activity is gone, or no client exists, the
                // call does nothing and reports nothing. A failed intent task is not observed
                // either.
                if (achievementsClient != null)
                    achievementsClient
                            .getAchievementsIntent()
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                                }
                            });
            }
        }
    }

    /**
     * These request codes are not handled by onActivityResult, so closing either screen reports
     * nothing back.
     */
    private final static int RC_ACHIEVEMENT_UI = 328;
    private final static int RC_LEADERBOARD_UI = 329;

    @Override
    public void submitScore(String id, long score, Callback callback) {
        // Uses the same two-step lookup as unlockAchievement. A missing client, an unknown id or
        // being signed out all end at the onFails call below.
        if (isSignedIn() && leaderboardsClient != null) {
            RemoteConfig2.GameCenterConfig.Leaderboard rank = RemoteConfig2.getInstance().gameCenter.leaderboards.get(id);
            if (rank != null) {
                leaderboardsClient.submitScoreImmediate(rank.id, score)
                        .addOnCompleteListener(new OnCompleteListener<ScoreSubmissionData>() {
                            @Override
                            public void onComplete(@NonNull Task<ScoreSubmissionData> task) {
                                if (task.isSuccessful()) callback.onSuccess();
                                else {
                                    // Printing the exception is wrapped so that any trouble
                                    // reading it never prevents onFails from being called.
                                    try {
                                        task.getException().printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    callback.onFails();
                                }
                            }
                        });
                return;
            }
        }
        callback.onFails();
    }

    @Override
    public void showLeaderboards(final String... id) {
        if (isSignedIn()) {
            final Activity activity = activityRef.get();
            if (activity != null && leaderboardsClient != null) {
                RemoteConfig2.GameCenterConfig.Leaderboard rank;
                Task<Intent> task;
                // Only the first id is used. For example, showLeaderboards("weekly", "daily")
                // opens only weekly's board, while showLeaderboards() or an unknown id opens the
                // list of all leaderboards.
                if (id.length != 0 && (rank = RemoteConfig2.getInstance().gameCenter.leaderboards.get(id[0])) != null) {
                    task = leaderboardsClient.getLeaderboardIntent(rank.id);
                } else {
                    task = leaderboardsClient.getAllLeaderboardsIntent();
                }
                task.addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        try {
                            // If no installed app can open the screen, the exception is caught and
                            // a toast is shown instead.
                            activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                        } catch (Exception e) {
                            e.printStackTrace();
                            SdkEnv.toast("Show Leader Board fails, maybe you should upgrade your Play Game app");
                        }
                    }
                });
            }
        }
    }
}
