/*
 * A sample host activity that wires the SDK in. onCreate builds an AndroidSdk.Builder whose
 * listeners each print what they get, through print, with a [game] prefix, and hands that builder
 * to AndroidSdk.onCreate. Every lifecycle callback calls the Activity super method first and then
 * the AndroidSdk method of the same name.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.client.AdEventListener;
import com.android.client.AndroidSdk;
import com.android.client.PaymentSystemListener;
import com.android.client.UrlListener;
import com.android.client.UserCenterListener;

/**
 * A game's activity doing the host's part: it hands the SDK a Builder whose listeners print what
 * they receive, and forwards its lifecycle.
 */
public class GameActivity extends Activity {
    /**
     * Static and package-private, so ExampleRun prints with the same prefix, interleaved with the
     * listeners' output.
     */
    static void print(String line) {
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three lambdas fit interfaces that have one method each. AdEventListener and
        // PaymentSystemListener are classes whose methods do nothing, so they are subclassed
        // anonymously and only the events printed here are overridden. PaymentSystemListener's
        // onReceiveBillPrices, for one, stays a no-op.
        AndroidSdk.Builder builder = new AndroidSdk.Builder()
                .setSdkResultListener(json -> print("notification data " + json))
                .setNetworkChangeListener(connected -> print("network connected " + connected))
                .setDeliciousIconClickedListener((first, second) -> print("icon clicked " + first + " " + second))
                .setAdEventListener(new AdEventListener() {
                    // kind is printed as the raw number, in AdEventListener's coding.
                    @Override
                    public void onAdLoaded(String tag, String channel, int kind) {
                        print("ad loaded " + tag + " " + channel + " " + kind);
                    }

                    @Override
                    public void onAdShow(String tag, String channel, int kind) {
                        print("ad shown " + tag + " " + channel + " " + kind);
                    }

                    @Override
                    public void onAdClicked(String tag, String channel, int kind) {
                        print("ad clicked " + tag + " " + channel + " " + kind);
                    }
                })
                .setPaymentListener(new PaymentSystemListener() {
                    @Override
                    public void onPaymentSystemValid() {
                        print("payment ready, prices " + AndroidSdk.getPrices());
                    }

                    @Override
                    public void onPaymentSystemError(int error, String message) {
                        // The code and message are printed as received; this activity gives them
                        // no meaning of its own.
                        print("payment error " + error + " " + message);
                    }

                    @Override
                    public void onPaymentSuccess(int position) {
                        print("paid " + position);
                    }

                    @Override
                    public void onPaymentFail(int position) {
                        print("payment failed " + position);
                    }

                    @Override
                    public void onPaymentCanceled(int position) {
                        print("payment canceled " + position);
                    }
                })
                .setUserCenterListener(new UserCenterListener() {
                    @Override
                    public void onReceiveLoginResult(boolean succeed) {
                        print("login " + succeed);
                    }

                    @Override
                    public void onReceiveFriends(String friendsJson) {
                        print("friends " + friendsJson);
                    }

                    @Override
                    public void onReceiveInviteResult(boolean invoked) {
                        print("invite " + invoked);
                    }

                    @Override
                    public void onReceiveChallengeResult(int status) {
                        print("challenge " + status);
                    }

                    @Override
                    public void onReceiveLikeResult(boolean liked) {
                        print("like " + liked);
                    }
                })
                .setUrlListener(new UrlListener() {
                    @Override
                    public void onSuccess(int key, String path) {
                        // key is the number given with the request, so one listener can tell
                        // several downloads apart.
                        print("cached " + key + " " + path);
                    }

                    @Override
                    public void onFailure(int key) {
                        print("cache failed " + key);
                    }
                });
        // Called after super.onCreate, so the SDK gets an activity that has finished its own
        // creation.
        AndroidSdk.onCreate(this, builder);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AndroidSdk.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only onCreate and onResume pass the activity along, as ModuleAds.onResume and
        // ModulePay.onResume are the module hooks that take one.
        AndroidSdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AndroidSdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AndroidSdk.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AndroidSdk.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request and result codes and the data are passed on unchanged, after the Activity's
        // own handling.
        AndroidSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AndroidSdk.onNewIntent(intent);
    }
}
