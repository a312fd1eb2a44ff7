/*
 * Declares a social-network backend. Set up with an activity and the SNS config, then given the
 * current activity and a listener, it runs login, invite, like and challenge requests whose
 * outcomes reach that listener, and shares photos or videos.
 */
package com.support.google.sns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.support.google.RemoteConfig2;

/**
 * A social network user center (com.support.user.<sns.api>.UCenter); results go to its SnsListener.
 */
public interface SnsProvider {
    void init(Activity activity, RemoteConfig2.SnsConfig config);

    void setActivity(Activity activity);

    void setListener(SnsListener listener);

    void check();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void login();

    boolean isLoggedIn();

    void logout();

    void invite();

    void like();

    void challenge(String title, String message);

    String getSelf();

    String getFriends();

    boolean sharePhoto(Bitmap bitmap);

    boolean shareVideo(String url);
}
