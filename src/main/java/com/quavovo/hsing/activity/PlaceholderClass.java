/*
 * Declares an empty package-private class with no members.
 */
package com.quavovo.hsing.activity;

class PlaceholderClass {
}
