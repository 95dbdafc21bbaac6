package standin;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store (its MediaProvider, which Robolectric lacks), as far as apps reach it:
 * the media scanner's "scan_file" and the gallery give a picture file its content Uri (Android does
 * that to a camera request's file Uri for older apps), and a query for that Uri gives the file back
 * ("_data") with its width and height.
 */
public final class MediaStoreProvider extends ReadOnlyProvider {
    private static final List<String> files = new ArrayList<String>();

    /** The file behind a content Uri this store gave out, or null. */
    public static synchronized String path(Uri uri) {
        long id = ContentUris.parseId(uri);
        return id >= 1 && id <= files.size() ? files.get((int) id - 1) : null;
    }

    /** A picture file put in the store (by the media scanner or the gallery): its content Uri. */
    public static synchronized Uri add(String path) {
        if (!files.contains(path)) {
            files.add(path);
        }
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.indexOf(path) + 1);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, add(arg));
        return out;
    }

    /** A picture's file (_data) and size, by its Uri. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? new String[] {MediaStore.MediaColumns.DATA} : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        String path = path(uri);
        if (path != null) {
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, size);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals(MediaStore.MediaColumns.WIDTH) ? size.outWidth
                        : columns[i].equals(MediaStore.MediaColumns.HEIGHT) ? size.outHeight
                        : columns[i].equals(MediaStore.MediaColumns.DATA) ? path : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
