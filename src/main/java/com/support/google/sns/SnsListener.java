/*
 * Callbacks fired when SNS login, friend lists, invites, challenges and likes finish.
 */
package com.support.google.sns;

/**
 * Results of the SNS provider's requests.
 */
public interface SnsListener {
    void onReceiveLoginResult(boolean succeed);

    void onReceiveFriends(String friendsJson);

    void onReceiveInviteResult(boolean invoked);

    void onReceiveChallengeResult(int status);

    void onReceiveLikeResult(boolean liked);
}
