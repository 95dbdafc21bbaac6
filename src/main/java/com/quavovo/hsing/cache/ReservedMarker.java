/*
 * Declares an empty package-private class that holds no state or methods.
 */
package com.quavovo.hsing.cache;

class ReservedMarker {

}
