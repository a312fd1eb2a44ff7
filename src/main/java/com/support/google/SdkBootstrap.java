/*
 * initBasic must come first: it sets up SdkEnv and the cache, then loads the config that init
 * reads to create the remote config provider by name. configText keeps the current config text, so
 * ServerSync can tell a changed config from an unchanged one. encrypt and decrypt use the key of
 * whichever config is loaded when they are called.
 */
package com.support.google;

import android.app.Activity;
import android.content.Context;

import com.android.client.BuilderListener;
import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.analytics.Analytics;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sets the SDK up: environment, cache and config first, then the remote config provider and the
 * analytics trackers that the config names. Also holds the protocol's encoding: AES with a key
 * made from the config's key (or the one given), as Base64 text.
 */
public final class SdkBootstrap {
    /**
     * Cache key under which ServerSync stores a changed config and where initBasic looks first.
     */
    static final String SAVED_CONFIG = "_SYNC_CONFIG_";
    static final String CONFIG_ASSET = "sdk_config.json";

    public static RemoteConfig remoteConfig;
    static String configText;
    private static boolean isApp;

    /**
     * Environment, cache and config: the copy the last server sync saved, else the one in assets.
     */
    public static void initBasic(Context context) {
        SdkEnv.onCreate(context, "android", ".cache");
        try {
            // A saved copy takes priority over the asset. On any failure the config that was
            // current before the call stays current, and configText is left unchanged.
            String text = SdkCache.cache().getString(SAVED_CONFIG, null);
            if (text == null) {
                InputStream in = context.getAssets().open(CONFIG_ASSET);
                text = SdkCache.readText(in);
            }
            RemoteConfig2.load(text);
            configText = text;
        } catch (Exception e) {
            SdkLog.log("Sdk#config fails " + e);
        }
    }

    public static void initFull(Activity activity) {
        initBasic(activity);
        SdkEnv.onResume(activity);
    }

    public static void setSdkEnabled(boolean isApp) {
        // In the code here, only the wording of init's log line reads this flag.
        SdkBootstrap.isApp = isApp;
    }

    public static void init(Activity activity, BuilderListener listener) {
        SdkLog.log("Sdk#init " + (isApp ? "app" : "game"));
        RemoteConfig2.RemoteConfigData data = RemoteConfig2.getInstance().remoteConfig;
        // The provider is built once; if creating it fails, remoteConfig stays null and the next
        // init tries again.
        if (remoteConfig == null && data != null) {
            try {
                // For example, provider "abc" names the class com.support.abc.Config, which must
                // implement RemoteConfig and have a public no-argument constructor.
                RemoteConfig config = Class.forName("com.support." + data.provider + ".Config")
                        .asSubclass(RemoteConfig.class).newInstance();
                config.create(activity, data);
                remoteConfig = config;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not a provider was made.
        Analytics.getInstance().init(activity);
    }

    public static String encrypt(String text) {
        return encryptWithKey(text, RemoteConfig2.getInstance().key);
    }

    public static String decrypt(String text) {
        return decryptWithKey(text, RemoteConfig2.getInstance().key);
    }

    public static String encryptWithKey(String text, String key) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            // Any failure, including bad Base64 or a wrong key on decrypt, comes out as
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    public static String decryptWithKey(String text, String key) {
        try {
            // Whitespace around the Base64 text is trimmed first.
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text.trim()));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // The AES key is the first 16 bytes of the SHA-256 digest of the key's UTF-8 text, so any
        // key string yields a 128-bit key; a null key is hashed as the text "null".
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
        return cipher;
    }

    public static void pauseIronSource(Activity activity) {
    }

    public static void resumeIronSource(Activity activity) {
    }

    public static void shareApp() {
        // Shares the store page of this package as plain text, without a chooser.
        SdkEnv.shareMessage("https://play.google.com/store/apps/details?id=" + SdkEnv.env().packageName, false);
    }
}
