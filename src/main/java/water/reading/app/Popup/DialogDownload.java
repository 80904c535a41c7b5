/*
 * Popup that downloads the current bill month's accounts from the server into the local database.
 * ShowPopup builds the dialog and fills in the status, bill month and account total from
 * Information's globals. DownloadStatus then shows how many accounts for that bill month are
 * already stored. Pressing download calls DownloadAccounts, which builds the POST request first
 * but queues it only after the user confirms. The progress dialog pd is shown at that point, and
 * each response branch dismisses it. An OK response passes the JSON to ReplaceAppEngineTable for
 * the rates, accounts and advisory tables; UPDATE opens DialogUpdate instead.
 */
package water.reading.app.Popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import water.reading.app.Module.Information;
import water.reading.app.Module.MainModule;
import water.reading.app.R;

public class DialogDownload{

    Context context;

    MainModule mod;
    Information info;

    Dialog dialog;
    TextView btn_close,tv_server_status;
    EditText tv_accounts,tv_billmonth,tv_downloaded;
    Button btn_download;
    TextView tv_note;
    StringRequest postRequest;


    /**
     * Created once per ShowPopup and reused for every download attempt. It is shown through
     * MainModule.ProcessDialog when the request is queued and dismissed by the response handlers.
     */
    SweetAlertDialog pd;


    public DialogDownload(Context context){
        this.context = context;
    }


    public void ShowPopup(){
        dialog  = new Dialog(context,R.style.AppCompatAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download);
        dialog.setCanceledOnTouchOutside(false);
        btn_close = dialog.findViewById(R.id.tv_close);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mod = new MainModule(context);
        info = new Information(context);

        tv_server_status = dialog.findViewById(R.id.tv_server_status);
        tv_billmonth = dialog.findViewById(R.id.tv_billmonth);
        tv_accounts = dialog.findViewById(R.id.tv_accounts);
        tv_downloaded = dialog.findViewById(R.id.tv_downloaded);

        pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

        btn_download = dialog.findViewById(R.id.btn_download);

        // The status text is set directly, without contacting the server.
        tv_server_status.setText("CONNECTED");
        tv_billmonth.setText(Information.globalMonthName);
        tv_accounts.setText(Information.globalAccounts);

        DownloadStatus();

        btn_download.setOnClickListener(p->{
            MainModule.SoundFX(context,"popup_push");
            DownloadAccounts();
        });

        btn_close.setOnClickListener(p->{
            dialog.dismiss();
            MainModule.SoundFX(context,"popup_push");
        });

        mod.PopupSizeConfig(dialog, R.id.popup_form);
        dialog.show();
    }


    private void DownloadStatus(){
        // Counts local rows in the accounts table whose billmonth equals
        // Information.globalBillMonth, with the month placed inside single quotes in the where
        // clause. When the table does not exist yet, the count is 0 and no query runs against the
        // missing table.
        int _downloaded = mod.isTableExists(MainModule.globalTableAccounts)?mod.CountQry(MainModule.globalTableAccounts,"billmonth='" + Information.globalBillMonth + "'"):0;
        tv_downloaded.setText(String.valueOf(_downloaded));
    }


    /**
     * Builds the request and a confirmation prompt; nothing is sent until Confirm is pressed.
     * Cancelling leaves the built request unsent, and the next press builds a fresh one into the
     * same field.
     */
    public void DownloadAccounts() {

        postRequest = new StringRequest(Request.Method.POST, Information.globalServerHost + "app/xBillings.jsp",
                response -> {
                    try {

                        JSONObject jsonObject = new JSONObject(response.trim());

                        // Three branches: OK refreshes the tables, UPDATE hands off to
                        // DialogUpdate, and any other status shows the server's message as an
                        // error.
                        if(jsonObject.getString("status").equals("OK")){

                            info.ReplaceAppEngineTable(jsonObject, MainModule.globalTableRates);
                            info.ReplaceAppEngineTable(jsonObject, MainModule.globalTableAccounts);
                            info.ReplaceAppEngineTable(jsonObject, MainModule.globalTableAdvisory);

                            // Read after the three ReplaceAppEngineTable calls have run, so a
                            // missing message key reaches the catch only after those calls.
                            final String message = jsonObject.getString("message");

                            Handler handler = new Handler();
                            // The refreshed count and the success dialog appear 13000 ms (13
                            // seconds) later, and pd keeps showing until then. DownloadStatus at
                            // that moment counts whatever the accounts table then holds for the
                            // bill month.
                            handler.postDelayed(() -> {
                                DownloadStatus();
                                pd.dismiss();
                                mod.ShowSuccessDialog(message, "OKAY")
                                        .setConfirmClickListener(sDialog -> {
                                            MainModule.SoundFX(context,"popup_push");
                                            sDialog.dismissWithAnimation();
                                        });

                            }, 13000);



                        }else if(jsonObject.getString("status").equals("UPDATE")){

                            // On UPDATE no tables are touched, and the server's apkupdateurl goes
                            // straight to DialogUpdate.
                            final String url = jsonObject.getString("apkupdateurl");
                            pd.dismiss();
                            new DialogUpdate(context).ShowPopup(url);

                        }else {
                            pd.dismiss();
                            MainModule.SoundFX(context,"error_confirm");
                            mod.ShowErrorDialogConfirm("ERROR", jsonObject.getString("message"), "Okay");
                        }

                    } catch (JSONException e) {
                        pd.dismiss();
                        MainModule.SoundFX(context,"error_confirm");
                        mod.ShowErrorDialogConfirm("SERVER ERROR", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), "Okay");
                    }
                }, error -> {
                    pd.dismiss();
                    MainModule.SoundFX(context,"error_confirm");
                    mod.ShowErrorDialogConfirm("SERVER ERROR", MainModule.globalEnableErrorMessage  ? MainModule.globalErrorPopupMessage : error.toString().trim(), "Okay");
                }) {

            @Override
            protected Map<String, String> getParams() {

                // Same fields as the update check: x carries the encrypted action name
                // download_accounts, plus the app version string and the device id.
                Map<String, String> params = new HashMap<String, String>();
                params.put("x",  MainModule.Encrypt("download_accounts"));
                params.put("appversion", Double.toString(MainModule.globalAppVersion));
                params.put("deviceid", MainModule.globalAndroidId);

                return params;
            }
        };


        // This local SweetAlertDialog shadows the popup field named dialog, so only the
        // confirmation prompt is affected here.
        SweetAlertDialog dialog = mod.ShowConfirmationDialog("Confirmation", "Are you sure you want to Continue?", "Confirm");
        dialog.setConfirmClickListener(sDialog -> {
            MainModule.SoundFX(context,"popup_push");
            sDialog.dismissWithAnimation();
            // pd is shown before the request is queued, so the wait indicator is already up
            // whenever the response arrives.
            MainModule.ProcessDialog(pd, "Please wait while processing your request");
            int socketTimeout = 0; // no timeout, no retries
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(policy);
            MainModule.PostQueue.add(postRequest);

        });

        dialog.setCancelButton("Cancel", sDialog -> {
            MainModule.SoundFX(context,"popup_push");
            sDialog.dismissWithAnimation();
        });
        dialog.show();


    }

}
