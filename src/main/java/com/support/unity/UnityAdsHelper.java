/*
 * Lets several placement listeners share the Unity Ads SDK's single listener slot. init gives the
 * SDK one fan-out listener, and that listener relays every SDK callback to each listener in the
 * map.
 */
package com.support.unity;

import android.app.Activity;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Initializes Unity Ads once and hands every SDK event to each placement's listener.
 */
public final class UnityAdsHelper {
    private static final UnityAdsHelper instance = new UnityAdsHelper();
    /**
     * Keyed, so putting a listener under an existing key replaces the old one. It is
     * package-private, so listeners are added from this package.
     */
    final Map<String, IUnityAdsExtendedListener> listeners = new HashMap<>();

    /**
     * Relays every event to every listener, whatever its placement id, so each listener must
     * ignore ids that are not its own. HashMap gives no fixed order, and adding or removing a
     * listener from inside a callback would break the loop's iterator.
     */
    private final IUnityAdsExtendedListener all = new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsReady(String id) {
            for (IUnityAdsExtendedListener listener : listeners.values()) {
                listener.onUnityAdsReady(id);
            }
        }

        @Override
        public void onUnityAdsStart(String id) {
            for (IUnityAdsExtendedListener listener : listeners.values()) {
                listener.onUnityAdsStart(id);
            }
        }

        @Override
        public void onUnityAdsFinish(String id, UnityAds.FinishState state) {
            for (IUnityAdsExtendedListener listener : listeners.values()) {
                listener.onUnityAdsFinish(id, state);
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            for (IUnityAdsExtendedListener listener : listeners.values()) {
                listener.onUnityAdsError(error, message);
            }
        }

        @Override
        public void onUnityAdsClick(String id) {
            for (IUnityAdsExtendedListener listener : listeners.values()) {
                listener.onUnityAdsClick(id);
            }
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String id, UnityAds.PlacementState from, UnityAds.PlacementState to) {
            for (IUnityAdsExtendedListener listener : listeners.values()) {
                listener.onUnityAdsPlacementStateChanged(id, from, to);
            }
        }
    };

    public static UnityAdsHelper getInstance() {
        return instance;
    }

    public void init(String gameId, Activity activity) {
        // Once UnityAds reports itself initialized, later calls do nothing, even with another game
        // id or activity.
        if (!UnityAds.isInitialized()) {
            UnityAds.initialize(activity, gameId, all);
        }
    }
}
