package standin;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's contact book (its ContactsProvider, which Robolectric lacks), as far as apps reach it:
 * a query gives one row a phone number, with the contact's name (display_name) and the number (data1),
 * in the columns the caller asks for.
 */
public final class ContactsProvider extends ReadOnlyProvider {
    private final List<String[]> contacts = new ArrayList<String[]>();

    /** A contact with a phone number, put in the book. */
    public synchronized void add(String name, String number) {
        contacts.add(new String[] {name, number});
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null
                ? new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER} : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (String[] contact : contacts) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals(ContactsContract.Contacts.DISPLAY_NAME) ? contact[0]
                        : columns[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? contact[1] : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
    }
}
