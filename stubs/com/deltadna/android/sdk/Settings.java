/** Stand-in (stubs/) for deltaDNA's settings object: only the debug flag. */
package com.deltadna.android.sdk;

public class Settings {
    private boolean debugMode;

    Settings() {
    }

    public void setDebugMode(boolean value) {
        debugMode = value;
    }
}
