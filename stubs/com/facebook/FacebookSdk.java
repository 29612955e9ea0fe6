/** Stand-in (stubs/) for the Facebook SDK's FacebookSdk: initialization entry point; it only logs, since nothing here needs setting up. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Log.d("FacebookSdk", "sdkInitialize for " + context.getPackageName());
    }
}
