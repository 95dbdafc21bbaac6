/*
 * Empty package-private class with no members or behaviour.
 */
package com.quavovo.hsing.cache;

class EmptyRequestPlaceholder {
}
