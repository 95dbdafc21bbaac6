/*
 * Stand-in for the Facebook SDK 4.x: the error a Facebook callback receives.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
