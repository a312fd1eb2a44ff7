/*
 * Banner adapter for Unity Ads. init reads a gameId from the slot attributes and starts the shared
 * UnityAdsHelper. load asks UnityBanners for a banner only when UnityAds already reports the
 * slot's placement as ready, and registers this object for banner events. Those events store the
 * view and the ready flag, then forward to the callbacks saved by load and show. show only records
 * its callback, and the Unity banner callbacks then report display and clicks.
 */
package com.support.unity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.common.SdkLog;
import com.support.google.RemoteConfig2;
import com.support.google.ads.Ad2;
import com.support.google.ads.AdLifecycle;
import com.support.google.ads.BaseAdAdapter;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;

public class Banner extends BaseAdAdapter implements AdLifecycle,IUnityBannerListener {
    private String gameId;
    /**
     * Becomes true when a banner loads; isLoaded returns it.
     */
    boolean ready;
    View bannerView;
    private Ad2.AdLoadCallback loadListener = null;
    private Ad2.AdShowCallback showListener = null;
    /**
     * The same helper instance is shared with Full, so both adapters use one Unity setup.
     */
    private final UnityAdsHelper adsHelper = UnityAdsHelper.getInstance();

    @Override
    public void init(Context context, RemoteConfig2.AdConfig.AdSlot adSlot){
        super.init(context, adSlot);
        if (adSlot != null && adSlot.attribute != null) {
            gameId = adSlot.attribute.optString("gameId");
            // A missing or empty gameId stops here, leaving the helper unstarted for this slot.
            if (gameId == null || "".equals(gameId)) {
                SdkLog.log("Unity Ads initialized failed, gameId is empty");
                return;
            }
            // The context must be an Activity; any other Context fails this cast with a
            // ClassCastException.
            adsHelper.init(gameId, (Activity) context);
            SdkLog.log("Banner#unity start");
        } else {
            SdkLog.log("Unity Ads initialized failed");
        }
    }

    @Override
    public void load(final Ad2.AdLoadCallback listener, boolean instant) {
        // Saved before loading so the asynchronous loaded and error callbacks can reach it.
        loadListener = listener;
        try{
            // Any exception from destroy is only printed, so loading still goes on.
            destroy();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        try{
            if(UnityAds.isReady(slot.id)){
                Log.d("ContentValues", "Unityplacement is ready, load it");
                UnityBanners.loadBanner((Activity)context, slot.id);
                UnityBanners.setBannerListener(this);
            }else{
                if(listener != null)
                    listener.onAdLoadFails(this);
            }
        }catch (Exception | Error e){
            e.printStackTrace();
            if(listener != null)
                listener.onAdLoadFails(this);
        }
    }

    @Override
    public void show(Ad2.AdShowCallback listener) {
        // Nothing is shown here; onUnityBannerShow and onUnityBannerClick use this callback later.
        showListener = listener;
    }

    @Override
    public void attach(Activity activity) {

    }

    @Override
    public void hide() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public View getView() {
        return bannerView;
    }

    @Override
    public boolean isLoaded() {
        return ready;
    }

    @Override
    public void onUnityBannerLoaded(String placementId, View view) {
        Log.d("ContentValues", "onUnityBannerLoaded "+placementId);
        // getView returns this view until the banner is unloaded.
        bannerView = view;
        ready = true;
        if(loadListener != null)
            loadListener.onAdLoadSuccess(this);
        reportLoaded();
    }

    @Override
    public void onUnityBannerUnloaded(String placementId) {
        // Only the view is dropped; ready keeps its value.
        bannerView = null;
    }

    @Override
    public void onUnityBannerShow(String placementId) {
        if(showListener != null){
            showListener.onAdShow();
        }
        reportShow();
    }

    @Override
    public void onUnityBannerClick(String placementId) {
        if(showListener != null){
            showListener.onAdClicked();
        }
        reportClick();
    }

    @Override
    public void onUnityBannerHide(String placementId) {

    }

    @Override
    public void onUnityBannerError(String message) {
        // Errors go only to the load callback, and ready is not changed.
        Log.d("ContentValues", "onUnityBannerError: "+message);
        if(loadListener != null){
            loadListener.onAdLoadFails(this);
        }
    }
}
