/*
 * Mirrors JSON payloads into local SQLite tables and copies settings rows into static fields that
 * other code reads. The payload maps a table name to an array of row objects. CreateDatabaseTable
 * builds the table from the first row's keys or adds any missing columns. Rows are then inserted
 * either after a truncate (replace) or only when their constraint value is new (update), and each
 * inserted row sets _default to 'true'. The Load methods copy columns into the statics, so those
 * fields stay empty until a load runs.
 */
package water.reading.app.Module;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Information {
    MainModule mod;
    /**
     * One handle from getReadableDatabase serves every query and write in this class, including
     * the inner task.
     */
    SQLiteDatabase db;
    SQLDatabase.FeedReaderDbHelper Database;
    Context context;

    /**
     * These statics are process-wide, and each Load method overwrites them with the values from
     * the last row it reads.
     */
    public static String globalCompanyName = "";
    public static String globalCompanyAddress = "";
    public static String globalCompanyContact = "";
    public static String globalAdvisoryTitle = "";
    public static String globalAdvisoryContent = "";
    public static String globalBillMonth = "";
    public static String globalMonthName = "";
    public static String globalAccounts = "";
    public static String globalOutdated = "";
    public static String globalUpdated = "";
    public static String globalAccountID = "";
    public static String globalAccountName = "";
    public static String globalHost = "";
    public static String globalServerHost = "";

    /**
     * A failure here is only printed and leaves the fields null, so later calls would throw
     * NullPointerException.
     */
    public Information(Context context) {
        try {
            this.context = context;
            Database = new SQLDatabase.FeedReaderDbHelper(context);
            db = Database.getReadableDatabase();
            mod = new MainModule(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Each load is skipped when its table is absent, so the matching globals keep their earlier
     * values.
     */
    public void LoadAppEngineDB() {
        if (mod.isTableExists(mod.globalTableSettings)) {
            LoadGeneralSettings();
        }
        if (mod.isTableExists(mod.globalTableAdvisory)) {
            LoadGeneralAdvisory();
        }
    }

    /**
     * The result of ExecuteUpdateDatabaseTable is not passed on, and this returns true in every
     * case.
     */
    public boolean UpdateAppEngineTable(JSONObject jobj, String tablename, String ConstrainCol) {
        ExecuteUpdateDatabaseTable(jobj, tablename, ConstrainCol);
        return true;
    }
    public boolean ReplaceAppEngineTable(JSONObject jobj, String tablename) {
        ExecuteReplaceDatabaseTable(jobj, tablename);
        return true;
    }

    /**
     * The table is created or truncated, then the rows are inserted, before this returns, so
     * readers right after this call see the new data.
     */
    public boolean ExecuteReplaceDatabaseTable(JSONObject jobject, String tablename) {
        boolean blnOK = false;
        try {
            if (CreateDatabaseTable(jobject, tablename,true)) {
                new DatabaseUpdateTask(jobject, tablename).run();

                blnOK = true;
            } else {
                blnOK = false;
            }
        } catch (Exception e) {
            blnOK = false;
            Log.e("json_error", e.getMessage());
        }
        return blnOK;
    }

    /**
     * The table is created or extended without truncation. A row is inserted only when no stored
     * row has the same ConstrainCol value, so a second call with the same payload adds nothing.
     */
    public boolean ExecuteUpdateDatabaseTable(JSONObject jobject,String tablename, String ConstrainCol) {
        boolean blnOK = false;
        try {
            if (CreateDatabaseTable(jobject, tablename,false)) {
                // The rows are read from the array stored under the key equal to tablename. If
                // that key is missing, a JSONException is caught and the method returns false.
                JSONArray jsonArray = jobject.getJSONArray(tablename);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject myObject = jsonArray.getJSONObject(i);
                    StringBuilder strFields = new StringBuilder();
                    StringBuilder strValues = new StringBuilder();
                    List<Object> bindArgs = new ArrayList<>();
                    Iterator<String> keys = myObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = myObject.get(key);
                        // When the table was just created, its columns come only from the first
                        // row, so keys that appear only in later rows are dropped here.
                        if (mod.isColumnExist(tablename, key)) {
                            strFields.append(quoteIdentifier(key)).append(",");
                            strValues.append("?,");
                            // Booleans are stored as "true" or "false" text. A JSON null, or the
                            // string "null", becomes an empty string.
                            if (value instanceof Boolean) {
                                bindArgs.add(String.valueOf(myObject.getBoolean(key)));
                            } else {
                                bindArgs.add(myObject.getString(key).equals("null") ? "" : myObject.getString(key));
                            }
                        }
                    }
                    // Only insert rows whose constraint value is not already present
                    if (mod.CountQry(tablename, quoteIdentifier(ConstrainCol) + "='" + ControlFormating.rchar(myObject.getString(ConstrainCol)) + "'") == 0) {
                        // Every field ends with a comma, so appending _default closes the column
                        // list. A row with no matching keys still inserts _default alone.
                        db.execSQL("insert into " + quoteIdentifier(tablename) + " (" + strFields + "_default) values(" + strValues + "'true') ", bindArgs.toArray());
                    }
                }
                blnOK = true;
            } else {
                blnOK = false;
            }
        } catch (Exception e) {
            blnOK = false;
            Log.e("json_error", e.getMessage());
        }
        return blnOK;
    }

    /**
     * This runs on the calling thread against the same db handle. Exceptions are only printed, so
     * a partial load is silent.
     */
    public class DatabaseUpdateTask implements Runnable {
        /**
         * These fields are set once in the constructor and read by run.
         */
        private JSONObject jsonObject;
        private String tablename;

        public DatabaseUpdateTask(JSONObject jsonObject, String tablename) {
            this.jsonObject = jsonObject;
            this.tablename = tablename;
        }

        @Override
        public void run() {
            // Each row is mapped the same way as in ExecuteUpdateDatabaseTable, but every row is
            // inserted with no duplicate check. A failure stops at that row and keeps the earlier
            // rows.
            try {
                JSONArray jsonArray = jsonObject.getJSONArray(tablename);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject myObject = jsonArray.getJSONObject(i);
                    StringBuilder strFields = new StringBuilder();
                    StringBuilder strValues = new StringBuilder();
                    List<Object> bindArgs = new ArrayList<>();
                    Iterator<String> keys = myObject.keys();
                    while(keys.hasNext() ) {
                        String key = keys.next();
                        Object value = myObject.get(key);
                        if (mod.isColumnExist(tablename, key)) {
                            strFields.append(quoteIdentifier(key)).append(",");
                            strValues.append("?,");
                            if (value instanceof Boolean) {
                                bindArgs.add(String.valueOf(myObject.getBoolean(key)));
                            } else {
                                bindArgs.add(myObject.getString(key).equals("null") ? "" : myObject.getString(key));
                            }
                        }
                    }
                    db.execSQL("insert into " + quoteIdentifier(tablename) + " (" + strFields + "_default) values(" + strValues + "'true') ", bindArgs.toArray());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For a new table, Boolean values become "boolean default 0" columns and all other values
     * become TEXT. An empty array creates no table but still returns true. For an existing table,
     * every key of every row is checked. truncate only applies to existing tables, since a new
     * table starts empty.
     */
    public boolean CreateDatabaseTable(JSONObject jsonObject, String tablename, boolean truncate) {
        boolean isSuccess = false;
        try {
            if (!mod.isTableExists(tablename)) {
                StringBuilder strFields = new StringBuilder();
                JSONArray jsonArray = jsonObject.getJSONArray(tablename);
                if(jsonArray.length()>0) {
                    JSONObject jsonObj = jsonArray.getJSONObject(0);
                    Iterator<String> keys = jsonObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = jsonObj.get(key);

                        if (value instanceof Boolean) {
                            strFields.append(quoteIdentifier(key)).append(" boolean default 0,");
                        } else {
                            strFields.append(quoteIdentifier(key)).append(" TEXT,");
                        }
                    }
                    // For a first row {"name":"A","active":true}, this gives CREATE TABLE "t" (_id
                    // INTEGER PRIMARY KEY AUTOINCREMENT,"name" TEXT,"active" boolean default
                    // 0,_default boolean default 0). Column order follows the JSONObject key
                    // order.
                    String strCreateTBL = "CREATE TABLE " + quoteIdentifier(tablename) + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"+strFields+"_default boolean default 0)";
                    db.execSQL(strCreateTBL);
                }
            } else {
                JSONArray jsonArray = jsonObject.getJSONArray(tablename);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject myObject = jsonArray.getJSONObject(i);
                    Iterator<String> keys = myObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = myObject.get(key);
                        // A fresh builder for each key means each ALTER TABLE adds exactly one
                        // column.
                        StringBuilder strColFields = new StringBuilder();
                        if (!mod.isColumnExist(tablename, key)) {
                            if (value instanceof Boolean) {
                                strColFields.append(quoteIdentifier(key)).append(" boolean default 0");
                            } else {
                                strColFields.append(quoteIdentifier(key)).append(" TEXT");
                            }
                            // Each missing column is added at most once, because isColumnExist is
                            // checked again for later rows after the ALTER.
                            String strAlterTBL = "ALTER TABLE " + quoteIdentifier(tablename) + " ADD COLUMN " + strColFields +" ";
                            db.execSQL(strAlterTBL);
                        }
                    }
                }
                // Clear all existing rows before a full reload
                if (truncate) {
                    db.execSQL("DELETE FROM " + quoteIdentifier(tablename));
                }
            }
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
            Log.e("json_error", e.getMessage());
        }
        return isSuccess;
    }

    /**
     * Wraps a name in double quotes and doubles any quote inside it, so my"col becomes "my""col".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public void LoadAppSetting() {
        String strSql;
        if (mod.isTableExists(mod.globalTableApp)) {
            strSql = "select * from " + mod.globalTableApp;
            Cursor c = db.rawQuery(strSql, null);
            if (c.moveToFirst()) {
                do {
                    globalHost = c.getString(c.getColumnIndex("server"));
                    globalServerHost =  "http://"+globalHost+"/api_water/";
                    // parseBoolean yields true only for "true", ignoring case. It yields false for
                    // null or any other text.
                    mod.globalEnablePrintPreview = Boolean.parseBoolean(c.getString(c.getColumnIndex("enable_print_preview")));
                } while (c.moveToNext());
            }
            c.close();
        }
    }

    /**
     * This does not check that the table exists. LoadAppEngineDB checks before calling it. A
     * missing column gives index -1, and getString then throws.
     */
    public void LoadGeneralSettings() {
        String strSql;
        strSql = "select * from " + mod.globalTableSettings;
        Cursor c = db.rawQuery(strSql, null);
        if (c.moveToFirst()) {
            do {
                globalCompanyName = c.getString(c.getColumnIndex("companyname"));
                globalCompanyAddress = c.getString(c.getColumnIndex("compadd"));
                globalCompanyContact = c.getString(c.getColumnIndex("telephone"));
                globalBillMonth = c.getString(c.getColumnIndex("billmonth"));
                globalMonthName = c.getString(c.getColumnIndex("monthname"));
                globalAccounts = c.getString(c.getColumnIndex("accounts"));
                globalOutdated = c.getString(c.getColumnIndex("outdated"));
                globalUpdated = c.getString(c.getColumnIndex("updated"));
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Nothing checks that the login table exists. The last row's account wins.
     */
    public void LoadAccountLogin() {
        String strSql;
        strSql = "select * from " + mod.globalTableLogin;
        Cursor c = db.rawQuery(strSql, null);
        if (c.moveToFirst()) {
            do {
                globalAccountID = c.getString(c.getColumnIndex("accountid"));
                // A null accountname makes toLowerCase throw NullPointerException.
                globalAccountName = c.getString(c.getColumnIndex("accountname")).toLowerCase();
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Only the last row's title and content are kept.
     */
    public void LoadGeneralAdvisory() {
        String strSql;
        strSql = "select * from " + mod.globalTableAdvisory;
        Cursor c = db.rawQuery(strSql, null);
        if (c.moveToFirst()) {
            do {
                globalAdvisoryTitle = c.getString(c.getColumnIndex("title"));
                globalAdvisoryContent = c.getString(c.getColumnIndex("content"));
            } while (c.moveToNext());
        }
        c.close();
    }
}
