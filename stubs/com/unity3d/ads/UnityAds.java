// Stand-in for the Unity Ads SDK: one game and one listener. Once initialized, a placement starts filling (later on
// the main looper) the first time it is asked about, and again when asked after a failed fill; show reports the
// start, then standin.AdNetworks drives the click and the close (finished completed, then the placement refills).
package com.unity3d.ads;

import android.app.Activity;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.HashMap;
import java.util.Map;

import standin.AdNetworks;

public final class UnityAds {
    /**
     * Only COMPLETED: Unity Ads also finishes with SKIPPED or ERROR, which this stub never
     * reports.
     */
    public enum FinishState { COMPLETED }

    public enum PlacementState { WAITING, READY, NO_FILL }

    /** The stand-in reports no errors. */
    public enum UnityAdsError { }

    private static String gameId;
    private static IUnityAdsListener listener;
    private static final Map<String, PlacementState> placements = new HashMap<>();

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.gameId = gameId;
        UnityAds.listener = listener;
    }

    public static boolean isInitialized() {
        return gameId != null;
    }

    public static boolean isReady(String placementId) {
        PlacementState state = placements.get(placementId);
        if (gameId != null && (state == null || state == PlacementState.NO_FILL)) {
            fill(placementId);
        }
        return state == PlacementState.READY;
    }

    public static void show(Activity activity, String placementId) {
        setState(placementId, PlacementState.WAITING);
        AdNetworks.show(() -> listener.onUnityAdsStart(placementId), () -> {
            if (listener instanceof IUnityAdsExtendedListener) {
                ((IUnityAdsExtendedListener) listener).onUnityAdsClick(placementId);
            }
        }, () -> {
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            fill(placementId);
        });
    }

    private static void fill(String placementId) {
        setState(placementId, PlacementState.WAITING);
        AdNetworks.load(() -> {
            setState(placementId, PlacementState.READY);
            listener.onUnityAdsReady(placementId);
        }, () -> setState(placementId, PlacementState.NO_FILL));
    }

    private static void setState(String placementId, PlacementState state) {
        PlacementState old = placements.put(placementId, state);
        if (old != null && old != state && listener instanceof IUnityAdsExtendedListener) {
            ((IUnityAdsExtendedListener) listener).onUnityAdsPlacementStateChanged(placementId, old, state);
        }
    }
}
