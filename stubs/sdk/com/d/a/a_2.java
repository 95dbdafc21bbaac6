/*
 * Stand-in for the analytics SDK's configuration switch, under the obfuscated name the app calls
 * (com.d.a.a_2). Nothing is sent, so there is nothing to encrypt.
 */
package com.d.a;

public final class a_2 {
    private a_2() {
    }

    /** Turns encryption of the sent logs on or off. */
    public static void a(boolean encrypt) {
    }
}
