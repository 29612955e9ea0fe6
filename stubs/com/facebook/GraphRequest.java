/**
 * Stand-in (stubs/) for the Facebook SDK's GraphRequest: with no network here, executeAsync answers
 * on the main looper with an error response naming the method and path.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The parameters Bundle is dropped and executeAsync returns void, while the SDK's GraphRequest
 * sends the parameters and returns a GraphRequestAsyncTask.
 */
public final class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
            HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        String request = httpMethod + " " + graphPath;
        final String message;
        if (accessToken == null) {
            message = "no access token: " + request + " was not sent";
        } else {
            message = "no network reachable: " + request + " was not sent";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(new GraphResponse(message));
                }
            }
        });
    }
}
