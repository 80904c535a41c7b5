/*
 * Opens a dialog that renders a caller-supplied HTML string in a WebView, with a title, a close
 * button and a pair of size toggles. The maximize and minimize buttons swap their visibility so
 * only one shows at a time, and each resizes the popupform layout. When isautoprint is true and
 * print preview is enabled globally, the loaded page is sent to the system print service.
 */
package water.reading.app.Popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import water.reading.app.Libraries.Others.MyWebViewClient;
import water.reading.app.Module.MainModule;
import water.reading.app.R;

public class DialogWebclient {
    TextView cmdClose, cmdMaximize, cmdMinimize,txttitle;
    LinearLayout popup;
    WebView view;
    Context context;
    MainModule mod;
    Dialog myDialog;

    public DialogWebclient(Context c){
        context = c;
    }

    public void PopupWebclient(String content, String title, Boolean isautoprint) {
        myDialog = new Dialog(context);
        myDialog.setContentView(R.layout.dialog_webclient);
        myDialog.setCanceledOnTouchOutside(false);

        cmdClose = myDialog.findViewById(R.id.txtclose);
        cmdMaximize = myDialog.findViewById(R.id.txtMaximized);
        cmdMinimize = myDialog.findViewById(R.id.txtMinimized);
        txttitle = myDialog.findViewById(R.id.txtTitle);
        popup = myDialog.findViewById(R.id.popupform);
        mod=  new MainModule(context);

        txttitle.setText(title);
        cmdMaximize.setOnClickListener(view -> {
            MainModule.SoundFX(context, "popup_push");
            ViewGroup.LayoutParams params = popup.getLayoutParams();
            // On a 1080x1920 screen, for example, the form becomes 1040 by 1820 pixels.
            params.width = MainModule.globalScreenWidth-40;
            params.height = MainModule.globalScreenHeight-100;
            popup.setLayoutParams(params);

            cmdMaximize.setVisibility(View.GONE);
            cmdMinimize.setVisibility(View.VISIBLE);
        });
        cmdMinimize.setOnClickListener(view -> {
            MainModule.SoundFX(context, "popup_push");
            ViewGroup.LayoutParams params = popup.getLayoutParams();
            // Width drops by 10 percent of the screen, for example 1080 - 108 = 972, and the
            // height returns to the popup_default_height dimension.
            params.width = MainModule.globalScreenWidth-((int)(MainModule.globalScreenWidth*.10));
            params.height = (int)context.getResources().getDimension(R.dimen.popup_default_height);
            popup.setLayoutParams(params);

            cmdMaximize.setVisibility(View.VISIBLE);
            cmdMinimize.setVisibility(View.GONE);
        });
        cmdClose.setOnClickListener(view -> {
            MainModule.SoundFX(context, "popup_push");
            myDialog.dismiss();
        });
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = myDialog.findViewById(R.id.help_webview);
        view.setWebViewClient(new MyWebViewClient() {
            @Override
            public void onPageFinished(WebView page, String url) {
                // Printing happens only when the caller asks for it and print preview is enabled
                // globally, once the page has loaded.
                if(isautoprint && MainModule.globalEnablePrintPreview){
                    PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                    // The adapter is taken from the dialog's WebView field, and the job uses
                    // default print attributes.
                    PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter("MyDoc");
                    printManager.print("PrintJob", printAdapter, new PrintAttributes.Builder().build());
                }
            }
        });
        WebSettings ws = view.getSettings();
        // DOM storage is turned on before the content loads, so pages that rely on it can run.
        ws.setDomStorageEnabled(true);
        // With a null base URL, relative links in the content have no base to resolve against.
        view.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        view.getSettings().setBuiltInZoomControls(false);
        view.getSettings().setUseWideViewPort(true);
        view.getSettings().setLoadWithOverviewMode(true);
        // A wide viewport with overview mode and an initial scale of 0 leaves the zoom to the
        // WebView's default, which fits the page width to the view.
        view.setInitialScale(0);

        mod.PopupSizeConfig(myDialog,R.id.popupform);
        // The slide animation is set on the window attributes before show() so that it applies
        // when the dialog opens.
        myDialog.getWindow().getAttributes().windowAnimations =  android.R.style.Animation_InputMethod; // slide
        myDialog.show();
    }



}
