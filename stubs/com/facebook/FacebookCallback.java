/** Stand-in (stubs/) for the Facebook SDK's FacebookCallback: receives the outcome of a login or dialog screen. */
package com.facebook;

public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
