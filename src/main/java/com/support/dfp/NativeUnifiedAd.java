/*
 * Loads a Google unified native ad through an AdLoader and, once it arrives, forwards every
 * NativeAd call to a UnifiedNativeAdWrapper kept in delegate. setListener must supply the request
 * context before load is called. The getters and bind methods need a successful load first,
 * because delegate stays null until then. When the slot asks for small clicks, registerView also
 * turns off clickability on tagged views. Each load stage is logged through AdLog.
 */
package com.support.dfp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.common.SdkLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.support.admob.UnifiedNativeAdWrapper;
import com.support.google.RemoteConfig2;
import com.support.google.ads.AdLog;
import com.support.google.ads.AdRequestContext;
import com.support.google.ads.NativeAd;
import com.support.google.ads.NativeAdBase;
import com.support.google.ads.view.NativeViewTags;

public final class NativeUnifiedAd extends NativeAdBase implements NativeAd {
  /**
   * Copied from the slot in the constructor and passed to the AdLoader builder.
   */
  private String adUnitId;

  Context context;

  String page;

  /**
   * Null until onUnifiedNativeAdLoaded runs; every forwarding method dereferences it.
   */
  NativeAd delegate;

  /**
   * Kept only so that destroy can drop the loader.
   */
  private AdLoader adLoader;

  private RemoteConfig2.NativeAdConfig.NativeAdSlot config;

  private AdRequestContext requestContext;

  public NativeUnifiedAd(String page, Context context, RemoteConfig2.NativeAdConfig.NativeAdSlot slot) {
    this.context = context;
    this.config = slot;
    this.adUnitId = slot.id;
    this.page = page;
  }

  @Override
  public String getTitle() {
    return delegate.getTitle();
  }

  @Override
  public void bindTitle(TextView textView) {
    delegate.bindTitle(textView);
  }

  @Override
  public void bindBody(TextView textView) {
    delegate.bindBody(textView);
  }

  @Override
  public void bindCallToAction(TextView textView) {
    delegate.bindCallToAction(textView);
  }

  @Override
  public void bindIcon(ImageView imageView) {
    delegate.bindIcon(imageView);
  }

  @Override
  public void bindMediaView(ViewGroup frameLayout) {
    delegate.bindMediaView(frameLayout);
  }

  @Override
  public void bindAdChoices(ViewGroup frameLayout) {
    delegate.bindAdChoices(frameLayout);
  }

  @Override
  public void bindPrice(TextView textView) {
    delegate.bindPrice(textView);
  }

  @Override
  public void bindStore(TextView textView) {
    delegate.bindStore(textView);
  }

  @Override
  public void bindRating(RatingBar ratingBar) {
    delegate.bindRating(ratingBar);
  }

  @Override
  public ViewGroup getContainer() {
    return delegate.getContainer();
  }

  @Override
  public void registerView(View view, NativeAd.NativeAdShowListener listener) {
    delegate.registerView(view, listener);
    // For small-click slots the first six tags from NativeViewTags are looked up, and each
    // matching view and its direct children are made non-clickable; a tagged layout with three
    // children, for example, gets four setClickable(false) calls. getTags must return at least six
    // entries; tags with no matching view are skipped, and grandchildren are left alone.
    if (config.shouldSmallClick()) {
      String[] tags = NativeViewTags.getTags();
      for (int i = 0; i < 6; i++) {
        View tagged = view.findViewWithTag(tags[i]);
        if (tagged != null) {
          tagged.setClickable(false);
          if (tagged instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) tagged;
            for (int j = 0; j < vg.getChildCount(); j++) {
              View child = vg.getChildAt(j);
              child.setClickable(false);
            }
          }
        }
      }
    }
  }

  @Override
  public void destroy() {
    // Needs a loaded ad, because delegate is set only on success.
    delegate.destroy();
    adLoader = null;
  }

  @Override
  public void setListener(AdRequestContext context) {
    this.requestContext = context;
  }

  @Override
  public NativeAd load(final NativeLoadListener loadListener) {
    try {
      // Image orientation follows the slot: portraitOnly asks for portrait images, otherwise
      // landscape.
      NativeAdOptions options = new NativeAdOptions.Builder()
          .setImageOrientation(config.portraitOnly ? NativeAdOptions.ORIENTATION_PORTRAIT
              : NativeAdOptions.ORIENTATION_LANDSCAPE)
          .build();
      adLoader =
          new AdLoader.Builder(context, adUnitId).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
              // The wrapper is created before the listener is told, so bind calls made from
              // onResult already have a delegate.
              delegate = new UnifiedNativeAdWrapper(page, context, nativeAd);
              loadListener.onResult(NativeUnifiedAd.this, 0);
              notifyLoaded();
              AdLog.logFields("native", page, "dfp", "load", "success");
            }
          }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
              loadListener.onResult(NativeUnifiedAd.this, 2);
              AdLog.logFields("native", page, "dfp", "load", "fails " + errorCode);
            }

            // This general callback only logs; success is handled by the unified-ad listener
            // above.
            @Override
            public void onAdLoaded() {
              SdkLog.log("Native#dfp onAdLoaded");
            }
          }).withNativeAdOptions(options).build();
      Bundle bundle = requestContext.getBundle();
      // Network extras are added only for EEA users with a bundle.
      if (requestContext.isEea() && bundle != null) {
        AdLog.logFields("native", page, "dfp", "load", "start EEA");
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
            .addNetworkExtrasBundle(MediationNativeAdapter.class, bundle)
            .build();
        adLoader.loadAd(adRequest);
      } else {
        AdLog.logFields("native", page, "dfp", "load", "start non-EEA");
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        adLoader.loadAd(adRequest);
      }
    } catch (Exception|Error e) {
      AdLog.logFields("native", page, "dfp", "load", "fails " + e.getMessage());
      loadListener.onResult(this, 2);
      e.printStackTrace();
    }

    return this;
  }
}
