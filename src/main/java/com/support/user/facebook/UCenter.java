/*
 * Wraps the Facebook SDK behind SnsProvider for login, user and friend data, challenges and
 * sharing. init hands the SDK a completion callback that creates callbackManager and registers
 * loginCallback on it; onActivityResult then passes activity results to that manager, which is how
 * login and challenge outcomes come back. A successful login builds selfJson, reports to the
 * listener, resends any challenge kept after a token error, and starts a friends query whose
 * result is cached in friendsJson. Most public calls first pass isValid, which needs initialized
 * to be true and the held activity to still exist. Every result reaches the caller only through
 * the SnsListener given to setListener.
 */
package com.support.user.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.async.AsyncExecutor;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.facebook.a_2;
import com.facebook.appevents.g;
import com.facebook.e;
import com.facebook.i;
import com.facebook.internal.ab;
import com.facebook.internal.ac;
import com.facebook.internal.z;
import com.facebook.login.j;
import com.facebook.login.l;
import com.facebook.login.q;
import com.facebook.m;
import com.facebook.p;
import com.facebook.share.b.v;
import com.facebook.share.b.y;
import com.facebook.t;
import com.facebook.w;
import com.facebook.x;
import com.support.google.sns.SnsProvider;
import com.support.google.sns.SnsListener;
import com.support.google.RemoteConfig2;
import com.support.google.ServerSync;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook login, friends, game requests and sharing.
 */
public class UCenter implements SnsProvider {

    /**
     * Held weakly so a finished activity is not kept alive; isValid treats a cleared reference as
     * invalid, so init or setActivity must have set it first.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Many paths call it without a null check, so it must be set before login, challenges or
     * friend loading run; release sets it to null.
     */
    SnsListener listener;
    /**
     * Created inside the SDK completion callback, so it stays null until that callback has run;
     * onActivityResult skips forwarding while it is null.
     */
    e callbackManager;
    /**
     * Null until updateSelf finds a current profile; getSelf returns "{}" in that case.
     */
    private String selfJson;
    /**
     * Set once a friends request succeeds, to "[]" for an empty list. While it is non-null
     * loadFriends sends no new request, and failed requests leave it null so a later call can
     * retry.
     */
    private String friendsJson;
    /**
     * Set to false below API 16 and by release; nothing here sets it back to true.
     */
    private boolean initialized = true;
    /**
     * Taken from config.friends; it decides whether login asks for user_friends and whether
     * loadFriends runs at all.
     */
    private boolean friendsEnabled;
    /**
     * Created on the first init only; later init calls keep the same instance.
     */
    private AsyncExecutor executor;
    /**
     * Title and message of a challenge that failed with error 190; retryChallenge consumes and
     * clears it after the next successful login.
     */
    private Bundle retryBundle;

    @Override
    public void init(Activity activity, RemoteConfig2.SnsConfig config) {
        activityRef = new WeakReference<>(activity);
        friendsEnabled = config.friends;

        // On these old versions no SDK setup happens and isValid fails for every later call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            initialized = false;
            return;
        }

        if (executor == null) {
            executor = new AsyncExecutor(3);
        }

        // Extra SDK logging is turned on only when SdkLog.debug() is true.
        if(SdkLog.debug()) {
            m.d();
            m.a(w.APP_EVENTS);
        }

        g.a(g.a_2.a);
        // The callback manager and login callback are built in the completion callback passed
        // here, so they exist only after setup finishes.
        m.a(activity.getApplication(), new m.a_2() {
            @Override
            public void a() {
                callbackManager = new com.facebook.internal.e();
                com.facebook.login.m manager = com.facebook.login.m.a();
                e registered = callbackManager;
                com.facebook.g loginCallback = new com.facebook.g() {
                    @Override
                    public void a(Object loginResult) {
                        SdkLog.log("ufb#login success");
                        a_2 token = a_2.a();
                        // When x.a() already returns an object, success is reported at once.
                        // Otherwise a request made with token.e returns JSON whose id, name parts
                        // and link are turned into an x and stored through x.a(profile) before the
                        // same steps run.
                        if (x.a() != null) {
                            updateSelf();
                            listener.onReceiveLoginResult(true);
                            // retryChallenge runs after onReceiveLoginResult(true), so the
                            // listener learns of the login before a kept challenge is sent again.
                            retryChallenge();

                            // refresh friends
                            if (!loadFriends()) {
                                listener.onReceiveFriends("[]");
                            }
                        } else {
                            ab.a(token.e, new ab.a_2() {
                                @Override
                                public void a(JSONObject jsonObject) {
                                    String id = jsonObject.optString("id");
                                    if (id == null) {
                                        return;
                                    }
                                    String link = jsonObject.optString("link");
                                    x profile = new x(id,
                                            jsonObject.optString("first_name"),
                                            jsonObject.optString("middle_name"),
                                            jsonObject.optString("last_name"),
                                            jsonObject.optString("name"),
                                            link != null ? Uri.parse(link) : null);
                                    x.a(profile);
                                    updateSelf();
                                    listener.onReceiveLoginResult(true);
                                    retryChallenge();

                                    // refresh friends
                                    if (!loadFriends()) {
                                        listener.onReceiveFriends("[]");
                                    }
                                }

                                @Override
                                public void a(i e) {
                                    SdkLog.log("ufb#Got unexpected exception: " + e);
                                    listener.onReceiveLoginResult(false);
                                }
                            });
                        }
                    }

                    @Override
                    public void a() {
                        // user cancelled the login
                        SdkLog.log("ufb#login cancel");
                        // Cancel and error take the same path: a_2.a(null) is called, then the
                        // listener gets false.
                        a_2.a(null);
                        listener.onReceiveLoginResult(false);
                    }

                    @Override
                    public void a(i e) {
                        SdkLog.log("ufb#login fail " + e.toString());
                        a_2.a(null);
                        listener.onReceiveLoginResult(false);
                    }
                };
                // registered is the object created above, so this check passes and the cast on the
                // next line can rely on it.
                if (!(registered instanceof com.facebook.internal.e)) {
                    throw new i("Unexpected CallbackManager, please use the provided Factory.");
                }
                ((com.facebook.internal.e) registered).b(com.facebook.internal.e.b.Login.a(), new com.facebook.internal.e.c() {
                    @Override
                    public void a(int resultCode, Intent data) {
                        manager.a(resultCode, data, loginCallback);
                    }
                });
                a_2.d();
            }
        });
        g.a(activity.getApplication());
        SdkLog.log("ufb#init success!!");
    }


    /**
     * This sets selfJson to a JSON string with id, name and picture URL, or to null when there is
     * no current profile. The values are quoted as JSON strings, so a name containing a quote stays
     * in its value.
     */
    final void updateSelf() {
        x profile = x.a();
        if (profile != null) {
            SdkLog.log("ufb#update self success");
            String token = a_2.b()?a_2.a().e:"";
            String userId = profile.a;
            ac.a(userId, "userId");
            int width = Math.max(128, 0);
            int height = Math.max(128, 0);
            if (width == 0 && height == 0) {
                throw new IllegalArgumentException("Either width or height must be greater than 0");
            }
            // profile picture url of the graph api
            Uri.Builder builder = Uri.parse(z.b()).buildUpon()
                    .path(String.format(Locale.US, "%s/%s/picture", m.i(), userId));
            if (height != 0) {
                builder.appendQueryParameter("height", String.valueOf(height));
            }
            if (width != 0) {
                builder.appendQueryParameter("width", String.valueOf(width));
            }
            builder.appendQueryParameter("migration_overrides", "{october_2012:true}");
            if (!ab.a(token)) {
                builder.appendQueryParameter("access_token", token);
            }
            Uri pictureUri = builder.build();
            // For id 42 and name Ann this gives {"id":"42", "name":"Ann", "picture":"<url>"}.
            selfJson = String.format(
                    "{\"id\":%s, " +
                            "\"name\":%s, " +
                            "\"picture\":%s}",
                    JSONObject.quote(profile.a),
                    JSONObject.quote(profile.b),
                    JSONObject.quote(pictureUri.toString())
                    );
            // Each updateSelf that finds a profile stores the id and asks ServerSync to send its
            // token again.
            SdkEnv.setFacebookId(profile.a);
            ServerSync.getInstance().sendToken();
        }
        else {
            SdkLog.log("ufb#update self fails");
            selfJson = null;
        }
    }

    /**
     * Starts the friends request and returns true, or returns false without calling the listener
     * when friends are disabled or already loaded. Success and failure arrive later through
     * onReceiveFriends. If building or sending the request throws, the listener gets "[]" at once
     * and true is still returned.
     */
    final boolean loadFriends() {
        if (friendsJson != null || !friendsEnabled) {
            return false;
        }
            // The picture field asks for a 128 by 128 picture nested in each friend; the callback
            // flattens it to its url.
            String[] fields = new String[]{"id", "name", "picture.height(128).width(128)"};
        try {
            p request = new p(
                    a_2.a(),
                    "me/friends");

            // The fields are put into the request's own parameter bundle d, which is then stored
            // back on the request.
            Bundle parameters = request.d;
            parameters.putString("fields", TextUtils.join(",", fields));
            request.d = parameters;
            request.a(new p.b() {
                @Override
                public void a(t response) {
                    com.facebook.l error = response.b;
                    i exception = (error == null ? null : error.f);

                    // A response with neither data nor error is treated as a failure, so response.a
                    // is non-null whenever the success branch reads it.
                    if (response.a == null && exception == null) {
                        exception = new i("GraphObjectPagingLoader received neither a result nor an error.");
                    }
                    if (exception == null) {
                        JSONArray array = response.a.optJSONArray("data");
                        if (array.length() > 0) {
                            // replace each picture object by its url
                            for (int i = array.length() - 1; i >= 0; i--) {
                                try {
                                    JSONObject obj = array.getJSONObject(i);
                                    JSONObject pictureObj = obj.getJSONObject("picture").getJSONObject("data");
                                    obj.put("picture", pictureObj.getString("url"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Caching here means later loadFriends and getFriends calls send no
                            // new request.
                            friendsJson = array.toString();
                            listener.onReceiveFriends(friendsJson);
                            SdkLog.log("ufb#friends " + friendsJson);
                        }
                        else {
                            SdkLog.log("ufb#friends 0");
                            // An empty result is cached as "[]" as well, so it is not fetched
                            // again.
                            friendsJson = "[]";
                            listener.onReceiveFriends(friendsJson);
                        }
                    } else {
                        // Errors are not cached, so the next loadFriends or getFriends call sends
                        // the request again.
                        exception.printStackTrace();
                        listener.onReceiveFriends("[]");
                    }
                }
            });
            // The request is sent only after its callback has been attached.
            request.a();

            return true;
        } catch (Exception | Error ex) {
            ex.printStackTrace();
        }
        listener.onReceiveFriends("[]");

        return true;
    }

    @Override
    public void setActivity(Activity activity) {
        // we retain the new activity
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void setListener(SnsListener listener) {
        this.listener = listener;
    }


    @Override
    public void check() {
        // Only logs when the provider is invalid; the result is discarded.
        isValid();
    }

    /**
     * After this isValid fails from then on, because init never sets initialized back to true.
     */
    public void release() {
        listener = null;
        initialized = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dropped until init's completion callback has created callbackManager.
        if (isValid() && callbackManager != null) {
            SdkLog.log("ufb#result: " + resultCode);
            callbackManager.a(requestCode, resultCode, data);
        }
    }

    private boolean isValid() {
        boolean valid = (initialized && activityRef.get() != null);
        if (!valid) {
            try {
                // The exception is thrown and caught at once so a stack trace and message are
                // logged; it never leaves the method.
                throw new RuntimeException("ufb#not valid: init " + initialized);
            } catch (Exception ex) {
                ex.printStackTrace();
                SdkLog.log(ex.getLocalizedMessage());
            }
        }
        return valid;
    }

    @Override
    public void login() {
        // When invalid, the failure goes to the listener instead of being thrown.
        if (!isValid()) {
            listener.onReceiveLoginResult(false);
            return;
        }

        List<String> permissions = friendsEnabled ? Arrays.asList(publicProfilePermission, userFriendsPermission) : Arrays.asList(publicProfilePermission);
        com.facebook.login.m manager = com.facebook.login.m.a();
        Activity activity = activityRef.get();
        // Any permission for which m.a(permission) is true makes login throw i before a request is
        // built.
        for (String permission : permissions) {
            if (com.facebook.login.m.a(permission)) {
                throw new i(String.format("Cannot pass a publish or manage permission (%s) to a request for read authorization",
                        permission));
            }
        }
        // Each call gets a fresh random UUID string as its last argument.
        j.c request = new j.c(manager.a,
                Collections.unmodifiableSet(new HashSet<>(permissions)),
                manager.b_3, manager.c, m.l(), UUID.randomUUID().toString());
        request.f = a_2.b();
        q delegate = new com.facebook.login.m.a_2(activity);
        l logger = com.facebook.login.m.b.a(delegate.a());
        // Logging runs only when a logger exists for the delegate; a JSONException while building
        // extras leaves "6_extras" out of the bundle.
        if (logger != null) {
            Bundle bundle = l.a(request.e);
            try {
                JSONObject extras = new JSONObject();
                extras.put("login_behavior", request.a.toString());
                extras.put("request_code", j.a());
                extras.put("permissions", TextUtils.join(",", request.b_3));
                extras.put("default_audience", request.c.toString());
                extras.put("isReauthorize", request.f);
                if (logger.c != null) {
                    extras.put("facebookVersion", logger.c);
                }
                bundle.putString("6_extras", extras.toString());
            } catch (JSONException ignored) {}
            logger.a.b("fb_mobile_login_start", bundle);
        }
        // This static registration passes results to the manager with a null callback. The handler
        // that calls loginCallback is the one registered on callbackManager in init.
        com.facebook.internal.e.a(com.facebook.internal.e.b.Login.a(), new com.facebook.internal.e.c() {
            @Override
            public void a(int resultCode, Intent data) {
                manager.a(resultCode, data, null);
            }
        });
        // If the login activity cannot be started, the failure is logged through m.a and the
        // exception is thrown to the caller, and the listener is not called.
        if (!com.facebook.login.m.a(delegate, request)) {
            i exception = new i("Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest.");
            com.facebook.login.m.a(delegate.a(), j.d.a_2.ERROR, null, exception, false, request);
            throw exception;
        }
    }

    @Override
    public boolean isLoggedIn() {
        if (isValid()) {
            a_2 token = a_2.a();
            // True only when a token exists and token.e() is false.
            return token != null && !token.e();
        }
        return false;
    }


    @Override
    public void logout() {
        if (isValid()) {
            com.facebook.login.m manager = com.facebook.login.m.a();
            // Exceptions raised while clearing are printed and swallowed, and the listener gets no
            // logout callback.
            try {
                a_2.a(null);
                x.a(null);
                manager.a(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void invite() {
        if (isValid()) {
            com.facebook.share.c.a_2.d();
        }

        // The listener gets false on every call, whether or not isValid passed.
        listener.onReceiveInviteResult(false);
    }

    @Override
    public void like() {
        if (isValid()) {
            com.facebook.share.a.g.d();
            com.facebook.share.a.g.e();
        }
        // As with invite, the listener gets false on every call.
        listener.onReceiveLikeResult(false);
    }

    @Override
    public void challenge(final String title, final String message) {
        if (!isValid()) {
            // An invalid provider reports zero recipients.
            listener.onReceiveChallengeResult(0);
                return;
            }


        com.facebook.share.c.b.d();
        com.facebook.share.c.b dialog = new com.facebook.share.c.b(activityRef.get());
        // Registered on callbackManager, so the dialog's outcome arrives through onActivityResult.
        dialog.a(callbackManager, new com.facebook.g() {
            @Override
            public void a(Object challengingResult) {
                List<String> challenges = ((com.facebook.share.c.b.a_2) challengingResult).b;
                // The listener gets the number of recipients; a null list counts as 0.
                int size = challenges == null ? 0: challenges.size();
                listener.onReceiveChallengeResult(size);
            }

            @Override
            public void a() {
                listener.onReceiveChallengeResult(0);
            }

            @Override
            public void a(i error) {
                error.printStackTrace();
                // Graph error code 190 is matched on the error's text. On that error the title and
                // message are saved in retryBundle and a new login starts, whose success sends
                // them again. The listener still receives 0 for this attempt.
                if (error.toString().contains("facebookErrorCode: 190")) {
                    // token error: keep the request and log in again
                    retryBundle = new Bundle();
                    retryBundle.putString("title", title);
                    retryBundle.putString("message", message);
                    login();
                }
                listener.onReceiveChallengeResult(0);
            }
        });
        // The title goes into builder field d and the message into field a before the content is
        // shown.
        com.facebook.share.b.d.b builder = new com.facebook.share.b.d.b();
        builder.d = title;
        builder.a = message;

        com.facebook.share.b.d content = new com.facebook.share.b.d(builder, (byte) 0);
        dialog.a(content);
    }




    /**
     * Sends the challenge that a token error kept, once the login it started has succeeded.
     */
    private void retryChallenge() {
        // retryBundle is cleared before challenge runs, so a 190 error in that call can store a
        // new bundle without it being wiped afterwards.
        if (retryBundle != null) {
            Bundle retry = retryBundle;
            retryBundle = null;
            challenge(retry.getString("title"), retry.getString("message"));
        }
    }

    @Override
    public String getSelf() {
        if (isValid()) {
            // Built only on demand; if updateSelf still finds no profile, "{}" is returned.
            if (selfJson == null) {
                updateSelf();
            }
            return selfJson != null ? selfJson : "{}";
        }
        return "{}";
    }

    @Override
    public String getFriends() {
        if (isValid()) {
            // The first call only starts loading and returns "[]". The list reaches the listener
            // when the request completes, and later calls return the cached value.
            if (friendsJson == null) {
                loadFriends();
                return "[]";
            }
            return friendsJson != null ? friendsJson : "[]";
        }
        return "[]";
    }


    public String getUserId() {
        // Returns the profile id when valid and a profile exists; otherwise a fixed fallback
        // value.
        if (isValid()) {
            x profile = x.a();
            if (profile != null) {
                return profile.a;
            }
        }
        return "0000000000000000";
    }

    final static public String userFriendsPermission = "user_friends";
    final static public String publicProfilePermission = "public_profile";
    final static public String emailPermission = "email";


    @Override
    public boolean sharePhoto(Bitmap bitmap) {
        // Uses SdkEnv's current activity instead of activityRef and skips isValid. True means only
        // that the dialog was asked to show; the share outcome is not reported.
        Activity activity = SdkEnv.getActivity();
        if (activity != null) {
            v.a_2 photoBuilder = new v.a_2();
            photoBuilder.b = bitmap;
            v photo = photoBuilder.a();
            com.facebook.share.b.w content = new com.facebook.share.b.w.a_2()
                    .a(photo)
                    .a();

            com.facebook.share.c.c dialog = new com.facebook.share.c.c(activity);
            dialog.a(content, com.facebook.share.c.c.c_2.AUTOMATIC);
            return true;
        }
        return false;
    }

    @Override
    public boolean shareVideo(String url) {
        Activity activity = SdkEnv.getActivity();
        if (activity != null) {
            y.a_2 videoBuilder = new y.a_2();
            // The url string is parsed with Uri.parse and shown through the same dialog as photos,
            // in AUTOMATIC mode.
            videoBuilder.b = Uri.parse(url);
            y video = videoBuilder.a();
            com.facebook.share.b.z.a_2 contentBuilder = new com.facebook.share.b.z.a_2().a(video);
            com.facebook.share.b.z videoContent = new com.facebook.share.b.z(contentBuilder, (byte) 0);
            com.facebook.share.c.c dialog = new com.facebook.share.c.c(activity);
            dialog.a(videoContent, com.facebook.share.c.c.c_2.AUTOMATIC);
            return true;
        }
        return false;
    }

    public void noop() {}

}
