/*
 * Receives a send outcome, the stored message id and a result code.
 */
package com.quavovo.hsing.event;

public interface SendResultListener {
    public abstract void onSent(boolean ok,long id,int sentid);
}
