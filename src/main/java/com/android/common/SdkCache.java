/*
 * A process-wide singleton: create sets it, and cache() returns null before the first create.
 * Values go to shared preferences named sdk_cache. Files live in a folder under the app's files
 * dir, each named by the MD5 hex of a key. Downloads run on a two-thread pool, write a .part file
 * and rename it, and report on the main looper. Concurrent requests for one URL share a single
 * download through loading.
 */
package com.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's persistent values (kept in shared preferences, typed as saved) and its file cache:
 * files fetched over HTTP are kept in the cache folder under a name made from their key.
 */
public final class SdkCache {
    /**
     * Callbacks run on the main thread, posted there by answer.
     */
    public interface CacheCallback {
        void onSuccess(int key, String path);

        void onFailure(int key);
    }

    /**
     * Each create replaces it, so cache() returns the latest instance.
     */
    private static SdkCache instance;

    private final SharedPreferences prefs;
    private final File folder;
    // The URLs being fetched, each with the keys and callbacks that wait for it.
    private final Map<String, List<Map.Entry<Integer, CacheCallback>>> loading = new HashMap<>();
    /**
     * Two worker threads, so at most two fetches run at once and later ones queue.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(2);
    /**
     * Bound to the main looper, so every callback runs there whichever worker fetched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SdkCache(Context context, String dir) {
        prefs = context.getSharedPreferences("sdk_cache", Context.MODE_PRIVATE);
        folder = new File(context.getFilesDir(), dir);
        // The result of mkdirs is ignored, so a folder that already exists is fine.
        folder.mkdirs();
    }

    static void create(Context context, String dir) {
        instance = new SdkCache(context, dir);
    }

    public static SdkCache cache() {
        return instance;
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public boolean hasObject(String key) {
        return prefs.contains(key);
    }

    /**
     * Anything not Long, Integer or Boolean is stored via String.valueOf, so null is saved as the
     * text null. getString reads such values back.
     */
    public void saveObject(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply updates memory at once and writes to disk in the background, with no result.
        editor.apply();
    }

    /**
     * The UTF-8 key's MD5 gives a 32-character lowercase hex name of fixed length for any URL;
     * byte 0x0a, for example, formats as 0a.
     */
    private File file(String key) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return new File(folder, sb.toString());
        } catch (Exception e) {
            // Java platforms must support MD5 and UTF-8, so this only wraps checked exceptions
            // that are not expected.
            throw new IllegalStateException(e);
        }
    }

    /**
     * create is ignored; the URI names where the key's file is or would be, whether or not it
     * exists.
     */
    public String makeUri(String key, boolean create) {
        return "file://" + file(key).getAbsolutePath();
    }

    public boolean isLoading(String url) {
        synchronized (loading) {
            return loading.containsKey(url);
        }
    }

    /**
     * Returns the cached file's path, or null while the file is fetched in the background.
     */
    public String cacheUrl(String url, boolean reload) {
        File f = file(url);
        if (f.exists() && !reload) {
            return f.getAbsolutePath();
        }
        // With key -1 and no callback, this only fills the cache, so a later call finds the file
        // and returns its path.
        cacheUrl(-1, url, url, true, null);
        return null;
    }

    public void cacheUrl(int key, String url, boolean reload, CacheCallback callback) {
        cacheUrl(key, url, url, reload, callback);
    }

    /**
     * Fetches url into the file named by name unless it is cached already; the callback hears
     * on the main thread. A caller that asks while url is loading hears when that load ends.
     */
    public void cacheUrl(final int key, final String name, final String url, boolean reload, final CacheCallback callback) {
        // The file is named from name, but loading is keyed by url. Two names with one URL
        // therefore share one download and land in the first caller's file.
        final File f = file(name);
        if (f.exists() && !reload) {
            // Even a cache hit answers through the main looper, never inside this call.
            answer(key, f, callback);
            return;
        }
        synchronized (loading) {
            List<Map.Entry<Integer, CacheCallback>> waiting = loading.get(url);
            // Checking and joining happen under one lock, so only the first caller for a URL
            // submits the download.
            boolean started = waiting != null;
            if (!started) {
                waiting = new ArrayList<>();
                loading.put(url, waiting);
            }
            waiting.add(new AbstractMap.SimpleEntry<>(key, callback));
            if (started) {
                return;
            }
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                File result = fetch(url, null, f);
                List<Map.Entry<Integer, CacheCallback>> waiting;
                synchronized (loading) {
                    // Removed under the lock before answering, so a later call starts a fresh
                    // download instead of joining a finished one.
                    waiting = loading.remove(url);
                }
                for (Map.Entry<Integer, CacheCallback> w : waiting) {
                    // Every waiter gets the same result: the file, or null on failure.
                    answer(w.getKey(), result, w.getValue());
                }
            }
        });
    }

    /**
     * Sends the headers to url and hands the response body over as a file.
     */
    public void requestUrl(final int key, final String url, final HashMap<String, String> headers, boolean post, final CacheCallback callback) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                // Each request writes to a new file named from url plus nanoTime, so repeated
                // requests do not overwrite each other.
                answer(key, fetch(url, headers, file(url + System.nanoTime())), callback);
            }
        });
    }

    private void answer(final int key, final File f, final CacheCallback callback) {
        // With no callback nothing is posted, as for the background fill started by cacheUrl(url,
        // reload).
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (f != null) {
                    callback.onSuccess(key, f.getAbsolutePath());
                } else {
                    callback.onFailure(key);
                }
            }
        });
    }

    /**
     * Returns target on success, and null on a non-200 status, an I/O error or a failed rename.
     */
    private static File fetch(String url, Map<String, String> headers, File target) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits for connecting and for each read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    connection.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            // Any status but 200, such as 204 or 404, counts as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // Writing to a .part file and then renaming keeps a half-written download from showing
            // up under the name that exists() checks.
            File part = new File(target.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                copy(in, out);
            }
            // A false from renameTo is reported like any other failure.
            return part.renameTo(target) ? target : null;
        } catch (IOException e) {
            SdkLog.log("Cache#fetch fails " + url + " " + e);
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end; with an 8192-byte buffer it blocks for at least one byte and
        // never returns 0, so the loop stops only at the end.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Closes the stream even when reading fails, and decodes every byte read as UTF-8.
     */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
