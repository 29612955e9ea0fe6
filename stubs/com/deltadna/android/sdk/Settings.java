/** Stand-in (stubs/) for deltaDNA's settings object: the debug flag, which changes nothing here. */
package com.deltadna.android.sdk;

public class Settings {
    Settings() {
    }

    public void setDebugMode(boolean value) {
    }
}
