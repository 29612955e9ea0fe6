/** Stand-in (stubs/) for the Adjust SDK's listener, told after each tracked event. */
package com.adjust.sdk;

public interface OnFinishedListener {
    void onFinishedTracking(ResponseData responseData);
}
