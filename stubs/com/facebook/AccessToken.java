/**
 * Stand-in (stubs/) for the Facebook SDK's AccessToken: the token a login result brought. The
 * current token is null until LoginManager sets one from a login result; logOut clears it.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    /** Expiry in wall-clock milliseconds; Long.MAX_VALUE for a token that does not expire. */
    private final long expiresAtMillis;

    public AccessToken(String token, String userId, Collection<String> permissions, long expiresAtMillis) {
        if (token == null) {
            throw new IllegalArgumentException("token is null");
        }
        this.token = token;
        this.userId = userId == null ? "" : userId;
        this.permissions = permissions == null
                ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
        this.expiresAtMillis = expiresAtMillis;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Set by LoginManager after a login result; null clears it. */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }
}
