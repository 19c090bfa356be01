package io.dcloud.feature.uniapp;

import android.app.Application;

/** Stand-in for the uni-app host SDK's app hook: the host calls a plugin's hook in Application.onCreate. */
public interface UniAppHookProxy {
    void onCreate(Application application);
}
