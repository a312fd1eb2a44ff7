/*
 * Handles a broadcast that carries a "referrer" extra: it sets up SdkEnv for the given context and
 * saves the referrer string in SdkCache under "referrer". Without the extra, it only logs.
 */
package com.support.our;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;

public class Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            SdkEnv.onCreate(context,"android", ".cache");
            SdkCache.cache().saveObject("referrer", referrer);//把referrer存起来
            SdkLog.log("Ref "+referrer);
        } else {
            SdkLog.log("Ref is empty");
        }
    }
}
