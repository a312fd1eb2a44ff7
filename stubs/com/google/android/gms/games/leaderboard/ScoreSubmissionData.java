// Stand-in for Google Play Games leaderboards: the result of a score submission.
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {
}
