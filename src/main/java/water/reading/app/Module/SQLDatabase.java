/*
 * Opens water.db at MainModule.globalDBVersion with a schema of one table, app. Any version
 * change, up or down, drops and recreates app, discarding its rows.
 */
package water.reading.app.Module;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLDatabase {
    public static class FeedReaderDbHelper extends SQLiteOpenHelper {
        public static final String globalDatabaseName = "water.db";
        public FeedReaderDbHelper(Context context) {
            super(context, globalDatabaseName, null, MainModule.globalDBVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String strSQL;

            //app table
            strSQL="DROP TABLE IF EXISTS app";
            db.execSQL(strSQL);
            // SQLite has no real boolean type, so this column also accepts the text true or false
            // that ApplyAppSettings writes.
            strSQL="CREATE TABLE app (_id INTEGER PRIMARY KEY," +
                    "enable_print_preview boolean default 0," +
                    "server TEXT" +
                    ")";
            db.execSQL(strSQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }
    }
}
