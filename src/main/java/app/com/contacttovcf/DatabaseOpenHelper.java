package app.com.contacttovcf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database with the table "user" that holds one row per exported contact.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {
    static final String TABLE = "user";
    // In the order of DataBaseAdapter.insertContact's values.
    static final String[] COLUMNS = {"name", "number", "number1", "number2", "email", "email1", "email2", "note",
            "pobox", "street", "city", "state", "postalcode", "country",
            "pobox1", "street1", "city1", "state1", "postalcode1", "country1",
            "pobox2", "street2", "city2", "state2", "postalcode2", "country2", "organisation", "title"};

    public DatabaseOpenHelper(Context context) {
        super(context, "contacts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + String.join(" TEXT, ", COLUMNS) + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only one.
    }
}
