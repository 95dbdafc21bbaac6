/*
 * Stand-in for the Facebook SDK 4.x share API: the result of a finished share.
 */
package com.facebook.share;

public interface Sharer {
    final class Result {
        public Result() {
        }
    }
}
