package com.support.google.ads;

import android.app.Activity;
import android.content.Intent;

/**
 * Base of the reward video adapters, with the activity events they may follow.
 */
public abstract class BaseVideoAdapter extends BaseAdAdapter {
    /**
     * These do nothing by default, so a reward adapter overrides only the events it follows.
     */
    public void onActivityCreated(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }
}
