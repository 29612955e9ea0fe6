/** Stand-in (stubs/) for deltaDNA's NotStartedException: a call that needs a started SDK came too early. */
package com.deltadna.android.sdk.helpers;

public class NotStartedException extends Exception {
    private static final long serialVersionUID = 1L;

    public NotStartedException(String message) {
        super(message);
    }
}
