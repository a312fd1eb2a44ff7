/*
 * A helper activity started in a new task. launch keeps the purchase listener in a static field
 * and starts it with a position; launchUserCenter starts it with an action and an argument.
 * onCreate shares a message for action 5 or a video for action 6 and finishes at once. Any other
 * action, including none, is a checkout of the position, and the activity stays until the payment
 * succeeds, fails or is canceled.
 */
package com.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.common.SdkEnv;

/**
 * Runs a purchase flow (or a share) in an activity of its own, then finishes.
 */
public class Unity3dPlayerActivity extends Activity {
    // The listener of the purchase being launched; an Intent can't carry it.
    private static PaymentSystemListener launched;

    /**
     * Only one pending listener is held, so a second launch before the first activity starts
     * replaces the first listener.
     */
    public static void launch(Context context, int pos, PaymentSystemListener listener) {
        launched = listener;
        context.startActivity(new Intent(context, Unity3dPlayerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("pos", pos));
    }

    /**
     * No listener is stored, so nothing about these actions reports back through this class.
     */
    public static void launchUserCenter(Context context, int action, String arg) {
        context.startActivity(new Intent(context, Unity3dPlayerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("action", action).putExtra("arg", arg));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing action reads as 0 and falls to the checkout branch, with pos -1 when absent.
        int action = intent.getIntExtra("action", 0);
        if (action == 5) {
            SdkEnv.shareMessage(intent.getStringExtra("arg"), true);
        } else if (action == 6) {
            AndroidSdk.shareVideo_(intent.getStringExtra("arg"));
        } else {
            checkout(intent.getIntExtra("pos", -1));
            return;
        }
        finish();
    }

    private void checkout(int pos) {
        // Taken and cleared, so the listener serves this one checkout and no later start reuses
        // it.
        final PaymentSystemListener listener = launched;
        launched = null;
        // Success, failure and cancel are passed on and then finish the activity. Other events
        // keep their empty defaults and leave it open.
        PaymentSystemListener relay = new PaymentSystemListener() {
            @Override
            public void onPaymentSuccess(int feeId) {
                listener.onPaymentSuccess(feeId);
                finish();
            }

            @Override
            public void onPaymentFail(int feeId) {
                listener.onPaymentFail(feeId);
                finish();
            }

            @Override
            public void onPaymentCanceled(int feeId) {
                listener.onPaymentCanceled(feeId);
                finish();
            }
        };
        // Without a payment system the purchase fails at once for pos, and the relay finishes the
        // activity.
        if (ModulePay.payment == null) {
            relay.onPaymentFail(pos);
            return;
        }
        // The payment system is pointed at this activity, whose onActivityResult then passes
        // results on to ModulePay.
        ModulePay.payment.setActivity(this);
        ModulePay.payment.checkout(pos, relay);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ModulePay.onActivityResult(requestCode, resultCode, data);
    }
}
