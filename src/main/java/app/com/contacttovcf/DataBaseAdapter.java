package app.com.contacttovcf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Writes the contacts that DisplayActivity reads into the table "user".
 */
public class DataBaseAdapter {
    DatabaseOpenHelper helper;
    SQLiteDatabase db;

    public DataBaseAdapter(Context context) {
        helper = new DatabaseOpenHelper(context);
    }

    public DataBaseAdapter open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    /** Takes one value for each of DatabaseOpenHelper.COLUMNS, in that order. */
    public long insertContact(String... values) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < DatabaseOpenHelper.COLUMNS.length; i++) {
            row.put(DatabaseOpenHelper.COLUMNS[i], values[i]);
        }
        return db.insert(DatabaseOpenHelper.TABLE, null, row);
    }
}
