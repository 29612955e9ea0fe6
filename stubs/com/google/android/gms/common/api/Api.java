/** Stand-in (stubs/) for a Google Play services API handle: only a name, given to GoogleApiClient.Builder.addApi. */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
