/*
 * Holds app-wide static state (device id and model, screen size, table names, flags) and, per
 * instance, a readable SQLite handle from the SQLDatabase helper, plus helpers for alert dialogs,
 * sound effects, raw SQL queries, AES encryption, bitmap scaling, barcode images and JSON export.
 * The constructor sets the context and db that every instance query and dialog method uses. Screen
 * size is filled in two steps: GetMachineNumber stores the default display, then LoadScreenSize
 * reads its size into the width and height fields that the popup-sizing methods use. The dialog
 * helpers play sounds through SoundFX, which plays nothing while another package's activity is on
 * top.
 */
package water.reading.app.Module;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.RequestQueue;
import com.budiyev.android.codescanner.CodeScanner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import water.reading.app.Activity.ActivityIntro;
import water.reading.app.R;

public class MainModule {
    public static boolean isHomeLoaded = false;

    public static String globalApplicationName;
    public static String globalSessionID;
    public static double globalAppVersion = 1.20241025;
    public static String globalTableLogin =  "login";
    public static String globalTableSettings =  "settings";
    public static String globalTableAccounts = "accounts";
    public static String globalTableAdvisory = "advisory";
    public static String globalTableApp = "app";
    public static String globalTableRates = "rates";
    /**
     * Set by GetMachineNumber, together with the model below.
     */
    public static String globalAndroidId;
    public static String globalAndroidModel;
    public static boolean globalEnableErrorMessage = true;
    public static String globalErrorPopupMessage = "Unable to connect api server. Please make sure you are connected to the authorized network";
    public static String globalEncryptionKey = "ENCRYPTION_KEY";
    /**
     * ApplyAppSettings writes this flag into the app table as the text 'true' or 'false'.
     */
    public static boolean globalEnablePrintPreview = false;

    public static Display globalScreendisplay;
    /**
     * Both dimensions stay 0 until LoadScreenSize runs.
     */
    public static int globalScreenWidth = 0;
    public static int globalScreenHeight = 0;

    public static RequestQueue PostQueue;

    //global table settings
    public static int globalDBVersion = 2;

    // Database Helper
    SQLDatabase.FeedReaderDbHelper Database;
    /**
     * Opened by the constructor and replaced whenever isTableExists reopens the helper; it stays
     * null if the constructor's setup throws, and then the query methods fail with a
     * NullPointerException.
     */
    SQLiteDatabase db;

    //qr code scanner
    public static CodeScanner mCodeScanner;
    /**
     * Used to build dialogs, load resources and play sounds, so it must be an activity context for
     * the dialogs to show.
     */
    Context context;

    /**
     * Exceptions during setup are printed and swallowed, so construction itself never fails.
     */
    public MainModule(Context context) {
        //Initialize sqlite database
        this.context = context;
        try {
            Database = new SQLDatabase.FeedReaderDbHelper(context);

            // The first open, or an open after globalDBVersion changes, runs the helper's onCreate
            // or onUpgrade, which drops and recreates the app table.
            db = Database.getReadableDatabase();

            globalApplicationName = context.getString(R.string.app_name);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

   public void ApplyAppSettings(){
       // There is no WHERE clause, so every row of app gets the value; Java turns the boolean into
       // the text true or false inside the quotes.
       String strSQL = "UPDATE "+globalTableApp+" set enable_print_preview='"+globalEnablePrintPreview+"' ";
       db.execSQL(strSQL);
    }

    public void LoadScreenSize(){
        Point size = new Point();
        // globalScreendisplay must already be set by GetMachineNumber, or this throws a
        // NullPointerException.
        globalScreendisplay.getSize(size);

        globalScreenWidth = size.x;
        globalScreenHeight = size.y;
    }


    /**
     * Returns the dialog already shown, so callers can attach click listeners afterwards.
     */
    public SweetAlertDialog ShowSuccessBox( String strSuccessText) {
        SoundFX(context, "success_alert");

        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("Hurray!");
        pDialog.setContentText(strSuccessText);
        pDialog.setCancelable(false);
        pDialog.setConfirmText("Done");
        pDialog.show();
        return pDialog;
    }

    public SweetAlertDialog ShowSuccessDialog( String strSuccessText, String strButtonText) {
        SoundFX(context, "success_alert");

        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.getProgressHelper().setBarColor(R.color.main_green_color);
        pDialog.setTitleText("Hurray!");
        pDialog.setContentText(strSuccessText);
        pDialog.setCancelable(false);
        pDialog.setConfirmText(strButtonText);
        pDialog.show();

        // The button is styled after show(), once the dialog's layout has been created.
        pDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackground(context.getResources().getDrawable(R.drawable.btn_popup_positive));
        return pDialog;
    }



    public SweetAlertDialog ShowErrorDialogConfirm(String strTitle, String strSuccessText, String strButtonText) {
        SoundFX(context, "error_alert");

        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        pDialog.getProgressHelper().setBarColor(R.color.red_btn_bg_color);
        pDialog.setTitleText(strTitle);
        pDialog.setContentText(strSuccessText);
        // Unlike the success dialogs, this one can be dismissed with back or an outside tap.
        pDialog.setCancelable(true);
        pDialog.setConfirmText(strButtonText);
        pDialog.show();
        pDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackground(context.getResources().getDrawable(R.drawable.btn_popup_negative));


        return pDialog;
    }

    /**
     * Plays no sound and keeps the library's default cancelable setting.
     */
    public SweetAlertDialog ActionConfirmation() {
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText("Confirmation");
        pDialog.setContentText("Are you sure you want to Continue?");
        pDialog.setConfirmText("Confirm!");
        pDialog.show();
        return pDialog;
    }



    /**
     * Configures and shows a dialog the caller has built; making it not cancelable stops back and
     * outside taps from closing it while work is in progress.
     */
    public static void ProcessDialog(SweetAlertDialog pProcessDialog, String strLoadingText) {
        pProcessDialog.getProgressHelper().setBarColor(Color.parseColor("#e66f04"));
        pProcessDialog.setTitleText(strLoadingText);
        pProcessDialog.setCancelable(false);
        pProcessDialog.show();
    }

    public SweetAlertDialog ShowConfirmationDialog(String strTitle, String strSuccessText, String strButtonText) {
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        pDialog.getProgressHelper().setBarColor(R.color.red_btn_bg_color);
        pDialog.setTitleText(strTitle);
        pDialog.setContentText(strSuccessText);
        pDialog.setCancelable(false);
        pDialog.setConfirmText(strButtonText);
        pDialog.show();

        pDialog.getButton(SweetAlertDialog.BUTTON_NEGATIVE).setBackground(context.getResources().getDrawable(R.drawable.btn_popup_negative));
        pDialog.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackground(context.getResources().getDrawable(R.drawable.btn_popup_positive));

        return pDialog;
    }


    public static void DeviceBlockedMainFlash(Context context, String strMessage){
        // The context must be an ActivityIntro or this throws ClassCastException; skipping a
        // finishing activity avoids showing a dialog over a window that is going away.
        if ( !((ActivityIntro) context).isFinishing()){
            //show dialog

            final SweetAlertDialog pError = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
            pError.getProgressHelper().setBarColor(Color.parseColor("#9D0000"));
            pError.setTitleText("Whoops!");
            pError.setContentText(strMessage);
            pError.setCancelable(false);
            pError.setConfirmText("OKAY");
            // Confirming closes the dialog and then finishes the activity, so the user cannot
            // continue past this message.
            pError.setConfirmClickListener(sDialog -> {
                SoundFX(context, "popup_push");
                sDialog.dismissWithAnimation();
                pError.dismissWithAnimation();

                ((ActivityIntro) context).finish();
            });
            pError.show();
            pError.getButton(SweetAlertDialog.BUTTON_POSITIVE).setBackground(context.getResources().getDrawable(R.drawable.btn_popup_error));
        }
    }

    public void GetMachineNumber(Context context){
        // The Android ID is stored uppercased, so a value with lowercase hex letters becomes all
        // uppercase.
        globalAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
        globalAndroidModel = Build.MODEL;


        // The context must be an Activity; this display is what LoadScreenSize later reads.
        globalScreendisplay =   ((Activity) context).getWindowManager().getDefaultDisplay();
    }

    /**
     * Walks every row and keeps overwriting the result, so it returns the value from the last row,
     * for example b from rows a then b, and an empty string when the table is empty.
     */
    public String QuerySingleInfo(String strColumName, String strTableName){
        String strReturnResult = "";

        String strSQL = "select "+strColumName+" from "+strTableName+"";

        Cursor cursor = db.rawQuery(strSQL, null);
        if (cursor.moveToFirst()) {
            do {
                strReturnResult = cursor.getString(cursor.getColumnIndex(strColumName));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return strReturnResult;
    }

    /*************************************************************************************/
    //METHOD FOR ALL SQL QUERY
    /*************************************************************************************/
    public int CountQry(String strTableName, String strParameter){
        // strParameter is pasted in as raw WHERE text; CountQry("accounts",
        // "reading_updated='true'") runs select count(*) as cnt from accounts where
        // reading_updated='true', and the cnt alias is read back by name.
        int nReturnResult = 0;

        String strSQL = "select count(*) as cnt from "+strTableName+" where "+ strParameter;

        Cursor cursor = db.rawQuery(strSQL, null);
        if (cursor.moveToFirst()) {
            do {
                nReturnResult = cursor.getInt(cursor.getColumnIndex("cnt"));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return nReturnResult;
    }

    /**
     * Selecting the constant 1 means only the row count matters; the try-with-resources closes the
     * cursor even when the query throws.
     */
    public boolean isRecordExists(String strTableName, String strParameter){
        boolean blnReturnResult = false;

        String strSQL = "select 1 from "+strTableName+" where "+ strParameter;
        try (Cursor cursor = db.rawQuery(strSQL, null)) {
            if ((cursor != null) && cursor.getCount() > 0) {
                blnReturnResult = true;
            }
        }
        return blnReturnResult;
    }

    /**
     * Same as CountQry but with no filter, giving the size of the whole table.
     */
    public int CountRecord(String strTableName){
        int nReturnResult = 0;

        String strSQL = "select count(*) as cnt from "+strTableName;

        Cursor cursor = db.rawQuery(strSQL, null);
        if (cursor.moveToFirst()) {
            do {
                nReturnResult = cursor.getInt(cursor.getColumnIndex("cnt"));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return nReturnResult;
    }
    public boolean isTableExists(String tableName)
    {
        // Closing and reopening the helper also replaces db for every later call on this instance.
        Database.close();
        Database = new SQLDatabase.FeedReaderDbHelper(context);
            db = Database.getReadableDatabase();

        // An index also lists its table in tbl_name, so DISTINCT collapses a table and its indexes
        // to one row; the name is bound as a parameter.
        String strSQL = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        try (Cursor cursor = db.rawQuery(strSQL, new String[]{tableName})) {
            if ((cursor != null) && cursor.getCount() > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isColumnExist(String tableName, String columnName) {
        boolean isExist = false;


        // LIMIT 0 returns no rows but the cursor still carries the column names; any exception,
        // such as a missing table, leaves the result false.
        try (Cursor res = db.rawQuery( "SELECT * FROM "+tableName+" LIMIT 0", null )) {
            isExist = res.getColumnIndex(columnName) != -1;
        }catch (Exception ignored){}
        return isExist;
    }

    /*
    Encryption password
     */
    public static String Encrypt(String strText){

        // Stays empty when encryption throws, so failures come back as an empty string.
        String encodeData = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // The key is cut or zero-padded to 16 bytes for AES-128: a 20-byte key keeps its first
            // 16 bytes, while a 14-byte key gets two zero bytes appended.
            byte[] keyBytes = new byte[16];
            byte[] b = globalEncryptionKey.getBytes(StandardCharsets.UTF_8);
            int len = b.length;
            if (len > keyBytes.length) len = keyBytes.length;
            System.arraycopy(b, 0, keyBytes, 0, len);

            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

            // the key bytes double as the IV
            IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);
            // PKCS5 padding rounds up to whole 16-byte blocks, so a 5-byte input becomes 16 bytes
            // and 24 Base64 characters.
            byte [] encryptedBytes = cipher.doFinal(strText.getBytes(StandardCharsets.UTF_8));
            encodeData = Base64.encodeToString(encryptedBytes,Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Base64.DEFAULT ends the output with a newline, which trim removes.
        return encodeData.trim();
    }

    /**
     * Sets the layout to 90% of the screen width, truncated: a 1080 px screen gives 1080 minus
     * 108, so 972 px; before LoadScreenSize runs the width is 0.
     */
    public void PopupSizeRelative(Dialog ViewProcessDialog, int nRelativeView){
        RelativeLayout relativelayout=ViewProcessDialog.findViewById(nRelativeView);
        ViewGroup.LayoutParams params = relativelayout.getLayoutParams();

        int nW = 0;
        double n10 = globalScreenWidth * 0.10;
        nW = globalScreenWidth- (int)n10;
        params.width = nW;
        relativelayout.setLayoutParams(params);
    }

    /**
     * The same 90% width rule as PopupSizeRelative, for a view that must be a LinearLayout.
     */
    public void PopupSizeConfig(Dialog ViewProcessDialog, int nLinearView){
        LinearLayout linearlayout=ViewProcessDialog.findViewById(nLinearView);
        ViewGroup.LayoutParams params = linearlayout.getLayoutParams();

        int nW = 0;
        double n10 = globalScreenWidth * 0.10;
        nW = globalScreenWidth- (int)n10;
        params.width = nW;
        linearlayout.setLayoutParams(params);
    }

    /**
     * Maps an action name to a raw sound resource; any other name, such as error_alert or
     * popup_push used elsewhere in this class, matches no branch and plays nothing.
     */
    public static void SoundFX(Context context, String strAction){
        try{
            MediaPlayer mediaPlayer = null;

            // A null action throws here, and the catch below absorbs it like any other failure.
            if ( strAction.equals("btn_push")){
                mediaPlayer = MediaPlayer.create(context, R.raw.button_click);
            }else if ( strAction.equals("error_confirm")){
                mediaPlayer = MediaPlayer.create(context, R.raw.error_confirm);
            }
            else if ( strAction.equals("tab_selected")){
                mediaPlayer = MediaPlayer.create(context, R.raw.tab_selected);
            }
            else if ( strAction.equals("success_alert")){
                mediaPlayer = MediaPlayer.create(context, R.raw.alert_success);
            }
            else if ( strAction.equals("request_alert")){
                mediaPlayer = MediaPlayer.create(context, R.raw.alert_request);
            }
            // An action with no sound of its own plays nothing.
            if (mediaPlayer == null) {
                return;
            }

            // Releasing the player once playback ends frees its native resources, since no
            // reference to it is kept.
            mediaPlayer.setOnCompletionListener(player -> {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
            });
            // When another app is in front, the player never starts and its completion listener
            // never fires, so it is released here instead.
            if ( isApplicationBroughtToBackground(context) == false ){
                mediaPlayer.setVolume(1f,1f);
                mediaPlayer.start();
            } else {
                mediaPlayer.release();
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Only the most recent task reported is examined; an empty list counts as foreground, and the
     * app is treated as backgrounded only when that task's top activity belongs to another
     * package.
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        boolean isBackground = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks.size() != 0) {
            String strPackageName = tasks.get(0).topActivity.getPackageName();
            if (!strPackageName.equals(context.getPackageName())) {
                isBackground = true;
            }
        }
        return isBackground;
    }

    /**
     * Scales to newDimension on the axis named x or y, ignoring case, and keeps the aspect ratio:
     * 400x300 with x and 200 gives 200x150; any other axis name returns the bitmap unchanged, and
     * a null bitmap returns null.
     */
    public static Bitmap getProportionalBitmap(Bitmap bitmap, int newDimension, String which_dimension) {
        if(bitmap == null) {
            return null;
        }

        int original_width = bitmap.getWidth();
        int original_height = bitmap.getHeight();
        int bound_width = newDimension;
        int bound_height = newDimension;
        int new_width = original_width;
        int new_height = original_height;

        // Scale to the requested dimension, keeping the aspect ratio.
        if ( which_dimension.toLowerCase().equals("x") ) {
            float x_scale_factor = (float) bound_width / original_width;

            new_width = bound_width;
            // The cast truncates, so a 300x200 bitmap scaled to width 100 has a factor of about
            // 0.333 and a height of 66.
            new_height = (int) (original_height * x_scale_factor);
            bitmap = Bitmap.createScaledBitmap(bitmap, new_width, new_height, true);
        }else if ( which_dimension.toLowerCase().equals("y") ) {
            float y_scale_factor = (float) bound_height / original_height;

            new_width = (int) (original_width * y_scale_factor);
            new_height = bound_height;
            bitmap = Bitmap.createScaledBitmap(bitmap, new_width, new_height, true);
        }

        return bitmap;
    }

    /**
     * Each call points to the same file name in the external cache, so every capture overwrites
     * the previous one; the result is null when no external cache directory is available.
     */
    public static Uri getCaptureImageOutputUri(Context context) {
        Uri outputFileUri = null;
        File getImage = context.getExternalCacheDir();
        if (getImage != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N, handing a file URI to another app throws, so a FileProvider
                // content URI is used; the authority string must match the provider's declared
                // authority.
                outputFileUri = FileProvider.getUriForFile(context, "water.reading.app.provider", new File(getImage.getPath(), "pickImageResult.jpeg"));
            }else{
                outputFileUri = Uri.fromFile(new File(getImage.getPath(), "pickImageResult.jpeg"));
            }
        }
        return outputFileUri;
    }


    public Bitmap createBarcodeBitmap(String data, int width, int scaleFactor) throws WriterException {
        // The barcode holds the percent-encoded text, so a space in data is stored as %20.
        data = Uri.encode(data);
        Bitmap result = null;
        MultiFormatWriter writer = new MultiFormatWriter();
        // A height of 1 gives a single row of modules; width is a minimum, and the matrix can come
        // back wider, so w is read from the matrix.
        BitMatrix bm = writer.encode(data, BarcodeFormat.CODE_128, width, 1);

        final int h = 1;
        int w = bm.getWidth();
        // Each module column becomes a vertical strip scaleFactor pixels tall; for example, a
        // scale of 50 gives a bitmap w pixels wide and 50 high, and a scale of 0 makes
        // createBitmap throw.
        result = Bitmap.createBitmap(w, h*scaleFactor, Bitmap.Config.ARGB_8888);

        for (int i=0; i<w; i++) {
            int[] pixels = new int[h*scaleFactor];
            Arrays.fill(pixels, bm.get(i, 0) ? Color.BLACK : Color.WHITE);
            // A stride and width of 1 write exactly one column, at x = i.
            result.setPixels(pixels, 0, 1, i, 0, 1, h*scaleFactor);
        }

        return result;
    }

    /**
     * Returns a PNG data URI, or an empty string if compression throws, for example on a null
     * bitmap; PNG ignores the quality value, and Base64.DEFAULT inserts line breaks into the
     * encoded text.
     */
    public String getImageLocation(Bitmap bitmap) {
        String strImgLocation = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();

            String encodeData = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            String strMimeFile = "data:image/png;base64,";

            strImgLocation = strMimeFile+encodeData;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return strImgLocation;
    }

    /**
     * strSQL must return every column read below; a missing column makes getString throw, the
     * catch absorbs it, and the same ObjReturn comes back without strArrayName.
     */
    public JSONObject DBtoJson(JSONObject ObjReturn, String strArrayName, String strSQL ){

        try {
            JSONArray jsonArray = new JSONArray();
            Cursor cursor = db.rawQuery(strSQL, null);
            if (cursor.moveToFirst()) {
                do {
                    JSONObject je = new JSONObject();
                    //main
                    je.put("trnno", cursor.getString(cursor.getColumnIndex("trnno")));
                    je.put("accountno", cursor.getString(cursor.getColumnIndex("accountno")));
                    je.put("sortorder", cursor.getString(cursor.getColumnIndex("sortorder")));
                    // Only the text true, in any case, becomes true; null or any other stored
                    // value becomes false.
                    je.put("reading_updated", Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("reading_updated"))));
                    je.put("date_printed", cursor.getString(cursor.getColumnIndex("date_printed")));
                    je.put("time_printed", cursor.getString(cursor.getColumnIndex("time_printed")));
                    je.put("date_reading", cursor.getString(cursor.getColumnIndex("date_reading")));
                    je.put("time_reading", (cursor.getString(cursor.getColumnIndex("time_reading"))));
                    je.put("reading_current", cursor.getString(cursor.getColumnIndex("reading_current")));
                    je.put("reading_consumption", cursor.getString(cursor.getColumnIndex("reading_consumption")));
                    je.put("free_consumption", cursor.getString(cursor.getColumnIndex("free_consumption")));
                    je.put("total_consumption", cursor.getString(cursor.getColumnIndex("total_consumption")));
                    je.put("min_consumption", cursor.getString(cursor.getColumnIndex("min_consumption")));
                    je.put("min_charge", cursor.getString(cursor.getColumnIndex("min_charge")));
                    je.put("cubicrate", cursor.getString(cursor.getColumnIndex("cubicrate")));
                    je.put("totalbill", cursor.getString(cursor.getColumnIndex("totalbill")));
                    je.put("currentbill", cursor.getString(cursor.getColumnIndex("currentbill")));
                    je.put("totaldue", cursor.getString(cursor.getColumnIndex("totaldue")));


                    jsonArray.put(je);

                } while (cursor.moveToNext());
            }
            cursor.close();
            // Adds the array to the caller's object and returns that same object rather than a
            // copy.
            ObjReturn.put(strArrayName, jsonArray);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return ObjReturn;
    }
}
