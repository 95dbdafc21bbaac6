package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/**
 * A content provider of the device's own (the media store, the contact book) as far as apps reach it
 * here: they read it, and what they would write to it is not kept.
 */
abstract class ReadOnlyProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
