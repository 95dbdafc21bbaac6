/*
 * Declares a package-private class with no fields or methods.
 */
package com.quavovo.hsing.adapter;

class EmptyPlaceholder {
}
