/*
 * Shows a popup that offers an app update from the given server URL. Confirming closes the popup,
 * empties the app's cache directory and starts an app_new_version task with that URL. Closing only
 * dismisses the popup.
 */
package water.reading.app.Popup;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.apache.commons.io.FileUtils;

import water.reading.app.Libraries.Others.app_new_version;
import water.reading.app.Module.MainModule;
import water.reading.app.Module.SQLDatabase;
import water.reading.app.R;

public class DialogUpdate {

    Context context;
    Dialog dialog;
    SQLDatabase.FeedReaderDbHelper Database;
    SQLiteDatabase db;
    MainModule mod;
    SweetAlertDialog pd;
    TextView btn_close;
    Button btn_save;

    public DialogUpdate(Context context) {
        super();
        this.context = context;
    }

    public void ShowPopup(final String server_url) {

        dialog = new Dialog(context, R.style.AppCompatAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update);
        dialog.setCanceledOnTouchOutside(false);

        btn_close = dialog.findViewById(R.id.tv_close);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Database = new SQLDatabase.FeedReaderDbHelper(context);
        db = Database.getReadableDatabase();
        mod = new MainModule(context);

        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

        btn_save = dialog.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(v -> {
            MainModule.SoundFX(context, "popup_push");
            // The popup is dismissed first, so it is gone before the cache is cleared and the task
            // begins.
            dialog.dismiss();
            // deleteQuietly ignores failures, so a cache that cannot be cleared does not stop the
            // update from starting.
            FileUtils.deleteQuietly(context.getCacheDir());
            new app_new_version(context, server_url, "SWS").execute();
        });

        btn_close.setOnClickListener(v -> {
            dialog.dismiss();
            MainModule.SoundFX(context, "popup_push");
        });
        mod.PopupSizeConfig(dialog, R.id.popup_form);
        dialog.show();

    }

}
