/*
 * Declares an empty package-private class with no fields or methods in the session package.
 */
package com.quavovo.hsing.ui.session;

class SessionPlaceholder {
}
