// Stand-in for Google Play Games: the clients of a signed-in account; their calls succeed while that account is
// signed in (standin.GoogleAccounts) and fail with SIGN_IN_REQUIRED otherwise.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.CompletableTask;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

import standin.GoogleAccounts;

public class Games {
    /**
     * Both arguments are ignored in this stub, so the client belongs to no activity or account,
     * unlike Play Games, whose client acts for that account.
     */
    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(account);
    }

    static <T> Task<T> whenSignedIn(GoogleSignInAccount account, Callable<T> work) {
        return CompletableTask.later(() -> {
            if (account == null || account != GoogleAccounts.signedIn())
                throw new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_REQUIRED, "Not signed in", null));
            return work.call();
        });
    }
}
