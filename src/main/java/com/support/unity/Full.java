/*
 * Full-screen adapter for Unity Ads. init reads a gameId, starts the shared UnityAdsHelper and
 * stores this adapter's listener in the helper's listeners map under the slot id. The listener
 * handles only events whose placement id matches the slot id, ignoring case, and forwards them to
 * the callbacks saved by load and show. load does not request an ad: it reports success or failure
 * from UnityAds.isReady alone, and a later onUnityAdsReady can still report success to the same
 * callback. show plays the ad only when the placement is ready and a current activity exists.
 */
package com.support.unity;

import android.app.Activity;
import android.content.Context;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.RemoteConfig2;
import com.support.google.ads.Ad2;
import com.support.google.ads.BaseAdAdapter;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class Full extends BaseAdAdapter {
    private String gameId;
    private Ad2.AdLoadCallback loadListener = null;
    private Ad2.AdShowCallback showListener = null;
    private final UnityAdsHelper adsHelper = UnityAdsHelper.getInstance();

    @Override
    public void init(Context context, RemoteConfig2.AdConfig.AdSlot adSlot){
        super.init(context, adSlot);
        if (adSlot != null && adSlot.attribute != null) {
            gameId = adSlot.attribute.optString("gameId");
            if (gameId == null || "".equals(gameId)) {
                SdkLog.log("Unity Ads initialized failed, gameId is empty");
                return;
            }
            adsHelper.init(gameId, (Activity) context);
            // The listener is stored only when gameId is present; with an empty gameId this slot
            // gets no SDK events.
            adsHelper.listeners.put(adSlot.id,adsListener);
            SdkLog.log("Full#unity start");
        } else {
            SdkLog.log("Unity Ads initialized failed");
        }
    }

    /**
     * A field initializer, so it runs at construction and is already set when init stores it.
     */
    private IUnityAdsExtendedListener adsListener = new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsFinish(String id, UnityAds.FinishState state) {
            // For example, an event for "Video" matches a slot with id "video"; events for other
            // placements are ignored.
            if (slot != null && slot.id != null && slot.id.equalsIgnoreCase(id)) {
                if(showListener!=null){
                    // The FinishState is not checked, so every finish is reported as a close.
                    showListener.onAdClosed();
                }
            }
        }

        @Override
        public void onUnityAdsReady(String id) {
            if (slot != null && slot.id != null && slot.id.equalsIgnoreCase(id)) {
                if(loadListener!=null){
                    loadListener.onAdLoadSuccess(Full.this);
                }
                // The load is reported even when no load callback is set.
                reportLoaded();
            }
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String id, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
            // Only logged; no callback is made for state changes.
            SdkLog.log("Placement "+id+" change state to "+newState.name());
        }

        @Override
        public void onUnityAdsClick(String id) {
            if (slot != null && slot.id != null && slot.id.equalsIgnoreCase(id)) {
                if(showListener!=null){
                    showListener.onAdClicked();
                }
                reportClick();
            }
        }

        @Override
        public void onUnityAdsStart(String id) {
            if (slot != null && slot.id != null && slot.id.equalsIgnoreCase(id)) {
                if(showListener!=null){
                    showListener.onAdShow();
                }
                reportShow();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

        }
    };

    @Override
    public void load(final Ad2.AdLoadCallback listener, boolean instant) {
        loadListener = listener;
        // Checks readiness only, e.g. a placement not yet ready fails at once and may later
        // succeed through onUnityAdsReady.
        if(UnityAds.isReady(slot.id)){
            if(listener != null) {
                listener.onAdLoadSuccess(this);
                // Unlike onUnityAdsReady, this load is only reported when a callback is given.
                reportLoaded();
            }
        }else{
            if(listener != null){
                listener.onAdLoadFails(this);
            }

        }
    }

    @Override
    public void show(Ad2.AdShowCallback listener) {
        showListener = listener;
        // Show fails when SdkEnv has no current activity, even if the ad is ready.
        Activity activity = SdkEnv.getActivity();
        if(UnityAds.isReady(slot.id)  && activity != null){
            UnityAds.show(activity,slot.id);
        }else{
            if(showListener != null){
                showListener.onAdShowFails();
            }
        }
    }

    @Override
    public boolean isLoaded() {
        // Asks the SDK each time instead of keeping a flag, so the answer follows the placement's
        // current state.
        return UnityAds.isReady(slot.id);
    }

}
