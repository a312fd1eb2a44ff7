// Stand-in for Google Play Games leaderboards: records submitted scores per account in standin.GoogleAccounts.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

import standin.GoogleAccounts;

public class LeaderboardsClient {
    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> loadLeaderboardMetadata(boolean forceReload) {
        return Games.whenSignedIn(account, () -> null);
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        return Games.whenSignedIn(account, () -> {
            // Stores the last score sent even when it is lower, unlike Play Games, which keeps
            // each player's best score.
            GoogleAccounts.scores(account.getId()).put(leaderboardId, score);
            return new ScoreSubmissionData();
        });
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Games.whenSignedIn(account,
                () -> new Intent(GoogleAccounts.SHOW_LEADERBOARD).putExtra("leaderboardId", leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Games.whenSignedIn(account, () -> new Intent(GoogleAccounts.SHOW_ALL_LEADERBOARDS));
    }
}
