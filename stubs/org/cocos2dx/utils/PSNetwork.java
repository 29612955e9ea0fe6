/**
 * Stand-in (stubs/) for the engine's network-state helper: it only keeps the context.
 */
package org.cocos2dx.utils;

import android.content.Context;

public class PSNetwork {
    static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }
}
