/** Stand-in (stubs/) for the Bolts AppLinks helper: reads the app-link target from the "target_url" extra of an inbound intent. */
package com.bolts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class AppLinks {

    private AppLinks() {
    }

    /** The "target_url" extra (a Uri or a non-empty String) of the intent, or null. */
    public static Uri getTargetUrlFromInboundIntent(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        Object target = extras.get("target_url");
        if (target instanceof Uri) {
            return (Uri) target;
        }
        if (target instanceof String && !((String) target).isEmpty()) {
            return Uri.parse((String) target);
        }
        return null;
    }
}
