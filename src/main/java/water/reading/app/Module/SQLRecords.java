/*
 * Talks to the billing endpoint and builds printable bills. LoadDownloadStatus and
 * LoadUploadStatus each post the same status request through the shared Volley queue while a
 * progress dialog is shown. On an OK reply they rewrite the settings and advisory tables, reload
 * the app engine values and open the download or upload dialog. On UPDATE they offer the APK link,
 * and on any other status they show the server's message. BillingGenerator fills an HTML template
 * from the assets with company globals and one account's bill, and NoDataDisplay switches a list
 * screen between its empty view and its populated view.
 */
package water.reading.app.Module;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import water.reading.app.Model.ModelBills;
import water.reading.app.Popup.DialogDownload;
import water.reading.app.Popup.DialogUpdate;
import water.reading.app.Popup.DialogUpload;

import static water.reading.app.Module.Information.globalAccountName;
import static water.reading.app.Module.Information.globalAdvisoryContent;
import static water.reading.app.Module.Information.globalCompanyAddress;
import static water.reading.app.Module.Information.globalCompanyContact;
import static water.reading.app.Module.Information.globalCompanyName;
import static water.reading.app.Module.Information.globalServerHost;
import static water.reading.app.Module.MainModule.globalAndroidId;
import static water.reading.app.Module.MainModule.globalAppVersion;
import static water.reading.app.Module.MainModule.globalEnableErrorMessage;
import static water.reading.app.Module.MainModule.globalErrorPopupMessage;
import static water.reading.app.Module.MainModule.globalTableAdvisory;
import static water.reading.app.Module.MainModule.globalTableSettings;

public class SQLRecords {

    Context context;
    SQLDatabase.FeedReaderDbHelper Database;
    MainModule mod;
    SQLiteDatabase db;
    /**
     * One progress dialog shared by both status requests; every response and error path dismisses
     * it before showing its own dialog.
     */
    SweetAlertDialog pd;
    Information info;

    public SQLRecords(Context context) {
        this.context = context;
        Database = new SQLDatabase.FeedReaderDbHelper(context);
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        // Opened once per instance and held for its lifetime.
        db = Database.getReadableDatabase();
        mod = new MainModule(context);
        info = new Information(context);
    }


    /**
     * Holds the request built most recently; each Load method overwrites it before queuing.
     */
    StringRequest postRequest;

    /**
     * Volley delivers both callbacks on the main thread, so the dialogs can be shown straight from
     * them.
     */
    public void LoadDownloadStatus() {
        postRequest = new StringRequest(Request.Method.POST, globalServerHost + "app/xBillings.jsp",
                response -> {

                    try {
                        // Dismissed before parsing so the progress dialog is gone whichever branch
                        // follows; the catch dismisses it again in case the exception came first.
                        pd.dismiss();
                        // Trimmed so whitespace around the JSP output does not break parsing; a
                        // body that is not a JSON object throws JSONException and ends in the
                        // SERVER ERROR dialog.
                        JSONObject obj = new JSONObject(response.trim());
                        String checkStatus = obj.getString("status");
                        // Status is matched exactly and case-sensitively. Anything other than "OK"
                        // or "UPDATE" is treated as an error whose text comes from "message"; if
                        // that key is missing, getString throws and the catch shows a server error
                        // instead.
                        if (checkStatus.equals("OK")) {
                            // Both tables are taken from this one reply object, and
                            // LoadAppEngineDB runs only after both replacements have finished.
                            info.ReplaceAppEngineTable(obj, globalTableSettings);
                            info.ReplaceAppEngineTable(obj, globalTableAdvisory);
                            info.LoadAppEngineDB();
                            new DialogDownload(context).ShowPopup();
                        } else if (checkStatus.equals("UPDATE")) {
                            String updateUrl = obj.getString("apkupdateurl");
                            new DialogUpdate(context).ShowPopup(updateUrl);
                        } else {
                            MainModule.SoundFX(context, "error_confirm");
                            mod.ShowErrorDialogConfirm("ERROR", obj.getString("message"), "Okay");
                        }

                    } catch (JSONException e) {
                        pd.dismiss();
                        MainModule.SoundFX(context, "error_confirm");
                        // When globalEnableErrorMessage is true the fixed popup text is shown;
                        // when it is false the raw exception message is shown.
                        mod.ShowErrorDialogConfirm("SERVER ERROR", globalEnableErrorMessage ? globalErrorPopupMessage : e.getMessage(), "Okay");
                    }
                },
                volleyError -> {
                    pd.dismiss();
                    MainModule.SoundFX(context, "error_confirm");
                    mod.ShowErrorDialogConfirm("SERVER ERROR", globalEnableErrorMessage ? globalErrorPopupMessage : volleyError.toString().trim(), "Okay");
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // The action name is sent through MainModule.Encrypt rather than as plain text,
                // together with the app version and the device id.
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("bills_status"));
                // Double.toString always gives a decimal form, so a version of 2 is sent as "2.0"
                // and 1.5 as "1.5".
                params.put("appversion", Double.toString(globalAppVersion));
                params.put("deviceid", globalAndroidId);
                return params;
            }
        };

        // Shown before the request is queued, so it is already up when a callback dismisses it.
        MainModule.ProcessDialog(pd, "Please wait while processing your request");
        // Zero retries means the POST is sent once and any failure goes straight to the error
        // callback instead of being resent.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }

    /**
     * Same request and reply handling as LoadDownloadStatus; only the dialog opened on an OK reply
     * differs.
     */
    public void LoadUploadStatus() {
        postRequest = new StringRequest(Request.Method.POST, globalServerHost + "app/xBillings.jsp",
                response -> {

                    try {
                        pd.dismiss();
                        JSONObject obj = new JSONObject(response.trim());
                        String checkStatus = obj.getString("status");
                        if (checkStatus.equals("OK")) {
                            info.ReplaceAppEngineTable(obj, globalTableSettings);
                            info.ReplaceAppEngineTable(obj, globalTableAdvisory);
                            info.LoadAppEngineDB();
                            new DialogUpload(context).ShowPopup();
                        } else if (checkStatus.equals("UPDATE")) {
                            String updateUrl = obj.getString("apkupdateurl");
                            new DialogUpdate(context).ShowPopup(updateUrl);
                        } else {
                            MainModule.SoundFX(context, "error_confirm");
                            mod.ShowErrorDialogConfirm("ERROR", obj.getString("message"), "Okay");
                        }

                    } catch (JSONException e) {
                        pd.dismiss();
                        MainModule.SoundFX(context, "error_confirm");
                        mod.ShowErrorDialogConfirm("SERVER ERROR", globalEnableErrorMessage ? globalErrorPopupMessage : e.getMessage(), "Okay");
                    }
                },
                volleyError -> {
                    pd.dismiss();
                    MainModule.SoundFX(context, "error_confirm");
                    mod.ShowErrorDialogConfirm("SERVER ERROR", globalEnableErrorMessage ? globalErrorPopupMessage : volleyError.toString().trim(), "Okay");
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("bills_status"));
                params.put("appversion", Double.toString(globalAppVersion));
                params.put("deviceid", globalAndroidId);
                return params;
            }
        };

        MainModule.ProcessDialog(pd, "Please wait while processing your request");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainModule.PostQueue.add(postRequest);
    }


    /**
     * Returns whatever HTML had been built when an exception stopped it. That is "" if the
     * template failed to load, or a partly filled template if a later step threw. For example, a
     * null bill field makes String.replace throw a NullPointerException, and every placeholder
     * after that one stays in the output.
     */
    public String BillingGenerator(String accountno) {
        String html = "";
        try {
            ModelBills getBill = new ModelBills(context, accountno);
            html = LoadFromAssetFile.loadContentFromFile(context, "html/billing.html");
            // The account number is drawn as a 240 by 50 barcode bitmap, and the image location
            // returned for it is put into the template.
            html = html.replace("[barcode]", (mod.getImageLocation(mod.createBarcodeBitmap(accountno, 240, 50))));
            html = html.replace("[company_name]", globalCompanyName);
            html = html.replace("[company_address]", globalCompanyAddress);
            html = html.replace("[company_contact]", globalCompanyContact);
            // String.replace substitutes every occurrence of each placeholder, so a tag may appear
            // more than once in the template.
            html = html.replace("[accountno]", getBill.accountno);
            html = html.replace("[accountname]", getBill.accountname);
            html = html.replace("[address]", getBill.address);
            html = html.replace("[meternumber]", getBill.meternumber);
            html = html.replace("[billno]", getBill.trnno);
            html = html.replace("[billmonth]", getBill.monthname);
            // Date and time are joined with one space, for example a date and a time become "date
            // time".
            html = html.replace("[dateprinted]", getBill.date_printed + " " + getBill.time_printed);
            html = html.replace("[datereading]", getBill.date_reading + " " + getBill.time_reading);
            // The meter reader is the logged-in account name from the globals, not a field of the
            // bill.
            html = html.replace("[meterreader]", globalAccountName);
            html = html.replace("[current_reading]", getBill.reading_current);
            html = html.replace("[previous_reading]", getBill.reading_previous);
            html = html.replace("[reading_consumption]", getBill.reading_consumption);
            html = html.replace("[free_consumption]", getBill.free_consumption);
            html = html.replace("[min_consumption]", getBill.min_consumption);
            html = html.replace("[total_consumption]", getBill.total_consumption);
            html = html.replace("[min_charge]", getBill.min_charge);
            html = html.replace("[cubic_rate]", getBill.cubicrate);
            html = html.replace("[total_bill]", getBill.totalbill);
            html = html.replace("[surcharge]", getBill.surcharge);
            html = html.replace("[othercharges]", getBill.othercharges);
            html = html.replace("[current_bill]", getBill.currentbill);
            html = html.replace("[arears]", getBill.arears);
            html = html.replace("[total_due]", getBill.totaldue);
            // Selects between the normal due date with an optional advisory and the disconnection
            // layout with a fixed notice.
            if (!getBill.fordisconnection) {
                html = html.replace("[due_date]", getBill.duedate);
                html = html.replace("[disconnection]", "");
                // The advisory line appears only when the global text is non-empty, and is then
                // prefixed with "ADVISORY: ".
                html = html.replace("[advisory]", (globalAdvisoryContent.length() > 0 ? ("ADVISORY: " + globalAdvisoryContent) : ""));
            } else {
                html = html.replace("[due_date]", "For Disconnection");
                // Raw table rows are inserted, so the [disconnection] tag only renders correctly
                // when it sits inside a table in the template.
                html = html.replace("[disconnection]", "<tr><td colspan=\"2\">&nbsp;</td></tr>\n" +
                        "<tr><td colspan=\"2\" class=\"align-center\"><b>DISCONNECTION DATE:</b></td></tr>\n" +
                        "<tr><td colspan=\"2\" class=\"align-center\"><h1>" + getBill.disconnectiondate + "</h1></td></tr>");
                html = html.replace("[advisory]", "ADVISORY: This serve as NOTICE OF DISCONNECTION, if full payment of unpaid bill is not settled, we will automatically disconnect your connection");
            }
        } catch (Exception e) {
            // Failures are only printed, and the caller still receives the partial HTML.
            e.printStackTrace();
        }
        return html;
    }

    /**
     * A true value for show reveals nodata and hides the list, and false does the reverse. Either
     * way the progress bar is hidden and the result container is made visible, so this call also
     * ends the loading state.
     */
    public void NoDataDisplay(boolean show, LinearLayout nodata, LinearLayout result, ProgressBar progressbar, ListView lvItems) {
        nodata.setVisibility(show ? View.VISIBLE : View.GONE);
        lvItems.setVisibility(show ? View.GONE : View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        result.setVisibility(View.VISIBLE);
    }
}
