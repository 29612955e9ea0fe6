/** Stand-in (stubs/) for the Adjust SDK's ResponseData: what was tracked, e.g. "event abc123". */
package com.adjust.sdk;

public class ResponseData {
    private final String tracked;

    ResponseData(String tracked) {
        this.tracked = tracked;
    }

    @Override
    public String toString() {
        return "tracked " + tracked;
    }
}
