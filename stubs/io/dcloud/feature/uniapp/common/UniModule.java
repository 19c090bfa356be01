package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/** Stand-in for the uni-app host SDK's module base: the host sets the instance and calls the Activity hooks. */
public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityCreate() {}

    public void onActivityDestroy() {}

    public void onActivityPause() {}

    public void onActivityStop() {}

    public void onActivityResume() {}
}
