// Stand-in for Google Play Games achievements: records steps and unlocks per account in standin.GoogleAccounts.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import standin.GoogleAccounts;

public class AchievementsClient {
    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** Adds numSteps to the achievement's steps; the result (unlocked by this call) is false, as no step totals are known. */
    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        return Games.whenSignedIn(account, () -> {
            GoogleAccounts.achievements(account.getId()).merge(id, numSteps, Integer::sum);
            return false;
        });
    }

    public Task<Void> unlockImmediate(String id) {
        return Games.whenSignedIn(account, () -> {
            GoogleAccounts.unlocked(account.getId()).add(id);
            return null;
        });
    }

    public Task<Intent> getAchievementsIntent() {
        return Games.whenSignedIn(account, () -> new Intent(GoogleAccounts.SHOW_ACHIEVEMENTS));
    }
}
