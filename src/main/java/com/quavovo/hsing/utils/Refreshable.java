/*
 * Declares one no-argument refresh method for implementers to provide.
 */
package com.quavovo.hsing.utils;

public interface Refreshable {
	public void refresh();
}
