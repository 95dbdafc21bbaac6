/*
 * Stand-in for the Facebook SDK 4.x: hands the results of the Facebook screens (request codes
 * 64206 login, 64207 share, 64208 message) from onActivityResult to the registered callbacks.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
