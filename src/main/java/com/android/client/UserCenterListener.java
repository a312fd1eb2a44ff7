package com.android.client;

/**
 * The game's listener for the SNS user center's results.
 */
public interface UserCenterListener {
    /**
     * An interface, so a game implements all five results.
     */
    void onReceiveLoginResult(boolean succeed);

    void onReceiveFriends(String friendsJson);

    void onReceiveInviteResult(boolean invoked);

    void onReceiveChallengeResult(int status);

    void onReceiveLikeResult(boolean liked);
}
