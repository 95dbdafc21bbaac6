package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the app-private preferences file of the given name.
 */
public class PrefsHelper {
	public static SharedPreferences getPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
