/*
 * Wraps a NativeExpressAdView, a native ad that draws itself, behind the NativeAd interface. The
 * constructor creates the view with the slot's unit id and a 274 by 178 size passed through
 * SdkEnv.fixDp. setListener must supply the request context before load is called. load attaches a
 * listener that reports result codes to the load listener, then requests an ad. getContainer hands
 * out the view itself, which is why the binding methods have nothing to do.
 */
package com.support.dfp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.support.google.RemoteConfig2;
import com.support.google.ads.AdRequestContext;
import com.support.google.ads.NativeAd;
import com.support.google.ads.NativeAdBase;

public final class NativeExpressAd extends NativeAdBase implements NativeAd {

  private String page;

  private NativeExpressAdView expressView;

  /**
   * Set by setListener and read in load; if it is still null, load fails inside its try and
   * reports code 2.
   */
  private AdRequestContext requestContext;

  NativeExpressAd(String page, Context context, RemoteConfig2.NativeAdConfig.NativeAdSlot slot) {
    this.page = page;
    expressView = new NativeExpressAdView(context);
    expressView.setAdUnitId(slot.id);
    expressView.setAdSize(new AdSize(SdkEnv.fixDp(274), SdkEnv.fixDp(178)));
  }


  @Override
  public String getTitle() {
    // Express ads expose no separate text fields, so there is no title to return.
    return null;
  }

  /**
   * Clicks and impressions are handled inside the express view, so no outside view needs
   * registering.
   */
  @Override
  public void registerView(View view, NativeAdShowListener listener) {
  }

  /**
   * Each bind method is empty, because the express view draws its own title, body, media and other
   * assets.
   */
  @Override
  public void bindTitle(TextView textView) {
  }

  @Override
  public void bindBody(TextView textView) {
  }

  @Override
  public void bindCallToAction(TextView textView) {
  }

  @Override
  public void bindIcon(ImageView imageView) {
  }

  @Override
  public void bindMediaView(ViewGroup frameLayout) {
  }

  @Override
  public void bindAdChoices(ViewGroup frameLayout) {
  }

  @Override
  public void bindPrice(TextView textView) {
  }

  @Override
  public void bindStore(TextView textView) {
  }

  @Override
  public void bindRating(RatingBar ratingBar) {
  }

  @Override
  public ViewGroup getContainer() {
    return expressView;
  }

  @Override
  public void destroy() {
    // The view is destroyed and dropped; after this, getContainer returns null and load throws.
    if (expressView != null) {
      expressView.destroy();
    }
    expressView = null;
  }

  @Override
  public void setListener(AdRequestContext context) {
    this.requestContext = context;
  }

  @Override
  public NativeAd load(final NativeLoadListener loadListener) {
    // The listener is set before the request is sent; results use code 0 for loaded and 2 for
    // failed, the same failure code the catch below uses.
    expressView.setAdListener(new AdListener() {
      @Override
      public void onAdFailedToLoad(int errorCode) {
        SdkLog.log("Native#dfp error: " + errorCode);
        loadListener.onResult(NativeExpressAd.this, 2);
      }

      @Override
      public void onAdOpened() {

      }

      @Override
      public void onAdLoaded() {
        SdkLog.log("Native#dfp ok");
        loadListener.onResult(NativeExpressAd.this, 0);
        notifyLoaded();
      }
    });
    try {
      Bundle bundle = requestContext.getBundle();
      // Network extras are added only for EEA users with a bundle.
      if (requestContext.isEea() && bundle != null) {
        SdkLog.log("Native#dfp EEA start");
        AdRequest adRequest = new AdRequest.Builder()
            .addNetworkExtrasBundle(MediationNativeAdapter.class, bundle)
            .build();
        expressView.loadAd(adRequest);
      } else {
        SdkLog.log("Native#dfp start");
        AdRequest adRequest = new AdRequest.Builder().build();
        expressView.loadAd(adRequest);
      }
    } catch (Exception|Error e) {
      loadListener.onResult(this, 2);
      e.printStackTrace();
    }

    // Returns at once; the outcome arrives later through loadListener.
    return this;
  }
}
