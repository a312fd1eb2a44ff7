package com.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.support.google.sns.SnsListener;
import com.support.google.user.UserCenterManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.FacebookAccounts;
import standin.GoogleAccounts;

public class UserCenterTest extends SdkTestBase {
    private final List<String> got = new ArrayList<>();
    /**
     * Filled through the static userCenterListener set in reset, and compared with got.
     */
    private final List<String> also = new ArrayList<>();

    /** Records the user center's results into a list. */
    private static class Recorder implements UserCenterListener, SnsListener, GoogleListener {
        final List<String> into;

        Recorder(List<String> into) {
            this.into = into;
        }

        public void onReceiveLoginResult(boolean succeed) { into.add("login " + succeed); }

        public void onReceiveFriends(String friendsJson) { into.add("friends " + friendsJson); }

        public void onReceiveInviteResult(boolean invoked) { into.add("invite " + invoked); }

        public void onReceiveChallengeResult(int status) { into.add("challenge " + status); }

        public void onReceiveLikeResult(boolean liked) { into.add("like " + liked); }

        public void onSuccess() { into.add("ok"); }

        public void onFails() { into.add("fails"); }
    }

    @Before
    public void reset() {
        UserCenterManager.getInstance().userCenter = null;
        UserCenterManager.getInstance().googleLogin = null;
        FacebookAccounts.clear();
        GoogleAccounts.clear();
        AndroidSdk.userCenterListener = new Recorder(also);
    }

    private Activity launch() throws Exception {
        Activity activity = start(new AndroidSdk.Builder().setUserCenterListener(new Recorder(got)));
        // Drops what the start itself reported, so each test sees only its own steps.
        got.clear();
        also.clear();
        return activity;
    }

    /** Answers the screen the activity started last with resultCode; returns its action. */
    private static String answer(Activity activity, int resultCode) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The request code comes from the started screen so the SDK routes the result to the flow
        // that asked for it. The result carries an empty intent.
        AndroidSdk.onActivityResult(started.requestCode, resultCode, new Intent());
        idle();
        return started.intent.getAction();
    }

    @Test
    public void facebookLoginGivesUserAndFriendsAndRequestsReportToBothListeners() throws Exception {
        // A name with a quote and a backslash checks that me() escapes it into JSON that parses
        // back unchanged.
        FacebookAccounts.register("42", "Ann \"A\\B\"", "7", "Bob");
        Activity activity = launch();
        assertFalse(AndroidSdk.isLogin());
        assertEquals("{}", AndroidSdk.me());
        assertEquals("[]", AndroidSdk.friends());
        idle();
        // That load failed (no token) and is not cached, so login loads the friends again; then they are cached.
        AndroidSdk.login();
        idle();
        assertEquals("standin.facebook.LOGIN", answer(activity, Activity.RESULT_OK));
        assertTrue(AndroidSdk.isLogin());
        JSONObject me = new JSONObject(AndroidSdk.me());
        assertEquals("42", me.getString("id"));
        assertEquals("Ann \"A\\B\"", me.getString("name"));
        assertTrue(me.getString("picture").contains("/42/picture"));
        JSONArray friends = new JSONArray(AndroidSdk.friends());
        assertEquals("7", friends.getJSONObject(0).getString("id"));
        assertTrue(friends.getJSONObject(0).getString("picture").endsWith("/7/picture"));
        // The last entry must equal friends(), so the reloaded list is what is kept.
        assertEquals(List.of("friends []", "login true", "friends " + AndroidSdk.friends()), got);

        AndroidSdk.invite();
        AndroidSdk.like();
        AndroidSdk.challenge("7", "Beat me");
        idle();
        assertEquals("standin.facebook.GAME_REQUEST", answer(activity, Activity.RESULT_OK));
        AndroidSdk.logout();
        idle();
        assertFalse(AndroidSdk.isLogin());
        // subList(3) skips the three login-time entries. Invite and like report false, while the
        // challenge, answered on its request screen, reports 1.
        assertEquals(List.of("invite false", "like false", "challenge 1"), got.subList(3, got.size()));
        // The recorder set directly on AndroidSdk got the same sequence.
        assertEquals(got, also);
    }

    @Test
    public void loginFailsWithoutAccountWhenCancelledAndWithoutUserCenter() throws Exception {
        Activity activity = launch();
        AndroidSdk.login();
        idle();
        // No account is registered, so answering the login screen with OK still fails.
        answer(activity, Activity.RESULT_OK);
        AndroidSdk.login();
        idle();
        FacebookAccounts.register("42", "Ann");
        // An account now exists but the screen is cancelled, so the second login fails too.
        answer(activity, Activity.RESULT_CANCELED);
        assertFalse(AndroidSdk.isLogin());

        // Without a user center, each call reports failure at once: login false, invite false,
        // challenge 0, like false. me and friends return empty JSON.
        UserCenterManager.getInstance().userCenter = null;
        AndroidSdk.login();
        AndroidSdk.invite();
        AndroidSdk.challenge("7", "hi");
        AndroidSdk.like();
        assertEquals("{}", AndroidSdk.me());
        assertEquals("[]", AndroidSdk.friends());
        assertEquals(List.of("login false", "login false", "login false", "invite false", "challenge 0", "like false"), got);
    }

    @Test
    public void challengeFailingWithTokenError190StartsALoginAgain() throws Exception {
        FacebookAccounts.register("42", "Ann", "7", "Bob");
        Activity activity = launch();
        AndroidSdk.challenge("7", "Beat me");
        idle();
        // Without a login, the challenge reports 0 and a login screen is started.
        assertEquals(List.of("challenge 0"), got);
        assertEquals("standin.facebook.LOGIN", answer(activity, Activity.RESULT_OK));
        assertEquals("login true", got.get(1));
        // The new login sends the challenge again.
        assertEquals("standin.facebook.GAME_REQUEST", answer(activity, Activity.RESULT_OK));
        assertEquals("challenge 1", got.get(got.size() - 1));
    }

    @Test
    public void playGamesSignInAchievementsAndLeaderboards() throws Exception {
        Activity activity = launch();
        Recorder r = new Recorder(got);
        AndroidSdk.silentLoginGoogle(r);
        idle();
        // Silent sign-in without an account fails, yet the sign-in screen answered below was
        // started by it.
        assertEquals(List.of("fails"), got);
        GoogleAccounts.register("g1", "Gil");
        // The sign-in screen's success reaches the caller too.
        assertEquals(GoogleAccounts.SIGN_IN, answer(activity, Activity.RESULT_OK));
        assertEquals(List.of("fails", "ok"), got);
        assertTrue(AndroidSdk.isGoogleLogin());
        AndroidSdk.logoutGoogle(r);
        idle();
        assertFalse(AndroidSdk.isGoogleLogin());
        // Signed out, this update adds a "fails".
        AndroidSdk.updateGoogleAchievement("first_win", 1, r);

        AndroidSdk.loginGoogle(r);
        idle();
        AndroidSdk.updateGoogleAchievement("first_win", 1, r);
        AndroidSdk.updateGoogleAchievement("collector", 3, r);
        AndroidSdk.updateGoogleAchievement("unknown", 1, r);
        AndroidSdk.updateGoogleLeaderBoard("score", 120, r);
        AndroidSdk.updateGoogleLeaderBoard("unknown", 1, r);
        idle();
        // After the five updates, three report ok and two fail. The entries are in arrival order.
        assertEquals(List.of("fails", "ok", "ok", "fails", "ok", "fails", "fails", "ok", "ok", "ok"), got);
        assertTrue(GoogleAccounts.unlocked("g1").contains("ach_first_win"));
        assertEquals(3, (int) GoogleAccounts.achievements("g1").get("ach_collector"));
        assertEquals(120L, (long) GoogleAccounts.scores("g1").get("lb_score"));

        AndroidSdk.showGoogleAchievements();
        AndroidSdk.showGoogleLeaderBoards("score");
        AndroidSdk.showGoogleLeaderBoards();
        idle();
        // The three screens are read back last first: all leaderboards, then the named one, then
        // achievements.
        assertEquals(GoogleAccounts.SHOW_ALL_LEADERBOARDS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("lb_score", shadowOf(activity).getNextStartedActivity().getStringExtra("leaderboardId"));
        assertEquals(GoogleAccounts.SHOW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(AndroidSdk.isGoogleSupport());
        GoogleAccounts.setAvailable(false);
        assertFalse(AndroidSdk.isGoogleSupport());
        // A sign-out that fails is reported.
        AndroidSdk.logoutGoogle(r);
        idle();
        assertEquals("fails", got.get(got.size() - 1));
    }

    @Test
    public void sharingGoesThroughTheShareDialog() throws Exception {
        FacebookAccounts.register("42", "Ann");
        Activity activity = launch();
        Application app = RuntimeEnvironment.getApplication();
        AndroidSdk.share();
        // Plain share sends a text that ends in the app's store id.
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + app.getPackageName()));
        AndroidSdk.share("Play with me");
        // share(text) starts Unity3dPlayerActivity, and only running it starts the chooser that
        // carries the text.
        Robolectric.buildActivity(Unity3dPlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("Play with me", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        AndroidSdk.login();
        idle();
        answer(activity, Activity.RESULT_OK);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // After a Facebook login, both a bitmap and a PNG path can be shared. The share screen's
        // photo list holds a bitmap that is not recycled.
        assertTrue(AndroidSdk.shareBitmap(bitmap));
        File png = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(AndroidSdk.shareBitmap(png.getPath()));
        ArrayList<Bitmap> shared = shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra("photos");
        assertFalse(shared.get(0).isRecycled());

        AndroidSdk.shareVideo("file:///clip.mp4");
        // The video share also goes through Unity3dPlayerActivity before the screen with the video
        // extra is started.
        Robolectric.buildActivity(Unity3dPlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("file:///clip.mp4", shadowOf(activity).getNextStartedActivity().getParcelableExtra("video").toString());
    }

    /** A game activity that keeps the actions of the screens started from it. */
    public static class Game extends Activity {
        /**
         * Only the actions are recorded, without starting anything, so both login screens can be
         * seen on this activity.
         */
        final List<String> started = new ArrayList<>();

        @Override
        public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
            started.add(intent.getAction());
        }
    }

    @Test
    public void resumeHandsTheNewActivityToBothUserCenters() throws Exception {
        launch();
        Game next = Robolectric.buildActivity(Game.class).setup().get();
        // After a resume with the new activity, the Facebook and Google logins start their screens
        // from it, in call order.
        AndroidSdk.onResume(next);
        AndroidSdk.login();
        AndroidSdk.loginGoogle(null);
        idle();
        assertEquals(List.of("standin.facebook.LOGIN", GoogleAccounts.SIGN_IN), next.started);
    }
}
