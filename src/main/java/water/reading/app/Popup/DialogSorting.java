/*
 * Shows a popup to change one account's sort order and, if the move-up box is checked, shifts the
 * other accounts to make room. ShowPopup reads the current number through ModelBills and checks
 * the entry on save. It then writes the number to the account, calls MoveUpOtherNumber if the box
 * is checked, and tells the static RefreshAccount listener to reload. The listener is shared by
 * every instance and set through setListener.
 */
package water.reading.app.Popup;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import water.reading.app.Interface.RefreshAccount;
import water.reading.app.Model.ModelBills;
import water.reading.app.Module.ControlFormating;
import water.reading.app.Module.MainModule;
import water.reading.app.Module.SQLDatabase;
import water.reading.app.R;

public class DialogSorting {

    Context context;
    Dialog dialog;
    SQLDatabase.FeedReaderDbHelper Database;
    SQLiteDatabase db;
    MainModule mod;
    SweetAlertDialog pd;
    TextView btn_close;
    Button btn_save;
    EditText tv_sort_number;
    CheckBox cb_move_up;

    static RefreshAccount refreshAccountInterface;

    public DialogSorting(Context context) {
        super();
        this.context = context;
    }

    public void ShowPopup(String accountno) {

        dialog = new Dialog(context, R.style.AppCompatAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sorting);
        dialog.setCanceledOnTouchOutside(false);

        btn_close = dialog.findViewById(R.id.tv_close);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Read once when the popup opens. The saved value comes from the text field, not from this
        // object.
        final ModelBills bills = new ModelBills(context, accountno);

        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();
        mod = new MainModule(context);
        tv_sort_number = dialog.findViewById(R.id.tv_sort_number);
        cb_move_up = dialog.findViewById(R.id.cb_move_up);

        tv_sort_number.setText(ControlFormating.FormatNumber(bills.sortorder));
        tv_sort_number.requestFocus();
        tv_sort_number.selectAll();

        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

        btn_save = dialog.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(v -> {
            MainModule.SoundFX(context, "popup_push");

            // The field shows the number with grouping separators, which are not saved.
            String sortNumber = ControlFormating.CC(tv_sort_number.getText().toString());
            // After grouping separators are removed, only digits pass. This rejects empty text,
            // signs and decimals before anything is written.
            if (!sortNumber.matches("[0-9]+")) {
                tv_sort_number.setError("Please enter a valid sort number!");
                MainModule.SoundFX(context, "error_confirm");
                return;
            }
            // The account is updated before the shift, which passes over this account and moves
            // up every other one from the new number on.
            db.execSQL("UPDATE " + MainModule.globalTableAccounts + " set sortorder=? where accountno=?", new Object[]{sortNumber, accountno});
            // With the box unchecked the new number is saved as it is, so two accounts can end up
            // sharing it.
            if (cb_move_up.isChecked()) {
                MoveUpOtherNumber(Integer.parseInt(sortNumber), accountno);
            }
            // Called without a try block, so a listener must be registered before saving.
            refreshAccountInterface.ActionRefresh();

            // The popup stays open until the success dialog is confirmed.
            mod.ShowSuccessDialog("Sort number successfully updated", "Okay").setConfirmClickListener(sweetAlertDialog -> {
                MainModule.SoundFX(context, "popup_push");
                dialog.dismiss();
                sweetAlertDialog.dismissWithAnimation();
            });
        });

        btn_close.setOnClickListener(v -> {
            dialog.dismiss();
            MainModule.SoundFX(context, "popup_push");
        });
        mod.PopupSizeConfig(dialog, R.id.popup_form);
        dialog.show();

    }

    /**
     * Adds one to every other account whose sortorder is id or above. For example, with id 5,
     * accounts at 5 and 6 move to 6 and 7, which leaves 5 to the moved account.
     */
    private void MoveUpOtherNumber(int id, String movedAccountno) {
        int sort_order;

        // The cast makes the comparison numeric, because sortorder is written as text. Compared as
        // text, '10' >= '5' is false, so 10 would be skipped.
        Cursor cur = db.rawQuery("select accountno, sortorder from " + MainModule.globalTableAccounts + " where cast(sortorder as integer) >= ? and accountno <> ?", new String[]{String.valueOf(id), movedAccountno});
        if (cur.moveToFirst()) {
            do {
                // Each row goes up by exactly one from its own value, so the relative order of the
                // accounts above id is kept.
                sort_order = Integer.parseInt(cur.getString(cur.getColumnIndex("sortorder")));
                String accountno = cur.getString(cur.getColumnIndex("accountno"));
                db.execSQL("UPDATE " + MainModule.globalTableAccounts + " set sortorder='" + (sort_order + 1) + "'" + " where accountno=?", new Object[]{accountno});
            } while (cur.moveToNext());
        }

        cur.close();
    }

    public static void setListener(RefreshAccount listener) {
        refreshAccountInterface = listener;
    }

}
