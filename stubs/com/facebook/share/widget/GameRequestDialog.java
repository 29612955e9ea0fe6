/**
 * Stand-in (stubs/) for the Facebook SDK's GameRequestDialog. show starts the request screen
 * (action GAME_REQUEST_ACTION, extras "message", "title", "object_id", "action_type") for the
 * result GAME_REQUEST_CODE. The result reaches the registered callback through
 * CallbackManager.onActivityResult: RESULT_OK with "request_id" calls onSuccess; RESULT_OK with
 * "error" calls onError; any other result code calls onCancel.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

/**
 * The request screen is any activity answering GAME_REQUEST_ACTION, with its result extras taken
 * as the answer, where the SDK's dialog opens Facebook's own request screen.
 */
public final class GameRequestDialog {

    public static final String GAME_REQUEST_ACTION = "com.facebook.GAME_REQUEST";
    public static final int GAME_REQUEST_CODE = 0xFB02;

    /**
     * This Result has no getter, so the request id cannot be read outside the class; the SDK's
     * Result offers getRequestId and getRequestRecipients.
     */
    public static final class Result {

        private final String requestId;

        private Result(String requestId) {
            this.requestId = requestId;
        }
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("not a CallbackManager from CallbackManager.Factory.create()");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(GAME_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        onRequestResult(resultCode, data, callback);
                    }
                });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(GAME_REQUEST_ACTION);
        intent.putExtra("message", content.getMessage());
        intent.putExtra("title", content.getTitle());
        intent.putExtra("object_id", content.getObjectId());
        if (content.getActionType() != null) {
            intent.putExtra("action_type", content.getActionType().name());
        }
        activity.startActivityForResult(intent, GAME_REQUEST_CODE);
    }

    private static void onRequestResult(int resultCode, Intent data, FacebookCallback<Result> callback) {
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }
        String error = data == null ? null : data.getStringExtra("error");
        if (error != null) {
            callback.onError(new FacebookException(error));
            return;
        }
        String requestId = data == null ? null : data.getStringExtra("request_id");
        if (requestId == null || requestId.isEmpty()) {
            callback.onError(new FacebookException("game request result has no request_id"));
            return;
        }
        callback.onSuccess(new Result(requestId));
    }
}
