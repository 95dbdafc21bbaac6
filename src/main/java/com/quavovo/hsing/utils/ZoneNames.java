/*
 * Gives the current user's zone, or the default_zone_name string resource when there is no current
 * user.
 */
package com.quavovo.hsing.utils;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.UserInfo;

public class ZoneNames {
	public static String getCurrentZoneName() {
	    String title = HSingApplication.getInstance().getString(R.string.default_zone_name);
	    UserInfo ui = UserInfoManager.getInstance().getCurrentUser();
	    if (ui != null) {
	      // The user's zone replaces the default whatever its value, even null or empty.
	      title = ui.zone;
	    }
	    return title;
	}
}
