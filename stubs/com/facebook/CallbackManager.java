/** Stand-in (stubs/) for the Facebook SDK's CallbackManager: routes activity results to whatever registered for their request code. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns true when a callback was registered for requestCode and got the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
