package com.quavovo.hsing.views;

/**
 * Declares nothing, so it holds no state and has no behavior.
 */
class PlaceholderMarker {
}
