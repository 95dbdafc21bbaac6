/*
 * Receives the binder from HSingService and stores the service object and serviceBound = true in
 * the application, then clears both when the connection is lost.
 */
package com.quavovo.hsing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quavovo.hsing.service.HSingService;
import com.quavovo.hsing.utils.AppLog;

class HSingServiceConnection implements ServiceConnection {

	final HSingApplication application;

	HSingServiceConnection(HSingApplication app) {
		this.application = app;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			// Class.cast throws if the binder is not an HSingBinder; the exception is caught, and
			// the application's fields stay unchanged.
			application.hSingService = HSingService.HSingBinder.class.cast(service).getService();
			application.serviceBound = true;
			AppLog.info("RcApplication", "Service connected");
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		application.serviceBound = false;
		application.hSingService = null;
		AppLog.info("RcApplication", "Service disconnected");
	}
}
