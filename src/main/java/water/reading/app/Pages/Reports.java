/*
 * Report page that sets up a WebView for ledger results and opens a readable handle on the app's
 * SQLite database. It also looks up the ledger from, to and go buttons in its layout.
 */
package water.reading.app.Pages;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import water.reading.app.Module.MainModule;
import water.reading.app.Module.SQLDatabase;
import water.reading.app.R;

public class Reports extends Fragment {

    Context context;
    MainModule mod;
    Button btnLedgerFrom,btnLedgerTo,btnGo;
    WebView webview;
    SQLiteDatabase db;

    public Reports(Context context){
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reports, container, false);
        // A new helper is created on each inflation, and the database handle it returns is kept in
        // db for the fragment's lifetime.
        db = new SQLDatabase.FeedReaderDbHelper(context).getReadableDatabase();
        mod    = new MainModule(context);
        webview = view.findViewById(R.id.wv_result);
        btnLedgerFrom = view.findViewById(R.id.txtLedgerFrom);
        btnLedgerTo = view.findViewById(R.id.txtLedgerTo);
        btnGo = view.findViewById(R.id.txtLedgerGo);

        webview.getSettings().setBuiltInZoomControls(true); // allow pinch to zoom
        // Pinch gestures stay available while the on-screen zoom buttons are hidden.
        webview.getSettings().setDisplayZoomControls(false);
        // A transparent background lets the fragment's layout show through wherever the page draws
        // nothing.
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        return view;
    }


}
