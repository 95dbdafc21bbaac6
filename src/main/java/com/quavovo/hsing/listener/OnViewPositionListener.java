/*
 * Callback that receives a View and an int position in one call.
 */
package com.quavovo.hsing.listener;

import android.view.View;

public interface OnViewPositionListener {
    void onViewPosition(View view, int position);
}
