/*
 * Settings page for the receipt printer. It offers a download of a printer companion app, shows
 * two setup pictures that open enlarged, toggles print preview, and runs a sample print.
 * onCreateView wires every view. It builds one fullscreen image dialog that both pictures reuse,
 * and each click only swaps the image before showing it. The preview checkbox writes the static
 * MainModule.globalEnablePrintPreview flag, which the account menu reads when printing a bill.
 */
package water.reading.app.Pages;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.apache.commons.io.FileUtils;

import water.reading.app.Libraries.Others.app_new_version;
import water.reading.app.Libraries.Printer.EscPos;
import water.reading.app.Module.LoadFromAssetFile;
import water.reading.app.Module.MainModule;
import water.reading.app.R;

public class Printer extends Fragment {

    Context context;
    Button btn_download_printer,btn_test_print;
    MainModule mod;
    CheckBox cb_print_preview;

    ImageView printer_img_01,printer_img_02;

    /**
     * Keeps the caller's Context, and every view, dialog and helper below uses it rather than the
     * fragment's own attached context.
     */
    public Printer(Context context){
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_printer, container, false);
        mod = new MainModule(context);

        btn_download_printer = view.findViewById(R.id.btn_download_printer);
        cb_print_preview = view.findViewById(R.id.cb_print_preview);
        // Starts the checkbox from the flag already in effect. This runs before the listener is
        // attached, so the initial setChecked does not trigger ApplyAppSettings.
        cb_print_preview.setChecked(MainModule.globalEnablePrintPreview);

        btn_download_printer.setOnClickListener(v-> {
            // File.delete only succeeds on an empty directory. FileUtils.deleteQuietly then
            // removes the cache directory with all its contents and ignores any failure.
            context.getCacheDir().delete();
            FileUtils.deleteQuietly(context.getCacheDir());
            String url = "https://downloads.example/printer.apk";
            new app_new_version(context, url, "printer").execute();

        });

        // One fullscreen dialog and its zoomable image view are created per inflation and shared
        // by both picture clicks.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.image_viewer);
        final SubsamplingScaleImageView imageView = dialog.findViewById(R.id.imageView);

        printer_img_01 = view.findViewById(R.id.printer_img_01);
        printer_img_02 = view.findViewById(R.id.printer_img_02);

        printer_img_01.setOnClickListener(v->{
            imageView.setImage(ImageSource.resource(R.drawable.img_printer_01));
            dialog.show();
        });

        printer_img_02.setOnClickListener(v->{
            imageView.setImage(ImageSource.resource(R.drawable.img_printer_02));
            dialog.show();
        });

        cb_print_preview.setOnCheckedChangeListener((cb, check) -> {
            // Reads cb.isChecked(), which matches the check argument, stores it in the global
            // flag, then lets MainModule.ApplyAppSettings act on the changed value.
            MainModule.globalEnablePrintPreview = cb.isChecked();
            mod.ApplyAppSettings();
        });

        btn_test_print = view.findViewById(R.id.btn_test_print);
        btn_test_print.setOnClickListener(v->{
            ExecutePrintTest();

        });

        return view;
    }

    /**
     * Builds the sample from the html/printer.html asset. It replaces [img] with the location
     * MainModule.getImageLocation gives for the print icon bitmap and [report_font] with 11px,
     * then hands the HTML to EscPos.PrintSample. Any exception, for example a missing asset, ends
     * the test with no message.
     */
    public void ExecutePrintTest(){
        try {
            String data = LoadFromAssetFile.loadContentFromFile(context, "html/printer.html");
            Bitmap _logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_print);
            data = data.replace("[img]", mod.getImageLocation(_logo));
            data = data.replace("[report_font]", "11px");
            new EscPos(context).PrintSample(data);
        } catch (Exception ex) {

        }
    }

}
