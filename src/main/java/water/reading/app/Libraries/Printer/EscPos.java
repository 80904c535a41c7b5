/*
 * Prints HTML content by sending it as bytes through an explicit intent to an external ESC/POS
 * print service app. The content is either a bill built by SQLRecords for an account or a
 * caller-supplied string. If the print app is absent or building the bill fails, the exception is
 * caught and the same printer-not-found error toast is shown.
 */
package water.reading.app.Libraries.Printer;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import water.reading.app.Module.SQLRecords;

public class EscPos {
    Context context;
    SQLRecords sql;
    /**
     * The intent action and package name together address the print service; if no installed app
     * matches, startActivity throws.
     */
    private static final String ESC_POS_PRINT_INTENT_ACTION = "org.escpos.intent.action.PRINT";
    private static final String ESC_POS_BLUETOOTH_PRINT_SERVICE = "com.loopedlabs.escposprintservice";

    public EscPos(Context context) {
        this.context = context;
        sql = new SQLRecords(context);
    }

    public void PrintBill(String accountno){
        try {
            // Uses the default charset. An exception thrown by BillingGenerator is also caught
            // below and shown as the printer-not-found toast.
            byte[] bytestoprint = sql.BillingGenerator(accountno).getBytes();
            Intent intent = new Intent(ESC_POS_PRINT_INTENT_ACTION);
            intent.setPackage(ESC_POS_BLUETOOTH_PRINT_SERVICE);
            intent.putExtra("PRINT_DATA", bytestoprint);
            intent.putExtra("DATA_TYPE", "HTML");
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            Toasty.error(context, "Printer not found, Please check your device connectivity and try again", Toast.LENGTH_SHORT, true).show();
        }
    }

    public void PrintSample(String msg) {
        try {
            Intent intent = new Intent(ESC_POS_PRINT_INTENT_ACTION);
            intent.setPackage(ESC_POS_BLUETOOTH_PRINT_SERVICE);
            intent.putExtra("PRINT_DATA", msg.getBytes());
            intent.putExtra("DATA_TYPE", "HTML");
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            Toasty.error(context, "Printer not found, Please check your device connectivity and try again", Toast.LENGTH_SHORT, true).show();
        }
    }

}
