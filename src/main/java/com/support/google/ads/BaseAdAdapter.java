package com.support.google.ads;

import android.content.Context;

import com.android.common.SdkEnv;
import com.support.google.RemoteConfig2;

/**
 * Base of the network adapters. Ad2's load, show and isReady run the adapter's loadAd, showAd and
 * isLoaded; adapters that override the Ad2 members directly leave those unused. The event names
 * the adapters use send one event each on the SdkEnv bus with platform, page and kind.
 */
public abstract class BaseAdAdapter implements Ad2 {
    protected Context context;
    protected RemoteConfig2.AdConfig.AdSlot slot;
    protected String page;
    protected AdRequestContext requestContext;
    private boolean showing;
    /**
     * Set by onShown, so that the adapter's next reportShow does not count the same impression
     * twice.
     */
    private boolean echo;
    /**
     * Cleared on each impression. onClicked sets it, so that only the first click is sent.
     */
    private boolean clicked;

    /**
     * The adapter of the slot's platform, found by name.
     */
    static Ad2 create(Context context, RemoteConfig2.AdConfig.AdSlot slot, String page) {
        try {
            // The class needs a public no-argument constructor; reflection failures become
            // IllegalStateException. A class that is not a BaseAdAdapter throws
            // ClassCastException.
            BaseAdAdapter ad = Class.forName(slot.adapterClass()).asSubclass(BaseAdAdapter.class).newInstance();
            // Set before init, so init already sees it.
            ad.page = page;
            ad.init(context, slot);
            return ad;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void init(Context context, RemoteConfig2.AdConfig.AdSlot adSlot) {
        this.context = context;
        this.slot = adSlot;
    }

    @Override
    public void setConsent(AdRequestContext consent) {
        requestContext = consent;
    }

    @Override
    public void load(AdLoadCallback callback, boolean all) {
        // A new load ends the showing state of the ad shown before.
        showing = false;
        // requestContext is null here unless setConsent has run.
        loadAd(callback, requestContext.isEea());
    }

    @Override
    public void show(AdShowCallback callback) {
        showing = true;
        showAd(callback);
    }

    @Override
    public boolean isReady() {
        return isLoaded();
    }

    public void loadAd(AdLoadCallback callback, boolean eea) {
        callback.onAdLoadFails(this);
    }

    public void showAd(AdShowCallback callback) {
        callback.onAdShowFails();
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Shown and not loaded again since.
     */
    protected boolean isShowing() {
        return showing;
    }

    @Override
    public void release() {
        destroy();
    }

    public void destroy() {
    }

    /**
     * The show callback's report; the adapter's own reportShow right after it repeats it.
     */
    @Override
    public void onShown() {
        echo = true;
        onImpression();
    }

    /**
     * For example, onShown then reportShow sends one shown event, while reportShow alone sends one
     * on each call.
     */
    protected void reportShow() {
        if (echo) {
            echo = false;
        } else {
            onImpression();
        }
    }

    protected void onImpression() {
        // A new impression allows one more click event.
        clicked = false;
        send(AdEvents.shown);
    }

    /**
     * A click is reported once per shown ad.
     */
    @Override
    public void onClicked() {
        if (!clicked) {
            clicked = true;
            send(AdEvents.clicked);
        }
    }

    protected void reportClick() {
        onClicked();
    }

    protected void onLeftApp() {
        onClicked();
    }

    /**
     * onLoadSuccess and reportLoaded both end here, with one loaded event per call.
     */
    protected void onLoadDone() {
        send(AdEvents.loaded);
    }

    protected void onLoadSuccess() {
        onLoadDone();
    }

    protected void reportLoaded() {
        onLoadDone();
    }

    private void send(int id) {
        // slot is set by init, which must have run before any event is sent.
        SdkEnv.sendEvent(id, slot.platform, page, slot.type);
    }
}
