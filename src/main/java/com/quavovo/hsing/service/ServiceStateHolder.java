/*
 * Declares an empty package-private class that holds no members.
 */
package com.quavovo.hsing.service;

class ServiceStateHolder {}
