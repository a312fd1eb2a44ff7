/*
 * load builds a fresh instance from the JSON text and replaces the static instance only after
 * every section has parsed, so an exception part-way leaves the previous config current;
 * keyCounts, being static, keeps whatever entries the aborted parse added. ads turns the ads
 * section into four maps keyed by ad name and probes each slot for its adapter class.
 * TrackCounter.of reads saved counts from SdkCache while load runs, so the cache must exist before
 * load is called.
 */
package com.support.google;

import com.android.common.SdkCache;
import com.support.google.analytics.Analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's configuration, parsed from one JSON document (the copy in assets or the one the last
 * server sync saved). Sections that the document leaves out stay null or empty.
 */
public final class RemoteConfig2 {
    /**
     * Starts as an empty config, so getInstance is never null before the first load.
     */
    private static RemoteConfig2 instance = new RemoteConfig2();

    /**
     * For every ad slot platform: 1 where its adapters and their SDK load here, else 0.
     */
    public static Map<String, Integer> keyCounts = new HashMap<>();

    public static RemoteConfig2 getInstance() {
        return instance;
    }

    public boolean debug;
    public int appId;
    public int apiVersion;
    /**
     * After load these are "" rather than null when the document lacks them, since optString falls
     * back to "".
     */
    public String key = "";
    public String extra = "";
    /**
     * Null when the server section or the entry is absent; ServerSync.send then skips that call.
     */
    public String syncUrl;
    public String cancelUrl;
    public String tokenUrl;
    public String referrerUrl;
    /**
     * Each stays null unless the document has that section.
     */
    public SnsConfig sns;
    public PushConfig push;
    public PaymentConfig payment;
    public RemoteConfigData remoteConfig;
    public JSONObject gdpr;
    /**
     * Linked maps keep the entries in document order.
     */
    public Map<String, TrackAdConfig> trackers = new LinkedHashMap<>();
    public GameCenterConfig gameCenter = new GameCenterConfig();
    public GroupOrder syncGroup = new GroupOrder();
    public Map<String, AdConfig> rewardAds = new LinkedHashMap<>();
    public Map<String, AdConfig> bannerAds = new LinkedHashMap<>();
    public Map<String, AdConfig> fullAds = new LinkedHashMap<>();
    public Map<String, NativeAdConfig> nativeAds = new LinkedHashMap<>();
    public List<AppEntry> apps = new ArrayList<>();
    public TrackCounter opTrack;
    public TrackCounter retentionTrack;
    public TrackCounter activeTrack;
    public TrackCounter siTrack;
    public TrackCounter svTrack;
    public TrackCounter ciTrack;
    public TrackCounter cvTrack;
    public TrackCounter apsTrack;

    /**
     * Parses the document and makes it the current configuration.
     */
    public static void load(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        RemoteConfig2 c = new RemoteConfig2();
        // Absent values fall back to false, 0 and "".
        c.debug = json.optBoolean("debug");
        c.appId = json.optInt("appId");
        c.apiVersion = json.optInt("apiVersion");
        c.key = json.optString("key");
        c.extra = json.optString("extra");
        JSONObject o = json.optJSONObject("server");
        if (o != null) {
            c.syncUrl = o.optString("sync", null);
            c.cancelUrl = o.optString("cancel", null);
            c.tokenUrl = o.optString("token", null);
            c.referrerUrl = o.optString("referrer", null);
        }
        if ((o = json.optJSONObject("sns")) != null) {
            c.sns = new SnsConfig();
            c.sns.api = o.optString("api", null);
            // Unlike api, a missing leaderboard URL becomes "".
            c.sns.leaderBoardUrl = o.optString("leaderBoardUrl");
            c.sns.friends = o.optBoolean("friends");
        }
        if ((o = json.optJSONObject("push")) != null) {
            c.push = new PushConfig();
            c.push.pushUrl = o.optString("pushUrl");
        }
        if ((o = json.optJSONObject("payment")) != null) {
            c.payment = new PaymentConfig();
            c.payment.key = o.optString("key");
            c.payment.verifyUrl = o.optString("verifyUrl");
            c.payment.forceCheck = o.optBoolean("forceCheck");
            JSONObject fees = o.optJSONObject("fees");
            // keys(null) is empty, so a missing fees object adds nothing; an entry that is not an
            // object throws and aborts the load.
            for (String id : keys(fees)) {
                JSONObject f = fees.getJSONObject(id);
                PaymentConfig.PaymentFee fee = new PaymentConfig.PaymentFee();
                fee.feeName = f.optString("feeName");
                fee.repeat = f.optBoolean("repeat");
                // A missing price comes back from optDouble as NaN, and it stays NaN as a float.
                fee.price = (float) f.optDouble("price");
                c.payment.fees.put(id, fee);
            }
        }
        if ((o = json.optJSONObject("remoteConfig")) != null) {
            c.remoteConfig = new RemoteConfigData();
            c.remoteConfig.provider = o.optString("provider", null);
            JSONObject defaults = o.optJSONObject("defaults");
            for (String k : keys(defaults)) {
                // Values keep their JSON types; for example, 3 stays an Integer and a nested
                // object stays a JSONObject.
                c.remoteConfig.data.put(k, defaults.get(k));
            }
        }
        c.gdpr = json.optJSONObject("gdpr");
        JSONObject trackers = json.optJSONObject("trackers");
        for (String name : keys(trackers)) {
            TrackAdConfig t = new TrackAdConfig();
            t.id = trackers.getJSONObject(name).optString("id");
            c.trackers.put(name, t);
        }
        if ((o = json.optJSONObject("gameCenter")) != null) {
            JSONObject a = o.optJSONObject("achievements");
            for (String k : keys(a)) {
                GameCenterConfig.Achievement achievement = new GameCenterConfig.Achievement();
                achievement.id = a.getJSONObject(k).optString("id");
                // A missing incremental flag is false.
                achievement.incremental = a.getJSONObject(k).optBoolean("incremental");
                c.gameCenter.achievements.put(k, achievement);
            }
            JSONObject l = o.optJSONObject("leaderboards");
            for (String k : keys(l)) {
                GameCenterConfig.Leaderboard board = new GameCenterConfig.Leaderboard();
                board.id = l.getJSONObject(k).optString("id");
                c.gameCenter.leaderboards.put(k, board);
            }
        }
        // Without this section, time stays 0 and both arrays stay empty, so isGroupReady is false.
        if ((o = json.optJSONObject("homeAd")) != null) {
            c.syncGroup.time = o.optLong("time");
            c.syncGroup.orders = strings(o.optJSONArray("orders"));
            c.syncGroup.ids = strings(o.optJSONArray("ids"));
        }
        JSONObject ads = json.optJSONObject("ads");
        if (ads != null) {
            ads(ads.optJSONArray("full"), AdConfig.FULL, c.fullAds);
            // The "video" list fills rewardAds with slots of type VIDEO.
            ads(ads.optJSONArray("video"), AdConfig.VIDEO, c.rewardAds);
            ads(ads.optJSONArray("banner"), AdConfig.BANNER, c.bannerAds);
            ads(ads.optJSONArray("native"), AdConfig.NATIVE, c.nativeAds);
        }
        JSONArray apps = json.optJSONArray("apps");
        // Each entry's missing fields become "".
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject a = apps.getJSONObject(i);
            AppEntry app = new AppEntry();
            app.appId = a.optString("appId");
            app.packageName = a.optString("packageName");
            app.name = a.optString("name");
            app.icon = a.optString("icon");
            app.banner = a.optString("banner");
            app.desc = a.optString("desc");
            app.summary = a.optString("summary");
            app.action = a.optString("action");
            c.apps.add(app);
        }
        JSONObject counters = json.optJSONObject("counters");
        if (counters != null) {
            // Each counter is null when counters lacks its name.
            c.opTrack = TrackCounter.of(counters, "op");
            c.retentionTrack = TrackCounter.of(counters, "retention");
            c.activeTrack = TrackCounter.of(counters, "active");
            c.siTrack = TrackCounter.of(counters, "si");
            c.svTrack = TrackCounter.of(counters, "sv");
            c.ciTrack = TrackCounter.of(counters, "ci");
            c.cvTrack = TrackCounter.of(counters, "cv");
            c.apsTrack = TrackCounter.of(counters, "aps");
        }
        // Published only here, after everything above has parsed.
        instance = c;
    }

    /**
     * Copies the keys into a list; a null object gives an empty list, so callers can loop without
     * null checks.
     */
    private static Iterable<String> keys(JSONObject o) {
        List<String> list = new ArrayList<>();
        if (o != null) {
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                list.add(it.next());
            }
        }
        return list;
    }

    private static String[] strings(JSONArray array) {
        // A null array gives a zero-length array, never null.
        String[] out = new String[array != null ? array.length() : 0];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.optString(i);
        }
        return out;
    }

    /**
     * The unchecked cast at the end holds because only the native list builds NativeAdConfig and
     * goes into the NativeAdConfig map, while the other lists build plain AdConfig.
     */
    @SuppressWarnings("unchecked")
    private static <T extends AdConfig> void ads(JSONArray array, int type, Map<String, T> out) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject a = array.getJSONObject(i);
            AdConfig ad = type == AdConfig.NATIVE ? new NativeAdConfig() : new AdConfig();
            ad.name = a.optString("name");
            // enabled and cache default to true when absent, and loadAll defaults to false.
            ad.enabled = a.optBoolean("enabled", true);
            ad.cache = a.optBoolean("cache", true);
            ad.loadAll = a.optBoolean("loadAll");
            JSONArray slots = a.optJSONArray("slots");
            for (int j = 0; slots != null && j < slots.length(); j++) {
                JSONObject s = slots.getJSONObject(j);
                AdConfig.AdSlot slot;
                if (type == AdConfig.NATIVE) {
                    NativeAdConfig.NativeAdSlot n = new NativeAdConfig.NativeAdSlot();
                    n.portraitOnly = s.optBoolean("portraitOnly");
                    n.smallClick = s.optBoolean("smallClick");
                    slot = n;
                } else {
                    slot = new AdConfig.AdSlot();
                }
                // Every slot takes the type of its list, whatever the JSON says.
                slot.type = type;
                // A missing platform becomes "", so no adapter class is found and keyCounts
                // records 0 under "".
                slot.platform = s.optString("platform");
                slot.id = s.optString("id");
                slot.size = s.optString("size");
                slot.width = s.optInt("width");
                slot.height = s.optInt("height");
                slot.attribute = s.optJSONObject("attribute");
                ad.slots.add(slot);
                try {
                    // Catching Throwable also covers linkage errors raised when an adapter class
                    // exists but its own dependencies fail to load.
                    Class.forName(slot.adapterClass());
                    // merge with min keeps 1 only while every slot of the platform finds its
                    // adapter: found then found gives 1, a later miss puts 0, and a find after
                    // that keeps min(0, 1) = 0.
                    keyCounts.merge(slot.platform, 1, Math::min);
                } catch (Throwable e) {
                    keyCounts.put(slot.platform, 0);
                }
            }
            // A repeated name replaces the earlier entry but keeps that entry's first position in
            // the map.
            out.put(ad.name, (T) ad);
        }
    }

    public String getExtraData() {
        return extra;
    }

    public boolean isGroupReady() {
        // True once the homeAd section listed at least one order.
        return syncGroup.orders.length > 0;
    }

    public static class AdConfig {
        public static final int FULL = 1;
        public static final int VIDEO = 2;
        public static final int BANNER = 3;
        public static final int NATIVE = 4;
        /**
         * Indexed by type - 1.
         */
        private static final String[] TYPES = {"full", "video", "banner", "native"};

        public String name;
        public boolean enabled;
        public boolean cache;
        public boolean loadAll;
        public List<AdSlot> slots = new ArrayList<>();

        public static String typeName(int type) {
            // For example, 2 gives "video", while 0 or 5 give "unknown".
            return type >= FULL && type <= NATIVE ? TYPES[type - 1] : "unknown";
        }

        public static class AdSlot {
            private static final String[] ADAPTERS = {"Full", "Video", "Banner", "Native"};

            public int type;
            public String platform;
            public String id;
            public String size;
            public int width;
            public int height;
            public JSONObject attribute;

            /**
             * Adapters are found by name: com.support.<platform>.<Full|Video|Banner|Native>.
             */
            public String adapterClass() {
                // For example, platform "admob" with BANNER gives com.support.admob.Banner; type
                // must be 1 to 4, or the array index fails.
                return "com.support." + platform + "." + ADAPTERS[type - 1];
            }
        }
    }

    public static class NativeAdConfig extends AdConfig {
        public static class NativeAdSlot extends AdSlot {
            public boolean portraitOnly;
            public boolean smallClick;

            public boolean shouldSmallClick() {
                return smallClick;
            }
        }
    }

    public static class SnsConfig {
        public String api;
        public String leaderBoardUrl;
        public boolean friends;
    }

    public static class PushConfig {
        public String pushUrl;
    }

    public static class PaymentConfig {
        public Map<String, PaymentFee> fees = new LinkedHashMap<>();
        public String key;
        public String verifyUrl;
        public boolean forceCheck;

        public static class PaymentFee {
            public String feeName;
            public boolean repeat;
            public float price;
        }
    }

    public static class TrackAdConfig {
        public String id;
    }

    public static class RemoteConfigData {
        public String provider;
        public Map<String, Object> data = new HashMap<>();
    }

    public static class GroupOrder {
        public long time;
        /**
         * Empty rather than null when the section is absent.
         */
        public String[] orders = {};
        public String[] ids = {};
    }

    public static class GameCenterConfig {
        /**
         * Plain hash maps, so achievements and leaderboards keep no document order.
         */
        public Map<String, Achievement> achievements = new HashMap<>();
        public Map<String, Leaderboard> leaderboards = new HashMap<>();

        public static class Achievement {
            public String id;
            public boolean incremental;
        }

        public static class Leaderboard {
            public String id;
        }
    }

    public static class AppEntry {
        public String appId;
        public String packageName;
        public String name;
        public String icon;
        public String banner;
        public String desc;
        public String summary;
        public String action;

        public String getStoreLink() {
            return "market://details?id=" + packageName;
        }
    }

    /**
     * Counts launches, days or ads under its cache key, and reports its event with the count.
     */
    public static class TrackCounter {
        public String name;
        public String event;
        public int count;

        static TrackCounter of(JSONObject counters, String name) {
            // Null, and so no counter, when the counters object lacks this name.
            String event = counters.optString(name, null);
            if (event == null) {
                return null;
            }
            TrackCounter counter = new TrackCounter();
            counter.name = name;
            counter.event = event;
            // The count resumes from the cache and is 0 the first time.
            counter.count = SdkCache.cache().getInt(counter.getKey(), 0);
            return counter;
        }

        public String getKey() {
            // For example, name "op" gives "_TRACK_COUNT_op".
            return "_TRACK_COUNT_" + name;
        }

        public void track() {
            // For example, a saved count of 4 becomes 5, is saved, and the event is sent with data
            // {"count": 5}.
            count++;
            SdkCache.cache().saveObject(getKey(), count);
            Map<String, Object> data = new HashMap<>();
            data.put("count", count);
            Analytics.getInstance().trackEvent(event, data);
        }

        public void onPay() {
            // A payment counts exactly like any other tracked occurrence.
            track();
        }
    }
}
