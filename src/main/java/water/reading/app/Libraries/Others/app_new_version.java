/*
 * Downloads a file in the background from the URL given to the constructor, saves it under a
 * Download folder and then asks the system to open it as an Android package. onPreExecute shows a
 * non-cancelable progress dialog before the download starts. doInBackground streams the body to
 * disk and publishes whole-percent progress, and onPostExecute dismisses the dialog and toasts
 * success or failure. Bar is created first and used by the later callbacks, and apkFilename is set
 * during the download and read when the package is opened.
 */
package water.reading.app.Libraries.Others;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import water.reading.app.R;

public class app_new_version extends AsyncTask<String, Integer, Boolean> {
    /**
     * Bytes read per chunk: 10 × 1024 = 10,240.
     */
    private static final int BUFFER_SIZE = 10 * 1024;
    private static String TAG = "download_update";
    Context context ;
    String apkurl ;
    ProgressDialog Bar;
    String apkFilename ;
    String message = "";

    public app_new_version(Context context, String apkurl, String message) {
        this.context = context ;
        this.apkurl = apkurl;
        this.message = message;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Starts indeterminate, because no percentage is known until the first chunk arrives.
        Bar = new ProgressDialog(context, R.style.alert_dialog_dark);
        Bar.setCancelable(false);
        Bar.setMessage("Downloading..");
        Bar.setIndeterminate(true);
        Bar.setCanceledOnTouchOutside(false);
        Bar.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Switches to a 0 to 100 bar once a real percentage is published.
        Bar.setIndeterminate(false);
        Bar.setMax(100);
        Bar.setProgress(progress[0]);
        String msg = "";

        // At 100 percent or above the message changes to a finishing note instead of showing a
        // number.
        if(progress[0] > 99){
            msg = "Finishing download... ";
        }else{
            msg = "Downloading " + this.message +" " +  progress[0] + "% ";
        }

        Bar.setMessage(msg);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Bar.dismiss();
        // result is also true when the file was written but no activity could open it.
        if(result){
            Toast.makeText(context,"App successfully downloaded", Toast.LENGTH_SHORT).show();
        } else{
            Toast.makeText(context,"Error: Try again later", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            URL url = new URL(apkurl);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            // Connecting and reading each time out after 10,000 ms; a timeout throws, and the task
            // returns false.
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestProperty("Connection", "Keep-Alive");
            c.setRequestProperty("Charset", "UTF-8");
            c.setRequestProperty("Accept-Encoding", "gzip, deflate");
            c.connect();

            // getContentLength gives -1 when the server sends no length. The loop then computes 0
            // every time and never publishes progress.
            long lenghtOfFile = c.getContentLength();
            long total = 0;

            InputStream is = c.getInputStream();
            String PATH = "";
            // Uses app-specific external storage when it is mounted, otherwise a Download folder
            // under the system data directory.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                PATH = context.getExternalFilesDir(null).getAbsolutePath() + "/Download/";
            } else {
                PATH = Environment.getDataDirectory() + "/Download/";
            }

            Log.i("PATY", PATH);

            File file = new File(PATH);
            if (!file.exists()) {
                file.mkdir();
            }


            // Keeps the text after the last slash, so a URL ending in /files/app.apk is saved as
            // app.apk.
            apkFilename = apkurl.substring(apkurl.lastIndexOf("/") + 1);
            File outputFile = new File(file, apkFilename);
            FileOutputStream fos = new FileOutputStream(outputFile);

            byte[] buffer = new byte[BUFFER_SIZE];
            int len1;
            int oldprogress = 0;
            while ((len1 = is.read(buffer)) != -1) {
                total += len1;
                fos.write(buffer, 0, len1);
                // Example: 5,120 of 20,480 bytes gives 5120 × 100 / 20480 = 25. Because total is a
                // long, total × 100 does not overflow int.
                int progress = (lenghtOfFile > 0) ? (int) ((total * 100)/lenghtOfFile) : 0;
                // Publishing only when the percentage changes avoids posting identical updates for
                // every 10 KB chunk.
                if (progress!= oldprogress)
                    publishProgress(progress);
                oldprogress = progress;
            }
            fos.close();
            is.close();
            c.disconnect();

            OpenNewVersion(PATH);

        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "UPDATE ERROR: " + e.getMessage() + " " + e.getStackTrace()[0].getLineNumber());
            return false ;
        }
        return true;
    }
    /**
     * Depends on apkFilename having been set by doInBackground, so it must run after the file is
     * written.
     */
    void OpenNewVersion(String location) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriFromFile(context, new File(location + apkFilename)), "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a non-activity context, and the read
        // grant lets the receiving app open a content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
        }
    }

    private static Uri uriFromFile(Context context, File file) {
        // From Android N on, file URIs passed in intents raise FileUriExposedException, so a
        // FileProvider content URI is built instead. Its authority must match a provider declared
        // for the app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        } else {
            return FileProvider.getUriForFile(context, "water.reading.app.provider", file);
        }
    }
}
