/*
 * Empty package-private class with no members and no behavior.
 */
package com.quavovo.hsing.views;

class EmptyHolder
{
}
