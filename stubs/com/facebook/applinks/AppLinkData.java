// Stand-in for the Facebook deferred app link fetch: answers on the main looper with the link set in
// standin.FacebookAccounts.deferredAppLink, or null when none is set.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import standin.FacebookAccounts;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public final Uri a;

    AppLinkData(Uri target) {
        a = target;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Uri link = FacebookAccounts.deferredAppLink;
            handler.onDeferredAppLinkDataFetched(link == null ? null : new AppLinkData(link));
        });
    }
}
