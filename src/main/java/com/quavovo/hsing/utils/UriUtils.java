package com.quavovo.hsing.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Uris for the app's own files, handed to its own web views.
 */
public class UriUtils {

	/**
	 * A file: Uri of path; it stays inside the app, so no content provider is needed.
	 */
	public static Uri getUriForFile(Context context, String path) {
		return Uri.fromFile(new File(path));
	}
}
