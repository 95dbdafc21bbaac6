/*
 * Opens a SharedPreferences file under a fixed snapshot name through PrefsHelper when it is built,
 * and keeps an enabled flag that setEnabled sets and an empty map.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class EventSnapshotStore {
	private final String snapshotName = "umeng_event_snapshot";
	private SharedPreferences prefs = null;
	private boolean enabled = false;
	private Map cache = new HashMap();

	public EventSnapshotStore(Context paramContext) {
		prefs = PrefsHelper.getPreferences(paramContext, snapshotName);
	}

	public void setEnabled(boolean paramBoolean) {
		enabled = paramBoolean;
	}
}
