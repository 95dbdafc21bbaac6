package com.quavovo.hsing.event;

import com.quavovo.hsing.utils.AppLog;

import org.json.JSONObject;

/**
 * Receives native callback type 9. No part of the app listens for these commands, so they are
 * only logged.
 */
public class ListEventDispatcher {
    private final String tag = getClass().getSimpleName();

    public void dispatch(JSONObject json) {
        AppLog.debug(tag, json.toString());
    }
}
