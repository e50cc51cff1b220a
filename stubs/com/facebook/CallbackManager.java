// Stand-in for the Facebook SDK's CallbackManager: hands activity results to the Facebook callbacks
// registered for their request code.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    /** True when a registered callback took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
