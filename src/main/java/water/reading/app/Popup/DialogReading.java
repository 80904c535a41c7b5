/*
 * Shows the meter-reading popup for one account, works out consumption and the bill from the
 * readings, and saves the result to the accounts table. ShowReading builds the dialog and calls
 * ShowAccountInfo, which fills the fields, loads the rate values and runs Calculator once. A
 * TextWatcher reruns Calculator on each edit. SaveCurrentBill writes whatever values the last
 * Calculator run left in the instance fields. The two static listeners are shared by every
 * instance and are told to refresh after a save or a close.
 */
package water.reading.app.Popup;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import water.reading.app.Interface.RefreshAccount;
import water.reading.app.Interface.RefreshBarcode;
import water.reading.app.Libraries.Printer.EscPos;
import water.reading.app.Model.ModelRate;
import water.reading.app.Module.ControlFormating;
import water.reading.app.Module.Information;
import water.reading.app.Module.MainModule;
import water.reading.app.Module.SQLDatabase;
import water.reading.app.Module.SQLRecords;
import water.reading.app.R;

public class DialogReading {

    Context context;
    Dialog dialog;
    SQLDatabase.FeedReaderDbHelper Database;
    SQLiteDatabase db;
    MainModule mod;
    SQLRecords sql;
    Information info;
    SweetAlertDialog pd;
    TextView btn_close;
    Button btn_save_exit, btn_save_print;
    SweetAlertDialog dpd;

    /**
     * Static, so one listener of each kind serves every DialogReading. They are set through the
     * setListener overloads. Every call on them sits in a try block, so an unset listener only
     * prints a stack trace.
     */
    static RefreshAccount refreshAccountInterface;
    static RefreshBarcode refreshBarcodeInterface;

    String accountno;

    String ratecode = "";

    /**
     * These hold the results of the last Calculator run. SaveCurrentBill writes them as they stand
     * and does not recalculate.
     */
    double readingConsumption = 0;
    double PreviousReading = 0;
    double CurrentReading = 0;
    double freeConsumption = 0;
    double cubicRate = 0;
    double prevConsumption = 0;
    double totalConsumption = 0;

    double totalBill = 0;
    double totalCurrentBill = 0;
    double totalDue = 0;

    EditText tv_accountname, tv_meternumber, tv_current_reading, tv_previous_reading,
            tv_previous_consumption,
            tv_current_consumption;

    TextView tv_notice;

    double othercharges, arears, surcharge;

    /**
     * Tier rates and minimums copied from ModelRate for the account's rate code. freeusage is used
     * only when the previous reading is zero.
     */
    Integer freeusage;
    double rate1020, rate2130, rate31up;
    int min_consumption;
    double min_charge;

    /**
     * dpd is a dialog owned by the caller. ShowReading dismisses it half a second after building
     * this popup.
     */
    public DialogReading(Context context, SweetAlertDialog dpd) {
        super();
        this.context = context;
        this.dpd = dpd;
    }

    public void ShowReading(String account_no) {

        this.accountno = account_no;

        dialog = new Dialog(context, R.style.AppCompatAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reading);
        dialog.setCanceledOnTouchOutside(false);

        btn_close = dialog.findViewById(R.id.tv_close);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();
        mod = new MainModule(context);
        sql = new SQLRecords(context);
        info = new Information(context);

        // Initialize ui Tools

        tv_accountname = dialog.findViewById(R.id.tv_accountname);
        tv_meternumber = dialog.findViewById(R.id.tv_meternumber);
        tv_current_reading = dialog.findViewById(R.id.tv_current_reading);
        tv_previous_reading = dialog.findViewById(R.id.tv_previous_reading);
        tv_previous_consumption = dialog.findViewById(R.id.tv_previous_consumption);
        tv_current_consumption = dialog.findViewById(R.id.tv_current_consumption);
        tv_notice = dialog.findViewById(R.id.tv_notice);

        btn_save_exit = dialog.findViewById(R.id.btn_save_exit);
        btn_save_print = dialog.findViewById(R.id.btn_save_print);

        //--------end declaration------------//

        ShowAccountInfo();

        btn_save_exit.setOnClickListener(v -> {
            MainModule.SoundFX(context, "popup_push");
            SaveCurrentBill(false);
        });

        btn_save_print.setOnClickListener(v -> {
            MainModule.SoundFX(context, "popup_push");
            SaveCurrentBill(true);
        });

        btn_close.setOnClickListener(v -> {
            dialog.dismiss();
            MainModule.SoundFX(context, "popup_push");
            try {
                refreshBarcodeInterface.ActionRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The watcher is attached after ShowAccountInfo has set the reading text, so that first
        // fill does not trigger Calculator here. ShowAccountInfo runs Calculator itself.
        tv_current_reading.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the field only resets the shown consumption. The readings and totals
                // from the last Calculator run stay in the fields, and SaveCurrentBill rejects an
                // empty field.
                if (editable.length() != 0) {
                    Calculator();
                } else {
                    tv_current_consumption.setText("0");
                }
            }
        });

        new Handler().postDelayed(() -> {
            dpd.dismiss();
        }, 500);
        mod.PopupSizeConfig(dialog, R.id.popup_form);
        dialog.show();

    }

    public void ShowAccountInfo() {

        // The account number is a bound parameter. The loop keeps the values of the last matching
        // row, and with no match the fields keep their previous values.
        Cursor cur = db.rawQuery("select * from " + MainModule.globalTableAccounts + " where accountno=?", new String[]{accountno});
        if (cur.moveToFirst()) {
            do {

                ratecode = cur.getString(cur.getColumnIndex("ratecode"));

                tv_accountname.setText(cur.getString(cur.getColumnIndex("accountname")));
                tv_meternumber.setText(cur.getString(cur.getColumnIndex("meternumber")));

                tv_current_reading.setText(ControlFormating.FormatNumber(cur.getString(cur.getColumnIndex("reading_current"))));
                tv_previous_reading.setText(cur.getString(cur.getColumnIndex("reading_previous")));
                tv_previous_consumption.setText(cur.getString(cur.getColumnIndex("previous_consumption")));

                surcharge = cur.getDouble(cur.getColumnIndex("surcharge"));
                prevConsumption = cur.getDouble(cur.getColumnIndex("previous_consumption"));

                othercharges = cur.getDouble(cur.getColumnIndex("othercharges"));
                arears = cur.getDouble(cur.getColumnIndex("arears"));

            } while (cur.moveToNext());
        }
        cur.close();

        // Focus and select-all let the reader type straight over the stored current reading.
        tv_current_reading.requestFocus();
        tv_current_reading.selectAll();

        // Get Rate Details ---------------------

        ModelRate r = new ModelRate(context, ratecode);
        freeusage = r.freeusage;
        rate1020 = r.rate1020;
        rate2130 = r.rate2130;
        rate31up = r.rate31up;
        min_consumption = r.min_consumption;
        min_charge = r.min_charge;

        Calculator();
    }

    /**
     * Turns the two readings into consumption and a bill. For example, previous 100 and current
     * 125 give 25. With a nonzero previous reading nothing is free, and 25 falls in the 21–30
     * tier. With min_consumption 10, min_charge 150 and rate2130 20, the bill is 150 + (25 - 10) *
     * 20 = 450.
     */
    public void Calculator() {

        try {
            // Any parse failure lands in the catch and leaves every result field at its last
            // value.
            PreviousReading = Double.parseDouble(tv_previous_reading.getText().toString());
            CurrentReading = Double.parseDouble(tv_current_reading.getText().toString());
            readingConsumption = CurrentReading - PreviousReading;

            // A zero previous reading subtracts freeusage. For example, current 30 with freeusage
            // 10 bills 20, while the shown consumption is still 30 because it uses
            // readingConsumption.
            if (PreviousReading == 0) {
                freeConsumption = freeusage;
                totalConsumption = readingConsumption - freeConsumption;
            } else {
                freeConsumption = 0;
                totalConsumption = readingConsumption;
            }

            tv_current_consumption.setText(ControlFormating.FormatNumber((readingConsumption > 0) ? String.valueOf(readingConsumption) : "0"));

            // The tier is chosen from total consumption, and its single rate applies to every unit
            // above min_consumption. Below 10 the rate is 0.
            if (totalConsumption < 10) {
                cubicRate = 0;
            } else if ((totalConsumption >= 10) && (totalConsumption <= 20)) {
                cubicRate = rate1020;
            } else if ((totalConsumption > 20) && (totalConsumption <= 30)) {
                cubicRate = rate2130;
            } else if ((totalConsumption > 30)) {
                cubicRate = rate31up;
            }
            // The notice shows when consumption is over 150% of the previous period's. For
            // example, a previous 16 gives a limit of 24, so 25 shows it. With no previous
            // consumption, the notice keeps its current visibility.
            if (prevConsumption > 0) {
                if (totalConsumption > prevConsumption + (prevConsumption / 2)) {
                    tv_notice.setVisibility(View.VISIBLE);
                } else {
                    tv_notice.setVisibility(View.GONE);
                }
            }

            // Zero or negative consumption bills nothing, not even the minimum charge. Usage above
            // zero but below min_consumption bills exactly min_charge.
            if (totalConsumption <= 0) {
                totalBill = 0;
                totalConsumption = 0;
            } else {
                if (totalConsumption >= min_consumption) {
                    totalBill = min_charge + ((totalConsumption - min_consumption) * cubicRate);
                } else {
                    totalConsumption = (totalConsumption > 0) ? totalConsumption : 0;
                    totalBill = min_charge;
                }
            }
            // The current bill adds only the other charges. The total due also adds the surcharge
            // and arrears from the account row.
            totalCurrentBill = totalBill + othercharges;
            totalDue = totalBill + surcharge + othercharges + arears;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void SaveCurrentBill(boolean withPrint) {
        if (ControlFormating.isStringEmpty(tv_current_reading.getText())) {
            tv_current_reading.setError("Please enter current reading!");
            MainModule.SoundFX(context, "error_confirm");
            return;
        }
        // This compares the fields from the last Calculator run, not the text, so it relies on the
        // watcher having parsed the current entry.
        if (CurrentReading < PreviousReading) {
            tv_current_reading.setError("Please enter current reading more than previous reading!");
            MainModule.SoundFX(context, "error_confirm");
            return;
        }

        // Dates and times come from SQLite's DATE('now') and TIME('now'), which are UTC. The
        // printed stamps are set only on the print path. The three money totals are rounded to two
        // decimals in SQL.
        db.execSQL("UPDATE " + MainModule.globalTableAccounts + " set reading_updated='true', "
                + ((withPrint) ? " date_printed=DATE('now'), " : "")
                + ((withPrint) ? " time_printed=TIME('now'), " : "")
                + " date_reading=DATE('now'), "
                + " time_reading=TIME('now'), "
                + " reading_current='" + CurrentReading + "', "
                + " reading_consumption='" + readingConsumption + "', "
                + " free_consumption='" + freeConsumption + "', "
                + " total_consumption='" + totalConsumption + "', "
                + " min_consumption='" + min_consumption + "', "
                + " min_charge='" + min_charge + "', "
                + " cubicrate='" + cubicRate + "', "
                + " totalbill=round(" + totalBill + ",2), "
                + " currentbill=round(" + totalCurrentBill + ",2), "
                + " totaldue=round(" + totalDue + ",2) "
                + " where accountno=?", new Object[]{accountno});

        // Both lists refresh before the success dialog appears, so they show the save even if the
        // user never confirms.
        try {
            refreshAccountInterface.ActionRefresh();
            refreshBarcodeInterface.ActionRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mod.ShowSuccessDialog("Account successfully updated", (withPrint) ? "Print" : "Okay").setConfirmClickListener(sweetAlertDialog -> {
            MainModule.SoundFX(context, "popup_push");
            if (withPrint) {
                // The global preview flag chooses between an HTML bill shown in a web dialog and
                // direct printing through EscPos.
                if (MainModule.globalEnablePrintPreview) {
                    String msg = sql.BillingGenerator(accountno);
                    new DialogWebclient(context).PopupWebclient(msg, "Billing Information", true);
                } else {
                    new EscPos(context).PrintBill(accountno);
                }
            }
            sweetAlertDialog.dismissWithAnimation();
            // The reading popup closes only after the user confirms, and the barcode listener is
            // refreshed again at that point.
            dialog.dismiss();
            try {
                refreshBarcodeInterface.ActionRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static void setListener(RefreshAccount listener) {
        refreshAccountInterface = listener;
    }

    public static void setListener(RefreshBarcode listener) {
        refreshBarcodeInterface = listener;
    }

}
