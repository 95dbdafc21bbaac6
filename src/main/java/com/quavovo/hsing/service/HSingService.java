/*
 * Holds a bound service that owns two broadcast receivers for its whole life: both are registered
 * in onCreate and unregistered in onDestroy, which also clears both listener lists and stops the
 * protocol instance. Connectivity broadcasts go through onNetworkChanged, which compares the
 * active network with the cached one. Only on a real change does it notify the service callbacks,
 * and it asks the protocol to log in again when a network is up. Headset broadcasts are read into
 * two flags and passed to every connection listener. Bound clients reach the instance through
 * HSingBinder to add or remove listeners.
 */
package com.quavovo.hsing.service;

import JNI.pack.ProtoInterface;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import com.quavovo.hsing.event.ConnectionListener;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.CompositeKey;
import com.quavovo.hsing.utils.http.NetworkUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the protocol link alive while the app runs. The start command with "code" 1 (sent by
 * HSingApplication.startServices) starts the keep-alive once. Network changes are cached in
 * NetworkUtils and lead to a relogin; headset plugs reach the ConnectionListeners.
 */
public class HSingService extends Service {
	private static final String TAG = "HSingService";

	public interface ServiceCallback {
		void onLinkChanged(boolean toDisconnect);
	}

	public class HSingBinder extends Binder {
		public HSingService getService() {
			return HSingService.this;
		}
	}

	/**
	 * Returned from every onBind, so all bound clients share this one service instance.
	 */
	private final IBinder binder = new HSingBinder();
	/**
	 * Copy-on-write lists let the receivers iterate over a snapshot, so a listener that removes
	 * itself during a callback does not disturb the loop; addIfAbsent keeps each listener in a
	 * list once.
	 */
	private final CopyOnWriteArrayList<ServiceCallback> callbacks = new CopyOnWriteArrayList<ServiceCallback>();
	private final CopyOnWriteArrayList<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	/**
	 * Guards startKeepLive against repeated start commands with code 1; it stays false if
	 * startKeepLive returns false, so the next such command tries again.
	 */
	private boolean keepLiveStarted = false;

	private final BroadcastReceiver networkReceiver = new NetworkReceiver();
	private final BroadcastReceiver headsetReceiver = new HeadsetReceiver();

	private class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onNetworkChanged();
		}
	}

	/**
	 * "state" 1 is plugged in, "microphone" 1 means the headset has a mic.
	 */
	private class HeadsetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to 0, which reads as unplugged and without a mic.
			boolean plugged = intent.getIntExtra("state", 0) == 1;
			boolean hasMic = intent.getIntExtra("microphone", 0) == 1;
			for (ConnectionListener listener : connectionListeners) {
				listener.onStateChanged(plugged, hasMic);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Seeds the cache before the receiver is registered, so the sticky connectivity broadcast
		// delivered on registration is compared against the current network and not taken as a
		// change.
		NetworkUtils.setCachedNetwork(NetworkUtils.getActiveNetwork());
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing extra gives code 0, which starts nothing.
		byte code = intent == null ? 0 : intent.getByteExtra("code", (byte) 0);
		if (code == 1 && !keepLiveStarted) {
			keepLiveStarted = ProtoInterface.getInstance().startKeepLive();
		}
		// The system does not recreate the service after killing it; the keep-alive starts again
		// only on a new start command.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(networkReceiver);
		unregisterReceiver(headsetReceiver);
		callbacks.clear();
		connectionListeners.clear();
		// Runs after both receivers are unregistered, so no network change can trigger a relogin
		// once the protocol is stopped.
		ProtoInterface.getInstance().stop();
		keepLiveStarted = false;
	}

	/**
	 * A change of network drops the link: the callbacks hear it, and the login is retried when a
	 * network is up.
	 */
	final void onNetworkChanged() {
		CompositeKey before = NetworkUtils.getCachedNetwork();
		CompositeKey now = NetworkUtils.getActiveNetwork();
		NetworkUtils.setCachedNetwork(now);
		// Null then non-null, non-null then null, or two unequal keys count as a change; null then
		// null or two equal keys do not.
		boolean changed = before == null ? now != null : (now == null || !before.equals(now));
		if (!changed) {
			return;
		}
		AppLog.info(TAG, "network changed, connected=" + (now != null));
		for (ServiceCallback callback : callbacks) {
			// toDisconnect is true only when no network is active now.
			callback.onLinkChanged(now == null);
		}
		if (now != null) {
			ProtoInterface.getInstance().tryRelogin();
		}
	}

	public void addServiceCallback(ServiceCallback callback) {
		callbacks.addIfAbsent(callback);
	}

	public void removeServiceCallback(ServiceCallback callback) {
		callbacks.remove(callback);
	}

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.addIfAbsent(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}
}
