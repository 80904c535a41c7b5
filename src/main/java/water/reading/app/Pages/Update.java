/*
 * Shows whether a newer build of the app is available and lets the user download it. onCreateView
 * hides the result area behind a progress bar and schedules CheckSystemUpdate half a second later.
 * That method POSTs to app/xLogin.jsp on the configured server through the shared
 * MainModule.PostQueue. The response handler fills the url field, which the update button later
 * passes to app_new_version. The button is shown only when a check returned status OK. Each
 * outcome (update available, server message, malformed JSON or network error) hides the progress
 * bar and reveals the result area.
 */
package water.reading.app.Pages;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import water.reading.app.Libraries.Others.app_new_version;
import water.reading.app.Module.Information;
import water.reading.app.Module.MainModule;
import water.reading.app.R;

public class Update extends Fragment {

    Context context;
    MainModule mod;
    ProgressBar progressBar;
    LinearLayout layout_update;
    Button btn_update;
    TextView tv_message;
    StringRequest postRequest;
    /**
     * Set by the update check: the server's apkupdateurl on OK, an empty string on any other
     * status. It is null until a response arrives.
     */
    String url;

    public Update(Context context){
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_update, container, false);
        mod = new MainModule(context);

        btn_update = view.findViewById(R.id.btn_update);
        tv_message = view.findViewById(R.id.tv_message);
        progressBar = view.findViewById(R.id.progressBar);
        layout_update = view.findViewById(R.id.layout_update);

        btn_update.setOnClickListener(v-> {
            // Empties the cache directory, removing it with its contents and ignoring failures,
            // before app_new_version starts the download tagged SWS.
            FileUtils.deleteQuietly(context.getCacheDir());
            new app_new_version(context, url, "SWS").execute();
        });

        // The result area stays hidden until CheckSystemUpdate's response or error handler makes
        // it visible.
        layout_update.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The Handler is bound to the main thread, so the check runs 500 ms later, after this view
        // has been returned.
        Handler handler = new Handler();
        handler.postDelayed(this::CheckSystemUpdate, 500L);

        return view;
    }


    public void CheckSystemUpdate(){

        postRequest = new StringRequest(Request.Method.POST, Information.globalServerHost + "app/xLogin.jsp",
                response -> {
                    try {
                        progressBar.setVisibility(View.GONE);
                        layout_update.setVisibility(View.VISIBLE);

                        JSONObject jsonObject = new JSONObject(response.trim());

                        // Only status OK offers the download; any other status shows the server's
                        // message and hides the button. A missing status, message or apkupdateurl
                        // key throws JSONException and falls into the catch below.
                        if(jsonObject.getString("status").equals("OK")){

                            url = jsonObject.getString("apkupdateurl");
                            tv_message.setText("A new system update is now available. Download now and install the update to enhance performance and security. Thank you!");
                            btn_update.setVisibility(View.VISIBLE);

                        }else{
                            url = "";
                            tv_message.setText(jsonObject.getString("message"));
                            btn_update.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        btn_update.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        layout_update.setVisibility(View.VISIBLE);
                        MainModule.SoundFX(context, "error_confirm");
                        // With globalEnableErrorMessage on, the generic popup text replaces the
                        // technical exception message on screen and in the dialog alike.
                        tv_message.setText(MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage());
                        mod.ShowErrorDialogConfirm("SERVER ERROR", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : e.getMessage(), "Okay");
                    }
                }, error -> {
                    btn_update.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    layout_update.setVisibility(View.VISIBLE);
                    MainModule.SoundFX(context, "error_confirm");
                    tv_message.setText(MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim());
                    mod.ShowErrorDialogConfirm("SERVER ERROR", MainModule.globalEnableErrorMessage ? MainModule.globalErrorPopupMessage : error.toString().trim(), "Okay");
                }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("x", MainModule.Encrypt("update"));
                params.put("deviceid", MainModule.globalAndroidId);
                params.put("appversion", Double.toString(MainModule.globalAppVersion));

                return params;
            }
        };

        int socketTimeout = 0; // no timeout, no retries
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        MainModule.PostQueue.add(postRequest);

    }
}
