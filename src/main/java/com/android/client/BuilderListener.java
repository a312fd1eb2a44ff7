package com.android.client;

/**
 * Carries the current Builder's listeners into the SDK once it is initialized.
 */
public class BuilderListener {
    private AndroidSdk.Builder builder;

    public void setBuilder(AndroidSdk.Builder builder) {
        this.builder = builder;
    }

    /**
     * Call setBuilder first, because builder is dereferenced here without a null check.
     */
    public void onInitialized() {
        if (builder.deliciousIconClickedListener != null) {
            AndroidSdk.registerDeliciousIconClickedListener(builder.deliciousIconClickedListener);
        }
    }
}
