/*
 * An empty package-private class with no fields or methods.
 */
package com.quavovo.hsing.activity;

class ActivityPlaceholder {
}
