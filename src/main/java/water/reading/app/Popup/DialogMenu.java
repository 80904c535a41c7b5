/*
 * Per-account action menu. Given an account number, it loads the account through ModelBills, shows
 * its name, number, meter and address, and offers reading, bill view, sorting and printing. The
 * caller's progress dialog is dismissed 500 ms after the menu is built, and the reading action
 * shows the same dialog again for DialogReading. Printing first stamps the account's print date
 * and time in the accounts table. It then previews the generated bill or sends it straight to
 * EscPos, depending on the global preview flag set on the printer page.
 */
package water.reading.app.Popup;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import water.reading.app.Libraries.Printer.EscPos;
import water.reading.app.Model.ModelBills;
import water.reading.app.Module.MainModule;
import water.reading.app.Module.SQLDatabase;
import water.reading.app.Module.SQLRecords;
import water.reading.app.R;

public class DialogMenu{

    Context context;

    MainModule mod;
    SQLiteDatabase db;
    SQLDatabase.FeedReaderDbHelper Database;
    Dialog dialog;
    Button btn_close;
    LinearLayout btn_reading,btn_viewbill,btn_sorting,btn_print;
    TextView tv_accountname,tv_accountno,tv_address;
    SQLRecords sql;
    SweetAlertDialog pd;


    /**
     * pd belongs to the caller. This class closes it once the menu opens and shows it again when
     * passing it on to DialogReading.
     */
    public DialogMenu(Context context,SweetAlertDialog dialog){
        this.context = context;
        this.pd = dialog;
    }


    public void ShowMenu(String _accNo) {
        dialog = new Dialog(context, R.style.AppCompatAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_menu);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();
        mod = new MainModule(context);
        sql = new SQLRecords(context);
        ModelBills account = new ModelBills(context,_accNo);

        tv_accountname = dialog.findViewById(R.id.tv_accountname);
        tv_accountno = dialog.findViewById(R.id.tv_accountno);
        tv_address = dialog.findViewById(R.id.tv_address);

        btn_reading = dialog.findViewById(R.id.btn_reading);
        btn_viewbill = dialog.findViewById(R.id.btn_viewbill);
        btn_sorting = dialog.findViewById(R.id.btn_sorting);
        btn_print = dialog.findViewById(R.id.btn_print);

        btn_close = dialog.findViewById(R.id.btn_close);

        tv_accountname.setText(account.accountname);
        // Shows, for example, Account No: 1001 (M-55), with the meter number in parentheses after
        // the account number.
        tv_accountno.setText("Account No: " + account.accountno + " (" + account.meternumber + ")");
        tv_address.setText(account.address);

        btn_reading.setOnClickListener(p -> {
            MainModule.SoundFX(context, "btn_push");
            MainModule.ProcessDialog(pd, "Please wait while processing your request");
            new DialogReading(context, pd).ShowReading(_accNo);
        });

        btn_viewbill.setOnClickListener(p -> {
            MainModule.SoundFX(context, "btn_push");
            String strBilling = sql.BillingGenerator(_accNo);
            // Same popup and generated bill as the print preview below, which differs only in
            // passing true as the third argument.
            new DialogWebclient(context).PopupWebclient(strBilling, "Billing Information", false);
        });


        btn_sorting.setOnClickListener(p -> {
            MainModule.SoundFX(context, "btn_push");
            new DialogSorting(context).ShowPopup(_accNo);
        });

        btn_print.setOnClickListener(p -> {
            MainModule.SoundFX(context, "btn_push");
            // Stamps date_printed and time_printed with SQLite's DATE('now') and TIME('now'),
            // which are UTC, binding the account number as a parameter. The stamp is written
            // before preview or printing, so it is recorded whichever path runs next.
            db.execSQL("UPDATE " + MainModule.globalTableAccounts + " set date_printed=DATE('now'),time_printed=TIME('now') where accountno=?", new Object[]{_accNo});

            // Reads the flag the printer page's checkbox sets: when on, the bill opens in the web
            // popup; when off, EscPos prints it directly from the account number.
            if(MainModule.globalEnablePrintPreview){
                String strBilling = sql.BillingGenerator(_accNo);
                new DialogWebclient(context).PopupWebclient(strBilling, "Billing Information", true);
            }else {
                new EscPos(context).PrintBill(_accNo);
            }
        });


        btn_close.setOnClickListener(p -> {
            dialog.dismiss();
            MainModule.SoundFX(context, "popup_push");
        });

        Handler handler = new Handler();
        // The Handler posts to the calling thread, so the caller's progress dialog closes 500 ms
        // later, after the menu below has been shown.
        handler.postDelayed(() -> {
            pd.dismiss();
        }, 500);
        mod.PopupSizeRelative(dialog, R.id.popup_form);
        dialog.show();

    }
}
