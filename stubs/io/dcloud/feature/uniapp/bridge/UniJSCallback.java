package io.dcloud.feature.uniapp.bridge;

/** Stand-in for the uni-app host SDK's callback into the page's script. */
public interface UniJSCallback {
    /** Hands data to the script and keeps the callback for later calls. */
    void invokeAndKeepAlive(Object data);
}
