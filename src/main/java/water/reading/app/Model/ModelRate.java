/*
 * Loads the rate row for a code from the local rates table into public fields: free usage, three
 * tiered rates, minimum consumption and minimum charge. The columns minusage and mincharge are
 * stored in min_consumption and min_charge.
 */
package water.reading.app.Model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import water.reading.app.Module.MainModule;
import water.reading.app.Module.SQLDatabase;

public class ModelRate {
    /**
     * Boxed Integer, so it stays null when no rate row matches, while the primitive fields stay 0.
     */
    public Integer freeusage;
    public double rate1020;
    public double rate2130;
    public double rate31up;
    public int min_consumption;
    public double min_charge;

    SQLiteDatabase db;
    SQLDatabase.FeedReaderDbHelper Database;

    public ModelRate(Context context, String code) {
        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();

        // The code is bound as a parameter; the table name comes from MainModule.globalTableRates.
        Cursor cursor = db.rawQuery("select * from " + MainModule.globalTableRates + " where code=?", new String[]{String.valueOf(code)});
        // Each matching row overwrites the fields, so the last row read wins.
        if (cursor.moveToFirst()) {
            do {
                AddRate(cursor.getInt(cursor.getColumnIndex("freeusage")),
                        cursor.getDouble(cursor.getColumnIndex("rate1020")),
                        cursor.getDouble(cursor.getColumnIndex("rate2130")),
                        cursor.getDouble(cursor.getColumnIndex("rate31up")),
                        cursor.getInt(cursor.getColumnIndex("minusage")),
                        cursor.getDouble(cursor.getColumnIndex("mincharge")));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Argument order must follow the cursor reads above: freeusage, the three rates, then minusage
     * and mincharge.
     */
    public void AddRate(Integer freeusage, double rate1020, double rate2130, double rate31up, int min_consumption, double min_charge) {
        this.freeusage = freeusage;
        this.rate1020 = rate1020;
        this.rate2130 = rate2130;
        this.rate31up = rate31up;
        this.min_consumption = min_consumption;
        this.min_charge = min_charge;
    }
}
