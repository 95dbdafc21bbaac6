package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store (its MediaProvider, which Robolectric lacks), as far as apps reach it:
 * the media scanner's "scan_file" gives a picture file its content Uri (Android does that to a
 * camera request's file Uri for older apps), and a query for that Uri's "_data" gives the file back.
 */
public final class MediaStoreProvider extends ContentProvider {
    private static final List<String> files = new ArrayList<String>();

    /** The file behind a content Uri this store gave out, or null. */
    public static synchronized String path(Uri uri) {
        long id = ContentUris.parseId(uri);
        return id >= 1 && id <= files.size() ? files.get((int) id - 1) : null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        synchronized (MediaStoreProvider.class) {
            if (!files.contains(arg)) {
                files.add(arg);
            }
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM,
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.indexOf(arg) + 1));
            return out;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
        String path = path(uri);
        if (path != null) {
            cursor.addRow(new Object[] {path});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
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
