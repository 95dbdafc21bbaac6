/*
 * Empty package-private class with only a no-argument constructor.
 */
package com.quavovo.hsing.cache;

class Placeholder {
    Placeholder() {
    }
}
