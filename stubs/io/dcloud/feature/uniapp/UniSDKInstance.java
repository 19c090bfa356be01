package io.dcloud.feature.uniapp;

import android.content.Context;

/** Stand-in for the uni-app host SDK's page instance: the host creates it on its Activity. */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
