/*
 * Loads one account's bill from the local SQLite database into public string fields for display or
 * printing. The constructor queries the accounts table for the given account number and passes
 * each row's columns to AddRate, which copies them into the fields. Reading and consumption
 * columns pass through ControlFormating.FormatNumber, and money columns pass through its overload
 * taking 2. The disconnection flag is parsed from text, and the cursor and helper are closed
 * before the constructor returns.
 */
package water.reading.app.Model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import water.reading.app.Module.ControlFormating;
import water.reading.app.Module.MainModule;
import water.reading.app.Module.SQLDatabase;

public class ModelBills {
    public String trnno;
    public String sortorder;
    public String accountno;
    public String accountname;
    public String address;
    public String monthname;
    public String meternumber;
    public String date_printed;
    public String time_printed;
    public String date_reading;
    public String time_reading;
    public String reading_previous;
    public String reading_current;
    public String previous_consumption;
    public String reading_consumption;
    public String free_consumption;
    public String total_consumption;
    public String min_consumption;
    public String min_charge;
    public String cubicrate;
    public String totalbill;
    public String surcharge;
    public String othercharges;
    public String arears;
    public String currentbill;
    public String totaldue;
    public String duedate;
    public String disconnectiondate;
    /**
     * Parsed from stored text: only a case-insensitive "true" gives true; anything else, including
     * null, gives false.
     */
    public boolean fordisconnection;


    /**
     * Kept as fields but closed at the end of the constructor, so they cannot serve later queries.
     */
    SQLiteDatabase db;
    SQLDatabase.FeedReaderDbHelper Database;

    /**
     * When no row matches, every string field stays null and fordisconnection stays false.
     */
    public ModelBills(Context context, String accountno) {
        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();

        // The account number is bound as a parameter, while the table name comes from
        // MainModule.globalTableAccounts. String.valueOf turns a null accountno into the text
        // "null".
        Cursor cursor = db.rawQuery("select * from " + MainModule.globalTableAccounts + " where accountno=?", new String[]{String.valueOf(accountno)});
        // Each matching row overwrites the fields, so if several rows share the account number,
        // the last one returned wins.
        if (cursor.moveToFirst()) {
            do {
                // Arguments are positional and nearly all strings, so swapping two compiles
                // silently. Keep this order aligned with AddRate's parameters, where meternumber
                // comes before monthname. getColumnIndex gives -1 for a missing column and
                // getString(-1) throws, so every named column must exist.
                AddRate(
                    cursor.getString(cursor.getColumnIndex("trnno")),
                    cursor.getString(cursor.getColumnIndex("sortorder")),
                    cursor.getString(cursor.getColumnIndex("accountno")),
                    cursor.getString(cursor.getColumnIndex("accountname")),
                    cursor.getString(cursor.getColumnIndex("address")),
                    cursor.getString(cursor.getColumnIndex("meternumber")),
                    cursor.getString(cursor.getColumnIndex("monthname")),
                    cursor.getString(cursor.getColumnIndex("date_printed")),
                    cursor.getString(cursor.getColumnIndex("time_printed")),
                    cursor.getString(cursor.getColumnIndex("date_reading")),
                    cursor.getString(cursor.getColumnIndex("time_reading")),

                    //Reading
                    ControlFormating.FormatNumber(cursor.getString(cursor.getColumnIndex("reading_previous"))),
                    ControlFormating.FormatNumber(cursor.getString(cursor.getColumnIndex("reading_current"))),
                    ControlFormating.FormatNumber(cursor.getString(cursor.getColumnIndex("previous_consumption"))),
                    ControlFormating.FormatNumber(cursor.getString(cursor.getColumnIndex("reading_consumption"))),
                    ControlFormating.FormatNumber(cursor.getString(cursor.getColumnIndex("free_consumption"))),
                    ControlFormating.FormatNumber(cursor.getString(cursor.getColumnIndex("total_consumption"))),
                    ControlFormating.FormatNumber(cursor.getString(cursor.getColumnIndex("min_consumption"))),

                    //Billing
                    ControlFormating.FormatNumber(cursor.getString(cursor.getColumnIndex("min_charge")),  2),
                    ControlFormating.FormatNumber(cursor.getString(cursor.getColumnIndex("cubicrate")),  2),
                    ControlFormating.FormatNumber(cursor.getString(cursor.getColumnIndex("totalbill")),  2),
                    ControlFormating.FormatNumber(cursor.getString(cursor.getColumnIndex("surcharge")),  2),
                    ControlFormating.FormatNumber(cursor.getString(cursor.getColumnIndex("othercharges")),  2),
                    ControlFormating.FormatNumber(cursor.getString(cursor.getColumnIndex("arears")),  2),
                    ControlFormating.FormatNumber(cursor.getString(cursor.getColumnIndex("currentbill")),  2),
                    ControlFormating.FormatNumber(cursor.getString(cursor.getColumnIndex("totaldue")),  2),
                    cursor.getString(cursor.getColumnIndex("duedate")),
                    cursor.getString(cursor.getColumnIndex("disconnectiondate")),
                    Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("fordisconnection")))
                );
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the helper so it never outlives the database it reads from.
        cursor.close();
        Database.close();
    }

    /**
     * Copies one bill row into the fields in parameter order. Callers can also invoke it directly
     * to overwrite the values the constructor loaded.
     */
    public void AddRate(
            String trnno,
            String sortorder,
            String accountno,
            String accountname,
            String address,
            String meternumber,
            String monthname,
            String date_printed,
            String time_printed,
            String date_reading,
            String time_reading,

            //Reading
            String reading_previous,
            String reading_current,
            String previous_consumption,
            String reading_consumption,
            String free_consumption,
            String total_consumption,
            String min_consumption,

            //Billing
            String min_charge,
            String cubicrate,
            String totalbill,
            String surcharge,
            String othercharges,
            String arears,
            String currentbill,
            String totaldue,
            String duedate,
            String disconnectiondate,
            boolean fordisconnection) {

            // Values are stored exactly as passed, already formatted by the caller, with no checks
            // or conversion.
            this.trnno = trnno;
            this.sortorder = sortorder;
            this.accountno = accountno;
            this.accountname = accountname;
            this.address = address;
            this.meternumber = meternumber;
            this.monthname = monthname;
            this.date_printed = date_printed;
            this.time_printed = time_printed;
            this.date_reading = date_reading;
            this.time_reading = time_reading;

            //Reading
            this.reading_previous = reading_previous;
            this.reading_current = reading_current;
            this.previous_consumption = previous_consumption;
            this.reading_consumption = reading_consumption;
            this.free_consumption = free_consumption;
            this.total_consumption = total_consumption;
            this.min_consumption = min_consumption;

            //Billing
            this.min_charge = min_charge;
            this.cubicrate = cubicrate;
            this.totalbill = totalbill;
            this.surcharge = surcharge;
            this.othercharges = othercharges;
            this.arears = arears;
            this.currentbill = currentbill;
            this.totaldue = totaldue;
            this.duedate = duedate;
            this.disconnectiondate = disconnectiondate;
            this.fordisconnection = fordisconnection;
    }
}
