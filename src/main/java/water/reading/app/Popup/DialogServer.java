/*
 * Shows a popup to edit the server host, saves the host to the app table and asks the registered
 * listener to reconnect. The field starts from Information.globalHost. When the success dialog is
 * confirmed, the popup closes and the static ReconnectServer listener set through setListener is
 * called.
 */
package water.reading.app.Popup;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import water.reading.app.Interface.ReconnectServer;
import water.reading.app.Module.Information;
import water.reading.app.Module.MainModule;
import water.reading.app.Module.SQLDatabase;
import water.reading.app.R;

public class DialogServer {

    Context context;
    Dialog dialog;
    SQLDatabase.FeedReaderDbHelper Database;
    SQLiteDatabase db;
    MainModule mod;
    SweetAlertDialog pd;
    TextView btn_close;
    Button btn_save;
    EditText tv_host;

    /**
     * Static, so the last listener registered serves every DialogServer.
     */
    static ReconnectServer reconnectServer;

    public DialogServer(Context context) {
        super();
        this.context = context;
    }

    public void ShowPopup() {

        dialog = new Dialog(context, R.style.AppCompatAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_server);
        dialog.setCanceledOnTouchOutside(false);

        btn_close = dialog.findViewById(R.id.tv_close);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();
        mod = new MainModule(context);

        tv_host = dialog.findViewById(R.id.tv_host);
        tv_host.setText(Information.globalHost);
        tv_host.requestFocus();
        // Focus plus select-all let the user replace the whole host in one go.
        tv_host.selectAll();

        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

        btn_save = dialog.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(v -> {
            MainModule.SoundFX(context, "popup_push");
            // The UPDATE has no where clause, so it sets server on every existing row. An empty
            // table gets one new row instead.
            if (mod.CountRecord(MainModule.globalTableApp) > 0) {
                db.execSQL("UPDATE " + MainModule.globalTableApp + " set server=?", new Object[]{tv_host.getText().toString()});
            } else {
                db.execSQL("insert into " + MainModule.globalTableApp + " (server) values(?) ", new Object[]{tv_host.getText().toString()});
            }
            // Reconnecting waits for the user to confirm, and the popup is dismissed before
            // ActionConnect runs.
            mod.ShowSuccessDialog("Server successfully updated", "Connect Now!").setConfirmClickListener(sweetAlertDialog -> {
                MainModule.SoundFX(context, "popup_push");
                dialog.dismiss();
                reconnectServer.ActionConnect();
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

    public static void setListener(ReconnectServer listener) {
        reconnectServer = listener;
    }

}
