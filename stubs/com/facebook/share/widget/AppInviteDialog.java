/**
 * Stand-in (stubs/) for the Facebook SDK's AppInviteDialog: show starts the invite screen (action
 * APP_INVITE_ACTION, extras "applink_url" and "preview_image_url"); no result comes back.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.AppInviteContent;

public final class AppInviteDialog {

    public static final String APP_INVITE_ACTION = "com.facebook.APP_INVITE";

    private AppInviteDialog() {
    }

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        Intent intent = new Intent(APP_INVITE_ACTION);
        intent.putExtra("applink_url", content.getApplinkUrl());
        intent.putExtra("preview_image_url", content.getPreviewImageUrl());
        activity.startActivity(intent);
    }
}
