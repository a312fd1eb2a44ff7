/*
 * payload builds each request: it adds the device UUID and the package to the message, wraps the
 * message with a method name, encrypts it through SdkBootstrap and puts the result under "data".
 * post then sends it form-encoded on the executor, and send skips any endpoint the config leaves
 * null. syncServer compares the reply with SdkBootstrap.configText and reports one of three
 * outcomes. scheduleReferrerLookup relies on the referrerSending flag under this object's lock and
 * on a cache mark.
 */
package com.support.google;

import com.android.async.AsyncExecutor;
import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the SDK's backend at the URLs the config names: config sync, push cancel, token and
 * referrer. Every message is posted as {"data": encodePayload(json)}; answers reach the main thread.
 */
public final class ServerSync {
    private static final ServerSync instance = new ServerSync();
    /**
     * Cache key of the tag that syncServer sends with each sync.
     */
    static final String USER_TAG = "_USER_TAG_";
    /**
     * Cache mark written once a referrer post has succeeded.
     */
    static final String REFERRER_SENT = "_REFERRER_SENT_";

    public final AsyncExecutor executor = new AsyncExecutor(2);
    /**
     * Guarded by this object's lock; true while a referrer post is queued or running.
     */
    private boolean referrerSending;

    public static ServerSync getInstance() {
        return instance;
    }

    public interface SyncCallback {
        void onSuccess(String extra);

        void onFailure(String extra);

        void onUntouched(String extra);
    }

    public static String encodePayload(String json) {
        return SdkBootstrap.encrypt(json);
    }

    public class SendData implements Runnable {
        final String url;
        final HashMap<String, String> params;

        public SendData(String url, HashMap<String, String> params) {
            this.url = url;
            this.params = params;
        }

        @Override
        public void run() {
            try {
                // Errors from post are only logged; nothing reaches the caller.
                post(url, params);
            } catch (IOException e) {
                SdkLog.log("Sync#send fails " + url + " " + e);
            }
        }
    }

    static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Keys are written as they are and values are URL-encoded, joined with "&"; for
            // example, {"data": "a+b"} becomes "data=a%2Bb".
            body.append(body.length() > 0 ? "&" : "").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten-second limits for connecting and for each read.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 becomes an IOException carrying the code; the body is read as
        // text only on 200.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        return SdkCache.readText(connection.getInputStream());
    }

    private static HashMap<String, String> payload(String method, JSONObject message) throws JSONException {
        // The caller's own message object gets uuid and pkg added.
        message.put("uuid", SdkEnv.getUUID());
        message.put("pkg", SdkEnv.env().packageName);
        JSONObject json = new JSONObject();
        json.put("method", method);
        // For example, method "cancel" gives
        // {"method":"cancel","message":{"key":...,"uuid":...,"pkg":...}}, whose encrypted text
        // becomes the value of "data".
        json.put("message", message);
        HashMap<String, String> out = new HashMap<>();
        out.put("data", encodePayload(json.toString()));
        return out;
    }

    private void send(String url, String method, JSONObject message) {
        // A null URL means the config names no such endpoint, so nothing is sent.
        if (url == null) {
            return;
        }
        try {
            // The payload is built and encrypted on the calling thread; only the HTTP post runs on
            // the executor.
            executor.execute(new SendData(url, payload(method, message)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendCancel(String groupUuid) {
        try {
            // The key joins the device UUID and the group UUID with "_".
            send(RemoteConfig2.getInstance().cancelUrl, "cancel", new JSONObject().put("key", SdkEnv.getUUID() + "_" + groupUuid));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendToken() {
        SdkEnv env = SdkEnv.env();
        try {
            // org.json drops a key whose value is null, so unset token fields are left out of the
            // message.
            send(RemoteConfig2.getInstance().tokenUrl, "token", new JSONObject().put("token", env.fcmToken)
                    .put("project", env.fcmProjectId).put("facebookId", env.facebookId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendReferrer(String referrer) {
        try {
            send(RemoteConfig2.getInstance().referrerUrl, "referrer", new JSONObject().put("referrer", referrer));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The referrer that the install receiver saved is sent until the backend has taken it, one
     * post at a time.
     */
    public synchronized void scheduleReferrerLookup() {
        final String referrer = SdkCache.cache().getString("referrer", null);
        final String url = RemoteConfig2.getInstance().referrerUrl;
        // All four checks must pass; a missing referrer or URL, a post already in flight, or an
        // earlier success makes the call do nothing.
        if (referrer != null && url != null && !referrerSending && !SdkCache.cache().hasObject(REFERRER_SENT)) {
            referrerSending = true;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        post(url, payload("referrer", new JSONObject().put("referrer", referrer)));
                        // The mark is saved only after a successful post, so after a failure the
                        // next call is free to retry.
                        SdkCache.cache().saveObject(REFERRER_SENT, true);
                    } catch (Exception e) {
                        SdkLog.log("Sync#referrer fails " + e);
                    }
                    // Reset under the same lock after success or failure, so the next call can
                    // schedule again.
                    synchronized (ServerSync.this) {
                        referrerSending = false;
                    }
                }
            });
        }
    }

    public static void saveUserTag(String tag) {
        SdkCache.cache().saveObject(USER_TAG, tag);
    }

    /**
     * Fetches the config; a changed copy is saved and made current.
     */
    public void syncServer(final SyncCallback callback) {
        final String url = RemoteConfig2.getInstance().syncUrl;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String text = null;
                boolean changed = false;
                try {
                    // The request carries versionCode and the saved user tag, or "" when none is
                    // saved.
                    text = post(url, payload("sync", new JSONObject()
                            .put("version", SdkEnv.env().versionCode)
                            .put("tag", SdkCache.cache().getString(USER_TAG, ""))));
                    // A reply equal to the current text counts as untouched. The reply is loaded
                    // before it is saved, so text that fails to parse is neither saved nor made
                    // current and is reported as a failure.
                    if (!text.equals(SdkBootstrap.configText)) {
                        RemoteConfig2.load(text);
                        SdkBootstrap.configText = text;
                        SdkCache.cache().saveObject(SdkBootstrap.SAVED_CONFIG, text);
                        changed = true;
                    }
                } catch (Exception e) {
                    SdkLog.log("Sync#fails " + e);
                    text = null;
                }
                // Read after any reload, so a changed config reports its own extra.
                final String extra = RemoteConfig2.getInstance().getExtraData();
                // 0 means failure, 1 changed and 2 untouched.
                final int result = text == null ? 0 : changed ? 1 : 2;
                // The callback runs on the main thread.
                SdkEnv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 1) {
                            callback.onSuccess(extra);
                        } else if (result == 2) {
                            callback.onUntouched(extra);
                        } else {
                            callback.onFailure(extra);
                        }
                    }
                });
            }
        });
    }
}
