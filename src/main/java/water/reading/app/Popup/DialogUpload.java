/*
 * Shows an upload popup that sums up the current bill month's meter readings and sends the updated
 * account rows to the server. ShowPopup builds the dialog and looks up its views, then
 * UploadStatus fills in the counts. The upload button turns the matching rows into JSON and hands
 * them to UploadAccounts. UploadAccounts prepares a Volley POST but queues it only after the user
 * confirms. Its handlers refresh the settings and counts on OK, open the update dialog on UPDATE,
 * or show an error. ShowPopup must run before UploadAccounts, because the handlers use pd, mod and
 * info, which ShowPopup creates.
 */
package water.reading.app.Popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import water.reading.app.Model.ModelSettings;
import water.reading.app.Module.Information;
import water.reading.app.Module.MainModule;
import water.reading.app.R;

public class DialogUpload {
    /**
     * View references and helpers are kept as fields so that the click listeners and the
     * asynchronous response handlers can still reach them after ShowPopup returns.
     */
    EditText tv_billmonth,tv_accounts,tv_updated,tv_uploaded;
    TextView tv_server_status,btn_close;
    Information info;
    Context context;
    MainModule mod;
    Dialog dialog;
    SweetAlertDialog pd;
    /**
     * Rebuilt on every UploadAccounts call, and the confirm listener queues whichever request is
     * current at that moment.
     */
    StringRequest  postRequest;
    Button btn_upload;
    public DialogUpload(Context c){
        context = c;
    }

    public void ShowPopup() {
        dialog = new Dialog(context, R.style.AppCompatAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_upload);
        dialog.setCanceledOnTouchOutside(false);

        btn_close = dialog.findViewById(R.id.tv_close);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //instantiate classes
        mod= new MainModule(context);
        info = new Information(context);

        // define or assign variable with the textview or edittext variable
        tv_server_status = dialog.findViewById(R.id.tv_server_status);
        tv_billmonth = dialog.findViewById(R.id.tv_billmonth);
        tv_accounts = dialog.findViewById(R.id.tv_accounts);
        tv_updated = dialog.findViewById(R.id.tv_updated);
        tv_uploaded = dialog.findViewById(R.id.tv_uploaded);
        // Created here but only shown once the user confirms an upload, and every response path
        // dismisses it again.
        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        btn_upload =  dialog.findViewById(R.id.btn_upload);

        //assigned textview or edittext values
        tv_server_status.setText("CONNECTED");
        tv_billmonth.setText(Information.globalMonthName);

        // Runs after the views are looked up, because UploadStatus writes its counts straight into
        // them.
        UploadStatus();

        btn_upload.setOnClickListener(view ->
        {
            MainModule.SoundFX(context, "popup_push");

            //get all updated accounts of the bill month from accounts table using json format
            JSONObject jsonObject = new JSONObject();
            // DBtoJson gets a fresh JSONObject, the key "accounts" and a query for rows of the
            // current bill month whose reading_updated is 'true'. The result is turned into a
            // string and becomes the accounts request parameter.
            UploadAccounts(String.valueOf(mod.DBtoJson(jsonObject,"accounts", "select * from "+MainModule.globalTableAccounts+" where " +
                    "billmonth='"+Information.globalBillMonth+"' and reading_updated='true'")));
        });



        btn_close.setOnClickListener(view ->
        {
            dialog.dismiss();
            MainModule.SoundFX(context, "popup_push");
        });

        mod.PopupSizeConfig(dialog,R.id.popup_form);
        dialog.show();
    }
    private void UploadStatus() {
        // Both counts stay 0 when the accounts table does not exist, so the popup shows zeros
        // instead of querying a missing table.
        int accountCount = 0, updatedCount = 0;
        if(mod.isTableExists(MainModule.globalTableAccounts)){
            accountCount = mod.CountQry(MainModule.globalTableAccounts,
                    "billmonth='"+Information.globalBillMonth+"'");

            updatedCount = mod.CountQry(MainModule.globalTableAccounts,
                    "billmonth='"+Information.globalBillMonth+"' and reading_updated='true'");
        }

        ModelSettings settings = new ModelSettings(context);
        tv_accounts.setText(String.valueOf(accountCount));
        tv_updated.setText(""+updatedCount);
        // The uploaded figure comes from the stored settings, not from the accounts table, so it
        // changes only after a successful response replaces those settings.
        tv_uploaded.setText(""+settings.updated);
    }

    public void UploadAccounts(final String jsontext) {
        postRequest = new StringRequest(Request.Method.POST, (Information.globalServerHost
                +"app/xBillings.jsp"),
                response -> //on response server
                {
                    try {
                        // Dismissed first so the progress dialog closes whichever status the
                        // server returns.
                        pd.dismiss();

                        JSONObject result = new JSONObject(response.trim());
                        // The status field selects one of three outcomes: OK, UPDATE, or anything
                        // else, which is shown as an error using the server's message.
                        if(result.getString("status").equals("OK")){

                            //replace new app information's
                            info.ReplaceAppEngineTable(result, MainModule.globalTableSettings);
                            info.LoadAppEngineDB();
                            UploadStatus();

                            mod.ShowSuccessDialog(result.getString("message"), "OKAY").setConfirmClickListener(sDialog -> {
                                MainModule.SoundFX(context, "popup_push");
                                sDialog.dismissWithAnimation();
                            });
                        }else if(result.getString("status").equals("UPDATE")){
                            String url =  result.getString("apkupdateurl");
                            new DialogUpdate(context).ShowPopup(url);
                        }
                        else {
                            MainModule.SoundFX(context, "error_confirm");
                            mod.ShowErrorDialogConfirm("ERROR", result.getString("message"), "Okay");
                        }
                    } catch (JSONException e) {
                        pd.dismiss();
                        MainModule.SoundFX(context, "error_confirm");
                        // When globalEnableErrorMessage is set, the generic popup text replaces
                        // the raw parse message.
                        mod.ShowErrorDialogConfirm("SERVER ERROR", (MainModule.globalEnableErrorMessage?MainModule.globalErrorPopupMessage:e.getMessage()), "Okay");

                    }
                },
                e -> {
                    pd.dismiss();
                    MainModule.SoundFX(context, "error_confirm");

                    // show error dialog when the request fails
                    mod.ShowErrorDialogConfirm("SERVER ERROR",(MainModule.globalEnableErrorMessage?MainModule.globalErrorPopupMessage:e.toString().trim()), "Okay");

                }
        ) {
            //adding parameters to send
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();

                // The action name goes through MainModule.Encrypt, while the version, device id
                // and account JSON are sent as they are.
                parameters.put("x", MainModule.Encrypt("upload_accounts"));
                parameters.put("appversion", Double.toString(MainModule.globalAppVersion));

                parameters.put("deviceid", MainModule.globalAndroidId);
                parameters.put("accounts",jsontext);

                return parameters;
            }
        };

        /* send the request on confirm button */
        SweetAlertDialog customAlert = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
        customAlert.setConfirmClickListener(sDialog -> {
            MainModule.SoundFX(context, "popup_push");
            sDialog.dismissWithAnimation();
            MainModule.ProcessDialog(pd, "Please wait while processing your request");
            // Zero retries means a failed upload is sent once and not repeated. Nothing goes over
            // the network until this Confirm handler adds the request to the queue.
            postRequest.setRetryPolicy(
                    new DefaultRetryPolicy(
                            0,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MainModule.PostQueue.add(postRequest);
        });

        // Cancel only closes the prompt, so the prepared request is never queued and no progress
        // dialog appears.
        customAlert.setCancelButton("Cancel", sweetAlertDialog ->
        {
            MainModule.SoundFX(context, "popup_push");
            sweetAlertDialog.dismissWithAnimation();
        });
        customAlert.show();
    }



}
