/*
 * Works like HSingServiceConnection for MediaService: it stores the service taken from its
 * LocalBinder and sets mediaServiceBound, then clears both on disconnect.
 */
package com.quavovo.hsing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quavovo.hsing.service.MediaService;

class MediaServiceConnection implements ServiceConnection {

	final HSingApplication application;

	MediaServiceConnection(HSingApplication app) {
		this.application = app;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			// If the binder is not a LocalBinder, the cast fails and the fields keep their
			// previous values.
			application.mediaService = MediaService.LocalBinder.class.cast(service).getService();
			application.mediaServiceBound = true;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		application.mediaServiceBound = false;
		application.mediaService = null;
	}
}
