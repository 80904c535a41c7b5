/*
 * Exercises the offline record flows on accounts seeded from the server data file: entering
 * readings, the bill figures they produce, printing and reprinting, the account menu, sort
 * numbers, meter scanning and the Printer page. Most tests open the Accounts page and find rows by
 * account number through Position, which scans the adapter, so they do not depend on list order. A
 * print is observed as a started activity with the PRINT action, whose PRINT_DATA extra carries
 * the bill as UTF-8 HTML bytes. Bill figures are read back through ModelBills after a reading is
 * saved.
 */
package water.reading.app;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.budiyev.android.codescanner.CodeScanner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import water.reading.app.Model.ModelAccounts;
import water.reading.app.Model.ModelBills;
import water.reading.app.Module.Information;
import water.reading.app.Module.MainModule;
import water.reading.app.Module.SQLRecords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading, bills, printing, the account menu, sort numbers, the meter scan and the Printer page. */
public class RecordsTest extends AppTest {
    /**
     * Action of the print intent; NextPrint checks every printed page against it.
     */
    static final String PRINT = "org.escpos.intent.action.PRINT";

    ListView OpenAccounts() throws Exception {
        // StartApp runs before SeedAccounts, because seeding needs main as its Context.
        StartApp();
        SeedAccounts();
        Navigate(R.id.nav_accounts);
        return main.findViewById(R.id.lv_result);
    }

    static int Position(ListView list, String accountno) {
        // A linear scan over the adapter's current items; a missing account fails the test with an
        // AssertionError naming it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ModelAccounts) list.getAdapter().getItem(i)).accountno.equals(accountno)) {
                return i;
            }
        }
        throw new AssertionError("no row for " + accountno);
    }

    // the row the adapter builds for an account
    static View Row(ListView list, String accountno) {
        // Passing null as the view to reuse makes the adapter build a new row for the account's
        // current position; its buttons act on that item.
        return list.getAdapter().getView(Position(list, accountno), null, list);
    }

    static ModelAccounts Item(ListView list, String accountno) {
        // Returns the adapter's model, so its fields show whatever the list last loaded.
        return (ModelAccounts) list.getAdapter().getItem(Position(list, accountno));
    }

    ModelBills Bill(String accountno, String reading) {
        Reading(accountno, reading, true);
        // Saves with Save & Exit, then builds ModelBills again for the account to read the stored
        // bill figures.
        return new ModelBills(main, accountno);
    }

    Intent NextPrint() {
        // Takes the next started activity off the queue; the permission request was already taken
        // by StartApp.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PRINT, intent.getAction());
        assertEquals("HTML", intent.getStringExtra("DATA_TYPE"));
        return intent;
    }

    static String PrintData(Intent intent) {
        return new String(intent.getByteArrayExtra("PRINT_DATA"), StandardCharsets.UTF_8);
    }

    @Test
    public void ReadingFromTheListComputesSavesRefreshesAndPrints() throws Exception {
        ListView list = OpenAccounts();
        Row(list, "1002").findViewById(R.id.btn_reading).performClick();
        // Half a second of looper time lets the delayed reading dialog appear.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Dialog dialog = LatestDialog();
        assertEquals("Jose Reyes", Text(dialog, R.id.tv_accountname));
        ((EditText) dialog.findViewById(R.id.tv_current_reading)).setText("145");
        // Consumption updates as the reading is typed: 145 against the previous reading of 120
        // gives 25.
        assertEquals("25", Text(dialog, R.id.tv_current_consumption));
        dialog.findViewById(R.id.btn_save_print).performClick();
        // Save & Print refreshes the list item at once, before the print alert is answered.
        assertTrue(Item(list, "1002").updated);
        assertEquals("Print", LatestAlert().getButton(SweetAlertDialog.BUTTON_POSITIVE).getText().toString());
        Confirm();
        assertTrue(PrintData(NextPrint()).contains("Jose Reyes"));
        // Printing also closes the reading dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void BillFollowsFreeUsageRateTiersAndMinimums() throws Exception {
        OpenAccounts();
        // first reading: the free usage of 5 is deducted, 20 falls in the 10-20 tier
        ModelBills first = Bill("1001", "25");
        assertEquals("5", first.free_consumption);
        assertEquals("20", first.total_consumption);
        assertEquals("305.00", first.totalbill);
        // currentbill is 25.00 above totalbill, and totaldue equals currentbill for this account.
        assertEquals("330.00", first.currentbill);
        assertEquals("330.00", first.totaldue);
        // previous reading 120, minimum 10 at 150.00
        assertEquals("227.50", Bill("1002", "135").totalbill);
        // a consumption of 20.5 is past the 10-20 tier
        assertEquals("339.00", Bill("1002", "140.5").totalbill);
        assertEquals("420.00", Bill("1002", "145").totalbill);
        ModelBills top = Bill("1002", "160");
        assertEquals("810.00", top.totalbill);
        // For this account totaldue is 15.50 above totalbill.
        assertEquals("825.50", top.totaldue);
        // 125 gives a consumption of 5, under the minimum of 10, so only the minimum charge
        // applies and no cubic rate is used.
        ModelBills low = Bill("1002", "125");
        assertEquals("150.00", low.totalbill);
        assertEquals("0.00", low.cubicrate);
        // A reading equal to the previous one gives zero consumption, and then no minimum is
        // charged.
        ModelBills none = Bill("1002", "120");
        assertEquals("0", none.total_consumption);
        assertEquals("0.00", none.totalbill);
    }

    @Test
    public void HighUseNoticeAndRefusals() throws Exception {
        OpenAccounts();
        // previous consumption 18: more than 27 is high
        Dialog dialog = Reading("1002", "150", false);
        // 150 gives 30 against the limit of 27, so the notice shows.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_notice).getVisibility());
        ((EditText) dialog.findViewById(R.id.tv_current_reading)).setText("135");
        // Retyping 135 gives 15, which hides the notice without reopening the dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_notice).getVisibility());

        EditText reading = Reading("1002", "", true).findViewById(R.id.tv_current_reading);
        // An empty field is refused with an error on the field and nothing is saved.
        assertEquals("Please enter current reading!", reading.getError().toString());
        reading = Reading("1002", "100", true).findViewById(R.id.tv_current_reading);
        // 100 is below the previous reading of 120.
        assertEquals("Please enter current reading more than previous reading!", reading.getError().toString());
        // None of the dialogs above saved, so no account row is marked as updated.
        assertEquals(0, new MainModule(main).CountQry(MainModule.globalTableAccounts, "reading_updated='true'"));
    }

    @Test
    public void ViewBillShowsTheBillInTheWebPopup() throws Exception {
        ListView list = OpenAccounts();
        Reading("1002", "145", true);
        Confirm();
        Row(list, "1002").findViewById(R.id.btn_viewbill).performClick();
        Dialog popup = LatestDialog();
        assertEquals("Billing Information", Text(popup, R.id.txtTitle));
        // The bill is loaded with a base URL, and the WebView shadow keeps the last HTML it was
        // given.
        String html = shadowOf((WebView) popup.findViewById(R.id.help_webview)).getLastLoadDataWithBaseURL().data;
        // The meter barcode is embedded in the page as a base64 PNG.
        assertTrue(html.contains("Jose Reyes") && html.contains("420.00") && html.contains("data:image/png;base64,"));
        assertFalse(html.contains("["));

        popup.findViewById(R.id.txtMaximized).performClick();
        // Maximising swaps in the minimise control, and minimising swaps it back.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.txtMinimized).getVisibility());
        popup.findViewById(R.id.txtMinimized).performClick();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.txtMaximized).getVisibility());
        popup.findViewById(R.id.txtclose).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void PendingAccountRefusesBillAndReprint() throws Exception {
        ListView list = OpenAccounts();
        Row(list, "1003").findViewById(R.id.btn_viewbill).performClick();
        // 1003 has no saved reading, so both row buttons answer with a toast.
        assertEquals("View bill not available, reading not updated", ShadowToast.getTextOfLatestToast());
        Row(list, "1003").findViewById(R.id.btn_reprint).performClick();
        assertEquals("Re-print not available, reading not updated", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts a print intent.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void BillForDisconnectionShowsItsDateAndNotice() throws Exception {
        OpenAccounts();
        // This is a static global, so it is cleared again at the end of the test.
        Information.globalAdvisoryContent = "Maintenance on Sunday.";
        // BillingGenerator returns the bill's HTML directly, without any dialog.
        String cut = new SQLRecords(main).BillingGenerator("1004");
        assertTrue(cut.contains("For Disconnection") && cut.contains("<h1>2027-01-05</h1>") && cut.contains("NOTICE OF DISCONNECTION"));
        // A disconnection bill shows its cut date as the heading and the disconnection notice, and
        // the advisory is left out.
        assertFalse(cut.contains("Maintenance on Sunday."));
        String normal = new SQLRecords(main).BillingGenerator("1002");
        // A normal bill shows its due date and the advisory text, prefixed with "ADVISORY: ".
        assertTrue(normal.contains("2027-01-10") && normal.contains("ADVISORY: Maintenance on Sunday."));
        assertFalse(normal.contains("For Disconnection"));
        Information.globalAdvisoryContent = "";
    }

    @Test
    public void ReprintUpdatesThePrintDateAndPrintsOrPreviews() throws Exception {
        ListView list = OpenAccounts();
        Reading("1002", "145", true);
        Confirm();
        // Saving a reading leaves the print date empty; only a reprint stamps it.
        assertEquals("", new ModelBills(main, "1002").date_printed);
        Row(list, "1002").findViewById(R.id.btn_reprint).performClick();
        assertFalse(new ModelBills(main, "1002").date_printed.isEmpty());
        assertTrue(PrintData(NextPrint()).contains("420.00"));

        // With preview on, a reprint opens the bill popup instead of starting a print intent.
        MainModule.globalEnablePrintPreview = true;
        Row(list, "1002").findViewById(R.id.btn_reprint).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Billing Information", Text(LatestDialog(), R.id.txtTitle));
        // the print request (logged by PrintManager on this host) waits until the bill has loaded
        assertTrue(ShadowLog.getLogsForTag("PrintManager").isEmpty());
        WebView page = LatestDialog().findViewById(R.id.help_webview);
        // Calling the client's onPageFinished by hand completes the load, which releases the
        // waiting print request.
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        assertFalse(ShadowLog.getLogsForTag("PrintManager").isEmpty());
    }

    @Test
    public void RowTapOpensTheAccountMenu() throws Exception {
        ListView list = OpenAccounts();
        Dialog menu = Menu(list, "1002");
        assertEquals("Jose Reyes", Text(menu, R.id.tv_accountname));
        // The account number is shown together with the meter number in parentheses.
        assertEquals("Account No: 1002 (M-20872)", Text(menu, R.id.tv_accountno));
        assertEquals("40 Mabini St.", Text(menu, R.id.tv_address));

        // Each menu button is tried in turn from the same open menu.
        menu.findViewById(R.id.btn_reading).performClick();
        assertEquals("Jose Reyes", Text(LatestDialog(), R.id.tv_accountname));
        menu.findViewById(R.id.btn_viewbill).performClick();
        assertEquals("Billing Information", Text(LatestDialog(), R.id.txtTitle));
        menu.findViewById(R.id.btn_sorting).performClick();
        // The sort dialog opens filled with the account's current sort number.
        assertEquals("2", Text(LatestDialog(), R.id.tv_sort_number));
        menu.findViewById(R.id.btn_print).performClick();
        assertTrue(PrintData(NextPrint()).contains("Jose Reyes"));
    }

    Dialog Menu(ListView list, String accountno) {
        int position = Position(list, accountno);
        // The row view, its position and an id equal to the position are passed, as a real tap on
        // the row would give.
        list.performItemClick(Row(list, accountno), position, position);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return LatestDialog();
    }

    @Test
    public void SortNumberMovesTheLaterOnesUp() throws Exception {
        ListView list = OpenAccounts();
        // 1005 takes number 3 with move-up ticked.
        Sorting(list, "1005", "3");
        // 12 moves up as a number, and so does 3, the number taken
        assertEquals("3", Item(list, "1005").sortorder);
        assertEquals("4", Item(list, "1003").sortorder);
        // Numbers from 3 upward shift by one, so 3 becomes 4 and 12 becomes 13.
        assertEquals("13", Item(list, "1004").sortorder);
        // 2 is below the number taken, so it keeps its place.
        assertEquals("2", Item(list, "1002").sortorder);
        assertEquals("Sort number successfully updated", LatestAlert().getContentText());

        // a number shown with separators is saved without them; an empty one is refused
        Sorting(list, "1004", "1,020");
        // "1,020" is stored as 1020.
        assertEquals("1020", Item(list, "1004").sortorder);
        Dialog sorting = Sorting(list, "1002", "");
        assertEquals("Please enter a valid sort number!", ((EditText) sorting.findViewById(R.id.tv_sort_number)).getError().toString());
        // The refused save leaves the account's sort number as it was.
        assertEquals("2", Item(list, "1002").sortorder);
    }

    Dialog Sorting(ListView list, String accountno, String number) {
        Menu(list, accountno).findViewById(R.id.btn_sorting).performClick();
        Dialog sorting = LatestDialog();
        ((EditText) sorting.findViewById(R.id.tv_sort_number)).setText(number);
        ((CheckBox) sorting.findViewById(R.id.cb_move_up)).setChecked(true);
        sorting.findViewById(R.id.btn_save).performClick();
        return sorting;
    }

    void Scan(String text) throws Exception {
        // The scanner's private camera field is read by reflection, so a frame can be fed straight
        // to its preview callback.
        Field field = CodeScanner.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(MainModule.mCodeScanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The meter number is drawn as a CODE_128 barcode the size of the camera preview.
        BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, size.width, size.height);
        // An NV21 frame has width times height luma bytes plus half as many chroma bytes; a 640 by
        // 480 preview gives 307200 plus 153600, that is 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luma plane is filled, with 0 for dark bar modules and 255 for light
                // gaps; the chroma bytes stay zero.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void ScanOpensTheReadingOfTheMetersAccount() throws Exception {
        StartApp();
        Scan("M-20872");
        // Before seeding there is no accounts data, so any scan is answered with this toast.
        assertEquals("No accounts available on your device.", ShadowToast.getTextOfLatestToast());
        SeedAccounts();
        Scan("M-99999");
        // A meter number that matches no seeded account is refused.
        assertEquals("Invalid meter barcode! Please try again", ShadowToast.getTextOfLatestToast());
        Scan("M-20872");
        // A known meter opens the reading dialog after a short delay.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("Jose Reyes", Text(LatestDialog(), R.id.tv_accountname));
    }

    @Test
    public void PrinterPageSavesPreviewPrintsSampleAndShowsImages() throws Exception {
        StartApp();
        SaveHost("127.0.0.1:8080");
        Navigate(R.id.nav_printer);
        main.findViewById(R.id.cb_print_preview).performClick();
        // The global is reset and the settings are reloaded, which shows that the checkbox state
        // was saved and not only kept in memory.
        MainModule.globalEnablePrintPreview = false;
        new Information(main).LoadAppSetting();
        assertTrue(MainModule.globalEnablePrintPreview);

        main.findViewById(R.id.btn_test_print).performClick();
        String sample = PrintData(NextPrint());
        // The sample print embeds a base64 PNG image and uses an 11px size.
        assertTrue(sample.contains("data:image/png;base64,") && sample.contains("11px"));

        main.findViewById(R.id.printer_img_02).performClick();
        Dialog viewer = LatestDialog();
        // Tapping a printer image opens a viewer dialog holding an imageView.
        assertTrue(viewer.isShowing() && viewer.findViewById(R.id.imageView) != null);
    }
}
