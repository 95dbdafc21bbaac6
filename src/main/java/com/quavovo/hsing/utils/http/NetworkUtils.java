/*
 * Reads connectivity state from the system ConnectivityManager and keeps a cached copy of the
 * active network. getActiveNetwork queries the system on each call. The cache holds only what the
 * last setCachedNetwork call stored, and that call also passes the network's two numbers to
 * ProtoInterface.
 */
package com.quavovo.hsing.utils.http;

import JNI.pack.ProtoInterface;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.CompositeKey;

public class NetworkUtils {

    private static CompositeKey networkInfo;

	/**
	 * Read from resources during class initialization, so the application instance must already
	 * exist by then.
	 */
	public static final String updateUrl = HSingApplication.getInstance().getString(R.string.update_url);

	/**
	 * Returns true as soon as any network, of any type, reports CONNECTED, and false when the
	 * service or its list is null.
	 */
	public static boolean isNetworkConnected() {
		Context context = HSingApplication.getInstance();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first connected network whose type is mobile or Wi-Fi, and null when there is
	 * none. The key holds first = 1 for Wi-Fi or 2 for mobile, second = the raw subtype, and label
	 * = the type name for Wi-Fi or the subtype name for mobile.
	 */
	public static CompositeKey getActiveNetwork() {
        Context context = HSingApplication.getInstance();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null)
            return null;

        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();

        if (networkInfos == null)
            return null;

        for (int i = 0; i < networkInfos.length; i++) {
            NetworkInfo info = networkInfos[i];

            if (info == null)
                continue;

            int type = info.getType();

            if ((type == ConnectivityManager.TYPE_MOBILE)
                    || (type == ConnectivityManager.TYPE_WIFI)) {
                NetworkInfo.State status = info.getState();

                  if (status == NetworkInfo.State.CONNECTED)
                  {
                      int subNetType = info.getSubtype();
                      int networkType = (type == ConnectivityManager.TYPE_WIFI) ? 1 : 2;  // 1 wifi 2 2g/3/4g
                      CompositeKey network = new CompositeKey();
                      network.flag = true;
                      network.first = networkType;
                      network.second = subNetType;
                      network.label = (type == ConnectivityManager.TYPE_WIFI) ? info.getTypeName() : info.getSubtypeName();
                      return network;
                  }
            }
        }
        return null;
    }

    /**
     * Does not query the system; it returns null until setCachedNetwork has been called.
     */
    public static CompositeKey getCachedNetwork() {
        return NetworkUtils.networkInfo;
    }

    public static void setCachedNetwork(CompositeKey network) {
        NetworkUtils.networkInfo = network;
        ProtoInterface pi = ProtoInterface.getInstance();
        if (pi != null) {
            // A null network is reported as (0, 0), which lies outside the 1 and 2 used for
            // connected networks.
            if (network == null) {
                pi.onNetEnableChanged(0, 0);
            } else {
                pi.onNetEnableChanged(network.first, network.second);
            }
        }
    }
}
