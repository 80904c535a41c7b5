/*
 * Runs the camera barcode scanner and turns a decoded value into a meter-number lookup in the
 * local accounts table. A match stops the preview and opens the reading dialog for that account,
 * while a missing table or no match gives an error sound and a toast. The scanner lives in the
 * static MainModule.mCodeScanner and is started on creation, resume, tap and ActionRefresh, then
 * released on pause. The fragment also sets isHomeLoaded and registers itself with DialogReading.
 */
package water.reading.app.Pages;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;

import water.reading.app.Interface.RefreshBarcode;
import water.reading.app.MainActivity;
import water.reading.app.Module.MainModule;
import water.reading.app.Module.SQLDatabase;
import water.reading.app.Popup.DialogReading;
import water.reading.app.R;

import static water.reading.app.Module.MainModule.globalTableAccounts;
import static water.reading.app.Module.MainModule.isHomeLoaded;
import static water.reading.app.Module.MainModule.mCodeScanner;

/**
 * Scans meter barcodes and opens the reading dialog of the account with the scanned meter number.
 */
public class Home extends Fragment implements RefreshBarcode {

    Context context;
    Activity hm;
    View rootView;
    MainModule mod;
    SweetAlertDialog pd;

    CodeScannerView scannerView;

    public Home(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        hm = getActivity();
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(true);
        ((MainActivity) hm).SetFragmentTitle("Scan Meter");
        mod = new MainModule(context);

        scannerView = rootView.findViewById(R.id.scanner_view);
        mCodeScanner = new CodeScanner(hm, scannerView);
        // The work is moved to the UI thread because it shows dialogs and toasts.
        mCodeScanner.setDecodeCallback(result -> hm.runOnUiThread(() -> {
            try {
                if (mod.isTableExists(globalTableAccounts)) {
                    // Single quotes are doubled inside this literal, so a value such as O'1
                    // becomes 'O''1'; the lookup below passes the raw text as a bound argument
                    // instead.
                    if (mod.isRecordExists(globalTableAccounts, "meternumber='" + result.getText().replace("'", "''") + "'")) {
                        // The preview is stopped so that no further barcodes are decoded while the
                        // reading dialog is open.
                        mCodeScanner.stopPreview();
                        SweetAlertDialog pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                        MainModule.ProcessDialog(pd, "Please wait while processing your request");
                        // stringForQuery returns the first column of the first row, so if several
                        // accounts share a meter number, only the first row returned is used.
                        new DialogReading(context, pd).ShowReading(DatabaseUtils.stringForQuery(new SQLDatabase.FeedReaderDbHelper(context).getReadableDatabase(),
                                "select accountno from " + globalTableAccounts + " where meternumber=?", new String[]{result.getText()}));
                    } else {
                        MainModule.SoundFX(context, "error_confirm");
                        Toast.makeText(context, "Invalid meter barcode! Please try again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    MainModule.SoundFX(context, "error_confirm");
                    Toast.makeText(context, "No accounts available on your device.", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                Log.e("qrcode_scanner",e.getMessage());
            }
        }));

        scannerView.setOnClickListener(view -> mCodeScanner.startPreview());
        mCodeScanner.startPreview();

        isHomeLoaded = true;

        DialogReading.setListener(Home.this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            mCodeScanner.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Frees the camera while the fragment is paused; onResume starts the preview again.
            mCodeScanner.releaseResources();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ActionRefresh() {
        try {
            // Restarts the preview, which was stopped when a scan matched.
            mCodeScanner.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
