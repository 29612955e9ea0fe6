/** Stand-in (stubs/) for a Google Play services OAuth scope: only its URI, given to GoogleApiClient.Builder.addScope. */
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
