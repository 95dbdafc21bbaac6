/*
 * Stand-in for the Facebook SDK 4.x: the reply that comes with a Graph request's result.
 */
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
