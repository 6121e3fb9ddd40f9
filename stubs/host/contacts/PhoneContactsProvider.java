// Stand-in for the phone's contacts provider (the host's part), which Robolectric does not have.
// It serves ContactsContract's contacts, phones, emails and data from its own SQLite tables, filled
// through insert: Contacts.CONTENT_URI takes display_name, Data.CONTENT_URI takes contact_id,
// mimetype and the data columns; a contact has_phone_number when it has a phone row.
package host.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class PhoneContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                + " data1, data2, data3, data4, data5, data6, data7, data8, data9, data10)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        if (path.equals("/contacts")) {
            return db.rawQuery("SELECT _id, display_name, EXISTS (SELECT 1 FROM data WHERE contact_id = contacts._id"
                    + " AND mimetype = ?) AS has_phone_number FROM contacts", new String[]{Phone.CONTENT_ITEM_TYPE});
        }
        String mimetype = path.equals("/data/phones") ? Phone.CONTENT_ITEM_TYPE
                : path.equals("/data/emails") ? Email.CONTENT_ITEM_TYPE : null;
        if (mimetype != null) {
            String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
            args[0] = mimetype;
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            selection = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
            selectionArgs = args;
        }
        return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPath().equals("/contacts") ? "contacts" : "data";
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public String getType(Uri uri) {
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
