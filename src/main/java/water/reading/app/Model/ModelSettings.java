/*
 * Reads every row of the settings table and keeps monthname, accounts, outdated and updated as
 * public strings.
 */
package water.reading.app.Model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import water.reading.app.Module.MainModule;
import water.reading.app.Module.SQLDatabase;

public class ModelSettings {
    public String monthname;
    public String accounts;
    public String outdated;
    public String updated;

    SQLiteDatabase db;
    SQLDatabase.FeedReaderDbHelper Database;

    public ModelSettings(Context context) {
        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();

        // No where clause: with several rows the fields end up with the last row read, and with
        // none they stay null.
        Cursor cursor = db.rawQuery("select * from " + MainModule.globalTableSettings, null);

        if (cursor.moveToFirst()) {
            do {
                 AddSettings(
                            cursor.getString(cursor.getColumnIndex("monthname")),
                            cursor.getString(cursor.getColumnIndex("accounts")),
                            cursor.getString(cursor.getColumnIndex("outdated")),
                            cursor.getString(cursor.getColumnIndex("updated"))
                    );
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Assigns the four values as given; callers can also use it to replace what the constructor
     * loaded.
     */
    public void AddSettings(String monthname, String accounts, String outdated, String updated ) {
        this.monthname = monthname;
        this.accounts = accounts;
        this.outdated = outdated;
        this.updated = updated;
    }

}
